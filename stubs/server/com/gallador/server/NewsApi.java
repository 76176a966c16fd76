// Part of the backend stand-in (test code only): the news ("Info Terkini") calls, their comments and
// the short links the share menu asks for.
package com.gallador.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * News items, their comments and short links. Tables: berita (the items: the fields the app reads,
 * plus adm_2, the city an item belongs to, and photos with their own ids), komentar, shortlink;
 * city (StartupApi's) gives the province of a city.
 * <ul>
 * <li>GET /api/information/preview?since_id&amp;max_id&amp;page_size&amp;adm_2&amp;lat&amp;lng
 * (BERITA_PREVIEW) and GET /api/information/bytype?...&amp;type=1|2|3 (BERITA_BYTYPE, 1 news, 2 peta
 * mudik, 3 twitter; no type = all): {@code {status, data:[item]}}, paged on reported_time. adm_2 a
 * city or province id: that area's items; else (empty or "0") with a position (lat and lng numbers,
 * not "null", not 0): the items within {@value #NEAR_KM} km of it; else all. An empty page is
 * status false, which the app shows as "nothing here".</li>
 * <li>An item: id, type ("news", "peta_mudik", "twitter"), title, contents, category ("lalin,macet"),
 * emotion, address, location_lat/lng, source_id, report_by, reported_time, published, publish_by,
 * publish_date, source_url, screen_name, full_name, profile_picture (a full address for twitter,
 * else a server path), total_comment (counted), photos:[{"verified_information_media.id", info_id
 * (the item's), caption, description, file_name, file_path, file_thumb (full addresses),
 * "verified_information_media.type" (1 photo, 2 video), upload_by, uploaded_time}].</li>
 * <li>GET /api/information/detail/&lt;id&gt; (ARCHIVE_DETAIL_NEW) and
 * /api/information/archivedetail/&lt;id&gt; (ARCHIVE_DETAIL): {@code {status, data:item}}, the item or else
 * the incident map's report (MapsApi's map_info) of that id, which the app opens as a news item.</li>
 * <li>GET /api/information/&lt;id&gt;/comments?since_id&amp;max_id&amp;page_size (LIST_KOMENTAR):
 * {@code {status, data:[{id, comment, name, profile_picture, created_time}]}}, paged on
 * created_time; an item is a news item or a map report, as for the detail; an unknown one gives
 * status false.</li>
 * <li>POST /api/information/comment/&lt;id&gt;, form comment, user_id, persist_code, name,
 * profile_picture (KIRIM_KOMENTAR): keeps the comment when the persist code is a session this
 * server issued to that user; {@code {status:true, data:comment}}, else status false.</li>
 * <li>GET /api/shortlink?url=U (SHORT_LINK): the short address of U as plain text ("ERROR" without
 * a url).</li>
 * </ul>
 */
public class NewsApi implements Backend.Area {

    static final double NEAR_KM = 50;

    private static final String[] TYPES = {"news", "peta_mudik", "twitter"};

    @Override
    public void register(final Backend b) {
        b.route("GET", "/api/information/preview", r -> list(b, r, null));

        b.route("GET", "/api/information/bytype", r -> {
            String type = r.param("type", "");
            return list(b, r, type.matches("[123]") ? TYPES[Integer.parseInt(type) - 1] : null);
        });

        for (String path : new String[] {"/api/information/detail/", "/api/information/archivedetail/"}) {
            b.route("GET", path, r -> {
                JsonObject row = itemRow(b, r.rest);
                return row == null ? Backend.fail("info not found: " + r.rest) : Backend.ok(item(b, r, row));
            });
        }

        b.route("GET", "/api/information/", r -> {
            if (!r.rest.endsWith("/comments")) {
                Backend.Reply notFound = new Backend.Reply(404, "application/json",
                        Backend.fail("not found: " + r.path).toString().getBytes(StandardCharsets.UTF_8));
                return notFound;
            }
            String infoId = r.rest.substring(0, r.rest.length() - "/comments".length());
            if (itemRow(b, infoId) == null) return Backend.fail("info not found: " + infoId);
            JsonArray data = new JsonArray();
            for (JsonObject komentar : Backend.page(komentar(b, infoId), "created_time", r)) {
                JsonObject out = Backend.obj("id", Backend.text(komentar, "id"), "comment", Backend.text(komentar, "comment"),
                        "name", Backend.text(komentar, "name"), "profile_picture", Backend.text(komentar, "profile_picture"),
                        "created_time", Backend.text(komentar, "created_time"));
                data.add(out);
            }
            return Backend.ok(data);
        });

        b.route("POST", "/api/information/comment/", r -> {
            String infoId = r.rest;
            String userId = r.param("user_id");
            String comment = r.param("comment", "").trim();
            if (itemRow(b, infoId) == null) return Backend.fail("info not found: " + infoId);
            if (userId == null || !userId.equals(b.sessionUser(r.param("persist_code")))) {
                return Backend.fail("login required");
            }
            if (comment.isEmpty()) return Backend.fail("empty comment");
            JsonObject row = Backend.obj("id", b.newId("komentar"), "info_id", infoId, "comment", comment,
                    "user_id", userId, "name", r.param("name", userId), "profile_picture", r.param("profile_picture", ""),
                    "created_time", Backend.date(System.currentTimeMillis() / 1000));
            b.table("komentar").add(row);
            return Backend.ok(row);
        });

        b.route("GET", "/api/shortlink", r -> {
            String url = r.param("url", "");
            if (url.isEmpty()) return "ERROR";
            JsonObject link = b.find("shortlink", "url", url);
            if (link == null) {
                link = Backend.obj("id", b.newId("shortlink"), "url", url);
                b.table("shortlink").add(link);
            }
            return Backend.url(r, "s/" + Backend.text(link, "id"));
        });
    }

    /** One page of the items of a type (null = all) in the asked area; an empty page is status false. */
    private static Object list(Backend b, Backend.Request r, String type) {
        String area = r.param("adm_2", "");
        double[] position = position(r);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        synchronized (b.table("berita")) {
            for (JsonObject row : b.table("berita")) {
                if (type != null && !type.equals(Backend.text(row, "type"))) continue;
                if (!area.isEmpty() && !area.equals("0")) {
                    if (!inArea(b, Backend.text(row, "adm_2"), area)) continue;
                } else if (position != null) {
                    double[] at = {number(Backend.text(row, "location_lat")), number(Backend.text(row, "location_lng"))};
                    if (Double.isNaN(at[0]) || Double.isNaN(at[1]) || km(position, at) > NEAR_KM) continue;
                }
                rows.add(row);
            }
        }
        List<JsonObject> page = Backend.page(rows, "reported_time", r);
        if (page.isEmpty()) return Backend.fail("no information");
        JsonArray data = new JsonArray();
        for (JsonObject row : page) data.add(item(b, r, row));
        return Backend.ok(data);
    }

    /** A city is in the area that is itself or its province. */
    private static boolean inArea(Backend b, String city, String area) {
        if (area.equals(city)) return true;
        JsonObject row = city == null ? null : b.find("city", "id", city);
        return row != null && area.equals(Backend.text(row, "id_parent"));
    }

    /** The news item of this id, else the map report of this id as one; null for neither. */
    private static JsonObject itemRow(Backend b, String id) {
        JsonObject row = b.find("berita", "id", id);
        return row != null ? row : mapReport(b.find("map_info", "id", id));
    }

    /** A map report (map_info) as a berita row, its author named as the map shows it; null for none. */
    private static JsonObject mapReport(JsonObject m) {
        if (m == null) return null;
        JsonObject source = m.getAsJsonObject("source");
        String type = Backend.text(source, "type"), time = Backend.text(m, "pub_date");
        List<String> category = new ArrayList<String>();
        for (JsonElement c : m.getAsJsonArray("category")) category.add(c.getAsString());
        JsonArray photos = new JsonArray();
        for (JsonElement e : m.getAsJsonArray("media")) {
            JsonObject media = e.getAsJsonObject();
            photos.add(Backend.obj("id", Backend.text(media, "url"), "caption", "", "description", "", "file_name", "",
                    "file_path", Backend.text(media, "url"), "file_thumb", Backend.text(media, "thumb"),
                    "type", "photo".equals(Backend.text(media, "type")) ? "1" : "2", "upload_by", "", "uploaded_time", time));
        }
        return Backend.obj("id", Backend.text(m, "id"), "type", type, "title", "", "contents", Backend.text(m, "content"),
                "category", String.join(",", category), "emotion", m.has("emotion") ? m.get("emotion") : "",
                "address", Backend.text(m, "address"), "location_lat", Backend.text(m, "lat"), "location_lng", Backend.text(m, "lng"),
                "source_id", "", "report_by", "", "reported_time", time, "published", "1", "publish_by", "", "publish_date", time,
                "source_url", "", "screen_name", Backend.text(m, "screen_name"),
                "full_name", Backend.text("news".equals(type) ? source : m, "name"),
                "profile_picture", Backend.text(m, "profile_picture"), "photos", photos);
    }

    /** The item as the app reads it. */
    private static JsonObject item(Backend b, Backend.Request r, JsonObject row) {
        JsonObject item = new com.google.gson.JsonParser().parse(row.toString()).getAsJsonObject();
        item.remove("adm_2");
        String id = Backend.text(row, "id");
        String picture = Backend.text(row, "profile_picture");
        if (picture != null && !picture.isEmpty()) {
            item.addProperty("profile_picture", "twitter".equals(Backend.text(row, "type")) ? Backend.url(r, picture) : "/" + picture);
        }
        item.addProperty("total_comment", String.valueOf(komentar(b, id).size()));
        JsonArray photos = new JsonArray();
        if (row.has("photos")) {
            for (JsonElement e : row.getAsJsonArray("photos")) {
                JsonObject photo = e.getAsJsonObject();
                photos.add(Backend.obj("verified_information_media.id", Backend.text(photo, "id"), "info_id", id,
                        "caption", Backend.text(photo, "caption"), "description", Backend.text(photo, "description"),
                        "file_name", Backend.text(photo, "file_name"),
                        "file_path", Backend.url(r, Backend.text(photo, "file_path")),
                        "file_thumb", Backend.url(r, Backend.text(photo, "file_thumb")),
                        "verified_information_media.type", Backend.text(photo, "type"),
                        "upload_by", Backend.text(photo, "upload_by"), "uploaded_time", Backend.text(photo, "uploaded_time")));
            }
        }
        item.add("photos", photos);
        return item;
    }

    private static List<JsonObject> komentar(Backend b, String infoId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        synchronized (b.table("komentar")) {
            for (JsonObject komentar : b.table("komentar")) {
                if (infoId.equals(Backend.text(komentar, "info_id"))) out.add(komentar);
            }
        }
        return out;
    }

    /** lat and lng when both are numbers other than 0, else null. */
    private static double[] position(Backend.Request r) {
        double lat = number(r.param("lat")), lng = number(r.param("lng"));
        return Double.isNaN(lat) || Double.isNaN(lng) || (lat == 0 && lng == 0) ? null : new double[] {lat, lng};
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException | NullPointerException e) {
            return Double.NaN;
        }
    }

    /** Great-circle distance in km. */
    static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }
}
