/*
 * Reaches the group map the way a user does: from the group list to the group's tab and on through
 * its InfoMap button, whose intent carries the members' positions. setUp readies the server so
 * that four positions are passed, two of them close enough to be drawn as one "2 orang" cluster
 * marker. The map is captured through getMapAsync into googleMap, and the tests read markers by
 * title through titles() and marker().
 */
package com.gallador.mobile.pandumudikpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.gallador.db.contract.TrackingContract;
import com.gallador.db.model.RombonganTracking;
import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The group map: members' last positions, clustered, and its reload. On a tablet-sized screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class MapInfoRombonganActivityTest {

    @Rule public final Backends backends = new Backends();

    private MapInfoRombonganActivity map;
    private GoogleMap googleMap;

    /** Dewi has accepted and stands next to Budi in Jakarta; the others are in Cirebon and Semarang. */
    @Before
    public void openTheMapFromTheGroup() throws Exception {
        Backend server = backends.server();
        // Sets status 1 on the fourth stored member row, so that member counts as accepted.
        server.table("rombongan_member").get(3).addProperty("status", 1);
        // A position near another member's, which makes the two share a cluster.
        server.table("rombongan_tracking").add(Backend.obj("id", "5", "user_id", "4", "latitude", "-6.2255",
                "longitude", "106.8010", "location_provider", "2", "tracking_time", "2024-04-08 07:35:00"));
        Rombongans.logIn(server, "1");
        MainRombonganActivity list = Rombongans.groupList("Mudik Keluarga Santoso");
        TabRombongan tab = Robolectric.buildActivity(TabRombongan.class, Rombongans.open(list, "Mudik Keluarga Santoso")).setup().get();
        // Waits until the member is listed and the map button is shown, since it is clicked next.
        assertTrue(Backends.idleUntil(() -> Rombongans.texts(tab.findViewById(R.id.listViewDetail)).contains("Dewi Lestari")
                && tab.findViewById(R.id.InfoMap).isShown(), 10000));

        tab.findViewById(R.id.InfoMap).performClick();
        Intent intent = shadowOf(tab).getNextStartedActivity();
        assertEquals(MapInfoRombonganActivity.class.getName(), intent.getComponent().getClassName());
        // Four positions are handed over as a parcelable list extra.
        assertEquals(4, intent.<RombonganTracking>getParcelableArrayListExtra("trackings").size());

        map = Robolectric.buildActivity(MapInfoRombonganActivity.class, intent).setup().get();
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.fragmentMapInfo))
                .getMapAsync(ready -> googleMap = ready);
        // Gives the map callback time to store googleMap before a test reads it.
        Rombongans.settle(100);
    }

    /**
     * Titles as a set, so the comparison ignores marker order.
     */
    private Set<String> titles() {
        Set<String> titles = new HashSet<String>();
        for (Marker marker : googleMap.getMarkers()) titles.add(marker.getTitle());
        return titles;
    }

    /**
     * The first marker with this title, or null.
     */
    private Marker marker(String title) {
        for (Marker marker : googleMap.getMarkers()) {
            if (title.equals(marker.getTitle())) return marker;
        }
        return null;
    }

    @Test
    public void showsTheMembersWithNeighboursClustered() {
        // The two close members appear only as the cluster title; the others keep their own names.
        Set<String> expected = new HashSet<String>(Arrays.asList("2 orang", "Siti Rahayu", "Agus Setiawan"));
        assertTrue(Backends.idleUntil(() -> titles().equals(expected), 10000));
        // The single marker sits exactly at the stored latitude.
        assertEquals(-6.7061, marker("Siti Rahayu").getPosition().latitude, 1e-9);
    }

    @Test
    public void reloadBringsTheNewPositions() {
        // The old position must be drawn first, so the later check shows a real change.
        assertTrue(Backends.idleUntil(() -> marker("Siti Rahayu") != null, 10000));
        // A newer position for user "2", added only on the server.
        backends.server().table("rombongan_tracking").add(Backend.obj("id", "6", "user_id", "2", "latitude", "-6.8700",
                "longitude", "109.1200", "location_provider", "1", "tracking_time", "2024-04-08 11:00:00"));

        // The reload menu item fetches the positions again.
        shadowOf(map).clickMenuItem(R.id.action_reload_info_rombongan);

        // Checks that latitude plus 6.87 is near zero, meaning the marker moved to -6.87.
        assertTrue(Backends.idleUntil(() -> marker("Siti Rahayu") != null
                && Math.abs(marker("Siti Rahayu").getPosition().latitude + 6.87) < 1e-9, 10000));
        // The screen sets RESULT_OK after reloading.
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        boolean kept = false;
        // The new position is also stored locally for group "1".
        for (RombonganTracking position : new TrackingContract().getListRombonganTracking(Rombongans.db(), "1")) {
            kept |= position.getUserId().equals("2") && position.getLat().equals("-6.8700");
        }
        assertTrue(kept);
    }
}
