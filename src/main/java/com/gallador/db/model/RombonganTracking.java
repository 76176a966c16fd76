/*
 * Carries one tracked group member's position between the database, the map's clusterer and other
 * screens. The Parcel constructor and writeToParcel must handle the ten string fields in the same
 * order, since a Parcel holds values by position, not by name. CREATOR is what Android calls to
 * rebuild an instance. getPosition parses the coordinate text on every call, so it reflects
 * whatever lat and lng hold at that moment.
 */
package com.gallador.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * The last known position of a group member (rombongan_tracking table): a clustered marker on the
 * group map, handed to it as a Parcelable. lat and lng are decimal text, trackingTime is epoch
 * seconds as text, locationProvider is "1" for network and "2" for GPS.
 */
public class RombonganTracking implements ClusterItem, Parcelable {

	private String trackingId;
	private String rombonganId;
	private String userId;
	private String name;
	private String lat;
	private String lng;
	private String locationDescription;
	private String locationProvider;
	private String trackingTime;
	private String profPic;

	public RombonganTracking() {
	}

	/**
	 * Reads the fields in the exact order writeToParcel writes them. A new field must go in at the
	 * same place in both, or every later value lands in the wrong member.
	 */
	protected RombonganTracking(Parcel in) {
		trackingId = in.readString();
		rombonganId = in.readString();
		userId = in.readString();
		name = in.readString();
		lat = in.readString();
		lng = in.readString();
		locationDescription = in.readString();
		locationProvider = in.readString();
		trackingTime = in.readString();
		profPic = in.readString();
	}

	/**
	 * The member's place, parsed from the lat and lng text.
	 */
	@Override
	public LatLng getPosition() {
		// Double.parseDouble throws NullPointerException for a null lat or lng and
		// NumberFormatException for text that is not a number; "-6.2" gives -6.2. Every item
		// handed to the clusterer therefore needs both set to numbers.
		return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
	}

	public String getTrackingId() {
		return trackingId;
	}

	public void setTrackingId(String trackingId) {
		this.trackingId = trackingId;
	}

	public String getRombonganId() {
		return rombonganId;
	}

	public void setRombonganId(String rombonganId) {
		this.rombonganId = rombonganId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLocationDescription() {
		return locationDescription;
	}

	public void setLocationDescription(String locationDescription) {
		this.locationDescription = locationDescription;
	}

	public String getLocationProvider() {
		return locationProvider;
	}

	public void setLocationProvider(String locationProvider) {
		this.locationProvider = locationProvider;
	}

	public String getTrackingTime() {
		return trackingTime;
	}

	public void setTrackingTime(String trackingTime) {
		this.trackingTime = trackingTime;
	}

	/**
	 * A server path of the member's photo.
	 */
	public String getProfPic() {
		return profPic;
	}

	public void setProfPic(String profPic) {
		this.profPic = profPic;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(trackingId);
		dest.writeString(rombonganId);
		dest.writeString(userId);
		dest.writeString(name);
		dest.writeString(lat);
		dest.writeString(lng);
		dest.writeString(locationDescription);
		dest.writeString(locationProvider);
		dest.writeString(trackingTime);
		dest.writeString(profPic);
	}

	/**
	 * Android looks this up by name to rebuild instances from a Parcel, and arrays through
	 * newArray. It must stay public, static and named CREATOR.
	 */
	public static final Creator<RombonganTracking> CREATOR = new Creator<RombonganTracking>() {
		@Override
		public RombonganTracking createFromParcel(Parcel in) {
			return new RombonganTracking(in);
		}

		@Override
		public RombonganTracking[] newArray(int size) {
			return new RombonganTracking[size];
		}
	};
}
