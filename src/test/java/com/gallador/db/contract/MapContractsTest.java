/*
 * Stores a route and a sponsor place, reads them back, and sends what was read through
 * throughParcel, which copies an Intent through a Parcel the way a broadcast does. An incident
 * marker makes the same trip and is then stored in map_poi. Each check compares a field after the
 * round trip, so it fails when a model's writeToParcel and CREATOR drop or reorder a field.
 */
package com.gallador.db.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.gallador.db.FreshDatabase;
import com.gallador.db.model.MapDirection;
import com.gallador.db.model.MarkerPOI;
import com.gallador.db.model.Media;
import com.gallador.db.model.TempatPOI;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The map caches: a route whose polyline lives in a file beside its map_direction row, sponsor
 * places in commercial_poi, and the lists the map service broadcasts to the map screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MapContractsTest {

    /**
     * The application gives the route its polyline file location, both when the route is built and
     * when getDirection reads it back.
     */
    private Application app;
    @Rule public final FreshDatabase database = new FreshDatabase();
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = database.db();
    }

    /**
     * Writes the intent, rewinds to position 0 so reading starts at the first byte, then rebuilds
     * it. The extras class loader lets the app's Parcelable models be found when the list extra is
     * unpacked.
     */
    private static Intent throughParcel(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        received.setExtrasClassLoader(MapContractsTest.class.getClassLoader());
        return received;
    }

    @Test
    public void aStoredRouteComesBackWithItsPolylineAndCrossesABroadcast() {
        MapDirectionContract directions = new MapDirectionContract();
        MapDirection route = new MapDirection();
        route.setDirectionId("5");
        route.setName("Pantura");
        // Kept as opaque text: the test only checks that it comes back unchanged after storage and
        // after the parcel.
        route.setPolyineEncoded("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        route.setType(2);
        route.setUpdateTime("1500000000");
        route.setMinLatitude(-7.0);
        route.setMaxLatitude(-6.1);
        route.setMinLongitude(106.8);
        route.setMaxLongitude(110.4);
        route.setDescription("jalur utara");
        route.setFilePath(app);
        route.setOrigin("Jakarta");
        route.setOriginLoc("-6.2,106.8");
        route.setDestination("Semarang");
        route.setDestinationLoc("-6.99,110.42");
        // checkDirection reports whether a row with this id exists: false now, true after the
        // insert.
        assertFalse(directions.checkDirection(db, "5"));
        directions.insertDirection(db, route);

        assertTrue(directions.checkDirection(db, "5"));
        MapDirection stored = directions.getDirection(db, "5", app);
        assertEquals("_p~iF~ps|U_ulLnnqC_mqNvxq`@", stored.getPolyineEncoded());
        assertEquals(2, stored.getType());
        assertEquals(-6.1, stored.getMaxLatitude(), 1e-9);
        assertEquals(110.4, stored.getMaxLongitude(), 1e-9);
        assertEquals("-6.99,110.42", stored.getDestinationLoc());

        ArrayList<MapDirection> list = new ArrayList<MapDirection>();
        list.add(stored);
        // What was read from the database crosses the parcel, not the built route, so both the
        // load and the Parcelable code are covered.
        ArrayList<MapDirection> drawn = throughParcel(new Intent().putParcelableArrayListExtra("list", list))
                .getParcelableArrayListExtra("list");
        assertEquals("_p~iF~ps|U_ulLnnqC_mqNvxq`@", drawn.get(0).getPolyineEncoded());
        assertEquals("Semarang", drawn.get(0).getDestination());
        assertEquals(106.8, drawn.get(0).getMinLongitude(), 1e-9);
    }

    @Test
    public void sponsorPlacesAndIncidentsKeepTheirPositionAcrossTheMapBroadcasts() {
        CommercialPOIContract sponsors = new CommercialPOIContract();
        TempatPOI place = new TempatPOI();
        place.setTempatId("p1");
        place.setTempatName("Rest Area 57");
        place.setTempatCategory("iklan");
        place.setInstitusi("c9");
        place.setDescription("istirahat");
        place.setStreetName("Tol Cikampek km 57");
        place.setLatitude("-6.35");
        place.setLongitude("107.3");
        place.setImage("upload/ra57.jpg");
        // The third argument is a date-time string kept with the row.
        sponsors.insertCommercialPOI(db, place, "2017-07-01 00:00:00");
        assertTrue(sponsors.checkMapPOI(db, "p1"));

        ArrayList<TempatPOI> stored = sponsors.getListPOI(db);
        assertEquals(1, stored.size());
        ArrayList<TempatPOI> onMap = throughParcel(new Intent().putParcelableArrayListExtra("list", stored))
                .getParcelableArrayListExtra("list");
        TempatPOI shown = onMap.get(0);
        assertEquals("Rest Area 57", shown.getTempatName());
        assertEquals("c9", shown.getInstitusi());
        assertEquals("Tol Cikampek km 57", shown.getStreetName());
        // Latitude and longitude are stored as strings, and getPosition parses them into a LatLng,
        // so "-6.35" comes back as -6.35.
        assertEquals(-6.35, shown.getPosition().latitude, 1e-9);
        assertEquals(107.3, shown.getPosition().longitude, 1e-9);
        // No photos were set, and the list comes back null, not empty.
        assertNull(shown.getListFoto());

        MarkerPOI incident = new MarkerPOI();
        incident.setPoiId("i1");
        incident.setName("Macet");
        incident.setCategory("lalin");
        incident.setSubCategory("macet");
        incident.setLatitude("-6.9");
        incident.setLongitude("109.1");
        incident.setTotalCommets(4);
        // One nested Media rides inside the marker through the parcel, but only the marker's own
        // fields are checked afterwards.
        ArrayList<Media> medias = new ArrayList<Media>();
        Media photo = new Media();
        photo.setUrl("http://example.org/a.jpg");
        photo.setThumb("http://example.org/a_t.jpg");
        photo.setType("photo");
        medias.add(photo);
        incident.setMedias(medias);
        ArrayList<MarkerPOI> incidents = new ArrayList<MarkerPOI>();
        incidents.add(incident);
        ArrayList<MarkerPOI> received = throughParcel(new Intent().putParcelableArrayListExtra("list", incidents))
                .getParcelableArrayListExtra("list");
        assertEquals("macet", received.get(0).getSubCategory());
        assertEquals(4, received.get(0).getTotalCommets());
        assertEquals(109.1, received.get(0).getPosition().longitude, 1e-9);

        MapPOIContract mapPois = new MapPOIContract();
        // The parceled copy is stored in map_poi and found again by its category "lalin".
        mapPois.insertPOI(db, received.get(0));
        assertEquals("Macet", mapPois.getListPOIByType(db, "lalin").get(0).getName());
    }
}
