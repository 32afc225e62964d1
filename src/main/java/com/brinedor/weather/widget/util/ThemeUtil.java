/*
 * Gives the typeface for drawn text; it is always the system default.
 */
package com.brinedor.weather.widget.util;

import android.graphics.Typeface;

/**
 * 主题字体
 */
public class ThemeUtil {
    public static Typeface getTypeface() {
        return Typeface.DEFAULT;
    }
}
