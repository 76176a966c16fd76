// Part of the backend stand-in (test code only): the place search ("cari tempat") calls.
package com.gallador.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Place search: the places of a category (table tempat) around a position or in a city or
 * province (table city), from table tempat_place {id, name, category_id, city_id, latitude,
 * longitude, address, description, image}, nearest first.
 * Every answer is {@code {status, data:[{id, name, category, address, description, latitude,
 * longitude, city, image}], next_token}}: category is the category's name in capitals,
 * city the name of the place's city; image is a server path for the server's own places and an
 * absolute URL for nearby places and tourist sights ("no-image..." when there is none). The area
 * is the city or province a request names (a province takes in its cities), else every place
 * within {@value #RADIUS_KM} km of lat,lng.
 * <ul>
 * <li>GET /api/tempat/wisata?lat&amp;lng&amp;page&amp;level&amp;city&amp;province_id (GET_POI_WISATA):
 * the "Wisata" places, in pages of {@value #WISATA_PAGE} (page 1 first); city is a name, level
 * its level ("1" province, "2" city).</li>
 * <li>GET /api/tempat/server?lat&amp;lng&amp;level&amp;city_id&amp;category (GET_SERVER_POI1): the
 * places of the category with that id, in the city or province city_id.</li>
 * <li>GET /api/tempat/nearby?city&amp;category&amp;lat&amp;lng (GET_GOOGLE_POI1): the places of the
 * category of that name (any case), in the named city or around lat,lng.</li>
 * <li>GET /api/tempat/next?next_token[&amp;lat&amp;lng&amp;category&amp;city] (GET_NEXT_POIS1): the
 * page a token names. The first pages of server and nearby searches hold {@value #PAGE} places;
 * next_token (table tempat_token, one use each) names the rest, "" when none is left. An unknown
 * or used token gives status false.</li>
 * </ul>
 */
public class PlacesApi implements Backend.Area {

    static final int PAGE = 10;
    static final int WISATA_PAGE = 20;
    static final double RADIUS_KM = 20;

    @Override
    public void register(final Backend b) {
        b.route("GET", "/api/tempat/wisata", r -> {
            JsonObject category = categoryByName(b, "wisata");
            List<JsonObject> places = search(b, r, category, areaByName(b, r.param("city"), r.param("level")));
            int page = (int) Math.max(1, r.longParam("page", 1));
            int from = Math.min(places.size(), (page - 1) * WISATA_PAGE);
            int to = Math.min(places.size(), from + WISATA_PAGE);
            return answer(b, r, category, places.subList(from, to), "");
        });

        b.route("GET", "/api/tempat/server", r -> {
            JsonObject category = b.find("tempat", "id", r.param("category", ""));
            if (category == null) return Backend.fail("unknown category: " + r.param("category"));
            JsonObject area = r.param("city_id") == null ? null : b.find("city", "id", r.param("city_id"));
            return firstPage(b, r, category, search(b, r, category, area));
        });

        b.route("GET", "/api/tempat/nearby", r -> {
            JsonObject category = categoryByName(b, r.param("category", ""));
            if (category == null) return Backend.fail("unknown category: " + r.param("category"));
            return firstPage(b, r, category, search(b, r, category, areaByName(b, r.param("city"), null)));
        });

        b.route("GET", "/api/tempat/next", r -> {
            JsonObject token = b.find("tempat_token", "token", r.param("next_token", ""));
            if (token == null) return Backend.fail("invalid next_token: " + r.param("next_token"));
            b.table("tempat_token").remove(token);
            List<JsonObject> places = new ArrayList<JsonObject>();
            for (JsonElement id : token.getAsJsonArray("ids")) {
                JsonObject place = b.find("tempat_place", "id", id.getAsString());
                if (place != null) places.add(place);
            }
            return firstPage(b, r, b.find("tempat", "id", Backend.text(token, "category_id")), places);
        });
    }

    private static JsonObject categoryByName(Backend b, String name) {
        for (JsonObject row : b.table("tempat")) {
            if (name.equalsIgnoreCase(Backend.text(row, "name"))) return row;
        }
        return null;
    }

    /** The city row of a name (with that level, when given); null for none. */
    private static JsonObject areaByName(Backend b, String name, String level) {
        if (name == null || name.isEmpty()) return null;
        for (JsonObject row : b.table("city")) {
            if (name.equalsIgnoreCase(Backend.text(row, "name"))
                    && (level == null || level.isEmpty() || level.equals(Backend.text(row, "level")))) {
                return row;
            }
        }
        return null;
    }

    /** The category's places in the area (a city, or a province with its cities) or near lat,lng. */
    private static List<JsonObject> search(Backend b, Backend.Request r, JsonObject category, JsonObject area) {
        final double lat = number(r.param("lat")), lng = number(r.param("lng"));
        List<JsonObject> places = new ArrayList<JsonObject>();
        if (category == null) return places;
        String categoryId = Backend.text(category, "id");
        synchronized (b.table("tempat_place")) {
            for (JsonObject place : b.table("tempat_place")) {
                if (!categoryId.equals(Backend.text(place, "category_id"))) continue;
                if (area != null ? inArea(b, place, area) : distanceKm(lat, lng, place) <= RADIUS_KM) {
                    places.add(place);
                }
            }
        }
        Collections.sort(places, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return Double.compare(distanceKm(lat, lng, x), distanceKm(lat, lng, y));
            }
        });
        return places;
    }

    private static boolean inArea(Backend b, JsonObject place, JsonObject area) {
        String cityId = Backend.text(place, "city_id"), areaId = Backend.text(area, "id");
        if (areaId.equals(cityId)) return true;
        JsonObject city = b.find("city", "id", cityId);
        return city != null && areaId.equals(Backend.text(city, "id_parent"));
    }

    /** The first PAGE places; the rest, if any, under a new token. */
    private static JsonObject firstPage(Backend b, Backend.Request r, JsonObject category, List<JsonObject> places) {
        String next = "";
        if (places.size() > PAGE) {
            JsonArray ids = new JsonArray();
            for (JsonObject place : places.subList(PAGE, places.size())) ids.add(Backend.text(place, "id"));
            next = UUID.randomUUID().toString().replace("-", "");
            b.table("tempat_token").add(Backend.obj("token", next, "category_id", Backend.text(category, "id"), "ids", ids));
        }
        return answer(b, r, category, places.subList(0, Math.min(PAGE, places.size())), next);
    }

    private static JsonObject answer(Backend b, Backend.Request r, JsonObject category, List<JsonObject> places, String next) {
        String name = Backend.text(category, "name").toUpperCase();
        boolean serverPlaces = "2".equals(Backend.text(category, "type")) && !"WISATA".equals(name);
        JsonArray data = new JsonArray();
        for (JsonObject place : places) {
            JsonObject city = b.find("city", "id", Backend.text(place, "city_id"));
            String image = Backend.text(place, "image");
            if (!serverPlaces && !image.startsWith("no-image")) image = Backend.url(r, image);
            data.add(Backend.obj("id", Backend.text(place, "id"), "name", Backend.text(place, "name"), "category", name,
                    "address", Backend.text(place, "address"), "description", Backend.text(place, "description"),
                    "latitude", Backend.text(place, "latitude"), "longitude", Backend.text(place, "longitude"),
                    "city", city == null ? "" : Backend.text(city, "name"), "image", image));
        }
        JsonObject answer = Backend.ok(data);
        answer.addProperty("next_token", next);
        return answer;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** Great-circle distance; NaN (never within reach) without a position. */
    static double distanceKm(double lat, double lng, JsonObject place) {
        double lat2 = number(Backend.text(place, "latitude")), lng2 = number(Backend.text(place, "longitude"));
        double dLat = Math.toRadians(lat2 - lat), dLng = Math.toRadians(lng2 - lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }
}
