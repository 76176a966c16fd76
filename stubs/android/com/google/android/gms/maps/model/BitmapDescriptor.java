/*
 * Stand-in for Google Play services' maps BitmapDescriptor (play-services-maps can't be had here: see README).
 * A marker or overlay image; it keeps what it was made from.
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

    @Override
    public String toString() {
        return "BitmapDescriptor{bitmap=" + bitmap + ", resourceId=" + resourceId + ", path=" + path
                + ", hue=" + hue + "}";
    }
}
