/*
 * Robolectric tests of how the app handles incoming pushes: chat messages for groups "1" and "2",
 * and an invite sent to "/topics/invite". Each test builds a payload with Pushes, delivers it,
 * then uses Backends.idleUntil to wait until the effect shows up, either in the shadow
 * notification manager or in local SQLite tables opened through DatabaseHelper. Push handling is
 * asynchronous, so every check waits instead of reading state right after delivery. Whether a chat
 * push also posts a notification depends on a Session: the first test creates one, and the second
 * test creates none.
 */
package com.gallador.mobile.chat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.MessageUserContract;
import com.gallador.db.util.RegisterTable;
import com.gallador.login.session.Session;
import com.gallador.mobile.chat.util.SessionChat;
import com.gallador.mobile.pandumudikpreview.TabRombongan;
import com.gallador.testing.Backends;
import com.gallador.testing.Pushes;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A group chat message arriving as a push while the chat is not open. */
@RunWith(RobolectricTestRunner.class)
public class MessageListenerServiceTest {

    /**
     * Supplies the backend replacement behind backends.server(). The first test uses it to issue
     * the session token for user "1".
     */
    @Rule public final Backends backends = new Backends();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        // Stores this device's ANDROID_ID as the chat mobile id before any push arrives. The
        // pushes in these tests carry other device ids as their senders.
        SessionChat.setIdMobile(app, Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * Returns a cursor over the locally stored messages of topic "1" only. Callers own the cursor
     * and must close it, as both callers do.
     */
    private Cursor stored() {
        return new MessageUserContract().getMessageByTopic(DatabaseHelper.getInstance(app,
                RegisterTable.getInstance().getContracts()).getReadableDatabase(), "1");
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void anotherMembersMessageIsStoredAndNotifiedAndOpensTheGroupsChat() throws Exception {
        // Logs user "1" in with a token from the backend replacement. Without this step no
        // notification is posted, as the logged-out test shows.
        Session.newInstance(app, Session.createIntent("1", backends.server().issueSession("1")));
        // The timestamp is in epoch seconds, for example 1700000000123 ms becomes 1700000000.
        String message = Pushes.chat("DEV-SITI", "Siti Rahayu", "1", "Kami sudah di Cirebon", System.currentTimeMillis() / 1000);

        Pushes.chatPush("1", message);

        // The notification appears only after the push has been handled, so the test waits up to
        // 10000 ms for notification id 0 before reading its title and text.
        assertTrue(Backends.idleUntil(() -> shadowOf(notifications()).getNotification(0) != null, 10000));
        Notification n = shadowOf(notifications()).getNotification(0);
        assertEquals("Siti Rahayu", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Kami sudah di Cirebon", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The saved intent behind contentIntent is what a tap launches. It opens the group's tab
        // screen with idRombongan "1", tab "1" and an empty information extra.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TabRombongan.class.getName(), opens.getComponent().getClassName());
        assertEquals("1", opens.getStringExtra("idRombongan"));
        assertEquals("1", opens.getStringExtra("tab"));
        assertEquals("", opens.getStringExtra("information"));
        // a message for another group while that notification is pending opens that group
        Pushes.chatPush("2", Pushes.chat("DEV-DEWI", "Dewi Lestari", "2", "Kami di Tegal", System.currentTimeMillis() / 1000));
        // The second push reuses notification id 0. The wait therefore checks that id 0's title
        // changed to the new sender, rather than looking for a second notification.
        assertTrue(Backends.idleUntil(() -> "Dewi Lestari".equals(String.valueOf(
                shadowOf(notifications()).getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE))), 10000));
        // The replaced notification's tap intent now carries group "2".
        assertEquals("2", shadowOf(shadowOf(notifications()).getNotification(0).contentIntent).getSavedIntent().getStringExtra("idRombongan"));

        // stored() reads topic "1" only, so the group "2" message is not in this cursor. The first
        // row must be the first message, matched by msg_id and by msg_contain inside the JSON kept
        // in message_text.
        Cursor c = stored();
        assertTrue(c.moveToFirst());
        assertEquals(new JSONObject(message).getString("msg_id"), c.getString(c.getColumnIndex("message_id")));
        assertEquals("Kami sudah di Cirebon", new JSONObject(c.getString(c.getColumnIndex("message_text"))).getString("msg_contain"));
        c.close();
    }

    @Test
    public void loggedOutTheMessageIsStoredWithoutANotification() throws Exception {
        // No session is created, so the push arrives while logged out.
        Pushes.chatPush("1", Pushes.chat("DEV-SITI", "Siti Rahayu", "1", "Halo", System.currentTimeMillis() / 1000));

        // Waits until exactly one message row is stored, which shows the push was fully handled
        // before the notification check runs.
        assertTrue(Backends.idleUntil(() -> {
            Cursor c = stored();
            int n = c.getCount();
            c.close();
            return n == 1;
        }, 10000));
        // This condition never holds, so the call simply idles for 300 ms and its result is
        // ignored. A late notification would have time to post before the empty check below.
        Backends.idleUntil(() -> false, 300);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    /** The token stored for a device, or null when the device has no row. */
    private String token(String deviceId) {
        // Reads the first gcm_user row for the device; the deviceId is passed as a bound argument.
        Cursor c = DatabaseHelper.getInstance(app, RegisterTable.getInstance().getContracts()).getReadableDatabase()
                .rawQuery("select token from gcm_user where device_id = ?", new String[]{deviceId});
        try {
            // An empty cursor yields null. Because only the first matching row is read, this
            // helper cannot detect duplicate rows.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void anInviteStoresTheInvitedDeviceAndALaterOneItsNewToken() throws Exception {
        Bundle data = new Bundle();
        // The invite payload is a JSON string stored under the "message" key of the push data.
        data.putString("message", new JSONObject().put("from", "Siti Rahayu").put("device_id", "DEV-SITI").put("token", "tok-1").toString());
        Pushes.push("/topics/invite", data);
        assertTrue(Backends.idleUntil(() -> "tok-1".equals(token("DEV-SITI")), 10000));

        // Putting the same key into the same Bundle replaces the earlier payload. The device_id
        // stays the same and only the token changes, so waiting for "tok-2" shows the stored token
        // was updated.
        data.putString("message", new JSONObject().put("from", "Siti Rahayu").put("device_id", "DEV-SITI").put("token", "tok-2").toString());
        Pushes.push("/topics/invite", data);
        assertTrue(Backends.idleUntil(() -> "tok-2".equals(token("DEV-SITI")), 10000));
    }
}
