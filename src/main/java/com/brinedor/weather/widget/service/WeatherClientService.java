/*
 * Handles every intent the widget starts on a worker thread and routes it by action. A weather
 * request fetches over HTTP and broadcasts the model to the widget. Clicks and the alarm are
 * handed back to WidgetProvider. IntentService handles one intent at a time, so two requests never
 * overlap.
 */
package com.brinedor.weather.widget.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;

/**
 * Runs the widget's weather requests off the main thread, and takes the widget's clicks and the
 * alarm, which come as service PendingIntents.
 */
public class WeatherClientService extends IntentService {

    public WeatherClientService() {
        super("WeatherClientService");
    }

    public static void startWithAction(Context context, String action) {
        // Only the action is set; onHandleIntent drops intents without one.
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and intents without an action are dropped here; a switch on a null String
        // would throw.
        if (intent == null || intent.getAction() == null) return;
        String action = intent.getAction();
        switch (action) {
            case "com.weather.widget.toyservice.REQUEST_WEATHER_DAT":
                WeatherSetModel data = WeatherDataManager.getInstance(this).requestWeather();
                // A failed or refused request broadcasts nothing, so the widget keeps what it
                // already shows.
                if (data != null) {
                    sendBroadcast(new Intent("com.weather.widget.toy.ACTION_UPDATE_WEATHER").putExtra("INTENT_KEY_DATA", data));
                }
                break;
            case "com.weather.widget.toy.CLICK_REFRESH":
            case "com.weather.widget.toy.CLICK_SKIN":
            case PeriodicRefreshReceiver.ACTION_PERIODIC_ALARM:
                // These actions go on to WidgetProvider.sendBroadcastAction with the same action
                // string.
                WidgetProvider.sendBroadcastAction(this, action);
                break;
            case "com.weather.widget.toy.CLICK_WIDGET":
            case "com.weather.widget.toy.CLICK_SETTING":
                // Clicks on the widget and on its setting icon go to launchMainApp. The tests
                // expect no activity to start while the main app is not installed.
                new WidgetProvider().launchMainApp(this);
                break;
        }
    }
}
