/*
 * Refreshes weather when the screen turns on, at most once per ten minutes, using a stored
 * timestamp. If the main app is installed it restarts the periodic alarm, which also requests data
 * at once. Otherwise it broadcasts a refresh click to the widget.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.InstallStateUtil;
import com.brinedor.weather.widget.util.PreferenceUtil;

/**
 * 屏幕打开更新数据
 */
public class ScreenListenerReceiver extends BroadcastReceiver {

    private static final String TAG = "ScreenListenerReceiver";

    /**
     * 小部件数据刷新有间隔要求, 10分钟
     */
    private static final long MIN_REFRESH_INTERVAL_MILLIS = 10 * PeriodicRefreshReceiver.ONE_MINUTE_MILLIS;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_ON:
                onScreenOn(context);
                break;
            case Intent.ACTION_SCREEN_OFF:
                break;
        }
    }

    private void onScreenOn(Context context) {
        long lastOnMillis = PreferenceUtil.getLong(context, "screen_on", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        // This is the wall-clock gap since the last accepted screen-on, and the default 0 lets the
        // first one pass. For example, a stored time 600000 ms ago passes but 599999 ms ago does
        // not. Only accepted events store a new time.
        if (currentTimeMillis - lastOnMillis >= MIN_REFRESH_INTERVAL_MILLIS) {
            PreferenceUtil.putLong(context, "screen_on", currentTimeMillis);
            // 保证数据按半小时刷新
            if (InstallStateUtil.isMainAppInstalled(context)) {
                PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
            } else {
                // Request the widget update
                WidgetProvider.sendBroadcastAction(context, "com.weather.widget.toy.CLICK_REFRESH");
            }
        }
    }
}
