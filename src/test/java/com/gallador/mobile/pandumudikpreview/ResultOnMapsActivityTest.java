/*
 * Tests the map view of search results. mapOf opens the list screen through
 * ResultCariTempatActivityTest's helpers, waits for its rows, taps the map button and returns the
 * intent that tap fired. The tests build ResultOnMapsActivity from that intent, and map obtains
 * the GoogleMap from its fragment. Marker titles, and the cluster manager's algorithm read by
 * reflection, show which places reached the map.
 */
package com.gallador.mobile.pandumudikpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.gallador.db.model.TempatPOI;
import com.gallador.testing.Backends;
import com.gallador.testing.Screens;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.Algorithm;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** The results of a place search on a map. */
@RunWith(RobolectricTestRunner.class)
public class ResultOnMapsActivityTest {

    @Rule public final Backends backends = new Backends();

    @Before
    public void fetch() {
        // Fills the same local city and category tables the list screen needs.
        ResultCariTempatActivityTest.fetchCategoriesAndCities(backends.server());
    }

    /** Opens the search's results, waits for the count given and taps the map button. */
    private static Intent mapOf(Intent search, int count) {
        ResultCariTempatActivity screen = ResultCariTempatActivityTest.open(search);
        assertTrue(ResultCariTempatActivityTest.shows(screen, count));
        screen.findViewById(R.id.action_map).performClick();
        // Null when the button started nothing; callers then fail on getComponent.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static GoogleMap map(ResultOnMapsActivity maps) {
        // A one-element array, because the anonymous callback can only write into a captured final
        // variable.
        final GoogleMap[] map = {null};
        Fragment fragment = maps.getSupportFragmentManager().findFragmentById(R.id.map_result_cari_tempat);
        ((SupportMapFragment) fragment).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // The callback may arrive later, so the wait runs until it has stored the map, up to 5000.
        assertTrue(Backends.idleUntil(() -> map[0] != null, 5000));
        return map[0];
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) return marker;
        }
        // Null when no marker has the title, which lets the waits poll until the markers appear.
        return null;
    }

    private static Object field(Class<?> type, String name, Object of) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    @Test
    public void sightsOfAProvinceOnTheMapOpenTheirDetail() {
        // A province search: Jawa Barat, id 32, level 1.
        Intent open = mapOf(ResultCariTempatActivityTest.search("Wisata", "-6.9039", "107.6186", "Jawa Barat", "32", "1"), 3);
        assertEquals(ResultOnMapsActivity.class.getName(), open.getComponent().getClassName());
        ArrayList<TempatPOI> list = open.getParcelableArrayListExtra("list");
        assertEquals(3, list.size());
        assertEquals("WISATA", open.getStringExtra("category"));
        // The default here is 0, so -1 must have been put on the intent by the list screen.
        assertEquals(-1, open.getIntExtra("page", 0));

        ResultOnMapsActivity maps = Robolectric.buildActivity(ResultOnMapsActivity.class, open).setup().get();
        GoogleMap map = map(maps);
        // Markers may be added after the map is ready, so both names are polled for.
        assertTrue(Backends.idleUntil(() -> marker(map, "Gedung Sate") != null && marker(map, "Keraton Kasepuhan") != null, 10000));
        assertEquals("WISATA Jawa Barat", maps.getTitle().toString());

        // An info-window tap opens the detail with type 2, as a list tap does.
        map.performInfoWindowClick(marker(map, "Gedung Sate"));
        Intent detail = shadowOf(maps).getNextStartedActivity();
        assertEquals(DetailTempatActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Gedung Sate", ((TempatPOI) detail.getParcelableExtra("poi")).getTempatName());
        assertEquals(2, detail.getIntExtra("type", 1));
    }

    @Test
    public void theNextPageJoinsTheMapUntilNoneIsLeft() throws Exception {
        ResultCariTempatActivityTest.addPlaces(backends.server(), "1", "RS Selatan", 12);
        Intent open = mapOf(ResultCariTempatActivityTest.search("Rumah Sakit",
                ResultCariTempatActivityTest.JAKSEL_LAT, ResultCariTempatActivityTest.JAKSEL_LNG, null, null, null), 10);
        ResultOnMapsActivity maps = Robolectric.buildActivity(ResultOnMapsActivity.class, open).setup().get();
        map(maps);
        // loadMoreMenu is the item the map screen keeps; it is visible while more pages remain.
        assertTrue(ResultCariTempatActivityTest.menuItem(ResultOnMapsActivity.class, "loadMoreMenu", maps).isVisible());

        shadowOf(maps).clickMenuItem(R.id.action_load_more);
        // Reads ClusterManager's private mAlgorithm from the activity's mClusterManager; its items
        // are the places handed to the map.
        Algorithm<?> placesOnMap = (Algorithm<?>) field(ClusterManager.class, "mAlgorithm", field(ResultOnMapsActivity.class, "mClusterManager", maps));
        assertTrue(Backends.idleUntil(() -> {
            Screens.runStartedServices();
            // 10 from the first page plus 4 from the next makes 14, as in the list test.
            return placesOnMap.getItems().size() == 14;
        }, 20000));
        // After the last page the load-more item is hidden.
        assertFalse(ResultCariTempatActivityTest.menuItem(ResultOnMapsActivity.class, "loadMoreMenu", maps).isVisible());
    }
}
