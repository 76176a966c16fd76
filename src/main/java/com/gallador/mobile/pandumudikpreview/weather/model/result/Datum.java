/*
 * Gson fills the seven fields from the JSON keys named in each SerializedName, the Weather getters
 * hand them to the view, and the Parcelable pair lets a Datum travel in a Bundle or Intent.
 * writeToParcel and CREATOR must list the fields in the same order, because a Parcel holds values
 * by position, not by name.
 */
package com.gallador.mobile.pandumudikpreview.weather.model.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallador.mobile.pandumudikpreview.weather.model.Weather;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One city's current weather in the weather response's data list (WeatherResult), as Gson reads
 * it; shown as one item of the weather strip.
 */
public class Datum implements Weather, Parcelable {

    /**
     * No setters: Gson writes the fields by reflection, and CREATOR assigns them directly.
     */
    @SerializedName("city_name")
    @Expose
    private String cityName;
    /**
     * Boxed Double, so a missing key stays null; getLatLng and the parcel code both carry that
     * null.
     */
    @SerializedName("latitude")
    @Expose
    private Double latitude;
    @SerializedName("longitude")
    @Expose
    private Double longitude;
    @SerializedName("temp")
    @Expose
    private String temp;
    @SerializedName("weather")
    @Expose
    private String weatherCondition;
    @SerializedName("icon")
    @Expose
    private String icon;
    @SerializedName("datetime")
    @Expose
    private String datetime;

    public Datum() {
    }

    @Override
    public String getCityName() {
        return cityName;
    }

    /** The city's position, or null when the answer gave none. */
    @Override
    public LatLng getLatLng() {
        // Checking both first avoids unboxing a null: latitude -6.2 with longitude null gives
        // null, not a NullPointerException.
        return latitude == null || longitude == null ? null : new LatLng(latitude, longitude);
    }

    @Override
    public String getTemp() {
        return temp;
    }

    @Override
    public String getWeatherCondition() {
        return weatherCondition;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getDatetime() {
        return datetime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cityName);
        // writeValue tags each Double with its type and can write null, which writeDouble could
        // not.
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeString(temp);
        dest.writeString(weatherCondition);
        dest.writeString(icon);
        dest.writeString(datetime);
    }

    public static final Parcelable.Creator<Datum> CREATOR = new Creator<Datum>() {
        public Datum createFromParcel(Parcel in) {
            Datum instance = new Datum();
            instance.cityName = in.readString();
            // readValue returns the Double or the null written above, and the cast holds because
            // writeValue stored a Double.
            instance.latitude = (Double) in.readValue(Double.class.getClassLoader());
            instance.longitude = (Double) in.readValue(Double.class.getClassLoader());
            instance.temp = in.readString();
            instance.weatherCondition = in.readString();
            instance.icon = in.readString();
            instance.datetime = in.readString();
            return instance;
        }

        public Datum[] newArray(int size) {
            return new Datum[size];
        }
    };
}
