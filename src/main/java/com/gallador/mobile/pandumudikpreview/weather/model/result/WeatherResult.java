/*
 * Holds the parsed weather response: a status flag and a list of Datum entries that Gson fills
 * from the "status" and "data" keys. The object also implements Parcelable, so it can travel in a
 * Bundle or Intent.
 */
package com.gallador.mobile.pandumudikpreview.weather.model.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WeatherResult implements Parcelable {

    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("data")
    @Expose
    private List<Datum> data = null;

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public List<Datum> getData() {
        return data;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue accepts a null Boolean. The field order here must match the read order in
        // createFromParcel.
        dest.writeValue(status);
        dest.writeList(data);
    }

    public WeatherResult() {
    }

    public static final Parcelable.Creator<WeatherResult> CREATOR = new Creator<WeatherResult>() {
        @SuppressWarnings({
            "unchecked"
        })
        public WeatherResult createFromParcel(Parcel in) {
            WeatherResult instance = new WeatherResult();
            instance.status = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            // readList adds into the list it is given rather than creating one, so an empty list
            // must exist first; Datum's class loader is used to rebuild the elements.
            instance.data = new ArrayList<>();
            in.readList(instance.data, (Datum.class.getClassLoader()));
            return instance;
        }

        public WeatherResult[] newArray(int size) {
            return (new WeatherResult[size]);
        }

    };
}
