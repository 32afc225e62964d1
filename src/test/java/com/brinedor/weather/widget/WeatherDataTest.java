/*
 * Robolectric tests of the weather path: the sample JSON served over HTTP, the alarm and service
 * start that placing a widget triggers, the text and rows the widget draws in Celsius and
 * Fahrenheit, and that failed requests leave the cache alone.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.nio.file.Files;
import java.nio.file.Path;

public class WeatherDataTest extends WidgetHost {

    @Test
    public void placingWidgetSchedulesAlarmRequestsWeatherAndDrawsCache() throws Exception {
        serve(SAMPLE);
        // Fetched before the widget exists so the cache holds the sample. The server then stops,
        // so the city the widget shows can only come from the cache.
        WeatherDataManager.getInstance(app).requestWeather();
        stopServer();

        placeWidget();

        ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        // Thirty minutes in milliseconds, 1 800 000.
        assertEquals(30 * 60 * 1000, alarm.interval);
        assertEquals(PeriodicRefreshReceiver.ACTION_PERIODIC_ALARM, shadowOf(alarm.operation).getSavedIntent().getAction());
        // Placing the widget only starts the request; the test does not run it, since no server is
        // up.
        assertEquals(REQUEST, shadowOf(app).getNextStartedService().getAction());
        assertEquals("Lisbon", text(R.id.city));
    }

    @Test
    public void requestShowsTodayAndFourForecastRows() throws Exception {
        showWeather();

        assertEquals(View.GONE, view(R.id.loading_error).getVisibility());
        assertEquals("Lisbon", text(R.id.city));
        assertEquals("Light rain", text(R.id.weather_des));
        assertEquals("20°/12°", text(R.id.max_min));
        assertEquals(R.mipmap.rain, shadowOf(((ImageView) view(R.id.icon_weather)).getDrawable()).getCreatedFromResId());
        ViewGroup rows = view(R.id.linearLayout);
        // These are fixed English weekday names, so the test relies on the default locale and time
        // zone turning the sample's timestamps into these days.
        String[] weekDays = {"Tue", "Wed", "Thu", "Fri"};
        assertEquals(weekDays.length, rows.getChildCount());
        for (int i = 0; i < weekDays.length; i++) {
            assertEquals(weekDays[i], ((TextView) rows.getChildAt(i).findViewById(R.id.item_week)).getText().toString());
        }
        assertEquals("17°/10°", ((TextView) rows.getChildAt(0).findViewById(R.id.item_temp)).getText().toString());
    }

    @Test
    public void fahrenheitConfigShowsFahrenheit() throws Exception {
        // 1 is a value other than 0, which App reads as Fahrenheit; it has to be stored before the
        // widget draws.
        PreferenceUtil.putLong(app, App.KEY_TEMPERATURE_UNIT, 1);
        showWeather();

        assertEquals("68°/53°", text(R.id.max_min));
        ViewGroup rows = view(R.id.linearLayout);
        assertEquals("62°/50°", ((TextView) rows.getChildAt(0).findViewById(R.id.item_temp)).getText().toString());
    }

    @Test
    public void failedRequestBroadcastsNothingAndKeepsCache() throws Exception {
        serve(SAMPLE);
        WeatherDataManager.getInstance(app).requestWeather();
        // One temp file is rewritten for each bad answer, and serve restarts the server on it,
        // stopping the old one first.
        Path answer = Files.createTempFile("answer", ".json");
        // An answer that is not weather, one that is not JSON, then no server at all.
        for (String body : new String[]{"{\"error\": \"quota\"}", "busy", null}) {
            if (body == null) {
                stopServer();
            } else {
                Files.write(answer, body.getBytes("UTF-8"));
                serve(answer);
            }
            // Goes through the service, so a broadcast would appear here if any of the answers
            // were accepted.
            WeatherClientService.startWithAction(app, REQUEST);
            runServices();
        }

        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(intent -> "com.weather.widget.toy.ACTION_UPDATE_WEATHER".equals(intent.getAction())));
        // The cache still holds the first, good answer.
        assertEquals("Lisbon", WeatherDataManager.getInstance(app).getCachedWeather().getWeatherModel().getCity());
    }
}
