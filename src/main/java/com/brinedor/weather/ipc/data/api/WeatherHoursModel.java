/*
 * Wraps the hourly forecast list, each entry a full WeatherModel for one hour, so the list is
 * serialized as one object inside WeatherSetModel.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;
import java.util.List;

/**
 * The hourly forecast, earliest hour first.
 */
public class WeatherHoursModel implements Serializable {
  private final List<WeatherModel> hourWeatherList;

  public WeatherHoursModel(List<WeatherModel> hourWeatherList) {
    this.hourWeatherList = hourWeatherList;
  }

  public List<WeatherModel> getHourWeatherList() {
    return hourWeatherList;
  }
}
