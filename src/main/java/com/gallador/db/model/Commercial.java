/*
 * Holds one commercial's id, media URL, banner type and type, all set once in the constructor and
 * only read afterwards.
 */
package com.gallador.db.model;

public class Commercial {

	private String mCommercialId;
	private String mUrlSourceMedia;
	private String mTypeBanner;
	private String mType;
	
	
	/**
	 * Initialize commercial.
	 */
	public Commercial(	String idCommercial, 
						String urlSourceMedia, 
						String typeBanner,
						String type) {
		
		mCommercialId = idCommercial;
		mUrlSourceMedia = urlSourceMedia;
		mTypeBanner = typeBanner;
		// Lower-cased with the default locale; a null type throws NullPointerException here.
		mType = type.toLowerCase();
	}
	
	public String getUrlSourceMedia() {
		
		return mUrlSourceMedia;
	}
	
	public String getCommercialId() {
		
		return mCommercialId;
	}
	
	public String getTypeBanner() {
		
		return mTypeBanner;
	}
	
	public String getType() {
		
		return mType;
	}
}
