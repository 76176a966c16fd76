/*
 * Holds one picture of a sponsor's place: its own id, the commercialPoiId it is stored with, a
 * thumbnail and a full URL. All are text, set as given with no checks, and any field stays null
 * until its setter is called.
 */
package com.gallador.db.model;

/**
 * A picture of a sponsor's place record (commercial_record_media table).
 */
public class CommercialPOIMedia {

	private String mediaId;
	private String commercialPoiId;
	private String thumb;
	private String url;

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getCommercialPoiId() {
		return commercialPoiId;
	}

	public void setCommercialPoiId(String commercialPoiId) {
		this.commercialPoiId = commercialPoiId;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
