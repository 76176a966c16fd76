/*
 * Drives the password-reset screen through Robolectric against the test backend held by the
 * Backends rule. openFromHub starts the hub activity, taps its reset entry and builds the reset
 * screen from the intent that tap fired. reset types an address and presses the button. Each test
 * then checks either the backend's password_reset table or the error text on the screen.
 */
package com.gallador.mobile.pandumudikpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.gallador.testing.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Resetting a password by e-mail, opened from the hub. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    /**
     * A JUnit rule, so it wraps every test; the tests reach its server through backends.server(),
     * and one test stops that server partway through.
     */
    @Rule public final Backends backends = new Backends();

    private ResetPasswordActivity openFromHub() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_reset_password).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Fails at once if the menu entry opens some other activity, instead of building the wrong
        // screen.
        assertEquals(ResetPasswordActivity.class.getName(), open.getComponent().getClassName());
        // Building from the captured intent hands the reset screen whatever extras the hub put on
        // it.
        return Robolectric.buildActivity(ResetPasswordActivity.class, open).setup().get();
    }

    private static void reset(ResetPasswordActivity screen, String email) {
        ((EditText) screen.findViewById(R.id.editTextEmailResetPassword)).setText(email);
        screen.findViewById(R.id.buttonResetPassword).performClick();
    }

    @Test
    public void aRegisteredEmailGetsTheResetMail() {
        ResetPasswordActivity screen = openFromHub();
        // The padding spaces are deliberate: the stored row must hold the address without them.
        reset(screen, " budi@example.com ");

        // the seeded user 1 has budi@example.com
        assertTrue(Backends.idleUntil(() -> !backends.server().table("password_reset").isEmpty(), 10000));
        // Reads the first reset row, which must name user 1 and carry the trimmed address.
        assertEquals("1", Backend.text(backends.server().table("password_reset").get(0), "user_id"));
        assertEquals("budi@example.com", Backend.text(backends.server().table("password_reset").get(0), "email"));
        // A condition that is never true makes idleUntil wait out its whole limit, so a late
        // failure message has time to appear before the screen is checked.
        Backends.idleUntil(() -> false, 500);
        assertFalse(Screens.texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.gagal_melakukan_permintaan)));

        // without the server the request fails, and the screen says so
        backends.server().stop();
        // The same screen sends a second request, now with nothing answering it.
        reset(screen, "budi@example.com");
        assertTrue(Backends.idleUntil(() -> Screens.texts(screen.getWindow().getDecorView())
                .contains(screen.getString(R.string.gagal_melakukan_permintaan)), 20000));
    }

    @Test
    public void anEmptyMalformedOrUnknownEmailIsRefusedOnTheScreen() {
        ResetPasswordActivity screen = openFromHub();
        EditText email = (EditText) screen.findViewById(R.id.editTextEmailResetPassword);

        reset(screen, "");
        // Local validation puts its message on the field's error, not on the screen text.
        assertEquals(screen.getString(R.string.error_reset_password_empty), email.getError().toString());
        reset(screen, "budi.example.com");
        // An address without an at sign gets a message different from the empty one.
        assertEquals(screen.getString(R.string.error_reset_password_not_email), email.getError().toString());

        // Waits out the limit so that any request sent despite the refusals would have reached the
        // table.
        Backends.idleUntil(() -> false, 300);
        assertTrue(backends.server().table("password_reset").isEmpty());

        // the server refuses an address that no user has
        reset(screen, "siapa@example.com");
        // Unlike the local checks, the server's refusal shows up as on-screen text and leaves the
        // table empty.
        assertTrue(Backends.idleUntil(() -> Screens.texts(screen.getWindow().getDecorView())
                .contains(screen.getString(R.string.gagal_melakukan_permintaan)), 10000));
        assertTrue(backends.server().table("password_reset").isEmpty());
    }
}
