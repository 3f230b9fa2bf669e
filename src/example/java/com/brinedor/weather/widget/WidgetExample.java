/*
 * Builds a made-up forecast, installs the main app's service with it through
 * MainAppService.install, places one widget with Robolectric, runs the services that the placement
 * started, and prints the widget's view tree. WidgetTest reuses weather(), and its expected texts
 * rest on these numbers. print walks the tree depth first and writes one line for each view that
 * has an id or shows something.
 */
package com.brinedor.weather.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.temperature.weather.MainAppService;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.TimeZoneModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherHoursModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.host.LauncherShadow;
import com.brinedor.weather.widget.receiver.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: places the widget beside the main app and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetExample {
  /** A made-up weather in UTC from 15:00 on: 21.8 °C, feels like 22 °C; day i is 24.8-i / 14.2+i °C. */
  public static WeatherSetModel weather(String city, int hourCount, int dayCount) {
    TimeZoneModel zone = new TimeZoneModel("UTC");
    // Fixed start in Unix seconds. Hours step by 3600 and days by 86400 from it, so hour 2 is
    // start + 7200 and day 1 is start + 86400.
    long start = 1781017200L;
    List<WeatherModel> hours = new ArrayList<>();
    List<WeatherDailyModel.WeatherDailyInfo> days = new ArrayList<>();
    for (int i = 0; i < hourCount; i++) {
      // Hour i gets icon id i*4 and temperature 20.6 + i, so hour 0 is 20.6 and hour 3 is 23.6,
      // with humidity 60 and UV 5 throughout.
      hours.add(new WeatherModel(city, i * 4, 60, 5, 21, 20.6 + i, start + i * 3600L, zone));
    }
    for (int i = 0; i < dayCount; i++) {
      days.add(new WeatherDailyModel.WeatherDailyInfo(24.8 - i, 14.2 + i, start + i * 86400L, 11 + i * 2));
    }
    // The current weather uses icon id 2, humidity 64 and UV 6, at the same time as the first
    // hour.
    return new WeatherSetModel(new WeatherModel(city, 2, 64, 6, 22, 21.8, start, zone),
        new WeatherHoursModel(hours), new WeatherDailyModel(days));
  }

  @Test public void run() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    MainAppService.install(app, weather("Lisbon", 4, 5), new WeatherConfig(0), null);
    ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
    // Placing the widget runs the provider, which starts the client service with a request. That
    // request only runs at the next line.
    int id = launcher.createWidget(WidgetProvider.class, R.layout.weather_widget);
    LauncherShadow.runStartedServices(app);
    print(launcher.getViewFor(id), "");
  }

  private static void print(View view, String indent) {
    // Views whose id is not above 0 get no name, only whatever text or image they show.
    String line = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
    if (view instanceof TextView) {
      line += " " + ((TextView) view).getText();
    } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
      // A drawable made from a resource reports that resource's id. A result of 0 means it was
      // built in code.
      int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
      line += res > 0 ? " [" + view.getResources().getResourceEntryName(res) + "]" : " [bitmap]";
    }
    // A view with neither a name nor content prints nothing, but its children are still walked
    // below.
    if (!line.isEmpty()) {
      System.out.println(indent + line + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent + "  ");
      }
    }
  }
}
