/*
 * Stand-in for Google Play services' maps UiSettings (play-services-maps can't be had here: see README).
 * The map's gesture settings; the stand-in takes no gestures, so they change nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
