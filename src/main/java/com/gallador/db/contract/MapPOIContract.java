/*
 * Stores points of interest in the map_poi table, every value as text, and reads them back as
 * MarkerPOI objects. insertPOI appends a row without checking, so checkMapPOI is the way to test a
 * map_poi_id first. getListPOI returns every row, and getListPOIByType returns only rows whose
 * map_poi_type matches a pattern. Both readers map columns to the model the same way, and
 * onUpgrade drops and rebuilds the table, losing all rows.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.gallador.db.model.MarkerPOI;

import java.util.ArrayList;

public class MapPOIContract implements Contract {

	private final String SQL_DROP_MAP_POI =  "DROP TABLE IF EXISTS map_poi";

	/**
	 * Column names of the map_poi table.
	 */
	public static abstract class MapPOIColumn implements BaseColumns{
				
		private static final String DATABASE_TABLE = "map_poi";
		private static final String KEY_ID = "_id";
		private static final String KEY_POI = "map_poi_id";	
		private static final String KEY_NAME = "map_poi_name";
		/**
		 * map_poi_type is written from the model's getCategory and read back through setCategory,
		 * so type and category name the same value.
		 */
		private static final String KEY_TYPE = "map_poi_type";
		private static final String KEY_DESC = "map_poi_desc";
		private static final String KEY_PATH = "map_poi_path";
		/**
		 * Coordinates are TEXT and come back as strings through getString; this class does no
		 * parsing.
		 */
		private static final String KEY_LATITUDE = "map_poi_latitude";	
		private static final String KEY_LONGITUDE = "map_poi_longitude";
	}
	
	private static final String SQL_CREATE_MAP_POI = "create table if not exists " 
			+ MapPOIColumn.DATABASE_TABLE + " ("
			+ MapPOIColumn.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ MapPOIColumn.KEY_POI + " TEXT, "
			+ MapPOIColumn.KEY_NAME + " TEXT, "
			+ MapPOIColumn.KEY_TYPE + " TEXT, "
			+ MapPOIColumn.KEY_DESC + " TEXT, "
			+ MapPOIColumn.KEY_PATH + " TEXT, "
			+ MapPOIColumn.KEY_LATITUDE + " TEXT, "
			+ MapPOIColumn.KEY_LONGITUDE + " TEXT);";

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_MAP_POI);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DROP_MAP_POI);
		onCreate(db);
	}
	
	/**
	 * There is no duplicate check: calling this twice with the same poi id stores two rows, and
	 * both appear in getListPOI.
	 */
	public void insertPOI(SQLiteDatabase db, MarkerPOI markerPoi){
		ContentValues datas = new ContentValues();
		datas.put(MapPOIColumn.KEY_POI, markerPoi.getPoiId()); 
		datas.put(MapPOIColumn.KEY_NAME, markerPoi.getName());
		datas.put(MapPOIColumn.KEY_TYPE, markerPoi.getCategory());
		datas.put(MapPOIColumn.KEY_DESC, markerPoi.getDescription());
		datas.put(MapPOIColumn.KEY_PATH, markerPoi.getPathPhoto());
		datas.put(MapPOIColumn.KEY_LATITUDE, markerPoi.getLatitude());
		datas.put(MapPOIColumn.KEY_LONGITUDE, markerPoi.getLongitude());
		db.insert(MapPOIColumn.DATABASE_TABLE, null, datas);
	}
	
	public ArrayList<MarkerPOI> getListPOI(SQLiteDatabase db){
		// The query has no ORDER BY, so callers should not depend on the order in which rows come
		// back.
		String query = "select * from " + MapPOIColumn.DATABASE_TABLE;
		Cursor c = db.rawQuery(query, null);
		ArrayList<MarkerPOI> listMarkerPoi = new ArrayList<MarkerPOI>();
		while (c.moveToNext()){
			MarkerPOI myMarkerPoi = new MarkerPOI();
			
			// _id is an integer column read with getString, so the model gets its text form; for
			// example, 5 becomes "5".
			myMarkerPoi.setId(c.getString(c.getColumnIndex(MapPOIColumn.KEY_ID)));
			myMarkerPoi.setPoiId(c.getString(c.getColumnIndex(MapPOIColumn.KEY_POI)));
			myMarkerPoi.setName(c.getString(c.getColumnIndex(MapPOIColumn.KEY_NAME)));
			myMarkerPoi.setCategory(c.getString(c.getColumnIndex(MapPOIColumn.KEY_TYPE)));
			myMarkerPoi.setDescription(c.getString(c.getColumnIndex(MapPOIColumn.KEY_DESC)));
			myMarkerPoi.setPathPhoto(c.getString(c.getColumnIndex(MapPOIColumn.KEY_PATH)));
			myMarkerPoi.setLatitude(c.getString(c.getColumnIndex(MapPOIColumn.KEY_LATITUDE)));
			myMarkerPoi.setLongitude(c.getString(c.getColumnIndex(MapPOIColumn.KEY_LONGITUDE)));
			
			listMarkerPoi.add(myMarkerPoi);
		}
		c.close();
		return listMarkerPoi;
	}
	
	public ArrayList<MarkerPOI> getListPOIByType(SQLiteDatabase db, String type){
		// LIKE makes this a pattern match: "hotel" also matches "Hotel" for ASCII letters, and a
		// type of "%" returns every row whose type is not null.
		String query = "select * from " + MapPOIColumn.DATABASE_TABLE + " where " + 
				MapPOIColumn.KEY_TYPE + " like(?)";
		Cursor c = db.rawQuery(query, new String[]{String.valueOf(type)});
		ArrayList<MarkerPOI> listMarkerPoi = new ArrayList<MarkerPOI>();
		while (c.moveToNext()){
			// This column-to-setter mapping repeats the one in getListPOI, so a column change
			// needs both loops updated.
			MarkerPOI myMarkerPoi = new MarkerPOI();
			
			myMarkerPoi.setId(c.getString(c.getColumnIndex(MapPOIColumn.KEY_ID)));
			myMarkerPoi.setPoiId(c.getString(c.getColumnIndex(MapPOIColumn.KEY_POI)));
			myMarkerPoi.setName(c.getString(c.getColumnIndex(MapPOIColumn.KEY_NAME)));
			myMarkerPoi.setCategory(c.getString(c.getColumnIndex(MapPOIColumn.KEY_TYPE)));
			myMarkerPoi.setDescription(c.getString(c.getColumnIndex(MapPOIColumn.KEY_DESC)));
			myMarkerPoi.setPathPhoto(c.getString(c.getColumnIndex(MapPOIColumn.KEY_PATH)));
			myMarkerPoi.setLatitude(c.getString(c.getColumnIndex(MapPOIColumn.KEY_LATITUDE)));
			myMarkerPoi.setLongitude(c.getString(c.getColumnIndex(MapPOIColumn.KEY_LONGITUDE)));
			
			listMarkerPoi.add(myMarkerPoi);
		}
		c.close();
		return listMarkerPoi;
	}
	
	/**
	 * count(*) always yields one row. Returns true when at least one map_poi_id equals poiID.
	 */
	public boolean checkMapPOI(SQLiteDatabase db, String poiID){
		int count = 0;
		String query = "select count(*) from " + MapPOIColumn.DATABASE_TABLE + 
				" where " + MapPOIColumn.KEY_POI + " =?";
		Cursor c = db.rawQuery(query, new String[]{String.valueOf(poiID)});
		while (c.moveToNext()){
			count = c.getInt(0);
		}
		c.close();
		boolean isExist = false;
		if (count != 0){
			isExist = true;
		}else{
			isExist = false;
		}
		return isExist;
	}
	
}
