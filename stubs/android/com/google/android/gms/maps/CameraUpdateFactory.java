/*
 * Stand-in for Google Play services' maps CameraUpdateFactory (play-services-maps can't be had here: see README).
 * Makes the camera moves that the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        if (latLng == null) throw new NullPointerException("latLng must not be null");
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition from, GoogleMap map) {
                return new CameraPosition(latLng, from.zoom);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        if (latLng == null) throw new NullPointerException("latLng must not be null");
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition from, GoogleMap map) {
                return new CameraPosition(latLng, zoom);
            }
        });
    }

    /**
     * Centres the bounds and zooms so they fit inside the map less padding pixels on each side. As on a
     * device, applying it before the map view has been laid out throws IllegalStateException.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        if (bounds == null) throw new NullPointerException("bounds must not be null");
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition from, GoogleMap map) {
                return map.cameraForBounds(bounds, padding);
            }
        });
    }
}
