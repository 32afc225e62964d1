/*
 * Test shadow that makes widget updates reach the widgets the tests placed.
 */
package com.brinedor.weather.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The host's part, test side: Robolectric 4.18.1 leaves
 * {@code AppWidgetManager.updateAppWidget(ComponentName, RemoteViews)} unshadowed, so it does
 * nothing. Here it updates every widget of the provider, as a launcher does. As on a device, a full
 * update replaces the widget's views (WidgetHost has them rebuilt on each one) and a partial update
 * changes only what it sets.
 */
@Implements(AppWidgetManager.class)
public class ShadowHomeScreen extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // getAppWidgetIds comes from the superclass shadow; with no widget placed the array is
        // empty and nothing is updated.
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int appWidgetId : appWidgetIds) {
            // reapply changes the existing view in place rather than inflating a new one, which is
            // what keeps earlier settings such as the background.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }
}
