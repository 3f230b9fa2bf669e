/*
 * Keeps a repeating alarm that asks WeatherClientService for weather data, and forwards that
 * alarm's action when it arrives here as a broadcast. scheduleRefresh requests data at once, then
 * replaces any earlier alarm with one that first fires half an hour later and repeats roughly
 * every half hour. cancelRefresh removes the alarm by building a matching service PendingIntent.
 * Both scheduling and forwarding depend on WidgetSwitch, and forwarding also needs
 * AppStateChecker.isAppActive.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.WidgetSwitch;
import com.brinedor.weather.widget.util.AppStateChecker;
import com.brinedor.weather.widget.service.WeatherClientService;

/**
 * Periodically requests the weather data.
 */
public class PeriodicRefreshReceiver extends BroadcastReceiver {

  public static final String PERIODIC_ALARM_ACTION = "com.weather.widget.DesktopWeatherWidget.receiver.action.widget.PERIODIC_ALARM";
  public static final long DEFAULT_TIMEOUT_MILLIS = 1000000L;
  public static final int MILLIS_PER_SECOND = 1000;
  public static final int MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
  /**
   * Derived values: 1,000 ms per second, 60,000 per minute and 3,600,000 per hour.
   */
  public static final int MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;


  @Override public void onReceive(Context context, Intent intent) {
    // When the switch is off or the app is inactive, the branch is empty, so the alarm action is
    // dropped rather than forwarded.
    if (!WidgetSwitch.isEnabled() || !AppStateChecker.isAppActive(context)) {
      // widget disabled or app inactive: nothing to do
    } else if (intent != null) {
      String action = intent.getAction();
      if (action == null) {
        return;
      }
      switch (action) {
        case PERIODIC_ALARM_ACTION: {
          WeatherClientService.sendAction(context, "com.weather.widget.DesktopWeatherWidgetservice.REQUEST_WEATHER_DAT");
          break;
        }
      }
    }
  }

  public static void scheduleRefresh(Context context) {
    if (!WidgetSwitch.isEnabled()) {
      return;
    }
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    // MILLIS_PER_HOUR / 2 is 1,800,000 ms, so the first alarm comes 30 minutes from now on the
    // elapsed-realtime clock, which keeps counting while the device sleeps.
    long firstTime = SystemClock.elapsedRealtime() + MILLIS_PER_HOUR / 2;
    long interval = MILLIS_PER_HOUR / 2;
    WeatherClientService.sendAction(context, "com.weather.widget.DesktopWeatherWidgetservice.REQUEST_WEATHER_DAT");
    PendingIntent pendingIntent = PendingIntent.getService(context, 0,
        new Intent(context, WeatherClientService.class).setAction(PERIODIC_ALARM_ACTION),
        PendingIntent.FLAG_UPDATE_CURRENT);
    // Cancelling first leaves one alarm after repeated calls; the PendingIntent matches earlier
    // ones because it has the same request code 0, target class and action.
    alarmManager.cancel(pendingIntent);
    alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, interval, pendingIntent);
  }

  public static void cancelRefresh(Context context) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // This is built from the same request code, class and action as in scheduleRefresh, so that
    // AlarmManager.cancel finds the scheduled alarm.
    PendingIntent pendingIntent = PendingIntent.getService(context, 0,
        new Intent(context, WeatherClientService.class).setAction(PERIODIC_ALARM_ACTION),
        PendingIntent.FLAG_CANCEL_CURRENT);
    alarmManager.cancel(pendingIntent);
  }
}
