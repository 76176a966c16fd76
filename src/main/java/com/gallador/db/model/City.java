/*
 * A Location subclass that adds a province id; the id is not a constructor argument, so it stays
 * null until setProvinceId is called.
 */
package com.gallador.db.model;

public final class City extends Location {
	
	String provinceId;
	
	public City(	String name, 
					String id,
					String coodinateCenterLat,
					String coordinateCenterLng,
					String level,
					boolean isShowedOnNews) {
		
		super( name, 
				id, 
				coodinateCenterLat, 
				coordinateCenterLng, 
				level, 
				isShowedOnNews );
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}
}
