/*
 * Tests the login screen against the test backend. A phone number is typed, the request button
 * starts the verification screen for a result, and the code is read from the server's verification
 * table and typed into that screen. After the right code the verification screen finishes and a
 * host session exists whose persist code the server maps back to the user. Feeding that result to
 * the login screen closes it as well. Other tests cover an empty number, a wrong code and a
 * cancelled Facebook login.
 */
package com.gallador.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.gallador.login.session.Session;
import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.gallador.testing.FacebookDevice;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Login and registration: by phone number with its SMS code, and the way into Facebook's login. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    @Rule public final Backends backends = new Backends();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void facebook() throws Exception {
        FacebookDevice.prepare();
    }

    /**
     * Builds the login screen and idles 50 ms so work posted during setup runs before a test
     * touches its views.
     */
    private RegistrationActivity registration() {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        Backends.idleUntil(() -> false, 50);
        return registration;
    }

    /** Types a number and asks for its code: the verification screen the fragment starts. */
    private static ShadowActivity.IntentForResult askCode(RegistrationActivity registration, String number) {
        ((EditText) registration.findViewById(R.id.editTextPhoneNumber)).setText(number);
        registration.findViewById(R.id.imageButtonRequestVerificationCode).performClick();
        // Gives null when no activity was started for a result, as with an empty number.
        return shadowOf(registration).getNextStartedActivityForResult();
    }

    /** Opens the verification screen and waits for the code the server sends by SMS. */
    private String openVerification(Intent intent, NumberVerificationActivity[] screen) {
        screen[0] = Robolectric.buildActivity(NumberVerificationActivity.class, intent).setup().get();
        // The number arrives in the Intent already in international form, and the server's
        // verification row is looked up by that same value.
        String phone = intent.getStringExtra("mobile_phone");
        Backend server = backends.server();
        // Waits until the server has created the verification row, then returns that row's code
        // for the test to type.
        assertTrue(Backends.idleUntil(() -> server.find("verification", "mobile_phone", phone) != null, 10000));
        return Backend.text(server.find("verification", "mobile_phone", phone), "code");
    }

    private static void enterCode(NumberVerificationActivity verification, String code) {
        ((EditText) verification.findViewById(R.id.editTextVerificationCode)).setText(code);
        verification.findViewById(R.id.buttonVerify).performClick();
    }

    @Test
    public void aNewPhoneNumberIsRegisteredAndLoggedInWithItsSmsCode() {
        RegistrationActivity registration = registration();
        ShadowActivity.IntentForResult asked = askCode(registration, "081298765432");
        assertEquals(NumberVerificationActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The local number 081298765432 loses its leading 0 and gains 62, giving 6281298765432.
        assertEquals("6281298765432", asked.intent.getStringExtra("mobile_phone"));

        NumberVerificationActivity[] verification = {null};
        String code = openVerification(asked.intent, verification);
        TextView info = (TextView) verification[0].findViewById(R.id.textViewVerificationInfo);
        // Once the request completes, the info text shows the number with a leading plus sign.
        assertTrue(Backends.idleUntil(() -> info.getText().toString().contains("+6281298765432"), 10000));
        enterCode(verification[0], code);
        assertTrue(Backends.idleUntil(() -> verification[0].isFinishing(), 10000));

        JsonObject user = backends.server().find("user", "mobile_phone", "6281298765432");
        assertNotNull(user);
        Session session = Session.getInstance(app);
        assertEquals(Backend.text(user, "id"), session.getUserId());
        assertEquals(Session.Type.host, session.getType());
        assertEquals("6281298765432", session.getMobilePhone());
        // The server maps the session's persist code back to the new user's id, so the stored
        // session is the one the server issued.
        assertEquals(Backend.text(user, "id"), backends.server().sessionUser(session.getPersistCode()));
        assertEquals(Activity.RESULT_OK, shadowOf(verification[0]).getResultCode());

        // Handing the verification result back finishes the login screen with RESULT_OK, and the
        // session then reports being logged in.
        shadowOf(registration).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(verification[0]).getResultIntent());
        assertTrue(registration.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        assertTrue(session.isLogin());
    }

    @Test
    public void aKnownNumberLogsIntoItsAccountOnlyWithTheRightCode() {
        RegistrationActivity registration = registration();
        EditText number = (EditText) registration.findViewById(R.id.editTextPhoneNumber);
        // Tapping with the number field empty sets an error on the field and starts no
        // verification screen.
        registration.findViewById(R.id.imageButtonRequestVerificationCode).performClick();
        assertNotNull(number.getError());
        assertNull(shadowOf(registration).getNextStartedActivityForResult());

        // the seeded user 1 has 6281234567890
        int users = backends.server().table("user").size();
        // The user count was taken just before, and comparing it at the end shows that logging in
        // with a known number adds no row.
        ShadowActivity.IntentForResult asked = askCode(registration, "081234567890");
        NumberVerificationActivity[] verification = {null};
        String code = openVerification(asked.intent, verification);
        // Makes a wrong code of the same length by changing only the first character: a leading 9
        // becomes 0, and any other character moves up by one, so 4821 would become 5821.
        String wrong = (code.charAt(0) == '9' ? "0" : String.valueOf((char) (code.charAt(0) + 1))) + code.substring(1);
        enterCode(verification[0], wrong);
        EditText codeField = (EditText) verification[0].findViewById(R.id.editTextVerificationCode);
        // A rejected code sets an error on the field, leaves the screen open and logs nobody in.
        assertTrue(Backends.idleUntil(() -> codeField.getError() != null, 10000));
        assertFalse(verification[0].isFinishing());
        assertFalse(Session.getInstance(app).isLogin());

        enterCode(verification[0], code);
        assertTrue(Backends.idleUntil(() -> verification[0].isFinishing(), 10000));
        // The right code logs into the seeded account that owns the number, user 1.
        assertEquals("1", Session.getInstance(app).getUserId());
        assertEquals(users, backends.server().table("user").size());
    }

    @Test
    public void facebookButtonOpensFacebooksLoginAndACancelLeavesTheFormOpen() {
        RegistrationActivity registration = registration();
        registration.findViewById(R.id.fb_login_button).performClick();

        ShadowActivity.IntentForResult facebook = shadowOf(registration).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
        // The request code used to start the login must be one the Facebook SDK reports as its
        // own.
        assertTrue(FacebookSdk.isFacebookRequestCode(facebook.requestCode));

        // A cancelled result with no data must leave the SMS form visible, keep the screen open
        // and log nobody in.
        shadowOf(registration).receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);
        assertFalse(registration.isFinishing());
        assertEquals(View.VISIBLE, registration.findViewById(R.id.loginFormSms).getVisibility());
        assertFalse(Session.getInstance(app).isLogin());
    }
}
