/*
 * Robolectric tests of ArsipInfoActivity, a list showing only the posts reported by the logged-in
 * user, with data served by the backend replacement. Each test seeds posts and media with post(),
 * opens the screen, and waits with rows() until the RecyclerView holds a given number of laid-out
 * rows. It then reads or drives rows through helpers that search the view tree by text.
 * Pull-to-refresh and NetworkImageView URLs are reached by reflection on private fields, and
 * overflow menus are read from the latest PopupWindow. The @Before login as u1 must run before any
 * screen opens, since the reporter filter depends on it.
 */
package com.gallador.mobile.pandumudikpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.volley.toolbox.NetworkImageView;
import com.gallador.login.session.Session;
import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.gallador.testing.Screens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The archive of the user's own posts ("Arsip Info"), against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ArsipInfoActivityTest {

    /**
     * Supplies the backend replacement. Its port forms the media URLs the tests expect.
     */
    @Rule public final Backends backends = new Backends();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Epoch seconds taken once per test, so every post time is relative to the same instant and
     * ordering by minutesAgo is exact.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private Backend server;

    @Before
    public void logIn() {
        server = backends.server();
        // Logs in as u1; post() calls with user "u1" are the rows the archive should show.
        Session.newInstance(app, Session.createIntent("u1", server.issueSession("u1")));
    }

    /** A post on the server, reported minutesAgo, with media files (".mp4" = video). */
    private void post(String id, String user, int minutesAgo, int published, String... files) {
        // reported_time and publish_date are both now minus minutesAgo minutes. For example,
        // minutesAgo 30 gives now - 1800 seconds. published is stored as the string "0" or "1".
        server.table("posts").add(Backend.obj("id", id, "source_id", "1", "category_id", "lalin,macet",
                "title", "", "contents", "Info " + id, "location_lat", "-6.4", "location_lng", "107.3",
                "report_by", user, "reported_time", Backend.date(now - minutesAgo * 60L), "type", "2",
                "published", String.valueOf(published), "publish_by", "", "publish_date", Backend.date(now - minutesAgo * 60L)));
        for (int i = 0; i < files.length; i++) {
            String path = "upload/information/" + id + "/" + files[i];
            server.table("post_media").add(Backend.obj("id", id + "-" + i, "info_id", id, "caption", "",
                    "description", "", "file_name", files[i], "file_path", path, "file_thumb", path,
                    "type", files[i].endsWith(".mp4") ? "2" : "1", "upload_by", user,
                    "uploaded_time", Backend.date(now - minutesAgo * 60L)));
        }
    }

    private ArsipInfoActivity open() {
        // Opens the archive with no intent extras; only the first test goes through the hub's
        // intent.
        return Robolectric.buildActivity(ArsipInfoActivity.class).setup().get();
    }

    private static RecyclerView list(ArsipInfoActivity archive) {
        return (RecyclerView) archive.findViewById(R.id.arsip_recycler_view);
    }

    /** Waits until the list holds count rows, laid out. */
    private static boolean rows(ArsipInfoActivity archive, int count) {
        // Requires an attached adapter, the exact item count, and at least one laid-out child.
        // Without the last check, contents() and row() could read an empty screen.
        return Backends.idleUntil(() -> list(archive).getAdapter() != null
                && list(archive).getAdapter().getItemCount() == count && list(archive).getChildCount() > 0, 10000);
    }

    /** The contents shown by the rows on screen, top down. */
    private static List<String> contents(ArsipInfoActivity archive) {
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list(archive).getChildCount(); i++) {
            // Takes the first text found in each child as that row's contents, so this depends on
            // the row layout putting the contents text first.
            shown.add(Screens.texts(list(archive).getChildAt(i)).get(0));
        }
        return shown;
    }

    private static View row(ArsipInfoActivity archive, String contents) {
        for (int i = 0; i < list(archive).getChildCount(); i++) {
            if (Screens.texts(list(archive).getChildAt(i)).contains(contents)) return list(archive).getChildAt(i);
        }
        // A missing row fails with the contents it looked for, instead of returning null and
        // failing later.
        throw new AssertionError("no row " + contents);
    }

    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Calls the private refresh listener directly, which stands in for the pull gesture. This
        // depends on the support library's field name mListener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static String imageUrl(View image) throws Exception {
        // Reads the URL the image view was last given, since NetworkImageView has no getter for it
        // here.
        Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        return (String) url.get(image);
    }

    /** Opens a row's overflow menu; returns its list of items. */
    private static ListView overflow(View row) {
        // The click opens a popup; the shadow application keeps the latest popup window, whose
        // view tree holds the menu's ListView.
        row.findViewById(R.id.imagebutton_arsip_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return find(popup.getContentView(), ListView.class);
    }

    /**
     * Depth-first search that returns the first view of the type, or null if none is found.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void choose(ListView menu, int position) {
        // Builds the item's view from the adapter and clicks it, using the position as the id.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    @Test
    public void theHubOpensTheUsersOwnPostsNewestFirstWithTheirStatus() throws Exception {
        // Seeds three posts. Post 11 is u1's, published, with a photo, 30 minutes old. Post 12 is
        // u1's, unpublished, with no media, 20 minutes old. Post 13 is u2's. The archive should
        // show two rows, with 12 first because it is newer.
        post("11", "u1", 30, 1, "foto.jpg");
        post("12", "u1", 20, 0);
        post("13", "u2", 10, 1);
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        hub.findViewById(R.id.menu_arsip_info).performClick();
        // The hub's menu click only queues the intent, so the archive is built from that intent
        // below.
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(ArsipInfoActivity.class.getName(), opened.getComponent().getClassName());

        ArsipInfoActivity archive = Robolectric.buildActivity(ArsipInfoActivity.class, opened).setup().get();

        assertTrue(rows(archive, 2));
        assertEquals("Info 12", contents(archive).get(0));
        assertTrue(Screens.texts(row(archive, "Info 12")).contains("Menunggu persetujuan"));
        // A post without media hides its media view entirely.
        assertEquals(View.GONE, row(archive, "Info 12").findViewById(R.id.imageview_arsip_media).getVisibility());
        View published = row(archive, "Info 11");
        assertTrue(Screens.texts(published).contains("Diterbitkan"));
        // The image URL is the server's base address plus the media file_path.
        assertEquals("http://127.0.0.1:" + server.port() + "/upload/information/11/foto.jpg",
                imageUrl(published.findViewById(R.id.imageview_arsip_media)));
    }

    @Test
    public void pullingDownBringsNewerPosts() throws Exception {
        post("21", "u1", 30, 0);
        ArsipInfoActivity archive = open();
        assertTrue(rows(archive, 1));

        // Post 22 is 1 minute old, newer than 21, so after the refresh it must be the top row.
        post("22", "u1", 1, 0);
        pull((SwipeRefreshLayout) archive.findViewById(R.id.swipe_container_arsip_info));

        assertTrue(rows(archive, 2));
        assertEquals("Info 22", contents(archive).get(0));
    }

    @Test
    public void scrollingToTheEndLoadsTheOlderPage() {
        // Creates posts 100 to 112, aged 60 down to 48 minutes, so 112 is newest. The first page
        // holds 10 rows (112 to 103), and reaching the end loads 102 to 100 for 13 rows.
        for (int i = 0; i < 13; i++) post(String.valueOf(100 + i), "u1", 60 - i, 0);
        ArsipInfoActivity archive = open();
        assertTrue(rows(archive, 10));
        assertEquals("Info 112", contents(archive).get(0));

        list(archive).scrollBy(0, 100000);

        assertTrue(rows(archive, 13));
        // Only laid-out children are read, so the test scrolls again to bring the oldest post,
        // Info 100, on screen.
        list(archive).scrollBy(0, 100000);
        assertTrue(Screens.texts(list(archive)).contains("Info 100"));
    }

    @Test
    public void clearAllEmptiesTheArchiveAndARefreshFillsItAgain() throws Exception {
        post("31", "u1", 30, 0);
        post("32", "u1", 20, 0);
        ArsipInfoActivity archive = open();
        assertTrue(rows(archive, 2));

        // Clear all empties the list and shows the empty-view swipe layout. Pulling that layout
        // reloads both posts, which shows they are still on the server.
        shadowOf(archive).clickMenuItem(R.id.action_clear_all);

        assertTrue(Backends.idleUntil(() -> list(archive).getAdapter().getItemCount() == 0, 5000));
        SwipeRefreshLayout empty = (SwipeRefreshLayout) archive.findViewById(R.id.swipe_emptyview_arsip_info);
        assertEquals(View.VISIBLE, empty.getVisibility());
        pull(empty);
        assertTrue(rows(archive, 2));
    }

    @Test
    public void tappingAPhotoShowsItAndTappingAVideoPlaysIt() throws Exception {
        post("41", "u1", 30, 0, "foto.jpg");
        post("42", "u1", 20, 0, "video.mp4");
        ArsipInfoActivity archive = open();
        assertTrue(rows(archive, 2));
        // Base URL of the backend replacement, to which the media paths are appended.
        String base = "http://127.0.0.1:" + server.port() + "/";

        row(archive, "Info 41").findViewById(R.id.imageview_arsip_media).performClick();
        Intent photo = shadowOf(archive).getNextStartedActivity();
        // The photo tap starts the preview with type "PHOTO"; the preview then loads the served
        // image URL.
        assertEquals("PHOTO", photo.getStringExtra("type"));
        PreviewMediaOnlyActivity shown = Robolectric.buildActivity(PreviewMediaOnlyActivity.class, photo).setup().get();
        assertEquals(base + "upload/information/41/foto.jpg", imageUrl(shown.findViewById(R.id.image_preview_media)));

        row(archive, "Info 42").findViewById(R.id.imageview_arsip_media).performClick();
        Intent video = shadowOf(archive).getNextStartedActivity();
        assertEquals("VIDEO", video.getStringExtra("type"));
        Uri served = Uri.parse(base + "upload/information/42/video.mp4");
        // ShadowMediaPlayer needs media info registered for a data source before the player
        // prepares it. Here that is a 3000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, served), new ShadowMediaPlayer.MediaInfo(3000, 0));
        PreviewMediaOnlyActivity played = Robolectric.buildActivity(PreviewMediaOnlyActivity.class, video).setup().get();
        // The preview's mp field should start playing the served video URL.
        assertTrue(Backends.idleUntil(() -> played.mp.isPlaying(), 2000));
        assertEquals(DataSource.toDataSource(app, served), shadowOf(played.mp).getDataSource());
    }

    @Test
    public void theOverflowSharesAndDeletesAPost() throws Exception {
        post("51", "u1", 30, 1);
        post("52", "u1", 20, 0);
        // Registers an activity with a text/plain ACTION_SEND filter in the package the share
        // intent targets, so the package manager can resolve that target.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.whatsapp", "com.whatsapp.Share"));
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.whatsapp", "com.whatsapp.Share"), send);
        ArsipInfoActivity archive = open();
        assertTrue(rows(archive, 2));

        // a published post can only be shared
        ListView menu = overflow(row(archive, "Info 51"));
        // For a published post, items 1 (edit) and 2 (delete) are disabled and only item 0, share,
        // is usable.
        assertFalse(((MenuItem) menu.getAdapter().getItem(1)).isEnabled());
        assertFalse(((MenuItem) menu.getAdapter().getItem(2)).isEnabled());
        choose(menu, 0);
        Intent chooser = shadowOf(archive).getNextStartedActivity();
        // The chooser wraps the real share intent in EXTRA_INTENT; that inner intent carries the
        // target package and the post contents as text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Info 51", share.getStringExtra(Intent.EXTRA_TEXT));

        // delete removes it from the server and the list
        choose(overflow(row(archive, "Info 52")), 2);
        // Choosing item 2 on the unpublished post deletes it from both the server and the list,
        // leaving one row.
        assertTrue(rows(archive, 1));
        assertNull(server.find("posts", "id", "52"));
        assertEquals("Info 51", contents(archive).get(0));
    }

    @Test
    public void editingAPostChangesItOnTheServerAndInTheList() throws Exception {
        post("61", "u1", 20, 0);
        ArsipInfoActivity archive = open();
        assertTrue(rows(archive, 1));

        // Item 1 opens EditPostActivity for a result, prefilled with the current contents.
        choose(overflow(row(archive, "Info 61")), 1);
        Intent edit = shadowOf(archive).getNextStartedActivityForResult().intent;
        assertEquals(EditPostActivity.class.getName(), edit.getComponent().getClassName());
        EditPostActivity editor = Robolectric.buildActivity(EditPostActivity.class, edit).setup().get();
        EditText text = (EditText) editor.findViewById(R.id.edittext_edit_info);
        assertEquals("Info 61", text.getText().toString());
        text.setText("Jalan sudah lancar");
        shadowOf(editor).clickMenuItem(R.id.action_send_berbagi_info);

        // The editor finishes with RESULT_OK once the send action has gone through, and by then
        // the server holds the new text.
        assertTrue(Backends.idleUntil(editor::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Jalan sudah lancar", server.find("posts", "id", "61").get("contents").getAsString());
        // The two activities were built separately, so the editor's result is handed to the
        // archive by hand; the archive then shows the edited text.
        shadowOf(archive).receiveResult(edit, Activity.RESULT_OK, null);
        assertTrue(Backends.idleUntil(() -> Screens.texts(list(archive)).contains("Jalan sudah lancar"), 5000));
    }
}
