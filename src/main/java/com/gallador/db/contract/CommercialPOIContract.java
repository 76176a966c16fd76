/*
 * Stores points of interest in the commercial_poi table. insertCommercialPOI copies a TempatPOI's
 * fields plus an end value into one new row, and getListPOI reads every row back into new
 * TempatPOI objects. clearData empties the table, and checkMapPOI reports whether a POI id is
 * already present. insertCommercialPOI does no duplicate check of its own, so inserting the same
 * POI twice stores two rows unless checkMapPOI is consulted first. onUpgrade drops and recreates
 * the table.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.gallador.db.model.TempatPOI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommercialPOIContract implements Contract{
	
	private final String SQL_DROP_COM_POI = "DROP TABLE IF EXISTS commercial_poi";
	
	/* Inner class that defines the table contents */
	public static abstract class ComPOIColumn implements BaseColumns {
	    /**
	     * These constants are private, but Java lets the enclosing class read a nested class's
	     * private members, so only CommercialPOIContract can use them.
	     */
	    private static final String DATABASE_TABLE = "commercial_poi";
	    /**
	     * Same value as BaseColumns._ID, so this table also has the conventional "_id" key column.
	     */
	    private static final String KEY_ID = "_id";
	    private static final String KEY_POI = "commercial_poi_id";
	    private static final String KEY_COMMERCIAL = "commercial_parent";
	    private static final String KEY_NAME = "commercial_poi_name";
	    private static final String KEY_TYPE = "commercial_poi_type";
	    private static final String KEY_DESC = "commercial_poi_desc";
	    private static final String KEY_PATH = "commercial_poi_path";
	    private static final String KEY_ADDRESS = "commercial_poi_address";
	    private static final String KEY_LATITUDE = "commercial_poi_latitude";
	    private static final String KEY_LONGITUDE = "commercial_poi_longitude";
	    /**
	     * Written by insertCommercialPOI; getListPOI does not copy it into the TempatPOI objects
	     * it builds.
	     */
	    private static final String KEY_END = "commercial_poi_end";
	}

	 /**
	  * In the table, the end column sits between path and address. Reads look columns up by name
	  * with getColumnIndex, so column order does not affect them.
	  */
	 public static final String SQL_CREATE_COM_POI = "create table if not exists "+
	    		ComPOIColumn.DATABASE_TABLE+" ("+ComPOIColumn.KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
	    ComPOIColumn.KEY_POI+" TEXT, "+ ComPOIColumn.KEY_COMMERCIAL+" TEXT, "+
	    ComPOIColumn.KEY_NAME+" TEXT, "+ComPOIColumn.KEY_TYPE+" TEXT, "+
	    ComPOIColumn.KEY_DESC+" TEXT, "+ComPOIColumn.KEY_PATH+" TEXT, "+ComPOIColumn.KEY_END+" TEXT, "+
	    ComPOIColumn.KEY_ADDRESS+" TEXT, "+ComPOIColumn.KEY_LATITUDE+" TEXT, "+
	    ComPOIColumn.KEY_LONGITUDE+" TEXT);";
	
	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL(SQL_CREATE_COM_POI);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		db.execSQL(SQL_DROP_COM_POI);
		onCreate(db);
	}
	
	/**
	 * One new row per call. Latitude and longitude go into TEXT columns, and the row id or -1
	 * returned by db.insert is discarded.
	 */
	public void insertCommercialPOI(SQLiteDatabase db, TempatPOI markerPoi, String end) {
		ContentValues datas = new ContentValues();
		datas.put(ComPOIColumn.KEY_POI,markerPoi.getTempatId());
		datas.put(ComPOIColumn.KEY_COMMERCIAL,markerPoi.getInstitusi());
		datas.put(ComPOIColumn.KEY_NAME,markerPoi.getTempatName());
		datas.put(ComPOIColumn.KEY_TYPE,markerPoi.getTempatCategory());
		datas.put(ComPOIColumn.KEY_DESC,markerPoi.getDescription());
		datas.put(ComPOIColumn.KEY_PATH,markerPoi.getImage());
		datas.put(ComPOIColumn.KEY_ADDRESS,markerPoi.getStreetName());
		datas.put(ComPOIColumn.KEY_END,end);
		datas.put(ComPOIColumn.KEY_LATITUDE, markerPoi.getLatitude());
		datas.put(ComPOIColumn.KEY_LONGITUDE, markerPoi.getLongitude());
		db.insert(ComPOIColumn.DATABASE_TABLE, null, datas);
	}

	public ArrayList<TempatPOI> getListPOI(SQLiteDatabase db) {
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.format(d);
		
		// There is no ORDER BY, so SQL gives no guarantee about the order of the returned list.
		String query = "select * from commercial_poi";
		Cursor c = db.rawQuery(query, null);
		ArrayList<TempatPOI> listTempatPoi = new ArrayList<TempatPOI>();
		while(c.moveToNext()){
			TempatPOI myTempatPoi = new TempatPOI();
			// The local autoincrement _id is exposed as the POI's id, separate from the external
			// commercial_poi_id set below.
			myTempatPoi.setId(c.getString(c.getColumnIndex(ComPOIColumn.KEY_ID)));
			myTempatPoi.setTempatId(c.getString(c.getColumnIndex(ComPOIColumn.KEY_POI)));
			myTempatPoi.setTempatName(c.getString(c.getColumnIndex(ComPOIColumn.KEY_NAME)));
			myTempatPoi.setInstitusi(c.getString(c.getColumnIndex(ComPOIColumn.KEY_COMMERCIAL)));
			myTempatPoi.setTempatCategory(c.getString(c.getColumnIndex(ComPOIColumn.KEY_TYPE)));
			myTempatPoi.setDescription(c.getString(c.getColumnIndex(ComPOIColumn.KEY_DESC)));
			myTempatPoi.setImage(c.getString(c.getColumnIndex(ComPOIColumn.KEY_PATH)));
			myTempatPoi.setStreetName(c.getString(c.getColumnIndex(ComPOIColumn.KEY_ADDRESS)));
			myTempatPoi.setLatitude(c.getString(c.getColumnIndex(ComPOIColumn.KEY_LATITUDE)));
			myTempatPoi.setLongitude(c.getString(c.getColumnIndex(ComPOIColumn.KEY_LONGITUDE)));
			listTempatPoi.add(myTempatPoi);
		}
		c.close();
		return listTempatPoi;
	}

	public void clearData(SQLiteDatabase db) {
		// Null where-clause: every row is deleted.
		db.delete(ComPOIColumn.DATABASE_TABLE, null, null);
		
	}
	
	/**
	 * The id is matched exactly. A null poiID is matched as the text "null".
	 */
	public boolean checkMapPOI(SQLiteDatabase db, String poiID) {
		String query = "select count(*) from commercial_poi where commercial_poi_id =?";
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(poiID) });
		int count = 0;
		while (c.moveToNext()) {
			count = c.getInt(0);
		}
		c.close();
		// Duplicates are possible because inserts are unchecked, so a count of 2 or more still
		// yields true.
		return count==0?false:true;
	}
}
