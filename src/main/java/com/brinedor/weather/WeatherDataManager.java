package com.brinedor.weather;

import android.content.Context;

import com.brinedor.weather.ipc.data.WeatherSetModel;

/**
 * Keeps the last weather that the main app sent, for the widget to draw until the next answer.
 */
public class WeatherDataManager {
  private static WeatherDataManager instance;
  private WeatherSetModel model;

  public static synchronized WeatherDataManager getInstance(Context context) {
    if (instance == null) {
      instance = new WeatherDataManager();
    }
    return instance;
  }

  /** The last model, or null before the main app sent any. */
  public WeatherSetModel getModel() {
    return model;
  }

  public void setModel(WeatherSetModel model) {
    this.model = model;
  }
}
