/*
 * These tests drive the news detail screen in Robolectric against a local backend held by the
 * Backends rule. Most tests open the news hub's preview, tap a slot, take the intent the preview
 * started, and build the detail from it. They then poll with Backends.idleUntil until the
 * asynchronous loads land. The tests cover the extras the preview passes, the loaded text and
 * media, the category and place dialogs across recreation, comment posting under three session
 * states, sharing into a group chat, and loading an item by id when the intent is built by hand.
 */
package com.gallador.mobile.pandumudikpreview;

import static com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.BeritaScreens.openFromHub;
import static com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.BeritaScreens.previewList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.login.session.Session;
import com.gallador.mobile.chat.message.MessageConverter;
import com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.BeritaActivity;
import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.gallador.testing.Screens;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The news detail, opened from the preview: the item, its media, its comments and its share into a group. */
@RunWith(RobolectricTestRunner.class)
public class DetailBeritaActivityTest {

    /**
     * The rule supplies the server whose port, tables and issued sessions the assertions read,
     * always through backends.server().
     */
    @Rule public final Backends backends = new Backends();

    /** Taps the item in the given slot of the preview's first section and opens what it starts. */
    private DetailBeritaActivity openFromPreview(int slot) {
        // Returns only the live activity. A test that recreates the screen needs the controller
        // from screenFromPreview instead.
        return screenFromPreview(slot).get();
    }

    /**
     * This is the shared path for both openers: hub, preview click, started intent, then the built
     * detail. It returns the controller so a caller can recreate the screen.
     */
    private ActivityController<DetailBeritaActivity> screenFromPreview(int slot) {
        BeritaActivity berita = openFromHub();
        // getChildAt(0) is the preview's first section row, and slot is a view id inside it, such
        // as R.id.firstItemList.
        previewList(berita).getChildAt(0).findViewById(slot).performClick();
        Intent intent = shadowOf(berita).getNextStartedActivity();
        // Checking the target class first means a click that started some other screen fails here,
        // not in the build below.
        assertEquals(DetailBeritaActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume with the preview's own intent, so the screen sees
        // exactly the extras the preview put.
        ActivityController<DetailBeritaActivity> screen = Robolectric.buildActivity(DetailBeritaActivity.class, intent).setup();
        // The body text fills in asynchronously. Waiting up to 10 s for non-empty content lets
        // callers assume a loaded item, and a timeout fails right here.
        assertTrue(Backends.idleUntil(() -> ((TextView) screen.get().findViewById(R.id.detail_berita_content)).length() > 0, 10000));
        return screen;
    }

    /**
     * Reads comment rows as "name: text" strings in list order. Only rows the RecyclerView
     * currently holds as children are counted.
     */
    private static List<String> comments(DetailBeritaActivity detail) {
        List<String> out = new ArrayList<String>();
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.detail_berita_komentar);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.account_username)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.account_comment)).getText());
        }
        return out;
    }

    @Test
    public void anItemOfThePreviewOpensWithItsMedia() {
        // The first slot opens item 2, and the preview marks it temporary.
        DetailBeritaActivity detail = openFromPreview(R.id.firstItemList);

        assertEquals("2", detail.getIntent().getStringExtra("id_info"));
        assertTrue(detail.getIntent().getBooleanExtra("isTemp", false));
        // The thumbnail URL is built from the test server's port, so the media comes from the
        // local backend.
        assertEquals("http://127.0.0.1:" + backends.server().port() + "/upload/berita/nagreg.png",
                detail.getIntent().getStringExtra("imageThumb"));
        assertEquals("Jalur Nagreg lancar", ((TextView) detail.findViewById(R.id.detail_berita_username)).getText().toString());
        // The shown body must equal the server's "contents" field for item 2 exactly.
        assertEquals(Backend.text(backends.server().find("berita", "id", "2"), "contents"),
                ((TextView) detail.findViewById(R.id.detail_berita_content)).getText().toString());
        assertEquals("Berita", detail.getSupportActionBar().getTitle().toString());
        final LinearLayout media = (LinearLayout) detail.findViewById(R.id.detail_berita_media);
        // Exactly one media child is expected once the image has loaded.
        assertTrue(Backends.idleUntil(() -> media.getChildCount() == 1, 5000));
        detail.findViewById(R.id.detail_berita_category).performClick();
        assertTrue(Backends.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("lancar"), 5000));
        // Dismissing this dialog makes the location dialog the latest one for the next check.
        ShadowDialog.getLatestDialog().dismiss();
        detail.findViewById(R.id.detail_berita_location).performClick();
        assertTrue(Backends.idleUntil(() -> Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .toString().contains("Jalur Nagreg, Bandung"), 5000));
        // Item 2 has no comments, so the empty-list placeholder becomes visible.
        assertTrue(Backends.idleUntil(() -> detail.findViewById(R.id.detail_berita_komentar_kosong).getVisibility() == View.VISIBLE, 5000));
    }

    /**
     * True only while the latest dialog is showing and the string form of its text list contains
     * the given text. This is a substring match, so a fragment of one label is enough.
     */
    private static boolean dialogShows(String text) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains(text);
    }

    @Test
    public void theCategoryAndPlaceDialogsKeepTheirTextWhenTheScreenIsRecreated() {
        ActivityController<DetailBeritaActivity> screen = screenFromPreview(R.id.firstItemList);
        screen.get().findViewById(R.id.detail_berita_category).performClick();
        assertTrue(Backends.idleUntil(() -> dialogShows("lancar"), 5000));
        // recreate() destroys and rebuilds the activity. The dialog must reappear with the same
        // text, so the screen has to restore it by itself.
        screen.recreate();
        assertTrue(Backends.idleUntil(() -> dialogShows("lancar"), 5000));
        ShadowDialog.getLatestDialog().dismiss();

        // The rebuilt activity reloads its content, so the test waits again before tapping
        // location.
        assertTrue(Backends.idleUntil(() -> ((TextView) screen.get().findViewById(R.id.detail_berita_content)).length() > 0, 10000));
        screen.get().findViewById(R.id.detail_berita_location).performClick();
        assertTrue(Backends.idleUntil(() -> dialogShows("Jalur Nagreg, Bandung"), 5000));
        screen.recreate();
        assertTrue(Backends.idleUntil(() -> dialogShows("Jalur Nagreg, Bandung"), 5000));
    }

    @Test
    public void commentsAreListedAndASignedInUserAddsOne() {
        final DetailBeritaActivity detail = openFromPreview(R.id.secondItemList);
        // The item behind the second slot has two seeded comments, listed in server order.
        assertTrue(Backends.idleUntil(() -> comments(detail).size() == 2, 10000));
        assertEquals(Arrays.asList("Rina: Sudah lewat jam 9, masih padat.", "Joko: Lewat jalur alternatif saja."), comments(detail));

        TextView input = (TextView) detail.findViewById(R.id.detail_berita_komentar_isi);
        input.setText("Terima kasih infonya");
        // With no session the send is refused with the sign-in message, and the server table still
        // holds its 2 rows.
        detail.findViewById(R.id.detail_berita_komentar_kirim).performClick();
        assertTrue(Backends.idleUntil(() -> Screens.texts(detail.getWindow().getDecorView())
                .contains(detail.getString(R.string.komentar_harus_masuk)), 5000));
        assertEquals(2, backends.server().table("komentar").size());

        Session session = Session.getInstance(RuntimeEnvironment.getApplication());
        session.setValue(Session.Field.IS_LOGGED_IN, true);
        session.setValue(Session.Field.USER_ID, "u9");
        // This session is marked logged in locally, but its persist code was never issued by the
        // server.
        session.setValue(Session.Field.PERSIST_CODE, "not-a-session-of-the-server");
        session.setValue(Session.Field.DISPLAY_NAME, "Dewi");
        detail.findViewById(R.id.detail_berita_komentar_kirim).performClick();
        assertTrue(Backends.idleUntil(() -> Screens.texts(detail.getWindow().getDecorView())
                .contains(detail.getString(R.string.komentar_gagal)), 10000));
        // The failed post keeps the typed text in the box so it can be sent again.
        assertEquals("Terima kasih infonya", input.getText().toString());

        // A session the server itself issued for u9 lets the same text go through.
        session.setValue(Session.Field.PERSIST_CODE, backends.server().issueSession("u9"));
        detail.findViewById(R.id.detail_berita_komentar_kirim).performClick();

        // The new comment is appended as the third row under the session's display name, and the
        // input is then cleared.
        assertTrue(Backends.idleUntil(() -> comments(detail).size() == 3, 10000));
        assertEquals("Dewi: Terima kasih infonya", comments(detail).get(2));
        assertEquals("", input.getText().toString());
        assertEquals("u9", Backend.text(backends.server().table("komentar").get(2), "user_id"));
        // The stored row ties the comment to user u9 and info 1, the item behind the second slot.
        assertEquals("1", Backend.text(backends.server().table("komentar").get(2), "info_id"));
    }

    @Test
    public void anItemSharedIntoAGroupIsSentToItsChatAsACard() throws Exception {
        // Logging in as user 1 gives the group list the one group that user belongs to.
        Rombongans.logIn(backends.server(), "1");
        final DetailBeritaActivity detail = openFromPreview(R.id.firstItemList);
        // The share starts only after the item has loaded, media included.
        assertTrue(Backends.idleUntil(() -> ((LinearLayout) detail.findViewById(R.id.detail_berita_media)).getChildCount() == 1, 5000));
        Rombongans.menu(detail).performIdentifierAction(R.id.action_share_rombongan, 0);
        // The share action starts the group list. Its intent, carrying the item, is fed straight
        // into that screen.
        Intent share = shadowOf(detail).getNextStartedActivity();
        MainRombonganActivity groups = Robolectric.buildActivity(MainRombonganActivity.class, share).setup().get();
        assertTrue(Backends.idleUntil(() -> Rombongans.names(groups).equals(Arrays.asList("Mudik Keluarga Santoso")), 10000));
        // Opening the group from that list carries the shared item on into the group tab, which
        // posts it to the chat.
        TabRombongan tab = Robolectric.buildActivity(TabRombongan.class, Rombongans.open(groups, "Mudik Keluarga Santoso")).setup().get();
        Rombongans.settle(100);

        ListView chat = (ListView) tab.findViewById(R.id.listViewChat);
        // A ListView has no child rows until it is measured and laid out. Laying it out at
        // 1080x1920 creates row 0.
        chat.measure(0, 0);
        chat.layout(0, 0, 1080, 1920);
        // The card's texts in order are: sender label, section header, title, place, link, and a
        // sending status.
        assertEquals(Arrays.asList("Saya", "INFO TERKINI", "Jalur Nagreg lancar", "Jalur Nagreg, Bandung", "Lihat berita",
                "mengirim"), Screens.texts(chat.getChildAt(0)));
        // Runs the services the tab started. These send the message, and the server's chat_message
        // table records it.
        Screens.runStartedServices();
        List<com.google.gson.JsonObject> sent = backends.server().table("chat_message");
        assertTrue(Backends.idleUntil(() -> sent.size() == 1, 10000));
        // The message is addressed to the group's topic.
        assertEquals("/topics/rombonganPETAMUDIK1", Backend.text(sent.get(0), "to"));
        // The payload's msg_share_info must equal what MessageConverter builds from id, title,
        // place and the relative image path.
        assertEquals(MessageConverter.convertInfoToJson("2", "Jalur Nagreg lancar", "Jalur Nagreg, Bandung", "upload/berita/nagreg.png"),
                new JSONObject(Backend.text(sent.get(0), "message")).getString("msg_share_info"));
    }

    @Test
    public void anItemItsTableDoesNotHoldIsAskedOfTheServer() {
        // This intent is built by hand for item 6, not taken from the preview, with isFromSQLite
        // false.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailBeritaActivity.class)
                .putExtra("id_info", "6").putExtra("isFromSQLite", false).putExtra("isTemp", true);
        final DetailBeritaActivity detail = Robolectric.buildActivity(DetailBeritaActivity.class, intent).setup().get();
        assertTrue(Backends.idleUntil(() -> ((TextView) detail.findViewById(R.id.detail_berita_username)).length() > 0, 10000));
        assertEquals("Andi Pratama", ((TextView) detail.findViewById(R.id.detail_berita_username)).getText().toString());
        // This title differs from the "Berita" title shown when the item is opened from the
        // preview.
        assertEquals("Peta Mudik", detail.getSupportActionBar().getTitle().toString());

        // Reusing the intent with an id the server lacks makes the content show the failure
        // string.
        intent.putExtra("id_info", "99");
        final DetailBeritaActivity unknown = Robolectric.buildActivity(DetailBeritaActivity.class, intent).setup().get();
        assertTrue(Backends.idleUntil(() -> unknown.getString(R.string.detail_berita_gagal).equals(
                ((TextView) unknown.findViewById(R.id.detail_berita_content)).getText().toString()), 10000));
    }
}
