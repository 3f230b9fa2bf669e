/*
 * Drives the widget end to end under Robolectric. Tests place a widget through
 * ShadowAppWidgetManager, install the main app's service with the made-up weather from
 * WidgetExample.weather, run the services that were started, and then read the launcher's copy of
 * the views. rebuild() redraws from what the launcher kept, which checks that a state survives a
 * fresh draw. Expected texts and numbers come from WidgetExample.weather.
 */
package com.brinedor.weather.widget;

import static com.brinedor.weather.widget.WidgetExample.weather;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.temperature.weather.MainAppService;
import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.host.LauncherShadow;
import com.brinedor.weather.widget.receiver.InstallationReceiver;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.AppStateChecker;
import com.brinedor.weather.widget.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
  /**
   * The action the widget starts the service with when it asks for weather.
   */
  private static final String REQUEST = "com.weather.widget.DesktopWeatherWidgetservice.REQUEST_WEATHER_DAT";
  private static final String PREFIX = "com.weather.widget.DesktopWeatherWidget.";
  private final Application app = RuntimeEnvironment.getApplication();
  private int widget;

  /**
   * WeatherDataManager's instance outlives a single test, so without this, weather cached by one
   * test would be drawn in the next.
   */
  @Before public void forgetWeather() {
    WeatherDataManager.getInstance(app).setModel(null);
  }

  private void place() {
    widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.weather_widget);
  }

  /** Draws the widget again from what the launcher keeps, as after its restart. */
  private void rebuild() {
    shadowOf(AppWidgetManager.getInstance(app)).reconstructWidgetViewAsIfPhoneWasRotated(widget);
  }

  private <T extends View> T view(int id) {
    return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(id);
  }

  private String text(int id) {
    return ((TextView) view(id)).getText().toString();
  }

  private String row(int list, int index, int id) {
    return ((TextView) ((ViewGroup) view(list)).getChildAt(index).findViewById(id)).getText().toString();
  }

  private int image(int id) {
    return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
  }

  /** The action that a click on the view starts the service with. */
  private String clickAction(int id) {
    // Cleared first, so the next started service is the one this click started and not one left
    // from placing the widget.
    shadowOf(app).clearStartedServices();
    view(id).performClick();
    return shadowOf(app).peekNextStartedService().getAction();
  }

  private void installMainApp(int unit, String background) throws Exception {
    MainAppService.install(app, weather("Lisbon", 4, 5), new WeatherConfig(unit), background);
  }

  /** A placed widget, drawn from the main app's answer to its first request. */
  private void showMainAppsWeather(int unit) throws Exception {
    installMainApp(unit, null);
    place();
    // The request only reaches the main app when the started service runs here.
    LauncherShadow.runStartedServices(app);
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private ShadowAlarmManager alarms() {
    return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
  }

  private boolean logged(String event) {
    return ShadowLog.getLogsForTag("EventLogger").stream().anyMatch(item -> item.msg.equals(event));
  }

  private void packageBroadcast(String action) {
    new InstallationReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + AppStateChecker.MAIN_APP_PACKAGE)));
    idle();
  }

  /**
   * With a cached model and no main app installed, placement still draws the cache. It also leaves
   * its EventLogger entry, starts the request and sets a 30-minute repeating alarm.
   */
  @Test public void placingTheWidgetRequestsDataArmsTheAlarmAndDrawsTheCache() {
    App.getInstance().setConfig(new WeatherConfig(0));
    WeatherDataManager.getInstance(app).setModel(weather("Porto", 1, 1));
    place();
    assertEquals("Porto", text(R.id.city));
    assertTrue(logged("\u6dfb\u52a0\u684c\u9762\u5c0f\u90e8\u4ef6"));
    assertEquals(REQUEST, shadowOf(app).getNextStartedService().getAction());
    assertEquals(30 * 60 * 1000, alarms().getNextScheduledAlarm().getIntervalMs());
  }

  @Test public void theMainAppsWeatherIsKeptAndShownInCelsiusWithThreeHoursAndThreeDays() throws Exception {
    showMainAppsWeather(0);
    assertEquals("Lisbon", WeatherDataManager.getInstance(app).getModel().getWeatherModel().getCity());
    assertEquals(View.GONE, view(R.id.loading_error).getVisibility());
    // The current 21.8 shows as 22, while the day's 24.8 and 14.2 show as 24 and 14. Humidity 64
    // and UV 6 are shown as they are.
    assertEquals("Lisbon 22 64 6 24° 14°", text(R.id.city) + " " + text(R.id.tv_temp) + " " + text(R.id.tv_dumidity)
        + " " + text(R.id.tv_uv) + " " + text(R.id.tv_max) + " " + text(R.id.tv_min));
    assertNotNull(((ImageView) view(R.id.temp)).getDrawable());
    // Current icon id 2 is expected to draw fewclouds.
    assertEquals(R.mipmap.fewclouds, image(R.id.icon_weather));
    // The model has four hours and five days, but only three of each are shown.
    assertEquals(3, ((ViewGroup) view(R.id.ll_time_weather)).getChildCount());
    assertEquals(3, ((ViewGroup) view(R.id.ll_week_weather)).getChildCount());
    assertEquals("20°", row(R.id.ll_time_weather, 0, R.id.item_temp));
    // 23°/15° matches the model's second day, 23.8 and 15.2, with the decimals dropped, not its
    // first day.
    assertEquals("23°/15°", row(R.id.ll_week_weather, 0, R.id.item_temp));
  }

  @Test public void refreshShowsTheSpinnerRequestsDataAndRestoresTheButtonAfterFiveSeconds() throws Exception {
    showMainAppsWeather(0);
    // Clearing the cache shows that the refresh itself fetches a new model.
    WeatherDataManager.getInstance(app).setModel(null);
    assertEquals(PREFIX + "CLICK_REFRESH", clickAction(R.id.iv_refresh));
    LauncherShadow.runStartedServices(app);
    assertEquals(View.VISIBLE, view(R.id.progress).getVisibility());
    assertEquals(View.INVISIBLE, view(R.id.iv_refresh).getVisibility());
    assertNotNull(WeatherDataManager.getInstance(app).getModel());
    // Real time passes here, beyond the five seconds after which the button should be back.
    Thread.sleep(5500);
    assertEquals(View.GONE, view(R.id.progress).getVisibility());
    assertEquals(View.VISIBLE, view(R.id.iv_refresh).getVisibility());
    // After a redraw, the city still reads Lisbon from the newly fetched model.
    rebuild();
    assertEquals("Lisbon", text(R.id.city));
  }

  @Test public void theMainAppsBackgroundIsKeptAndPaintedWithRoundedCorners() throws Exception {
    // Any readable image file serves as the main app's background path.
    String path = new File("src/main/res/mipmap/clear.png").getAbsolutePath();
    installMainApp(0, path);
    place();
    LauncherShadow.runStartedServices(app);
    rebuild();
    assertEquals(path, PrefsHelper.getString(app, "KEY_LASTEST_WIDGET_BACKGROUND", null));
    // applyEffect keeps the width and height, so the painted background keeps the source image's
    // width, expected here as 48.
    assertEquals(48, ((ImageView) view(R.id.widget_background)).getDrawable().getIntrinsicWidth());
    assertEquals("Lisbon", text(R.id.city));
  }

  @Test public void installingTheMainAppShowsSettingsLaunchesItAndSchedulesRefresh() throws Exception {
    place();
    installMainApp(0, null);
    packageBroadcast(Intent.ACTION_PACKAGE_ADDED);
    rebuild();
    // The install is expected to leave this entry under the EventLogger tag.
    assertTrue(logged("\u6fc0\u6d3b\u5929\u6c14\u4e3bapp"));
    assertEquals(R.mipmap.icon_settings, image(R.id.iv_setting));
    assertEquals(PREFIX + "CLICK_SETTING", clickAction(R.id.iv_setting));
    // The settings click opens an activity in the main app's package.
    assertEquals(AppStateChecker.MAIN_APP_PACKAGE, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    assertNotNull(alarms().getNextScheduledAlarm());
  }

  @Test public void removingTheMainAppShowsTheLogoThatOpensIt() {
    place();
    // With the main app gone, the setting button shows the logo, and both it and the content start
    // CLICK_WIDGET.
    packageBroadcast(Intent.ACTION_PACKAGE_REMOVED);
    rebuild();
    assertEquals(R.mipmap.weather_logo, image(R.id.iv_setting));
    assertEquals(PREFIX + "CLICK_WIDGET", clickAction(R.id.iv_setting));
    assertEquals(PREFIX + "CLICK_WIDGET", clickAction(R.id.relativeLayout));
  }

  /** The activity that a click on the view opens. */
  private Intent opened(int id) throws Exception {
    clickAction(id);
    LauncherShadow.runStartedServices(app);
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(AppStateChecker.MAIN_APP_PACKAGE, opened.getComponent().getPackageName());
    return opened;
  }

  @Test public void theContentOpensTheMainAppAndTheSettingsButtonItsSettings() throws Exception {
    showMainAppsWeather(0);
    rebuild();
    // Only the settings button adds the open_settings extra; the content click opens the main app
    // without it.
    assertTrue(!opened(R.id.relativeLayout).hasExtra(WeatherClientService.EXTRA_OPEN_SETTINGS));
    assertTrue(opened(R.id.iv_setting).getBooleanExtra(WeatherClientService.EXTRA_OPEN_SETTINGS, false));
  }

  @Test public void thePeriodicAlarmAndItsBroadcastRequestData() throws Exception {
    installMainApp(0, null);
    place();
    shadowOf(app).clearStartedServices();
    // Fires the alarm's PendingIntent directly, as the system would when the alarm goes off.
    alarms().getNextScheduledAlarm().operation.send();
    LauncherShadow.runStartedServices(app);
    assertEquals("Lisbon", text(R.id.city));
    // The alarm's broadcast, sent by hand, must also start a request.
    app.sendBroadcast(new Intent(PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION));
    idle();
    assertEquals(REQUEST, shadowOf(app).getNextStartedService().getAction());
  }

  @Test public void screenOnRefreshesAtMostEveryTenMinutes() throws Exception {
    installMainApp(0, null);
    // Two screen-ons in a row yield only one request, because the second comes within ten minutes
    // of the first.
    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
    idle();
    assertEquals(REQUEST, shadowOf(app).getNextStartedService().getAction());
    assertNull(shadowOf(app).getNextStartedService());
    // Moving the stored screen_on time ten minutes back lets the next screen-on request again.
    PrefsHelper.setLong(app, "screen_on", System.currentTimeMillis() - 10 * 60 * 1000);
    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
    idle();
    assertEquals(REQUEST, shadowOf(app).getNextStartedService().getAction());
  }

  @Test public void removingTheLastWidgetStopsTheServiceAndCancelsTheAlarm() {
    place();
    // ACTION_APPWIDGET_DISABLED goes to the provider when the last widget of its kind is removed.
    app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(
        new ComponentName(app, WidgetProvider.class)));
    idle();
    assertEquals(WeatherClientService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    assertNull(alarms().getNextScheduledAlarm());
  }

  @Test public void weatherIdsMapToTheirIconGroupsAndUnknownOnesToClear() {
    WidgetProvider provider = new WidgetProvider();
    // Pairs of weather id and expected icon. 42 has no group and falls back to clear.
    int[][] expected = {{0, R.mipmap.clear}, {7, R.mipmap.brokenclouds}, {9, R.mipmap.fog},
        {19, R.mipmap.rain}, {16, R.mipmap.tstorms}, {17, R.mipmap.snow}, {42, R.mipmap.clear}};
    for (int[] pair : expected) {
      assertEquals("id " + pair[0], pair[1], provider.iconForWeather(pair[0]));
    }
  }

  @Test public void anyUnitButZeroShowsFahrenheit() throws Exception {
    showMainAppsWeather(1);
    // 72 matches the feels-like 22 °C through getRealFeelTempFah, 71.6 rounded. 24.8 and 14.2
    // become 76.64 and 57.56, shown without decimals.
    assertEquals("72 76° 57°", text(R.id.tv_temp) + " " + text(R.id.tv_max) + " " + text(R.id.tv_min));
    // The second day, 23.8 and 15.2, gives 74.84 and 59.36.
    assertEquals("74°/59°", row(R.id.ll_week_weather, 0, R.id.item_temp));
  }

  @Test public void hourlyTimesFollowTheDevicesTwelveOrTwentyFourHours() throws Exception {
    // TIME_12_24 is the setting that DateFormat.is24HourFormat reads, so TimeUtils follows it.
    Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
    showMainAppsWeather(0);
    // The first hour shows in the forecast's UTC zone: 15:00 in 24-hour form and 3:00 in 12-hour
    // form.
    assertEquals("15:00", row(R.id.ll_time_weather, 0, R.id.item_week));
    Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
    // An update broadcast redraws with the new setting, without another request to the main app.
    app.sendBroadcast(new Intent(PREFIX + "ACTION_UPDATE_WEATHER").putExtra("INTENT_KEY_DATA", weather("Lisbon", 1, 1)));
    idle();
    assertEquals("3:00", row(R.id.ll_time_weather, 0, R.id.item_week));
  }

  @Test public void onlyTheFirstInstallLaunchesTheMainApp() throws Exception {
    installMainApp(0, null);
    // Marks the first install as done, so the next ADDED broadcast must neither launch the main
    // app nor arm the alarm.
    PrefsHelper.setBoolean(app, "first_installed", true);
    packageBroadcast(Intent.ACTION_PACKAGE_ADDED);
    assertNull(shadowOf(app).getNextStartedActivity());
    assertNull(alarms().getNextScheduledAlarm());
  }

  @Test public void theAlarmDoesNothingWhileTheMainAppIsDisabled() throws Exception {
    installMainApp(0, null);
    // Installed but disabled, isAppActive is false, and the alarm's receiver is expected to start
    // nothing.
    app.getPackageManager().setApplicationEnabledSetting(AppStateChecker.MAIN_APP_PACKAGE,
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
    new PeriodicRefreshReceiver().onReceive(app, new Intent(PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION));
    assertNull(shadowOf(app).getNextStartedService());
  }

  @Test public void withoutTheMainAppARequestDrawsNothing() throws Exception {
    place();
    LauncherShadow.runStartedServices(app);
    // With the main app not installed, requestWeather never binds, and the widget keeps its
    // loading error in view.
    assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    assertEquals(View.VISIBLE, view(R.id.loading_error).getVisibility());
  }
}
