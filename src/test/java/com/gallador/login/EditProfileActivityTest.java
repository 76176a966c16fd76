/*
 * Runs the profile screen and the edit screen against the test backend from the Backends rule,
 * logged in as seeded user 1 with a session the server issued. Each edit round taps the profile
 * photo and captures the Intent started for a result, then stops the profile. It starts the editor
 * with that Intent, waits for the first name to load, acts, waits for the editor to finish and
 * hands its result to the restarted profile. Checks go both to the server's stored user row and to
 * what the profile shows afterwards.
 */
package com.gallador.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.graphics.drawable.BitmapDrawable;

import com.gallador.login.session.Session;
import com.gallador.mobile.pandumudikpreview.UserProfileActivity;
import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.gallador.testing.FacebookDevice;
import com.gallador.testing.Screens;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Editing the account from the profile screen: the name and the photo. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @Rule public final Backends backends = new Backends();

    private ActivityController<UserProfileActivity> profile;

    @Before
    public void logIn() throws Exception {
        FacebookDevice.prepare();
        // the seeded user 1, Budi Santoso with a 40 px photo
        Session.newInstance(RuntimeEnvironment.getApplication(), Session.createIntent("1", backends.server().issueSession("1")));
    }

    /**
     * Width of the bitmap the profile image shows, or 0 while it holds no bitmap drawable or a
     * null bitmap; the seeded photo (40 px) and the server's default (24 px) differ in width, so
     * the width tells which is shown.
     */
    private int pictureWidth() {
        ImageView picture = (ImageView) profile.get().findViewById(com.gallador.mobile.pandumudikpreview.R.id.userProfilePicture);
        return picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null
                ? ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() : 0;
    }

    /**
     * The texts under the profile container are collected as a list, so the check needs an exact
     * element match, not a substring.
     */
    private boolean profileShows(String text) {
        return Screens.texts(profile.get().findViewById(com.gallador.mobile.pandumudikpreview.R.id.container)).contains(text);
    }

    /** Taps the profile photo and opens the edit screen it asks for, the profile going to the back. */
    private EditProfileActivity openEditor(Intent[] asked) {
        profile.get().findViewById(com.gallador.mobile.pandumudikpreview.R.id.userProfilePicture).performClick();
        // The click must start the editor for a result; the Intent is kept in asked[0] because
        // receiveResult later needs the same Intent to deliver the editor's result.
        asked[0] = shadowOf(profile.get()).getNextStartedActivityForResult().intent;
        assertEquals(EditProfileActivity.class.getName(), asked[0].getComponent().getClassName());
        // The profile is paused and stopped while the editor is in front, so it can later be
        // restarted from the stopped state.
        profile.pause().stop();
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, asked[0]).setup().get();
        EditText first = (EditText) editor.findViewById(R.id.editTextFirstName);
        // The editor fills the first name asynchronously; a non-empty field means loading is done,
        // waited for at most 10 s.
        assertTrue(Backends.idleUntil(() -> first.getText().length() > 0, 10000));
        return editor;
    }

    /** Waits for the editor to close and brings the profile back with its result. */
    private void backToProfile(EditProfileActivity editor, Intent asked) {
        assertTrue(Backends.idleUntil(editor::isFinishing, 10000));
        // Restart and start come before receiveResult, and resume comes after it, matching the
        // order in which a returning activity gets its result.
        profile.restart().start();
        shadowOf(profile.get()).receiveResult(asked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        profile.resume();
    }

    @Test
    public void theNameIsChangedAndThePhotoRemovedFromTheProfile() {
        profile = Robolectric.buildActivity(UserProfileActivity.class).setup();
        // The 40 px seeded photo and the full name must both show before the editor opens, so
        // later changes are measured against a loaded profile.
        assertTrue(Backends.idleUntil(() -> pictureWidth() == 40 && profileShows("Budi Santoso"), 10000));

        Intent[] asked = {null};
        EditProfileActivity editor = openEditor(asked);
        assertEquals("Budi", ((EditText) editor.findViewById(R.id.editTextFirstName)).getText().toString());
        assertEquals("Santoso", ((EditText) editor.findViewById(R.id.editTextLastName)).getText().toString());
        ((EditText) editor.findViewById(R.id.editTextFirstName)).setText("Siti Nur");
        ((EditText) editor.findViewById(R.id.editTextLastName)).setText("Aminah");
        editor.findViewById(R.id.buttonSaveProfile).performClick();
        backToProfile(editor, asked[0]);

        // This object is asserted again after the photo delete without the row being fetched
        // again.
        JsonObject user = backends.server().find("user", "id", "1");
        assertEquals("Siti Nur", Backend.text(user, "first_name"));
        assertEquals("Aminah", Backend.text(user, "last_name"));
        // The profile shows first and last name joined by one space once it reloads.
        assertTrue(Backends.idleUntil(() -> profileShows("Siti Nur Aminah"), 10000));

        editor = openEditor(asked);
        editor.findViewById(R.id.buttonDeleteAvatar).performClick();
        backToProfile(editor, asked[0]);

        assertEquals("", Backend.text(user, "photo_profile"));
        // the server's default picture (24 px) replaces the photo
        assertTrue(Backends.idleUntil(() -> pictureWidth() == 24, 10000));
    }

    @Test
    public void anEmptyFirstNameIsNotSent() {
        profile = Robolectric.buildActivity(UserProfileActivity.class).setup();
        assertTrue(Backends.idleUntil(() -> profileShows("Budi Santoso"), 10000));
        // A fresh array is passed because this test never hands a result back to the profile.
        EditProfileActivity editor = openEditor(new Intent[1]);
        EditText first = (EditText) editor.findViewById(R.id.editTextFirstName);
        // The name is whitespace only, and the editor must treat it as empty.
        first.setText("  ");
        editor.findViewById(R.id.buttonSaveProfile).performClick();
        // Waiting on a condition that never holds spends the whole 200 ms, giving any request time
        // to reach the server before the check that nothing was saved.
        Backends.idleUntil(() -> false, 200);

        assertNotNull(first.getError());
        assertFalse(editor.isFinishing());
        assertEquals("Budi", Backend.text(backends.server().find("user", "id", "1"), "first_name"));
    }
}
