/*
 * Read-only fields for one location's weather: display values as strings plus a map position.
 */
package com.gallador.mobile.pandumudikpreview.weather.model;

import com.google.android.gms.maps.model.LatLng;

public interface Weather {

    String getCityName();
    LatLng getLatLng();
    String getTemp();
    String getWeatherCondition();
    String getIcon();
    String getDatetime();

}
