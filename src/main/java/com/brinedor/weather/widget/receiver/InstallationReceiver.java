/*
 * Watches package add and remove broadcasts for the main weather app and turns them into custom
 * broadcasts that WidgetProvider handles. The first install recorded in preferences also sets a
 * flag, tries to open the main app and starts the periodic refresh through
 * PeriodicRefreshReceiver.scheduleRefresh. A removal only logs an event and tells the widget to
 * switch back to its logo state.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.util.AppStateChecker;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.PrefsHelper;

/**
 * Reacts to the main weather app being installed or removed.
 */
public class InstallationReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    if (intent == null || intent.getData() == null) {
      return;
    }
    String action = intent.getAction();
    // The data URI has the form package:name, so the scheme-specific part is the bare package name
    // that is compared below.
    String packageName = intent.getData().getSchemeSpecificPart();
    switch (action) {
      case Intent.ACTION_PACKAGE_ADDED:
        // The first_installed flag lets this branch run once; removal does not clear it, so a
        // later reinstall skips the launch and the scheduling.
        if ("com.brinedor.temperature.weather".equals(packageName) && !PrefsHelper.getBoolean(context,
            "first_installed", false)) {
          PrefsHelper.setBoolean(context, "first_installed", true);
          EventLogger.logEvent("\u6fc0\u6d3b\u5929\u6c14\u4e3bapp");
          // refresh widget ui
          WidgetProvider.sendBroadcastAction(context, "com.weather.widget.DesktopWeatherWidget.INSTALLED_MAINAPP");
          if (AppStateChecker.isMainAppInstalled(context)) {
            PackageManager packageManager = context.getPackageManager();
            // getLaunchIntentForPackage may return null, and any failure to start the activity is
            // swallowed here; scheduleRefresh still runs afterwards either way.
            try {
              Intent weatherIntent = packageManager.getLaunchIntentForPackage("com.brinedor.temperature.weather");
              weatherIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
              context.startActivity(weatherIntent);
            } catch (Exception ignored) {
            }
            PeriodicRefreshReceiver.scheduleRefresh(context);
          }
        }
        break;
      case Intent.ACTION_PACKAGE_REMOVED:
        // refresh widget ui
        if ("com.brinedor.temperature.weather".equals(packageName)) {
          EventLogger.logEvent("\u79fb\u9664\u4e3b\u5929\u6c14app");
          WidgetProvider.sendBroadcastAction(context, "com.weather.widget.DesktopWeatherWidget.REMOVE_MAINAPP");
        }
        break;
    }
  }
}
