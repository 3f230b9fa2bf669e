package com.brinedor.weather.widget.util;

/**
 * The widget's colours that code draws with; the layouts use @color/text.
 */
public class ThemeColors {
  public static int getTextColor() {
    return 0xFF263238;
  }
}
