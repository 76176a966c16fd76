/*
 * Tests the travel-group list against the test backend, logged in as user "1" before every test.
 * The list shows groups cached in the local database first and then replaces them with the
 * server's. Tests seed server tables through Backend, drive the screen through its menu, refresh
 * and dialogs, and read rows and started intents through the Rombongans helpers. Share mode,
 * entered by intent extras, changes the title, hides group creation and sends the chosen group to
 * its chat tab.
 */
package com.gallador.mobile.pandumudikpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.gallador.db.contract.RombonganContract;
import com.gallador.db.contract.RombonganMemberContract;
import com.gallador.db.model.Rombongan;
import com.gallador.mobile.chat.util.SessionChat;
import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.google.android.gms.gcm.GcmPubSub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

/** The list of one's travel groups: cache then server, refresh, create, open, pick for sharing. */
@RunWith(RobolectricTestRunner.class)
public class MainRombonganActivityTest {

    @Rule public final Backends backends = new Backends();

    @Before
    public void logIn() throws Exception {
        // Created groups and memberships below are expected to carry this user id.
        Rombongans.logIn(backends.server(), "1");
    }

    @Test
    public void showsTheCachedGroupsThenTheServersAndSubscribesToTheirTopics() {
        // A group stored only locally, under a name the server does not have, so the cached list
        // can be told apart from the server's.
        Rombongan cached = new Rombongan();
        cached.setRombonganId("9");
        cached.setRombonganName("Rombongan lama");
        cached.setCreatedBy("1");
        new RombonganContract().insert(Rombongans.db(), cached);

        MainRombonganActivity list;
        // The cached name must be asserted inside this block; once the lock is released, the
        // server's answer replaces the list.
        synchronized (backends.server()) { // the replacement answers once the cache is seen
            list = Robolectric.buildActivity(MainRombonganActivity.class).setup().get();
            assertTrue(Backends.idleUntil(() -> Rombongans.names(list).equals(Arrays.asList("Rombongan lama")), 5000));
        }

        // The server's list replaces the cache entirely: the locally seeded group is gone.
        assertTrue(Backends.idleUntil(() -> Rombongans.names(list).equals(Arrays.asList("Mudik Keluarga Santoso")), 10000));
        // the row: name, the active members (newest first) and their count
        assertEquals(Arrays.asList("Mudik Keluarga Santoso", "Agus Setiawan, Siti Rahayu, Budi Santoso", "3"),
                Rombongans.texts(((android.widget.ListView) list.findViewById(R.id.listViewRombongan)).getChildAt(0)));
        // Four members are stored for group "1", one more than the row's active count of three.
        assertEquals(4, new RombonganMemberContract().getListRombonganMember(Rombongans.db(), "1").size());
        String token = SessionChat.getTokenMobile(list);
        // Exactly one topic is subscribed, named after group id 1.
        assertTrue(Backends.idleUntil(() -> GcmPubSub.getInstance(list).getTopics(token)
                .equals(Collections.singleton("/topics/rombonganPETAMUDIK1")), 5000));
    }

    @Test
    public void pullingDownFetchesTheListAgain() {
        MainRombonganActivity list = Rombongans.groupList("Mudik Keluarga Santoso");
        Backend server = backends.server();
        // A second group created by user "2", with user "1" added as an active member (status 1),
        // so it belongs in this user's list.
        server.table("rombongan").add(Backend.obj("id", "2", "group_name", "Arisan RT 05", "create_by", "2",
                "created_time", "2024-04-03 08:00:00", "updated_time", "2024-04-03 08:00:00"));
        server.table("rombongan_member").add(Backend.obj("group_id", "2", "user_id", "1", "status", 1,
                "is_moderator", 0, "date_add", "2024-04-03 09:00:00"));

        // Called directly, as the pull-to-refresh gesture would.
        list.onRefresh();

        // Both groups are listed after the refresh, the added one first.
        assertTrue(Backends.idleUntil(() -> Rombongans.names(list).equals(Arrays.asList("Arisan RT 05", "Mudik Keluarga Santoso")), 10000));
    }

    @Test
    public void createsAGroupWithMeAsItsModerator() {
        MainRombonganActivity list = Rombongans.groupList("Mudik Keluarga Santoso");

        shadowOf(list).clickMenuItem(R.id.add_group_rombongan);
        // Lets the menu handler show its dialog before it is read.
        Rombongans.settle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputEditText) dialog.findViewById(R.id.namaRmb)).setText("Mudik Lebaran");
        // The positive button submits the name typed into the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Backends.idleUntil(() -> Rombongans.names(list).contains("Mudik Lebaran"), 10000));
        Backend server = backends.server();
        // The new group's server id, used to read its members locally.
        String id = server.find("rombongan", "group_name", "Mudik Lebaran").get("id").getAsString();
        assertEquals("1", server.find("rombongan", "group_name", "Mudik Lebaran").get("create_by").getAsString());
        // The creator is stored as the group's moderator.
        assertEquals(1, new RombonganMemberContract().getListRombonganMember(Rombongans.db(), id).get(0).getIsModerator());
    }

    @Test
    public void aSixthOwnGroupIsNotOffered() {
        Backend server = backends.server();
        // Four more groups, ids 2 to 5, created and moderated by user "1"; together with the
        // seeded group the list holds five.
        for (int i = 2; i <= 5; i++) {
            server.table("rombongan").add(Backend.obj("id", "" + i, "group_name", "Rombongan " + i, "create_by", "1",
                    "created_time", "2024-04-0" + i + " 08:00:00", "updated_time", "2024-04-0" + i + " 08:00:00"));
            server.table("rombongan_member").add(Backend.obj("group_id", "" + i, "user_id", "1", "status", 1,
                    "is_moderator", 1, "date_add", "2024-04-0" + i + " 08:00:00"));
        }
        // groupList waits for these five names in this order.
        MainRombonganActivity list = Rombongans.groupList("Rombongan 5", "Rombongan 4", "Rombongan 3", "Rombongan 2", "Mudik Keluarga Santoso");

        shadowOf(list).clickMenuItem(R.id.add_group_rombongan);
        Rombongans.settle(100);

        // At the limit no creation dialog opens at all; a snackbar explains instead.
        assertNull(ShadowDialog.getLatestDialog());
        TextView snackbar = (TextView) list.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(list.getString(R.string.max_rombongan_notice), snackbar.getText().toString());
    }

    @Test
    public void opensAGroupOnItsDetailTab() {
        MainRombonganActivity list = Rombongans.groupList("Mudik Keluarga Santoso");

        Intent open = Rombongans.open(list, "Mudik Keluarga Santoso");

        assertEquals(TabRombongan.class.getName(), open.getComponent().getClassName());
        // Outside share mode the group opens on tab "0" with empty information.
        assertEquals("1", open.getStringExtra("idRombongan"));
        assertEquals("0", open.getStringExtra("tab"));
        assertEquals("", open.getStringExtra("information"));
    }

    @Test
    public void inShareModeTheChosenGroupOpensOnItsChatWithTheNews() {
        // Share mode with a news item's id, title, address and an empty image.
        Intent share = new Intent(Rombongans.app(), MainRombonganActivity.class).putExtra("share", true)
                .putExtra("information", "77").putExtra("infoTitle", "Jalur Pantura padat")
                .putExtra("infoAddress", "Brebes").putExtra("infoImage", "");
        MainRombonganActivity list = Robolectric.buildActivity(MainRombonganActivity.class, share).setup().get();
        assertTrue(Backends.idleUntil(() -> Rombongans.names(list).equals(Arrays.asList("Mudik Keluarga Santoso")), 10000));
        // Share mode retitles the screen and hides the create menu item.
        assertEquals("Pilih Rombongan", list.getSupportActionBar().getTitle().toString());
        assertFalse(Rombongans.menu(list).findItem(R.id.add_group_rombongan).isVisible());

        Intent open = Rombongans.open(list, "Mudik Keluarga Santoso");

        // The chosen group opens on tab "1" and carries the news item's extras through.
        assertEquals("1", open.getStringExtra("tab"));
        assertEquals("77", open.getStringExtra("information"));
        assertEquals("Jalur Pantura padat", open.getStringExtra("infoTitle"));
        assertEquals("Brebes", open.getStringExtra("infoAddress"));
    }
}
