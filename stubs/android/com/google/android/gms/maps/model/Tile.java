/*
 * Stand-in for Google Play services' maps Tile (play-services-maps can't be had here: see README).
 * One encoded image tile; android-maps-utils 0.4.3's heatmap provider makes them.
 */
package com.google.android.gms.maps.model;

public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
