/*
 * Checks the hub's weather strip. It clears the cached weather client and uses the rule's local
 * backend, then starts MainActivity and waits for the first row to show text. It then checks the
 * row count, the first row's texts and that row's icon resource.
 */
package com.gallador.mobile.pandumudikpreview.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.gallador.mobile.pandumudikpreview.MainActivity;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.weather.model.WeatherRemoteDataSource;
import com.gallador.testing.Backends;
import com.gallador.testing.Screens;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The weather strip on the hub: the cities' current weather through the data binding. */
@RunWith(RobolectricTestRunner.class)
public class WeatherStripTest {

    @Rule public final Backends backends = new Backends();

    @Test
    public void theHubShowsEachCitysLatestWeatherFromTheServer() throws Exception {
        // the weather client keeps the address it was first built with: drop an earlier test's
        Field client = WeatherRemoteDataSource.Factory.class.getDeclaredField("weatherRemoteDataSource");
        client.setAccessible(true);
        // The field is static, so null stands in for the instance; clearing it drops a client
        // built with an earlier test's port.
        client.set(null, null);

        // setup() takes the activity through create, start and resume and makes it visible.
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView strip = (RecyclerView) hub.get().findViewById(R.id.weather_strip);
        // The rows fill only after the backend answers and the binding runs, so the looper is run
        // until the strip is visible and its first row has texts; this fails after 10 seconds.
        assertTrue(Backends.idleUntil(() -> strip.getVisibility() == View.VISIBLE && strip.getChildCount() > 0
                && !Screens.texts(strip.getChildAt(0)).isEmpty(), 10000));

        // three seeded cities have observations; Jakarta Selatan's latest of its two is shown
        assertEquals(3, strip.getAdapter().getItemCount());
        View first = strip.getChildAt(0);
        // Screens.texts reads only visible, non-empty TextViews in layout order, so this fixes the
        // row's city, temperature, condition and time in that order.
        assertEquals(Arrays.asList("Jakarta Selatan", "32\u00b0C", "Cerah Berawan", "2024-05-01 13:00:00"), Screens.texts(first));
        ImageView icon = (ImageView) first.findViewById(R.id.imageView4);
        // Robolectric's shadow records which resource id a drawable was created from, which
        // identifies the icon chosen for this weather.
        assertEquals(R.drawable.ic_cuaca_cerah, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Ends the activity before the rule stops the backend and resets the app's singletons.
        hub.pause().stop().destroy();
    }
}
