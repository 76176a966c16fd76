/*
 * Tests the category results screen against the seeded test backend. Before each test the app's
 * city and category tables are filled. The screen is then built from an intent shaped like a
 * search, and the services it starts are run over and over until its adapter reaches an expected
 * count. Places added to the server's tempat_place table force paging. Backends.pointAt switches
 * the app between the server's port and a closed one to produce failures. Several helpers are
 * static and package-visible, so the map test drives this same screen through them.
 */
package com.gallador.mobile.pandumudikpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.model.TempatPOI;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.pandumudikpreview.services.CariTempatServices;
import com.gallador.mobile.pandumudikpreview.services.CityIntentService;
import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.gallador.testing.Screens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** A category's places: server places and nearby places, their pages, refresh and detail. */
@RunWith(RobolectricTestRunner.class)
public class ResultCariTempatActivityTest {

    @Rule public final Backends backends = new Backends();

    /**
     * Used both for pointAt and for looking up expected strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The start-up fetches this screen rests on: cities and place categories, into the app's tables. */
    public static void fetchCategoriesAndCities(Backend server) {
        Application app = RuntimeEnvironment.getApplication();
        // Opens the app database with the registered table contracts, so the wait below can count
        // rows in list_city and tempat.
        SQLiteDatabase db = DatabaseHelper.getInstance(app, RegisterTable.getInstance().getContracts()).getWritableDatabase();
        CityIntentService.startActionFetch(app);
        CariTempatServices.startService(app, CariTempatServices.Action.GetListTempat);
        // Robolectric does not run started services by itself. Each pass runs them, and the wait
        // ends only when both local tables hold as many rows as the server's city and tempat
        // tables.
        assertTrue(Backends.idleUntil(() -> {
            Screens.runStartedServices();
            return DatabaseUtils.queryNumEntries(db, "list_city") == server.table("city").size()
                    && DatabaseUtils.queryNumEntries(db, "tempat") == server.table("tempat").size();
        }, 20000));
    }

    /** The extras ListPoiFragment sends: near a position (city null) or in a city. */
    static Intent search(String category, String lat, String lng, String city, String cityId, String level) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultCariTempatActivity.class);
        // The city extra is always present, empty for a nearby search. city_id and level are set
        // only for a city search. For example, search("Rumah Sakit", lat, lng, null, null, null)
        // yields city "" and no city_id or level.
        intent.putExtra("city", city == null ? "" : city);
        if (city != null) {
            intent.putExtra("city_id", cityId);
            intent.putExtra("level", level);
        }
        intent.putExtra("latitude", lat);
        intent.putExtra("longitude", lng);
        intent.putExtra("category", category);
        return intent;
    }

    static final String JAKSEL_LAT = "-6.2615", JAKSEL_LNG = "106.8106";

    /** Adds n places of a category to the server, a little further south of Jakarta Selatan each. */
    static void addPlaces(Backend server, String categoryId, String prefix, int n) {
        for (int i = 1; i <= n; i++) {
            // Latitude is -6.3 - i * 0.005, so i = 1 lies near -6.305 and i = 12 near -6.36.
            // Higher numbers lie further south of JAKSEL_LAT (-6.2615), which is why the last one
            // added sorts last when nearest comes first.
            server.table("tempat_place").add(Backend.obj("id", server.newId("tempat_place"), "name", prefix + " " + i,
                    "category_id", categoryId, "city_id", "3171", "latitude", String.valueOf(-6.3 - i * 0.005),
                    "longitude", JAKSEL_LNG, "address", "Jl. " + prefix + " " + i, "description", "", "image", "no-image.png"));
        }
    }

    static ResultCariTempatActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its first search is
        // already started on return.
        return Robolectric.buildActivity(ResultCariTempatActivity.class, intent).setup().get();
    }

    static ListView list(ResultCariTempatActivity screen) {
        return (ListView) screen.findViewById(R.id.listview_result_cari_tempat);
    }

    /** Runs the services the screen starts until its list holds count places. */
    static boolean shows(ResultCariTempatActivity screen, int count) {
        return Backends.idleUntil(() -> {
            Screens.runStartedServices();
            // Counts the adapter rather than visible rows, so rows not yet laid out still count.
            return list(screen).getAdapter().getCount() == count;
        }, 20000);
    }

    static List<String> names(ResultCariTempatActivity screen) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list(screen).getAdapter().getCount(); i++) {
            // Assumes every adapter item is a TempatPOI; any other item fails the cast.
            names.add(((TempatPOI) list(screen).getAdapter().getItem(i)).getTempatName());
        }
        return names;
    }

    /** Scrolls to the end of the list and lets it rest there, as a user looking for more does. */
    static void scrollToEnd(ResultCariTempatActivity screen) {
        ListView list = list(screen);
        list.setSelection(list.getCount() - 1);
        // The result is ignored; this only gives the layout time to bring the last row into view.
        Backends.idleUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1, 2000);
        // Robolectric sends no scroll-state events of its own, so the screen's listener is called
        // directly with SCROLL_STATE_IDLE; the tests expect this to ask for the next page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A menu item the screen keeps (the options menu of an AppCompat screen is its own). */
    static MenuItem menuItem(Class<?> type, String field, Object screen) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on type itself, so type must be the class
        // that declares the field.
        Field item = type.getDeclaredField(field);
        item.setAccessible(true);
        return (MenuItem) item.get(screen);
    }

    private static int deadPort() throws IOException {
        // Port 0 makes the system pick a free port; once the socket closes nothing listens there,
        // and requests to it fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Before
    public void fetch() {
        fetchCategoriesAndCities(backends.server());
    }

    @Test
    public void serverPlacesOfTheCategoryInTheCity() {
        // A city search: Kota Semarang, city id 3374, level 2.
        ResultCariTempatActivity screen = open(search("Posko Mudik", "-6.9667", "110.4167", "Kota Semarang", "3374", "2"));

        assertTrue(shows(screen, 1));
        assertEquals("Posko Mudik Simpang Lima", names(screen).get(0));
        assertTrue(Screens.texts(list(screen)).contains("Simpang Lima"));
        // The title is the category in capitals followed by the city name.
        assertEquals("POSKO MUDIK Kota Semarang", screen.getTitle().toString());
        // The label stays hidden for server places and shows for nearby places.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.google_label).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.action_map).getVisibility());
    }

    @Test
    public void nearbyPlacesComeNearestFirstAndPageByToken() {
        // Twelve extra places of category 1, so the nearby hospital search has more than one page.
        addPlaces(backends.server(), "1", "RS Selatan", 12);
        ResultCariTempatActivity screen = open(search("Rumah Sakit", JAKSEL_LAT, JAKSEL_LNG, null, null, null));

        // The first page holds 10 places.
        assertTrue(shows(screen, 10));
        assertEquals("RS Pusat Pertamina", names(screen).get(0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.google_label).getVisibility());

        scrollToEnd(screen);
        // The second page brings the total to 14, and the furthest added place comes last at index
        // 13.
        assertTrue(shows(screen, 14));
        assertEquals("RS Selatan 12", names(screen).get(13));
    }

    @Test
    public void refreshAfterAFailureSearchesTheSameCategoryAgain() throws Exception {
        // Pointing at the closed port before opening makes the very first search fail.
        Backends.pointAt(app, deadPort());
        ResultCariTempatActivity screen = open(search("Posko Mudik", JAKSEL_LAT, JAKSEL_LNG, "Jakarta Selatan", "3171", "2"));
        TextView empty = (TextView) screen.findViewById(R.id.empty_list_TV);
        assertTrue(Backends.idleUntil(() -> {
            Screens.runStartedServices();
            return empty.getText().toString().equals(app.getString(R.string.empty_view_berita_list_failure));
        }, 20000));
        // reloadMenu is the refresh item the screen keeps; the failure must have made it visible.
        assertTrue(menuItem(ResultCariTempatActivity.class, "reloadMenu", screen).isVisible());

        Backends.pointAt(app, backends.server().port());
        // Refresh must repeat the search from the original extras, so it finds the Jakarta Selatan
        // post.
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        assertTrue(shows(screen, 1));
        assertEquals("Posko Mudik Terminal Lebak Bulus", names(screen).get(0));
    }

    @Test
    public void aResultOpensItsDetail() {
        ResultCariTempatActivity screen = open(search("Posko Mudik", "-6.9667", "110.4167", "Kota Semarang", "3374", "2"));
        assertTrue(shows(screen, 1));

        // A null view at position 0 fires the item click listener for the first row.
        list(screen).performItemClick(null, 0, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailTempatActivity.class.getName(), detail.getComponent().getClassName());
        TempatPOI poi = detail.getParcelableExtra("poi");
        assertEquals("Posko Mudik Simpang Lima", poi.getTempatName());
        assertEquals("POSKO MUDIK", poi.getTempatCategory());
        assertEquals("upload/tempat_poi/place.png", poi.getImage());
        // The default is 1, so reading 2 shows that the screen set type.
        assertEquals(2, detail.getIntExtra("type", 1));
    }

    @Test
    public void sightsComeInPagesOfTwentyUntilAShortOne() {
        // 21 added sights plus the seeded ones: the first page holds 20, and the second holds only
        // 2.
        addPlaces(backends.server(), "19", "Taman", 21);
        ResultCariTempatActivity screen = open(search("Wisata", JAKSEL_LAT, JAKSEL_LNG, null, null, null));
        assertTrue(shows(screen, 20));

        scrollToEnd(screen);
        // A page shorter than 20 marks the end.
        assertTrue(shows(screen, 22));
        assertTrue(names(screen).contains("Taman Margasatwa Ragunan"));

        scrollToEnd(screen);
        Screens.runStartedServices();
        // After the short page, scrolling again starts no service at all.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(22, list(screen).getAdapter().getCount());
    }

    @Test
    public void aFailedNextPageKeepsTheListAndCanBeAskedAgain() throws Exception {
        addPlaces(backends.server(), "1", "RS Selatan", 12);
        ResultCariTempatActivity screen = open(search("Rumah Sakit", JAKSEL_LAT, JAKSEL_LNG, null, null, null));
        assertTrue(shows(screen, 10));

        // The next page is requested against the closed port, so that request fails.
        Backends.pointAt(app, deadPort());
        scrollToEnd(screen);
        TextView empty = (TextView) screen.findViewById(R.id.empty_list_TV);
        assertTrue(Backends.idleUntil(() -> {
            Screens.runStartedServices();
            // Either view turning visible signals that the failed request has settled; the test
            // does not care which one.
            return empty.getVisibility() == View.VISIBLE || screen.findViewById(R.id.action_map).getVisibility() == View.VISIBLE;
        }, 20000));
        // The failure keeps the first page's 10 rows.
        assertEquals(10, list(screen).getAdapter().getCount());

        Backends.pointAt(app, backends.server().port());
        // Once the server is back, a second scroll asks for the same page again and reaches 14.
        scrollToEnd(screen);
        assertTrue(shows(screen, 14));
    }
}
