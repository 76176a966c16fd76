package com.gallador.db.model;

import java.util.ArrayList;

/**
 * A province of the list_city tree (level "1"), holding its cities in the order they are added.
 */
public final class Province extends Location {

	private ArrayList<City> mCities = new ArrayList<City>();

	public Province(String name,
					String id,
					String coordinateCenterLat,
					String coordinateCenterLng,
					String level,
					boolean isShowedOnNews) {

		super(name,
				id,
				coordinateCenterLat,
				coordinateCenterLng,
				level,
				isShowedOnNews);
	}

	public void addCity(City city) {

		mCities.add(city);
	}

	/**
	 * The list itself, not a copy.
	 */
	public ArrayList<City> getCities() {

		return mCities;
	}
}
