/*
 * Holds the readings for one time and place: city, icon id, humidity, UV index, feels-like and
 * current temperature in Celsius, a Unix time and the zone to show it in. Fahrenheit values are
 * worked out on each call by toFahrenheit and are never stored.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;

/**
 * The weather at one time and place. Temperatures are kept in Celsius.
 */
public class WeatherModel implements Serializable {
  private final String city;
  private final int weatherIconID;
  private final int humidity;
  private final int uvIndexValue;
  private final int realFeelTemp;
  private final double currentTemp;
  private final long dt;
  private final TimeZoneModel timeZoneModel;

  public WeatherModel(String city, int weatherIconID, int humidity, int uvIndexValue, int realFeelTemp,
      double currentTemp, long dt, TimeZoneModel timeZoneModel) {
    this.city = city;
    this.weatherIconID = weatherIconID;
    this.humidity = humidity;
    this.uvIndexValue = uvIndexValue;
    this.realFeelTemp = realFeelTemp;
    this.currentTemp = currentTemp;
    this.dt = dt;
    this.timeZoneModel = timeZoneModel;
  }

  /** Celsius to Fahrenheit. */
  public static double toFahrenheit(double celsius) {
    // Multiplying first keeps the sum in doubles: 22 gives 22 * 9 / 5 + 32 = 71.6.
    return celsius * 9 / 5 + 32;
  }

  public String getCity() {
    return city;
  }

  public int getWeatherIconID() {
    return weatherIconID;
  }

  public int getHumidity() {
    return humidity;
  }

  public int getUvIndexValue() {
    return uvIndexValue;
  }

  public int getRealFeelTemp() {
    return realFeelTemp;
  }

  public int getRealFeelTempFah() {
    // The feels-like value is a whole number, so its Fahrenheit form is rounded back to one: 71.6
    // becomes 72.
    return (int) Math.round(toFahrenheit(realFeelTemp));
  }

  public double getCurrentTemp() {
    return currentTemp;
  }

  public double getCurrentTempFah() {
    // Left unrounded: 21.8 gives 71.24.
    return toFahrenheit(currentTemp);
  }

  /** Unix time in seconds. */
  public long getDt() {
    return dt;
  }

  public TimeZoneModel getTimeZoneModel() {
    return timeZoneModel;
  }
}
