/*
 * Bitmap helpers for the widget: loading a file, shrinking an image by a whole factor, and
 * rendering text into an image. Each one returns a new Bitmap.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class BitmapUtil {
    public static Bitmap loadBitmap(String path) {
        // Returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Shrinks the bitmap {@code times} times in each side; null, as loadBitmap gives for a file that
     * is gone, stays null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int times) {
        if (bitmap == null) return null;
        // Uses integer division with a floor of one pixel. A 100×30 bitmap at times 4 becomes
        // 25×7, and any side shorter than times becomes 1. A times of 0 throws
        // ArithmeticException.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / times), Math.max(1, bitmap.getHeight() / times), true);
    }

    /**
     * Draws the text into a bitmap just big enough for it.
     */
    public static Bitmap textToBitmap(Context context, String text, Typeface typeface, int sizePx, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(sizePx);
        paint.setColor(color);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The width is the text's advance rounded up, and the height is the span from ascent to
        // descent. Both are at least 1, because createBitmap refuses zero sizes, as an empty
        // string would give.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // ascent is negative, so a baseline at -ascent puts the tallest glyph against the top
        // edge.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
