package com.brinedor.weather.widget.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the main weather app, which holds the weather, is there to ask.
 */
public class AppStateChecker {
  public static final String MAIN_APP_PACKAGE = "com.brinedor.temperature.weather";

  public static boolean isMainAppInstalled(Context context) {
    try {
      context.getPackageManager().getPackageInfo(MAIN_APP_PACKAGE, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /** The main app is installed and enabled. */
  public static boolean isAppActive(Context context) {
    try {
      return context.getPackageManager().getApplicationInfo(MAIN_APP_PACKAGE, 0).enabled;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
