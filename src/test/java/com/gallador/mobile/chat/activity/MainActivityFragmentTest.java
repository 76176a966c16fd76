/*
 * Opens a group's screen on its chat tab against the test backend. It checks the chat list's rows,
 * the number of messages stored per topic, and what reaches the server's chat_message table.
 * Incoming messages are injected as pushes and awaited until the stored count rises. Outgoing ones
 * are typed, their started services are run by the test, and the server's recorded send is
 * inspected, with a simulated delivery bringing them back through the topic. Setup logs in seeded
 * user 1 with a display name and stores the device id and token in the chat session.
 */
package com.gallador.mobile.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.MessageUserContract;
import com.gallador.db.util.RegisterTable;
import com.gallador.login.session.Session;
import com.gallador.mobile.chat.util.SessionChat;
import com.gallador.mobile.pandumudikpreview.DetailBeritaActivity;
import com.gallador.mobile.pandumudikpreview.MainRombonganActivity;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.TabRombongan;
import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.gallador.testing.Pushes;
import com.gallador.testing.Screens;
import com.google.android.gms.iid.InstanceID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A group's chat tab (TabRombongan page 1): its messages, sending, sharing, incoming, clearing. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityFragmentTest {

    @Rule public final Backends backends = new Backends();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Seconds since the epoch, the unit the pushes carry; received messages are dated 120 s before
     * this, so the age text on their rows is fixed for the assertions.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void logIn() throws Exception {
        Backend server = backends.server();
        Session.newInstance(app, Session.createIntent("1", server.issueSession("1")))
                .setValue(Session.Field.DISPLAY_NAME, "Budi Santoso");
        // The device id is the platform ANDROID_ID, and the token comes from InstanceID for the
        // app's project number; both go into the chat session before any screen opens.
        SessionChat.setIdMobile(app, Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        SessionChat.setTokenMobile(app, InstanceID.getInstance(app).getToken(app.getString(R.string.project_number), "GCM", null));
    }

    /** The group's screen opened on its chat tab, as the chat notification opens it. */
    private TabRombongan chat(String groupId) {
        // Tab 1 selects the chat page; the information extra is empty here, while the share flow
        // below passes a news id in it.
        Intent open = new Intent(app, TabRombongan.class).putExtra("idRombongan", groupId)
                .putExtra("tab", "1").putExtra("information", "");
        TabRombongan tab = Robolectric.buildActivity(TabRombongan.class, open).setup().get();
        // Idles 100 ms so the stored messages load into the list before rows are read.
        Backends.idleUntil(() -> false, 100);
        return tab;
    }

    private static ListView list(TabRombongan tab) {
        return (ListView) tab.findViewById(R.id.listViewChat);
    }

    /** The texts of each row the chat list shows. */
    private static List<List<String>> rows(TabRombongan tab) {
        ListView list = list(tab);
        // Measuring and laying the list out at 1080 by 1920 makes the ListView create its child
        // views, which it does not do before a layout; only the children laid out are collected.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<List<String>> rows = new ArrayList<List<String>>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(Screens.texts(list.getChildAt(i)));
        return rows;
    }

    /**
     * Counts the rows stored under a topic through the app's DatabaseHelper with the registered
     * contracts; the cursor is closed even if counting throws.
     */
    private int stored(String groupId) {
        Cursor c = new MessageUserContract().getMessageByTopic(DatabaseHelper.getInstance(app,
                RegisterTable.getInstance().getContracts()).getReadableDatabase(), groupId);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** Another member's message pushed to the group's topic, once stored. */
    private void received(String groupId, String name, String text) throws Exception {
        int before = stored(groupId);
        // The sender's device id is built from the name's hash, so each sender name gets its own
        // id, and the message is timed 120 s in the past.
        Pushes.chatPush(groupId, Pushes.chat("DEV-" + name.hashCode(), name, groupId, text, now - 120));
        // The push is handled asynchronously, so the wait ends once exactly one more row is stored
        // for the topic.
        assertTrue(Backends.idleUntil(() -> stored(groupId) == before + 1, 10000));
    }

    private void send(TabRombongan tab, String text) {
        ((EditText) tab.findViewById(R.id.chatText)).setText(text);
        tab.findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void theTabShowsTheStoredMessagesOfItsGroupOnly() throws Exception {
        received("1", "Siti Rahayu", "Sudah sampai mana?");
        received("2", "Rudi Hartono", "Pesan rombongan lain");

        TabRombongan tab = chat("1");

        List<List<String>> rows = rows(tab);
        assertEquals(1, rows.size());
        // The group 2 message is stored but not shown; the single row holds sender, text and the
        // relative time for 120 s ago.
        assertEquals(Arrays.asList("Siti Rahayu", "Sudah sampai mana?", "2 menit lalu"), rows.get(0));
    }

    @Test
    public void aMessageSentShowsSendingThenSentWhenItComesBackThroughTheGroupTopic() throws Exception {
        TabRombongan tab = chat("1");

        send(tab, "Kami di rest area KM 57");

        // The row appears at once with the own-message label and the sending state, the input is
        // cleared, and the message is already stored before any server call.
        assertEquals(Arrays.asList(Arrays.asList("Saya", "Kami di rest area KM 57", "mengirim")), rows(tab));
        assertEquals("", ((EditText) tab.findViewById(R.id.chatText)).getText().toString());
        assertEquals(1, stored("1"));
        // Sending runs in a started service, which Robolectric does not start by itself, so the
        // test runs it.
        Screens.runStartedServices();
        List<com.google.gson.JsonObject> sent = backends.server().table("chat_message");
        assertTrue(Backends.idleUntil(() -> sent.size() == 1, 10000));
        // The topic is the group id appended to a fixed prefix: group 1 gives
        // /topics/rombonganPETAMUDIK1.
        assertEquals("/topics/rombonganPETAMUDIK1", Backend.text(sent.get(0), "to"));
        JSONObject message = new JSONObject(Backend.text(sent.get(0), "message"));
        assertEquals("Budi Santoso", message.getJSONObject("msg_account").getString("acc_username"));

        // GCM brings it back to every member of the topic, this device too
        Pushes.deliverChat(backends.server());

        // On delivery the existing row switches to the sent state instead of a second row
        // appearing, and the stored count stays at 1.
        assertTrue(Backends.idleUntil(() -> rows(tab).equals(Arrays.asList(
                Arrays.asList("Saya", "Kami di rest area KM 57", "terkirim"))), 10000));
        assertEquals(1, stored("1"));
        // no notification for one's own message
        assertTrue(shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }

    @Test
    public void aMessageTheServerDoesNotTakeIsShownAsFailed() {
        TabRombongan tab = chat("1");
        // With the server stopped the send fails; the wait allows 40 s, longer than the others,
        // for the failure to show.
        backends.server().stop();

        send(tab, "Halo");
        Screens.runStartedServices();

        assertTrue(Backends.idleUntil(() -> rows(tab).equals(Arrays.asList(Arrays.asList("Saya", "Halo", "failed"))), 40000));
        // A newly built screen reads the failed state from the database, so the state is stored
        // and not only shown.
        TabRombongan reopened = chat("1");
        assertEquals(Arrays.asList(Arrays.asList("Saya", "Halo", "failed")), rows(reopened));
    }

    @Test
    public void aUserWithoutADisplayNameChatsAsUnknown() throws Exception {
        // a phone login stores no display name until the profile has loaded
        Session.getInstance(app).setValue(Session.Field.DISPLAY_NAME, null);
        TabRombongan tab = chat("1");

        send(tab, "Halo");
        Screens.runStartedServices();

        List<com.google.gson.JsonObject> sent = backends.server().table("chat_message");
        assertTrue(Backends.idleUntil(() -> sent.size() == 1, 10000));
        // With no display name the send uses Unknown as the account name.
        assertEquals("Unknown", new JSONObject(Backend.text(sent.get(0), "message"))
                .getJSONObject("msg_account").getString("acc_username"));
    }

    @Test
    public void aNewsItemSharedToAGroupIsSentOnceAndShownAsACard() throws Exception {
        Intent share = new Intent(app, MainRombonganActivity.class).putExtra("share", true)
                .putExtra("information", "2").putExtra("infoTitle", "Jalur Nagreg lancar")
                .putExtra("infoAddress", "Jalur Nagreg, Bandung").putExtra("infoImage", "upload/berita/nagreg.png");
        MainRombonganActivity groups = Robolectric.buildActivity(MainRombonganActivity.class, share).setup().get();
        ListView groupList = (ListView) groups.findViewById(R.id.listViewRombongan);
        // Waits until the group list loaded from the server holds exactly one group before tapping
        // it.
        assertTrue(Backends.idleUntil(() -> groupList.getAdapter() != null && groupList.getAdapter().getCount() == 1, 10000));
        shadowOf(groupList).performItemClick(0);
        // The tap starts the group screen with an Intent that must carry the share on, since the
        // chat row below shows the news card without the test adding it.
        Intent open = shadowOf(groups).getNextStartedActivity();

        ActivityController<TabRombongan> controller = Robolectric.buildActivity(TabRombongan.class, open).setup();
        Backends.idleUntil(() -> false, 100);
        TabRombongan tab = controller.get();
        assertEquals(Arrays.asList(Arrays.asList("Saya", "INFO TERKINI", "Jalur Nagreg lancar", "Jalur Nagreg, Bandung",
                "Lihat berita", "mengirim")), rows(tab));
        NetworkImageView image = (NetworkImageView) list(tab).getChildAt(0).findViewById(R.id.imageInfo);
        // NetworkImageView keeps its URL in the private field mUrl, read by reflection to check
        // that the relative image path was joined to the local server's address and port.
        java.lang.reflect.Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        assertEquals("http://127.0.0.1:" + backends.server().port() + "/upload/berita/nagreg.png", url.get(image));

        Screens.runStartedServices();
        List<com.google.gson.JsonObject> sent = backends.server().table("chat_message");
        assertTrue(Backends.idleUntil(() -> sent.size() == 1, 10000));
        // msg_share_info holds JSON as a string inside the message JSON, so it is parsed twice;
        // its info_id is the shared news id 2.
        JSONObject info = new JSONObject(new JSONObject(Backend.text(sent.get(0), "message")).getString("msg_share_info"));
        assertEquals("2", info.getString("info_id"));

        // turning the screen does not send it again
        controller.recreate();
        // Recreating replays the same Intent with its share extras; after running services and
        // waiting again, there must still be one send and one stored row.
        Backends.idleUntil(() -> false, 200);
        Screens.runStartedServices();
        Backends.idleUntil(() -> false, 500);
        assertEquals(1, sent.size());
        assertEquals(1, stored("1"));
    }

    @Test
    public void messagesArrivingWhileTheChatIsOpenAreAddedForItsGroupOnly() throws Exception {
        TabRombongan tab = chat("1");

        received("1", "Siti Rahayu", "Kami sudah di Cirebon");
        received("2", "Rudi Hartono", "Pesan rombongan lain");

        // The open list updates as pushes are stored; a further 200 ms of idling must still leave
        // the group 2 message out.
        assertTrue(Backends.idleUntil(() -> rows(tab).size() == 1, 5000));
        Backends.idleUntil(() -> false, 200);
        assertEquals(Arrays.asList(Arrays.asList("Siti Rahayu", "Kami sudah di Cirebon", "2 menit lalu")), rows(tab));
    }

    @Test
    public void clearingTheChatDeletesOnlyThisGroupsMessages() throws Exception {
        received("1", "Siti Rahayu", "Sudah sampai mana?");
        received("1", "Agus Setiawan", "Macet di Brebes");
        received("2", "Rudi Hartono", "Pesan rombongan lain");
        TabRombongan tab = chat("1");
        assertEquals(2, rows(tab).size());

        // The menu item only asks for confirmation; the positive button does the delete.
        shadowOf(tab).clickMenuItem(R.id.action_hapus_chat);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backends.idleUntil(() -> false, 100);

        assertTrue(rows(tab).isEmpty());
        // Only topic 1 rows are deleted, and the group 2 message stays stored.
        assertEquals(0, stored("1"));
        assertEquals(1, stored("2"));
    }

    @Test
    public void aLongPressCopiesTheMessageText() throws Exception {
        received("1", "Siti Rahayu", "Rest area KM 102 penuh");
        TabRombongan tab = chat("1");
        // Lays the list out so the first row's view exists for the long press.
        rows(tab);

        list(tab).getChildAt(0).findViewById(R.id.singleMessageContainer).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dg_btn_copy).performClick();

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Rest area KM 102 penuh", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The dialog dismisses itself after copying.
        assertTrue(!dialog.isShowing());
    }

    /** A member's message sharing news item 4, as the share to a group sends it. */
    private void sharedNewsReceived() throws Exception {
        JSONObject message = new JSONObject(Pushes.chat("DEV-SITI", "Siti Rahayu", "1", "INFO TERKINI", now));
        // The share info is built with the app's own converter, so the push has the same form a
        // share sent from the app produces, here with an empty image.
        message.put("msg_share_info", com.gallador.mobile.chat.message.MessageConverter
                .convertInfoToJson("4", "Kecelakaan di Tol Cipali", "Tol Cipali KM 120", ""));
        int before = stored("1");
        // Unlike received, this push carries the modified message JSON as a string.
        Pushes.chatPush("1", message.toString());
        assertTrue(Backends.idleUntil(() -> stored("1") == before + 1, 10000));
    }

    @Test
    public void theSharedNewsItemOpensItsDetail() throws Exception {
        sharedNewsReceived();
        TabRombongan tab = chat("1");
        View card = list(tab).getChildAt(0);
        assertEquals(Arrays.asList("Siti Rahayu", "INFO TERKINI", "Kecelakaan di Tol Cipali", "Tol Cipali KM 120",
                "Lihat berita", "Baru saja"), rows(tab).get(0));

        card.findViewById(R.id.linkBerita).performClick();

        Intent[] opened = {null};
        // Opening the detail is not immediate, so the test polls the activities the app started;
        // the id extra carries news id 4.
        assertTrue(Backends.idleUntil(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
        assertEquals(DetailBeritaActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("4", opened[0].getStringExtra("id_info"));
    }

    @Test
    public void aSharedNewsItemThatCannotBeLoadedIsReported() throws Exception {
        sharedNewsReceived();
        TabRombongan tab = chat("1");
        rows(tab);
        // The server is stopped only after the rows are laid out, so the failure falls on loading
        // the news item.
        backends.server().stop();

        list(tab).getChildAt(0).findViewById(R.id.linkBerita).performClick();

        // The failure shows a toast, and the test waits up to 20 s for its text.
        assertTrue(Backends.idleUntil(() -> "Gagal Memuat Berita, Periksa Koneksi Anda".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertNotNull(tab);
    }
}
