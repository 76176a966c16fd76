/*
 * Keeps commercial records keyed by POI id in commercial_record, one text column per CommercialPOI
 * field. insert appends a row without checking for an existing one. getRecorcPoi returns a
 * CommercialPOI built from a row matched with LIKE, or null, and checkRecordPOI counts rows
 * matched exactly with "=". deleteAll empties the table, and onUpgrade drops and recreates it.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.gallador.db.model.CommercialPOI;

public class CommercialRecordContract implements Contract{
	
	private final String SQL_DROP_COM_RECORD = "DROP TABLE IF EXISTS commercial_record";
	
	/* Inner class that defines the table contents */
	public static abstract class ComRecordColumn implements BaseColumns {
	    private static final String DATABASE_TABLE = "commercial_record";
	    private static final String KEY_ID = "_id";
	    private static final String KEY_POI = "commercial_poi_id";
	    /**
	     * The title is stored in a column named "commercial_parent" and the subtitle in
	     * "commercial_poi_name". These names also appear in commercial_poi, but this is a separate
	     * table.
	     */
	    private static final String KEY_TITLE = "commercial_parent";
	    private static final String KEY_SUBTITLE = "commercial_poi_name";
	    private static final String KEY_PATH = "commercial_record_path";
	    private static final String KEY_START = "commercial_record_start";
	    private static final String KEY_END = "commercial_record_end";
	    private static final String KEY_ADDRESS = "commercial_record_address";
	    private static final String KEY_LATITUDE = "commercial_record_latitude";
	    private static final String KEY_LONGITUDE = "commercial_record_longitude";
	}

	private static final String SQL_CREATE_COM_RECORD = "create table if not exists "+
    		ComRecordColumn.DATABASE_TABLE+" ("+ComRecordColumn.KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
    ComRecordColumn.KEY_POI+" TEXT, "+ ComRecordColumn.KEY_TITLE+" TEXT, "+
    ComRecordColumn.KEY_SUBTITLE+" TEXT, "+ComRecordColumn.KEY_PATH+" TEXT, "+
    ComRecordColumn.KEY_START+" TEXT, "+ ComRecordColumn.KEY_END+" TEXT, "+
    ComRecordColumn.KEY_ADDRESS+" TEXT, "+ComRecordColumn.KEY_LATITUDE+" TEXT, "+
    ComRecordColumn.KEY_LONGITUDE+" TEXT);";
	
	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL(SQL_CREATE_COM_RECORD);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		db.execSQL(SQL_DROP_COM_RECORD);
		onCreate(db);
	}
	
	public void insert(SQLiteDatabase db, CommercialPOI poi) {
		ContentValues datas = new ContentValues();
		datas.put(ComRecordColumn.KEY_POI,poi.getPoiId());
		datas.put(ComRecordColumn.KEY_TITLE,poi.getCommercialTitle());
		datas.put(ComRecordColumn.KEY_SUBTITLE,poi.getCommercialSubtitle());
		datas.put(ComRecordColumn.KEY_PATH,poi.getPoiPath());
		datas.put(ComRecordColumn.KEY_START,poi.getStartDate());
		datas.put(ComRecordColumn.KEY_END,poi.getEndDate());
		datas.put(ComRecordColumn.KEY_ADDRESS,poi.getAddress());
		datas.put(ComRecordColumn.KEY_LATITUDE,poi.getLatitude());
		datas.put(ComRecordColumn.KEY_LONGITUDE,poi.getLongitude());
		// Repeated inserts for one POI id add extra rows; checkRecordPOI then counts all of them.
		db.insert(ComRecordColumn.DATABASE_TABLE, null, datas);
	}

	public void deleteAll(SQLiteDatabase db) {
		db.delete(ComRecordColumn.DATABASE_TABLE, null, null);
	}
	
	public CommercialPOI getRecorcPoi(SQLiteDatabase db, String poiId) {
		CommercialPOI commercialPOI = null;
		// LIKE is not exact matching: it ignores ASCII letter case, and % or _ in poiId act as
		// wildcards. For example, "p_1" matches a stored "PA1", whereas checkRecordPOI's "=" would
		// not.
		String query = "select * from commercial_record where "+ComRecordColumn.KEY_POI+" like (?)";
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(poiId) });
		// only the first matching record is read
		if(c.getCount()>0 && c.moveToNext()){
			// With several matching rows and no ORDER BY, which of them is read first is not fixed
			// by the query.
			commercialPOI = new CommercialPOI();
			commercialPOI.setPoiId(c.getString(c.getColumnIndex(ComRecordColumn.KEY_POI)));
			commercialPOI.setCommercialTitle(c.getString(c.getColumnIndex(ComRecordColumn.KEY_TITLE)));
			commercialPOI.setCommercialSubtitle(c.getString(c.getColumnIndex(ComRecordColumn.KEY_SUBTITLE)));
			commercialPOI.setPoiPath(c.getString(c.getColumnIndex(ComRecordColumn.KEY_PATH)));
			commercialPOI.setStartDate(c.getString(c.getColumnIndex(ComRecordColumn.KEY_START)));
			commercialPOI.setEndDate(c.getString(c.getColumnIndex(ComRecordColumn.KEY_END)));
			commercialPOI.setAddress(c.getString(c.getColumnIndex(ComRecordColumn.KEY_ADDRESS)));
			commercialPOI.setLatitude(c.getString(c.getColumnIndex(ComRecordColumn.KEY_LATITUDE)));
			commercialPOI.setLongitude(c.getString(c.getColumnIndex(ComRecordColumn.KEY_LONGITUDE)));
		}
		c.close();
		// Null when no row matched.
		return commercialPOI;
	}

	/**
	 * Number of rows with exactly this id, 0 when none. Never null.
	 */
	public Integer checkRecordPOI(SQLiteDatabase db, String poiID) {
		// count(*) yields one row, so the loop below reads it exactly once.
		String query = "select count(*) from commercial_record where "+ComRecordColumn.KEY_POI+" =?";
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(poiID) });
		int count = 0;
		while (c.moveToNext()) {
			count = c.getInt(0);
		}
		c.close();
		return count;
	}
}
