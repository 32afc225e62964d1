/*
 * Fetches the weather JSON over HTTP from the weather_server_url string resource, parses it with
 * Gson into a WeatherSetModel, and keeps the raw JSON of the last answer that parsed as weather in
 * the shared preferences. requestWeather reads the body with read, checks it with parse and only
 * then writes the cache. getCachedWeather runs the same parse over the stored text, so a cached
 * answer passes the same test as a fresh one.
 */
package com.brinedor.weather;

import android.content.Context;

import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.Logger;
import com.brinedor.weather.widget.util.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the weather from the weather server and keeps the last answer as the cache.
 */
public class WeatherDataManager {
    /**
     * Preference key holding the raw JSON of the last accepted answer; requestWeather writes it
     * and getCachedWeather reads it.
     */
    private static final String KEY_WEATHER_CACHE = "KEY_WEATHER_CACHE";
    /**
     * Used both as the connect timeout and as the wait allowed for each read, 10 000 ms apiece.
     */
    private static final int TIMEOUT_MILLIS = 10 * 1000;

    private final Context context;
    private final Gson gson = new Gson();

    private WeatherDataManager(Context context) {
        // The application context is kept, so a manager that outlives its caller does not hold an
        // activity or service.
        this.context = context.getApplicationContext();
    }

    /**
     * The manager holds no state of its own: the cache lives in the preferences.
     */
    public static WeatherDataManager getInstance(Context context) {
        return new WeatherDataManager(context);
    }

    /**
     * GETs the weather server's address and caches the answer.
     *
     * @return the new weather, or null when the server can't be reached or the answer is not weather
     */
    public WeatherSetModel requestWeather() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.weather_server_url)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try {
                // Any status but 200 counts as no answer and leaves the cache as it was; the
                // finally block still disconnects.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
                String json = read(connection.getInputStream());
                WeatherSetModel model = parse(json);
                // The cache is written only after parse accepts the text, so an error body never
                // replaces the last good weather; PreferenceUtil writes with apply(), in the
                // background.
                if (model != null) PreferenceUtil.putString(context, KEY_WEATHER_CACHE, json);
                return model;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Logger.log("天气请求失败: " + e);
            return null;
        }
    }

    /**
     * @return the last weather fetched, or null when there is none
     */
    public WeatherSetModel getCachedWeather() {
        return parse(PreferenceUtil.getString(context, KEY_WEATHER_CACHE, null));
    }

    private WeatherSetModel parse(String json) {
        // getCachedWeather passes null when nothing has been stored yet.
        if (json == null) return null;
        try {
            WeatherSetModel model = gson.fromJson(json, WeatherSetModel.class);
            // A JSON object without a weatherModel field, such as an error body, parses into a
            // model whose weatherModel is null, and it is refused here. Callers therefore get a
            // non-null result only when today's weather is set. Gson gives null for empty text,
            // which is refused too.
            return model != null && model.getWeatherModel() != null ? model : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        // try-with-resources closes the stream even when a read fails midway.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) out.write(buffer, 0, n);
            // The bytes are decoded as UTF-8, whatever charset the response header names.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
