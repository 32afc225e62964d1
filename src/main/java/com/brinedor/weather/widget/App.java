/*
 * Sets up the app process: it keeps itself in a static field for code without a Context, registers
 * the screen on/off receiver, and reads the temperature unit setting.
 */
package com.brinedor.weather.widget;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;
import com.brinedor.weather.widget.util.PreferenceUtil;

public class App extends Application {
    /**
     * The temperature unit that the user picked in the main weather app: 0 Celsius, otherwise
     * Fahrenheit.
     */
    public static final String KEY_TEMPERATURE_UNIT = "KEY_TEMPERATURE_UNIT";

    /**
     * Set in onCreate; null until the process has created the Application.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The system gives screen on/off only to receivers registered at runtime.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenListenerReceiver(), filter);
    }

    public WeatherConfig getWeatherConfig() {
        // The unit is stored as a long and narrowed to int; a missing value gives 0, which means
        // Celsius.
        return new WeatherConfig((int) PreferenceUtil.getLong(this, KEY_TEMPERATURE_UNIT, 0));
    }
}
