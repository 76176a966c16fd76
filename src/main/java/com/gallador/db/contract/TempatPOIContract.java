/*
 * Stores points of interest in the tempat_poi table, one row per TempatPOI, picked by callers
 * through the text tempat_poi_id. insertPOI always adds a row and marks it active; checkTempatPOI
 * lets a caller first see whether the id is already present. updatePOI and deactivePOI change rows
 * by exact id, while getTempatPOI looks a row up with LIKE and ignores is_active. Latitude,
 * longitude and every other field except the flag are TEXT columns.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.gallador.db.model.TempatPOI;

public class TempatPOIContract implements Contract{
	
	private final static String SQL_CREATE_TEMPAT_POI = "create table if not exists "+ TempatPOIColumn.DATABASE_TABLE + " ("
			+ "_id"+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ TempatPOIColumn.KEY_POI_ID + " TEXT, "
			+ TempatPOIColumn.KEY_NAME + " TEXT, "
			+ TempatPOIColumn.KEY_CATEGORY + " TEXT, "
			+ TempatPOIColumn.KEY_DESC + " TEXT, "
			+ TempatPOIColumn.KEY_ADDRESS + " TEXT, "
			+ TempatPOIColumn.KEY_LATITUDE + " TEXT, "
			+ TempatPOIColumn.KEY_LONGITUDE + " TEXT, "
			+ TempatPOIColumn.KEY_CITY + " TEXT, "
			+ TempatPOIColumn.KEY_IMAGE + " TEXT, "
			+ TempatPOIColumn.IS_ACTIVE + " INTEGER);";
	/**
	 * onUpgrade runs this on any version change, so all POI rows are lost before the empty table
	 * is recreated.
	 */
	private final static String SQL_DROP_TEMPAT_POI = "DROP TABLE IF EXISTS " + TempatPOIColumn.DATABASE_TABLE;
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TEMPAT_POI);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DROP_TEMPAT_POI);
		onCreate(db);
	}
	
	/**
	 * No duplicate check is made here, so calling this twice with the same id leaves two rows
	 * sharing one tempat_poi_id. is_active starts at 1.
	 */
	public void insertPOI(SQLiteDatabase db, TempatPOI tempatPOI) {
		ContentValues datas = new ContentValues();
		
		datas.put(TempatPOIColumn.KEY_POI_ID, tempatPOI.getTempatId());
		datas.put(TempatPOIColumn.KEY_NAME, tempatPOI.getTempatName());
		datas.put(TempatPOIColumn.KEY_CATEGORY, tempatPOI.getTempatCategory());
		datas.put(TempatPOIColumn.KEY_DESC, tempatPOI.getDescription());
		datas.put(TempatPOIColumn.KEY_ADDRESS, tempatPOI.getStreetName());
		datas.put(TempatPOIColumn.KEY_LATITUDE, tempatPOI.getLatitude());
		datas.put(TempatPOIColumn.KEY_LONGITUDE, tempatPOI.getLongitude());
		datas.put(TempatPOIColumn.KEY_CITY, tempatPOI.getCity());
		datas.put(TempatPOIColumn.KEY_IMAGE, tempatPOI.getImage());
		datas.put(TempatPOIColumn.IS_ACTIVE, 1);
		
		db.insert(TempatPOIColumn.DATABASE_TABLE, null, datas);
	}
	
	/**
	 * The id column and is_active are left out of the values, so an update keeps the row's id and
	 * its active state. The model's id is used only to pick rows, and every row with that id is
	 * changed.
	 */
	public void updatePOI(SQLiteDatabase db, TempatPOI tempatPOI) {
		ContentValues datas = new ContentValues();

		datas.put(TempatPOIColumn.KEY_NAME, tempatPOI.getTempatName());
		datas.put(TempatPOIColumn.KEY_CATEGORY, tempatPOI.getTempatCategory());
		datas.put(TempatPOIColumn.KEY_DESC, tempatPOI.getDescription());
		datas.put(TempatPOIColumn.KEY_ADDRESS, tempatPOI.getStreetName());
		datas.put(TempatPOIColumn.KEY_LATITUDE, tempatPOI.getLatitude());
		datas.put(TempatPOIColumn.KEY_LONGITUDE, tempatPOI.getLongitude());
		datas.put(TempatPOIColumn.KEY_CITY, tempatPOI.getCity());
		datas.put(TempatPOIColumn.KEY_IMAGE, tempatPOI.getImage());
		
		db.update(TempatPOIColumn.DATABASE_TABLE, datas, TempatPOIColumn.KEY_POI_ID +" = ?", new String[]{String.valueOf(tempatPOI.getTempatId())});
	}
	
	/**
	 * Sets is_active to 0 for every row with this exact id. No method in this class sets an
	 * existing row back to 1.
	 */
	public void deactivePOI(SQLiteDatabase db,String id) {
		ContentValues datas = new ContentValues();
		datas.put(TempatPOIColumn.IS_ACTIVE, 0);
		db.update(TempatPOIColumn.DATABASE_TABLE, datas,TempatPOIColumn.KEY_POI_ID+" = ?", new String[]{String.valueOf(id)});
	}
	
	public TempatPOI getTempatPOI(SQLiteDatabase db, String poiId) {
		// The column list leaves out tempat_poi_category and is_active, so the returned TempatPOI
		// never gets its category from the database.
		String query = "select "+
				TempatPOIColumn.KEY_ID+","+
				TempatPOIColumn.KEY_POI_ID+","+
				TempatPOIColumn.KEY_NAME+","+
				TempatPOIColumn.KEY_DESC+","+
				TempatPOIColumn.KEY_ADDRESS+","+
				TempatPOIColumn.KEY_LATITUDE+","+
				TempatPOIColumn.KEY_LONGITUDE+","+
				TempatPOIColumn.KEY_CITY+","+
				TempatPOIColumn.KEY_IMAGE+
				" from "+TempatPOIColumn.DATABASE_TABLE+" where "+
				TempatPOIColumn.KEY_POI_ID+" like (?)";
		// LIKE ignores case for ASCII letters and lets % or _ in poiId act as wildcards, so one
		// argument can match several rows.
		Cursor c  = db.rawQuery(query, new String[]{String.valueOf(poiId)});
		TempatPOI tempatPOI = null;
		// Only the first returned row is read, and no match returns null. Deactivated rows are
		// still found, because is_active is not checked.
		if (c.getCount() > 0) {
			c.moveToNext();
			tempatPOI = new TempatPOI();
			tempatPOI.setId(c.getString(c.getColumnIndex(TempatPOIColumn.KEY_ID)));
			tempatPOI.setTempatId(c.getString(c.getColumnIndex(TempatPOIColumn.KEY_POI_ID)));
			tempatPOI.setTempatName(c.getString(c.getColumnIndex(TempatPOIColumn.KEY_NAME)));
			tempatPOI.setDescription(c.getString(c.getColumnIndex(TempatPOIColumn.KEY_DESC)));
			tempatPOI.setStreetName(c.getString(c.getColumnIndex(TempatPOIColumn.KEY_ADDRESS)));
			tempatPOI.setLatitude(c.getString(c.getColumnIndex(TempatPOIColumn.KEY_LATITUDE)));
			tempatPOI.setLongitude(c.getString(c.getColumnIndex(TempatPOIColumn.KEY_LONGITUDE)));
			tempatPOI.setCity(c.getString(c.getColumnIndex(TempatPOIColumn.KEY_CITY)));
			tempatPOI.setImage(c.getString(c.getColumnIndex(TempatPOIColumn.KEY_IMAGE)));
		}
		c.close();
		
		return tempatPOI;
	}
	
	public boolean checkTempatPOI(SQLiteDatabase db,String poiID) {
		// Uses exact equality, unlike the LIKE in getTempatPOI. An id that differs only in case
		// counts here as absent, yet getTempatPOI could still find it.
		String query = "select count(*) from "+ TempatPOIColumn.DATABASE_TABLE +" where "+TempatPOIColumn.KEY_POI_ID+" = ?";
		int d     = 0;                                                  
		Cursor c  =db.rawQuery(query, new String[]{String.valueOf(poiID)});                              
		// count(*) always gives a single row. Its value is the number of rows with this id, and
		// any value above zero yields true.
		while (c.moveToNext()) {                                        
			d = c.getInt(0);                                            
		}                                                               
		c.close();      
		if (d == 0) {                                         
			return false;                                               
		}else {
			return true;
		}
	}
	
	/**
	 * The names are private to this contract. The city column is tempat_city, without the poi part
	 * that the other columns carry.
	 */
	public static abstract class TempatPOIColumn implements BaseColumns{
		private final static String DATABASE_TABLE ="tempat_poi";
		private final static String KEY_ID = "_id";
		private final static String KEY_POI_ID = "tempat_poi_id";
		private final static String KEY_NAME = "tempat_poi_name";
		private final static String KEY_CATEGORY = "tempat_poi_category";
		private final static String KEY_DESC = "tempat_poi_desc";
		private final static String KEY_ADDRESS = "tempat_poi_address";
		private final static String KEY_LATITUDE = "tempat_poi_latitude";
		private final static String KEY_LONGITUDE = "tempat_poi_longitude";
		private final static String KEY_CITY = "tempat_city";
		private final static String KEY_IMAGE = "tempat_poi_image";
		private final static String IS_ACTIVE = "is_active";
	}
}
