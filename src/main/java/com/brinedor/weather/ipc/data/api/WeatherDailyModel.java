/*
 * Holds the daily forecast as a list of days, each with its highest and lowest temperature, a Unix
 * time and an icon id. The Fahrenheit getters convert on each call through
 * WeatherModel.toFahrenheit.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;
import java.util.List;

/**
 * The daily forecast, today first.
 */
public class WeatherDailyModel implements Serializable {
  private final List<WeatherDailyInfo> weathers;

  public WeatherDailyModel(List<WeatherDailyInfo> weathers) {
    this.weathers = weathers;
  }

  public List<WeatherDailyInfo> getWeathers() {
    return weathers;
  }

  /** One day: its highest and lowest temperature in Celsius. */
  public static class WeatherDailyInfo implements Serializable {
    private final double tempMax;
    private final double tempMin;
    private final long dt;
    private final int weatherIconID;

    /**
     * The high comes before the low, and both are in Celsius.
     */
    public WeatherDailyInfo(double tempMax, double tempMin, long dt, int weatherIconID) {
      this.tempMax = tempMax;
      this.tempMin = tempMin;
      this.dt = dt;
      this.weatherIconID = weatherIconID;
    }

    public double getTempMax() {
      return tempMax;
    }

    public double getTempMin() {
      return tempMin;
    }

    /**
     * Converted on each call, not stored: a high of 24.8 gives 76.64.
     */
    public double getTempMaxFah() {
      return WeatherModel.toFahrenheit(tempMax);
    }

    public double getTempMinFah() {
      return WeatherModel.toFahrenheit(tempMin);
    }

    /** Unix time in seconds. */
    public long getDt() {
      return dt;
    }

    public int getWeatherIconID() {
      return weatherIconID;
    }
  }
}
