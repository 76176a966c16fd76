/*
 * Stand-in for Google Play services' maps Marker (play-services-maps can't be had here: see README).
 * A marker on a GoogleMap; its state stays in memory. To simulate a tap, call GoogleMap.performMarkerClick(marker).
 */
package com.google.android.gms.maps.model;

public final class Marker {

    /** The map that holds a marker (stand-in link; GoogleMap implements it). */
    public interface Host {
        void removeMarker(Marker marker);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final String id;
    private final Host host;
    private volatile LatLng position;
    private volatile String title;
    private volatile String snippet;
    private volatile BitmapDescriptor icon;
    private volatile boolean visible;
    private volatile boolean removed;

    public Marker(String id, MarkerOptions options, Host host) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position is set for the marker");
        }
        this.id = id;
        this.host = host;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.visible = options.visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) throw new NullPointerException("position must not be null");
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** The icon the marker shows now (stand-in accessor; null means the default marker). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible && isInfoWindowShown()) {
            hideInfoWindow();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void showInfoWindow() {
        if (!removed && visible) host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    /** Takes the marker off its map; later calls do nothing. */
    public void remove() {
        if (removed) return;
        removed = true;
        host.removeMarker(this);
    }

    @Override
    public String toString() {
        return "Marker{" + id + " " + position + " title=" + title + "}";
    }
}
