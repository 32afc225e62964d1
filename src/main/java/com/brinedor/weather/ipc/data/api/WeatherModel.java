/*
 * Today's conditions as Gson fills them from the weatherModel field, with Fahrenheit worked out on
 * request.
 */
package com.brinedor.weather.ipc.data.api;

/**
 * Today's weather at the user's city. Temperatures are kept in Celsius.
 */
public class WeatherModel {
    private String city;
    private String weatherDesc;
    private int weatherIconID;
    private double currentTemp;

    public String getCity() {
        return city;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public int getWeatherIconID() {
        return weatherIconID;
    }

    public double getCurrentTemp() {
        return currentTemp;
    }

    public double getCurrentTempFah() {
        // Same unrounded conversion as the daily rows: 20 °C gives 68.0.
        return currentTemp * 9 / 5 + 32;
    }
}
