/*
 * Drives the "view more" list of one news section through Robolectric against a local test server.
 * It opens the news screen from the hub, clicks view more on the second preview section, and
 * checks the rows, the action bar title and the avatar URL of the first row. It then adds one
 * newer and one older report to the server's "berita" table, pulls the top swipe container and
 * drags the bottom one, and checks that each report joins the list at the right end and that its
 * two photos are stored locally. Last, a new adapter limited to two items is built over the same
 * items.
 */
package com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.fragment;

import static com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.BeritaScreens.openFromHub;
import static com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.BeritaScreens.previewList;
import static com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.BeritaScreens.section;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.SystemClock;
import android.support.library21.custom.SwipeRefreshLayoutBottom;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.adapter.BeritaTimelineAdapter;
import com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.BeritaActivity;
import com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.BeritaScreens;
import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** "View more" of one section: the whole list of that type, paged from the server both ways. */
@RunWith(RobolectricTestRunner.class)
public class ViewBeritaListFragmentTest {

    /**
     * Supplies the test server whose "berita" table contents() reads and addReport() writes.
     */
    @Rule public final Backends backends = new Backends();

    /**
     * Returns the "contents" text of each server row in the order the ids are given, so it can be
     * compared directly with rows().
     */
    private List<String> contents(String... ids) {
        List<String> out = new ArrayList<String>();
        for (String id : ids) out.add(Backend.text(backends.server().find("berita", "id", id), "contents"));
        return out;
    }

    /**
     * Binds every adapter position with a null convert view, so each row is inflated fresh, and
     * returns one body text per item in adapter order.
     */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.textview_body_timeline_berita)).getText().toString());
        }
        return out;
    }

    /** A peta mudik report with two photos, as a traveller's post reaches the server. */
    private void addReport(String id, String time, String contents, String firstPhotoId) {
        // Photo ids count up from firstPhotoId: "201" gives "201" and "202", which is what
        // mediaOf("21") is later expected to return.
        JsonArray photos = new JsonArray();
        for (int i = 0; i < 2; i++) {
            // A firstPhotoId that is not a number makes parseInt throw NumberFormatException.
            String photoId = String.valueOf(Integer.parseInt(firstPhotoId) + i);
            // substring(0, 17) keeps "yyyy-MM-dd HH:mm:" and appends 10 + i as the seconds, so
            // "2024-06-05 10:20:10" gives photo times ending ":10" and ":11"; time must be at
            // least 17 characters long.
            photos.add(Backend.obj("id", photoId, "caption", "", "description", "", "file_name", "p" + photoId + ".png",
                    "file_path", "upload/berita/nagreg.png", "file_thumb", "upload/berita/nagreg.png", "type", "1",
                    "upload_by", "budi", "uploaded_time", time.substring(0, 17) + (10 + i)));
        }
        // reported_time and publish_date both take the given time.
        JsonObject row = Backend.obj("id", id, "adm_2", "3171", "type", "peta_mudik", "title", "", "contents", contents,
                "category", "lalin,macet", "emotion", "", "address", "Jakarta", "location_lat", "-6.27",
                "location_lng", "106.82", "source_id", "2", "report_by", "budi", "reported_time", time, "published", "1",
                "publish_by", "admin", "publish_date", time, "source_url", "", "screen_name", "budi",
                "full_name", "Budi Santoso", "profile_picture", "upload/avatar/budi.png", "photos", photos);
        // The row is added after the list has loaded, so the app only sees it on a later fetch.
        backends.server().table("berita").add(row);
    }

    /**
     * Sends a down event, ten evenly spaced moves and an up event, all sharing one down time. From
     * 20 to 450 each move advances 43 px, so the fifth lands at 235. The moves are timed at
     * down+10 through down+100 and the up at down+120.
     */
    private static void drag(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        // Touches along the horizontal centre; a view of zero width is touched at x = 0.
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /**
     * Robolectric draws no frames, so the pulled spinner's move to its place never ends: end it as
     * its last frame would, which tells the list to refresh.
     */
    private static void endSpinnerMove(ViewGroup swipe) throws Exception {
        // Only children whose class simple name is CircleImageView are handled; if none matches,
        // the loop does nothing.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            View child = swipe.getChildAt(i);
            if (child.getClass().getSimpleName().equals("CircleImageView")) {
                // getMethod finds only public methods, inherited ones included; setAccessible lets
                // the call go through even when the declaring class itself is not public.
                Method end = child.getClass().getMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(child);
            }
        }
    }

    /**
     * Returns the info_media_id values stored locally for one info id, ordered by that column.
     */
    private List<String> mediaOf(String infoId) {
        List<String> ids = new ArrayList<String>();
        Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication(), RegisterTable.getInstance().getContracts())
                .getReadableDatabase().query("information_media_temp", new String[] {"info_media_id"},
                        "info_id_news = ?", new String[] {infoId}, null, null, "info_media_id");
        while (c.moveToNext()) ids.add(c.getString(0));
        // Closes the cursor once every row has been read.
        c.close();
        return ids;
    }

    @Test
    public void viewMoreListsOneTypeAndPagesNewerAndOlderReports() throws Exception {
        BeritaActivity berita = openFromHub();
        ListView preview = previewList(berita);
        // Position 1 is the second section of the preview.
        section(preview, 1).findViewById(R.id.viewMoreBerita).performClick();

        final ListView list = (ListView) BeritaScreens.found(berita, R.id.listViewBerita);
        // The list fills asynchronously, so the test waits for three rows before checking their
        // order.
        assertTrue(Backends.idleUntil(() -> list.getAdapter().getCount() == 3, 10000));
        assertEquals(contents("5", "4", "6"), rows(list));
        assertEquals("Peta Mudik", berita.getSupportActionBar().getTitle().toString());
        // mUrl is a private field of NetworkImageView holding the URL it was given. Reading it
        // checks the avatar URL without any image being loaded; the expected value joins the
        // server's port with the report's profile picture path.
        Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        assertEquals("http://127.0.0.1:" + backends.server().port() + "/upload/avatar/sari.png",
                url.get(list.getAdapter().getView(0, null, list).findViewById(R.id.imageview_avatar_timeline_berita)));

        // reported 10 s after the newest and 10 s before the oldest report listed
        addReport("21", "2024-06-05 10:20:10", "Tol Jagorawi mulai padat.", "201");
        addReport("22", "2024-06-04 06:59:50", "Subuh tadi jalur Puncak lengang.", "203");

        // The condition is never true, so this only runs pending work for 200 ms; the result is
        // ignored.
        Backends.idleUntil(() -> false, 200);
        ViewGroup top = (ViewGroup) berita.findViewById(R.id.swipe_container_berita_list);
        // A downward drag from y 20 to y 450 is the pull on the top container.
        drag(top, 20, 450);
        endSpinnerMove(top);
        assertTrue(Backends.idleUntil(() -> list.getAdapter().getCount() == 4, 10000));
        assertEquals(contents("21", "5", "4", "6"), rows(list));
        // The newer report's two photos must also have been stored, under the ids from addReport.
        assertEquals(Arrays.asList("201", "202"), mediaOf("21"));

        // Selecting the last of the four rows scrolls to the bottom; the next assertion checks
        // that the bottom container is then enabled.
        list.setSelection(3);
        Backends.idleUntil(() -> false, 200);
        SwipeRefreshLayoutBottom bottom = (SwipeRefreshLayoutBottom) berita.findViewById(R.id.swipe_container_berita_list_bottom);
        assertTrue(bottom.isEnabled());
        // An upward drag from y 400 to y 100 is the pull on the bottom container.
        drag(bottom, 400, 100);
        assertTrue(Backends.idleUntil(() -> list.getAdapter().getCount() == 5, 10000));
        assertEquals(contents("21", "5", "4", "6", "22"), rows(list));
        assertEquals(Arrays.asList("203", "204"), mediaOf("22"));

        // the same reports, a fixed number of them shown, keep their pictures
        BeritaTimelineAdapter.NewsList news = new BeritaTimelineAdapter.NewsList();
        // Copies the five list items, in list order, into a new NewsList.
        for (int i = 0; i < list.getAdapter().getCount(); i++) news.addNews((BeritaTimelineAdapter.News) list.getAdapter().getItem(i));
        // The last argument is the limit: the list holds five items, but the count must come out
        // as 2.
        BeritaTimelineAdapter firstTwo = new BeritaTimelineAdapter(RuntimeEnvironment.getApplication(), null, news, 2);
        assertEquals(2, firstTwo.getCount());
        // The first item was shown with its media card, and the limited adapter must show it the
        // same way.
        assertEquals(View.VISIBLE, firstTwo.getView(0, null, list).findViewById(R.id.cardview_media_timeline_berita).getVisibility());
    }
}
