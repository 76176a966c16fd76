// Part of the backend stand-in (test code only): the Imsakiyah page, the weather of the cities and
// the pages of the menu ads.
package com.gallador.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Other screens' calls. Tables: imsakiyah, weather (and city, iklan of {@link StartupApi}).
 * <ul>
 * <li>GET /imsakiyah (the hub's CEKKONEKI check, then the page's address): an HTML page linking
 * the cities that have a timetable.</li>
 * <li>GET /imsakiyah/&lt;city&gt;?_d (EvoucherActivity's web page): the city's timetable (imsak,
 * subuh, maghrib by date) as HTML, with a link whose JavaScript alert carries the city's posko
 * numbers (comma-separated), which the app dials; 404 for a city without one. The city is matched
 * as sent, without case.</li>
 * <li>GET /api/weather/current (WeatherRemoteDataSource): {@code {status, data:[{city_name,
 * latitude, longitude, temp, weather, icon, datetime}]}}: for each city of the city table with an
 * observation in the weather table, its latest one (temp in °C; icon names a drawable "ic_" +
 * icon of the app).</li>
 * <li>GET /menuads/&lt;id&gt; (a menu ad's page, opened by AdView): the ad's title, keywords and
 * menu banner as HTML; 404 for an unknown ad.</li>
 * </ul>
 */
public class OtherScreensApi implements Backend.Area {

    @Override
    public void register(final Backend b) {
        b.route("GET", "/imsakiyah", r -> {
            Set<String> cities = new LinkedHashSet<String>();
            for (JsonObject row : b.table("imsakiyah")) cities.add(Backend.text(row, "city"));
            StringBuilder links = new StringBuilder();
            for (String city : cities) links.append("<li><a href=\"/imsakiyah/").append(city).append("\">").append(city).append("</a></li>");
            return html(200, "Jadwal Imsakiyah", "<ul>" + links + "</ul>");
        });

        b.route("GET", "/imsakiyah/", r -> {
            String city = r.rest;
            StringBuilder rows = new StringBuilder();
            String posko = null;
            for (JsonObject row : b.table("imsakiyah")) {
                if (!city.equalsIgnoreCase(Backend.text(row, "city"))) continue;
                rows.append("<tr><td>").append(Backend.text(row, "date")).append("</td><td>").append(Backend.text(row, "imsak"))
                        .append("</td><td>").append(Backend.text(row, "subuh")).append("</td><td>").append(Backend.text(row, "maghrib")).append("</td></tr>");
                posko = Backend.text(row, "posko");
            }
            if (posko == null) return html(404, "Jadwal Imsakiyah", "<p>Belum ada jadwal untuk " + city + "</p>");
            return html(200, "Jadwal Imsakiyah " + city, "<table><tr><th>Tanggal</th><th>Imsak</th><th>Subuh</th><th>Maghrib</th></tr>"
                    + rows + "</table><p><a href=\"#\" onclick=\"alert('" + posko + "');return false;\">Hubungi posko mudik</a></p>");
        });

        b.route("GET", "/api/weather/current", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject city : b.table("city")) {
                JsonObject latest = null;
                for (JsonObject seen : b.table("weather")) {
                    if (Backend.text(city, "id").equals(Backend.text(seen, "city_id")) && (latest == null
                            || Backend.seconds(Backend.text(seen, "observed_time")) > Backend.seconds(Backend.text(latest, "observed_time")))) {
                        latest = seen;
                    }
                }
                if (latest == null) continue;
                data.add(Backend.obj("city_name", Backend.text(city, "name"),
                        "latitude", Double.parseDouble(Backend.text(city, "coordinate_center_lat")),
                        "longitude", Double.parseDouble(Backend.text(city, "coordinate_center_lng")),
                        "temp", Backend.text(latest, "temp") + "\u00b0C", "weather", Backend.text(latest, "weather"),
                        "icon", Backend.text(latest, "icon"), "datetime", Backend.text(latest, "observed_time")));
            }
            return Backend.ok(data);
        });

        b.route("GET", "/menuads/", r -> {
            JsonObject ad = b.find("iklan", "id", r.rest);
            if (ad == null) return html(404, "Iklan", "<p>Iklan tidak ditemukan</p>");
            return html(200, Backend.text(ad, "title"), "<img src=\"" + Backend.url(r, Backend.text(ad, "banner_menu_url"))
                    + "\" alt=\"\"><p>" + Backend.text(ad, "menu_keywords") + "</p>");
        });
    }

    private static Backend.Reply html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new Backend.Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
