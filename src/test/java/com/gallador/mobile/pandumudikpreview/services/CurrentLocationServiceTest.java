package com.gallador.mobile.pandumudikpreview.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
        Session.newInstance(app, Session.createIntent("u7", server.issueSession("u7")));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.7600);
        fix.setLongitude(108.4800);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // as a group member's location request does (NotificationControl)
        CurrentLocationService.startOnce(app);
        Screens.runStartedServices();

        List<JsonObject> tracked = server.table("rombongan_tracking");
        Intent[] stopped = {null};
        assertTrue(Backends.idleUntil(() -> {
            if (stopped[0] == null) stopped[0] = shadowOf(app).getNextStoppedService();
            return !tracked.isEmpty() && stopped[0] != null;
        }, 30000));
        assertEquals(1, tracked.size());
        assertEquals("u7", Backend.text(tracked.get(0), "user_id"));
        assertEquals(-6.76, Double.parseDouble(Backend.text(tracked.get(0), "latitude")), 1e-9);
        assertEquals(108.48, Double.parseDouble(Backend.text(tracked.get(0), "longitude")), 1e-9);
        // asked once: it stops itself after the upload
        assertEquals(CurrentLocationService.class.getName(), stopped[0].getComponent().getClassName());
    }
}
