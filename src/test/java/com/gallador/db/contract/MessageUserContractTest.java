/*
 * Exercises the chat message contract and the device chat account contract against the database
 * the JUnit rule supplies, under Robolectric. One test inserts three messages across two topics
 * and reads topic g1 back. It updates one row by id and deletes g1, checking that g2 survives. It
 * then checks that the account lookup goes from absent to present once a row is inserted, and that
 * a token update reports one changed row.
 */
package com.gallador.db.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallador.db.FreshDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Group chat messages (message_user) kept per group topic, and the device's chat account
 * (gcm_user).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageUserContractTest {

    @Rule public final FreshDatabase database = new FreshDatabase();
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        db = database.db();
    }

    /**
     * Reads the JSON content column of the cursor's current row, so the caller must move the
     * cursor onto a row first; on a cursor still before its first row the read fails.
     */
    private static String text(Cursor c) {
        return c.getString(c.getColumnIndex(MessageUserContract.MessageUser.COLUMN_NAME_MESSAGE_CONTENT));
    }

    @Test
    public void messagesOfAGroupAreReadUpdatedAndClearedByTopic() {
        MessageUserContract messages = new MessageUserContract();
        // Insert returns the new row id, so a positive value means the row was stored.
        assertTrue(messages.insert(db, "m1", "g1", "{\"text\":\"halo\",\"state\":\"Mengirim\"}") > 0);
        messages.insert(db, "m2", "g1", "{\"text\":\"sampai mana?\"}");
        messages.insert(db, "m3", "g2", "{\"text\":\"lain grup\"}");

        Cursor g1 = messages.getMessageByTopic(db, "g1");
        assertEquals(2, g1.getCount());
        g1.moveToFirst();
        assertEquals("{\"text\":\"halo\",\"state\":\"Mengirim\"}", text(g1));
        g1.close();

        assertEquals(1, messages.updateById(db, "m1", "{\"text\":\"halo\",\"state\":\"Terkirim\"}"));
        Cursor m1 = messages.getMessageById(db, "m1");
        m1.moveToFirst();
        assertEquals("{\"text\":\"halo\",\"state\":\"Terkirim\"}", text(m1));
        m1.close();

        // Two rows go because m1 and m2 share topic g1, while m3 under g2 must remain, which shows
        // the delete is scoped by topic alone.
        assertEquals(2, messages.deleteByTopic(db, "g1"));
        Cursor g2 = messages.getMessageByTopic(db, "g2");
        assertEquals(1, g2.getCount());
        g2.close();

        GcmUserContract accounts = new GcmUserContract();
        assertFalse(accounts.isAny(db, "device-1"));
        accounts.insert(db, "device-1", "user-1", "token-a");
        assertTrue(accounts.isAny(db, "device-1"));
        assertEquals(1, accounts.update(db, "device-1", "token-b"));
    }
}
