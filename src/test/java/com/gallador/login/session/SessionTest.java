/*
 * Checks a session's lifecycle. Created from an Intent that carries a user id and a persist code,
 * it reports a logged-in host. After close with the account close type, it calls the listener's
 * onClose and reports logged out, an undefined type, a null user id and an empty persist code.
 */
package com.gallador.login.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void keepsALoginUntilItIsClosed() {
        Context context = RuntimeEnvironment.getApplication();
        // The mobile phone is set after creation, outside the Intent, so its survival below is
        // independent of the login fields.
        Session session = Session.newInstance(context, Session.createIntent("u-7", "persist-42"));
        session.setValue(Session.Field.MOBILE_PHONE, "08123456789");
        final boolean[] closed = {false};
        session.setSessionListener(new SessionListener() {
            @Override public void onClose() { closed[0] = true; }
            @Override public void onSessionCreated() { }
        });

        assertTrue(session.isLogin());
        assertEquals(Session.Type.host, session.getType());
        assertEquals("u-7", session.getUserId());
        assertEquals("persist-42", session.getPersistCode());

        session.close(Session.CloseType.Account);

        assertTrue(closed[0]);
        assertFalse(session.isLogin());
        assertEquals(Session.Type.undefined, session.getType());
        assertNull(session.getUserId());
        assertEquals("", session.getPersistCode());
        // Unlike the login fields, the mobile phone set before closing is still there after an
        // account close.
        assertEquals("08123456789", session.getMobilePhone());
    }
}
