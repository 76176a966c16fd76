/*
 * Drives the information map screen end to end against the test backend. Two map legends arrive
 * first as content-update pushes, and each test opens the screen through the hub's menu entry,
 * then waits for markers, polylines, dialogs or follow-on screens. Every wait goes through
 * Backends.idleUntil with a timeout, and its boolean result is asserted wherever the step must
 * succeed. The tests share the cleared static state of InformationMapsActivity and the `opened`
 * controller that openFromHub sets.
 */
package com.gallador.mobile.pandumudikpreview;

import static com.gallador.mobile.pandumudikpreview.MapScreens.map;
import static com.gallador.mobile.pandumudikpreview.MapScreens.marker;
import static com.gallador.mobile.pandumudikpreview.MapScreens.singles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.db.contract.MapLegendContract;
import com.gallador.db.model.MarkerPreference;
import com.gallador.db.model.TempatPOI;
import com.gallador.mobile.pandumudikpreview.services.CommercialIntentService;
import com.gallador.testing.Backends;
import com.gallador.testing.Pushes;
import com.gallador.testing.Screens;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InformationMapsActivityTest {

    /**
     * Gives each test a test server; its port is used below to build the expected media addresses.
     */
    @Rule public final Backends backends = new Backends();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before the pushes so that static maps and lists left by an earlier test's screen
        // cannot carry its markers or legends into this one.
        MapScreens.clearStatics(InformationMapsActivity.class);
        // the map legends, as the server's content-update pushes bring them (NotificationControl)
        Pushes.code("code", "98", "type", "kejadian", "mode", "insert", "kejadian_id", "5",
                "category_name", "CCTV", "icon", "", "institution_id", "2", "category_detail", "NTMC");
        // A second legend with another institution id, so the stored legend list holds two
        // entries.
        Pushes.code("code", "98", "type", "kejadian", "mode", "insert", "kejadian_id", "7",
                "category_name", "Lintasan", "icon", "", "institution_id", "3", "category_detail", "Dishub");
        // Push handling is asynchronous, so the test waits until both legends are stored before
        // any screen reads them.
        assertTrue(Backends.idleUntil(() -> new MapLegendContract().getListLagenda(MapScreens.db()).size() == 2, 10000));
    }

    /**
     * Set by openFromHub; a test can then drive the lifecycle of the last screen it opened, as the
     * reopening test does with pause, stop and destroy.
     */
    private ActivityController<InformationMapsActivity> opened;

    /** Opens the information map from the hub's "Peta Info Jalur" entry. */
    private InformationMapsActivity openFromHub() {
        // The hub is built and set up fully, so its menu views exist before the click.
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        hub.findViewById(R.id.menu_information_maps).performClick();
        // The click only records the intent; reading it here both checks the target and supplies
        // the intent the screen is built from.
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(InformationMapsActivity.class.getName(), next.getComponent().getClassName());
        // Built from the hub's own intent, so any extras the hub adds reach the screen as in real
        // use.
        opened = Robolectric.buildActivity(InformationMapsActivity.class, next).setup();
        return opened.get();
    }

    @Test
    public void hubOpensTheMapWithThePlacesOfEachLegendAndTheSponsors() {
        // The fetch is given the current time in seconds, as a string.
        CommercialIntentService.startActionFetchCommercial(app, String.valueOf(System.currentTimeMillis() / 1000));
        // Started services are not run automatically here, so each poll runs them and then checks
        // that the three sponsor places reached commercial_poi.
        assertTrue(Backends.idleUntil(() -> {
            Screens.runStartedServices();
            return DatabaseUtils.queryNumEntries(MapScreens.db(), "commercial_poi") == 3;
        }, 20000));

        InformationMapsActivity activity = openFromHub();
        GoogleMap map = map(activity);
        // Location permission is not denied in this test, so the my-location layer is on; the
        // permission test below checks the opposite.
        assertTrue(map.isMyLocationEnabled());

        // around Jakarta: two NTMC cameras (a cluster) and the Dishub crossing, not the Bandung ones
        assertTrue(Backends.idleUntil(() -> marker(map, "2 info") != null
                && singles(map, Collections.<String>emptyList()).contains("Perlintasan KA Cakung"), 20000));
        // The sponsor markers get a wait of their own; the wait above covers only the legend
        // places.
        assertTrue(Backends.idleUntil(() -> marker(map, "Rest Area Sejahtera KM 102") != null, 20000));
        // An empty skip list keeps every visible marker whose title is not an "N info" style
        // cluster.
        List<String> shown = singles(map, Collections.<String>emptyList());
        // This camera lies outside the visible area around the opening position, so it is never
        // drawn.
        assertFalse(shown.contains("CCTV Pasteur"));
        // and the sponsors' places
        assertTrue(shown.containsAll(Arrays.asList("Rest Area Sejahtera KM 102", "Rest Area Sejahtera KM 166", "Bengkel Siaga Brebes")));
        // A sponsor marker carries the place's description as its snippet.
        assertEquals("Musala, toilet dan SPBU", marker(map, "Rest Area Sejahtera KM 102").getSnippet());
    }

    @Test
    public void routesOfTheVisibleAreaAreDrawnInTheirTypesColourAndTheLegendHidesThem() {
        // The route layer preference is switched on before the screen opens, so routes are loaded
        // with the first visible area.
        new MarkerPreference(app).setValue("jalur", true);
        InformationMapsActivity activity = openFromHub();
        GoogleMap map = map(activity);

        // Exactly one route is expected for the visible area.
        assertTrue(Backends.idleUntil(() -> map.getPolylines().size() == 1, 20000));
        Polyline route = map.getPolylines().get(0);
        // The colour comes from the route's type, here the red_guardsman resource.
        assertEquals(activity.getResources().getColor(R.color.red_guardsman), route.getColor());
        // The route keeps all six of its points; the first and the last are checked exactly below.
        assertEquals(6, route.getPoints().size());
        assertEquals(-6.2430, route.getPoints().get(0).latitude, 1e-9);
        assertEquals(106.8650, route.getPoints().get(0).longitude, 1e-9);
        assertEquals(-6.4180, route.getPoints().get(5).latitude, 1e-9);
        assertEquals(107.4560, route.getPoints().get(5).longitude, 1e-9);
        // Each route end also gets a marker, titled with its place name.
        assertNotNull(marker(map, "Cawang"));
        assertNotNull(marker(map, "Cikampek"));
        // kept for the next time, its polyline in a file
        assertEquals(1, DatabaseUtils.queryNumEntries(MapScreens.db(), "map_direction"));

        // Opens the legend dialog directly through the screen's click handler, without a view.
        activity.onInfoJalurClicked(null);
        // The condition never holds, so this simply waits 300 ms to let the dialog be shown before
        // it is read.
        Backends.idleUntil(() -> false, 300);
        AlertDialog legend = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = (ListView) legend.findViewById(R.id.listview_legenda_jalur);
        // Four legend rows; the label checked next is built as "category_name - (category_detail)"
        // from the first pushed legend.
        assertEquals(4, rows.getChildCount());
        assertEquals("CCTV - (NTMC)", ((TextView) rows.getChildAt(2).findViewById(R.id.textview_legenda_poi)).getText().toString());
        // Row 0 is the route row: unticking it and pressing OK hides the route.
        rows.getChildAt(0).performClick();
        legend.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The same Polyline object turns invisible, so the route is hidden rather than removed.
        assertTrue(Backends.idleUntil(() -> !route.isVisible(), 5000));
        // The route's end markers are hidden along with its line.
        assertFalse(marker(map, "Cawang").isVisible());

        // ticked again and closed with the back key, the routes come back
        activity.onInfoJalurClicked(null);
        // Same 300 ms wait for the second dialog.
        Backends.idleUntil(() -> false, 300);
        legend = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ListView) legend.findViewById(R.id.listview_legenda_jalur)).getChildAt(0).performClick();
        // The back key applies the ticked rows just as OK does.
        legend.onBackPressed();
        // Any polyline is checked rather than `route`, so this holds whether the old line is shown
        // again or a new one is drawn.
        assertTrue(Backends.idleUntil(() -> map.getPolylines().stream().anyMatch(Polyline::isVisible), 20000));
    }

    @Test
    public void theMapOpensWithoutALocationPermissionAndShowsALegendThatNamesNoInstitution() {
        // Both location permissions are denied before the screen exists, so its start-up
        // permission check fails.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A legend pushed without category_detail, so the legend names no institution.
        Pushes.code("code", "98", "type", "kejadian", "mode", "insert", "kejadian_id", "9",
                "category_name", "Banjir", "icon", "", "institution_id", "4");
        // Waits until the legend with id 9 and institution 4 is stored before the map opens.
        assertTrue(Backends.idleUntil(() -> new MapLegendContract().checkLagenda(MapScreens.db(), "9", "4"), 10000));

        GoogleMap map = map(openFromHub());
        // Without the permission the my-location layer stays off, yet the places below still load.
        assertFalse(map.isMyLocationEnabled());
        assertTrue(Backends.idleUntil(() -> marker(map, "2 info") != null, 20000));
    }

    @Test
    public void theMapOpenedAgainDrawsTheRoutesAgain() {
        new MarkerPreference(app).setValue("jalur", true);
        // Two passes in one process: the second must draw again after the first screen has been
        // destroyed.
        for (int i = 0; i < 2; i++) { // opened, left, and opened again
            GoogleMap map = map(openFromHub());
            assertTrue(Backends.idleUntil(() -> map.getPolylines().size() == 1 && marker(map, "Cawang") != null, 20000));
            // Destroying the screen makes the next openFromHub build a fresh instance.
            opened.pause().stop().destroy();
        }
    }

    @Test
    public void placeChosenFromAClusterOpensItsDetailWithItsVideo() {
        InformationMapsActivity activity = openFromHub();
        GoogleMap map = map(activity);
        assertTrue(Backends.idleUntil(() -> marker(map, "2 info") != null, 20000));

        // Clicking a cluster's info window opens a chooser of the places it holds.
        map.performInfoWindowClick(marker(map, "2 info"));
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The order of the two items is not fixed, so both are read and looked up by name.
        List<String> names = Arrays.asList(String.valueOf(chooser.getListView().getAdapter().getItem(0)),
                String.valueOf(chooser.getListView().getAdapter().getItem(1)));
        assertTrue(names.contains("CCTV Semanggi") && names.contains("CCTV Cawang"));
        // Picks the item by the index at which the chosen camera's name was found.
        chooser.getListView().performItemClick(null, names.indexOf("CCTV Semanggi"), 0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailKejadianActivity.class.getName(), next.getComponent().getClassName());
        DetailKejadianActivity detail = Robolectric.buildActivity(DetailKejadianActivity.class, next).setup().get();
        View content = detail.findViewById(android.R.id.content);
        // The detail shows the place's name, description and source line.
        assertEquals(Arrays.asList("CCTV Semanggi", "Simpang susun Semanggi arah Cawang", "Sumber :NTMC"), Screens.texts(content));
        // The play icon is shown because this place has a video.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imageViewPlayer).getVisibility());

        // the camera's thumbnail, loaded from the server
        ImageView picture = (ImageView) detail.findViewById(R.id.imageView_detail_info);
        // Waits until the thumbnail is a downloaded bitmap, not a resource placeholder.
        assertTrue(Backends.idleUntil(() -> loaded(picture), 10000));
        // Tapping the picture starts the media preview with the video and its thumbnail.
        picture.performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(PreviewMediaOnlyActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("VIDEO", play.getStringExtra("type"));
        // Media addresses are built from the test server's port, so the expected values must be
        // too.
        String server = "http://127.0.0.1:" + backends.server().port() + "/";
        assertEquals(server + "place/cctv_semanggi.mp4", play.getStringExtra("media_path"));
        assertEquals(server + "place/cctv_semanggi.png", play.getStringExtra("thumb_path"));
    }

    @Test
    public void placeFoundBySearchShowsItsDetailWithItsPictures() {
        // A place built by hand, as a search result would deliver it, without going through the
        // map.
        TempatPOI spbu = new TempatPOI();
        spbu.setTempatId("p1");
        spbu.setTempatName("SPBU Pertamina Cawang");
        spbu.setTempatCategory("POM BENSIN");
        spbu.setStreetName("Jl. MT Haryono No. 1");
        spbu.setDescription("Buka 24 jam");
        spbu.setLatitude("-6.2430");
        spbu.setLongitude("106.8650");
        spbu.setImage("upload/tempat/spbu.png");
        Intent intent = new Intent(app, DetailTempatActivity.class);
        // The cast selects putExtra's Parcelable overload.
        intent.putExtra("poi", (android.os.Parcelable) spbu);
        // The cast selects putExtra's Serializable overload rather than the int one; type 2 marks
        // a server place.
        intent.putExtra("type", (java.io.Serializable) 2);

        DetailTempatActivity detail = Robolectric.buildActivity(DetailTempatActivity.class, intent).setup().get();
        // The condition never holds, so this waits 200 ms for the detail to settle.
        Backends.idleUntil(() -> false, 200);

        assertEquals(Arrays.asList("SPBU Pertamina Cawang", "Jl. MT Haryono No. 1", "Buka 24 jam"),
                Screens.texts(detail.findViewById(android.R.id.content)));
        // a server place: its picture from the server's address in the pager, no Google label, no trip link
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) detail.findViewById(R.id.slider_image_url);
        // A server place has exactly one picture page.
        assertEquals(1, pager.getAdapter().getCount());
        // The page's image view is the first child of the first page view.
        com.android.volley.toolbox.NetworkImageView page = (com.android.volley.toolbox.NetworkImageView)
                ((android.view.ViewGroup) pager.getChildAt(0)).getChildAt(0);
        assertTrue(Backends.idleUntil(() -> loaded(page), 10000));
        ((com.viewpagerindicator.CirclePageIndicator) detail.findViewById(R.id.indicator)).setCurrentItem(0);
        // the category's icon first, then the place's own picture
        assertTrue(Backends.idleUntil(() -> loaded((ImageView) detail.findViewById(R.id.imageview_detail_tempat)), 10000));
    }

    /** The view shows a downloaded picture (not a resource). */
    private static boolean loaded(ImageView view) {
        // Pictures created from a resource record its id; -1 means none, so a BitmapDrawable with
        // -1 was decoded from downloaded data.
        return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
    }
}
