/*
 * A constant switch whose answer is always true.
 */
package com.brinedor.weather.widget;

/**
 * Turns the widget's weather refresh on or off.
 */
public class FeatureSwitch {
    private static final boolean ENABLED = true;

    public static boolean isEnabled() {
        return ENABLED;
    }
}
