/*
 * Stand-in for Google Play services' maps Projection (play-services-maps can't be had here: see README).
 * A snapshot of the camera and the map's size in pixels; the visible region is worked out on Web Mercator
 * (a 256 dp square world at zoom 0). Immutable, so android-maps-utils may read it off the main thread.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private static final double MAX_LAT = 85.05112878;

    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, int widthPx, int heightPx, float density) {
        double world = worldSize(camera.zoom, density);
        double cx = x(camera.target.longitude) * world;
        double cy = y(camera.target.latitude) * world;
        double north = latitude(Math.max(0, cy - heightPx / 2.0) / world);
        double south = latitude(Math.min(world, cy + heightPx / 2.0) / world);
        double west;
        double east;
        if (widthPx >= world) {
            west = -180;
            east = 180;
        } else {
            west = longitude((cx - widthPx / 2.0) / world);
            east = longitude((cx + widthPx / 2.0) / world);
        }
        visibleRegion = new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }

    /** Width of the whole world in pixels at a zoom level. */
    static double worldSize(double zoom, float density) {
        return 256.0 * density * Math.pow(2, zoom);
    }

    /** Longitude as a fraction of the world's width, 0 at -180. */
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static double y(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, latitude)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }

    static double longitude(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
