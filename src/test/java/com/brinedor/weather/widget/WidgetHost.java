/*
 * Base class of the Robolectric tests. Each test gets the application and the alarm manager, can
 * start the HTTP server at the widget's weather address with a JSON file, and can place a
 * WidgetProvider widget. The helpers then drain the services and the main looper, so the widget's
 * fetch and redraw finish before anything is asserted. The server is stopped after every test.
 */
package com.brinedor.weather.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import weatherserver.WeatherServer;

/**
 * The host's part for the tests and the start example: a Robolectric home screen that places the
 * widget, runs the services that the widget starts and delivers what they broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHomeScreen.class)
public abstract class WidgetHost {
    static final String MAIN_APP = "com.brinedor.temperature.weather";
    static final String REQUEST = "com.weather.widget.toyservice.REQUEST_WEATHER_DAT";
    /**
     * The path is relative to the working directory the tests run in.
     */
    static final Path SAMPLE = Paths.get("stubs/weather.json");

    Application app;
    AlarmManager alarmManager;
    HttpServer server;
    int widgetId;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Each full update then builds fresh views instead of reapplying onto the old ones.
        shadowOf(AppWidgetManager.getInstance(app)).setAlwaysRecreateViewsDuringUpdate(true);
    }

    @After
    public void stopServer() {
        // stop(0) closes at once without waiting for open exchanges. serve and tests that want no
        // server call it too.
        if (server != null) server.stop(0);
        server = null;
    }

    void serve(Path json) throws IOException {
        // A running server holds the address's port, so it is stopped before the new one binds.
        stopServer();
        server = WeatherServer.start(app.getString(R.string.weather_server_url), json);
    }

    void placeWidget() {
        // createWidget inflates the layout and lets WidgetProvider update the new widget; view
        // looks up views through the returned id.
        widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.weather_widget);
    }

    /**
     * Places the widget and lets it fetch the sample weather.
     */
    void showWeather() throws IOException {
        serve(SAMPLE);
        placeWidget();
        runServices();
    }

    void runService(Intent intent) {
        Robolectric.buildIntentService(WeatherClientService.class, intent).create().handleIntent().destroy();
        // Broadcasts sent by the service are delivered only when the main looper runs, so it is
        // idled after each service.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs each started service in turn, with what it broadcasts, until none is left.
     */
    void runServices() {
        // Idled first so receivers already queued can start their services.
        shadowOf(Looper.getMainLooper()).idle();
        // Services started while another one runs are picked up by the same loop, so a chain of
        // intents runs to its end.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            runService(intent);
        }
    }

    void click(int id) {
        view(id).performClick();
        runServices();
    }

    void installMainApp() {
        ComponentName launcher = new ComponentName(MAIN_APP, MAIN_APP + ".MainActivity");
        // Registers a launcher activity under the main app's package, so the package manager finds
        // the package and can resolve a launch intent to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        // The cast is unchecked: a wrong view type fails at the caller's assignment, not here.
        return (T) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
