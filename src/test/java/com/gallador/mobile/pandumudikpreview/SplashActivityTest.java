/*
 * Runs SplashActivity against the backend and follows it to the screen it opens. followSplash is
 * the shared driver: on each poll it runs any services the splash started and checks for a
 * recorded activity start, so tests cover the whole startup path of version check, data fetch,
 * contact write and login check. Before building the activity, tests change the server's version
 * table or the stored session to steer which path it takes.
 */
package com.gallador.mobile.pandumudikpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;

import com.gallador.login.session.Session;
import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.gallador.testing.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule public final Backends backends = new Backends();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the splash screen until it opens the next screen; returns that intent (null if none). */
    static Intent followSplash(SplashActivity splash) {
        // A one-element array lets the lambda hand the found intent out.
        final Intent[] next = {null};
        Backends.idleUntil(() -> {
            // Services the splash started run only when they are invoked here, so they are run on
            // every poll until the next screen starts.
            Screens.runStartedServices();
            next[0] = shadowOf(splash).getNextStartedActivity();
            return next[0] != null;
        }, 30000);
        return next[0];
    }

    @Test
    public void upToDateAppFetchesItsDataAndOpensTheHub() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = followSplash(splash);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it hands over to the hub.
        assertTrue(splash.isFinishing());
        // the contact of the posko fetched with WA_PETA_MUDIK was written for WhatsApp
        List<ContentProviderOperation> ops = shadowOf(app.getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY);
        // Writing the contact must produce exactly three contacts-provider operations.
        assertEquals(3, ops.size());
        assertEquals("Posko Mudik", Session.getInstance(app).getWAPetaName());
    }

    @Test
    public void olderAppIsOfferedTheUpdateAndMayGoOnWithout() {
        // Raising the server's version name makes the splash offer an update before it continues.
        backends.server().table("version").get(0).addProperty("version_name", "2.0");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertTrue(Backends.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button turns down the update, and startup carries on to the hub.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertEquals(MainActivity.class.getName(), followSplash(splash).getComponent().getClassName());
    }

    @Test
    public void loginCheckKeepsAGrantedSessionAndClosesARefusedOne() {
        Backend server = backends.server();
        // The server issued this session, so the splash's login check accepts it.
        Session session = Session.newInstance(app, Session.createIntent("u1", server.issueSession("u1")));
        followSplash(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertTrue(session.isLogin());

        // A persist code the server never issued makes the next check refuse the session and log
        // it out.
        session.setValue(Session.Field.PERSIST_CODE, "not-issued");
        followSplash(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertFalse(session.isLogin());
    }
}
