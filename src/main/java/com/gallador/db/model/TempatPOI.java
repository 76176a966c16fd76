/*
 * Carries one map place between the database, the clusterer and other components. The Parcel
 * constructor and writeToParcel handle twelve strings and then the photo list in the same order.
 * mImageView is left out of both, so a copy rebuilt from a Parcel has no view until setmImageView
 * is called on it. getPosition parses the coordinate text on each call.
 */
package com.gallador.db.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;

/**
 * A place on the map: an information place, a searched place or a sponsor's place (tempat_poi and
 * commercial_poi tables). A clustered marker, sent between services and screens as a Parcelable.
 * Latitude and longitude are decimal text. The marker's ImageView is not parcelled.
 */
public class TempatPOI implements ClusterItem, Parcelable {

	private String id;
	private String tempatId;
	private String tempatName;
	private String tempatCategory;
	private String description;
	private String streetName;
	private String latitude;
	private String longitude;
	private String city;
	private String image;
	private String institusi;
	private String thumb;
	private ArrayList<String> listFoto;
	/**
	 * Marked transient, so Java serialization skips it, and the Parcel code never writes it
	 * either. The view exists only on the object it was set on.
	 */
	private transient ImageView mImageView;

	public TempatPOI() {
	}

	protected TempatPOI(Parcel in) {
		id = in.readString();
		tempatId = in.readString();
		tempatName = in.readString();
		tempatCategory = in.readString();
		description = in.readString();
		streetName = in.readString();
		latitude = in.readString();
		longitude = in.readString();
		city = in.readString();
		image = in.readString();
		institusi = in.readString();
		thumb = in.readString();
		// Read last, matching writeStringList at the end of writeToParcel. createStringArrayList
		// gives null when a null list was written, so getListFoto's null for no photos survives
		// the trip.
		listFoto = in.createStringArrayList();
	}

	/**
	 * The marker's place, parsed from the latitude and longitude text.
	 */
	@Override
	public LatLng getPosition() {
		// Throws when latitude or longitude is null or not a number, so a place needs both set
		// before it reaches the clusterer.
		return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
	}

	/**
	 * id has no getter here. It is only set and carried through the Parcel.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getTempatId() {
		return tempatId;
	}

	public void setTempatId(String tempatId) {
		this.tempatId = tempatId;
	}

	public String getTempatName() {
		return tempatName;
	}

	public void setTempatName(String tempatName) {
		this.tempatName = tempatName;
	}

	public String getTempatCategory() {
		return tempatCategory;
	}

	public void setTempatCategory(String tempatCategory) {
		this.tempatCategory = tempatCategory;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStreetName() {
		return streetName;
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

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * For a sponsor's place, the id of its commercial; for an information place, its institution.
	 */
	public String getInstitusi() {
		return institusi;
	}

	public void setInstitusi(String institusi) {
		this.institusi = institusi;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	/**
	 * Further photos of the place; null when there are none.
	 */
	public ArrayList<String> getListFoto() {
		return listFoto;
	}

	public void setmImageView(ImageView mImageView) {
		this.mImageView = mImageView;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(tempatId);
		dest.writeString(tempatName);
		dest.writeString(tempatCategory);
		dest.writeString(description);
		dest.writeString(streetName);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(city);
		dest.writeString(image);
		dest.writeString(institusi);
		dest.writeString(thumb);
		// Must stay the last write, because the constructor reads the list after the twelve
		// strings.
		dest.writeStringList(listFoto);
	}

	/**
	 * Android looks this up by name to rebuild places, singly or as arrays. It must stay public,
	 * static and named CREATOR.
	 */
	public static final Creator<TempatPOI> CREATOR = new Creator<TempatPOI>() {
		@Override
		public TempatPOI createFromParcel(Parcel in) {
			return new TempatPOI(in);
		}

		@Override
		public TempatPOI[] newArray(int size) {
			return new TempatPOI[size];
		}
	};
}
