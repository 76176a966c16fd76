// Part of the backend stand-in (test code only): travel groups ("rombongan"), their members,
// invitations and last positions, the user search and the reverse geocoder.
package com.gallador.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Travel groups. Tables: user (the app's users), rombongan (groups: id, group_name, create_by,
 * created_time, updated_time), rombongan_member (group_id, user_id, status, is_moderator, date_add;
 * status -2 left, -1 rejected, 0 invited, 1 member), rombongan_tracking (positions: id, user_id,
 * latitude, longitude, location_provider "1" network / "2" GPS, tracking_time), jalan (streets for
 * the geocoder), city (read: StartupApi's cities). The chat messages sent to a group's topic are
 * ChatApi's.
 * Dates are "yyyy-MM-dd HH:mm:ss"; times the app sends are Unix seconds.
 * <ul>
 * <li>GET /api/rombongan/list?user_id (ROMBONGAN_REQUEST; also GET /api/rombongan?user_id): the
 * groups the user is a member of (status 1), {@code {status, data:[{id, group_name, create_by,
 * created_time, updated_time, member:[{user_id, first_name, last_name, photo_profile, status,
 * is_moderator, date_add}]}]}}, every member row of each group whatever its status.</li>
 * <li>POST /api/rombongan/add {user_id, group_name, created_time} (ROMBONGAN_ADD): a new group with
 * its creator as moderator.</li>
 * <li>POST /api/rombongan/edit {group_id, group_name} (ROMBONGAN_EDIT): renames; {@code data} is
 * the group.</li>
 * <li>POST /api/rombongan/delete/&lt;id&gt; (ROMBONGAN_DELETE): the group and its members go.</li>
 * <li>POST /api/rombongan/member/status {group_id, user_id, status} (ROMBONGAN_MEMBER_STAT): "1"
 * accepts and "-1" rejects an invitation, "-2" leaves the group (not for its moderator).</li>
 * <li>POST /api/rombongan/member/delete {member_id, rombongan_id} (ROMBONGAN_MEMBER_DELETE): the
 * member row goes (not the moderator's).</li>
 * <li>GET /api/rombongan/member/count?group_id (ROMBONGAN_MEMBER_COUNT): {@code {status, count}},
 * members and invited users; an unknown group gives status false.</li>
 * <li>POST /api/rombongan/member/add {date_add, group_id, user_id} (ROMBONGAN_MEMBER_ADD): invites
 * (status 0); refused for a user already invited or a member.</li>
 * <li>GET /api/user/search?search&amp;group_id&amp;start: users whose name holds the words, by id,
 * {@value #PAGE} from offset start; {@code {status, data:[{id, first_name, last_name,
 * photo_profile, status}]}}, status = the user's status in that group as text, null if none.</li>
 * <li>GET /api/rombongan/tracking?request_by&amp;group_id&amp;request_time (ROMBONGAN_INFO): the
 * last position of each member (status 1) that has one, {@code {status, data:[{id, user_id,
 * latitude, longitude, location_provider, first_name, last_name, tracking_time,
 * photo_profile}]}}; only for a member of the group.</li>
 * <li>POST /api/rombongan/tracking/update {tracking_time, user_id, latitude, longitude[,
 * location_provider]} (ROMBONGAN_INFO_UPDATE): keeps the position (provider "1" if not sent).</li>
 * <li>GET /maps/api/geocode/json?latlng=lat,lng (the reverse geocoder, in the shape of the public
 * one): {@code {status, results:[{types, formatted_address, address_components:[{long_name}]}]}}:
 * the nearest street within {@value #STREET_KM} km ("route"), the nearest city
 * ("administrative_area_level_2"), its province (level 1) and the country.</li>
 * </ul>
 */
public class GroupsApi implements Backend.Area {

    static final int PAGE = 10;
    static final double STREET_KM = 1.0;

    @Override
    public void register(final Backend b) {
        Backend.Handler list = r -> {
            String userId = r.param("user_id");
            if (userId == null || b.find("user", "id", userId) == null) return Backend.fail("user not found: " + userId);
            JsonArray groups = new JsonArray();
            for (JsonObject group : b.table("rombongan")) {
                JsonObject member = member(b, Backend.text(group, "id"), userId);
                if (member != null && member.get("status").getAsInt() == 1) groups.add(group(b, group));
            }
            return Backend.ok(groups);
        };
        b.route("GET", "/api/rombongan/list", list);
        b.route("GET", "/api/rombongan", list);

        b.route("POST", "/api/rombongan/add", r -> {
            String userId = r.param("user_id");
            String name = r.param("group_name", "").trim();
            if (userId == null || b.find("user", "id", userId) == null) return Backend.fail("user not found: " + userId);
            if (name.isEmpty()) return Backend.fail("group_name kosong");
            String created = Backend.date(r.longParam("created_time", System.currentTimeMillis() / 1000));
            JsonObject group = Backend.obj("id", b.newId("rombongan"), "group_name", name, "create_by", userId,
                    "created_time", created, "updated_time", created);
            b.table("rombongan").add(group);
            b.table("rombongan_member").add(Backend.obj("group_id", Backend.text(group, "id"), "user_id", userId,
                    "status", 1, "is_moderator", 1, "date_add", created));
            return Backend.ok(group(b, group));
        });

        b.route("POST", "/api/rombongan/edit", r -> {
            JsonObject group = b.find("rombongan", "id", r.param("group_id", ""));
            String name = r.param("group_name", "").trim();
            if (group == null) return Backend.fail("rombongan not found: " + r.param("group_id"));
            if (name.isEmpty()) return Backend.fail("group_name kosong");
            group.addProperty("group_name", name);
            group.addProperty("updated_time", Backend.date(System.currentTimeMillis() / 1000));
            return Backend.ok(group);
        });

        b.route("POST", "/api/rombongan/delete/", r -> {
            JsonObject group = b.find("rombongan", "id", r.rest);
            if (group == null) return Backend.fail("rombongan not found: " + r.rest);
            b.table("rombongan").remove(group);
            b.table("rombongan_member").removeIf(m -> r.rest.equals(Backend.text(m, "group_id")));
            return Backend.obj("status", true);
        });

        b.route("POST", "/api/rombongan/member/status", r -> {
            JsonObject member = member(b, r.param("group_id", ""), r.param("user_id", ""));
            String status = r.param("status", "");
            if (member == null) return Backend.fail("not invited to this rombongan");
            int now = member.get("status").getAsInt();
            boolean answer = ("1".equals(status) || "-1".equals(status)) && now == 0;
            boolean leave = "-2".equals(status) && now == 1 && member.get("is_moderator").getAsInt() == 0;
            if (!answer && !leave) return Backend.fail("status " + now + " can't become " + status);
            member.addProperty("status", Integer.parseInt(status));
            return Backend.obj("status", true);
        });

        b.route("POST", "/api/rombongan/member/delete", r -> {
            JsonObject member = member(b, r.param("rombongan_id", ""), r.param("member_id", ""));
            if (member == null) return Backend.fail("member not found");
            if (member.get("is_moderator").getAsInt() == 1) return Backend.fail("moderator can't be removed");
            b.table("rombongan_member").remove(member);
            return Backend.obj("status", true);
        });

        b.route("GET", "/api/rombongan/member/count", r -> {
            String groupId = r.param("group_id", "");
            if (b.find("rombongan", "id", groupId) == null) return Backend.fail("rombongan not found: " + groupId);
            return Backend.obj("status", true, "count", count(b, groupId));
        });

        b.route("POST", "/api/rombongan/member/add", r -> {
            String groupId = r.param("group_id", "");
            String userId = r.param("user_id", "");
            if (b.find("rombongan", "id", groupId) == null) return Backend.fail("rombongan not found: " + groupId);
            if (b.find("user", "id", userId) == null) return Backend.fail("user not found: " + userId);
            JsonObject member = member(b, groupId, userId);
            if (member != null && member.get("status").getAsInt() >= 0) return Backend.fail("sudah diundang");
            String added = Backend.date(r.longParam("date_add", System.currentTimeMillis() / 1000));
            if (member == null) {
                b.table("rombongan_member").add(Backend.obj("group_id", groupId, "user_id", userId,
                        "status", 0, "is_moderator", 0, "date_add", added));
            } else {
                member.addProperty("status", 0);
                member.addProperty("date_add", added);
            }
            return Backend.obj("status", true);
        });

        b.route("GET", "/api/user/search", r -> {
            String[] words = r.param("search", "").trim().toLowerCase(Locale.ROOT).split("\\s+");
            String groupId = r.param("group_id", "");
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject user : b.table("user")) {
                String name = (Backend.text(user, "first_name") + " " + Backend.text(user, "last_name")).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : words) all &= name.contains(word);
                if (all) found.add(user);
            }
            found.sort((x, y) -> Long.compare(Long.parseLong(Backend.text(x, "id")), Long.parseLong(Backend.text(y, "id"))));
            int start = (int) Math.max(0, r.longParam("start", 0));
            JsonArray page = new JsonArray();
            for (JsonObject user : found.subList(Math.min(start, found.size()), Math.min(start + PAGE, found.size()))) {
                JsonObject member = member(b, groupId, Backend.text(user, "id"));
                page.add(Backend.obj("id", Backend.text(user, "id"), "first_name", Backend.text(user, "first_name"),
                        "last_name", Backend.text(user, "last_name"), "photo_profile", Backend.text(user, "photo_profile"),
                        "status", member == null ? JsonNull.INSTANCE : new JsonPrimitive(member.get("status").getAsString())));
            }
            return Backend.ok(page);
        });

        b.route("GET", "/api/rombongan/tracking", r -> {
            String groupId = r.param("group_id", "");
            JsonObject requester = member(b, groupId, r.param("request_by", ""));
            if (requester == null || requester.get("status").getAsInt() != 1) return Backend.fail("not a member of rombongan " + groupId);
            JsonArray positions = new JsonArray();
            for (JsonObject member : b.table("rombongan_member")) {
                if (!groupId.equals(Backend.text(member, "group_id")) || member.get("status").getAsInt() != 1) continue;
                String userId = Backend.text(member, "user_id");
                JsonObject last = null;
                for (JsonObject position : b.table("rombongan_tracking")) {
                    if (userId.equals(Backend.text(position, "user_id")) && (last == null
                            || Backend.seconds(Backend.text(position, "tracking_time")) > Backend.seconds(Backend.text(last, "tracking_time")))) {
                        last = position;
                    }
                }
                if (last == null) continue;
                JsonObject user = b.find("user", "id", userId);
                JsonObject row = copy(last);
                row.addProperty("first_name", Backend.text(user, "first_name"));
                row.addProperty("last_name", Backend.text(user, "last_name"));
                row.addProperty("photo_profile", Backend.text(user, "photo_profile"));
                positions.add(row);
            }
            return Backend.ok(positions);
        });

        b.route("POST", "/api/rombongan/tracking/update", r -> {
            String userId = r.param("user_id", "");
            if (b.find("user", "id", userId) == null) return Backend.fail("user not found: " + userId);
            double lat = Double.parseDouble(r.param("latitude", "x"));
            double lng = Double.parseDouble(r.param("longitude", "x"));
            JsonObject position = Backend.obj("id", b.newId("rombongan_tracking"), "user_id", userId,
                    "latitude", String.valueOf(lat), "longitude", String.valueOf(lng),
                    "location_provider", r.param("location_provider", "1"),
                    "tracking_time", Backend.date(r.longParam("tracking_time", System.currentTimeMillis() / 1000)));
            b.table("rombongan_tracking").add(position);
            return Backend.ok(position);
        });

        b.route("GET", "/maps/api/geocode/json", r -> geocode(b, r.param("latlng", "")));
    }

    /** The group as the app reads it, with every member row and the member's name and photo. */
    private static JsonObject group(Backend b, JsonObject group) {
        JsonObject out = copy(group);
        JsonArray members = new JsonArray();
        for (JsonObject member : b.table("rombongan_member")) {
            if (!Backend.text(group, "id").equals(Backend.text(member, "group_id"))) continue;
            JsonObject user = b.find("user", "id", Backend.text(member, "user_id"));
            JsonObject row = copy(member);
            row.remove("group_id");
            row.addProperty("first_name", Backend.text(user, "first_name"));
            row.addProperty("last_name", Backend.text(user, "last_name"));
            row.addProperty("photo_profile", Backend.text(user, "photo_profile"));
            members.add(row);
        }
        out.add("member", members);
        return out;
    }

    /** A copy of a row or list, to change without changing the stored one. */
    @SuppressWarnings("unchecked")
    private static <T extends JsonElement> T copy(T element) {
        return (T) new JsonParser().parse(element.toString());
    }

    private static JsonObject member(Backend b, String groupId, String userId) {
        for (JsonObject member : b.table("rombongan_member")) {
            if (groupId.equals(Backend.text(member, "group_id")) && userId.equals(Backend.text(member, "user_id"))) return member;
        }
        return null;
    }

    /** Members and invited users of a group. */
    private static int count(Backend b, String groupId) {
        int n = 0;
        for (JsonObject member : b.table("rombongan_member")) {
            if (groupId.equals(Backend.text(member, "group_id")) && member.get("status").getAsInt() >= 0) n++;
        }
        return n;
    }

    private static JsonObject geocode(Backend b, String latLng) {
        String[] parts = latLng.split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(parts[0].trim());
            lng = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException e) {
            return Backend.obj("status", "INVALID_REQUEST", "results", new JsonArray());
        }
        JsonObject street = nearest(b.table("jalan"), "latitude", "longitude", lat, lng, null);
        JsonObject city = nearest(b.table("city"), "coordinate_center_lat", "coordinate_center_lng", lat, lng, "2");
        JsonObject province = city == null ? null : b.find("city", "id", Backend.text(city, "id_parent"));
        String region = (city == null ? "" : Backend.text(city, "name") + ", ")
                + (province == null ? "" : Backend.text(province, "name") + ", ") + "Indonesia";
        JsonArray results = new JsonArray();
        if (street != null && km(street, "latitude", "longitude", lat, lng) <= STREET_KM) {
            results.add(result(Backend.text(street, "name"), Backend.text(street, "name") + ", " + region, "route"));
        }
        if (city != null) results.add(result(Backend.text(city, "name"), region, "administrative_area_level_2", "political"));
        if (province != null) {
            results.add(result(Backend.text(province, "name"), Backend.text(province, "name") + ", Indonesia",
                    "administrative_area_level_1", "political"));
        }
        results.add(result("Indonesia", "Indonesia", "country", "political"));
        return Backend.obj("status", "OK", "results", results);
    }

    private static JsonObject result(String name, String address, String... types) {
        JsonArray typeList = new JsonArray();
        for (String type : types) typeList.add(type);
        JsonArray components = new JsonArray();
        components.add(Backend.obj("long_name", name, "short_name", name, "types", typeList));
        return Backend.obj("address_components", components, "formatted_address", address, "types", copy(typeList));
    }

    /** The row nearest to lat, lng (of the given city level, if any). */
    private static JsonObject nearest(List<JsonObject> rows, String latKey, String lngKey, double lat, double lng, String level) {
        JsonObject best = null;
        synchronized (rows) {
            for (JsonObject row : rows) {
                if (level != null && !level.equals(Backend.text(row, "level"))) continue;
                if (best == null || km(row, latKey, lngKey, lat, lng) < km(best, latKey, lngKey, lat, lng)) best = row;
            }
        }
        return best;
    }

    private static double km(JsonObject row, String latKey, String lngKey, double lat, double lng) {
        double lat2 = Math.toRadians(Double.parseDouble(Backend.text(row, latKey)));
        double lng2 = Math.toRadians(Double.parseDouble(Backend.text(row, lngKey)));
        double lat1 = Math.toRadians(lat), lng1 = Math.toRadians(lng);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }
}
