/*
 * Stores media entries (media id, parent POI id, thumbnail, path) in commercial_record_media.
 * insert checks checkMediaPOI first, so a given media id is added only if it is not stored
 * already. getMediaByPoi returns every media row whose parent matches a LIKE pattern, deleteAll
 * empties the table, and onUpgrade drops and recreates it.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.gallador.db.model.CommercialPOIMedia;

import java.util.ArrayList;

public class CommercialRecordMediaContract implements Contract{
	
	private final String SQL_DROP_COM_REC_MEDIA = "DROP TABLE IF EXISTS commercial_record_media";
	
	/* Inner class that defines the table contents */
	public static abstract class ComRecMedColumn implements BaseColumns {
	    private static final String DATABASE_TABLE = "commercial_record_media";
	    private static final String KEY_ID = "_id";
	    private static final String KEY_POI = "commercial_media_id";
	    private static final String KEY_COMMERCIAL = "commercial_media_parent";
	    private static final String KEY_THUMB = "commercial_media_thumb";
	    private static final String KEY_PATH = "commercial_media_path";
	}

	private static final String SQL_CREATE_COM_REC_MEDIA = "create table if not exists "+
    		ComRecMedColumn.DATABASE_TABLE+" ("+ComRecMedColumn.KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
    ComRecMedColumn.KEY_POI+" TEXT, "+ ComRecMedColumn.KEY_COMMERCIAL+" TEXT, "+
    ComRecMedColumn.KEY_THUMB+" TEXT, "+ComRecMedColumn.KEY_PATH+" TEXT);";
	
	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL(SQL_CREATE_COM_REC_MEDIA);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		db.execSQL(SQL_DROP_COM_REC_MEDIA);
		onCreate(db);
	}
	
	public void insert(SQLiteDatabase db, CommercialPOIMedia media) {
		ContentValues datas = new ContentValues();
		// Skips media whose id already matches. The check compares ids exactly, so an id such as
		// "a_1" is stored even when "ab1" is stored.
		if(!checkMediaPOI(db, media.getMediaId())){
			datas.put(ComRecMedColumn.KEY_POI,media.getMediaId());
			datas.put(ComRecMedColumn.KEY_COMMERCIAL,media.getCommercialPoiId());
			datas.put(ComRecMedColumn.KEY_THUMB,media.getThumb());
			datas.put(ComRecMedColumn.KEY_PATH,media.getUrl());
			// The row id or -1 returned by db.insert is discarded.
			db.insert(ComRecMedColumn.DATABASE_TABLE, null, datas);
		}
	}

	public void deleteAll(SQLiteDatabase db) {
		db.delete(ComRecMedColumn.DATABASE_TABLE, null, null);
	}
	
	public ArrayList<CommercialPOIMedia> getMediaByPoi(SQLiteDatabase db, String poiId) {
		// LIKE ignores ASCII case and treats % and _ as wildcards, so a poiId of "a%" returns
		// media for every parent starting with "a" or "A".
		String query = "select * from commercial_record_media where "+ComRecMedColumn.KEY_COMMERCIAL+" like (?)";
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(poiId) });
		ArrayList<CommercialPOIMedia> listMedia = new ArrayList<CommercialPOIMedia>();
		// An empty match yields an empty list rather than null.
		if(c.getCount()>0){
			while(c.moveToNext()){
				CommercialPOIMedia media = new CommercialPOIMedia();
				media.setMediaId(c.getString(c.getColumnIndex(ComRecMedColumn.KEY_POI)));
				media.setCommercialPoiId(c.getString(c.getColumnIndex(ComRecMedColumn.KEY_COMMERCIAL)));
				media.setThumb(c.getString(c.getColumnIndex(ComRecMedColumn.KEY_THUMB)));
				media.setUrl(c.getString(c.getColumnIndex(ComRecMedColumn.KEY_PATH)));
				listMedia.add(media);
			}
		}
		c.close();
		return listMedia;
	}
	
	public boolean checkMediaPOI(SQLiteDatabase db, String poiID) {
		// Counts exact matches on the media id. A null poiID is matched as the text "null".
		String query = "select count(*) from commercial_record_media where "+ComRecMedColumn.KEY_POI+" =(?)";
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(poiID) });
		int count = 0;
		while (c.moveToNext()) {
			count = c.getInt(0);
		}
		c.close();
		// True for one or more matching rows.
		return count==0?false:true;
	}
}
