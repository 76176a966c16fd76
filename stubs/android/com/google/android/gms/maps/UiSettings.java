/*
 * Stand-in for Google Play services' maps UiSettings (play-services-maps can't be had here: see README).
 * The map's gesture settings, kept in memory.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private volatile boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }
}
