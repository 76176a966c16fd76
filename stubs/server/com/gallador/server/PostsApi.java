// Part of the backend stand-in (test code only): the users' own posts ("berbagi info"), their media
// files and the archive of them.
package com.gallador.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A user's posts: uploaded, saved, listed in the archive, edited and deleted. Tables: posts (id,
 * source_id, category_id, title, contents, location_lat, location_lng, report_by = the user's id,
 * reported_time and publish_date as "yyyy-MM-dd HH:mm:ss", type, published, publish_by),
 * post_media (id, info_id, caption, description, file_name, file_path, file_thumb, type 1 photo /
 * 2 video, upload_by, uploaded_time); the archive's author (name and photo) comes from AccountApi's
 * table user (id, first_name, last_name, photo_profile).
 * <ul>
 * <li>POST /api/information/upload/video, multipart file "video" and field id_info: keeps the file,
 * served from then on at /upload/information/&lt;id_info&gt;/&lt;file name&gt;; {@code {success,
 * info, path (that server path without the leading "/"), file_name}}.</li>
 * <li>POST /api/information/save, JSON {@code {data: "<post as a JSON string>"}} (INFO_SAVE): stores
 * the post (reported_time and publish_date may come as Unix seconds); {@code {success}}, else
 * {@code error}: "Duplicate entry ..." for an id already stored, another text for no id.</li>
 * <li>POST /api/information/savephoto and /savevideo, JSON {@code {id, info_id, caption, description,
 * file_name, file_path, upload_by, uploaded_time}} (INFO_SAVE_PHOTO / INFO_SAVE_VIDEO): stores a
 * media record of the post, a photo (type 1) or a video (type 2) after the call used; {@code
 * {success}}, else {@code error}: "Duplicate entry ..." for a record id already stored, another
 * text for no id or an unknown post.</li>
 * <li>GET /api/information/archive?since_id&amp;max_id&amp;user_id&amp;page_size (REQUEST_ARCHIVE):
 * {@code {status, data:[post with photos:[media] and user:{name, photo_profile}]}}, the posts
 * reported by user_id, paged on reported_time: newer than since_id, older than max_id.</li>
 * <li>POST /api/information/edit, JSON {@code {info_id, content}} (ARCHIVE_EDIT): new contents;
 * {@code {status}} (false for an unknown post).</li>
 * <li>POST /api/information/delete/&lt;id&gt; (ARCHIVE_DELETE): removes the post and its media
 * records; {@code {status}} (false for an unknown post).</li>
 * </ul>
 */
public class PostsApi implements Backend.Area {

    static final String UPLOADS = "upload/information/";

    static final String[] COLUMNS = {"id", "source_id", "category_id", "title", "contents", "location_lat",
            "location_lng", "report_by", "reported_time", "type", "published", "publish_by", "publish_date"};

    @Override
    public void register(final Backend b) {
        b.route("POST", "/api/information/upload/video", r -> {
            Backend.Part file = r.files.get("video");
            String infoId = r.param("id_info", "");
            if (file == null || infoId.isEmpty() || infoId.contains("/") || file.fileName.contains("/")) {
                return Backend.obj("success", false, "info", "no file or no id_info");
            }
            String path = UPLOADS + infoId + "/" + file.fileName;
            b.putFile("/" + path, file.bytes);
            return Backend.obj("success", true, "info", "uploaded", "path", path, "file_name", file.fileName);
        });

        b.route("POST", "/api/information/save", r -> {
            JsonObject post = new JsonParser().parse(r.param("data", "{}")).getAsJsonObject();
            String id = Backend.text(post, "id");
            if (id == null) {
                return Backend.obj("success", false, "error", "Field 'id' doesn't have a default value");
            }
            if (b.find("posts", "id", id) != null) {
                return Backend.obj("success", false, "error", "Duplicate entry '" + id + "' for key 'PRIMARY'");
            }
            // A column the app left out (org.json drops null values) is stored as null; a new
            // post waits for approval (published 0) unless it says otherwise.
            for (String column : COLUMNS) {
                if (!post.has(column)) post.add(column, JsonNull.INSTANCE);
            }
            if (post.get("published").isJsonNull()) post.addProperty("published", 0);
            post.addProperty("reported_time", date(Backend.text(post, "reported_time")));
            post.addProperty("publish_date", date(Backend.text(post, "publish_date")));
            b.table("posts").add(post);
            return Backend.obj("success", true);
        });

        for (final String kind : new String[] {"savephoto", "savevideo"}) {
            b.route("POST", "/api/information/" + kind, r -> {
                String id = r.param("id");
                String infoId = r.param("info_id");
                if (id == null) {
                    return Backend.obj("success", false, "error", "Field 'id' doesn't have a default value");
                }
                if (b.find("post_media", "id", id) != null) {
                    return Backend.obj("success", false, "error", "Duplicate entry '" + id + "' for key 'PRIMARY'");
                }
                if (infoId == null || b.find("posts", "id", infoId) == null) {
                    return Backend.obj("success", false, "error", "information not found: " + infoId);
                }
                String path = r.param("file_path", "");
                b.table("post_media").add(Backend.obj("id", id, "info_id", infoId,
                        "caption", r.param("caption", ""), "description", r.param("description", ""),
                        "file_name", r.param("file_name", ""), "file_path", path, "file_thumb", path,
                        "type", kind.equals("savephoto") ? "1" : "2", "upload_by", r.param("upload_by", ""),
                        "uploaded_time", date(r.param("uploaded_time"))));
                return Backend.obj("success", true);
            });
        }

        b.route("GET", "/api/information/archive", r -> {
            String userId = r.param("user_id", "");
            // max_id is the oldest post the app holds: the page is of posts older than it.
            long max = r.longParam("max_id", 0);
            List<JsonObject> own = new ArrayList<JsonObject>();
            for (JsonObject post : b.table("posts")) {
                if (userId.equals(Backend.text(post, "report_by"))
                        && (max <= 0 || Backend.seconds(Backend.text(post, "reported_time")) < max)) own.add(post);
            }
            JsonObject author = b.find("user", "id", userId);
            JsonObject user = Backend.obj("name", author == null ? "" : (Backend.text(author, "first_name") + " "
                    + Backend.text(author, "last_name")).trim(),
                    "photo_profile", author == null ? "" : Backend.text(author, "photo_profile"));
            JsonArray data = Backend.array(Backend.page(own, "reported_time", r));
            for (int i = 0; i < data.size(); i++) {
                JsonObject post = data.get(i).getAsJsonObject();
                List<JsonObject> media = new ArrayList<JsonObject>();
                for (JsonObject m : b.table("post_media")) {
                    if (Backend.text(post, "id").equals(Backend.text(m, "info_id"))) media.add(m);
                }
                post.add("photos", Backend.array(media));
                post.add("user", user);
            }
            return Backend.ok(data);
        });

        b.route("POST", "/api/information/edit", r -> {
            JsonObject post = b.find("posts", "id", r.param("info_id", ""));
            if (post == null) return Backend.obj("status", false);
            post.addProperty("contents", r.param("content", ""));
            return Backend.obj("status", true);
        });

        b.route("POST", "/api/information/delete/", r -> {
            JsonObject post = b.find("posts", "id", r.rest);
            if (post == null) return Backend.obj("status", false);
            b.table("posts").remove(post);
            synchronized (b.table("post_media")) {
                for (Iterator<JsonObject> it = b.table("post_media").iterator(); it.hasNext(); ) {
                    if (r.rest.equals(Backend.text(it.next(), "info_id"))) it.remove();
                }
            }
            return Backend.obj("status", true);
        });
    }

    /** A date as the app reads it: Unix seconds become "yyyy-MM-dd HH:mm:ss", other text is kept. */
    private static String date(String value) {
        if (value == null) return "";
        try {
            return Backend.date(Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
