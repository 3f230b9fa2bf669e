/*
 * Starts on actions from the widget and its receivers, and either asks the main app for weather or
 * runs a click. A weather request binds to the main app's service and sends it a Message whose
 * replyTo is this service's own Messenger. The reply is handled on the main thread: the settings
 * go to App, the forecast goes to WeatherDataManager and out in an update broadcast, and a
 * background path goes to the widget's preferences. mainApp and bound hold the connection between
 * starts, and stopping the service unbinds.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.AppStateChecker;
import com.brinedor.weather.widget.util.PrefsHelper;

/**
 * The widget's client of the main weather app, asked through a Messenger; also runs the clicks.
 */
public class WeatherClientService extends Service implements ServiceConnection {
  public static final String MAIN_APP_ACTION = "com.brinedor.temperature.weather.action.WIDGET_DATA";
  /** The request's what; the answer's data holds the keys below. */
  public static final int MSG_REQUEST_WEATHER = 1;
  public static final String KEY_DATA = "INTENT_KEY_DATA";
  public static final String KEY_CONFIG = "KEY_CONFIG";
  public static final String KEY_BACKGROUND = "KEY_LASTEST_WIDGET_BACKGROUND";
  public static final String EXTRA_OPEN_SETTINGS = "open_settings";

  /**
   * Replies arrive on the main looper, so onAnswer runs on the same thread as the service's
   * callbacks.
   */
  private final Messenger replies = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
    onAnswer(msg.getData());
    return true;
  }));
  private Messenger mainApp;
  private boolean bound;

  public static void sendAction(Context context, String action) {
    context.startService(new Intent(context, WeatherClientService.class).setAction(action));
  }

  /** Stops the service, which lets go of the main app. */
  public static void cancelUpdates(Context context) {
    context.stopService(new Intent(context, WeatherClientService.class));
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent or one with no action leaves nothing to do.
    String action = intent == null ? null : intent.getAction();
    if (action == null) {
      return START_NOT_STICKY;
    }
    switch (action) {
      // A direct request and the periodic alarm both end in the same request.
      case "com.weather.widget.DesktopWeatherWidgetservice.REQUEST_WEATHER_DAT":
      case PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION:
        requestWeather();
        break;
      case "com.weather.widget.DesktopWeatherWidget.CLICK_REFRESH":
        WidgetProvider.sendBroadcastAction(this, action);
        break;
      case "com.weather.widget.DesktopWeatherWidget.CLICK_WIDGET":
        new WidgetProvider().launchMainApp(this);
        break;
      case "com.weather.widget.DesktopWeatherWidget.CLICK_SETTING":
        Intent settings = getPackageManager().getLaunchIntentForPackage(AppStateChecker.MAIN_APP_PACKAGE);
        if (settings != null) {
          startActivity(settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
              .putExtra(EXTRA_OPEN_SETTINGS, true));
        }
        break;
    }
    // Not sticky: if the system kills the service, it is not restarted until the next action
    // arrives.
    return START_NOT_STICKY;
  }

  /** Asks now when connected, else binds and asks once connected; with no main app, nothing. */
  private void requestWeather() {
    // While a bind is still pending, mainApp is null and bound is true, so a second request does
    // nothing. onServiceConnected asks once the connection is made.
    if (mainApp != null) {
      ask();
    } else if (!bound && AppStateChecker.isMainAppInstalled(this)) {
      bound = bindService(new Intent(MAIN_APP_ACTION).setPackage(AppStateChecker.MAIN_APP_PACKAGE), this,
          BIND_AUTO_CREATE);
    }
  }

  private void ask() {
    Message request = Message.obtain(null, MSG_REQUEST_WEATHER);
    request.replyTo = replies;
    try {
      mainApp.send(request);
    } catch (RemoteException e) {
      // Clears the messenger so later requests don't send on it. onServiceConnected sets it again.
      mainApp = null;
    }
  }

  private void onAnswer(Bundle data) {
    // The Bundle needs this app's class loader to rebuild this app's Parcelable classes.
    data.setClassLoader(getClassLoader());
    WeatherConfig config = data.getParcelable(KEY_CONFIG);
    WeatherSetModel model = data.getParcelable(KEY_DATA);
    String background = data.getString(KEY_BACKGROUND);
    // The settings are stored before the forecast's broadcast goes out, so whatever handles that
    // broadcast can read the new unit from App.
    if (config != null) {
      App.getInstance().setConfig(config);
    }
    if (model != null) {
      WeatherDataManager.getInstance(this).setModel(model);
      sendBroadcast(new Intent("com.weather.widget.DesktopWeatherWidget.ACTION_UPDATE_WEATHER").putExtra(KEY_DATA, model));
    }
    if (background != null) {
      PrefsHelper.setString(this, KEY_BACKGROUND, background);
      WidgetProvider.sendBroadcastAction(this, "com.weather.widget.DesktopWeatherWidget.CLICK_SKIN");
    }
  }

  @Override public void onServiceConnected(ComponentName name, IBinder service) {
    mainApp = new Messenger(service);
    ask();
  }

  @Override public void onServiceDisconnected(ComponentName name) {
    mainApp = null;
  }

  @Override public void onDestroy() {
    if (bound) {
      unbindService(this);
    }
    super.onDestroy();
  }

  @Override public IBinder onBind(Intent intent) {
    return null;
  }
}
