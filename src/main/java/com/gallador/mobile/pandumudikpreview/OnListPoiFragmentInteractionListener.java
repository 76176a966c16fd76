package com.gallador.mobile.pandumudikpreview;

import android.location.Location;

import com.gallador.db.model.City;

/**
 * What the host of ListPoiFragment (the place search) offers: the device's position, a way to pick
 * a city, and the city picked from the suggestions.
 */
public interface OnListPoiFragmentInteractionListener {

    /** The device's current position for the "Lokasi Sekitar" toggle, or null when there is none. */
    Location onLocationSelected();

    /** The location row was tapped: let the user choose a city. */
    void onSelectLocationButton();

    /** A city was chosen: search around it from now on. */
    void onSelectLocation(City city);
}
