/*
 * Stores media attached to an information record in the SQLite table information_media and maps
 * its rows to and from InformationMedia objects. InfoMediaColumn holds the table and column names
 * that the create statement, the queries, inserts and updates all build on, so renaming a constant
 * changes the schema and every query together. onCreate creates the table if it is absent, and
 * onUpgrade discards it and builds it again. The other methods take a database the caller has
 * already opened and never open or close it themselves. Rows are listed per info_id, counted and
 * updated per info_media_id, and deleted per info_id or all at once.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.gallador.db.model.InformationMedia;

import java.util.ArrayList;

public class InformationMediaContract implements Contract{

	/**
	 * Column names for the table; BaseColumns._ID and KEY_ID both name the autoincrement key,
	 * which no method here reads back into the model.
	 */
	public static abstract class InfoMediaColumn implements BaseColumns {
		private static final String TAG = "DBHelperInfoMedia";
		public static final String DATABASE_TABLE = "information_media";

		private static final String KEY_ID = "_id";
		public static final String INFO_MEDIA_ID = "info_media_id";
		public static final String INFO_ID = "info_id";
		public static final String CAPTION = "caption";
		public static final String DESCRIPTION = "description";
		public static final String FILE_NAME = "file_name";
		public static final String FILE_PATH = "file_path";
		public static final String FILE_THUMB = "file_thumb";
		public static final String TYPE = "type";
		public static final String UPLOAD_BY = "upload_by";
		public static final String UPLOAD_TIME = "upload_time";

	}

	// Database creation sql statement
	private static final String SQL_CREATE_INFO_MEDIA = "create table if not exists "
			+ InfoMediaColumn.DATABASE_TABLE
			+ " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ InfoMediaColumn.INFO_MEDIA_ID + " TEXT, "
			+ InfoMediaColumn.INFO_ID + " TEXT, "
			+ InfoMediaColumn.CAPTION + " TEXT, "
			+ InfoMediaColumn.DESCRIPTION + " TEXT, "
			+ InfoMediaColumn.FILE_NAME + " TEXT, "
			+ InfoMediaColumn.FILE_PATH + " TEXT, "
			+ InfoMediaColumn.FILE_THUMB + " TEXT, "
			+ InfoMediaColumn.TYPE + " INTEGER, "
			+ InfoMediaColumn.UPLOAD_BY + " TEXT, "
			+ InfoMediaColumn.UPLOAD_TIME + " TEXT" + ");";

	private final String SQL_DROP_INFO_MEDIA = "DROP TABLE IF EXISTS " + InfoMediaColumn.DATABASE_TABLE;
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_INFO_MEDIA);
	}

	/**
	 * Drops the table and recreates it empty whatever the two versions are, so every stored media
	 * row is lost on any schema upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DROP_INFO_MEDIA);
		onCreate(db);
	}

	/**
	 * Returns the media rows of one info_id, ordered by upload_time from the smallest value up, or
	 * an empty list when none match. upload_time is a TEXT column, so it sorts character by
	 * character: "10" comes before "9" unless every value shares one fixed-width format.
	 */
	public ArrayList<InformationMedia> getAllInformationMedia(SQLiteDatabase db, String infoId) {
		ArrayList<InformationMedia> listAllInformationMedia = new ArrayList<InformationMedia>();
		String query = "select * from " + InfoMediaColumn.DATABASE_TABLE + " where " +
				InfoMediaColumn.INFO_ID + " = ? ORDER BY " + InfoMediaColumn.UPLOAD_TIME + " ASC";

		// String.valueOf on a null infoId binds the text "null", so a null id matches only rows
		// that store that exact text.
		Cursor c = db.rawQuery(query, new String[]{String.valueOf(infoId)});
		while(c.moveToNext()){
			InformationMedia informationMedia = new InformationMedia();
			informationMedia.setInfoMediaId(c.getString(c.getColumnIndex(InfoMediaColumn.INFO_MEDIA_ID)));
			informationMedia.setInfoId(c.getString(c.getColumnIndex(InfoMediaColumn.INFO_ID)));
			informationMedia.setCaption(c.getString(c.getColumnIndex(InfoMediaColumn.CAPTION)));
			informationMedia.setDescription(c.getString(c.getColumnIndex(InfoMediaColumn.DESCRIPTION)));
			informationMedia.setFileName(c.getString(c.getColumnIndex(InfoMediaColumn.FILE_NAME)));
			informationMedia.setFilePath(c.getString(c.getColumnIndex(InfoMediaColumn.FILE_PATH)));
			informationMedia.setFileThumb(c.getString(c.getColumnIndex(InfoMediaColumn.FILE_THUMB)));
			informationMedia.setType(c.getInt(c.getColumnIndex(InfoMediaColumn.TYPE)));
			informationMedia.setUploadBy(c.getString(c.getColumnIndex(InfoMediaColumn.UPLOAD_BY)));
			informationMedia.setUploadTime(c.getString(c.getColumnIndex(InfoMediaColumn.UPLOAD_TIME)));
			listAllInformationMedia.add(informationMedia);
		}
		c.close();
		return listAllInformationMedia;
	}

	/**
	 * Adds one row with every column copied from the object. info_media_id is not unique in the
	 * schema, so inserting the same media twice gives two rows; checkRowInformationMedia can be
	 * used to test for an existing row first.
	 */
	public void insert(SQLiteDatabase db, InformationMedia informationMedia) {
		ContentValues datas = new ContentValues();
		datas.put(InfoMediaColumn.INFO_MEDIA_ID, informationMedia.getInfoMediaId());
		datas.put(InfoMediaColumn.INFO_ID, informationMedia.getInfoId());
		datas.put(InfoMediaColumn.CAPTION, informationMedia.getCaption());
		datas.put(InfoMediaColumn.DESCRIPTION, informationMedia.getDescription());
		datas.put(InfoMediaColumn.FILE_NAME, informationMedia.getFileName());
		datas.put(InfoMediaColumn.FILE_PATH, informationMedia.getFilePath());
		datas.put(InfoMediaColumn.FILE_THUMB, informationMedia.getFileThumb());
		datas.put(InfoMediaColumn.TYPE, informationMedia.getType());
		datas.put(InfoMediaColumn.UPLOAD_BY, informationMedia.getUploadBy());
		datas.put(InfoMediaColumn.UPLOAD_TIME, informationMedia.getUploadTime());

		// The row id returned by insert is not kept.
		db.insert(InfoMediaColumn.DATABASE_TABLE, null, datas);
	}
	
	/**
	 * Counts the rows with the given info_media_id. count(*) always yields exactly one row, so the
	 * loop reads the number once. If the query throws, the exception is logged and 0 is returned,
	 * and the finally block closes the cursor in both cases.
	 */
	public Integer checkRowInformationMedia(SQLiteDatabase db, String idMediaInfo) {
		String sql = "select count(*) from " +  InfoMediaColumn.DATABASE_TABLE +
				" WHERE " + InfoMediaColumn.INFO_MEDIA_ID + " = ?";
		int size = 0;
		Cursor cursor = null;

		try {
			cursor = db.rawQuery(sql, new String[]{String.valueOf(idMediaInfo)});
			cursor.moveToFirst();
			if (cursor != null){
			   do {
				   size = cursor.getInt(0);
			   } while (cursor.moveToNext());
			}
		} catch (final Exception e) {
			Log.d(InfoMediaColumn.TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Log.d(InfoMediaColumn.TAG, "size information media: " + size);
		return size;
	}

	/**
	 * Empties the table and returns the number of rows removed; the table itself stays in place.
	 */
	public int deleteAll(SQLiteDatabase db) {
		return db.delete(InfoMediaColumn.DATABASE_TABLE, null, null);
	}

	/**
	 * Deletes by info_id, not by info_media_id, so every media row of one info record goes at
	 * once. For an info record with three attached media it returns 3.
	 */
	public int deleteRow(SQLiteDatabase db, String infoId) {
		Log.d(InfoMediaColumn.TAG, "delete Info Media");
		return db.delete(InfoMediaColumn.DATABASE_TABLE, InfoMediaColumn.INFO_ID + " = ?", new String[]{infoId});
	}
	
	/**
	 * Rewrites the content columns of the rows whose info_media_id matches. info_media_id and
	 * info_id are not in the values, so this method cannot move a media row to another info
	 * record. Returns true when one or more rows changed and false when no row has that id.
	 */
	public boolean updateInformationMedia(SQLiteDatabase db, InformationMedia informationMedia) {
		
		ContentValues contentValues = new ContentValues();
		contentValues.put(InfoMediaColumn.CAPTION, informationMedia.getCaption());
		contentValues.put(InfoMediaColumn.DESCRIPTION, informationMedia.getDescription());
		contentValues.put(InfoMediaColumn.FILE_NAME, informationMedia.getFileName());
		contentValues.put(InfoMediaColumn.FILE_PATH, informationMedia.getFilePath());
		contentValues.put(InfoMediaColumn.FILE_THUMB, informationMedia.getFileThumb());
		contentValues.put(InfoMediaColumn.TYPE, informationMedia.getType());
		contentValues.put(InfoMediaColumn.UPLOAD_BY, informationMedia.getUploadBy());
		contentValues.put(InfoMediaColumn.UPLOAD_TIME, informationMedia.getUploadTime());
		
		return db.update(InfoMediaColumn.DATABASE_TABLE, contentValues, InfoMediaColumn.INFO_MEDIA_ID + 
				"=?", new String[]{String.valueOf(informationMedia.getInfoMediaId())}) > 0;
	}

}
