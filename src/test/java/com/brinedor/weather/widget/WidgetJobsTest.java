/*
 * Robolectric tests of what the widget does besides drawing the weather: the refresh and skin
 * buttons, the settings icon and launching the main app, package install and removal, the periodic
 * alarm, screen-on refreshes and removal of the last widget. Each test drives broadcasts and
 * services through WidgetHost's helpers and then reads the resulting views.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.brinedor.weather.widget.receiver.InstallationReceiver;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.PreferenceUtil;

import org.junit.Test;

import java.io.File;

public class WidgetJobsTest extends WidgetHost {

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper, so it is idled before the test looks at their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The system's part: Robolectric registers manifest receivers by their actions alone, without
     * the filter's data scheme, so the package broadcasts go to InstallationReceiver by name.
     */
    private void broadcastPackage(String action, String packageName) {
        broadcast(new Intent(action, Uri.parse("package:" + packageName)).setClass(app, InstallationReceiver.class));
    }

    private int settingIcon() {
        return shadowOf(((ImageView) view(R.id.iv_setting)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void refreshClickShowsSpinnerAndRequestsWeather() throws Exception {
        showWeather();

        // The click's service is run on its own rather than through click(), so the weather
        // request it leads to stays queued for the assertion below.
        view(R.id.iv_refresh).performClick();
        runService(shadowOf(app).getNextStartedService());

        // While the request is pending the spinner shows, and the button is hidden but keeps its
        // layout space.
        assertEquals(View.VISIBLE, view(R.id.progress).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.iv_refresh).getVisibility());
        assertEquals("Lisbon", text(R.id.city));
        assertEquals(REQUEST, shadowOf(app).getNextStartedService().getAction());

        // The button comes back after five seconds, and the weather stays.
        Thread.sleep(6000);
        // The wait above is real time, so this test takes at least six seconds.
        assertEquals(View.VISIBLE, view(R.id.iv_refresh).getVisibility());
        assertEquals(View.GONE, view(R.id.progress).getVisibility());
        assertEquals("Lisbon", text(R.id.city));
    }

    @Test
    public void skinClickAppliesStoredBackgroundUnlessEmpty() throws Exception {
        showWeather();

        // An empty stored path means no skin, so the background image gets no drawable.
        PreferenceUtil.putString(app, "KEY_LASTEST_WIDGET_BACKGROUND", "");
        click(R.id.iv_skin);
        assertNull(((ImageView) view(R.id.widget_background)).getDrawable());

        // A real PNG from the resources, so the expected width depends on that file and on the
        // scaling the widget applies.
        PreferenceUtil.putString(app, "KEY_LASTEST_WIDGET_BACKGROUND", new File("src/main/res/mipmap/skin.png").getAbsolutePath());
        click(R.id.iv_skin);
        assertEquals(32, backgroundWidth());
        assertEquals("Lisbon", text(R.id.city));

        // A weather update keeps the background.
        runService(new Intent(app, WeatherClientService.class).setAction(REQUEST));
        assertEquals(32, backgroundWidth());
    }

    private int backgroundWidth() {
        return ((BitmapDrawable) ((ImageView) view(R.id.widget_background)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void settingClickOpensMainAppOnlyWhenInstalled() throws Exception {
        // Run with no widget placed and no main app, so only the launch path is checked.
        runService(new Intent(app, WeatherClientService.class).setAction("com.weather.widget.toy.CLICK_SETTING"));
        assertNull(shadowOf(app).getNextStartedActivity());

        installMainApp();
        showWeather();
        click(R.id.iv_setting);
        // The launched intent resolves to the launcher entry that installMainApp registered.
        assertEquals(MAIN_APP, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void mainAppInstallAndRemovalSwitchSettingsIcon() throws Exception {
        showWeather();
        assertEquals(R.mipmap.weather_logo, settingIcon());

        // Only the main app's package changes the icon.
        broadcastPackage(Intent.ACTION_PACKAGE_ADDED, "com.other.app");
        assertEquals(R.mipmap.weather_logo, settingIcon());

        installMainApp();
        // installMainApp only fills the package manager; the broadcast is what makes the widget
        // react.
        broadcastPackage(Intent.ACTION_PACKAGE_ADDED, MAIN_APP);
        assertEquals(R.mipmap.icon_settings, settingIcon());
        assertEquals("Lisbon", text(R.id.city));
        // Installing the main app both opens it and requests fresh weather, while the shown city
        // stays.
        assertEquals(MAIN_APP, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(REQUEST, shadowOf(app).getNextStartedService().getAction());

        // The package is removed before the broadcast so the widget's check already sees it gone.
        shadowOf(app.getPackageManager()).removePackage(MAIN_APP);
        broadcastPackage(Intent.ACTION_PACKAGE_REMOVED, MAIN_APP);
        assertEquals(R.mipmap.weather_logo, settingIcon());
        assertEquals("Lisbon", text(R.id.city));
    }

    @Test
    public void alarmTickRequestsWeatherOnlyWithWidgetPlaced() throws Exception {
        // Scheduled with no widget placed, so the first tick finds nothing to refresh.
        PeriodicRefreshReceiver.schedulePeriodicRefresh(app);
        // Clears earlier started services so the next one read is the one the alarm starts.
        shadowOf(app).clearStartedServices();
        // Sending the PendingIntent starts WeatherClientService with the alarm action.
        shadowOf(alarmManager).peekNextScheduledAlarm().operation.send();
        // The alarm action goes on to WidgetProvider, which decides whether to request weather.
        runService(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedService());

        placeWidget();
        shadowOf(app).clearStartedServices();
        shadowOf(alarmManager).peekNextScheduledAlarm().operation.send();
        runService(shadowOf(app).getNextStartedService());
        assertEquals(REQUEST, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void secondScreenOnWithinTenMinutesRefreshesNothing() {
        // Delivered to the receiver that App registered at runtime; the first screen-on starts a
        // weather request.
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(REQUEST, shadowOf(app).getNextStartedService().getAction());

        // Sent right after the first, so it falls within the ten-minute gap and starts nothing.
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void removingLastWidgetStopsServiceAndCancelsAlarm() {
        placeWidget();

        // ACTION_APPWIDGET_DISABLED is the broadcast a provider gets when its last widget is
        // removed; here it is delivered to WidgetProvider by class name.
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, WidgetProvider.class));

        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        assertEquals(WeatherClientService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
