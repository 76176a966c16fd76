/*
 * Writes a post draft with its media rows, and with files in the app's files directory where a
 * test needs them, then starts the upload service. It checks what reached the test backend: the
 * post, one post_media record per file (type 1 for photos, 2 for .mp4), and the same bytes served
 * back over HTTP. Outcomes are read from the latest posted notification. A failure offers two
 * actions, retry and cancel, while success empties both draft tables. A failed file or record
 * keeps the draft and saves no complete post.
 */
package com.gallador.mobile.pandumudikpreview.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.InformationDraftContract;
import com.gallador.db.contract.InformationMediaDraftContract;
import com.gallador.db.model.Information;
import com.gallador.db.model.InformationMedia;
import com.gallador.db.util.RegisterTable;
import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.gallador.testing.Screens;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The upload of a drafted post: its files, the post, its media records, and the notifications. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    @Rule public final Backends backends = new Backends();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the notification manager, read by latest() and by the cancel test's size check.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private SQLiteDatabase db() {
        return DatabaseHelper.getInstance(app, RegisterTable.getInstance().getContracts()).getWritableDatabase();
    }

    /** A drafted post of u1 with the given media files (names ending in .mp4 are videos). */
    private void draft(String infoId, String... files) throws IOException {
        // Every draft has the same fixed fields except its id and contents, which embed the id.
        Information info = new Information();
        info.setInfoId(infoId);
        info.setSourceId("1");
        info.setCategoryId("lalin,macet");
        info.setTitle("");
        info.setContents("Macet di km 57 " + infoId);
        info.setLocationLat(-6.4);
        info.setLocationLng(107.3);
        info.setReportBy("u1");
        info.setReportedTime("1700000000");
        info.setType(2);
        info.setPublished(0);
        new InformationDraftContract().insert(db(), info);
        for (int i = 0; i < files.length; i++) {
            File file = new File(app.getFilesDir(), files[i]);
            InformationMedia media = new InformationMedia();
            // A media id is the post id, a dash and the file's index (for example u1-1001-0 and
            // u1-1001-1), and the tests look these up on the server.
            media.setInfoMediaId(infoId + "-" + i);
            media.setInfoId(infoId);
            media.setFileName(files[i]);
            // The draft points at this path whether or not the file was written, which is how the
            // failure tests make an upload fail.
            media.setFilePath(file.getAbsolutePath());
            media.setFileThumb(file.getAbsolutePath());
            media.setType(files[i].endsWith(".mp4") ? 2 : 1);
            media.setUploadBy("u1");
            // Upload times rise by one per file, starting from 1700000000.
            media.setUploadTime(String.valueOf(1700000000 + i));
            new InformationMediaDraftContract().insert(db(), media);
        }
    }

    private static void write(File file, String content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Last of all posted notifications, or null if none has been posted.
     */
    private Notification latest() {
        List<Notification> all = notifications.getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private boolean titled(String title) {
        // Waits until the latest notification carries this title, returning false if that does not
        // happen within the limit.
        return Backends.idleUntil(() -> latest() != null
                && title.equals(latest().extras.getString(Notification.EXTRA_TITLE)), 20000);
    }

    private byte[] served(String path) throws IOException {
        // Fetches a stored file from the backend on localhost at its port, using the record's
        // file_path.
        try (InputStream in = new URL("http://127.0.0.1:" + backends.server().port() + "/" + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // InputStream.read with a non-empty buffer returns at least one byte or -1 at the end,
            // so the loop's > 0 test stops only at the end of the stream.
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    @Test
    public void uploadsEveryFileThenThePostAndOneRecordPerFile() throws Exception {
        write(new File(app.getFilesDir(), "foto.jpg"), "jpeg bytes");
        write(new File(app.getFilesDir(), "video.mp4"), "mp4 bytes");
        draft("u1-1001", "foto.jpg", "video.mp4");

        UploadService.startActionUpload(app, "u1-1001");
        // The first started service is kept, so the second draft can be handed to the same running
        // instance.
        Service service = Screens.runStartedServices().get(0);

        assertTrue(titled("Info terkirim"));
        Backend server = backends.server();
        JsonObject post = server.find("posts", "id", "u1-1001");
        assertEquals("Macet di km 57 u1-1001", post.get("contents").getAsString());
        assertEquals("u1", post.get("report_by").getAsString());
        JsonObject photo = server.find("post_media", "id", "u1-1001-0");
        JsonObject video = server.find("post_media", "id", "u1-1001-1");
        assertEquals("1", photo.get("type").getAsString());
        assertEquals("2", video.get("type").getAsString());
        // The bytes served back equal the bytes written, so each file arrived unchanged.
        assertArrayEquals("jpeg bytes".getBytes(StandardCharsets.UTF_8), served(photo.get("file_path").getAsString()));
        assertArrayEquals("mp4 bytes".getBytes(StandardCharsets.UTF_8), served(video.get("file_path").getAsString()));
        // Both draft tables are emptied once the post and its records are saved.
        assertEquals(0, DatabaseUtils.queryNumEntries(db(), "information_draft"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db(), "information_media_draft"));

        // the same running service takes the next draft from its first file and first record
        draft("u1-1002", "foto.jpg");
        UploadService.startActionUpload(app, "u1-1002");
        // Delivers the next started intent to the running instance with startId 2, instead of
        // creating a new service.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertTrue(Backends.idleUntil(() -> DatabaseUtils.queryNumEntries(db(), "information_draft") == 0, 20000));
        // The stored path is upload/information/, then the post id, then the file name.
        assertEquals("upload/information/u1-1002/foto.jpg", server.find("post_media", "id", "u1-1002-0").get("file_path").getAsString());
    }

    @Test
    public void aPostWithoutMediaIsSavedWithoutAFileUpload() throws Exception {
        // Without files there are no media rows, and the post alone is saved.
        draft("u1-1003");

        UploadService.startActionUpload(app, "u1-1003");
        Screens.runStartedServices();

        assertTrue(titled("Info terkirim"));
        assertEquals("Macet di km 57 u1-1003", backends.server().find("posts", "id", "u1-1003").get("contents").getAsString());
        assertEquals(0, DatabaseUtils.queryNumEntries(db(), "information_draft"));
    }

    @Test
    public void aFailedFileOffersARetryThatGoesOnFromThatFile() throws Exception {
        write(new File(app.getFilesDir(), "foto.jpg"), "jpeg bytes");
        // later.mp4 is not written yet, so its upload fails after foto.jpg and no post is saved.
        draft("u1-1004", "foto.jpg", "later.mp4");

        UploadService.startActionUpload(app, "u1-1004");
        Screens.runStartedServices();

        assertTrue(titled("Gagal Unggah"));
        Notification failed = latest();
        assertEquals("Ulangi", failed.actions[0].title.toString());
        assertEquals("Batal", failed.actions[1].title.toString());
        assertTrue(backends.server().table("posts").isEmpty());

        write(new File(app.getFilesDir(), "later.mp4"), "mp4 bytes");
        // Sending the first action's PendingIntent retries the upload. The file now exists, and
        // both media records end up on the server.
        failed.actions[0].actionIntent.send();

        assertTrue(titled("Info terkirim"));
        assertEquals(2, backends.server().table("post_media").size());
        assertArrayEquals("mp4 bytes".getBytes(StandardCharsets.UTF_8),
                served(backends.server().find("post_media", "id", "u1-1004-1").get("file_path").getAsString()));
    }

    @Test
    public void cancelTakesTheFailureAwayAndKeepsTheDraft() throws Exception {
        // missing.jpg is never written, so the upload fails at once.
        draft("u1-1005", "missing.jpg");

        UploadService.startActionUpload(app, "u1-1005");
        Screens.runStartedServices();
        assertTrue(titled("Gagal Unggah"));

        // The second action cancels: the failure notification goes away and the draft stays in
        // place.
        latest().actions[1].actionIntent.send();

        assertTrue(Backends.idleUntil(() -> notifications.size() == 0, 5000));
        assertEquals(1, DatabaseUtils.queryNumEntries(db(), "information_draft"));
    }

    @Test
    public void aRefusedLaterRecordKeepsTheDraftAndOffersARetry() throws Exception {
        write(new File(app.getFilesDir(), "a.jpg"), "a");
        write(new File(app.getFilesDir(), "b.jpg"), "b");
        draft("u1-1006", "a.jpg", "b.jpg");
        // The second media row's id is set to null, so only the first record is saved and the
        // upload reports a failure.
        ContentValues noId = new ContentValues();
        noId.putNull("info_media_id");
        db().update("information_media_draft", noId, "file_name = ?", new String[] {"b.jpg"});

        UploadService.startActionUpload(app, "u1-1006");
        Screens.runStartedServices();

        assertTrue(titled("Gagal Unggah"));
        assertEquals(1, backends.server().table("post_media").size());
        assertEquals(1, DatabaseUtils.queryNumEntries(db(), "information_draft"));
    }
}
