/*
 * Stand-in for Google Play services' maps GroundOverlay (play-services-maps can't be had here: see README).
 * An image laid on a GoogleMap, kept in memory; remove() takes it off the map's list.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class GroundOverlay {

    private final Collection<GroundOverlay> owner;
    private volatile boolean visible;

    /** Made by GoogleMap.addGroundOverlay; owner is the map's list of overlays. */
    public GroundOverlay(GroundOverlayOptions options, Collection<GroundOverlay> owner) {
        if (options.image == null || options.bounds == null) {
            throw new IllegalArgumentException("a ground overlay needs an image and a position");
        }
        this.owner = owner;
        this.visible = options.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        owner.remove(this);
    }
}
