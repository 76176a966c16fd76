/*
 * Stand-in for Google Play services' maps Polygon (play-services-maps can't be had here: see README).
 * A filled shape on a GoogleMap, kept in memory; remove() takes it off the map's list.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Polygon {

    private final Collection<Polygon> owner;
    private volatile boolean visible;

    /** Made by GoogleMap.addPolygon; owner is the map's list of polygons. */
    public Polygon(PolygonOptions options, Collection<Polygon> owner) {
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
