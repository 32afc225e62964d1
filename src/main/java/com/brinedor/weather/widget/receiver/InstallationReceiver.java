/*
 * Listens for package install and removal broadcasts and acts only when the changed package is the
 * main weather app's package. In each case it forwards a custom broadcast that WidgetProvider
 * turns into new click targets. On install it also tries to open that app and, if the install
 * check passes, restarts the half-hourly refresh alarm.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.util.InstallStateUtil;
import com.brinedor.weather.widget.util.Logger;

/**
 * 接收监听天气主app安装/卸载
 */
public class InstallationReceiver extends BroadcastReceiver {
    /**
     * Handles the launcher app's package-added and package-removed broadcasts, and reacts only
     * when the package is "com.brinedor.temperature.weather".
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The package name comes from the data URI's scheme-specific part, so a broadcast without
        // data is ignored.
        if (intent != null && intent.getData() != null) {
            String action = intent.getAction();
            String packageName = intent.getData().getSchemeSpecificPart();
            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                    if ("com.brinedor.temperature.weather".equals(packageName)) {
                        Logger.log("激活天气主app");
                        // WidgetProvider answers this action by showing the settings icon and
                        // binding the unguarded layout click.
                        WidgetProvider.sendBroadcastAction(context, "com.weather.widget.toy.INSTALLED_MAINAPP");
                        if (InstallStateUtil.isMainAppInstalled(context)) {
                            PackageManager pm = context.getPackageManager();
                            // Any failure while getting or starting the launch intent is
                            // swallowed, so the alarm below is still set.
                            try {
                                Intent appIntent = pm.getLaunchIntentForPackage("com.brinedor.temperature.weather");
                                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(appIntent);
                            } catch (Exception e) {
                            }
                            PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
                        }
                    }
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    if ("com.brinedor.temperature.weather".equals(packageName)) {
                        Logger.log("移除主天气app");
                        // WidgetProvider answers this by restoring the logo and the guarded layout
                        // click.
                        WidgetProvider.sendBroadcastAction(context, "com.weather.widget.toy.REMOVE_MAINAPP");
                    }
                    break;
            }
        }
    }
}
