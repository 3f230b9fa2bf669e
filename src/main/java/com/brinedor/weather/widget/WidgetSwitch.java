package com.brinedor.weather.widget;

/**
 * Whether the widget refreshes its weather at all.
 */
public class WidgetSwitch {
  public static boolean isEnabled() {
    return true;
  }
}
