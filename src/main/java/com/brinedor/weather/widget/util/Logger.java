/*
 * Writes debug-level messages under the one tag WeatherWidget.
 */
package com.brinedor.weather.widget.util;

import android.util.Log;

/**
 * 日志
 */
public class Logger {
    private static final String TAG = "WeatherWidget";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
