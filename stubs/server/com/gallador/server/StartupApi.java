// Part of the backend stand-in (test code only): the calls the app makes at start-up.
package com.gallador.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Start-up calls: version check, login check, the WhatsApp contact, cities, route charts (bagan),
 * ads (iklan) with their map points and click counts, and place categories (tempat).
 * Tables: version, session, wa_contact, city, bagan, iklan, iklan_poi, iklan_click, tempat.
 * <ul>
 * <li>GET /api/version?version_name=V (CEK_VERSION, VERSION_CHECK): {@code {info}}, exactly
 * {@value #UP_TO_DATE} when V is not older than the version table's version_name, else a text
 * naming the newer version.</li>
 * <li>POST /api/user/checklogin, form persist_code (CEK_LOGIN): {@code {status:"granted",user_id}}
 * for a persist code this server issued, else {@code {status:"denied"}}.</li>
 * <li>GET /api/whatsapp/contact (WA_PETA_MUDIK): {@code {status, data:{display_name, phonenumber}}}.</li>
 * <li>GET /api/city/list (LIST_CITY): {@code {status, data:[{id, id_parent, name, level ("1"
 * province, "2" city), coordinate_center_lat, coordinate_center_lng, showonnews (bool)}]}}.</li>
 * <li>GET /api/bagan/list (LIST_BAGAN): {@code {status, data:[{id, parent_id, route_name,
 * image_url}]}}; image_url is a server path without a leading "/" (served from static/).</li>
 * <li>GET /api/commercial/list?since_id&amp;max_id[&amp;page_size] (IKLAN): {@code {status,
 * data:[ad]}}, ads paged on created_time; an ad has id, title, start_date, end_date, type,
 * banner_splash_url, splash_position, banner_top_url, banner_menu_url, menu_keywords, create_by,
 * created_time, updated_time, poi_icon_url (banner URLs absolute at the address asked, as the
 * app loads them with no host; poi_icon_url a server path like image_url).</li>
 * <li>GET /api/commercial/poi?since_id&amp;max_id&amp;page_size&amp;iklan_id (IKLAN_POI): {@code
 * {status, data:[{id, title, category, latitude, longitude, address, description, end_date,
 * media:[{file_path}]}]}} of that ad, paged on created_time; an unknown ad gives status false.</li>
 * <li>GET /api/commercial/topads/&lt;position&gt;?id&amp;_d and /api/commercial/menuads/... (TOPADS,
 * MENUADS): records the click; {@code {status:true, id, clicks}} (the ad's clicks on that banner
 * so far), or status false for an unknown ad.</li>
 * <li>GET /api/tempat/list (GET_LIST_TEMPAT): {@code {status, data:[{id, name, icon, type}]}}:
 * the place categories; icon is a server path like image_url, type a number (the category's kind,
 * stored by the app as tempat_type).</li>
 * </ul>
 */
public class StartupApi implements Backend.Area {

    static final String UP_TO_DATE = "Aplikasi anda sudah yang terbaru";

    @Override
    public void register(final Backend b) {
        b.route("GET", "/api/version", r -> {
            String current = Backend.text(b.table("version").get(0), "version_name");
            if (compareVersions(r.param("version_name", "0"), current) >= 0) {
                return Backend.obj("info", UP_TO_DATE);
            }
            return Backend.obj("info", "Versi " + current + " sudah tersedia. Perbarui aplikasi sekarang?");
        });

        b.route("POST", "/api/user/checklogin", r -> {
            String userId = b.sessionUser(r.param("persist_code"));
            return userId == null ? Backend.obj("status", "denied")
                    : Backend.obj("status", "granted", "user_id", userId);
        });

        b.route("GET", "/api/whatsapp/contact", r -> {
            List<JsonObject> rows = b.table("wa_contact");
            return rows.isEmpty() ? Backend.fail("no contact") : Backend.ok(Backend.array(rows).get(0));
        });

        b.route("GET", "/api/city/list", r -> Backend.ok(Backend.array(b.table("city"))));

        b.route("GET", "/api/bagan/list", r -> Backend.ok(Backend.array(b.table("bagan"))));

        b.route("GET", "/api/tempat/list", r -> Backend.ok(Backend.array(b.table("tempat"))));

        b.route("GET", "/api/commercial/list", r -> {
            JsonArray ads = Backend.array(Backend.page(b.table("iklan"), "created_time", r));
            for (JsonElement ad : ads) {
                for (String key : new String[] {"banner_splash_url", "banner_top_url", "banner_menu_url"}) {
                    ad.getAsJsonObject().addProperty(key, Backend.url(r, Backend.text(ad.getAsJsonObject(), key)));
                }
            }
            return Backend.ok(ads);
        });

        b.route("GET", "/api/commercial/poi", r -> {
            String adId = r.param("iklan_id");
            if (adId == null || b.find("iklan", "id", adId) == null) {
                return Backend.fail("iklan not found: " + adId);
            }
            List<JsonObject> ofAd = new ArrayList<JsonObject>();
            for (JsonObject poi : b.table("iklan_poi")) {
                if (adId.equals(Backend.text(poi, "iklan_id"))) ofAd.add(poi);
            }
            return Backend.ok(Backend.array(Backend.page(ofAd, "created_time", r)));
        });

        for (final String banner : new String[] {"topads", "menuads"}) {
            b.route("GET", "/api/commercial/" + banner + "/", r -> {
                String adId = r.param("id");
                if (adId == null || b.find("iklan", "id", adId) == null) {
                    return Backend.fail("iklan not found: " + adId);
                }
                List<JsonObject> clicks = b.table("iklan_click");
                clicks.add(Backend.obj("iklan_id", adId, "banner", banner, "position", r.rest,
                        "device_id", r.param("_d"), "time", Backend.date(System.currentTimeMillis() / 1000)));
                int count = 0;
                for (JsonObject click : clicks) {
                    if (adId.equals(Backend.text(click, "iklan_id")) && banner.equals(Backend.text(click, "banner"))) count++;
                }
                return Backend.obj("status", true, "id", adId, "clicks", count);
            });
        }
    }

    /** Dotted version names compared number by number ("1.10" is newer than "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
