/*
 * Checks the profile screen in its logged-out, logged-in and Facebook-session states, and the
 * logout path through the edit screen. The login state is set in Session before the activity is
 * built; the screen then fetches the user from the backend and fills in the name and photo. The
 * logout test drives the lifecycle by hand: the profile is paused and stopped while the editor
 * runs, then restarted, given the editor's result and resumed, so it redraws from the closed
 * session.
 */
package com.gallador.mobile.pandumudikpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.gallador.login.EditProfileActivity;
import com.gallador.login.RegistrationActivity;
import com.gallador.login.session.Session;
import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.gallador.testing.FacebookDevice;
import com.gallador.testing.Screens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The profile screen, opened from the hub. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    @Rule public final Backends backends = new Backends();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void facebook() throws Exception {
        // Runs before each test, so every screen built here finds Facebook prepared, including in
        // the tests that never use a Facebook session.
        FacebookDevice.prepare();
    }

    /** Logs the seeded user 1 (Budi Santoso, a 40 px photo) in, as a login would. */
    static Session logInSeededUser(Backends backends) {
        return Session.newInstance(RuntimeEnvironment.getApplication(),
                Session.createIntent("1", backends.server().issueSession("1")));
    }

    /** Width of the bitmap the profile picture shows, 0 if none. */
    static int pictureWidth(Activity profile) {
        ImageView picture = (ImageView) profile.findViewById(R.id.userProfilePicture);
        // A drawable that is not a bitmap, or a bitmap drawable with no bitmap, both count as no
        // picture and give 0.
        return picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null
                ? ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() : 0;
    }

    static boolean shows(Activity activity, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void loggedOutProfileFromTheHubOffersLoginAndRegistration() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The hub's profile item starts the profile screen, and its intent is reused to build it.
        main.findViewById(R.id.menu_profil).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), open.getComponent().getClassName());

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, open).setup().get();
        // Lets startup work finish before the visibility checks.
        Backends.idleUntil(() -> false, 100);

        // Logged out, the login and register texts show and the username does not.
        assertTrue(shows(profile, R.id.linearLayoutTextContainer));
        assertFalse(shows(profile, R.id.textViewUserProfileUsername));
        profile.findViewById(R.id.textViewUserProfileRegister).performClick();
        // Register and Login both open RegistrationActivity for a result.
        assertEquals(RegistrationActivity.class.getName(),
                shadowOf(profile).getNextStartedActivityForResult().intent.getComponent().getClassName());
        profile.findViewById(R.id.textViewUserProfileLogin).performClick();
        assertEquals(RegistrationActivity.class.getName(),
                shadowOf(profile).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void loggedInProfileShowsTheNameAndPhotoFromTheServer() {
        logInSeededUser(backends);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();

        // The 40 pixel width is the seeded photo's, so this waits until the fetched photo is
        // shown.
        assertTrue(Backends.idleUntil(() -> pictureWidth(profile) == 40, 10000));
        assertTrue(Screens.texts(profile.findViewById(R.id.container)).contains("Budi Santoso"));
        assertFalse(shows(profile, R.id.linearLayoutTextContainer));
        assertFalse(shows(profile, R.id.userProfileIcon));
        // The fetched profile is also written back into the session.
        assertEquals("Budi Santoso", Session.getInstance(app).getDisplayName());
        assertEquals("/upload/avatar/1.png", Session.getInstance(app).getPhotoProfile());
    }

    @Test
    public void aFacebookSessionShowsTheFacebookBadge() {
        // A Facebook-type session holding only a user id; the screen must still load the username.
        Session session = Session.newInstance(app, Session.Type.facebook);
        session.setValue(Session.Field.USER_ID, "1");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();

        assertTrue(Backends.idleUntil(() -> shows(profile, R.id.textViewUserProfileUsername), 10000));
        // Unlike the session a login issues, this session type shows the Facebook badge.
        assertTrue(shows(profile, R.id.userProfileIcon));
    }

    @Test
    public void loggingOutFromTheEditScreenShowsLoginAgainAndUnbindsTheDevice() {
        Session session = logInSeededUser(backends);
        // A device row bound to user 1; logging out must remove its user_id.
        com.google.gson.JsonObject device = Backend.obj("dev_id", "a1b2c3d4e5f60718", "gcm_id", "token-1", "user_id", "1");
        backends.server().table("gcm_device").add(device);
        // The controller is kept so the test can drive the profile's lifecycle while the editor is
        // in front.
        ActivityController<UserProfileActivity> controller = Robolectric.buildActivity(UserProfileActivity.class).setup();
        UserProfileActivity profile = controller.get();
        assertTrue(Backends.idleUntil(() -> shows(profile, R.id.textViewUserProfileUsername), 10000));

        // Tapping the picture opens the editor for a result.
        profile.findViewById(R.id.userProfilePicture).performClick();
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
        // The profile is paused and stopped, as it would be when the editor covers it.
        controller.pause().stop();
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
        editor.findViewById(com.gallador.login.R.id.buttonLogout).performClick();
        assertTrue(editor.isFinishing());
        // Logout closes the session at once; unbinding the device is left to a service.
        assertFalse(session.isLogin());
        // The started services run on every poll; the non-null check only chains that call, and
        // the wait ends when the server row loses its user_id.
        assertTrue(Backends.idleUntil(() -> Screens.runStartedServices() != null && !device.has("user_id"), 10000));

        controller.restart().start();
        // Hands the editor's result back, as the system would on return, before resume.
        shadowOf(profile).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        controller.resume();
        Backends.idleUntil(() -> false, 100);

        // Back in the logged-out layout, with Login leading to registration again.
        assertTrue(shows(profile, R.id.linearLayoutTextContainer));
        assertFalse(shows(profile, R.id.textViewUserProfileUsername));
        profile.findViewById(R.id.textViewUserProfileLogin).performClick();
        assertEquals(RegistrationActivity.class.getName(),
                shadowOf(profile).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
