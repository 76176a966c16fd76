/*
 * Stand-in for Google Play services' maps CameraUpdate (play-services-maps can't be had here: see README).
 * A camera move made by CameraUpdateFactory; GoogleMap.moveCamera/animateCamera apply it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition from, GoogleMap map);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
