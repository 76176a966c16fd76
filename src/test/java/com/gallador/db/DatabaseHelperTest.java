/*
 * Checks three things on the app database under Robolectric. getInstance returns one shared helper
 * whatever context it is given, creating it builds every table that RegisterTable lists, and
 * onUpgrade throws stored rows away instead of migrating them.
 */
package com.gallador.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallador.db.contract.MessageUserContract;
import com.gallador.db.util.RegisterTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Resetting before and after closes and forgets the singleton, so this test opens a database
     * for its own application and leaves none behind.
     */
    @Before
    public void setUp() throws Exception {
        FreshDatabase.reset();
    }

    @After
    public void tearDown() throws Exception {
        FreshDatabase.reset();
    }

    @Test
    public void oneDatabaseHoldsEveryRegisteredTableAndAnUpgradeRebuildsThem() {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHelper helper = DatabaseHelper.getInstance(app, RegisterTable.getInstance().getContracts());
        // assertSame shows that getInstance keeps one helper across contexts: the base context
        // gets the first instance back.
        assertSame(helper, DatabaseHelper.getInstance(app.getBaseContext(), RegisterTable.getInstance().getContracts()));
        SQLiteDatabase db = helper.getWritableDatabase();

        Set<String> tables = new HashSet<String>();
        // sqlite_master also lists tables that Android adds, such as android_metadata, so the
        // check is containsAll rather than equality.
        Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null);
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList(
                "bagan", "bagan_legend", "list_city", "commercial", "commercial_poi", "commercial_record",
                "commercial_record_media", "gcm_user", "information", "information_draft", "information_media",
                "information_media_draft", "information_media_temp", "information_temp", "kejadian",
                "map_direction", "map_legend", "map_poi", "message_user", "notification", "rombongan",
                "rombongan_member", "rombongan_tracking", "tempat", "tempat_poi", "user_avatar")));
        // Pairs the 26 names with the contract count, so adding a contract fails here until its
        // table is named above.
        assertEquals(26, RegisterTable.getInstance().getContracts().size());

        MessageUserContract messages = new MessageUserContract();
        messages.insert(db, "m1", "g1", "{}");
        // After upgrading from 1 to 2 the inserted message can no longer be found, so the upgrade
        // rebuilds the tables instead of keeping their rows.
        helper.onUpgrade(db, 1, 2);
        Cursor after = messages.getMessageByTopic(db, "g1");
        assertEquals(0, after.getCount());
        after.close();
    }
}
