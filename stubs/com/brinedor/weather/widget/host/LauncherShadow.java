package com.brinedor.weather.widget.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the launcher's part of Android that Robolectric lacks: an update sent to a widget
 * provider's ComponentName shows on every placed widget of that provider. It also runs the
 * services that the widget starts, as Android would. Named in robolectric.properties.
 */
@Implements(AppWidgetManager.class)
public class LauncherShadow extends ShadowAppWidgetManager {
  @Implementation
  protected void updateAppWidget(ComponentName provider, RemoteViews views) {
    for (int id : getAppWidgetIds(provider)) {
      updateAppWidget(id, views);
    }
  }

  /**
   * Runs each started service's command, one instance a service, then what they post, until nothing
   * is left. Robolectric records bound services there too, with no component: those are left to it.
   */
  public static void runStartedServices(Application application) throws ClassNotFoundException {
    Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    shadowOf(Looper.getMainLooper()).idle();
    for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; ) {
      if (intent.getComponent() == null) {
        continue;
      }
      String name = intent.getComponent().getClassName();
      if (!running.containsKey(name)) {
        running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create());
      }
      running.get(name).withIntent(intent).startCommand(0, 1);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
