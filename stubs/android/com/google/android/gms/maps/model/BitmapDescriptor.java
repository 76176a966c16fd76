/*
 * Stand-in for Google Play services' maps BitmapDescriptor (play-services-maps can't be had here: see README).
 * A marker or overlay image; it keeps what it was made from, which the getters (stand-in only) return.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;
    private final String path;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, String path, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.path = path;
        this.hue = hue;
    }

    /** The bitmap given to fromBitmap, else null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The resource given to fromResource, else 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** The file given to fromPath, else null. */
    public String getPath() {
        return path;
    }

    /** The hue of a defaultMarker, else NaN. */
    public float getHue() {
        return hue;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{bitmap=" + bitmap + ", resourceId=" + resourceId + ", path=" + path
                + ", hue=" + hue + "}";
    }
}
