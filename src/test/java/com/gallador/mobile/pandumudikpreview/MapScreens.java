package com.gallador.mobile.pandumudikpreview;


import android.app.Activity;
import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.pandumudikpreview.services.CityIntentService;
import com.gallador.testing.Backends;
import com.gallador.testing.Screens;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test support for the map screens: their map, their markers, and the start-up data they read. */
final class MapScreens {

    private static final Pattern CLUSTER = Pattern.compile("(\\d+) (berita|info|tempat)");

    private MapScreens() {
    }

    static SQLiteDatabase db() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication(),
                RegisterTable.getInstance().getContracts()).getWritableDatabase();
    }

    /** Fetches the cities through the start-up service, as the splash screen does. */
    static void fetchCities() {
        Application app = RuntimeEnvironment.getApplication();
        CityIntentService.startActionFetch(app);
        if (!Backends.idleUntil(() -> {
            Screens.runStartedServices();
            return DatabaseUtils.queryNumEntries(db(), "list_city") > 0;
        }, 20000)) {
            throw new AssertionError("cities not fetched");
        }
    }

    /** The map of a screen's SupportMapFragment (R.id.map). */
    static GoogleMap map(FragmentActivity activity) {
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        final GoogleMap[] map = {null};
        fragment.getMapAsync(m -> map[0] = m);
        Backends.idleUntil(() -> map[0] != null, 5000);
        return map[0];
    }

    /** The marker titled title, or null. */
    static Marker marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle())) return m;
        }
        return null;
    }

    /** The titles of single markers (not clusters, not in skip). */
    static List<String> singles(GoogleMap map, Collection<String> skip) {
        List<String> titles = new ArrayList<String>();
        for (Marker m : map.getMarkers()) {
            if (m.isVisible() && !skip.contains(m.getTitle()) && !CLUSTER.matcher(String.valueOf(m.getTitle())).matches()) {
                titles.add(m.getTitle());
            }
        }
        return titles;
    }

    /** How many items the markers show: one per single marker, N per "N berita/info" cluster. */
    static int items(GoogleMap map, Collection<String> skip) {
        int n = singles(map, skip).size();
        for (Marker m : map.getMarkers()) {
            Matcher c = CLUSTER.matcher(String.valueOf(m.getTitle()));
            if (m.isVisible() && c.matches()) n += Integer.parseInt(c.group(1));
        }
        return n;
    }

    /**
     * Empties the static maps and lists a screen class keeps across its instances (in one
     * process they would outlive the screen; each test is a new app run).
     */
    static void clearStatics(Class<? extends Activity> screen) throws Exception {
        for (Field f : screen.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
            f.setAccessible(true);
            Object value = f.get(null);
            if (value instanceof Map) ((Map<?, ?>) value).clear();
            if (value instanceof Collection) ((Collection<?>) value).clear();
        }
    }
}
