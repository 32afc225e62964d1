/*
 * Pairs today's weather with the daily forecast. Gson fills the private fields by name from the
 * server's JSON, and the same Gson form is what crosses a Parcel, so the class needs no
 * field-by-field write and read.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.google.gson.Gson;

/**
 * Today's weather with the daily forecast. It travels in a Parcel as its JSON form.
 */
public class WeatherSetModel implements Parcelable {
    private WeatherModel weatherModel;
    private WeatherDailyModel dailyModel;

    public WeatherModel getWeatherModel() {
        return weatherModel;
    }

    public WeatherDailyModel getDailyModel() {
        return dailyModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole model is written as one string, so createFromParcel reads exactly one string
        // back.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<WeatherSetModel> CREATOR = new Creator<WeatherSetModel>() {
        @Override
        public WeatherSetModel createFromParcel(Parcel source) {
            // A null string read back gives a null model, because Gson returns null for null
            // input.
            return new Gson().fromJson(source.readString(), WeatherSetModel.class);
        }

        @Override
        public WeatherSetModel[] newArray(int size) {
            return new WeatherSetModel[size];
        }
    };
}
