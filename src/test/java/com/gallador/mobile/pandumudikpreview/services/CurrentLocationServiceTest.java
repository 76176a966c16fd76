/*
 * Checks that the location service uploads the device's position to the server's
 * "rombongan_tracking" table for the signed-in user. Each test opens a session for user "7" and
 * feeds a GPS fix through the shadow LocationManager. startOnce must upload exactly one row and
 * then stop the service. start must upload again after a later fix, and no stop may be recorded.
 */
package com.gallador.mobile.pandumudikpreview.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.gallador.login.session.Session;
import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.gallador.testing.Screens;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CurrentLocationServiceTest {

    @Rule public final Backends backends = new Backends();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void positionAskedOnceIsSentForTheUserAndTheServiceStops() {
        Backend server = backends.server();
        // Opens a session for user "7" with a token the server issued, so the uploaded row must
        // carry user_id "7".
        Session.newInstance(app, Session.createIntent("7", server.issueSession("7")));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.7600);
        fix.setLongitude(108.4800);
        fix.setTime(System.currentTimeMillis());
        // Gives the shadow location manager this fix before the service is started.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        List<JsonObject> tracked = server.table("rombongan_tracking");
        // Rows already in the table are counted so that only rows the service adds are examined.
        int before = tracked.size();
        // as a group member's location request does (NotificationControl)
        CurrentLocationService.startOnce(app);
        Screens.runStartedServices();

        // A one-element array lets the lambda keep the stopped-service intent across polls;
        // getNextStoppedService hands each intent out once, so it is stored as soon as it is seen.
        Intent[] stopped = {null};
        assertTrue(Backends.idleUntil(() -> {
            if (stopped[0] == null) stopped[0] = shadowOf(app).getNextStoppedService();
            return tracked.size() > before && stopped[0] != null;
        }, 30000));
        // Exactly one row, at index before, was added by the single request.
        assertEquals(before + 1, tracked.size());
        JsonObject sent = tracked.get(before);
        assertEquals("7", Backend.text(sent, "user_id"));
        // The coordinates come back as text, so they are parsed and compared within 1e-9.
        assertEquals(-6.76, Double.parseDouble(Backend.text(sent, "latitude")), 1e-9);
        assertEquals(108.48, Double.parseDouble(Backend.text(sent, "longitude")), 1e-9);
        // asked once: it stops itself after the upload
        assertEquals(CurrentLocationService.class.getName(), stopped[0].getComponent().getClassName());
    }

    @Test
    public void positionAskedContinuouslyIsSentAgainForEachLaterFix() {
        Backend server = backends.server();
        Session.newInstance(app, Session.createIntent("7", server.issueSession("7")));
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.7600);
        fix.setLongitude(108.4800);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);

        List<JsonObject> tracked = server.table("rombongan_tracking");
        int before = tracked.size();
        CurrentLocationService.start(app);
        Screens.runStartedServices();
        assertTrue(Backends.idleUntil(() -> tracked.size() > before, 30000));
        int first = tracked.size();

        // later the device has moved on
        Location later = new Location(LocationManager.GPS_PROVIDER);
        later.setLatitude(-6.9800);
        later.setLongitude(110.4100);
        // The fix is two hours later: 2 * 60 * 60 * 1000 ms.
        later.setTime(fix.getTime() + 2 * 60 * 60 * 1000);
        shadowOf(locations).simulateLocation(later);

        assertTrue(Backends.idleUntil(() -> tracked.size() > first, 30000));
        assertEquals(-6.98, Double.parseDouble(Backend.text(tracked.get(first), "latitude")), 1e-9);
        // A null result means no service stop was recorded.
        assertEquals(null, shadowOf(app).getNextStoppedService());
    }
}
