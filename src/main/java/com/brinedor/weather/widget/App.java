package com.brinedor.weather.widget;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;

/**
 * The widget's application. Android delivers screen on and off only to registered receivers, so
 * the screen listener is registered here.
 */
public class App extends Application {
  private static App instance;
  private WeatherConfig config;

  public static App getInstance() {
    return instance;
  }

  @Override public void onCreate() {
    super.onCreate();
    instance = this;
    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    registerReceiver(new ScreenListenerReceiver(), filter);
  }

  /** The last settings that the main app sent, or null before any. */
  public WeatherConfig getConfig() {
    return config;
  }

  public void setConfig(WeatherConfig config) {
    this.config = config;
  }
}
