/*
 * Tests the news screen opened from the hub against the server's berita table. Items are compared
 * by their contents through contents(). sections() groups the preview rows under their headers, so
 * each test asserts which items each section shows for a location: all of Indonesia, the device's
 * area as named by AreaGeocoder, a province or city picked from the tree or the search field, or a
 * place with no news. Other tests cover refresh after going offline, the rotating top banner and
 * its click rows, the icons of a row, and the toggle when location is off. AreaGeocoder is the
 * Geocoder shadow for every test in this class.
 */
package com.gallador.mobile.pandumudikpreview.menubaganinfoterkini;

import static com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.BeritaScreens.openFromHub;
import static com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.BeritaScreens.previewList;
import static com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.BeritaScreens.section;
import static com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.BeritaScreens.sections;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.services.CityIntentService;
import com.gallador.mobile.pandumudikpreview.services.CommercialIntentService;
import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.gallador.testing.Screens;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** "Info Terkini" from the hub: the preview, its location choices, the banner and refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AreaGeocoder.class)
public class BeritaActivityTest {

    @Rule public final Backends backends = new Backends();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The contents of the server's items, by id, in the order given. */
    private List<String> contents(String... ids) {
        List<String> out = new ArrayList<String>();
        // Each id is looked up in the server's berita table, so the expected lists follow item
        // contents and not table order.
        for (String id : ids) out.add(Backend.text(backends.server().find("berita", "id", id), "contents"));
        return out;
    }

    /** A news item added to the server now: type, city, time, no photos. */
    static JsonObject addItem(Backend server, String id, String type, String city, String time, String contents) {
        // The location, category and emotion fields are left empty, and photos is an empty array.
        // reported_time and publish_date both take the given time, which decides where the item
        // falls in its section.
        JsonObject row = Backend.obj("id", id, "adm_2", city, "type", type, "title", "Judul " + id, "contents", contents,
                "category", "", "emotion", "", "address", "", "location_lat", "", "location_lng", "", "source_id", "1",
                "report_by", "redaksi", "reported_time", time, "published", "1", "publish_by", "admin",
                "publish_date", time, "source_url", "", "screen_name", "redaksi", "full_name", "Redaksi",
                "profile_picture", "", "photos", new JsonArray());
        // The row goes into the server's table, so the next fetch the screen makes returns it.
        server.table("berita").add(row);
        return row;
    }

    private void fetchCities() {
        // The fetch counts as done when list_city holds 8 rows. The tree and search tests need the
        // cities stored before the screen opens.
        CityIntentService.startActionFetch(app);
        assertTrue(Backends.idleUntil(() -> {
            Screens.runStartedServices();
            return android.database.DatabaseUtils.queryNumEntries(com.gallador.db.DatabaseHelper.getInstance(app,
                    com.gallador.db.util.RegisterTable.getInstance().getContracts()).getReadableDatabase(), "list_city") == 8;
        }, 20000));
    }

    private void deviceAt(double lat, double lng, String subAdminArea) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // Enabling GPS and setting its last known location gives this fix to any code that asks
        // the manager for a recent one. setArea makes every Geocoder name the given area for it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        AreaGeocoder.setArea(subAdminArea);
    }

    @Test
    public void previewShowsTheNewestThreeOfEachSection() {
        BeritaActivity berita = openFromHub();
        Map<String, List<String>> shown = sections(previewList(berita));

        // With no location chosen, each of the three sections shows three items in the order
        // listed, and the field reads Indonesia.
        assertEquals(Arrays.asList("Berita", "Peta Mudik", "Twitter"), new ArrayList<String>(shown.keySet()));
        assertEquals(contents("2", "1", "3"), shown.get("Berita"));
        assertEquals(contents("5", "4", "6"), shown.get("Peta Mudik"));
        assertEquals(contents("8", "7", "9"), shown.get("Twitter"));
        assertEquals("Indonesia", ((TextView) berita.findViewById(R.id.autocomplete_searchlocation)).getText().toString());

        // the reporter's picture (40 px) and the item's photo (48 px), both from the server
        final View first = previewList(berita).getChildAt(0);
        // Both images load from the server. Widths 40 and 48 tell the reporter picture from the
        // item photo, and width() gives -1 while either is not yet a bitmap.
        assertTrue(Backends.idleUntil(() -> width(first, R.id.firstItemImage) == 40
                && width(first, R.id.firstItemTimeLineImageView) == 48, 10000));
    }

    /**
     * Returns the bitmap width of an ImageView's drawable, or -1 while it holds anything other
     * than a BitmapDrawable, including null.
     */
    private static int width(View row, int image) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) row.findViewById(image)).getDrawable();
        return d instanceof android.graphics.drawable.BitmapDrawable
                ? ((android.graphics.drawable.BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    @Test
    public void firstOpeningShowsTheNewsAroundTheDevice() {
        // The fix is set before the screen opens, so the first load already uses the device's
        // area.
        deviceAt(-6.92, 107.62, "Kota Bandung");
        Map<String, List<String>> shown = sections(previewList(openFromHub()));

        // Only items filed under the Bandung area remain, one in each section.
        assertEquals(contents("2"), shown.get("Berita"));
        assertEquals(contents("5"), shown.get("Peta Mudik"));
        assertEquals(contents("8"), shown.get("Twitter"));
    }

    @Test
    public void theCurrentLocationToggleShowsTheNewsAroundTheDeviceThenAll() {
        BeritaActivity berita = openFromHub();
        previewList(berita);
        // The fix is set after the first load, so the toggle click applies it, not the opening of
        // the screen.
        deviceAt(-6.97, 110.42, "Kota Semarang");

        berita.findViewById(R.id.action_load_current_location).performClick();
        Map<String, List<String>> near = sections(previewList(berita));
        assertEquals(contents("3"), near.get("Berita"));
        assertEquals(contents("6"), near.get("Peta Mudik"));
        // No Twitter item lies in the Semarang area, so that section's header is absent from the
        // map.
        assertEquals(null, near.get("Twitter"));
        assertEquals("Kota Semarang", ((TextView) berita.findViewById(R.id.autocomplete_searchlocation)).getText().toString());
        assertTrue(((ToggleButton) berita.findViewById(R.id.action_load_current_location)).isChecked());

        // A second click turns the toggle off and reloads the items for all of Indonesia.
        berita.findViewById(R.id.action_load_current_location).performClick();
        assertEquals(contents("8", "7", "9"), sections(previewList(berita)).get("Twitter"));
        assertEquals("Indonesia", ((TextView) berita.findViewById(R.id.autocomplete_searchlocation)).getText().toString());
    }

    @Test
    public void aProvinceOrACityIsPickedFromTheTree() {
        fetchCities();
        BeritaActivity berita = openFromHub();
        previewList(berita);
        berita.findViewById(R.id.layout_lokasi_berita).performClick();
        final ExpandableListView tree = (ExpandableListView) BeritaScreens.found(berita, R.id.expandableListLocation);
        // The tree is filled in the background from the stored cities, and it is ready when three
        // provinces appear.
        assertTrue(Backends.idleUntil(() -> tree.getExpandableListAdapter().getGroupCount() == 3, 10000));
        assertEquals(View.VISIBLE, berita.findViewById(R.id.cardViewAllLocation).getVisibility());

        int jabar = group(tree, "Jawa Barat");
        assertEquals(1, tree.getExpandableListAdapter().getChildrenCount(jabar)); // Cirebon is not on the news
        // getChildView with a null convertView builds the first city row of the province, and
        // clicking it picks that city.
        tree.getExpandableListAdapter().getChildView(jabar, 0, true, null, tree).performClick();
        Map<String, List<String>> bandung = sections(previewList(berita));
        assertEquals(contents("2"), bandung.get("Berita"));
        assertEquals(contents("8"), bandung.get("Twitter"));
        assertEquals("Kota Bandung", ((TextView) berita.findViewById(R.id.autocomplete_searchlocation)).getText().toString());

        berita.findViewById(R.id.layout_lokasi_berita).performClick();
        final ExpandableListView again = (ExpandableListView) BeritaScreens.found(berita, R.id.expandableListLocation);
        assertTrue(Backends.idleUntil(() -> again.getExpandableListAdapter().getGroupCount() == 3, 10000));
        int jateng = group(again, "Jawa Tengah");
        clickGroup(again, jateng); // opens the province
        clickGroup(again, jateng); // and closing it picks the province
        Map<String, List<String>> jawaTengah = sections(previewList(berita));
        assertEquals(contents("3"), jawaTengah.get("Berita"));
        assertEquals(contents("9"), jawaTengah.get("Twitter"));
    }

    /**
     * Finds a province's group index by rendering each group row and reading its textViewProvince.
     * The test fails if no row matches.
     */
    private static int group(ExpandableListView tree, String name) {
        for (int i = 0; i < tree.getExpandableListAdapter().getGroupCount(); i++) {
            View row = tree.getExpandableListAdapter().getGroupView(i, false, null, tree);
            if (name.equals(((TextView) row.findViewById(R.id.textViewProvince)).getText().toString())) return i;
        }
        throw new AssertionError("no province " + name);
    }

    private static void clickGroup(ExpandableListView tree, int group) {
        // performItemClick needs the flat list position, which moves away from the group index
        // once a group above is expanded. Packing the group position and converting it keeps the
        // click on the intended row.
        int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        tree.performItemClick(tree.getExpandableListAdapter().getGroupView(group, false, null, tree), flat, group);
    }

    @Test
    public void aCityIsFoundByName() {
        fetchCities();
        BeritaActivity berita = openFromHub();
        previewList(berita);
        final AutoCompleteTextView search = (AutoCompleteTextView) berita.findViewById(R.id.autocomplete_searchlocation);
        search.performClick();
        search.requestFocus();
        // After the click and the focus, the field is empty and ready for typing, unlike the
        // Indonesia it shows before.
        assertEquals("", search.getText().toString());
        search.setText("band");
        // Filtering runs in the background, and the text band matches exactly one stored city.
        assertTrue(Backends.idleUntil(() -> search.getAdapter().getCount() == 1, 10000));
        assertEquals("Kota Bandung", search.getAdapter().getItem(0));

        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Map<String, List<String>> bandung = sections(previewList(berita));
        assertEquals(contents("2"), bandung.get("Berita"));
        assertEquals(contents("5"), bandung.get("Peta Mudik"));
        assertEquals(contents("8"), bandung.get("Twitter"));

        // the map opens at the city found
        ((View) findText(berita.getWindow().getDecorView(), berita.getString(R.string.berita_lihat_peta))).performClick();
        android.content.Intent map = shadowOf(berita).getNextStartedActivity();
        assertEquals(com.gallador.mobile.pandumudikpreview.MapsActivity.class.getName(), map.getComponent().getClassName());
        // The map opens at the city's centre, the same coordinates the hub's place search sends
        // for this city.
        assertEquals("-6.9175", map.getStringExtra("lat"));
        assertEquals("107.6191", map.getStringExtra("lng"));
    }

    /** Picks the one city the search field finds by this text. */
    private static void searchCity(BeritaActivity berita, String text) {
        final AutoCompleteTextView search = (AutoCompleteTextView) berita.findViewById(R.id.autocomplete_searchlocation);
        search.performClick();
        search.requestFocus();
        search.setText(text);
        // Fails unless the text matches exactly one city, so picking position 0 has only one
        // possible result.
        assertTrue(Backends.idleUntil(() -> search.getAdapter().getCount() == 1, 10000));
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    @Test
    public void afterViewMoreAnotherCityStillShowsItsNews() {
        fetchCities();
        BeritaActivity berita = openFromHub();
        previewList(berita);
        searchCity(berita, "jakarta sel");
        section(previewList(berita), 1).findViewById(R.id.viewMoreBerita).performClick(); // Peta Mudik: its newest item
        final ListView list = (ListView) BeritaScreens.found(berita, R.id.listViewBerita);
        // The view-more list loads in the background, and one item is expected for that section
        // and city.
        assertTrue(Backends.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
        berita.onBackPressed(); // to the hub

        // A fresh screen from the hub must still apply a new city search after the earlier
        // view-more visit.
        BeritaActivity again = openFromHub();
        searchCity(again, "semarang");
        assertEquals(contents("3"), sections(previewList(again)).get("Berita"));
    }

    @Test
    public void refreshLoadsThePreviewOnceOnlineAgain() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored. Setting null makes the app see
        // no connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        BeritaActivity berita = openFromHub();
        // The failed load is given 300 ms to settle before the empty view is checked.
        Backends.idleUntil(() -> false, 300);
        TextView empty = (TextView) berita.findViewById(R.id.textViewEmptyText);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.empty_view_berita_list_failure), empty.getText().toString());

        // Back online, the new item is added before refresh, so only a reload from the server can
        // show it.
        shadowOf(cm).setActiveNetworkInfo(online);
        addItem(backends.server(), "20", "news", "3171", "2024-06-06 06:00:00", "Baru saja: tol dalam kota lengang.");
        shadowOf(berita).clickMenuItem(R.id.action_refresh);
        // Refresh puts the new item first, and the oldest of the three earlier items drops out of
        // the preview.
        assertEquals(contents("20", "2", "1"), sections(previewList(berita)).get("Berita"));
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void theTopBannerRotatesThroughTheAdsAndCountsATap() {
        // A fourth ad whose end lies far ahead is added. With ad 1, it gives the top banner two
        // ads to rotate through.
        backends.server().table("iklan").add(Backend.obj("id", "4", "title", "Tol Siaga", "start_date", "2024-01-01 00:00:00",
                "end_date", "2099-12-31 23:59:59", "type", "1", "banner_splash_url", "upload/iklan/no-image.png",
                "splash_position", "S2", "banner_top_url", "upload/iklan/top2.png", "banner_menu_url", "upload/iklan/menu2.png",
                "menu_keywords", "tol", "create_by", "admin", "created_time", "2024-05-25 08:00:00",
                "updated_time", "2024-05-25 08:00:00", "poi_icon_url", "upload/iklan/poi2.png"));
        // The time argument is the current epoch time in whole seconds, written as a decimal
        // string.
        CommercialIntentService.startActionFetchCommercial(app, String.valueOf(System.currentTimeMillis() / 1000));
        // Waiting for four rows in the commercial table makes sure the new ad is stored before the
        // screen opens.
        assertTrue(Backends.idleUntil(() -> {
            Screens.runStartedServices();
            return android.database.DatabaseUtils.queryNumEntries(com.gallador.db.DatabaseHelper.getInstance(app,
                    com.gallador.db.util.RegisterTable.getInstance().getContracts()).getReadableDatabase(), "commercial") == 4;
        }, 20000));

        BeritaActivity berita = openFromHub();
        previewList(berita);
        View banner = berita.findViewById(R.id.layout_iklan_berita);
        List<String> tapped = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            // Advancing the main looper by 5 s lets the banner move on to its next ad before each
            // tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(View.VISIBLE, banner.getVisibility());
            banner.performClick();
            Screens.runStartedServices();
            final int clicks = i + 1;
            // Each tap must add exactly one click row. clicks is a fresh final copy so the lambda
            // can read the count for this pass.
            assertTrue(Backends.idleUntil(() -> backends.server().table("iklan_click").size() == clicks, 10000));
            tapped.add(Backend.text(backends.server().table("iklan_click").get(i), "iklan_id"));
        }
        // Taps one and three must hit the same ad, and with the set check the two ads alternate.
        // For example, taps giving 1, 4, 1 pass both checks, while 1, 1, 4 fails this one.
        assertEquals(tapped.get(0), tapped.get(2));
        assertEquals(new java.util.HashSet<String>(Arrays.asList("1", "4")), new java.util.HashSet<String>(tapped));
    }

    @Test
    public void theIconsOfAnItemNameItsCategoryEmotionAndPlace() {
        JsonObject latOnly = addItem(backends.server(), "23", "news", "3171", "2024-06-06 06:00:00", "Lokasi belum lengkap.");
        // Only the latitude is set on this item. Its later time makes it the first news item,
        // whose location icon is checked below.
        latOnly.addProperty("location_lat", "-6.2600");
        BeritaActivity berita = openFromHub();
        ListView list = previewList(berita);
        View screen = berita.getWindow().getDecorView();

        View report = section(list, 1); // Peta Mudik: "lalin,macet", marah, at Rest area Cileunyi
        report.findViewById(R.id.firstItemImageCategory).performClick();
        // Each icon tap shows a text somewhere on the screen, which Screens.texts collects from
        // the view tree while polling.
        assertTrue(Backends.idleUntil(() -> Screens.texts(screen).contains("macet"), 5000));
        report.findViewById(R.id.firstItemImageEmoticon).performClick();
        assertTrue(Backends.idleUntil(() -> Screens.texts(screen).contains("marah"), 5000));
        report.findViewById(R.id.firstItemImageLocation).performClick();
        assertTrue(Backends.idleUntil(() -> Screens.texts(screen).contains("Rest area Cileunyi"), 5000));

        View news = section(list, 0);
        assertEquals(View.GONE, news.findViewById(R.id.firstItemImageLocation).getVisibility()); // no longitude
        // The third news item has both coordinates, so its location icon shows.
        assertEquals(View.VISIBLE, news.findViewById(R.id.thirdItemImageLocation).getVisibility());
        assertEquals(View.GONE, news.findViewById(R.id.firstItemImageCategory).getVisibility());
        // thirdItemTVKomen shows the third item's comment count as text.
        assertEquals("2", ((TextView) news.findViewById(R.id.thirdItemTVKomen)).getText().toString());
    }

    @Test
    public void withLocationOffTheToggleStaysOffAndAsksToTurnItOn() {
        BeritaActivity berita = openFromHub();
        previewList(berita);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the app has no location source at all.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        ToggleButton toggle = (ToggleButton) berita.findViewById(R.id.action_load_current_location);
        toggle.performClick();
        // The toggle falls back to unchecked. Reading the preference with a default of true makes
        // a missing write of false fail the test.
        assertEquals(false, toggle.isChecked());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(false, app.getSharedPreferences("pref_name_timeline_berita", 0)
                .getBoolean(BeritaActivity.BUTTON_CURRENT_LOCATION_STATUS, true));
    }

    @Test
    public void aPlaceWithoutNewsSaysSo() {
        BeritaActivity berita = openFromHub();
        previewList(berita);
        // The Surabaya area has no items, so the list must end up empty with the no-news text.
        deviceAt(-7.25, 112.75, "Kota Surabaya");
        berita.findViewById(R.id.action_load_current_location).performClick();

        assertTrue(Backends.idleUntil(() -> {
            TextView empty = (TextView) berita.findViewById(R.id.textViewEmptyText);
            return empty.getVisibility() == View.VISIBLE
                    && app.getString(R.string.empty_view_berita_list).equals(empty.getText().toString());
        }, 10000));
        // The loading spinner must be hidden once the empty text shows.
        assertEquals(View.GONE, berita.findViewById(R.id.progressLoadingBerita).getVisibility());
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the given string. It
     * returns the first match, or null if there is none.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
