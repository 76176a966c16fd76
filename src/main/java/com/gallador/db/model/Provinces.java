/*
 * Accumulates Province objects in insertion order.
 */
package com.gallador.db.model;

import java.util.ArrayList;

public final class Provinces {

	private ArrayList<Province> mProvinces = new ArrayList<Province>();
	
	
	public void addProvince(Province province) {
		
		mProvinces.add(province);
	}
	
	/**
	 * Returns the live list, so changes a caller makes to it change this object.
	 */
	public ArrayList<Province> getProvinces() {
		
		return mProvinces;
	}
}
