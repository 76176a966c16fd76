/*
 * Tests the incident map, opened on the Jakarta area unless no position is given. setUp fetches
 * the cities through the start-up service, because the city statistic markers rely on them. Tests
 * wait for markers using MapScreens.items, which counts a "N berita" cluster as N and skips the
 * city titles, then drive info windows, clusters, the legend dialog, the statistics screen,
 * lifecycle changes and a device location fix.
 */
package com.gallador.mobile.pandumudikpreview;

import static com.gallador.mobile.pandumudikpreview.MapScreens.items;
import static com.gallador.mobile.pandumudikpreview.MapScreens.map;
import static com.gallador.mobile.pandumudikpreview.MapScreens.marker;
import static com.gallador.mobile.pandumudikpreview.MapScreens.singles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.gallador.db.model.MarkerPreference;
import com.gallador.testing.Backends;
import com.gallador.testing.Screens;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonParser;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @Rule public final Backends backends = new Backends();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The seeded cities, whose statistic markers are not incidents. */
    private static final List<String> CITIES = Arrays.asList(
            "Jakarta Selatan", "Kota Bandung", "Kabupaten Cirebon", "Kota Semarang", "Kota Surakarta");

    /** The incidents seeded around Jakarta, which the map opened there shows. */
    private static final int JAKARTA_INCIDENTS = 7;

    @Before
    public void setUp() {
        // Fails the test with an AssertionError if the cities never arrive.
        MapScreens.fetchCities();
    }

    /** Opens the incident map on Jakarta, as BeritaActivity's map button does with the city's centre. */
    private ActivityController<MapsActivity> open() {
        // The centre is passed as string extras, not doubles.
        Intent intent = new Intent(app, MapsActivity.class);
        intent.putExtra("lat", "-6.2088");
        intent.putExtra("lng", "106.8456");
        return Robolectric.buildActivity(MapsActivity.class, intent).setup();
    }

    @Test
    public void mapOpensWithCityMarkersAndTheIncidentsOfTheVisibleArea() {
        // Turns the statistic layer on so the city markers are drawn.
        new MarkerPreference(app).setValue("statistik", true);
        MapsActivity activity = open().get();
        GoogleMap map = map(activity);

        // City markers are skipped in the count, so only the seven incidents count.
        assertTrue(Backends.idleUntil(() -> items(map, CITIES) == JAKARTA_INCIDENTS, 20000));
        for (String city : CITIES) {
            // The city name is the failure message, naming the missing marker.
            assertNotNull(city, marker(map, city));
        }
        // The map opens at zoom 10 on the given centre.
        assertEquals(10f, map.getCameraPosition().zoom, 0.01);
        // the incidents far from Jakarta are not asked for
        List<String> shown = singles(map, CITIES);
        assertFalse(shown.contains("Info Bandung"));
        // each category's reports are kept with their media for the news screens
        assertEquals(JAKARTA_INCIDENTS, DatabaseUtils.queryNumEntries(MapScreens.db(), "information_temp"));
        assertEquals(2, DatabaseUtils.queryNumEntries(MapScreens.db(), "information_media_temp"));
    }

    /** Opens the map and waits until the Jakarta incidents are drawn. */
    private GoogleMap openWithIncidents(MapsActivity activity) {
        // Shared opening step: the map plus a wait until all seven incidents are drawn.
        GoogleMap map = map(activity);
        assertTrue(Backends.idleUntil(() -> items(map, CITIES) == JAKARTA_INCIDENTS, 20000));
        return map;
    }

    /**
     * Several broadcasts may share the action, so the last one wins; null if none was sent.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) last = i;
        }
        return last;
    }

    @Test
    public void incidentInfoWindowOpensTheNewsDetail() throws Exception {
        MapsActivity activity = open().get();
        GoogleMap map = openWithIncidents(activity);

        // A marker click shows its info window, filled in by the screen.
        map.performMarkerClick(marker(map, "Siti Aminah"));
        // Waits 300 ms for the info window view to be built.
        Backends.idleUntil(() -> false, 300);
        assertTrue(Screens.texts(map.getInfoWindowView()).contains("Siti Aminah"));
        // the snippet is the report, cut after 25 characters
        assertTrue(Screens.texts(map.getInfoWindowView()).contains("Genangan setinggi 30 cm d ..."));

        // The info window click does not start a screen itself; it broadcasts NOTIF_DETAIL with
        // the report's id.
        map.performInfoWindowClick(marker(map, "Siti Aminah"));
        Intent detail = lastBroadcast(MapsActivity.NOTIF_DETAIL);
        assertNotNull(detail);
        assertEquals("9003", detail.getStringExtra("infoID"));
        assertTrue(detail.getBooleanExtra("fromMaps", false));

        // the seeded report, fetched as a news item (DetailBeritaReceiver), opens its detail
        Intent[] opened = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled.
        assertTrue(Backends.idleUntil(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
        DetailBeritaActivity page = Robolectric.buildActivity(DetailBeritaActivity.class, opened[0]).setup().get();
        assertTrue(Backends.idleUntil(() -> ((TextView) page.findViewById(R.id.detail_berita_content)).getText().toString()
                .equals("Genangan setinggi 30 cm di Jl. Raya Bekasi"), 10000));
        assertEquals("Siti Aminah", ((TextView) page.findViewById(R.id.detail_berita_username)).getText().toString());

        // a signed-in user comments on the report, and the comment is listed under it
        Rombongans.logIn(backends.server(), "1");
        ((TextView) page.findViewById(R.id.detail_berita_komentar_isi)).setText("Sudah surut sore ini");
        // Sends the typed comment as the signed-in user.
        page.findViewById(R.id.detail_berita_komentar_kirim).performClick();
        // Waits until the comment appears in the list under the report.
        assertTrue(Backends.idleUntil(() -> Screens.texts(page.findViewById(R.id.detail_berita_komentar))
                .contains("Sudah surut sore ini"), 10000));
    }

    @Test
    public void clusterInfoWindowOffersItsReportsToChooseFrom() {
        MapsActivity activity = open().get();
        GoogleMap map = openWithIncidents(activity);

        // A cluster's info window opens a chooser of its reports.
        map.performInfoWindowClick(marker(map, "3 berita"));
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = chooser.getListView();
        List<String> names = new ArrayList<String>();
        // Reads every adapter item; order is not fixed, so a set is compared.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(String.valueOf(list.getAdapter().getItem(i)));
        assertEquals(new HashSet<String>(Arrays.asList("Info Lalin (@infolalin)", "Warta Kota", "Budi Santoso")),
                new HashSet<String>(names));

        // Picking a report broadcasts the same detail action with that report's id.
        list.performItemClick(null, names.indexOf("Budi Santoso"), 0);
        assertEquals("9007", lastBroadcast(MapsActivity.NOTIF_DETAIL).getStringExtra("infoID"));
    }

    @Test
    public void tappingAClusterOfSpreadReportsZoomsInOnThem() {
        MapsActivity activity = open().get();
        GoogleMap map = openWithIncidents(activity);

        map.performMarkerClick(marker(map, "3 berita"));
        // Waits 300 ms for the camera to move.
        Backends.idleUntil(() -> false, 300);
        // the camera fits the three reports (onClusterClick), closer than the opening zoom
        assertTrue(String.valueOf(map.getCameraPosition().zoom), map.getCameraPosition().zoom > 11f);
    }

    @Test
    public void legendDialogChoosesTheLayersShown() {
        new MarkerPreference(app).setValue("statistik", true);
        MapsActivity activity = open().get();
        GoogleMap map = openWithIncidents(activity);
        assertNotNull(marker(map, "Jakarta Selatan"));

        // The legend button is found by its content description.
        legendButton(activity.findViewById(android.R.id.content)).performClick();
        // Waits 300 ms for the dialog to show.
        Backends.idleUntil(() -> false, 300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = (ListView) dialog.findViewById(R.id.listview_legenda_jalur);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            labels.add(((TextView) rows.getChildAt(i).findViewById(R.id.textview_legenda_poi)).getText().toString());
        }
        // Six layer rows in a fixed order.
        assertEquals(Arrays.asList("Statistik", "Lalu Lintas", "Bencana", "Umum", "Cuaca", "Emosi"), labels);
        // Unticks the first two rows, the statistic and traffic layers.
        rows.getChildAt(0).performClick();
        rows.getChildAt(1).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // without the city markers and the traffic reports: the four other Jakarta reports
        assertTrue(Backends.idleUntil(() -> marker(map, "Jakarta Selatan") == null
                && items(map, CITIES) == JAKARTA_INCIDENTS - 3, 20000));
        // The choice is written to the "lalin" preference, so it outlasts the dialog.
        assertFalse(new MarkerPreference(app).getMarkerPref("lalin"));
        assertFalse(singles(map, CITIES).contains("Budi Santoso"));
    }

    @Test
    public void legendDialogClosedWithBackOrAfterTheScreenIsRecreatedStillAppliesTheLayers() {
        new MarkerPreference(app).setValue("statistik", true);
        ActivityController<MapsActivity> controller = open();
        GoogleMap map = openWithIncidents(controller.get());
        assertNotNull(marker(map, "Jakarta Selatan"));

        // the back key closes the dialog, and the city markers go with the unticked layer
        legendButton(controller.get().findViewById(android.R.id.content)).performClick();
        // Waits 300 ms for the dialog to show.
        Backends.idleUntil(() -> false, 300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.listview_legenda_jalur)).getChildAt(0).performClick();
        // Back applies the unticked row just as OK would.
        dialog.onBackPressed();
        assertTrue(Backends.idleUntil(() -> marker(map, "Jakarta Selatan") == null, 20000));

        // the screen is recreated with the dialog open: the new dialog ticks the layer back on the new map
        legendButton(controller.get().findViewById(android.R.id.content)).performClick();
        // Waits 300 ms so the dialog is open when the screen is recreated.
        Backends.idleUntil(() -> false, 300);
        // Recreates the screen with the dialog open; the map object changes with it.
        controller.recreate();
        GoogleMap recreated = map(controller.get());
        Backends.idleUntil(() -> false, 300);
        // The latest dialog is the one the recreated screen shows.
        AlertDialog restored = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(restored.isShowing());
        ((ListView) restored.findViewById(R.id.listview_legenda_jalur)).getChildAt(0).performClick();
        restored.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The ticked layer is applied to the recreated map, not the old one.
        assertTrue(Backends.idleUntil(() -> marker(recreated, "Jakarta Selatan") != null, 20000));
    }

    /**
     * A depth-first search for the first ImageButton whose content description matches; null if
     * none.
     */
    private static View legendButton(View view) {
        if (view instanceof ImageButton && view.getContext().getString(R.string.maps_legend_button)
                .equals(String.valueOf(view.getContentDescription()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = legendButton(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void cityMarkerOpensItsStatisticsInSixTabs() {
        new MarkerPreference(app).setValue("statistik", true);
        MapsActivity activity = open().get();
        GoogleMap map = openWithIncidents(activity);

        // A city marker click starts the statistics screen directly, with the city name as an
        // extra.
        map.performMarkerClick(marker(map, "Jakarta Selatan"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StatisticActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Jakarta Selatan", next.getStringExtra("city"));

        StatisticActivity stats = Robolectric.buildActivity(StatisticActivity.class, next).setup().get();
        assertEquals("Jakarta Selatan", ((TextView) stats.findViewById(R.id.textview_kota)).getText().toString());
        TabHost tabs = (TabHost) stats.findViewById(R.id.statistikTabHost);
        // Each entry is a tab tag and its label, split on ':'.
        for (String tab : Arrays.asList("News:Berita", "Lalin:Lalin", "Cuaca:Cuaca", "Emosi:Emosi", "Bencana:Bencana", "Umum:Umum")) {
            TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tab.split(":")[0]);
            assertEquals(tab.split(":")[1], shadowOf(spec).getIndicatorLabel());
        }
        // the Emosi tab has the emotion icon
        assertEquals(R.drawable.ic_emo_joy,
                shadowOf(shadowOf(shadowOf(tabs).getSpecByTag("Emosi")).getIndicatorIcon()).getCreatedFromResId());
        // Berita, Lalin, Cuaca, Emosi, Bencana, Umum: each tab's rows from the server's counts
        List<List<String>> expected = Arrays.asList(
                Arrays.asList("lalin", "3", "43%"), Arrays.asList("macet", "2", "67%"), Arrays.asList("hujan", "1", "100%"),
                Arrays.asList("senang", "1", "100%"), Arrays.asList("banjir", "1", "100%"), Arrays.asList("kuliner", "1", "100%"));
        // Tab index and the expected list are in the same order.
        for (int tab = 0; tab < 6; tab++) {
            tabs.setCurrentTab(tab);
            final ListView list = (ListView) tabs.getCurrentView();
            // Each tab's rows come from the server, so the test waits until its adapter is filled.
            assertTrue("tab " + tab, Backends.idleUntil(() -> list.getAdapter().getCount() > 0, 20000));
            // Row 0 is built through the adapter rather than read from the ListView's children.
            View row = list.getAdapter().getView(0, null, list);
            assertEquals(expected.get(tab), Screens.texts(row));
        }
        // and its rows the emotions' icons
        tabs.setCurrentTab(3);
        // Tab 3 is the emotion tab.
        ListView emotions = (ListView) tabs.getCurrentView();
        ImageView icon = (ImageView) emotions.getAdapter().getView(0, null, emotions).findViewById(R.id.imageview_icon_statistik);
        assertEquals(R.drawable.ic_emo_joy, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void mapBackFromAnotherScreenStillReceivesIncidents() {
        ActivityController<MapsActivity> controller = open();
        GoogleMap map = openWithIncidents(controller.get());
        // another screen (e.g. the statistics) comes on top and goes again
        controller.pause().stop();
        // A new report is added on the server while the screen is stopped.
        backends.server().table("map_info").add(new JsonParser().parse("{\"id\": \"9010\", \"category\": [\"umum\", \"pasar_tumpah\"],"
                + " \"source\": {\"type\": \"peta_mudik\", \"name\": \"\"}, \"name\": \"Wulan\", \"screen_name\": \"\","
                + " \"address\": \"Pasar Minggu\", \"lat\": \"-6.2900\", \"lng\": \"106.8400\", \"content\": \"Pasar tumpah\","
                + " \"num_comments\": 0, \"media\": [], \"pub_date\": \"2024-06-01 16:00:00\", \"profile_picture\": \"\"}").getAsJsonObject());
        // Only a load after the screen resumes can bring the new report, so it shows that the
        // screen still takes incidents after coming back.
        controller.restart().start().resume();
        // zooming out reloads the visible area
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 9f));

        // One more item than at the start: the added report.
        assertTrue(Backends.idleUntil(() -> items(map, CITIES) == JAKARTA_INCIDENTS + 1, 20000));
    }

    @Test
    public void withoutACityTheMapGoesToTheDeviceAndKeepsItsPosition() {
        // A GPS fix in Bandung is fed to the location manager before the screen opens.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.9175);
        fix.setLongitude(107.6191);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // No lat/lng extras, so the screen centres on the device's location.
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, new Intent(app, MapsActivity.class)).setup().get();
        GoogleMap map = map(activity);

        // Checks that latitude plus 6.9175 is near zero, meaning the camera moved to the fix.
        assertTrue(Backends.idleUntil(() -> Math.abs(map.getCameraPosition().target.latitude + 6.9175) < 1e-6, 10000));
        // The fix is saved as strings in the "LOCATION" preferences.
        SharedPreferences saved = app.getSharedPreferences("LOCATION", 0);
        assertEquals("-6.9175", saved.getString("latitude", null));
        assertEquals("107.6191", saved.getString("longitude", null));
        // the three Bandung reports are the ones shown now
        assertTrue(Backends.idleUntil(() -> items(map, CITIES) == 3, 20000));
    }
}
