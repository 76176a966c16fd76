/*
 * Checks how the notification contract stores, lists, counts, marks and deletes rows, using three
 * inserted notifications, two of whose types begin with rombongan. One test walks a fixed
 * sequence. It lists the group notifications newest first and counts unread rows overall and by
 * the rombongan type. It then marks the newest read, lists the point type separately, deletes the
 * group notifications tied to content g1 and recounts.
 */
package com.gallador.db.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.gallador.db.FreshDatabase;
import com.gallador.db.model.Notification;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Pushed notifications stored in the notification table: the group notification list, the unread
 * counts and marking one read.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationContractTest {

    @Rule public final FreshDatabase database = new FreshDatabase();
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        db = database.db();
    }

    /**
     * Builds a notification with a fixed sender and a message derived from the subject, so a row's
     * message can be predicted in later assertions; no id or read flag is set here.
     */
    private static Notification notification(String type, String subject, String content, String time) {
        Notification notification = new Notification();
        notification.setNotifSender("system");
        notification.setNotifSubject(subject);
        notification.setNotifType(type);
        notification.setNotifMessage("message " + subject);
        notification.setNotifContent(content);
        notification.setNotifTime(time);
        return notification;
    }

    @Test
    public void groupNotificationsListNewestFirstAndCountUntilRead() {
        NotificationContract notifications = new NotificationContract();
        notifications.insertNotification(db, notification("rombongan_request", "Undangan", "g1", "1500000100"));
        notifications.insertNotification(db, notification("rombongan_komentar", "Komentar", "77", "1500000200"));
        notifications.insertNotification(db, notification("point", "Poin", "15", "1500000300"));

        // Only the two rombongan types come back, the point row is left out, and the comment row
        // (time 1500000200) sorts ahead of the request (1500000100).
        ArrayList<Notification> group = notifications.getRombonganNotification(db);
        assertEquals(2, group.size());
        Notification newest = group.get(0);
        assertEquals("Komentar", newest.getNotifSubject());
        // The expected id joins subject and time with a hyphen: Komentar and 1500000200 give
        // Komentar-1500000200.
        assertEquals("Komentar-1500000200", newest.getNotifId());
        assertEquals("message Komentar", newest.getNotifMessage());
        assertFalse(newest.isRead());
        // All three rows are unread at this point, including the point notification that the group
        // list excludes.
        assertEquals(3, notifications.countTotalUnreadNotif(db));
        // Counting by rombongan is expected to match both rombongan_request and
        // rombongan_komentar, giving 2.
        assertEquals(2, notifications.countUnreadNotifByType(db, "rombongan"));

        // Marks a row read by the id read back from the list, not by anything set on insert.
        notifications.setIsRead(db, newest.getNotifId());
        assertTrue(notifications.getRombonganNotification(db).get(0).isRead());
        assertEquals(1, notifications.countUnreadNotifByType(db, "rombongan"));
        assertEquals(1, notifications.getNotificationByType(db, "point").size());

        // Only the request row has content g1, so only it goes; the comment row (content 77,
        // already read) stays, leaving one listed row and no unread group rows.
        notifications.deleteNotifRombonganByGroup(db, "g1");
        assertEquals(1, notifications.getRombonganNotification(db).size());
        assertEquals(0, notifications.countUnreadNotifByType(db, "rombongan"));
    }
}
