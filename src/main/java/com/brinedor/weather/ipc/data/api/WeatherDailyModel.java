/*
 * Holds the forecast list that Gson fills from the weathers field. Each entry carries its Unix
 * time, the Celsius high and low and an icon id, and works out Fahrenheit on request.
 */
package com.brinedor.weather.ipc.data.api;

import java.util.List;

/**
 * The daily forecast, today first. Temperatures are kept in Celsius.
 */
public class WeatherDailyModel {
    private List<WeatherDailyInfo> weathers;

    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    public static class WeatherDailyInfo {
        /**
         * Unix time in seconds.
         */
        private long dt;
        private double tempMax;
        private double tempMin;
        private int weatherIconID;

        public long getDt() {
            return dt;
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getTempMin() {
            return tempMin;
        }

        /**
         * Uses F = C × 9 / 5 + 32 with no rounding: 17 °C gives 62.6.
         */
        public double getTempMaxFah() {
            return tempMax * 9 / 5 + 32;
        }

        public double getTempMinFah() {
            return tempMin * 9 / 5 + 32;
        }

        public int getWeatherIconID() {
            return weatherIconID;
        }
    }
}
