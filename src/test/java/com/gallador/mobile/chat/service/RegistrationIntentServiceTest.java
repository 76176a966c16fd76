/*
 * Robolectric tests of GCM registration. Launching SplashActivity starts the registration work,
 * and the outcome is checked in two places: the backend replacement's gcm_device table and the
 * local Session and SessionChat stores. Both tests drive startup through start(), which keeps
 * running the services started so far until the splash screen has launched its next activity and
 * the caller's condition holds. The first test starts the app twice, before and after login, to
 * show that the single device row gains a user_id. The second test logs in, starts, then calls
 * startLogout and waits for the session to end.
 */
package com.gallador.mobile.chat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.gallador.login.session.Session;
import com.gallador.mobile.chat.util.SessionChat;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.SplashActivity;
import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.gallador.testing.Screens;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device's GCM token and its registration with the backend, at each start and at logout. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    /**
     * Supplies the backend replacement whose gcm_device table and session tokens the tests read
     * and issue.
     */
    @Rule public final Backends backends = new Backends();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The dev_id that device() looks up. Both tests depend on registration writing the gcm_device
     * row under this value.
     */
    private static final String DEVICE = "a1b2c3d4e5f60718";

    private JsonObject device() {
        // Returns null while no row exists, which is why the start conditions test device() !=
        // null first.
        return backends.server().find("gcm_device", "dev_id", DEVICE);
    }

    /**
     * Starts the app (the splash screen registers with GCM) and runs what it starts until done
     * holds and the splash screen has opened the hub.
     */
    private boolean start(java.util.function.BooleanSupplier done) {
        // setup() drives the splash activity through creation, start and resume, which begins
        // registration.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A one-element array lets the lambda keep a flag across polls. Robolectric's
        // getNextStartedActivity removes the intent it returns, so once the launch is seen the |=
        // keeps the flag true.
        boolean[] left = {false};
        return Backends.idleUntil(() -> {
            // Started services do not run by themselves here, so each poll runs them; this lets
            // the registration service and anything it starts make progress.
            Screens.runStartedServices();
            left[0] |= shadowOf(splash).getNextStartedActivity() != null;
            return left[0] && done.getAsBoolean();
        }, 30000);
    }

    @Test
    public void eachStartRegistersTheDevicesTokenAndOnceLoggedInItsUser() throws Exception {
        assertTrue(start(() -> device() != null && Session.getInstance(app).isGCMRegistered() == 1));
        // Asks InstanceID for the token with the project number, so the backend row, SessionChat
        // and Session can each be compared with it.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.project_number), "GCM", null);
        assertEquals(token, Backend.text(device(), "gcm_id"));
        // Before login, the device row has no user_id.
        assertNull(Backend.text(device(), "user_id"));
        assertEquals(token, SessionChat.getTokenMobile(app));
        assertEquals(token, Session.getInstance(app).getGCMId());

        Backend server = backends.server();
        Session.newInstance(app, Session.createIntent("2", server.issueSession("2")));
        // The second start, now logged in as "2", must bind the user to the same token.
        assertTrue(start(() -> "2".equals(Backend.text(device(), "user_id"))));
        assertEquals(token, Backend.text(device(), "gcm_id"));
        // There is still one device row, so the second start updated the row rather than adding
        // one.
        assertEquals(1, backends.server().table("gcm_device").size());
    }

    @Test
    public void logoutUnbindsTheUserAndClearsTheSession() {
        Backend server = backends.server();
        Session.newInstance(app, Session.createIntent("2", server.issueSession("2")));
        assertTrue(start(() -> device() != null && "2".equals(Backend.text(device(), "user_id"))
                && Session.getInstance(app).isGCMRegistered() == 1));

        // Starts the logout work; the wait below runs started services until the session reports
        // logged out.
        RegistrationIntentService.startLogout(app);

        assertTrue(Backends.idleUntil(() -> {
            Screens.runStartedServices();
            return !Session.getInstance(app).isLogin();
        }, 20000));
        // The user_id field is removed entirely, not set to an empty value.
        assertFalse(device().has("user_id"));
        // After logout the GCM id reads as an empty string, the registered flag as 0, and the user
        // id as null.
        assertEquals("", Session.getInstance(app).getGCMId());
        assertEquals(0, Session.getInstance(app).isGCMRegistered());
        assertNull(Session.getInstance(app).getUserId());
    }
}
