package com.gallador.mobile.pandumudikpreview;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

/**
 * Draws routes ("jalur") on a map: a route's encoded polyline (MapDirection.getPolyineEncoded) is
 * decoded into its points and added to the map as one line in the current color. Set the map
 * with setMap before drawing; color may change between lines.
 */
public class DirectionFetcher {

    private static final float WIDTH = 8f;

    private GoogleMap mMap;
    public int color = Color.BLUE;

    public DirectionFetcher setMap(GoogleMap map) {
        this.mMap = map;
        return this;
    }

    /**
     * Adds the line of an encoded polyline (Google's polyline encoding) and returns it, so the
     * caller can show, hide or remove it later.
     */
    public Polyline drawPolyline(String encodedPolyline) {
        PolylineOptions options = new PolylineOptions()
                .addAll(PolyUtil.decode(encodedPolyline))
                .color(color)
                .width(WIDTH);
        return mMap.addPolyline(options);
    }
}
