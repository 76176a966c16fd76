package com.gallador.mobile.pandumudikpreview.menubaganinfoterkini;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Test shadow of Geocoder: every Geocoder the app makes names the area the test set, as the
 * platform's geocoder would for the device's position (Robolectric's own answers per instance).
 */
@Implements(Geocoder.class)
public class AreaGeocoder {

    private static List<Address> sAnswer = new ArrayList<Address>();

    /** Geocoding any position from now on gives this sub-admin area (a city or regency). */
    public static void setArea(String subAdminArea) {
        Address address = new Address(new Locale("in"));
        address.setSubAdminArea(subAdminArea);
        sAnswer = Collections.singletonList(address);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<Address>(sAnswer.subList(0, Math.min(maxResults, sAnswer.size())));
    }

    @Resetter
    public static void reset() {
        sAnswer = new ArrayList<Address>();
    }
}
