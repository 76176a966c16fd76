/*
 * Stand-in for Google Play services' LocationServices (play-services-location can't be had here: see README).
 * The location API to add to a GoogleApiClient, and the fused provider that answers from LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
