/*
 * Stand-in for Google Play services' maps TileProvider (play-services-maps can't be had here: see README).
 * Hands out the tile at x, y for a zoom level; android-maps-utils 0.4.3's heatmap provider implements it.
 */
package com.google.android.gms.maps.model;

public interface TileProvider {

    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
