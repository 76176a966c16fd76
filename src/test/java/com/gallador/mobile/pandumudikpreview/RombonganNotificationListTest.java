/*
 * Drives the group notification screen under Robolectric against the backend that the Backends
 * rule provides. Each test logs user 4 in and stores two notifications directly through
 * NotificationContract before it builds the activity, so the screen's list reads them from the
 * local database. Answers to the invitation go through a confirmation dialog to the server. The
 * tests then check three places: the snackbar text, the user's row in the server's
 * rombongan_member table, and the read flag in the local database. The helpers share the screen
 * and list fields that open sets, so open must run before any of them.
 */
package com.gallador.mobile.pandumudikpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.db.contract.NotificationContract;
import com.gallador.db.model.Notification;
import com.gallador.mobile.chat.util.SessionChat;
import com.gallador.testing.Backends;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The group notifications: the list, answering an invitation, a commented news item, delete all. */
@RunWith(RobolectricTestRunner.class)
public class RombonganNotificationListTest {

    /**
     * Supplies the backend the screen talks to; tests read its tables to see what the screen sent,
     * and one test stops it to make the request fail.
     */
    @Rule public final Backends backends = new Backends();

    /**
     * Writes through this in store and reads through it in read, both on the shared database from
     * Rombongans.db.
     */
    private final NotificationContract notifications = new NotificationContract();
    /**
     * Set by open and null until then, so every helper that touches the screen needs open to run
     * first.
     */
    private RombonganNotificationList screen;
    private ListView list;

    /** Dewi (user 4), invited to group 1, got the invitation and a comment notice, as pushes store them. */
    @Before
    public void logIn() throws Exception {
        Rombongans.logIn(backends.server(), "4");
        // The stored times set the list order: the comment notice is an hour newer, so it becomes
        // row 0 and the invitation row 1. The invitation's content carries group id 1; the comment
        // notice has no content, and its subject, 77, is the news item id that a click sends on.
        store("rombongan_request", "Undangan rombongan", "Budi Santoso mengajak anda ke Mudik Keluarga Santoso", "1", "2024-04-08 08:00:00");
        store("rombongan_komentar", "77", "Siti Rahayu menulis komentar pada berita yang anda ikuti", null, "2024-04-08 09:00:00");
    }

    private void store(String type, String subject, String message, String content, String time) {
        Notification notification = new Notification();
        notification.setNotifSender("system");
        notification.setNotifType(type);
        notification.setNotifSubject(subject);
        notification.setNotifMessage(message);
        notification.setNotifContent(content);
        notification.setNotifTime(time);
        notifications.insertNotification(Rombongans.db(), notification);
    }

    private void open() {
        // setup runs the activity through resume, so the adapter is filled from the database
        // before settle lets pending work finish.
        screen = Robolectric.buildActivity(RombonganNotificationList.class).setup().get();
        list = (ListView) screen.findViewById(R.id.list_rombongan);
        Rombongans.settle(100);
    }

    /**
     * getChildAt counts visible rows, which match adapter positions only while the list is
     * unscrolled, as it is with two rows.
     */
    private View row(int position) {
        return list.getChildAt(position);
    }

    /**
     * Reads the flag fresh from the database on each call, so it sees writes the screen made after
     * open; an unknown subject fails the test instead of returning false.
     */
    private boolean read(String subject) {
        for (Notification n : notifications.getRombonganNotification(Rombongans.db())) {
            if (n.getNotifSubject().equals(subject)) return n.isRead();
        }
        throw new AssertionError(subject);
    }

    /**
     * Returns null while no snackbar is shown, so the idleUntil conditions keep polling instead of
     * throwing.
     */
    private String snackbar() {
        TextView text = (TextView) screen.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private void answerInvitation(int button) {
        // Position 1 is the invitation, the older of the two rows.
        shadowOf(list).performItemClick(1);
        Rombongans.settle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms that this is the invitation prompt before pressing, so a wrong click target
        // fails here rather than at a server check.
        assertTrue(Rombongans.texts(dialog.getWindow().getDecorView()).contains("Terima Ajakan?"));
        dialog.getButton(button).performClick();
    }

    private int status(String userId) {
        // Returns the status of the user's first member row on the server. Accepting sets 1 and
        // rejecting sets -1 in the tests below; a missing user fails the test.
        for (JsonObject member : backends.server().table("rombongan_member")) {
            if (member.get("user_id").getAsString().equals(userId)) return member.get("status").getAsInt();
        }
        throw new AssertionError(userId);
    }

    @Test
    public void listsTheGroupNotificationsNewestFirstUnreadInBold() {
        open();

        // Both stored notifications appear. Row 0 is the newer comment notice, showing its
        // subject, message and time in that order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(Arrays.asList("77", "Siti Rahayu menulis komentar pada berita yang anda ikuti", "2024-04-08 09:00:00"),
                Rombongans.texts(row(0)));
        assertEquals("Undangan rombongan", Rombongans.texts(row(1)).get(0));
        // The invitation is still unread, so its subject is bold.
        assertEquals(Typeface.BOLD, ((TextView) row(1).findViewById(R.id.notif_subject)).getTypeface().getStyle());
        assertEquals(View.GONE, screen.findViewById(R.id.empty_notif_tv).getVisibility());
    }

    @Test
    public void acceptingAnInvitationJoinsTheGroup() {
        open();

        answerInvitation(DialogInterface.BUTTON_POSITIVE);

        // Waits up to ten seconds for the server reply and the snackbar it leads to.
        assertTrue(Backends.idleUntil(() -> "Anda telah tergabung dalam rombongan!".equals(snackbar()), 10000));
        assertEquals(1, status("4"));
        assertTrue(read("Undangan rombongan"));
        String token = SessionChat.getTokenMobile(screen);
        // Joining also subscribes the device's token to the topic of group 1. That happens
        // asynchronously, hence a second wait.
        assertTrue(Backends.idleUntil(() -> GcmPubSub.getInstance(screen).getTopics(token).contains("/topics/rombonganPETAMUDIK1"), 5000));
        // Once the invitation is read its subject is no longer bold; a null typeface also counts
        // as not bold.
        assertFalse(((TextView) row(1).findViewById(R.id.notif_subject)).getTypeface() != null
                && ((TextView) row(1).findViewById(R.id.notif_subject)).getTypeface().isBold());
    }

    @Test
    public void rejectingAnInvitationDeclinesIt() {
        open();

        answerInvitation(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(Backends.idleUntil(() -> "Proses penolakan rombongan berhasil!".equals(snackbar()), 10000));
        assertEquals(-1, status("4"));
        assertTrue(read("Undangan rombongan"));
    }

    @Test
    public void anAnswerThatCannotReachTheServerLeavesTheInvitationOpen() {
        open();
        // Stopping the server before the click makes the answer's request fail.
        backends.server().stop();

        answerInvitation(DialogInterface.BUTTON_POSITIVE);

        // The forty second wait leaves room for the request to time out before the error snackbar
        // shows.
        assertTrue(Backends.idleUntil(() -> "Proses gagal, silahkan cek koneksi Anda.".equals(snackbar()), 40000));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The latest dialog is now the progress dialog shown during the request, and it must be
        // gone after the failure.
        assertFalse(progress.isShowing());
        // The invitation stays unread, so it can still be answered later.
        assertFalse(read("Undangan rombongan"));
    }

    @Test
    public void aCommentNoticeOpensItsNewsItem() {
        open();

        // Position 0 is the comment notice.
        shadowOf(list).performItemClick(0);

        List<Intent> sent = shadowOf(screen.getApplication()).getBroadcastIntents();
        // Takes the last broadcast sent, which is the one the click sent.
        Intent detail = sent.get(sent.size() - 1);
        assertEquals("com.gallador.mobile.pandumudikpreview.ReceiveDetailBeritaFromChat", detail.getAction());
        assertEquals("77", detail.getStringExtra("infoID"));
        // The notice is found by its subject, 77, and the click marks it read.
        assertTrue(read("77"));
    }

    @Test
    public void deleteAllEmptiesTheList() {
        open();

        // This only opens a confirmation; nothing is deleted until the positive button is pressed.
        shadowOf(screen).clickMenuItem(R.id.action_hapus_notif);
        Rombongans.settle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Rombongans.settle(100);

        assertEquals(0, list.getAdapter().getCount());
        // With no rows, the empty-list label is shown in place of the list.
        assertTrue(screen.findViewById(R.id.empty_notif_tv).isShown());
        assertTrue(notifications.getRombonganNotification(Rombongans.db()).isEmpty());
    }
}
