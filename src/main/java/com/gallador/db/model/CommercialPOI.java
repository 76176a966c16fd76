/*
 * Holds one sponsor's place record: an id, display title and subtitle, a path, start and end
 * dates, an address and a position. Every field is text, the setters store values as given, and
 * any field stays null until its setter is called.
 */
package com.gallador.db.model;

/**
 * A sponsor's place record (commercial_record table).
 */
public class CommercialPOI {

	private String poiId;
	private String commercialTitle;
	private String commercialSubtitle;
	private String poiPath;
	private String startDate;
	private String endDate;
	private String address;
	/**
	 * Latitude and longitude are strings, and nothing here parses or checks them. A caller that
	 * needs numbers must parse them itself and handle null or malformed text.
	 */
	private String latitude;
	private String longitude;

	public String getPoiId() {
		return poiId;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public String getCommercialTitle() {
		return commercialTitle;
	}

	public void setCommercialTitle(String commercialTitle) {
		this.commercialTitle = commercialTitle;
	}

	public String getCommercialSubtitle() {
		return commercialSubtitle;
	}

	public void setCommercialSubtitle(String commercialSubtitle) {
		this.commercialSubtitle = commercialSubtitle;
	}

	public String getPoiPath() {
		return poiPath;
	}

	public void setPoiPath(String poiPath) {
		this.poiPath = poiPath;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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
}
