/*
 * Limits weather refreshes triggered by the screen turning on to at most one per ten minutes,
 * using a timestamp kept in preferences. Once enough time has passed, it reschedules the periodic
 * refresh if the main app is installed; otherwise it broadcasts the widget's refresh-click action.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.AppStateChecker;
import com.brinedor.weather.widget.util.PrefsHelper;

public class ScreenListenerReceiver extends BroadcastReceiver {

	private static final String TAG = "ScreenListenerReceiver";

	private static final long THROTTLE_INTERVAL_MILLIS = 10 * 60 * 1000;

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}

		switch (intent.getAction()) {
		case Intent.ACTION_SCREEN_ON:

			refreshIfStale(context);
			break;
		case Intent.ACTION_SCREEN_OFF:
		}
	}

	private void refreshIfStale(final Context context) {
		// refresh weather data every 10 minutes max
		long prev = PrefsHelper.getLong(context, "screen_on", 0L);
		long now = System.currentTimeMillis();
		// With the default of 0, the first screen-on always refreshes. For example, a stored value
		// of 1,000,000 and a current time of 1,599,000 give 599,000 ms, which is under 600,000, so
		// nothing happens.
		long offset = now - prev;
		if (offset >= THROTTLE_INTERVAL_MILLIS) {
			PrefsHelper.setLong(context, "screen_on", now);
			if (AppStateChecker.isMainAppInstalled(context)) {
				PeriodicRefreshReceiver.scheduleRefresh(context);
			} else {
				WidgetProvider.sendBroadcastAction(context, "com.weather.widget.DesktopWeatherWidget.CLICK_REFRESH");
			}
		}
	}
}
