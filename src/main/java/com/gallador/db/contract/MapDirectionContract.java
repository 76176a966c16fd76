/*
 * Persists map route records in the map_direction SQLite table and rebuilds them as MapDirection
 * objects. onCreate builds the table from the column constants, and onUpgrade drops and recreates
 * it, which discards every stored row. insertDirection appends one row per call and does not check
 * for duplicates, so checkDirection is the way to count rows by id_direction first. getDirection
 * reads matching rows back, parses the bounding box text into doubles, and passes the caller's
 * Context to the model's polyline loading.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.gallador.db.model.MapDirection;

import java.util.ArrayList;

public class MapDirectionContract implements Contract {

	/**
	 * The table name is written out here rather than taken from DATABASE_TABLE, so the two must
	 * stay equal for onUpgrade to drop the table that onCreate builds.
	 */
	private final String SQL_DROP_MAP_DIRECT =  "DROP TABLE IF EXISTS map_direction";

	/**
	 * Column names of the map_direction table.
	 */
	public static abstract class MapDirectColumn implements BaseColumns{
				
		private static final String DATABASE_TABLE = "map_direction";
		private static final String KEY_ID = "_id";
		private static final String KEY_DIRECTION = "id_direction";		
		private static final String KEY_NAME = "route_name";
		private static final String KEY_ROUTE_TYPE = "route_type";
		private static final String KEY_FILE = "file_path";
		/**
		 * All four bounds are stored in TEXT columns, and getDirection converts each back with
		 * Double.parseDouble, so a stored null or non-numeric text makes that read throw.
		 */
		private static final String KEY_LAT_MIN = "min_latitude";
		private static final String KEY_LAT_MAX = "max_latitude";
		private static final String KEY_LONG_MAX = "max_longitude";
		private static final String KEY_LONG_MIN = "min_longitude";
		private static final String KEY_DESC = "description";
		private static final String KEY_ORIGIN = "origin";
		private static final String KEY_DEST = "destination";
		private static final String KEY_ORIGIN_LOC = "origin_loc";
		private static final String KEY_DEST_LOC = "destination_loc";
		private static final String UPDATE_TIME = "update_time";
		
	}
	
	/**
	 * Only the AUTOINCREMENT _id is unique, so the schema lets two rows share an id_direction;
	 * duplicates can only be avoided by testing with checkDirection before insertDirection.
	 */
	private static final String SQL_CREATE_MAP_DIRECT = "create table if not exists " 
			+ MapDirectColumn.DATABASE_TABLE + " ("
			+ MapDirectColumn.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ MapDirectColumn.KEY_DIRECTION + " TEXT, "
			+ MapDirectColumn.KEY_NAME + " TEXT, "
			+ MapDirectColumn.KEY_ROUTE_TYPE + " INTEGER, "
			+ MapDirectColumn.KEY_FILE + " TEXT, "
			+ MapDirectColumn.KEY_LAT_MIN + " TEXT, "
			+ MapDirectColumn.KEY_LAT_MAX + " TEXT, "
			+ MapDirectColumn.KEY_LONG_MAX + " TEXT, "
			+ MapDirectColumn.KEY_LONG_MIN + " TEXT, "
			+ MapDirectColumn.KEY_DESC + " TEXT, "
			+ MapDirectColumn.KEY_ORIGIN + " TEXT, "
			+ MapDirectColumn.KEY_DEST + " TEXT, "
			+ MapDirectColumn.KEY_ORIGIN_LOC + " TEXT, "
			+ MapDirectColumn.KEY_DEST_LOC + " TEXT, "
			+ MapDirectColumn.UPDATE_TIME + " TEXT);";

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_MAP_DIRECT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The version numbers are ignored: every upgrade drops the table first, so all stored
		// routes are lost, and onCreate then rebuilds it empty.
		db.execSQL(SQL_DROP_MAP_DIRECT);
		onCreate(db);
	}
	
	public MapDirection getDirection(SQLiteDatabase db, String id, Context mContext){
		ArrayList<MapDirection> listDirection = new ArrayList<MapDirection>();
		// LIKE rather than = makes the match case-insensitive for ASCII letters and treats % and _
		// in id as wildcards, so an id of "r_1" also matches "rx1"; checkDirection uses exact =
		// and can disagree with this lookup.
		String query = "select * from " + MapDirectColumn.DATABASE_TABLE + 
				" where " + MapDirectColumn.KEY_DIRECTION + " like(?)";
		Cursor c = db.rawQuery(query, new String[]{String.valueOf(id)});
		// A single object is built before the loop. With no matching row the caller gets this
		// empty MapDirection rather than null, and with several matches each row overwrites the
		// fields, so the last row read wins.
		MapDirection myDirection = new MapDirection();
		while (c.moveToNext()){
			myDirection.setDirectionId(c.getString(c.getColumnIndex(MapDirectColumn.KEY_DIRECTION)));
			myDirection.setName(c.getString(c.getColumnIndex(MapDirectColumn.KEY_NAME)));
			myDirection.setType(c.getInt(c.getColumnIndex(MapDirectColumn.KEY_ROUTE_TYPE)));
			myDirection.setFilePath(c.getString(c.getColumnIndex(MapDirectColumn.KEY_FILE)));
			myDirection.setMinLatitude(Double.parseDouble(c.getString(c.getColumnIndex(MapDirectColumn.KEY_LAT_MIN))));
			myDirection.setMaxLatitude(Double.parseDouble(c.getString(c.getColumnIndex(MapDirectColumn.KEY_LAT_MAX))));
			myDirection.setMinLongitude(Double.parseDouble(c.getString(c.getColumnIndex(MapDirectColumn.KEY_LONG_MIN))));
			myDirection.setMaxLongitude(Double.parseDouble(c.getString(c.getColumnIndex(MapDirectColumn.KEY_LONG_MAX))));
			myDirection.setUpdateTime(c.getString(c.getColumnIndex(MapDirectColumn.UPDATE_TIME)));
			myDirection.setDescription(c.getString(c.getColumnIndex(MapDirectColumn.KEY_DESC)));
			myDirection.fetchPolyLine(mContext);
			myDirection.setOrigin(c.getString(c.getColumnIndex(MapDirectColumn.KEY_ORIGIN)));
			myDirection.setDestination(c.getString(c.getColumnIndex(MapDirectColumn.KEY_DEST)));
			myDirection.setOriginLoc(c.getString(c.getColumnIndex(MapDirectColumn.KEY_ORIGIN_LOC)));
			myDirection.setDestinationLoc(c.getString(c.getColumnIndex(MapDirectColumn.KEY_DEST_LOC)));
		}
		c.close();
		return myDirection;
	}
	
	/**
	 * Always appends a new row, even when a row with the same id_direction already exists; _id is
	 * left out so SQLite assigns the next value.
	 */
	public void insertDirection(SQLiteDatabase db, MapDirection myDirection){
		ContentValues datas = new ContentValues();
		datas.put(MapDirectColumn.KEY_DIRECTION, myDirection.getDirectionId()); 
		datas.put(MapDirectColumn.KEY_NAME, myDirection.getName());
		datas.put(MapDirectColumn.KEY_ROUTE_TYPE, myDirection.getType());
		datas.put(MapDirectColumn.KEY_FILE, myDirection.getFilePath());
		datas.put(MapDirectColumn.KEY_LAT_MIN, myDirection.getMinLatitude());
		datas.put(MapDirectColumn.KEY_LAT_MAX, myDirection.getMaxLatitude());
		datas.put(MapDirectColumn.KEY_LONG_MIN, myDirection.getMinLongitude());
		datas.put(MapDirectColumn.KEY_LONG_MAX, myDirection.getMaxLongitude());
		datas.put(MapDirectColumn.UPDATE_TIME, myDirection.getUpdateTime());
		datas.put(MapDirectColumn.KEY_DESC, myDirection.getDescription());
		datas.put(MapDirectColumn.KEY_ORIGIN, myDirection.getOrigin());
		datas.put(MapDirectColumn.KEY_DEST, myDirection.getDestination());
		datas.put(MapDirectColumn.KEY_ORIGIN_LOC, myDirection.getOriginLoc());
		datas.put(MapDirectColumn.KEY_DEST_LOC, myDirection.getDestinationLoc());
		db.insert(MapDirectColumn.DATABASE_TABLE, null, datas);
	}
	
	/**
	 * count(*) always yields exactly one row, so the loop reads a single value. Returns true when
	 * at least one id_direction equals id.
	 */
	public boolean checkDirection(SQLiteDatabase db, String id){
		boolean output = false;
		int count = 0;
		String query = "select count(*) from " + MapDirectColumn.DATABASE_TABLE + 
				" where " + MapDirectColumn.KEY_DIRECTION + " =?";
		Cursor c = db.rawQuery(query, new String[]{String.valueOf(id)});
		while (c.moveToNext()){			
			count = c.getInt(0);
		}
		c.close();
		if (count != 0)
			output = true;
		return output;
	}
	

}
