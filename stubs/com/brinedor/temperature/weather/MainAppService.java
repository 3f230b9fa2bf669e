/*
 * Answers every message sent to its binder with the same weather model, settings and background
 * path it was built with, echoing the request's what and writing the bundle into a Parcel and
 * reading it back first; install registers the package with a launcher activity and routes binds
 * for the main-app action to this binder.
 */
package com.brinedor.temperature.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.AppStateChecker;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for the main weather app, another program. Its service answers the widget with the
 * weather, settings and background path that it was handed, through a Parcel as between processes.
 */
public class MainAppService extends Service {
  private final WeatherSetModel model;
  private final WeatherConfig config;
  private final String background;
  private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
    answer(msg);
    return true;
  }));

  public MainAppService(WeatherSetModel model, WeatherConfig config, String background) {
    this.model = model;
    this.config = config;
    this.background = background;
  }

  private void answer(Message request) {
    Bundle data = new Bundle();
    data.putParcelable(WeatherClientService.KEY_DATA, model);
    data.putParcelable(WeatherClientService.KEY_CONFIG, config);
    data.putString(WeatherClientService.KEY_BACKGROUND, background);
    Parcel parcel = Parcel.obtain();
    parcel.writeBundle(data);
    parcel.setDataPosition(0);
    Message reply = Message.obtain(null, request.what);
    reply.setData(parcel.readBundle());
    parcel.recycle();
    try {
      request.replyTo.send(reply);
    } catch (RemoteException ignored) {
    }
  }

  @Override public IBinder onBind(Intent intent) {
    return messenger.getBinder();
  }

  /** Installs the main app, with a launcher activity, and this service as what the widget binds. */
  public static void install(Application application, WeatherSetModel model, WeatherConfig config, String background)
      throws PackageManager.NameNotFoundException {
    String pkg = AppStateChecker.MAIN_APP_PACKAGE;
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    ShadowPackageManager packages = shadowOf(application.getPackageManager());
    packages.installPackage(info);
    ComponentName activity = new ComponentName(pkg, pkg + ".MainActivity");
    packages.addActivityIfNotPresent(activity);
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    packages.addIntentFilterForActivity(activity, launcher);
    shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
        new Intent(WeatherClientService.MAIN_APP_ACTION).setPackage(pkg),
        new ComponentName(pkg, MainAppService.class.getName()),
        new MainAppService(model, config, background).onBind(null));
  }
}
