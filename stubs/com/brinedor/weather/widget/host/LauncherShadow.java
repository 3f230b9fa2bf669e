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
 * Stand-in for the launcher's part that Robolectric lacks: an update to a provider shows on its
 * placed widgets, and what a rebuild draws is kept as a full update replaces it and a partial one
 * merges into it. Named in robolectric.properties.
 */
@Implements(AppWidgetManager.class)
public class LauncherShadow extends ShadowAppWidgetManager {
  private final Map<Integer, RemoteViews> kept = new HashMap<>();

  @Implementation
  protected void updateAppWidget(ComponentName provider, RemoteViews views) {
    for (int id : getAppWidgetIds(provider)) {
      kept.put(id, new RemoteViews(views));
      updateAppWidget(id, kept.get(id));
    }
  }

  @Implementation
  protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
    for (int id : ids) {
      updateAppWidget(id, kept.merge(id, new RemoteViews(views), (old, part) -> {
        old.mergeRemoteViews(part);
        return old;
      }));
    }
  }

  /** Runs started services as Android would, one instance each; bound ones have no component. */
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
