package com.brinedor.weather.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Bitmaps that the widget shows: its background image and its temperature.
 */
public class BitmapUtils {
  /** The decoded image file, or null when it can't be read. */
  public static Bitmap loadBitmap(String path) {
    return BitmapFactory.decodeFile(path);
  }

  /** Rounds the corners, with a radius of strength twentieths of the shorter side. */
  public static Bitmap applyEffect(Bitmap bitmap, int strength) {
    if (bitmap == null) {
      return null;
    }
    Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) * strength / 20f;
    new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
    return out;
  }

  /** Draws text at sizePx in textColor, with a shadow in shadowColor that keeps it readable. */
  public static Bitmap renderText(Context context, String text, int textColor, int sizePx, int shadowColor) {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setTextSize(sizePx);
    paint.setColor(textColor);
    paint.setShadowLayer(2, 1, 1, shadowColor);
    Paint.FontMetrics metrics = paint.getFontMetrics();
    int width = (int) Math.ceil(paint.measureText(text)) + 2;
    int height = (int) Math.ceil(metrics.descent - metrics.ascent) + 2;
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
    return bitmap;
  }
}
