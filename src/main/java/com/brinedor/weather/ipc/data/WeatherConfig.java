/*
 * Holds the temperature unit, fixed at construction; App.getWeatherConfig builds a new one from
 * the preferences on each call.
 */
package com.brinedor.weather.ipc.data;

/**
 * The user's weather settings.
 */
public class WeatherConfig {
    /**
     * 0 Celsius, otherwise Fahrenheit.
     */
    private final int temperatureUnit;

    public WeatherConfig(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }
}
