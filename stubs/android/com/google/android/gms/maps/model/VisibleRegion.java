/*
 * Stand-in for Google Play services' maps VisibleRegion (play-services-maps can't be had here: see README).
 * The part of the map that the camera shows, as the Projection works it out.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }

    @Override
    public String toString() {
        return "VisibleRegion{" + latLngBounds + "}";
    }
}
