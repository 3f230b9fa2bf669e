package com.brinedor.weather.widget.util;

import android.text.format.DateFormat;

import com.brinedor.weather.ipc.data.api.TimeZoneModel;
import com.brinedor.weather.widget.App;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats the forecast's Unix times (seconds) for the widget.
 */
public class TimeUtils {
  /** The device's 12 or 24 hour setting. */
  public static boolean is24HourFormat() {
    return DateFormat.is24HourFormat(App.getInstance());
  }

  /** The time in the forecast's own zone, or the device's when it has none. */
  public static String formatTime(long dt, String pattern, TimeZoneModel timeZoneModel) {
    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
    if (timeZoneModel != null) {
      format.setTimeZone(timeZoneModel.getTimeZone());
    }
    return format.format(dt * 1000);
  }

  /** The day's short name, such as Mon. */
  public static String formatDay(long dt) {
    return new SimpleDateFormat("EEE", Locale.getDefault()).format(dt * 1000);
  }
}
