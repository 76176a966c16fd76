/*
 * Starts GCM registration for a logged-in user, then waits until the test backend's gcm_device row
 * for this device carries that user. It then checks that the row and the session both hold the
 * token GCM gives for the same sender id.
 */
package com.gallador.mobile.pandumudikpreview.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.gallador.login.session.Session;
import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.gallador.testing.Screens;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older registration service: a GCM token of its own, posted with the device and the user. */
@RunWith(RobolectricTestRunner.class)
public class GCMRegistrationServicesTest {

    @Rule public final Backends backends = new Backends();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registersTheTokenForTheDeviceAndTheLoggedInUserAtTheServerSetting() throws Exception {
        Backend server = backends.server();
        // A session for user 3 must exist before registration starts, because the device row is
        // expected to carry user_id 3.
        Session.newInstance(app, Session.createIntent("3", server.issueSession("3")));

        GCMRegistrationServices.startRegister(app);

        // A one-element array lets the lambda below hand the found row out, since a local variable
        // captured by a lambda must be effectively final.
        JsonObject[] device = {null};
        assertTrue(Backends.idleUntil(() -> {
            // Started services are run inside the wait loop, so the registration work happens
            // while the condition is being polled.
            Screens.runStartedServices();
            device[0] = server.find("gcm_device", "dev_id", "a1b2c3d4e5f60718");
            return device[0] != null && "3".equals(Backend.text(device[0], "user_id"));
        }, 20000));
        // Asking GCM again for the same sender id yields the expected token, which must match what
        // the service stored on the server and in the session.
        String token = GoogleCloudMessaging.getInstance(app).register("YOUR_GCM_SENDER_ID");
        assertEquals(token, Backend.text(device[0], "gcm_id"));
        assertEquals(token, Session.getInstance(app).getGCMId());
    }
}
