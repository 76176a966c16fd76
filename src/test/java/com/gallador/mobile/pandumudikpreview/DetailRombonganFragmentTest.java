/*
 * These tests cover a group's detail tab, driven in Robolectric against the local backend.
 * openGroup logs in, opens the group from the group list and builds the tab from that intent. It
 * then waits for the "Anggota (n)" header, which shows the member count fetched from the server.
 * Assertions read the tab's rows and dialogs, the server tables and the local tracking and group
 * tables. The list screen and its intent are kept in fields so delete and leave tests can hand the
 * tab's result back to that list and check that the group drops out.
 */
package com.gallador.mobile.pandumudikpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.db.contract.RombonganContract;
import com.gallador.db.contract.TrackingContract;
import com.gallador.db.model.Rombongan;
import com.gallador.db.model.RombonganTracking;
import com.gallador.mobile.chat.util.SessionChat;
import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.google.android.gms.gcm.GcmPubSub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A group's detail tab: members and positions, reload, rename, members in and out, delete, leave. */
@RunWith(RobolectricTestRunner.class)
public class DetailRombonganFragmentTest {

    @Rule public final Backends backends = new Backends();

    /**
     * Set by openGroup. Delete and leave tests feed the tab's result back to this list screen.
     */
    private MainRombonganActivity list;
    /**
     * The intent that opened the tab. receiveResult matches the result to it.
     */
    private Intent opened;

    /** Logs in, opens the group from the list and waits until its detail shows n members. */
    private TabRombongan openGroup(String userId, int members) throws Exception {
        Rombongans.logIn(backends.server(), userId);
        list = Rombongans.groupList("Mudik Keluarga Santoso");
        opened = Rombongans.open(list, "Mudik Keluarga Santoso");
        TabRombongan tab = Robolectric.buildActivity(TabRombongan.class, opened).setup().get();
        // The member count in the header is the sign that the detail fetch finished. For example,
        // 4 seeded members give "Anggota (4)".
        assertTrue(Backends.idleUntil(() -> texts(tab).contains("Anggota (" + members + ")"), 10000));
        return tab;
    }

    private static List<String> texts(TabRombongan tab) {
        // Reading from the root view takes in the whole window, so the header and the group name
        // outside the list are included.
        return Rombongans.texts(tab.findViewById(R.id.listViewDetail).getRootView());
    }

    /** The member rows as they show: name, status, last position. */
    private static List<List<String>> rows(TabRombongan tab) {
        // Only rows the ListView has created as children are read.
        ListView members = (ListView) tab.findViewById(R.id.listViewDetail);
        List<List<String>> rows = new ArrayList<List<String>>();
        for (int i = 0; i < members.getChildCount(); i++) rows.add(Rombongans.texts(members.getChildAt(i)));
        return rows;
    }

    private static View row(TabRombongan tab, String name) {
        ListView members = (ListView) tab.findViewById(R.id.listViewDetail);
        for (int i = 0; i < members.getChildCount(); i++) {
            // Returns the first row with a text equal to the name. If there is none, it fails and
            // lists every row.
            if (Rombongans.texts(members.getChildAt(i)).contains(name)) return members.getChildAt(i);
        }
        throw new AssertionError(name + " not in " + rows(tab));
    }

    private static AlertDialog answer(int button) {
        // The cast fails if the latest dialog is not a support AlertDialog. The dialog is returned
        // so callers can inspect it after the click.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        Rombongans.settle(50);
        return dialog;
    }

    private static boolean dialogShows(String text) {
        // Unlike the check in the news test, this needs one text equal to the whole string, not a
        // fragment.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Rombongans.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text);
    }

    private static String snackbar(Activity activity) {
        Rombongans.settle(100);
        TextView text = (TextView) activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        // Returns null when no snackbar view is in the window.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void showsTheGroupItsMembersAndTheirLastPositions() throws Exception {
        // User 1 is the group's moderator, and the group holds 4 members.
        TabRombongan tab = openGroup("1", 4);

        assertEquals("Mudik Keluarga Santoso", ((TextView) tab.findViewById(R.id.textViewNamaRombongan)).getText().toString());
        assertEquals("Mudik Keluarga Santoso", tab.getTitle().toString());
        // The expected label comes from the app's own date helper, applied to the seeded tracking
        // time, so it matches whatever day the test runs.
        String dayOfSeeds = com.gallador.mobile.pandumudikpreview.util.CustomDateUtils.getRelativeDate(
                Backend.seconds("2024-04-08 07:30:00") * 1000);
        // The pending member shows a waiting status and no position. The moderator row carries an
        // extra "moderator" label.
        assertEquals(Arrays.asList(
                Arrays.asList("Dewi Lestari", "menunggu persetujuan"),
                Arrays.asList("Agus Setiawan", "Lokasi Terakhir " + dayOfSeeds),
                Arrays.asList("Siti Rahayu", "Lokasi Terakhir " + dayOfSeeds),
                Arrays.asList("Budi Santoso", "moderator", "Lokasi Terakhir " + dayOfSeeds)), rows(tab));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.InfoMap).getVisibility());
        // each active member's newest position, kept for the map
        List<RombonganTracking> kept = new TrackingContract().getListRombonganTracking(Rombongans.db(), "1");
        // Three rows means one per active member. The pending member has no tracked position.
        assertEquals(3, kept.size());
        for (RombonganTracking position : kept) {
            if (position.getUserId().equals("2")) assertEquals("-6.7061", position.getLat());
        }
    }

    @Test
    public void reloadFetchesThePositionsAgain() throws Exception {
        TabRombongan tab = openGroup("1", 4);
        // After opening, the server gains a position for user 4, the fourth member row turns
        // status 1, and user 2 gets a newer position.
        backends.server().table("rombongan_tracking").add(Backend.obj("id", "9", "user_id", "4",
                "latitude", "-6.9214", "longitude", "107.6071", "location_provider", "2", "tracking_time", "2024-04-08 09:00:00"));
        backends.server().table("rombongan_member").get(3).addProperty("status", 1);
        backends.server().table("rombongan_tracking").add(Backend.obj("id", "10", "user_id", "2",
                "latitude", "-6.8000", "longitude", "108.2000", "location_provider", "1", "tracking_time", "2024-04-08 10:00:00"));

        shadowOf(tab).clickMenuItem(R.id.action_reload_info_rombongan);

        // After reload there are four kept positions, so the added position is now stored too.
        assertTrue(Backends.idleUntil(() -> new TrackingContract().getListRombonganTracking(Rombongans.db(), "1").size() == 4, 10000));
        assertEquals("2", new TrackingContract().getListRombonganTracking(Rombongans.db(), "1").get(0).getUserId());
        // User 2's newest position leads the list, with the latitude from the 10:00 entry.
        assertEquals("-6.8000", new TrackingContract().getListRombonganTracking(Rombongans.db(), "1").get(0).getLat());
    }

    @Test
    public void theModeratorRenamesTheGroup() throws Exception {
        TabRombongan tab = openGroup("1", 4);

        tab.findViewById(R.id.imageButtonEditNamaRombongan).performClick();
        Rombongans.settle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rename dialog opens pre-filled with the current name.
        TextInputEditText name = (TextInputEditText) dialog.findViewById(R.id.namaRmb);
        assertEquals("Mudik Keluarga Santoso", name.getText().toString());
        name.setText("Mudik Bareng Santoso");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TextView shown = (TextView) tab.findViewById(R.id.textViewNamaRombongan);
        assertTrue(Backends.idleUntil(() -> shown.getText().toString().equals("Mudik Bareng Santoso"), 10000));
        // The server's group row now carries the new name.
        assertEquals("Mudik Bareng Santoso", backends.server().find("rombongan", "id", "1").get("group_name").getAsString());
        Rombongan kept = new RombonganContract().getOneRombongan(Rombongans.db(), "1");
        assertEquals("Mudik Bareng Santoso", kept.getRombonganName());
        // the update time is the server's, not the creation time
        assertEquals(String.valueOf(Backend.seconds(backends.server().find("rombongan", "id", "1").get("updated_time").getAsString())),
                kept.getUpdatedTime());
        // Comparing creation and update times shows the local copy took the server's update time
        // rather than keeping the creation time.
        assertNotEquals(kept.getCreatedTime(), kept.getUpdatedTime());
    }

    @Test
    public void onlyTheModeratorMayRenameAddOrRemove() throws Exception {
        // User 2 is an ordinary member of the same group.
        TabRombongan tab = openGroup("2", 4);

        // The header buttons become INVISIBLE and keep their space, while the row's delete button
        // becomes GONE.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.imageButtonEditNamaRombongan).getVisibility());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.imageButtonAddMember).getVisibility());
        assertEquals(View.GONE, row(tab, "Agus Setiawan").findViewById(R.id.imageButtonDeleteMember).getVisibility());
        assertFalse(Rombongans.menu(tab).findItem(R.id.action_hapus_rombongan).isVisible());
        assertTrue(Rombongans.menu(tab).findItem(R.id.action_keluar_rombongan).isVisible());
    }

    @Test
    public void addingAMemberOpensTheSearchAndReloadsOnReturn() throws Exception {
        TabRombongan tab = openGroup("1", 4);

        tab.findViewById(R.id.imageButtonAddMember).performClick();
        Intent search = shadowOf(tab).getNextStartedActivity();
        assertEquals(TambahMemberRombonganActivity.class.getName(), search.getComponent().getClassName());
        // The search screen receives the group id under the extra "idRombongan".
        assertEquals("1", search.getStringExtra("idRombongan"));

        // the search screen invited Rudi
        backends.server().table("rombongan_member").add(Backend.obj("group_id", "1", "user_id", "5", "status", 0,
                "is_moderator", 0, "date_add", "2024-04-09 08:00:00"));
        // Returning RESULT_OK to the tab makes it fetch the detail again, which picks up the
        // invited row.
        shadowOf(tab).receiveResult(search, Activity.RESULT_OK, null);

        assertTrue(Backends.idleUntil(() -> texts(tab).contains("Anggota (5)"), 10000));
        // The invited member lists first, with a waiting status.
        assertEquals(Arrays.asList("Rudi Hartono", "menunggu persetujuan"), rows(tab).get(0));
    }

    @Test
    public void aFullGroupTakesNoMoreMembers() throws Exception {
        // A fifth member row is seeded before opening, so the group starts at five.
        backends.server().table("rombongan_member").add(Backend.obj("group_id", "1", "user_id", "5", "status", 0,
                "is_moderator", 0, "date_add", "2024-04-09 08:00:00"));
        TabRombongan tab = openGroup("1", 5);

        tab.findViewById(R.id.imageButtonAddMember).performClick();

        // At five members, tapping add starts nothing and shows the notice in a snackbar.
        assertNull(shadowOf(tab).getNextStartedActivity());
        assertEquals(tab.getString(R.string.max_member_notice), snackbar(tab));
    }

    @Test
    public void theModeratorRemovesAMember() throws Exception {
        TabRombongan tab = openGroup("1", 4);

        row(tab, "Agus Setiawan").findViewById(R.id.imageButtonDeleteMember).performClick();
        Rombongans.settle(100);
        answer(DialogInterface.BUTTON_POSITIVE);

        assertTrue(Backends.idleUntil(() -> texts(tab).contains("Anggota (3)"), 10000));
        assertFalse(texts(tab).contains("Agus Setiawan"));
        // The server no longer holds a membership row for user 3.
        assertNull(backends.server().find("rombongan_member", "user_id", "3"));
    }

    @Test
    public void aMembersLastPositionShowsWithItsStreet() throws Exception {
        TabRombongan tab = openGroup("1", 4);

        // Tapping a member row opens a dialog with that member's last position.
        row(tab, "Budi Santoso").performClick();

        assertTrue(Backends.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView where = (TextView) dialog.findViewById(R.id.textViewLocationLatLngRombonganInfoDetail);
        // The wait ends once a second line, the address, has been appended after the coordinates.
        assertTrue(Backends.idleUntil(() -> where.getText().toString().contains("\n"), 10000));
        assertEquals("-6.2251, 106.8002\nJalan Jenderal Sudirman, Jakarta Selatan, DKI Jakarta, Indonesia", where.getText().toString());
        assertEquals("Budi Santoso", ((TextView) dialog.findViewById(R.id.textViewNamaRombonganInfoDetail)).getText().toString());
        // The time is formatted with the app's own long Indonesian date helper, applied to the
        // seeded tracking time.
        assertEquals(com.gallador.mobile.pandumudikpreview.util.CustomDateUtils.getExactDateLongIndonesia(
                Backend.seconds("2024-04-08 07:30:00") * 1000),
                ((TextView) dialog.findViewById(R.id.textViewTimeRombonganInfoDetail)).getText().toString());
    }

    @Test
    public void theModeratorDeletesTheGroupAndTheListDropsIt() throws Exception {
        TabRombongan tab = openGroup("1", 4);
        // The device's messaging token is read so the test can check which topics it subscribes
        // to.
        String token = SessionChat.getTokenMobile(tab);
        // Opening the group subscribes the device to at least one topic.
        assertTrue(Backends.idleUntil(() -> !GcmPubSub.getInstance(tab).getTopics(token).isEmpty(), 5000));

        shadowOf(tab).clickMenuItem(R.id.action_hapus_rombongan);
        Rombongans.settle(100);
        // Confirming the deletion runs the server call. The success dialog follows, and its
        // neutral button closes the tab.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Backends.idleUntil(() -> dialogShows(tab.getString(R.string.menghapus_rombongan_notice_success)), 10000));
        answer(DialogInterface.BUTTON_NEUTRAL);

        assertTrue(tab.isFinishing());
        assertNull(backends.server().find("rombongan", "id", "1"));
        // Deleting the group unsubscribes every topic for this token.
        assertTrue(Backends.idleUntil(() -> GcmPubSub.getInstance(tab).getTopics(token).isEmpty(), 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(tab).getResultCode());
        // Handing the tab's result to the list makes the list drop the group.
        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, shadowOf(tab).getResultIntent());
        assertTrue(Backends.idleUntil(() -> Rombongans.names(list).isEmpty(), 10000));
        // The local group table is emptied as well.
        assertTrue(new RombonganContract().getListRombongan(Rombongans.db()).isEmpty());
    }

    @Test
    public void aMemberLeavesTheGroup() throws Exception {
        TabRombongan tab = openGroup("2", 4);

        shadowOf(tab).clickMenuItem(R.id.action_keluar_rombongan);
        Rombongans.settle(100);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Backends.idleUntil(() -> dialogShows(tab.getString(R.string.keluar_rombongan_notice_success)), 10000));
        answer(DialogInterface.BUTTON_NEUTRAL);

        assertTrue(tab.isFinishing());
        // The leave result names the group the member left.
        assertEquals("1", shadowOf(tab).getResultIntent().getStringExtra("id_rombongan"));
        Backend server = backends.server();
        for (com.google.gson.JsonObject member : server.table("rombongan_member")) {
            // On the server, the leaving member's row turns status -2 instead of being removed.
            if (member.get("user_id").getAsString().equals("2")) assertEquals(-2, member.get("status").getAsInt());
        }
        // Handing the leave result to the list drops the group from the list as well.
        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, shadowOf(tab).getResultIntent());
        assertTrue(Backends.idleUntil(() -> Rombongans.names(list).isEmpty(), 10000));
    }
}
