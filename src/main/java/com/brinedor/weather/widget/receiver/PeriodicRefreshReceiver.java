package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.FeatureSwitch;
import com.brinedor.weather.widget.util.InstallStateUtil;
import com.brinedor.weather.widget.service.WeatherClientService;

/**
 * 定时刷新天气数据Alarm
 */
public class PeriodicRefreshReceiver extends BroadcastReceiver {

    public static final int ONE_SECOND_MILLIS = 1000;
    public static final int ONE_MINUTE_MILLIS = 60 * ONE_SECOND_MILLIS;
    /**
     * 60 * 60 * 1000 = 3,600,000, which still fits in an int.
     */
    public static final int ONE_HOUR_MILLIS = 60 * ONE_MINUTE_MILLIS;

    public static final long MICROS_PER_SECOND = 1000000L;

    public static final String ACTION_PERIODIC_ALARM = "com.weather.widget.toy.receiver.action.widget.PERIODIC_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both gates apply before the intent is inspected. If either is off, the alarm fires and
        // does nothing.
        if (!FeatureSwitch.isEnabled()) return;
        if (!InstallStateUtil.isRefreshEnabled(context)) return;

        if (intent == null) return;
        String action = intent.getAction();
        if (action == null) return;

        switch (action) {
            case ACTION_PERIODIC_ALARM:
                // The alarm tick is turned into a weather data request to the service.
                WeatherClientService.startWithAction(context, "com.weather.widget.toyservice.REQUEST_WEATHER_DAT");
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the periodic update alarm. If there is any existing alarm it will be canceled.
     *
     * @param context Application context
     */
    public static void schedulePeriodicRefresh(Context context) {
        // With the feature off, neither the immediate request nor the alarm happens.
        if (!FeatureSwitch.isEnabled()) return;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Sends an intent to WeatherClientService to request Weather data update.
        WeatherClientService.startWithAction(context, "com.weather.widget.toyservice.REQUEST_WEATHER_DAT");

        // Sets next alarm.
        Intent alarmIntent = new Intent(context, WeatherClientService.class).
                setAction(ACTION_PERIODIC_ALARM);
        // This intent has the same component, action and request code 0 as the one in
        // cancelPeriodicRefresh, so both methods address the same alarm.
        PendingIntent pi = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling first makes repeated calls replace the alarm instead of stacking a second
        // one.
        am.cancel(pi);
        // The first tick is 30 minutes from now. Inexact timing lets the system batch ticks. Elapsed realtime counts sleep time, and
        // WAKEUP wakes the device.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, pi);
    }

    /**
     * Cancels any alarm for periodic update.
     *
     * @param context Application context
     */
    public static void cancelPeriodicRefresh(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, WeatherClientService.class).
                setAction(ACTION_PERIODIC_ALARM);
        // FLAG_CANCEL_CURRENT drops the existing PendingIntent, and am.cancel removes any alarm
        // whose intent matches.
        PendingIntent pi = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pi);
    }
}
