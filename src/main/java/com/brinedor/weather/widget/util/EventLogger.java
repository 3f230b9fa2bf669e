package com.brinedor.weather.widget.util;

import android.util.Log;

/**
 * Records what the user and the system did with the widget.
 */
public class EventLogger {
  public static void logEvent(String event) {
    Log.i("EventLogger", event);
  }
}
