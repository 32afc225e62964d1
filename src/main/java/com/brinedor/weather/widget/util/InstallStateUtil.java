/*
 * Answers two questions the widget asks before acting: whether the main weather app is on the
 * device, and whether any widget of this provider is placed.
 */
package com.brinedor.weather.widget.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.receiver.WidgetProvider;

public class InstallStateUtil {
    private static final String MAIN_APP_PACKAGE = "com.brinedor.temperature.weather";

    /**
     * 天气主app是否已安装
     */
    public static boolean isMainAppInstalled(Context context) {
        try {
            // The lookup throws NameNotFoundException when the package is absent; only that
            // exception is caught.
            context.getPackageManager().getPackageInfo(MAIN_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Refreshing is worth it only while at least one widget is on the home screen.
     */
    public static boolean isRefreshEnabled(Context context) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider.class)).length > 0;
    }
}
