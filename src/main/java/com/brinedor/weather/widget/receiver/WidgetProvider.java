/*
 * Renders the home-screen weather widget with RemoteViews and reacts to widget lifecycle callbacks
 * and to custom broadcasts from the other receivers in this package. updateWidget draws current
 * conditions, up to three hourly entries and up to three forecast days after today from a
 * WeatherSetModel. It first pushes a full update, then layers partial updates from helpers that
 * each build their own RemoteViews. The button helpers switch the setting icon and click actions
 * between a logo state and a settings state, depending on whether the main app is installed. The
 * lifecycle callbacks start or stop the refresh alarm through PeriodicRefreshReceiver.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherHoursModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.AppStateChecker;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.ThemeColors;
import com.brinedor.weather.widget.util.PrefsHelper;
import com.brinedor.weather.widget.util.TimeUtils;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class WidgetProvider extends AppWidgetProvider {


	/**
	 * Set to true by updateWidget once a current weather model exists, and read by onUpdate to
	 * decide whether to draw the cached model; nothing in this class sets it back to false.
	 */
	private boolean isUpdating = false;

	/**
	 * Sends a broadcast with the given action.
	 */
	public static void sendBroadcastAction(Context context, String action) {
	  try {
		context.sendBroadcast(new Intent(action));
	  } catch (Exception e) {
		e.printStackTrace();
	  }
	}

	/** Merges views into what each placed widget keeps, where updateAppWidget replaces it all. */
	private static void updatePartially(Context context, ComponentName me, RemoteViews views) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(me), views);
	}

	/**
	 * Holds the path read by the latest applyBackground call and is used only inside that call.
	 */
	private String lastBackground;

	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive dispatches the standard appwidget actions to onUpdate, onEnabled,
		// onDeleted and onDisabled; those actions then match no custom case below.
		super.onReceive(context, intent);

		String action = intent.getAction();

		switch (action) {
		case "com.weather.widget.DesktopWeatherWidget.ACTION_UPDATE_WEATHER": // update data for this widget.
			// A missing extra gives null, which updateWidget ignores. The id -1 has no effect on
			// the result, because updateWidget updates every placed widget through the
			// ComponentName.
			WeatherSetModel data = intent.getParcelableExtra("INTENT_KEY_DATA");
			updateWidget(context, -1, data);
			break;
		case "com.weather.widget.DesktopWeatherWidget.CLICK_REFRESH":
			EventLogger.logEvent("\u70b9\u51fb\u5237\u65b0\u6309\u94ae");
			// Only shows the spinner and re-arms the alarm, which requests data; the new data is
			// not drawn in this case.
			showRefreshing(context);

			break;
		case "com.weather.widget.DesktopWeatherWidget.CLICK_SKIN":
			applyBackground(context);
			break;
		case "com.weather.widget.DesktopWeatherWidget.INSTALLED_MAINAPP":
			// When the main app is installed, the setting slot shows the settings icon, and the
			// content area is bound to CLICK_WIDGET.
			showSettingsButton(context);

			bindContentClick(context);
			break;
		case "com.weather.widget.DesktopWeatherWidget.REMOVE_MAINAPP":
			EventLogger.logEvent("\u79fb\u9664\u4e3b\u5929\u6c14app");

			// Restores the logo icon; the content area keeps the same CLICK_WIDGET action as on
			// install.
			showLogoButton(context);


			bindContentClickSafely(context);
			break;

		}
	}

	/**
	 * Does nothing unless a non-empty background path is stored. Pushes its own partial update
	 * containing only the background bitmap.
	 */
	private void applyBackground(Context context) {
		// The preference is read again on each call, so a changed background shows on the next
		// CLICK_SKIN or updateWidget.
		lastBackground = PrefsHelper.getString(context, "KEY_LASTEST_WIDGET_BACKGROUND", null);
		if (lastBackground != null && !lastBackground.equals("")) {

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
			Bitmap image = BitmapUtils.loadBitmap(lastBackground);
			image = BitmapUtils.applyEffect(image, 2);
			views.setImageViewBitmap(R.id.widget_background, image);

			ComponentName me = new ComponentName(context, WidgetProvider.class);
			updatePartially(context, me, views);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Each system update request re-arms the alarm, and scheduleRefresh also requests fresh
		// data right away.
		PeriodicRefreshReceiver.scheduleRefresh(context);
		if (!isUpdating) {
		    // If no update has run in this instance, the last model cached by WeatherDataManager
		    // is drawn; a null cache leaves the widget unchanged.
		    WeatherSetModel weatherSetModel = WeatherDataManager.getInstance(context).getModel();
			if (weatherSetModel != null) {
				updateWidget(context, 0, weatherSetModel);
			}
		}
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		EventLogger.logEvent("\u6dfb\u52a0\u684c\u9762\u5c0f\u90e8\u4ef6");
		// onEnabled fires when the first instance is placed, so the alarm starts with the first
		// widget; onDisabled stops it when the last one is removed.
		PeriodicRefreshReceiver.scheduleRefresh(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)

	{
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		EventLogger.logEvent("\u79fb\u9664\u684c\u9762\u5c0f\u90e8\u4ef6");
		// Both the service's updates and the repeating alarm are stopped before the superclass
		// call.
		WeatherClientService.cancelUpdates(context);
		PeriodicRefreshReceiver.cancelRefresh(context);
		super.onDisabled(context);
	}

	private void showRefreshing(final Context context) {
	  RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
	  ComponentName me = new ComponentName(context, WidgetProvider.class);

	  // INVISIBLE keeps the refresh icon's space, so the progress view takes its place without
	  // shifting the layout.
	  views.setViewVisibility(R.id.iv_refresh, View.INVISIBLE);
	  views.setViewVisibility(R.id.progress, View.VISIBLE);

	  PeriodicRefreshReceiver.scheduleRefresh(context);
	  // Each call creates a new Timer, whose thread runs the reset after 5000 ms and then ends.
	  final Timer t = new Timer();
	  // restore the refresh button after five seconds
	  TimerTask timerTask = new TimerTask() {
		@Override public void run() {
		  RemoteViews resetViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
		  ComponentName resetName = new ComponentName(context, WidgetProvider.class);
		  resetViews.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
		  resetViews.setViewVisibility(R.id.progress, View.GONE);
		  // Runs on the Timer thread rather than the main thread, and only builds RemoteViews and
		  // posts them; the cancel that follows ends that thread.
		  updatePartially(context, resetName, resetViews);
		  t.cancel();
		}
	  };
	  t.schedule(timerTask, 5000);


	  // The spinner is posted right after the reset is scheduled, so the reset arrives about 5,000
	  // ms later.
	  updatePartially(context, me, views);
	}



	/**
	 * 更新数据
	 *
	 */
	public void updateWidget(Context context, int appWidgetId, WeatherSetModel weatherSetModel) {

		// With no model or no current weather, nothing is drawn and isUpdating keeps its previous
		// value.
		if (weatherSetModel == null) {
			return;
		}

		WeatherModel weatherModel = weatherSetModel.getWeatherModel();

		if (weatherModel == null) {
			return;
		}
		isUpdating = true;

		final WeatherConfig config = App.getInstance().getConfig();
		if (config == null) {
			return;
		}

		ComponentName me = new ComponentName(context, WidgetProvider.class);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
		// These visibility settings go out in the full update below, so each widget shows content
		// and hides the error view before the detail fields are merged in.
		views.setViewVisibility(R.id.icon_weather, View.VISIBLE);
		views.setViewVisibility(R.id.relativeLayout, View.VISIBLE);
		views.setViewVisibility(R.id.loading_error, View.GONE);
		// A full update replaces what the widgets keep; the partial updates below merge into it.
		AppWidgetManager.getInstance(context).updateAppWidget(me, views);

		// 更新城市名称
		views.setTextViewText(R.id.city, weatherModel.getCity());

		// Pushes a separate partial update and does not touch views.
		applyBackground(context);

		// The pixel size for the temperature bitmap; the main temperature is drawn into an image
		// rather than set as text, so its size comes from this dimension.
		int temp_text_size = context.getResources().getDimensionPixelSize(R.dimen.widget_sp);
		views.setImageViewResource(R.id.icon_weather, iconForWeather(weatherModel.getWeatherIconID()));

		views.setTextViewText(R.id.tv_dumidity, String.valueOf(weatherModel.getHumidity()));
		views.setTextViewText(R.id.tv_uv, String.valueOf(weatherModel.getUvIndexValue()));

		// A temperature unit of 0 selects the plain getters, and any other value selects the Fah
		// getters; every temperature below repeats this test.
		if (config.getTemperatureUnit() == 0) {
			views.setTextViewText(R.id.tv_temp, String.valueOf(weatherModel.getRealFeelTemp()));
		} else {
			views.setTextViewText(R.id.tv_temp, String.valueOf(weatherModel.getRealFeelTempFah()));
		}

		if (config.getTemperatureUnit() == 0) {
			// If the getter returns a floating value, the int cast truncates toward zero; for
			// example, 21.8 shows as 21° and -3.7 as -3°.
			views.setImageViewBitmap(R.id.temp,
					BitmapUtils.renderText(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTemp()),
							ThemeColors.getTextColor(), temp_text_size, Color.WHITE));
		} else {
			views.setImageViewBitmap(R.id.temp,
					BitmapUtils.renderText(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTempFah()),
							ThemeColors.getTextColor(), temp_text_size, Color.WHITE));
		}

		// Pushes its own partial updates for the settings button and the content click, and sets
		// only the refresh click on views.
		bindControlClicks(context, views);

		WeatherHoursModel weatherHoursModel = weatherSetModel.getHoursModel();
		if (weatherHoursModel != null && weatherHoursModel.getHourWeatherList() != null) {


			// Clearing first keeps rows from piling up, because addView appends to the children
			// the host already holds after the earlier full update.
			views.removeAllViews(R.id.ll_time_weather);

			List<WeatherModel> models;
			// At most the first three hourly entries are shown; subList is a view of the model's
			// list, not a copy.
			if (weatherHoursModel.getHourWeatherList().size() > 3) {
				models = weatherHoursModel.getHourWeatherList().subList(0, 3);
			} else {
				models = weatherHoursModel.getHourWeatherList();
			}

			for (int i = 0; i < models.size(); i++) {
				WeatherModel item = models.get(i);
				RemoteViews itemView = new RemoteViews(context.getPackageName(), R.layout.hourly_item);

				if (config.getTemperatureUnit() == 0) {
					itemView.setTextViewText(R.id.item_temp,
							String.format(Locale.ENGLISH, "%d°", (int) item.getCurrentTemp()));
				} else {
					itemView.setTextViewText(R.id.item_temp,
							String.format(Locale.ENGLISH, "%d°", (int) item.getCurrentTempFah()));
				}

				// The pattern follows the 24-hour setting; for example, an entry at 13:05 shows as
				// 13:05, or as 1:05 in 12-hour mode.
				String formatStr = TimeUtils.is24HourFormat() ? "HH:mm" : "h:mm";
				String timeStr = TimeUtils.formatTime(item.getDt(), formatStr, item.getTimeZoneModel());
				itemView.setTextViewText(R.id.item_week, timeStr);
				itemView.setImageViewResource(R.id.item_weather, iconForWeather(item.getWeatherIconID()));
				views.addView(R.id.ll_time_weather, itemView);
			}
		}

		// 更新每周预测
		WeatherDailyModel weatherDailyModel = weatherSetModel.getDailyModel();
		if (weatherDailyModel != null && weatherDailyModel.getWeathers() != null) {
			views.removeAllViews(R.id.ll_week_weather);

			List<WeatherDailyModel.WeatherDailyInfo> daily;
			if (weatherDailyModel.getWeathers().size() > 4) {
				daily = weatherDailyModel.getWeathers().subList(0, 4);
			} else {
				daily = weatherDailyModel.getWeathers();
			}

			for (int i = 0; i < daily.size(); i++) {
				WeatherDailyModel.WeatherDailyInfo info = daily.get(i);

				// Day 0 fills the headline max and min fields instead of a row, so a list of four
				// or more days gives three rows for days 1 to 3.
				if (i == 0) {
					if (config.getTemperatureUnit() == 0) {
						views.setTextViewText(R.id.tv_max, String.format(Locale.ENGLISH, "%d°", (int) info.getTempMax()));
						views.setTextViewText(R.id.tv_min, String.format(Locale.ENGLISH, "%d°", (int) info.getTempMin()));
					} else {
						views.setTextViewText(R.id.tv_max, String.format(Locale.ENGLISH, "%d°", (int) info.getTempMaxFah()));
						views.setTextViewText(R.id.tv_min, String.format(Locale.ENGLISH, "%d°", (int) info.getTempMinFah()));
					}

					continue;
				}

				RemoteViews itemView = new RemoteViews(context.getPackageName(), R.layout.item);

				if (config.getTemperatureUnit() == 0) {
					itemView.setTextViewText(R.id.item_temp,
							String.format(Locale.ENGLISH, "%d°/%d°", (int) info.getTempMax(), (int) info.getTempMin()));
				} else {
					itemView.setTextViewText(R.id.item_temp,
							String.format(Locale.ENGLISH, "%d°/%d°", (int) info.getTempMaxFah(), (int) info.getTempMinFah()));
				}

				itemView.setTextViewText(R.id.item_week, TimeUtils.formatDay(info.getDt()));
				itemView.setImageViewResource(R.id.item_weather, iconForWeather(info.getWeatherIconID()));
				views.addView(R.id.ll_week_weather, itemView);
			}
		}

		// Instruct the widget manager to update the widget
		updatePartially(context, me, views);
	}

	/**
	 * Maps a weather icon id to its mipmap resource.
	 *
	 * @param weatherIcon : the weather id
	 */
  public int iconForWeather(int weatherIcon) {
	// Unknown ids, including 0 and negatives, fall back to the clear icon; several ids share an
	// icon, for example 11 to 14 and 19 all map to rain.
	int weatherIconResId = R.mipmap.clear;
	switch (weatherIcon) {
	  case 1:
		weatherIconResId = R.mipmap.nt_clear;
		break;
	  case 2:
		weatherIconResId = R.mipmap.fewclouds;
		break;
	  case 3:
		weatherIconResId = R.mipmap.nt_fewclouds;
		break;
	  case 4:
		weatherIconResId = R.mipmap.scatteredclouds;
		break;
	  case 5:
		weatherIconResId = R.mipmap.nt_scatteredclouds;
		break;
	  case 6:
	  case 7:
		weatherIconResId = R.mipmap.brokenclouds;
		break;
	  case 8:
	  case 9:
		weatherIconResId = R.mipmap.fog;
		break;
	  case 10:
		weatherIconResId = R.mipmap.hazy;
		break;
	  case 11:
	  case 12:
	  case 13:
	  case 19:
		weatherIconResId = R.mipmap.rain;
		break;
	  case 14:
		weatherIconResId = R.mipmap.rain;
		break;
	  case 15:
		weatherIconResId = R.mipmap.snow;
		break;
	  case 16:
		weatherIconResId = R.mipmap.tstorms;
		break;
	  case 17:
		weatherIconResId = R.mipmap.snow;
		break;
	  case 18:
		weatherIconResId = R.mipmap.snow;
		break;
	  default:
		break;
	}
	return weatherIconResId;
  }

	public void launchMainApp(Context context) {
		try {
			// A null launch intent or a failed start throws inside the try and is only printed.
			Intent weatherIntent = context.getPackageManager().getLaunchIntentForPackage("com.brinedor.temperature.weather");
			weatherIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(weatherIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showLogoButton(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
		// In the logo state, the setting slot sends CLICK_WIDGET to WeatherClientService instead
		// of CLICK_SETTING.
		views.setImageViewResource(R.id.iv_setting, R.mipmap.weather_logo);

		try {
			// Every PendingIntent here uses request code 0 with WeatherClientService, so they stay
			// distinct only through their differing actions; FLAG_UPDATE_CURRENT reuses an
			// existing match.
			views.setOnClickPendingIntent(R.id.iv_setting,
					PendingIntent.getService(context, 0,
							new Intent(context, WeatherClientService.class).setAction("com.weather.widget.DesktopWeatherWidget.CLICK_WIDGET"),
							PendingIntent.FLAG_UPDATE_CURRENT));
		} catch (Exception e) {
			e.printStackTrace();
		}

		ComponentName me = new ComponentName(context, WidgetProvider.class);
		updatePartially(context, me, views);
	}

	public void showSettingsButton(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
		views.setImageViewResource(R.id.iv_setting, R.mipmap.icon_settings);
		views.setOnClickPendingIntent(R.id.iv_setting,
				PendingIntent.getService(context, 0,
						new Intent(context, WeatherClientService.class).setAction("com.weather.widget.DesktopWeatherWidget.CLICK_SETTING"),
						PendingIntent.FLAG_UPDATE_CURRENT));
		ComponentName me = new ComponentName(context, WidgetProvider.class);
		updatePartially(context, me, views);
	}

	/**
	 * Binds the same CLICK_WIDGET intent as bindContentClick, but any exception while building it
	 * is printed and the partial update is still pushed.
	 */
	public void bindContentClickSafely(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
		try {
			views.setOnClickPendingIntent(R.id.relativeLayout,
					PendingIntent.getService(context, 0,
							new Intent(context, WeatherClientService.class).setAction("com.weather.widget.DesktopWeatherWidget.CLICK_WIDGET"),
							PendingIntent.FLAG_UPDATE_CURRENT));
		} catch (Exception e) {
			e.printStackTrace();
		}


		ComponentName me = new ComponentName(context, WidgetProvider.class);
		updatePartially(context, me, views);
	}

	public void bindContentClick(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
		views.setOnClickPendingIntent(R.id.relativeLayout,
				PendingIntent.getService(context, 0,
						new Intent(context, WeatherClientService.class).setAction("com.weather.widget.DesktopWeatherWidget.CLICK_WIDGET"),
						PendingIntent.FLAG_UPDATE_CURRENT));
		ComponentName me = new ComponentName(context, WidgetProvider.class);
		updatePartially(context, me, views);
	}

	/*
	 * 设置控制事件
	 */
	private void bindControlClicks(Context context, RemoteViews views) {
		// Each helper called below pushes its own partial update at once, before the caller's
		// views are sent; the installed state is checked separately for the icon and for the
		// content click.
		boolean installed = AppStateChecker.isMainAppInstalled(context);

		if (!installed) {
			showLogoButton(context);
		} else {
			showSettingsButton(context);
		}

		if (!AppStateChecker.isMainAppInstalled(context)) {
			bindContentClickSafely(context);
		} else {
			bindContentClick(context);
		}

		// "CLICK_REFRESH"
		Intent refreshIntent = new Intent(context, WeatherClientService.class);
		refreshIntent.setAction("com.weather.widget.DesktopWeatherWidget.CLICK_REFRESH");

		PendingIntent pendingRefreshIntent = PendingIntent.getService(context, 0, refreshIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Only this binding is carried by the caller's views, so it reaches the widget when
		// updateWidget sends its final partial update.
		views.setOnClickPendingIntent(R.id.iv_refresh, pendingRefreshIntent);

	}
}
