/*
 * Abstract base for named places, holding a name, an id, center latitude and longitude, a level
 * and a show-on-news flag. All fields are private and set only in the constructor, so a Location's
 * values cannot change after creation; subclasses such as City add their own fields.
 */
package com.gallador.db.model;

public abstract class Location {

	public static final String PROVINSI = "provinsi";
	public static final String KOTA = "kota";
	public static final String ID = "id";
	
	private String mName;
	private String mId;
	/**
	 * Both coordinates are stored as strings, exactly as passed, with no parsing.
	 */
	private String mCoordinateCenterLat;
	private String mCoordinateCenterLng;
	private String mLevel;
	private boolean mIsShowedOnNews;
	
	public Location(String name, 
			String id,
			String coordinateCenterLat,
			String coordinateCenterLng,
			String level,
			boolean isShowedOnNews){
		
		mName = name;
		mId = id;
		mCoordinateCenterLat = coordinateCenterLat;
		mCoordinateCenterLng = coordinateCenterLng;
		mLevel = level;
		mIsShowedOnNews = isShowedOnNews;
	}
	
	public String getName() {
		
		return mName;
	}
	
	public String getId() {
		
		return mId;
	}
	
	public String getCenterLat() {
		
		return mCoordinateCenterLat;
	}
	
	public String getCenterLng() {
		
		return mCoordinateCenterLng;
	}
	
	public String getLevel() {
		
		return mLevel;
	}
	
	public boolean isShowedOnNews() {
		
		return mIsShowedOnNews;
	}
}
