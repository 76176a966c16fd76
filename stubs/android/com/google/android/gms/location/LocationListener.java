/*
 * Stand-in for Google Play services' location LocationListener (play-services-location can't be had here: see README).
 * Receives fixes that FusedLocationProviderApi.requestLocationUpdates asked for.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
