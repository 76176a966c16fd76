/*
 * Tests the place-category grid on the hub, with the server's categories and cities fetched before
 * each test. hub() builds MainActivity and lets pending work run for 100 ms. cells() reads each
 * grid item's poi name, and tap() clicks a cell by name and returns the intent it started, or
 * null. The tests check which names are shown and the extras sent to ResultCariTempatActivity in
 * four cases: a device fix, a city picked from the dialog, a province typed in the search field,
 * and a toggle used with no location.
 */
package com.gallador.mobile.pandumudikpreview.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.widget.GridView;
import android.widget.ToggleButton;

import com.gallador.mobile.pandumudikpreview.MainActivity;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.ResultCariTempatActivityTest;
import com.gallador.mobile.pandumudikpreview.ResultCariTempatActivity;
import com.gallador.testing.Backends;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The place categories on the hub ("Cari Tempat"): near the device or in a chosen city. */
@RunWith(RobolectricTestRunner.class)
public class ListPoiFragmentTest {

    @Rule public final Backends backends = new Backends();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reuses the fetch helper from ResultCariTempatActivityTest, so every test here starts from
     * the same categories and cities.
     */
    @Before
    public void fetchCategoriesAndCities() {
        ResultCariTempatActivityTest.fetchCategoriesAndCities(backends.server());
    }

    private void deviceAt(double lat, double lng) {
        // The fix is reported through the shadow location manager. Only the near-device test calls
        // this, and it does so before hub() builds the screen.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private MainActivity hub() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A condition that never holds makes this a 100 ms pause for pending work, and its result
        // is ignored.
        Backends.idleUntil(() -> false, 100);
        return main;
    }

    private static List<String> cells(MainActivity main) {
        GridView grid = (GridView) main.findViewById(R.id.gridview_poi);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each adapter item is a HashMap whose poi entry is the shown name, so the list
            // follows the adapter's order.
            names.add(((HashMap<?, ?>) grid.getAdapter().getItem(i)).get("poi").toString());
        }
        return names;
    }

    /** Taps the cell of a category; returns the screen it opened, or null. */
    private static Intent tap(MainActivity main, String category) {
        GridView grid = (GridView) main.findViewById(R.id.gridview_poi);
        // Looking the cell up by name keeps the tests independent of the category order.
        int position = cells(main).indexOf(category);
        // performItemClick with a null view calls the grid's item listener directly, with no
        // laid-out cell needed.
        grid.performItemClick(null, position, position);
        // This returns null when the tap started nothing, which the no-location test asserts.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void categoriesNearTheDeviceOpenTheSearchThere() {
        deviceAt(-6.2615, 106.8106);
        MainActivity main = hub();

        List<String> expected = new ArrayList<String>();
        for (JsonObject category : backends.server().table("tempat")) {
            String name = category.get("name").getAsString();
            // The hub leaves out the public-toilet category in any letter case. All other server
            // categories are expected, in server order.
            if (!name.equalsIgnoreCase("toilet umum")) expected.add(name);
        }
        assertEquals(expected, cells(main));
        assertEquals("Lokasi Sekitar", ((AppCompatAutoCompleteTextView) main.findViewById(R.id.lokasi_cari_tempat)).getText().toString());
        assertTrue(((ToggleButton) main.findViewById(R.id.toggleButton)).isChecked());

        Intent search = tap(main, "Rumah Sakit");
        assertEquals(ResultCariTempatActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Rumah Sakit", search.getStringExtra("category"));
        // A near-device search sends an empty city and no city_id, with the fix's coordinates as
        // strings.
        assertEquals("", search.getStringExtra("city"));
        assertEquals("-6.2615", search.getStringExtra("latitude"));
        assertEquals("106.8106", search.getStringExtra("longitude"));
        assertNull(search.getStringExtra("city_id"));
    }

    @Test
    public void aCityChosenOnTheHubIsSearchedAroundItsCentre() {
        MainActivity main = hub();

        main.findViewById(R.id.layout_lokasi_berita).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Finds the dialog row whose text is Kota Bandung. The index stays -1 if the list lacks
        // that city.
        int bandung = -1;
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            if ("Kota Bandung".equals(dialog.getListView().getAdapter().getItem(i).toString())) bandung = i;
        }
        dialog.getListView().performItemClick(null, bandung, bandung);
        // This pause lets the pick reach the search field before it is read.
        Backends.idleUntil(() -> false, 100);

        assertEquals("Kota Bandung", ((AppCompatAutoCompleteTextView) main.findViewById(R.id.lokasi_cari_tempat)).getText().toString());
        Intent search = tap(main, "Wisata");
        assertEquals("Wisata", search.getStringExtra("category"));
        assertEquals("Kota Bandung", search.getStringExtra("city"));
        // A picked city sends its id and level 2, with its centre coordinates in place of a device
        // fix. The province test below expects level 1.
        assertEquals("3273", search.getStringExtra("city_id"));
        assertEquals("2", search.getStringExtra("level"));
        assertEquals("-6.9175", search.getStringExtra("latitude"));
        assertEquals("107.6191", search.getStringExtra("longitude"));
    }

    @Test
    public void aProvinceTypedInTheSearchFieldIsSearchedAsAProvince() {
        MainActivity main = hub();
        AppCompatAutoCompleteTextView field = (AppCompatAutoCompleteTextView) main.findViewById(R.id.lokasi_cari_tempat);
        field.performClick();
        field.requestFocus();
        // The text is a prefix of exactly one province name. The adapter filters in the
        // background, so the test polls until exactly one suggestion is left.
        field.setText("Jawa Ten");
        assertTrue(Backends.idleUntil(() -> field.getAdapter().getCount() == 1, 5000));

        // Calling the listener with position 0 selects the single suggestion without tapping a
        // dropdown.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Backends.idleUntil(() -> false, 100);

        Intent search = tap(main, "Posko Mudik");
        assertEquals("Jawa Tengah", search.getStringExtra("city"));
        assertEquals("33", search.getStringExtra("city_id"));
        assertEquals("1", search.getStringExtra("level"));
    }

    @Test
    public void withoutALocationTheToggleSpringsBackAndATapOnlyPrompts() {
        MainActivity main = hub();
        ToggleButton toggle = (ToggleButton) main.findViewById(R.id.toggleButton);

        // No fix was simulated in this test, so switching the toggle on fails and it is unchecked
        // again.
        toggle.performClick();
        assertFalse(toggle.isChecked());
        // With no location and no chosen place, the tap opens nothing and shows a prompt dialog
        // instead.
        assertNull(tap(main, "Rumah Sakit"));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
    }
}
