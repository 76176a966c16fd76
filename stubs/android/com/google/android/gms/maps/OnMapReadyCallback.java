/*
 * Stand-in for Google Play services' maps OnMapReadyCallback (play-services-maps can't be had here: see README).
 * Receives the GoogleMap that SupportMapFragment.getMapAsync hands over on the main thread.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
