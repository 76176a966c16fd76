// Part of the backend stand-in (test code only): the map calls (incidents, places, routes,
// statistics).
package com.gallador.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The maps' calls, answered from seeded incident reports, places and routes near the seeded
 * cities. Tables: map_info (incident reports in the shape /api/info/maps sends them), map_place
 * (places with their legend_id and institution_id), map_route (routes; each route's encoded
 * polyline is the file data/map_route/&lt;id&gt;.txt), map_forecast (per city_id: today, tomorrow)
 * and StartupApi's city table.
 * <ul>
 * <li>GET /api/info/maps?bbox=((neLat,neLng),(swLat,swLng))&amp;category=C: {@code {status, count,
 * data:[report]}}, the reports of category C (category[0]) inside the box.</li>
 * <li>GET /api/place/list?place_category=L&amp;institution=I&amp;northeast=lat,lng&amp;southwest=lat,lng:
 * {@code {status, data:[{id, place_name, category_name, category_detail, latitude, longitude,
 * description, place_image, thumb_path}]}}, the places of legend L and institution I inside the box;
 * images are absolute URLs at the address asked (the app loads them with no host).</li>
 * <li>GET /api/polylinebylatlng?northeast&amp;southwest: {@code {status, data:[{id, route_name,
 * polyline_encoded, route_type, updated_time, min_/max_latitude, min_/max_longitude, description,
 * route_object}]}}, the routes whose bounds meet the box; bounds, origin and destination points are
 * worked out from the decoded polyline; route_object is a JSON text {origin, orig_lat, orig_lng,
 * destination, dest_lat, dest_lng}.</li>
 * <li>GET /api/info/maps_stat?lat&amp;lng&amp;category=C: {@code {status, data:[{category, count}]}}
 * for the city nearest to lat,lng, counting the reports whose nearest city it is: by sub-category
 * (category[1]), by emotion for "emotion", by category for "news"; for "cuaca" also today and
 * tomorrow from the city's forecast.</li>
 * </ul>
 */
public class MapsApi implements Backend.Area {

    @Override
    public void register(final Backend b) {
        b.route("GET", "/api/info/maps", r -> {
            double[] box = box(r.param("bbox", ""));
            String category = r.param("category", "");
            if (box == null) return Backend.obj("status", false, "count", 0, "error", "bbox unreadable");
            List<JsonObject> reports = new ArrayList<JsonObject>();
            for (JsonObject report : b.table("map_info")) {
                if (category.equals(mainCategory(report)) && inside(box, number(report, "lat"), number(report, "lng"))) {
                    reports.add(report);
                }
            }
            return Backend.obj("status", true, "count", reports.size(), "data", Backend.array(reports));
        });

        b.route("GET", "/api/place/list", r -> {
            double[] box = box(r.param("northeast", ""), r.param("southwest", ""));
            if (box == null) return Backend.fail("northeast/southwest unreadable");
            String legend = r.param("place_category", "");
            String institution = r.param("institution", "");
            JsonArray data = new JsonArray();
            for (JsonObject place : b.table("map_place")) {
                if (legend.equals(Backend.text(place, "legend_id")) && institution.equals(Backend.text(place, "institution_id"))
                        && inside(box, number(place, "latitude"), number(place, "longitude"))) {
                    JsonObject out = new JsonObject();
                    for (String key : new String[] {"id", "place_name", "category_name", "category_detail",
                            "latitude", "longitude", "description"}) {
                        out.addProperty(key, Backend.text(place, key));
                    }
                    out.addProperty("place_image", absolute(r, Backend.text(place, "place_image")));
                    out.addProperty("thumb_path", absolute(r, Backend.text(place, "thumb_path")));
                    data.add(out);
                }
            }
            return Backend.ok(data);
        });

        b.route("GET", "/api/polylinebylatlng", r -> {
            double[] box = box(r.param("northeast", ""), r.param("southwest", ""));
            if (box == null) return Backend.fail("northeast/southwest unreadable");
            JsonArray data = new JsonArray();
            for (JsonObject route : b.table("map_route")) {
                String id = Backend.text(route, "id");
                String encoded = polylineFile(id);
                List<double[]> points = decode(encoded);
                if (points.isEmpty()) continue;
                double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
                for (double[] p : points) {
                    minLat = Math.min(minLat, p[0]);
                    maxLat = Math.max(maxLat, p[0]);
                    minLng = Math.min(minLng, p[1]);
                    maxLng = Math.max(maxLng, p[1]);
                }
                // the route's bounds meet the box (box: north, east, south, west)
                if (minLat > box[0] || maxLat < box[2] || minLng > box[1] || maxLng < box[3]) continue;
                double[] from = points.get(0), to = points.get(points.size() - 1);
                JsonObject object = Backend.obj("origin", Backend.text(route, "origin"),
                        "orig_lat", String.valueOf(from[0]), "orig_lng", String.valueOf(from[1]),
                        "destination", Backend.text(route, "destination"),
                        "dest_lat", String.valueOf(to[0]), "dest_lng", String.valueOf(to[1]));
                data.add(Backend.obj("id", id, "route_name", Backend.text(route, "route_name"),
                        "polyline_encoded", encoded, "route_type", route.get("route_type").getAsInt(),
                        "updated_time", Backend.text(route, "updated_time"),
                        "min_latitude", String.valueOf(minLat), "max_latitude", String.valueOf(maxLat),
                        "min_longitude", String.valueOf(minLng), "max_longitude", String.valueOf(maxLng),
                        "description", Backend.text(route, "description"), "route_object", object.toString()));
            }
            return Backend.ok(data);
        });

        b.route("GET", "/api/info/maps_stat", r -> {
            double lat, lng;
            try {
                lat = Double.parseDouble(r.param("lat", ""));
                lng = Double.parseDouble(r.param("lng", ""));
            } catch (NumberFormatException e) {
                return Backend.fail("lat/lng unreadable");
            }
            String category = r.param("category", "");
            List<JsonObject> cities = cities(b);
            JsonObject city = nearest(cities, lat, lng, "coordinate_center_lat", "coordinate_center_lng");
            if (city == null) return Backend.fail("no city");
            Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
            for (JsonObject report : b.table("map_info")) {
                if (nearest(cities, number(report, "lat"), number(report, "lng"),
                        "coordinate_center_lat", "coordinate_center_lng") != city) continue;
                String key;
                if ("news".equals(category)) {
                    key = mainCategory(report);
                } else if (!category.equals(mainCategory(report))) {
                    continue;
                } else if ("emotion".equals(category)) {
                    key = Backend.text(report, "emotion");
                } else {
                    JsonArray categories = report.getAsJsonArray("category");
                    key = categories.size() > 1 ? categories.get(1).getAsString() : category;
                }
                Integer n = counts.get(key);
                counts.put(key, n == null ? 1 : n + 1);
            }
            List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
            Collections.sort(entries, (x, y) -> x.getValue().equals(y.getValue())
                    ? x.getKey().compareTo(y.getKey()) : y.getValue() - x.getValue());
            JsonArray data = new JsonArray();
            for (Map.Entry<String, Integer> e : entries) {
                data.add(Backend.obj("category", e.getKey(), "count", e.getValue()));
            }
            JsonObject reply = Backend.ok(data);
            if ("cuaca".equals(category)) {
                JsonObject forecast = b.find("map_forecast", "city_id", Backend.text(city, "id"));
                reply.addProperty("today", forecast == null ? "" : Backend.text(forecast, "today"));
                reply.addProperty("tomorrow", forecast == null ? "" : Backend.text(forecast, "tomorrow"));
            }
            return reply;
        });

    }

    private static String mainCategory(JsonObject report) {
        JsonArray categories = report.getAsJsonArray("category");
        return categories == null || categories.size() == 0 ? "" : categories.get(0).getAsString();
    }

    /** The level-2 rows (cities) of the city table. */
    private static List<JsonObject> cities(Backend b) {
        List<JsonObject> cities = new ArrayList<JsonObject>();
        for (JsonObject row : b.table("city")) {
            if ("2".equals(Backend.text(row, "level"))) cities.add(row);
        }
        return cities;
    }

    private static JsonObject nearest(List<JsonObject> rows, double lat, double lng, String latKey, String lngKey) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        synchronized (rows) {
            for (JsonObject row : rows) {
                double km = distanceKm(lat, lng, number(row, latKey), number(row, lngKey));
                if (km < bestKm) {
                    bestKm = km;
                    best = row;
                }
            }
        }
        return best;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double number(JsonObject row, String key) {
        try {
            return Double.parseDouble(Backend.text(row, key));
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** {north, east, south, west} from "((neLat,neLng),(swLat,swLng))", else null. */
    private static double[] box(String bbox) {
        String[] parts = bbox.replace("(", "").replace(")", "").split(",");
        if (parts.length != 4) return null;
        return box(parts[0] + "," + parts[1], parts[2] + "," + parts[3]);
    }

    /** {north, east, south, west} from "lat,lng" corners, else null. */
    private static double[] box(String northEast, String southWest) {
        try {
            String[] ne = northEast.split(","), sw = southWest.split(",");
            return new double[] {Double.parseDouble(ne[0].trim()), Double.parseDouble(ne[1].trim()),
                    Double.parseDouble(sw[0].trim()), Double.parseDouble(sw[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean inside(double[] box, double lat, double lng) {
        return lat <= box[0] && lat >= box[2] && lng <= box[1] && lng >= box[3];
    }

    private static String absolute(Backend.Request r, String path) {
        return path == null || path.isEmpty() ? "" : Backend.url(r, path);
    }

    /** The encoded polyline of a route, from data/map_route/&lt;id&gt;.txt ("" when there is none). */
    private static String polylineFile(String id) throws IOException {
        InputStream in = MapsApi.class.getResourceAsStream("data/map_route/" + id + ".txt");
        if (in == null) return "";
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.US_ASCII).trim();
        } finally {
            in.close();
        }
    }

    /** The points of an encoded polyline (Google's polyline encoding), as {lat, lng}. */
    static List<double[]> decode(String encoded) {
        List<double[]> points = new ArrayList<double[]>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] next = {index};
            lat += value(encoded, next);
            lng += value(encoded, next);
            index = next[0];
            points.add(new double[] {lat / 1e5, lng / 1e5});
        }
        return points;
    }

    private static int value(String encoded, int[] index) {
        int result = 0, shift = 0, b;
        do {
            b = encoded.charAt(index[0]++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        return (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
    }
}
