/*
 * Start example that runs as a JUnit test: it shows the sample weather on a placed widget and
 * prints the city, description, today's high and low and one line per forecast row.
 */
package com.brinedor.weather.widget;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start example: places the widget on Robolectric's home screen, lets it fetch the weather
 * from the stub server (stubs/weather.json) and prints what the widget then shows. Run it with
 * {@code mvn test -Dtest=WidgetStart}.
 */
public class WidgetStart extends WidgetHost {

    @Test
    public void start() throws Exception {
        showWeather();
        System.out.println("City:     " + text(R.id.city));
        System.out.println("Weather:  " + text(R.id.weather_des));
        System.out.println("Today:    " + text(R.id.max_min));
        ViewGroup rows = view(R.id.linearLayout);
        // Prints whatever rows the widget made; the tests expect four with the sample.
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println(((TextView) rows.getChildAt(i).findViewById(R.id.item_week)).getText()
                    + ":      " + ((TextView) rows.getChildAt(i).findViewById(R.id.item_temp)).getText());
        }
    }
}
