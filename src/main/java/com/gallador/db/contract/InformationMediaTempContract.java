/*
 * Keeps media in information_media_temp and maps its rows to and from InformationMedia. Unlike the
 * other media tables, its info id column is named info_id_news and its type column media_type,
 * although the Java constants are still called INFO_ID and TYPE. Queries built from these
 * constants use the right names, but SQL written with the other tables' column names would not
 * match this table. onCreate creates the table and onUpgrade drops and recreates it, losing its
 * rows. There is no per-info delete and no update: only insert, listing per info, counting per
 * media id, and clearing everything.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.gallador.db.model.InformationMedia;

import java.util.ArrayList;

public class InformationMediaTempContract implements Contract {
	
	/**
	 * TAG has the same value as InformationMediaContract's tag, so log lines from both classes
	 * share one tag.
	 */
	public static abstract class InfoMediaTempColumn implements BaseColumns {
		private static final String TAG = "DBHelperInfoMedia";
		public static final String DATABASE_TABLE = "information_media_temp";
		private static final String KEY_ID = "_id";
		public static final String INFO_MEDIA_ID = "info_media_id";
		/**
		 * The stored column name is info_id_news even though the constant is INFO_ID.
		 */
		public static final String INFO_ID = "info_id_news";
		public static final String CAPTION = "caption";
		public static final String DESCRIPTION = "description";
		public static final String FILE_NAME = "file_name";
		public static final String FILE_PATH = "file_path";
		public static final String FILE_THUMB = "file_thumb";
		/**
		 * The stored column name is media_type even though the constant is TYPE.
		 */
		public static final String TYPE = "media_type";
		public static final String UPLOAD_BY = "upload_by";
		public static final String UPLOAD_TIME = "upload_time";
	}

	// Database creation sql statement
	private static final String SQL_CREATE_INFO_MEDIA_TEMP  = "create table if not exists "
			+ InfoMediaTempColumn.DATABASE_TABLE + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ InfoMediaTempColumn.INFO_MEDIA_ID + " TEXT, " 
			+ InfoMediaTempColumn.INFO_ID	+ " TEXT, "
			+ InfoMediaTempColumn.CAPTION + " TEXT, "
			+ InfoMediaTempColumn.DESCRIPTION + " TEXT, "
			+ InfoMediaTempColumn.FILE_NAME + " TEXT, "
			+ InfoMediaTempColumn.FILE_PATH + " TEXT, "
			+ InfoMediaTempColumn.FILE_THUMB + " TEXT, "
			+ InfoMediaTempColumn.TYPE + " INTEGER, " 
			+ InfoMediaTempColumn.UPLOAD_BY + " TEXT, "
			+ InfoMediaTempColumn.UPLOAD_TIME + " TEXT" + ");";

	private final String SQL_DROP_INFO_MEDIA_TEMP = "DROP TABLE IF EXISTS " + InfoMediaTempColumn.DATABASE_TABLE;

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_INFO_MEDIA_TEMP);
	}

	/**
	 * Any upgrade drops and recreates the table, discarding every temp media row.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DROP_INFO_MEDIA_TEMP);
		onCreate(db);
	}

	/**
	 * Lists the temp media whose info_id_news equals infoId, ordered by the TEXT upload_time, so
	 * "10" sorts before "9". Returns an empty list when no row matches.
	 */
	public ArrayList<InformationMedia> getAllInformationMedia(SQLiteDatabase db, String infoId) {
		ArrayList<InformationMedia> listAllInformationMedia = new ArrayList<InformationMedia>();
		String query = "select * from " + InfoMediaTempColumn.DATABASE_TABLE + " where " +
				InfoMediaTempColumn.INFO_ID + " = ? ORDER BY " + InfoMediaTempColumn.UPLOAD_TIME + " ASC";

		Cursor c = db.rawQuery(query, new String[]{String.valueOf(infoId)});
		while(c.moveToNext()){
			InformationMedia informationMedia = new InformationMedia();
			informationMedia.setInfoMediaId(c.getString(c.getColumnIndex(InfoMediaTempColumn.INFO_MEDIA_ID)));
			informationMedia.setInfoId(c.getString(c.getColumnIndex(InfoMediaTempColumn.INFO_ID)));
			informationMedia.setCaption(c.getString(c.getColumnIndex(InfoMediaTempColumn.CAPTION)));
			informationMedia.setDescription(c.getString(c.getColumnIndex(InfoMediaTempColumn.DESCRIPTION)));
			informationMedia.setFileName(c.getString(c.getColumnIndex(InfoMediaTempColumn.FILE_NAME)));
			informationMedia.setFilePath(c.getString(c.getColumnIndex(InfoMediaTempColumn.FILE_PATH)));
			informationMedia.setFileThumb(c.getString(c.getColumnIndex(InfoMediaTempColumn.FILE_THUMB)));
			informationMedia.setType(c.getInt(c.getColumnIndex(InfoMediaTempColumn.TYPE)));
			informationMedia.setUploadBy(c.getString(c.getColumnIndex(InfoMediaTempColumn.UPLOAD_BY)));
			informationMedia.setUploadTime(c.getString(c.getColumnIndex(InfoMediaTempColumn.UPLOAD_TIME)));
			listAllInformationMedia.add(informationMedia);
		}
		c.close();
		return listAllInformationMedia;
	}

	/**
	 * The value from getInfoId is written to info_id_news and the value from getType to
	 * media_type. Nothing prevents a second row with the same info_media_id.
	 */
	public void insert(SQLiteDatabase db, InformationMedia informationMedia) {
		ContentValues datas = new ContentValues();
		datas.put(InfoMediaTempColumn.INFO_MEDIA_ID, informationMedia.getInfoMediaId());
		datas.put(InfoMediaTempColumn.INFO_ID, informationMedia.getInfoId());
		datas.put(InfoMediaTempColumn.CAPTION, informationMedia.getCaption());
		datas.put(InfoMediaTempColumn.DESCRIPTION, informationMedia.getDescription());
		datas.put(InfoMediaTempColumn.FILE_NAME, informationMedia.getFileName());
		datas.put(InfoMediaTempColumn.FILE_PATH, informationMedia.getFilePath());
		datas.put(InfoMediaTempColumn.FILE_THUMB, informationMedia.getFileThumb());
		datas.put(InfoMediaTempColumn.TYPE, informationMedia.getType());
		datas.put(InfoMediaTempColumn.UPLOAD_BY, informationMedia.getUploadBy());
		datas.put(InfoMediaTempColumn.UPLOAD_TIME, informationMedia.getUploadTime());

		db.insert(InfoMediaTempColumn.DATABASE_TABLE, null, datas);
	}
	
	/**
	 * Counts the temp rows with the given info_media_id. size starts as "0", so if the query
	 * throws, the exception is logged and parseInt returns 0. Otherwise the single count(*) row is
	 * read as text, for example "1", and converted to 1.
	 */
	public Integer checkRowInformationMedia(SQLiteDatabase db, String idMediaInfo) {
		String sql = "select count(*) from " +  InfoMediaTempColumn.DATABASE_TABLE +
				" WHERE " + InfoMediaTempColumn.INFO_MEDIA_ID + " = ?";
		String size = "0";

		try {
			Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(idMediaInfo)});
			cursor.moveToFirst();
			if (cursor != null){
			   do {
				   size = cursor.getString(0);
			   } while (cursor.moveToNext());
			   cursor.close();
			}
		} catch (final Exception e) {
			Log.d(InfoMediaTempColumn.TAG, e.toString());
		}
		Log.d(InfoMediaTempColumn.TAG, "size information media: " + size);
		return Integer.parseInt(size);
	}

	/**
	 * The only delete in this contract: it clears every temp row and returns the number removed.
	 */
	public int deleteAll(SQLiteDatabase db) {
		return db.delete(InfoMediaTempColumn.DATABASE_TABLE, null, null);
	}

}
