/*
 * Keeps media in information_media_draft, a table with the same column names as information_media,
 * and maps its rows to and from the shared InformationMedia model. InfoMediaDraftColumn names the
 * table and the columns that the create statement and every query use. onCreate creates the table
 * if it is absent, and onUpgrade drops and recreates it, losing its rows. Callers pass an open
 * database; the methods list media per info_id, insert single rows, count rows per info_media_id,
 * and delete per info_id or entirely. There is no update method, so the shown code changes draft
 * rows only by deleting and inserting.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.gallador.db.model.InformationMedia;

import java.util.ArrayList;

public class InformationMediaDraftContract implements Contract {
	
	/**
	 * Column names for the draft table; KEY_ID duplicates BaseColumns._ID, and neither is read by
	 * any method here.
	 */
	public static abstract class InfoMediaDraftColumn implements BaseColumns  {
		private static final String TAG = "InfoMediaDraft";
		
		public static final String DATABASE_TABLE = "information_media_draft";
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
	private static final String SQL_CREATE_INFO_MEDIA_DRAFT = "create table if not exists " 
			+ InfoMediaDraftColumn.DATABASE_TABLE 
			+ " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ InfoMediaDraftColumn.INFO_MEDIA_ID + " TEXT, " 
			+ InfoMediaDraftColumn.INFO_ID	+ " TEXT, "
			+ InfoMediaDraftColumn.CAPTION + " TEXT, "
			+ InfoMediaDraftColumn.DESCRIPTION + " TEXT, "
			+ InfoMediaDraftColumn.FILE_NAME + " TEXT, "
			+ InfoMediaDraftColumn.FILE_PATH + " TEXT, "
			+ InfoMediaDraftColumn.FILE_THUMB + " TEXT, "
			+ InfoMediaDraftColumn.TYPE + " INTEGER, " 
			+ InfoMediaDraftColumn.UPLOAD_BY + " TEXT, "
			+ InfoMediaDraftColumn.UPLOAD_TIME + " TEXT" + ");";

	private final String SQL_DROP_INFO_MEDIA_DRAFT = "DROP TABLE IF EXISTS " + InfoMediaDraftColumn.DATABASE_TABLE;
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_INFO_MEDIA_DRAFT);
	}

	/**
	 * Any upgrade drops the draft table and recreates it empty, whatever the old and new versions
	 * are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DROP_INFO_MEDIA_DRAFT);
		onCreate(db);
	}

	/**
	 * Lists the draft media of one info_id, ordered by the TEXT upload_time, so "10" sorts before
	 * "9" unless the values share a fixed width. Returns an empty list when no row matches.
	 */
	public ArrayList<InformationMedia> getAllInformationMedia(SQLiteDatabase db, String infoId) {
		ArrayList<InformationMedia> listAllInformationMedia = new ArrayList<InformationMedia>();
		String query = "select * from " + InfoMediaDraftColumn.DATABASE_TABLE + " where " +
				InfoMediaDraftColumn.INFO_ID + " = ? ORDER BY " + InfoMediaDraftColumn.UPLOAD_TIME + " ASC";

		Cursor c = db.rawQuery(query, new String[]{String.valueOf(infoId)});

		// getCount makes the cursor run the query before the loop starts; the number is only
		// written to the debug log.
		Log.d(InfoMediaDraftColumn.TAG, "information media=" + c.getCount());

		while(c.moveToNext()){
			InformationMedia informationMedia = new InformationMedia();
			informationMedia.setInfoMediaId(c.getString(c.getColumnIndex(InfoMediaDraftColumn.INFO_MEDIA_ID)));
			informationMedia.setInfoId(c.getString(c.getColumnIndex(InfoMediaDraftColumn.INFO_ID)));
			informationMedia.setCaption(c.getString(c.getColumnIndex(InfoMediaDraftColumn.CAPTION)));
			informationMedia.setDescription(c.getString(c.getColumnIndex(InfoMediaDraftColumn.DESCRIPTION)));
			informationMedia.setFileName(c.getString(c.getColumnIndex(InfoMediaDraftColumn.FILE_NAME)));
			informationMedia.setFilePath(c.getString(c.getColumnIndex(InfoMediaDraftColumn.FILE_PATH)));
			informationMedia.setFileThumb(c.getString(c.getColumnIndex(InfoMediaDraftColumn.FILE_THUMB)));
			informationMedia.setType(c.getInt(c.getColumnIndex(InfoMediaDraftColumn.TYPE)));
			informationMedia.setUploadBy(c.getString(c.getColumnIndex(InfoMediaDraftColumn.UPLOAD_BY)));
			informationMedia.setUploadTime(c.getString(c.getColumnIndex(InfoMediaDraftColumn.UPLOAD_TIME)));
			listAllInformationMedia.add(informationMedia);
		}
		c.close();
		return listAllInformationMedia;
	}

	/**
	 * Inserts one draft row with every column from the object and makes no duplicate check on
	 * info_media_id.
	 */
	public void insert(SQLiteDatabase db, InformationMedia informationMedia) {
		ContentValues datas = new ContentValues();
		datas.put(InfoMediaDraftColumn.INFO_MEDIA_ID, informationMedia.getInfoMediaId());
		datas.put(InfoMediaDraftColumn.INFO_ID, informationMedia.getInfoId());
		datas.put(InfoMediaDraftColumn.CAPTION, informationMedia.getCaption());
		datas.put(InfoMediaDraftColumn.DESCRIPTION, informationMedia.getDescription());
		datas.put(InfoMediaDraftColumn.FILE_NAME, informationMedia.getFileName());
		datas.put(InfoMediaDraftColumn.FILE_PATH, informationMedia.getFilePath());
		datas.put(InfoMediaDraftColumn.FILE_THUMB, informationMedia.getFileThumb());
		datas.put(InfoMediaDraftColumn.TYPE, informationMedia.getType());
		datas.put(InfoMediaDraftColumn.UPLOAD_BY, informationMedia.getUploadBy());
		datas.put(InfoMediaDraftColumn.UPLOAD_TIME, informationMedia.getUploadTime());

		// The row id returned by insert is not kept.
		db.insert(InfoMediaDraftColumn.DATABASE_TABLE, null, datas);
	}
	
	/**
	 * Counts the draft rows that carry the given info_media_id by reading count(*) as text and
	 * converting it with parseInt.
	 */
	public Integer checkRowInformationMedia(SQLiteDatabase db, String idMediaInfo) {
		String sql = "select count(*) from " +  InfoMediaDraftColumn.DATABASE_TABLE +
				" WHERE " + InfoMediaDraftColumn.INFO_MEDIA_ID + " = ?";
		String size = "";

		try {
			Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(idMediaInfo)});
			cursor.moveToFirst();
			if (cursor != null){
			   do {
				   // count(*) gives a single row, so this runs once; a count of two reads as "2"
				   // and becomes 2 below.
				   size = cursor.getString(0);
			   } while (cursor.moveToNext());
			}
			cursor.close();
		} catch (final Exception e) {
			Log.d(InfoMediaDraftColumn.TAG, e.toString());
		}
		Log.d(InfoMediaDraftColumn.TAG, "size information media: " + size);
		return Integer.parseInt(size);
	}

	/**
	 * Removes every draft row and returns how many there were; the table remains.
	 */
	public int deleteAll(SQLiteDatabase db) {
		return db.delete(InfoMediaDraftColumn.DATABASE_TABLE, null, null);
	}

	/**
	 * Deletes all draft media of one info record by info_id and returns the number of rows
	 * removed.
	 */
	public int deleteRow(SQLiteDatabase db, String infoId) {
		Log.d(InfoMediaDraftColumn.TAG, "delete Info Media");
		return db.delete(InfoMediaDraftColumn.DATABASE_TABLE, InfoMediaDraftColumn.INFO_ID + " = ?", new String[]{infoId});
	}

}
