/*
 * Bundles the current weather with the hourly and daily forecasts into one Parcelable, so a single
 * answer from the main app carries all three. Each part is Serializable and travels inside the
 * parcel as a serialized object.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherHoursModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;

/**
 * The weather that the main app sends the widget: now, by the hour and by the day.
 */
public class WeatherSetModel implements Parcelable {
  private final WeatherModel weatherModel;
  private final WeatherHoursModel hoursModel;
  private final WeatherDailyModel dailyModel;

  public WeatherSetModel(WeatherModel weatherModel, WeatherHoursModel hoursModel, WeatherDailyModel dailyModel) {
    this.weatherModel = weatherModel;
    this.hoursModel = hoursModel;
    this.dailyModel = dailyModel;
  }

  public WeatherModel getWeatherModel() {
    return weatherModel;
  }

  public WeatherHoursModel getHoursModel() {
    return hoursModel;
  }

  public WeatherDailyModel getDailyModel() {
    return dailyModel;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // The write order here must match the read order in createFromParcel: now, then hours, then
    // days.
    dest.writeSerializable(weatherModel);
    dest.writeSerializable(hoursModel);
    dest.writeSerializable(dailyModel);
  }

  public static final Creator<WeatherSetModel> CREATOR = new Creator<WeatherSetModel>() {
    @Override public WeatherSetModel createFromParcel(Parcel in) {
      // Reads in the same order as writeToParcel. Each cast assumes the sender wrote that type in
      // that place.
      return new WeatherSetModel((WeatherModel) in.readSerializable(), (WeatherHoursModel) in.readSerializable(),
          (WeatherDailyModel) in.readSerializable());
    }

    @Override public WeatherSetModel[] newArray(int size) {
      return new WeatherSetModel[size];
    }
  };
}
