/*
 * Draws the home-screen weather widget and reacts to custom broadcast actions, some of which come
 * from the install and screen-on receivers. Full redraws go through updateWeatherViews, which
 * replaces every instance's layout with city, description, icon, current temperature and up to
 * four forecast rows. It then reapplies the saved background and the click targets as partial
 * updates. The click targets depend on whether the main app is installed: a logo or a settings
 * icon, and a guarded or a plain layout click. Enabling, updating and a manual refresh all restart
 * the half-hourly alarm, and disabling the last instance stops the service and cancels the alarm.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.BitmapUtil;
import com.brinedor.weather.widget.util.DateUtil;
import com.brinedor.weather.widget.util.InstallStateUtil;
import com.brinedor.weather.widget.util.Logger;
import com.brinedor.weather.widget.util.PreferenceUtil;
import com.brinedor.weather.widget.util.ThemeUtil;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 天气用户自行主题Weather widget provider
 *
 */
public class WidgetProvider extends AppWidgetProvider {
    /**
     * Set by updateWeatherViews once data with a current-weather model arrives, even if the config
     * check then returns early; onUpdate reads it to decide whether to draw from the cache.
     */
    private boolean dataLoaded = false;

    /**
     * Last background path read from preferences by applyWidgetBackground; null or empty means no
     * custom background is drawn.
     */
    private String widgetBackground;

    /**
     * Sends a broadcast with only the action set; any exception is printed and dropped, so callers
     * get no failure back.
     */
    public static void sendBroadcastAction(Context context, String action) {
        try {
            Intent intent = new Intent(action);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass first routes the standard widget broadcasts to onUpdate, onEnabled,
        // onDeleted and onDisabled; custom actions with no case below fall through the switch and
        // do nothing.
        super.onReceive(context, intent);
        String action = intent.getAction();
        switch (action) {
            case "com.weather.widget.toy.CLICK_REFRESH":
                Logger.log("点击刷新按钮");
                refreshWidget(context);
                break;

            case "com.weather.widget.toy.ACTION_UPDATE_WEATHER":
                // 刷新widget内容
                WeatherSetModel data = intent.getParcelableExtra("INTENT_KEY_DATA");
                // The update goes to every instance through the ComponentName. A missing extra is
                // handled by the null check inside updateWeatherViews.
                updateWeatherViews(context, AppWidgetManager.INVALID_APPWIDGET_ID, data);
                break;

            // Re-reads the stored background path, so a newly saved background shows without a
            // full redraw.
            case "com.weather.widget.toy.CLICK_SKIN":
                applyWidgetBackground(context);
                break;

            case "com.weather.widget.toy.INSTALLED_MAINAPP":
                Logger.log("激活天气主app");
                // Installed: the iv_setting image becomes the settings icon (CLICK_SETTING) and
                // the layout gets the plain CLICK_WIDGET binding.
                bindSettingsClick(context);
                bindLayoutClick(context);
                break;

            case "com.weather.widget.toy.REMOVE_MAINAPP":
                Logger.log("移除主天气app");
                // Removed: the same image goes back to the logo, and both it and the layout target
                // CLICK_WIDGET.
                bindLogoClick(context);
                bindLayoutClickGuarded(context);
                break;

        }
    }

    private void applyWidgetBackground(Context context) {
        // The default is null, and an empty string is treated the same way: the current background
        // is left as it is.
        widgetBackground = PreferenceUtil.getString(context, "KEY_LASTEST_WIDGET_BACKGROUND", null);
        if (widgetBackground != null && !widgetBackground.equals("")) {
        RemoteViews updateView = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // The bitmap from the stored path goes through BitmapUtil.scaleBitmap with factor 2 before
        // it is set on the background view.
        updateView.setImageViewBitmap(R.id.widget_background, BitmapUtil.scaleBitmap(BitmapUtil.loadBitmap(widgetBackground), 2));
        //2.更新appwidget视图
        ComponentName thiswidget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The partial update changes only the background image on every instance and keeps the
        // rest of each layout.
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thiswidget), updateView);
        }
    }

    /**
     * 初始化时调用
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        
        // Restarts the alarm on every update pass; schedulePeriodicRefresh cancels the old alarm
        // first and also requests fresh data.
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);

        // Draws from the cache only if this object has not drawn yet. The appWidgetIds argument is
        // unused here, because the redraw targets every instance.
        if (!dataLoaded) {
            // Check the cached data immediately.
            WeatherDataManager weatherDataManager = WeatherDataManager.getInstance(context);
            WeatherSetModel weatherData = weatherDataManager.getCachedWeather();
            // Without cached data nothing is drawn at this point.
            if (weatherData != null) {
                updateWeatherViews(context, AppWidgetManager.INVALID_APPWIDGET_ID, weatherData);
            }
        }
    }

    /**
     * 创建widget后被调用
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Logger.log("添加桌面小部件");
        // Runs when the first instance is added; because schedulePeriodicRefresh cancels the same
        // PendingIntent before setting it, calling it here and in onUpdate still leaves one alarm.
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
    }

    /**
     * widget被删除时调用
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Nothing extra is done per deleted instance; cleanup happens only in onDisabled, when the
        // last one is removed.
        super.onDeleted(context, appWidgetIds);
    }

    /**
     *删除所有的widget时被调用
     */
    @Override
    public void onDisabled(Context context) {
        Logger.log("移除桌面小部件");
        // With no instance left, the data service is stopped and the half-hourly alarm is
        // cancelled.
        WeatherClientService.stop(context);
        PeriodicRefreshReceiver.cancelPeriodicRefresh(context);
        super.onDisabled(context);
    }

    /**
     * Gives feedback for a tap. It hides the refresh icon and shows the progress view at once, and
     * restarts the alarm, which requests data now. After 5 s a Timer restores the icon and hides
     * the progress view, whether or not data arrived.
     */
    private void refreshWidget(final Context context) {
        RemoteViews updateView = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        ComponentName thiswidget = new ComponentName(context, WidgetProvider.class);

        updateView.setViewVisibility(R.id.iv_refresh, View.INVISIBLE);
        updateView.setViewVisibility(R.id.progress, View.VISIBLE);

        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);

        TimerTask task = new TimerTask() {
            public void run() {
                // Runs on the Timer's background thread and sends only a partial update that
                // undoes the spinner.
                RemoteViews updateView = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                ComponentName thiswidget = new ComponentName(context, WidgetProvider.class);
                updateView.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
                updateView.setViewVisibility(R.id.progress, View.GONE);
                //2.更新appwidget视图
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thiswidget), updateView);
            }
        };
        Timer timer = new Timer();
        // 5 * 1000 = 5000 ms. Each call creates its own Timer, so repeated taps each schedule
        // their own restore.
        timer.schedule(task, 5 * PeriodicRefreshReceiver.ONE_SECOND_MILLIS);// 5秒后
        //2.更新appwidget视图
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // This immediate partial update shows the spinner on every instance before the timer
        // fires.
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thiswidget), updateView);
    }

    public void updateWeatherViews(Context context, int widgetId, WeatherSetModel data) {
        // Returns without drawing when the data or its current-weather model is missing, or when
        // App has no WeatherConfig.
        if (data == null) return;
        // Gets model.
        WeatherModel todayWeatherModel = data.getWeatherModel();

        if (todayWeatherModel == null) return;

        dataLoaded = true;
        WeatherConfig userWeatherConfig = App.getInstance().getWeatherConfig();
        if (userWeatherConfig == null) return;

        // Creates the RemoteViews to be updated.
        ComponentName thiswidget = new ComponentName(context, WidgetProvider.class);
        // This is a new RemoteViews for a full update, so any view not set below falls back to the
        // layout's defaults once updateAppWidget replaces the old view.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);

        views.setViewVisibility(R.id.icon_weather, View.VISIBLE);
        views.setViewVisibility(R.id.relativeLayout, View.VISIBLE);
        // Shows the content views and hides the error view, clearing any earlier loading-error
        // state.
        views.setViewVisibility(R.id.loading_error, View.GONE);
        //1.修改布局文件中的控件，通过RemoteView
        views.setTextViewText(R.id.city, todayWeatherModel.getCity());
        views.setTextViewText(R.id.weather_des, todayWeatherModel.getWeatherDesc());
        
        // The pixel size of widget_sp is used as the text size of the rendered temperature bitmap.
        int fontSizePixel = context.getResources().getDimensionPixelSize(R.dimen.widget_sp);
        views.setImageViewResource(R.id.icon_weather, getWeatherIconRes(todayWeatherModel.getWeatherIconID()));
        // Sets temperature.
        if (userWeatherConfig.getTemperatureUnit() == 0) {
            // The temperature is drawn as a white bitmap in ThemeUtil's typeface rather than set
            // as text.
            views.setImageViewBitmap(R.id.temp, BitmapUtil.textToBitmap(context, String.format(Locale.ENGLISH,"%d°", (int) todayWeatherModel.getCurrentTemp()), ThemeUtil.getTypeface(), fontSizePixel, Color.WHITE));
        } else {
            views.setImageViewBitmap(R.id.temp, BitmapUtil.textToBitmap(context, String.format(Locale.ENGLISH,"%d°", (int) todayWeatherModel.getCurrentTempFah()), ThemeUtil.getTypeface(), fontSizePixel, Color.WHITE));
        }

        // Updates the forecast.
        WeatherDailyModel weatherDailyModel = data.getDailyModel();
        if (weatherDailyModel != null && weatherDailyModel.getWeathers() != null) {
            List<WeatherDailyModel.WeatherDailyInfo> weatherDailyInfoList;
            // At most five days are used; with seven entries, for example, only indices 0 to 4 are
            // kept. subList is a view backed by the model's list.
            if (weatherDailyModel.getWeathers().size() > 5) {
                weatherDailyInfoList = weatherDailyModel.getWeathers().subList(0, 5);
            } else {
                weatherDailyInfoList = weatherDailyModel.getWeathers();
            }

            // Removes all.
            views.removeAllViews(R.id.linearLayout);

            for (int i = 0; i < weatherDailyInfoList.size(); i++) {
                WeatherDailyModel.WeatherDailyInfo dailyInfo = weatherDailyInfoList.get(i);
                // Day 0 only fills the max/min text. Days 1 to 4 become item rows, so five entries
                // give four rows and a single entry gives none.
                if (i == 0) {
                    // Sets first daily temperature.
                    if (userWeatherConfig.getTemperatureUnit() == 0) {
                        // The format is max/min with each value truncated, so 28.9 and 17.2 give
                        // "28°/17°".
                        views.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH,"%d°/%d°", (int) dailyInfo.getTempMax(), (int) dailyInfo.getTempMin()));
                    } else {
                        views.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH,"%d°/%d°", (int) dailyInfo.getTempMaxFah(), (int) dailyInfo.getTempMinFah()));
                    }
                    continue;
                }

                // Each row is its own RemoteViews built from the item layout, appended to
                // linearLayout in list order.
                RemoteViews item = new RemoteViews(context.getPackageName(), R.layout.item);
                if (userWeatherConfig.getTemperatureUnit() == 0) {
                    item.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH,"%d°/%d°", (int) dailyInfo.getTempMax(), (int) dailyInfo.getTempMin()));
                } else {
                    item.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH,"%d°/%d°", (int) dailyInfo.getTempMaxFah(), (int) dailyInfo.getTempMinFah()));
                }
                // The day value from getDt is turned into the weekday label by
                // DateUtil.getWeekDay.
                item.setTextViewText(R.id.item_week, DateUtil.getWeekDay(dailyInfo.getDt()));
                item.setImageViewResource(R.id.item_weather, getWeatherIconRes(dailyInfo.getWeatherIconID()));

                views.addView(R.id.linearLayout, item);
            }
        }

        // 2.更新appwidget视图
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(thiswidget, views);

        // The background and the clicks are pushed as their own partial updates after this full
        // update, which would replace them.
        applyWidgetBackground(context);
        RemoteViews clickViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        bindWidgetClicks(context, clickViews);
        // Only the skin and refresh clicks are carried by clickViews. The icon and layout clicks
        // were already sent by bindWidgetClicks as separate partial updates.
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thiswidget), clickViews);
    }

    /**
     * 获取天气图标
     *
     * @param iconId 天气图片id
     * @return 图标资源id
     */
    public int getWeatherIconRes(int iconId) {
        // This is the default for any id without a case, including 0, negative ids and ids above
        // 19.
        int iconRes = R.mipmap.clear;
        switch (iconId) {
            case 1:
                iconRes = R.mipmap.nt_clear;
                break;
            case 2:
                iconRes = R.mipmap.fewclouds;
                break;
            case 3:
                iconRes = R.mipmap.nt_fewclouds;
                break;
            case 4:
                iconRes = R.mipmap.scatteredclouds;
                break;
            case 5:
                iconRes = R.mipmap.nt_scatteredclouds;
                break;
            // Several ids share one icon: 6 and 7, 8 and 9, 11 to 14 and 19, and 15, 17 and 18.
            case 6:
                iconRes = R.mipmap.brokenclouds;
                break;
            case 7:
                iconRes = R.mipmap.brokenclouds;
                break;
            case 8:
                iconRes = R.mipmap.fog;
                break;
            case 9:
                iconRes = R.mipmap.fog;
                break;

            case 10:
                iconRes = R.mipmap.hazy;
                break;
            case 11:
                iconRes = R.mipmap.rain;
                break;
            case 12:
                iconRes = R.mipmap.rain;
                break;
            case 13:
                iconRes = R.mipmap.rain;
                break;
            case 14:
                iconRes = R.mipmap.rain;
                break;
            case 15:
                iconRes = R.mipmap.snow;
                break;
            case 16:
                iconRes = R.mipmap.tstorms;
                break;
            case 17:
                iconRes = R.mipmap.snow;
                break;
            case 18:
                iconRes = R.mipmap.snow;
                break;

            case 19:
                iconRes = R.mipmap.rain;
                break;
        }
        return iconRes;
    }
    public void launchMainApp(Context context) {
        try {
            Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage("com.brinedor.temperature.weather");
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mainIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the logo icon and binds it to CLICK_WIDGET on the service. Each bind method pushes its
     * own RemoteViews to every instance as a partial update, which keeps what the widget shows.
     */
    public void bindLogoClick(Context context) {
        //创建Intent对象，并设置激活的action
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        views.setImageViewResource(R.id.iv_setting, R.mipmap.weather_logo);
        // All PendingIntents in this class use request code 0 and FLAG_UPDATE_CURRENT. Intents
        // with the same component and action therefore resolve to one shared PendingIntent, such
        // as CLICK_WIDGET for both the logo and the layout.
        try {
            //设置点击事件1
            views.setOnClickPendingIntent(R.id.iv_setting,
                    PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.weather.widget.toy.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));
        }catch (Exception e) {
            e.printStackTrace();
        }
        //2.更新appwidget视图
        ComponentName thiswidget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thiswidget), views);
    }

    public void bindSettingsClick(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // Replaces the logo with the settings icon and points the same view at CLICK_SETTING.
        views.setImageViewResource(R.id.iv_setting, R.mipmap.icon_settings);
        //设置点击事件1
        views.setOnClickPendingIntent(R.id.iv_setting,
                PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.weather.widget.toy.CLICK_SETTING"), PendingIntent.FLAG_UPDATE_CURRENT));

        //2.更新appwidget视图
        ComponentName thiswidget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thiswidget), views);
    }

    /**
     * Makes the same binding as bindLayoutClick but catches exceptions; it is used when the main
     * app is not installed.
     */
    public void bindLayoutClickGuarded(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        try {
            views.setOnClickPendingIntent(R.id.relativeLayout,
                    PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.weather.widget.toy.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));
        }catch (Exception e) {
            e.printStackTrace();
        }
        //2.更新appwidget视图
        ComponentName thiswidget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thiswidget), views);
    }

    public void bindLayoutClick(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        //设置点击事件1
        views.setOnClickPendingIntent(R.id.relativeLayout,
                PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.weather.widget.toy.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));
        //2.更新appwidget视图
        ComponentName thiswidget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thiswidget), views);
    }

    private void bindWidgetClicks(Context context, RemoteViews views) {

        // The install check runs once for each pair of bindings. Each bind method sends its own
        // partial update right away, unlike the skin and refresh clicks set on the views passed
        // in.
        if (!InstallStateUtil.isMainAppInstalled(context)) {
            bindLogoClick(context);
        } else {
            bindSettingsClick(context);
        }
        if (!InstallStateUtil.isMainAppInstalled(context)) {
            bindLayoutClickGuarded(context);
        } else {
            bindLayoutClick(context);
        }


        // The skin and refresh clicks go to WeatherClientService, not to this provider, and they
        // take effect only when the caller sends these views.
        Intent skinIntent = new Intent(context, WeatherClientService.class);
        skinIntent.setAction("com.weather.widget.toy.CLICK_SKIN");
        views.setOnClickPendingIntent(R.id.iv_skin, PendingIntent.getService(context, 0, skinIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        Intent refreshIntent = new Intent(context, WeatherClientService.class);
        refreshIntent.setAction("com.weather.widget.toy.CLICK_REFRESH");
        views.setOnClickPendingIntent(R.id.iv_refresh, PendingIntent.getService(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
