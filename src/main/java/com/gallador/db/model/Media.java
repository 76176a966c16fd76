package com.gallador.db.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo or video attached to a map incident (MarkerPOI): its URL, thumbnail and type ("photo"
 * or another kind). Parcelable so that it travels inside a MarkerPOI.
 */
public class Media implements Parcelable {

	private String url;
	private String thumb;
	private String type;

	public Media() {
	}

	protected Media(Parcel in) {
		url = in.readString();
		thumb = in.readString();
		type = in.readString();
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(thumb);
		dest.writeString(type);
	}

	public static final Creator<Media> CREATOR = new Creator<Media>() {
		@Override
		public Media createFromParcel(Parcel in) {
			return new Media(in);
		}

		@Override
		public Media[] newArray(int size) {
			return new Media[size];
		}
	};
}
