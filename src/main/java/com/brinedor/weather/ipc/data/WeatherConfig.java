/*
 * Carries one setting, the temperature unit, from the main app to the widget as a Parcelable
 * inside the answer's Bundle.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's settings in the main app that the widget follows.
 */
public class WeatherConfig implements Parcelable {
  /** 0 for Celsius, anything else for Fahrenheit. */
  private final int temperatureUnit;

  public WeatherConfig(int temperatureUnit) {
    this.temperatureUnit = temperatureUnit;
  }

  public int getTemperatureUnit() {
    return temperatureUnit;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // The unit is the only field written, so createFromParcel reads back exactly one int.
    dest.writeInt(temperatureUnit);
  }

  /**
   * Android looks up this public static CREATOR field to rebuild the object on the receiving side.
   */
  public static final Creator<WeatherConfig> CREATOR = new Creator<WeatherConfig>() {
    @Override public WeatherConfig createFromParcel(Parcel in) {
      return new WeatherConfig(in.readInt());
    }

    @Override public WeatherConfig[] newArray(int size) {
      return new WeatherConfig[size];
    }
  };
}
