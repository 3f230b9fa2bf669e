/*
 * Wraps one private SharedPreferences file named widget with typed getters and setters. Each call
 * looks the file up again, and each getter returns the given default when the key is missing.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The widget's own settings and state, kept in its SharedPreferences.
 */
public class PrefsHelper {
  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences("widget", Context.MODE_PRIVATE);
  }

  public static boolean getBoolean(Context context, String key, boolean defValue) {
    return prefs(context).getBoolean(key, defValue);
  }

  public static void setBoolean(Context context, String key, boolean value) {
    // apply() updates memory at once and writes to disk later, so a get right after the set
    // already sees the new value.
    prefs(context).edit().putBoolean(key, value).apply();
  }

  public static String getString(Context context, String key, String defValue) {
    return prefs(context).getString(key, defValue);
  }

  public static void setString(Context context, String key, String value) {
    prefs(context).edit().putString(key, value).apply();
  }

  public static long getLong(Context context, String key, long defValue) {
    return prefs(context).getLong(key, defValue);
  }

  public static void setLong(Context context, String key, long value) {
    prefs(context).edit().putLong(key, value).apply();
  }
}
