/*
 * Holds one map incident and serves it in two ways. The maps-utils clusterer asks getPosition for
 * the marker's place, and Android's Parcel system passes the marker between components. The Parcel
 * constructor and writeToParcel must list the fields in the same order, and medias goes last as a
 * typed list of Media. id, streetName and medias have setters but no getters, so in this class
 * only writeToParcel reads them.
 */
package com.gallador.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;

/**
 * An incident on the map (map_poi table, /api/info/maps items): a clustered marker, sent between
 * the map service and the map screen as a Parcelable. Latitude and longitude are decimal text.
 */
public class MarkerPOI implements ClusterItem, Parcelable {

	private String id;
	private String poiId;
	private String name;
	private String category;
	private String subCategory;
	private String description;
	private String streetName;
	private String latitude;
	private String longitude;
	private String pathPhoto;
	private int totalCommets;
	/**
	 * Null until set. writeTypedList and createTypedArrayList both handle null, so a marker sent
	 * without media comes back with null, not an empty list.
	 */
	private ArrayList<Media> medias;

	public MarkerPOI() {
	}

	protected MarkerPOI(Parcel in) {
		id = in.readString();
		poiId = in.readString();
		name = in.readString();
		category = in.readString();
		subCategory = in.readString();
		description = in.readString();
		streetName = in.readString();
		latitude = in.readString();
		longitude = in.readString();
		pathPhoto = in.readString();
		totalCommets = in.readInt();
		// Media.CREATOR rebuilds each element, matching writeTypedList on the writing side.
		medias = in.createTypedArrayList(Media.CREATOR);
	}

	/**
	 * The marker's place, parsed from the latitude and longitude text.
	 */
	@Override
	public LatLng getPosition() {
		// Parses the text on every call: "-6.2" and "106.8" give LatLng(-6.2, 106.8). A null value
		// makes parseDouble throw NullPointerException, and non-numeric text throws
		// NumberFormatException, so both fields must be set before the marker is clustered.
		return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPoiId() {
		return poiId;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSubCategory() {
		return subCategory;
	}

	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getPathPhoto() {
		return pathPhoto;
	}

	public void setPathPhoto(String pathPhoto) {
		this.pathPhoto = pathPhoto;
	}

	public int getTotalCommets() {
		return totalCommets;
	}

	public void setTotalCommets(int totalCommets) {
		this.totalCommets = totalCommets;
	}

	public void setMedias(ArrayList<Media> medias) {
		this.medias = medias;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(poiId);
		dest.writeString(name);
		dest.writeString(category);
		dest.writeString(subCategory);
		dest.writeString(description);
		dest.writeString(streetName);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(pathPhoto);
		dest.writeInt(totalCommets);
		dest.writeTypedList(medias);
	}

	/**
	 * Android finds this field by name and hands each Parcel to the protected constructor.
	 */
	public static final Creator<MarkerPOI> CREATOR = new Creator<MarkerPOI>() {
		@Override
		public MarkerPOI createFromParcel(Parcel in) {
			return new MarkerPOI(in);
		}

		@Override
		public MarkerPOI[] newArray(int size) {
			return new MarkerPOI[size];
		}
	};
}
