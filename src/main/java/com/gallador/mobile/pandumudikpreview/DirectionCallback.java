/*
 * Package-private callback through which an implementer receives a list of map coordinates in
 * afterDirection.
 */
package com.gallador.mobile.pandumudikpreview;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

interface DirectionCallback {
    void afterDirection(List<LatLng> result);
}
