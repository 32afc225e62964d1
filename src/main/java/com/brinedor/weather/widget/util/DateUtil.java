/*
 * Turns a forecast timestamp into a weekday label.
 */
package com.brinedor.weather.widget.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * @param dt Unix time in seconds
     * @return the short weekday name in the device's locale
     */
    public static String getWeekDay(long dt) {
        // Seconds become milliseconds for Date, and the day is taken in the device's time zone.
        // For example, dt 0 is a Thursday in UTC but a Wednesday west of it.
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date(dt * 1000));
    }
}
