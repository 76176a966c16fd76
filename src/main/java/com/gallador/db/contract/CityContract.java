package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.gallador.db.model.City;
import com.gallador.db.model.Province;
import com.gallador.db.model.Provinces;

import java.util.ArrayList;

/**
 * Contract for list_city. Provinces (level "1") and cities (level "2") share this table, and a
 * city's id_parent holds its province's id.
 */
public class CityContract implements Contract {

	public static final String SQL_DROP_CITY = "DROP TABLE IF EXISTS "
			+ CityColumn.TABLE_NAME;

	/**
	 * Joined from CityColumn pieces, e.g. "CREATE TABLE IF NOT EXISTS list_city (_id INTEGER
	 * PRIMARY KEY,id TEXT,id_parent TEXT,...,showonnews TEXT) ". As INTEGER PRIMARY KEY, _id
	 * becomes the SQLite rowid and is filled in on insert.
	 */
	private static final String SQL_CREATE_CITY = CityColumn.CREATE_TABLE
			+ CityColumn.TABLE_NAME
			+ CityColumn.BEGIN_PARENTHESES
			+ CityColumn._ID
			+ CityColumn.INTEGER_TYPE
			+ CityColumn.PRIMARY_KEY
			+ CityColumn.COMMA_SEP
			+ CityColumn.ID_CITY
			+ CityColumn.TEXT_TYPE
			+ CityColumn.COMMA_SEP
			+ CityColumn.ID_PARENT_CITY
			+ CityColumn.TEXT_TYPE
			+ CityColumn.COMMA_SEP
			+ CityColumn.LEVEL
			+ CityColumn.TEXT_TYPE
			+ CityColumn.COMMA_SEP
			+ CityColumn.NAME
			+ CityColumn.TEXT_TYPE
			+ CityColumn.COMMA_SEP
			+ CityColumn.COORDINATE_CENTER_LAT
			+ CityColumn.TEXT_TYPE
			+ CityColumn.COMMA_SEP
			+ CityColumn.COORDINATE_CENTER_LNG
			+ CityColumn.TEXT_TYPE
			+ CityColumn.COMMA_SEP
			+ CityColumn.SHOWONNEWS
			+ CityColumn.TEXT_TYPE
			+ CityColumn.END_PARENTHESES;

	public static abstract class CityColumn implements BaseColumns {

		private static final String INTEGER_TYPE = " INTEGER";
		private static final String TEXT_TYPE = " TEXT";
		private static final String PRIMARY_KEY = " PRIMARY KEY";
		private static final String BEGIN_PARENTHESES = " (";
		private static final String END_PARENTHESES = ") ";
		private static final String COMMA_SEP = ",";
		private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
		public static final String ID_CITY = "id";
		public static final String ID_PARENT_CITY = "id_parent";
		public static final String LEVEL = "level";
		public static final String NAME = "name";
		public static final String COORDINATE_CENTER_LAT = "coordinate_center_lat";
		public static final String COORDINATE_CENTER_LNG = "coordinate_center_lng";
		/**
		 * Stored as TEXT. The news queries select only the exact string "true", while the readers
		 * use Boolean.parseBoolean, which ignores case. A row holding "TRUE" therefore reads as
		 * shown but never appears in a news query.
		 */
		public static final String SHOWONNEWS = "showonnews";
		/**
		 * Levels are TEXT and compared as strings, so rows must be inserted with exactly "1" or
		 * "2" to be found as provinces or cities.
		 */
		private static final String PROVINCE = "1";
		private static final String CITY = "2";
		public static final String TABLE_NAME = "list_city";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_CITY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change deletes all city and province rows before the table is recreated.
		db.execSQL(SQL_DROP_CITY);
		onCreate(db);
	}

	public long insert(SQLiteDatabase db, String cityId, String parentCityId,
			String cityName, String level, String coordinateCenterLat,
			String coordinateCenterLng, String isShowedOnNews) {
		ContentValues data = new ContentValues();
		data.put(CityColumn.ID_CITY, cityId);
		data.put(CityColumn.ID_PARENT_CITY, parentCityId);
		data.put(CityColumn.NAME, cityName);
		data.put(CityColumn.LEVEL, level);
		data.put(CityColumn.COORDINATE_CENTER_LAT, coordinateCenterLat);
		data.put(CityColumn.COORDINATE_CENTER_LNG, coordinateCenterLng);
		data.put(CityColumn.SHOWONNEWS, isShowedOnNews);
		// If a row with this id already exists, the insert is skipped and -1 is returned, the same
		// value a failed db.insert gives. The check and the insert are two separate statements.
		return checkCityWithId(db, cityId) == 0 ? db.insert(
				CityColumn.TABLE_NAME, null, data) : -1;
	}

	/**
	 * Returns the number of rows changed, which is 0 when no row has this id. The id column itself
	 * is never rewritten.
	 */
	public long update(SQLiteDatabase db, String cityId, String parentCityId,
			String cityName, String level, String coordinateCenterLat,
			String coordinateCenterLng, String isShowedOnNews) {
		ContentValues data = new ContentValues();
		data.put(CityColumn.ID_PARENT_CITY, parentCityId);
		data.put(CityColumn.NAME, cityName);
		data.put(CityColumn.LEVEL, level);
		data.put(CityColumn.COORDINATE_CENTER_LAT, coordinateCenterLat);
		data.put(CityColumn.COORDINATE_CENTER_LNG, coordinateCenterLng);
		data.put(CityColumn.SHOWONNEWS, isShowedOnNews);
		return db.update(CityColumn.TABLE_NAME, data, CityColumn.ID_CITY + "=?",
				new String[] { String.valueOf(cityId) });
	}

	/**
	 * Returns how many rows with this id were deleted, which is 0 when none exist.
	 */
	public long delete(SQLiteDatabase db, String cityId) {
		return db.delete(CityColumn.TABLE_NAME, CityColumn.ID_CITY + "=?",
				new String[] { String.valueOf(cityId) });
	}

	/**
	 * The returned cursor belongs to the caller, who must close it. Rows come sorted by name.
	 */
	public Cursor getListCityWithId(SQLiteDatabase db, String cityId) {

		// Define a projection that specifies which columns from the database
		// you will actually use
		// after this query.
		String[] projection = { CityColumn._ID, CityColumn.ID_CITY,
				CityColumn.ID_PARENT_CITY, CityColumn.NAME, CityColumn.LEVEL,
				CityColumn.COORDINATE_CENTER_LAT,
				CityColumn.COORDINATE_CENTER_LNG, CityColumn.LEVEL,
				CityColumn.SHOWONNEWS };

		// How you want the results sorted in the resulting Cursor
		String sortOrder = CityColumn.NAME + " ASC";

		// Filter results by city id
		String selection = CityColumn.ID_CITY + " = ?";
		String[] selectionArgs = { cityId };

		Cursor cursor = db.query(CityColumn.TABLE_NAME, // The table to query
				projection, // The columns to return
				selection, // The columns for the WHERE clause
				selectionArgs, // The values for the WHERE clause
				null, // don't group the rows
				null, // don't filter by row groups
				sortOrder // The sort order
				);
		return cursor;
	}

	/**
	 * Counts the rows with this id. If reading the count throws, the error is printed and 0 is
	 * returned, which lets insert go ahead.
	 */
	private long checkCityWithId(SQLiteDatabase db, String cityId) {
		Cursor cursor = getListCityWithId(db, cityId);
		int count = 0;
		try {
			count = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Builds the province tree: one Province per level-1 row, each holding its level-2 cities,
	 * both in name order. A province with no cities is still added.
	 */
	public Provinces getAllListCity(SQLiteDatabase db) {
		Cursor listProvinces = getListProvinces(db);
		Provinces allListCity = new Provinces();
		if (listProvinces != null && listProvinces.moveToFirst()) {
			do {
				String provinceName = listProvinces.getString(listProvinces
						.getColumnIndex(CityColumn.NAME));
				String provinceId = listProvinces.getString(listProvinces
						.getColumnIndex(CityColumn.ID_CITY));
				String coordinateCenterLat = listProvinces
						.getString(listProvinces
								.getColumnIndex(CityColumn.COORDINATE_CENTER_LAT));
				String coordinateCenterLng = listProvinces
						.getString(listProvinces
								.getColumnIndex(CityColumn.COORDINATE_CENTER_LNG));
				String level = listProvinces.getString(listProvinces
						.getColumnIndex(CityColumn.LEVEL));
				String isShowedOnNews = listProvinces.getString(listProvinces
						.getColumnIndex(CityColumn.SHOWONNEWS));

				// Boolean.parseBoolean gives true only for "true" in any letter case. Null or any
				// other text becomes false.
				Province province = new Province(provinceName, provinceId,
						coordinateCenterLat, coordinateCenterLng, level,
						Boolean.parseBoolean(isShowedOnNews));
				Cursor listCityInProvince = getListCityInProvince(db,
						provinceId);
				if (listCityInProvince != null && listCityInProvince.moveToFirst()) {
					do {
						String cityName = listCityInProvince
								.getString(listCityInProvince
										.getColumnIndex(CityColumn.NAME));
						String cityId = listCityInProvince
								.getString(listCityInProvince
										.getColumnIndex(CityColumn.ID_CITY));
						String coordinateCenterLatCity = listCityInProvince
								.getString(listCityInProvince
										.getColumnIndex(CityColumn.COORDINATE_CENTER_LAT));
						String coordinateCenterLngCity = listCityInProvince
								.getString(listCityInProvince
										.getColumnIndex(CityColumn.COORDINATE_CENTER_LNG));
						String citiyLevel = listCityInProvince
								.getString(listCityInProvince
										.getColumnIndex(CityColumn.LEVEL));
						String cityIsShowedOnNews = listCityInProvince
								.getString(listCityInProvince
										.getColumnIndex(CityColumn.SHOWONNEWS));
						City city = new City(cityName, cityId,
								coordinateCenterLatCity, coordinateCenterLngCity,
								citiyLevel,
								Boolean.parseBoolean(cityIsShowedOnNews));
						// Cities built here carry their province id. The news tree in
						// getListCityIsShowedOnNews(db) does not call setProvinceId.
						city.setProvinceId(provinceId);
						province.addCity(city);
					} while (listCityInProvince.moveToNext());
				}
				if (listCityInProvince != null) {
					listCityInProvince.close();
				}
				allListCity.addProvince(province);
			} while (listProvinces.moveToNext());
		}
		if (listProvinces != null) {
			listProvinces.close();
		}
		return allListCity;
	}

	public Cursor getListProvinces(SQLiteDatabase db) {

		// Define a projection that specifies which columns from the database
		// you will actually use
		// after this query.
		String[] projection = { CityColumn._ID, CityColumn.ID_CITY,
				CityColumn.ID_PARENT_CITY, CityColumn.NAME, CityColumn.LEVEL,
				CityColumn.COORDINATE_CENTER_LNG,
				CityColumn.COORDINATE_CENTER_LAT, CityColumn.SHOWONNEWS };

		// How you want the results sorted in the resulting Cursor
		String sortOrder = CityColumn.NAME + " ASC";

		// Filter results to province level
		String selection = CityColumn.LEVEL + " = ?";
		// Bound as the string "1" to match the TEXT level column.
		String[] selectionArgs = { CityColumn.PROVINCE };

		Cursor cursor = db.query(CityColumn.TABLE_NAME, // The table to query
				projection, // The columns to return
				selection, // The columns for the WHERE clause
				selectionArgs, // The values for the WHERE clause
				null, // don't group the rows
				null, // don't filter by row groups
				sortOrder // The sort order
				);
		return cursor;
	}

	public Cursor getListCityInProvince(SQLiteDatabase db, String idProvince) {

		// Define a projection that specifies which columns from the database
		// you will actually use
		// after this query.
		String[] projection = { CityColumn._ID, CityColumn.ID_CITY,
				CityColumn.ID_PARENT_CITY, CityColumn.NAME, CityColumn.LEVEL,
				CityColumn.COORDINATE_CENTER_LAT,
				CityColumn.COORDINATE_CENTER_LNG, CityColumn.SHOWONNEWS };

		// How you want the results sorted in the resulting Cursor
		String sortOrder = CityColumn.NAME + " ASC";

		// Filter results to cities of the given province
		String selection = CityColumn.LEVEL + " = ? AND "
				+ CityColumn.ID_PARENT_CITY + " = ?";
		// Both level and parent must match, so a level-1 row whose id_parent equals this province
		// is not listed.
		String[] selectionArgs = { CityColumn.CITY, idProvince };

		Cursor cursor = db.query(CityColumn.TABLE_NAME, // The table to query
				projection, // The columns to return
				selection, // The columns for the WHERE clause
				selectionArgs, // The values for the WHERE clause
				null, // don't group the rows
				null, // don't filter by row groups
				sortOrder // The sort order
				);
		return cursor;
	}

	/**
	 * Searches provinces and cities alike, since no level is filtered. Input "ban" becomes the
	 * pattern "%ban%". Empty input matches every row with a non-null name, and null input becomes
	 * "%null%".
	 */
	public ArrayList<City> getListAllCity(SQLiteDatabase db, String input) {
		ArrayList<City> list = new ArrayList<City>();
		Cursor listCityInProvince = getListLocation(db, input);
		if (listCityInProvince != null && listCityInProvince.moveToFirst()) {
			do {
				String cityName = listCityInProvince
						.getString(listCityInProvince
								.getColumnIndex(CityColumn.NAME));
				String cityId = listCityInProvince
						.getString(listCityInProvince
								.getColumnIndex(CityColumn.ID_CITY));
				String coordinateCenterLatCity = listCityInProvince
						.getString(listCityInProvince
								.getColumnIndex(CityColumn.COORDINATE_CENTER_LAT));
				String coordinateCenterLngCity = listCityInProvince
						.getString(listCityInProvince
								.getColumnIndex(CityColumn.COORDINATE_CENTER_LNG));
				String citiyLevel = listCityInProvince
						.getString(listCityInProvince
								.getColumnIndex(CityColumn.LEVEL));
				String cityIsShowedOnNews = listCityInProvince
						.getString(listCityInProvince
								.getColumnIndex(CityColumn.SHOWONNEWS));
				City city = new City(cityName, cityId, coordinateCenterLatCity,
						coordinateCenterLngCity, citiyLevel,
						Boolean.parseBoolean(cityIsShowedOnNews));
				list.add(city);
			} while (listCityInProvince.moveToNext());
		}
		if (listCityInProvince != null) {
			listCityInProvince.close();
		}
		return list;
	}

	/**
	 * Same search as getListAllCity, limited to rows whose showonnews is exactly "true".
	 */
	public ArrayList<City> getListCityIsShowedOnNews(SQLiteDatabase db, String input) {
		ArrayList<City> list = new ArrayList<City>();
		Cursor listCityInProvince = getListLocationIsShowedOnNews(db, input);
		if (listCityInProvince != null && listCityInProvince.moveToFirst()) {
			do {
				String cityName = listCityInProvince
						.getString(listCityInProvince
								.getColumnIndex(CityColumn.NAME));
				String cityId = listCityInProvince
						.getString(listCityInProvince
								.getColumnIndex(CityColumn.ID_CITY));
				String coordinateCenterLatCity = listCityInProvince
						.getString(listCityInProvince
								.getColumnIndex(CityColumn.COORDINATE_CENTER_LAT));
				String coordinateCenterLngCity = listCityInProvince
						.getString(listCityInProvince
								.getColumnIndex(CityColumn.COORDINATE_CENTER_LNG));
				String citiyLevel = listCityInProvince
						.getString(listCityInProvince
								.getColumnIndex(CityColumn.LEVEL));
				String cityIsShowedOnNews = listCityInProvince
						.getString(listCityInProvince
								.getColumnIndex(CityColumn.SHOWONNEWS));
				City city = new City(cityName, cityId, coordinateCenterLatCity,
						coordinateCenterLngCity, citiyLevel,
						Boolean.parseBoolean(cityIsShowedOnNews));
				list.add(city);
			} while (listCityInProvince.moveToNext());
		}
		if (listCityInProvince != null) {
			listCityInProvince.close();
		}
		return list;
	}

	/**
	 * Same tree as getAllListCity, limited to provinces and cities whose showonnews is exactly
	 * "true". A shown city under a hidden province is left out.
	 */
	public Provinces getListCityIsShowedOnNews(SQLiteDatabase db) {
		Cursor listProvinces = getListProvincesIsShowedOnNews(db);
		Provinces allListCity = new Provinces();
		if (listProvinces != null && listProvinces.moveToFirst()) {
			do {
				String provinceName = listProvinces.getString(listProvinces
						.getColumnIndex(CityColumn.NAME));
				String provinceId = listProvinces.getString(listProvinces
						.getColumnIndex(CityColumn.ID_CITY));
				String coordinateCenterLat = listProvinces
						.getString(listProvinces
								.getColumnIndex(CityColumn.COORDINATE_CENTER_LAT));
				String coordinateCenterLng = listProvinces
						.getString(listProvinces
								.getColumnIndex(CityColumn.COORDINATE_CENTER_LNG));
				String level = listProvinces.getString(listProvinces
						.getColumnIndex(CityColumn.LEVEL));
				String isShowedOnNews = listProvinces.getString(listProvinces
						.getColumnIndex(CityColumn.SHOWONNEWS));

				Province province = new Province(provinceName, provinceId,
						coordinateCenterLat, coordinateCenterLng, level,
						Boolean.parseBoolean(isShowedOnNews));
				Cursor listCityInProvince = getListCityInProvinceIsShowedOnNews(db,
						provinceId);
				if (listCityInProvince != null && listCityInProvince.moveToFirst()) {
					do {
						String cityName = listCityInProvince
								.getString(listCityInProvince
										.getColumnIndex(CityColumn.NAME));
						String cityId = listCityInProvince
								.getString(listCityInProvince
										.getColumnIndex(CityColumn.ID_CITY));
						String coordinateCenterLatCity = listCityInProvince
								.getString(listCityInProvince
										.getColumnIndex(CityColumn.COORDINATE_CENTER_LAT));
						String coordinateCenterLngCity = listCityInProvince
								.getString(listCityInProvince
										.getColumnIndex(CityColumn.COORDINATE_CENTER_LNG));
						String citiyLevel = listCityInProvince
								.getString(listCityInProvince
										.getColumnIndex(CityColumn.LEVEL));
						String cityIsShowedOnNews = listCityInProvince
								.getString(listCityInProvince
										.getColumnIndex(CityColumn.SHOWONNEWS));
						City city = new City(cityName, cityId,
								coordinateCenterLatCity, coordinateCenterLngCity,
								citiyLevel,
								Boolean.parseBoolean(cityIsShowedOnNews));
						province.addCity(city);
					} while (listCityInProvince.moveToNext());
				}
				if (listCityInProvince != null) {
					listCityInProvince.close();
				}
				allListCity.addProvince(province);
			} while (listProvinces.moveToNext());
		}
		if (listProvinces != null) {
			listProvinces.close();
		}
		return allListCity;
	}

	private Cursor getListCityInProvinceIsShowedOnNews(SQLiteDatabase db,
			String idProvince) {
		// Define a projection that specifies which columns from the database
		// you will actually use
		// after this query.
		String[] projection = { CityColumn._ID, CityColumn.ID_CITY,
				CityColumn.ID_PARENT_CITY, CityColumn.NAME, CityColumn.LEVEL,
				CityColumn.COORDINATE_CENTER_LAT,
				CityColumn.COORDINATE_CENTER_LNG, CityColumn.SHOWONNEWS };

		// How you want the results sorted in the resulting Cursor
		String sortOrder = CityColumn.NAME + " ASC";

		// Filter results to shown cities of the given province
		String selection = CityColumn.LEVEL + " = ? AND "
				+ CityColumn.ID_PARENT_CITY + " = ? AND "
				+ CityColumn.SHOWONNEWS + " = ?";
		// Compared as exact text, so "True" or "1" in the column does not match.
		String[] selectionArgs = { CityColumn.CITY, idProvince, "true" };

		Cursor cursor = db.query(CityColumn.TABLE_NAME, // The table to query
				projection, // The columns to return
				selection, // The columns for the WHERE clause
				selectionArgs, // The values for the WHERE clause
				null, // don't group the rows
				null, // don't filter by row groups
				sortOrder // The sort order
				);
		return cursor;
	}

	private Cursor getListProvincesIsShowedOnNews(SQLiteDatabase db) {

		// Define a projection that specifies which columns from the database
		// you will actually use
		// after this query.
		String[] projection = { CityColumn._ID, CityColumn.ID_CITY,
				CityColumn.ID_PARENT_CITY, CityColumn.NAME, CityColumn.LEVEL,
				CityColumn.COORDINATE_CENTER_LNG,
				CityColumn.COORDINATE_CENTER_LAT, CityColumn.SHOWONNEWS };

		// How you want the results sorted in the resulting Cursor
		String sortOrder = CityColumn.NAME + " ASC";

		// Filter results to shown provinces
		String selection = CityColumn.LEVEL + " = ? AND "
				+ CityColumn.SHOWONNEWS + " = ?";
		String[] selectionArgs = { CityColumn.PROVINCE, "true" };

		Cursor cursor = db.query(CityColumn.TABLE_NAME, // The table to query
				projection, // The columns to return
				selection, // The columns for the WHERE clause
				selectionArgs, // The values for the WHERE clause
				null, // don't group the rows
				null, // don't filter by row groups
				sortOrder // The sort order
				);
		return cursor;
	}

	private Cursor getListLocationIsShowedOnNews(SQLiteDatabase db, String input) {

		// Define a projection that specifies which columns from the database
		// you will actually use
		// after this query.
		String[] projection = { CityColumn._ID, CityColumn.ID_CITY,
				CityColumn.ID_PARENT_CITY, CityColumn.NAME, CityColumn.LEVEL,
				CityColumn.COORDINATE_CENTER_LNG,
				CityColumn.COORDINATE_CENTER_LAT, CityColumn.SHOWONNEWS };

		// How you want the results sorted in the resulting Cursor
		String sortOrder = CityColumn.NAME + " ASC";

		// Filter results to shown locations whose name contains the input
		String selection = CityColumn.NAME + " LIKE ? AND " + CityColumn.SHOWONNEWS + " = ?";
		// LIKE ignores ASCII case, and a '%' or '_' typed in the input acts as a wildcard.
		String[] selectionArgs = { "%" + input + "%", "true" };

		Cursor cursor = db.query(CityColumn.TABLE_NAME, // The table to query
				projection, // The columns to return
				selection, // The columns for the WHERE clause
				selectionArgs, // The values for the WHERE clause
				null, // don't group the rows
				null, // don't filter by row groups
				sortOrder // The sort order
				);
		return cursor;
	}

	private Cursor getListLocation(SQLiteDatabase db, String input) {

		// Define a projection that specifies which columns from the database
		// you will actually use
		// after this query.
		String[] projection = { CityColumn._ID, CityColumn.ID_CITY,
				CityColumn.ID_PARENT_CITY, CityColumn.NAME, CityColumn.LEVEL,
				CityColumn.COORDINATE_CENTER_LNG,
				CityColumn.COORDINATE_CENTER_LAT, CityColumn.SHOWONNEWS };

		// How you want the results sorted in the resulting Cursor
		String sortOrder = CityColumn.NAME + " ASC";

		// Filter results to locations whose name contains the input
		String selection = CityColumn.NAME + " LIKE ? ";
		// The input is wrapped as "%input%" for a contains-match. Any '%' or '_' in the input
		// stays a wildcard.
		String[] selectionArgs = { "%" + input + "%" };

		Cursor cursor = db.query(CityColumn.TABLE_NAME, // The table to query
				projection, // The columns to return
				selection, // The columns for the WHERE clause
				selectionArgs, // The values for the WHERE clause
				null, // don't group the rows
				null, // don't filter by row groups
				sortOrder // The sort order
				);
		return cursor;
	}
}
