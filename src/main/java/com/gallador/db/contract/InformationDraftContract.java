/*
 * Stores draft Information records in the SQLite table information_draft and reads them back as
 * lists of Information objects. onCreate builds the table and onUpgrade drops and rebuilds it.
 * insert, updateInformation and the delete methods write rows copied field by field from an
 * Information. The query methods map each cursor row back the same way; three of them left-join
 * the newest information_media row per info_id to attach a media path. No connection is held
 * between calls: every method works on the SQLiteDatabase the caller passes in, and the table must
 * exist (onCreate) before the other methods run.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.gallador.db.model.Information;

import java.util.ArrayList;

/**
 * Keeps no state of its own. The two Contract overrides handle schema setup, and every other
 * method receives the database as a parameter, so the caller owns opening, closing and
 * transactions.
 */
public class InformationDraftContract implements Contract {
	/**
	 * Holds the table and column names shared by the SQL strings and the cursor lookups. TAG and
	 * KEY_ID are private but still readable by the enclosing class, which is the only place they
	 * are used.
	 */
	public abstract static class InfoDraftColumn implements BaseColumns {
		private static final String TAG = "InformationDraft";
		
		public static final String DATABASE_TABLE = "information_draft";
		public static final String INFO_ID = "info_id";
		public static final String SOURCE_ID = "source_id";
		public static final String CATEGORY_ID = "category_id";
		public static final String TITLE = "title";
		public static final String CONTENTS = "contents";
		public static final String LOCATION_LAT = "location_lat";
		public static final String LOCATION_LNG = "location_lng";
		public static final String REPORT_BY = "report_by";
		public static final String REPORTED_TIME = "reported_time";
		public static final String TYPE = "type";
		public static final String PUBLISHED = "published";
		public static final String PUBLISH_BY = "publish_by";
		public static final String PUBLISH_DATE = "publish_date";
		private static final String KEY_ID = "_id";
	}
	
	/**
	 * "if not exists" means a repeated onCreate leaves an existing table and its rows untouched.
	 * info_id carries no unique constraint, so several rows can share one info_id; _id is the only
	 * key. Latitude and longitude are declared TEXT even though they are written as doubles and
	 * read back with getDouble.
	 */
	private static final String SQL_CREATE_INFO_DRAFT = "create table if not exists "
			+ InfoDraftColumn.DATABASE_TABLE + " ("
			+ InfoDraftColumn.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ InfoDraftColumn.INFO_ID + " TEXT, "
			+ InfoDraftColumn.SOURCE_ID + " TEXT, "
			+ InfoDraftColumn.CATEGORY_ID + " TEXT, "
			+ InfoDraftColumn.TITLE + " TEXT, "
			+ InfoDraftColumn.CONTENTS + " TEXT, "
			+ InfoDraftColumn.LOCATION_LAT + " TEXT, "
			+ InfoDraftColumn.LOCATION_LNG + " TEXT, "
			+ InfoDraftColumn.REPORT_BY + " TEXT, "
			+ InfoDraftColumn.REPORTED_TIME + " TEXT, "
			+ InfoDraftColumn.TYPE + " INTEGER, "
			+ InfoDraftColumn.PUBLISHED + " INTEGER, "
			+ InfoDraftColumn.PUBLISH_BY + " TEXT, "
			+ InfoDraftColumn.PUBLISH_DATE + " TEXT"
			+ ");";
	
	private final String SQL_DROP_INFO_DRAFT = "DROP TABLE IF EXISTS "
			+ InfoDraftColumn.DATABASE_TABLE;
	
	/** Joins the entries with the separator, skipping blank ones except the last. */
	public static String implode(String separator, ArrayList<String> data) {
		// Example: implode(" AND ", ["a = ? ", "  ", "b = 1 "]) returns "a = ? AND b = 1 ",
		// because the middle entry is made only of spaces and is dropped together with its
		// separator.
		StringBuilder sb = new StringBuilder();
		// Stops one entry short so that no separator trails the result. The regex " *" matches the
		// empty string as well as strings of plain spaces, but not tabs.
		for (int i = 0; i < data.size() - 1; i++) {
			if (!data.get(i).matches(" *")) {
				sb.append(data.get(i));
				sb.append(separator);
			}
		}
		// The last entry is appended whether it is blank or not. An empty list makes data.get(-1)
		// throw IndexOutOfBoundsException, which is why every caller checks isEmpty first.
		sb.append(data.get(data.size() - 1));
		return sb.toString();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_INFO_DRAFT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Discards every stored draft on any version change, whatever oldVersion and newVersion
		// are, and then recreates an empty table.
		db.execSQL(SQL_DROP_INFO_DRAFT);
		onCreate(db);
	}
	
	/**
	 * Returns every draft in storage order, with no filter and no joined media, so mediaType and
	 * mediaUrl stay at the defaults of Information.
	 */
	public ArrayList<Information> getAllInformation(SQLiteDatabase db) {
		ArrayList<Information> listAllInformation = new ArrayList<Information>();
		
		String query = "select * from " + InfoDraftColumn.DATABASE_TABLE;
		
		Cursor c = db.rawQuery(query, null);
		while (c.moveToNext()) {
			Information information = new Information();
			
			information.setInfoId(c.getString(c.getColumnIndex(
					InfoDraftColumn.INFO_ID)));
			information.setSourceId(c.getString(c.getColumnIndex(
					InfoDraftColumn.SOURCE_ID)));
			information.setCategoryId(c.getString(c.getColumnIndex(
					InfoDraftColumn.CATEGORY_ID)));
			information.setTitle(c.getString(c.getColumnIndex(
					InfoDraftColumn.TITLE)));
			information.setContents(c.getString(c.getColumnIndex(
					InfoDraftColumn.CONTENTS)));
			// The TEXT value is converted to a number by SQLite when it is read through getDouble.
			information.setLocationLat(c.getDouble(c.getColumnIndex(
					InfoDraftColumn.LOCATION_LAT)));
			information.setLocationLng(c.getDouble(c.getColumnIndex(
					InfoDraftColumn.LOCATION_LNG)));
			information.setReportBy(c.getString(c.getColumnIndex(
					InfoDraftColumn.REPORT_BY)));
			information.setReportedTime(c.getString(c.getColumnIndex(
					InfoDraftColumn.REPORTED_TIME)));
			information.setType(c.getInt(c.getColumnIndex(
					InfoDraftColumn.TYPE)));
			information.setPublished(c.getInt(c.getColumnIndex(
					InfoDraftColumn.PUBLISHED)));
			information.setPublishBy(c.getString(c.getColumnIndex(
					InfoDraftColumn.PUBLISH_BY)));
			information.setPublishDate(c.getString(c.getColumnIndex(
					InfoDraftColumn.PUBLISH_DATE)));
			
			listAllInformation.add(information);
		}
		c.close();
		
		return listAllInformation;
	}

	/**
	 * Lists drafts reported by one user, newest reported_time first, each paired with a thumbnail
	 * taken from its most recent media upload. A null or empty userId drops the filter, so every
	 * draft is returned.
	 */
	public ArrayList<Information> getAllArchiveInfoWithOneMedia(SQLiteDatabase db, 
			String userId) {
		ArrayList<Information> listAllInformation = new ArrayList<Information>();
		
		ArrayList<String> arrWhere = new ArrayList<String>();
		ArrayList<String> whereArgs = new ArrayList<String>();
		
		// The "?" placeholder and whereArgs are filled in the same step, which keeps the bound
		// values in the same order as the clauses.
		if (userId != null && !userId.equals("")) {
			arrWhere.add(InfoDraftColumn.DATABASE_TABLE + "."
					+ InfoDraftColumn.REPORT_BY + " = ? ");
			whereArgs.add(userId);
		}
		
		String strWhere = "";
		// With one user the clause reads " WHERE information_draft.report_by = ? ".
		if (!arrWhere.isEmpty()) {
			strWhere = " WHERE " + implode(" AND ", arrWhere);
		}
		
		// Joins each draft with its most recently uploaded media
		String raw = "SELECT * FROM " 
				+ InfoDraftColumn.DATABASE_TABLE + " LEFT JOIN "
				+ "(SELECT * FROM " 
				+ "information_media" 
				+ " AS m where " + "upload_time" + " = ("
				+ "select max(" + "upload_time"
				+ ") from "
				+ "information_media"
				+ " WHERE " + "info_id" + " = m." + "info_id" + ")) as foo"
				+ " on " + InfoDraftColumn.DATABASE_TABLE + "." 
				+ InfoDraftColumn.INFO_ID + "= foo." 
				+ "info_id"
				+ strWhere +
				" ORDER BY " 
				+ InfoDraftColumn.DATABASE_TABLE + "."
				+ InfoDraftColumn.REPORTED_TIME + " DESC";
				
		
		// A LEFT JOIN keeps drafts that have no media, with NULL media columns. If two media rows
		// of one info_id share the maximum upload_time, both pass the subquery and the draft
		// appears once per tied row.
		Cursor c = db.rawQuery(raw, whereArgs.toArray(new String[0]));
		
		while (c.moveToNext()) {
			Log.d(InfoDraftColumn.TAG, "" + c.getCount());
			
			Information information = new Information();
			
			// Both tables supply an info_id column, so a lookup by name would be ambiguous. Index
			// 1 is the draft table's info_id (column 0 is _id), which stays filled even when no
			// media row matched.
			information.setInfoId(c.getString(1));
			information.setSourceId(c.getString(c.getColumnIndex(
					InfoDraftColumn.SOURCE_ID)));
			information.setCategoryId(c.getString(c.getColumnIndex(
					InfoDraftColumn.CATEGORY_ID)));
			information.setTitle(c.getString(c.getColumnIndex(
					InfoDraftColumn.TITLE)));
			information.setContents(c.getString(c.getColumnIndex(
					InfoDraftColumn.CONTENTS)));
			information.setLocationLat(c.getDouble(c.getColumnIndex(
					InfoDraftColumn.LOCATION_LAT)));
			information.setLocationLng(c.getDouble(c.getColumnIndex(
					InfoDraftColumn.LOCATION_LNG)));
			information.setReportBy(c.getString(c.getColumnIndex(
					InfoDraftColumn.REPORT_BY)));
			information.setReportedTime(c.getString(c.getColumnIndex(
					InfoDraftColumn.REPORTED_TIME)));
			information.setType(c.getInt(c.getColumnIndex(
					InfoDraftColumn.TYPE)));
			information.setPublished(c.getInt(c.getColumnIndex(
					InfoDraftColumn.PUBLISHED)));
			information.setPublishBy(c.getString(c.getColumnIndex(
					InfoDraftColumn.PUBLISH_BY)));
			information.setPublishDate(c.getString(c.getColumnIndex(
					InfoDraftColumn.PUBLISH_DATE)));
			
			// Every result is marked with media type 1, whatever the joined media row holds.
			information.setMediaType(1);
			// This method takes the thumbnail column, whereas getAllInfo and
			// getLatestInfoWithOneMedia take file_path. The value is null when the draft has no
			// media.
			information.setMediaUrl(c.getString(c.getColumnIndex(
					"file_thumb")));
			
			listAllInformation.add(information);
		}
		c.close();
		
		return listAllInformation;
	}
	
	/**
	 * Returns all drafts whose info_id equals infoId, newest reported_time first. Usually this is
	 * one row, but duplicates are possible because info_id is not unique. No media is joined.
	 */
	public ArrayList<Information> getInformationDetail(SQLiteDatabase db, 
			String infoId) {
		ArrayList<Information> listInformation = new ArrayList<Information>();
		
		String raw = "SELECT * FROM " 
				+ InfoDraftColumn.DATABASE_TABLE 
				+ " WHERE " 
				+ InfoDraftColumn.INFO_ID + " = ?" +
				" ORDER BY " 
				+ InfoDraftColumn.REPORTED_TIME + " DESC";
		
		// String.valueOf turns a null infoId into the text "null", so the query then matches only
		// rows holding that literal text.
		Cursor c = db.rawQuery(raw, new String[] { String.valueOf(infoId) });
		Log.d(InfoDraftColumn.TAG, "information=" + c.getCount());
		
		while (c.moveToNext()) {
			Log.d(InfoDraftColumn.TAG, "" + c.getCount());
			
			Information information = new Information();
			information.setInfoId(c.getString(c.getColumnIndex(
					InfoDraftColumn.INFO_ID)));
			information.setSourceId(c.getString(c.getColumnIndex(
					InfoDraftColumn.SOURCE_ID)));
			information.setCategoryId(c.getString(c.getColumnIndex(
					InfoDraftColumn.CATEGORY_ID)));
			information.setTitle(c.getString(c.getColumnIndex(
					InfoDraftColumn.TITLE)));
			information.setContents(c.getString(c.getColumnIndex(
					InfoDraftColumn.CONTENTS)));
			information.setLocationLat(c.getDouble(c.getColumnIndex(
					InfoDraftColumn.LOCATION_LAT)));
			information.setLocationLng(c.getDouble(c.getColumnIndex(
					InfoDraftColumn.LOCATION_LNG)));
			information.setReportBy(c.getString(c.getColumnIndex(
					InfoDraftColumn.REPORT_BY)));
			information.setReportedTime(c.getString(c.getColumnIndex(
					InfoDraftColumn.REPORTED_TIME)));
			information.setType(c.getInt(c.getColumnIndex(
					InfoDraftColumn.TYPE)));
			information.setPublished(c.getInt(c.getColumnIndex(
					InfoDraftColumn.PUBLISHED)));
			information.setPublishBy(c.getString(c.getColumnIndex(
					InfoDraftColumn.PUBLISH_BY)));
			information.setPublishDate(c.getString(c.getColumnIndex(
					InfoDraftColumn.PUBLISH_DATE)));
			
			// The media type is set, but the media URL is left unset because this query has no
			// media columns.
			information.setMediaType(1);
			
			listInformation.add(information);
		}
		c.close();
		
		return listInformation;
	}
	
	/**
	 * Returns published drafts, newest reported_time first, each with the file_path of its latest
	 * media upload.
	 */
	public ArrayList<Information> getAllInfo(SQLiteDatabase db) {
		ArrayList<Information> listAllInformation = new ArrayList<Information>();
		
		ArrayList<String> arrWhere = new ArrayList<String>();
		// published is fixed at 1, so the filter is always added. It is written into the SQL as a
		// literal rather than bound, which is why the query is run without arguments.
		int published = 1;
		if (published == 1) {
			arrWhere.add(InfoDraftColumn.DATABASE_TABLE + "."
					+ InfoDraftColumn.PUBLISHED + " = " 
					+ published + " ");
		}
		
		String strWhere = "";
		if (!arrWhere.isEmpty()) {
			strWhere = " WHERE " + implode(" AND ", arrWhere);
		}
		
		// The subquery lists the media columns it needs, so the joined result contains these names
		// rather than every column of information_media.
		String raw = "SELECT * FROM " 
				+ InfoDraftColumn.DATABASE_TABLE + " LEFT JOIN "
				+ "(SELECT " 
				+ "info_id" + "," 
				+ "info_media_id" + ","
				+ "caption" + ","
				+ "description" + ","
				+ "file_name" + ","
				+ "file_path" + "," 
				+ "file_thumb" + "," 
				+ "upload_by" + "," 
				+ "upload_time" + " FROM " 
				+ "information_media" 
				+ " AS m where " + "upload_time" + " = ("
				+ "select max(" + "upload_time" 
				+ ") from "
				+ "information_media"
				+ " WHERE " + "info_id" + " = m." + "info_id" + ")) as foo"
				+ " on " + InfoDraftColumn.DATABASE_TABLE + "." 
				+ InfoDraftColumn.INFO_ID + "= foo." 
				+ "info_id"
				+ strWhere +
				" ORDER BY " 
				+ InfoDraftColumn.DATABASE_TABLE + "."
				+ InfoDraftColumn.REPORTED_TIME + " DESC";
		
		Log.d(InfoDraftColumn.TAG, raw);
		
		Cursor c = db.rawQuery(raw, null);
		Log.d(InfoDraftColumn.TAG, "information=" + c.getCount());
		
		while (c.moveToNext()) {
			Log.d(InfoDraftColumn.TAG, "" + c.getCount());
			
			Information information = new Information();
			// As in the archive query, index 1 picks the draft's info_id instead of the ambiguous
			// joined column.
			information.setInfoId(c.getString(1));
			information.setSourceId(c.getString(c.getColumnIndex(
					InfoDraftColumn.SOURCE_ID)));
			information.setCategoryId(c.getString(c.getColumnIndex(
					InfoDraftColumn.CATEGORY_ID)));
			information.setTitle(c.getString(c.getColumnIndex(
					InfoDraftColumn.TITLE)));
			information.setContents(c.getString(c.getColumnIndex(
					InfoDraftColumn.CONTENTS)));
			information.setLocationLat(c.getDouble(c.getColumnIndex(
					InfoDraftColumn.LOCATION_LAT)));
			information.setLocationLng(c.getDouble(c.getColumnIndex(
					InfoDraftColumn.LOCATION_LNG)));
			information.setReportBy(c.getString(c.getColumnIndex(
					InfoDraftColumn.REPORT_BY)));
			information.setReportedTime(c.getString(c.getColumnIndex(
					InfoDraftColumn.REPORTED_TIME)));
			information.setType(c.getInt(c.getColumnIndex(
					InfoDraftColumn.TYPE)));
			information.setPublished(c.getInt(c.getColumnIndex(
					InfoDraftColumn.PUBLISHED)));
			information.setPublishBy(c.getString(c.getColumnIndex(
					InfoDraftColumn.PUBLISH_BY)));
			information.setPublishDate(c.getString(c.getColumnIndex(
					InfoDraftColumn.PUBLISH_DATE)));
			
			information.setMediaType(1);
			information.setMediaUrl(c.getString(c.getColumnIndex(
					"file_path")));
			
			listAllInformation.add(information);
		}
		c.close();
		
		return listAllInformation;
	}
	
	/**
	 * Same join as getAllInfo, narrowed to one type when type is non-empty. The published = 1
	 * clause is always added, so the implode result has one or two clauses.
	 */
	public ArrayList<Information> getLatestInfoWithOneMedia(SQLiteDatabase db, 
			String type) {
		ArrayList<Information> listAllInformation = new ArrayList<Information>();
		
		ArrayList<String> arrWhere = new ArrayList<String>();
		ArrayList<String> whereArgs = new ArrayList<String>();
		
		if (type != null && !type.equals("")) {
			arrWhere.add(InfoDraftColumn.DATABASE_TABLE + "." 
					+ InfoDraftColumn.TYPE + " = ? ");
			// Only the type clause uses a placeholder, so whereArgs holds at most this single
			// value and lines up with the only "?".
			whereArgs.add(type);
		}
		
		int published = 1;
		if (published == 1) {
			arrWhere.add(InfoDraftColumn.DATABASE_TABLE + "."
					+ InfoDraftColumn.PUBLISHED + " = " 
					+ published + " ");
		}
		
		String strWhere = "";
		if (!arrWhere.isEmpty()) {
			// With a type the clause reads " WHERE information_draft.type = ?  AND
			// information_draft.published = 1 ".
			strWhere = " WHERE " + implode(" AND ", arrWhere);
		}
		
		String raw = "SELECT * FROM " 
				+ InfoDraftColumn.DATABASE_TABLE + " LEFT JOIN "
				+ "(SELECT " 
				+ "info_id" + "," 
				+ "info_media_id" + ","
				+ "caption" + ","
				+ "description" + ","
				+ "file_name" + ","
				+ "file_path" + "," 
				+ "file_thumb" + "," 
				+ "upload_by" + "," 
				+ "upload_time" + " FROM " 
				+ "information_media" 
				+ " AS m where " + "upload_time" + " = ("
				+ "select max(" + "upload_time" 
				+ ") from "
				+ "information_media"
				+ " WHERE " + "info_id" + " = m." + "info_id" + ")) as foo"
				+ " on " + InfoDraftColumn.DATABASE_TABLE + "." 
				+ InfoDraftColumn.INFO_ID + "= foo." 
				+ "info_id"
				+ strWhere +
				" ORDER BY " 
				+ InfoDraftColumn.DATABASE_TABLE + "."
				+ InfoDraftColumn.REPORTED_TIME + " DESC";
		
		// The string type is compared against the INTEGER column; SQLite's column affinity
		// converts "2" to 2 before comparing.
		Cursor c = db.rawQuery(raw, whereArgs.toArray(new String[0]));
		
		while (c.moveToNext()) {
			Log.d(InfoDraftColumn.TAG, "" + c.getCount());
			
			Information information = new Information();
			information.setInfoId(c.getString(1));
			information.setSourceId(c.getString(c.getColumnIndex(
					InfoDraftColumn.SOURCE_ID)));
			information.setCategoryId(c.getString(c.getColumnIndex(
					InfoDraftColumn.CATEGORY_ID)));
			information.setTitle(c.getString(c.getColumnIndex(
					InfoDraftColumn.TITLE)));
			information.setContents(c.getString(c.getColumnIndex(
					InfoDraftColumn.CONTENTS)));
			information.setLocationLat(c.getDouble(c.getColumnIndex(
					InfoDraftColumn.LOCATION_LAT)));
			information.setLocationLng(c.getDouble(c.getColumnIndex(
					InfoDraftColumn.LOCATION_LNG)));
			information.setReportBy(c.getString(c.getColumnIndex(
					InfoDraftColumn.REPORT_BY)));
			information.setReportedTime(c.getString(c.getColumnIndex(
					InfoDraftColumn.REPORTED_TIME)));
			information.setType(c.getInt(c.getColumnIndex(
					InfoDraftColumn.TYPE)));
			information.setPublished(c.getInt(c.getColumnIndex(
					InfoDraftColumn.PUBLISHED)));
			information.setPublishBy(c.getString(c.getColumnIndex(
					InfoDraftColumn.PUBLISH_BY)));
			information.setPublishDate(c.getString(c.getColumnIndex(
					InfoDraftColumn.PUBLISH_DATE)));
			
			information.setMediaType(1);
			information.setMediaUrl(c.getString(c.getColumnIndex(
					"file_path")));
			
			listAllInformation.add(information);
		}
		c.close();
		
		return listAllInformation;
	}
	
	/**
	 * Returns all drafts of one type whether published or not, ordered by publish_date, newest
	 * first, without media. The type is always bound, so a null type becomes "null" and matches
	 * nothing numeric.
	 */
	public ArrayList<Information> getLatestInfo(SQLiteDatabase db, String type) {
		ArrayList<Information> listAllInformation = new ArrayList<Information>();
		
		String raw = "SELECT * FROM " 
				+ InfoDraftColumn.DATABASE_TABLE +  
				" WHERE " 
				+ InfoDraftColumn.DATABASE_TABLE + "." 
				+ InfoDraftColumn.TYPE + " = ?" +
				" ORDER BY " 
				+ InfoDraftColumn.DATABASE_TABLE + "."
				+ InfoDraftColumn.PUBLISH_DATE + " DESC";
		
		Cursor c = db.rawQuery(raw, new String[] { String.valueOf(type) });
		
		while (c.moveToNext()) {
			Information information = new Information();
			
			information.setInfoId(c.getString(c.getColumnIndex(
					InfoDraftColumn.INFO_ID)));
			information.setSourceId(c.getString(c.getColumnIndex(
					InfoDraftColumn.SOURCE_ID)));
			information.setCategoryId(c.getString(c.getColumnIndex(
					InfoDraftColumn.CATEGORY_ID)));
			information.setTitle(c.getString(c.getColumnIndex(
					InfoDraftColumn.TITLE)));
			information.setContents(c.getString(c.getColumnIndex(
					InfoDraftColumn.CONTENTS)));
			information.setLocationLat(c.getDouble(c.getColumnIndex(
					InfoDraftColumn.LOCATION_LAT)));
			information.setLocationLng(c.getDouble(c.getColumnIndex(
					InfoDraftColumn.LOCATION_LNG)));
			information.setReportBy(c.getString(c.getColumnIndex(
					InfoDraftColumn.REPORT_BY)));
			information.setReportedTime(c.getString(c.getColumnIndex(
					InfoDraftColumn.REPORTED_TIME)));
			information.setType(c.getInt(c.getColumnIndex(
					InfoDraftColumn.TYPE)));
			information.setPublished(c.getInt(c.getColumnIndex(
					InfoDraftColumn.PUBLISHED)));
			information.setPublishBy(c.getString(c.getColumnIndex(
					InfoDraftColumn.PUBLISH_BY)));
			information.setPublishDate(c.getString(c.getColumnIndex(
					InfoDraftColumn.PUBLISH_DATE)));
			
			listAllInformation.add(information);
		}
		c.close();
		
		return listAllInformation;
	}
	
	/**
	 * Writes every column, including info_id, as a new row. Nothing checks for an existing row
	 * with the same info_id, so calling it twice stores two rows that later queries return side by
	 * side.
	 */
	public void insert(SQLiteDatabase db, Information information) {
		ContentValues datas = new ContentValues();
		datas.put(InfoDraftColumn.INFO_ID, 
				information.getInfoId());
		datas.put(InfoDraftColumn.SOURCE_ID, 
				information.getSourceId());
		datas.put(InfoDraftColumn.CATEGORY_ID, 
				information.getCategoryId());
		datas.put(InfoDraftColumn.TITLE, 
				information.getTitle());
		datas.put(InfoDraftColumn.CONTENTS, 
				information.getContents());
		// The doubles are stored as text because of the column's TEXT affinity, and the readers
		// convert them back with getDouble.
		datas.put(InfoDraftColumn.LOCATION_LAT, 
				information.getLocationLat());
		datas.put(InfoDraftColumn.LOCATION_LNG, 
				information.getLocationLng());
		datas.put(InfoDraftColumn.REPORT_BY, 
				information.getReportBy());
		datas.put(InfoDraftColumn.REPORTED_TIME, 
				information.getReportedTime());
		datas.put(InfoDraftColumn.TYPE, 
				information.getType());
		datas.put(InfoDraftColumn.PUBLISHED, 
				information.getPublished());
		datas.put(InfoDraftColumn.PUBLISH_BY, 
				information.getPublishBy());
		datas.put(InfoDraftColumn.PUBLISH_DATE, 
				information.getPublishDate());
		
		db.insert(InfoDraftColumn.DATABASE_TABLE, null, datas);
	}
	
	/**
	 * Counts the rows that hold idInfo. count(*) always returns exactly one row, so the do-while
	 * runs once and leaves the count as a string, for example "0" or "2".
	 */
	public Integer checkRowInformation(SQLiteDatabase db, 
			String idInfo) {
		String sql = "select count(*) from " + InfoDraftColumn.DATABASE_TABLE
				+ " WHERE " 
				+ InfoDraftColumn.INFO_ID + " = ?";
		
		String size = "";
		
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(idInfo) });
			cursor.moveToFirst();
			if (cursor != null) {
				do {
					size = cursor.getString(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			Log.d(InfoDraftColumn.TAG, e.toString());
		}
		
		Log.d(InfoDraftColumn.TAG, "size information: " + size);
		
		// If the query threw, size is still "" and parseInt throws NumberFormatException to the
		// caller instead of returning 0.
		return Integer.parseInt(size);	
	}
	
	/**
	 * Deletes all drafts.
	 */
	public int deleteAll(SQLiteDatabase db) {
		Log.d(InfoDraftColumn.TAG, "deleteAllInfo");
		return db.delete(InfoDraftColumn.DATABASE_TABLE, null, null);
	}

	/**
	 * Removes every row sharing infoId, not just one, and returns how many were removed.
	 */
	public int deleteRow(SQLiteDatabase db, String infoId) {
		Log.d(InfoDraftColumn.TAG, "deleteAnInfo");
		return db.delete(InfoDraftColumn.DATABASE_TABLE, InfoDraftColumn.INFO_ID +
				" = ?", new String[] { infoId });
	}
	
	/** Last Date of information Arsip from user_id */
	public String getMaxDateInfoArsip(SQLiteDatabase db, String userId) {
		String sql = "select max(" + InfoDraftColumn.REPORTED_TIME + ")" 
				+ " from " + InfoDraftColumn.DATABASE_TABLE + 
				" WHERE type = '2' AND " 
				+ InfoDraftColumn.REPORT_BY + " = ?";
		
		String max_date = "";
		
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(userId) });
			cursor.moveToFirst();
			if (cursor != null) {
				do {
					// When no row matches, MAX still returns one row holding NULL, so null is
					// returned. "" is returned only when the query itself threw.
					max_date = cursor.getString(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			Log.d(InfoDraftColumn.TAG, e.toString());
		}
		
		Log.d(InfoDraftColumn.TAG, "max_date activity: " + max_date);
		
		return max_date;	
	}

	/** Last Date of information lokal key Type */
	public String getMaxDateInfo(SQLiteDatabase db, String type) {
		String sql = "select max(" + InfoDraftColumn.REPORTED_TIME + ")" 
				+ " from " + InfoDraftColumn.DATABASE_TABLE + 
				" WHERE " + InfoDraftColumn.TYPE + " = ?";
		
		String max_date = "";
		
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(type) });
			cursor.moveToFirst();
			if (cursor != null) {
				do {
					max_date = cursor.getString(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			Log.d(InfoDraftColumn.TAG, e.toString());
		}
		
		Log.d(InfoDraftColumn.TAG, "max_date activity: " + max_date);
		
		return max_date;	
	}
	
	/** First Date of information Arsip from user_id */
	public String getMinDateInfoArsip(SQLiteDatabase db, String userId) {
		String sql = "SELECT MIN(" + InfoDraftColumn.REPORTED_TIME + ")" 
				+ " FROM " + InfoDraftColumn.DATABASE_TABLE + 
				" WHERE type = '2' AND " 
				+ InfoDraftColumn.REPORT_BY + " = ?";
		
		String min_date = "";
		
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(userId) });
			cursor.moveToFirst();
			if (cursor != null) {
				do {
					// MIN over zero rows yields NULL here, just as MAX does.
					min_date = cursor.getString(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			Log.d(InfoDraftColumn.TAG, e.toString());
		}
		
		Log.d(InfoDraftColumn.TAG, "min_date activity: " + min_date);
		
		return min_date;	
	}

	/** First Date of information lokal key type */
	public String getMinDateInfo(SQLiteDatabase db, String type) {
		String sql = "SELECT MIN(" + InfoDraftColumn.REPORTED_TIME + ")" 
				+ " FROM " + InfoDraftColumn.DATABASE_TABLE + 
				" WHERE " + InfoDraftColumn.TYPE + " = ?";
		
		String min_date = "";
		
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(type) });
			cursor.moveToFirst();
			if (cursor != null) {
				do {
					min_date = cursor.getString(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			Log.d(InfoDraftColumn.TAG, e.toString());
		}
		
		Log.d(InfoDraftColumn.TAG, "min_date activity: " + min_date);
		
		return min_date;	
	}
	
	/**
	 * Overwrites every column except info_id on all rows matching the object's info_id, and
	 * returns true when at least one row changed. A null info_id becomes "null" and normally
	 * updates nothing, giving false.
	 */
	public boolean updateInformation(SQLiteDatabase db, Information information) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(InfoDraftColumn.SOURCE_ID, 
				information.getSourceId());
		contentValues.put(InfoDraftColumn.CATEGORY_ID, 
				information.getCategoryId());
		contentValues.put(InfoDraftColumn.TITLE, 
				information.getTitle());
		contentValues.put(InfoDraftColumn.CONTENTS, 
				information.getContents());
		contentValues.put(InfoDraftColumn.LOCATION_LAT, 
				information.getLocationLat());
		contentValues.put(InfoDraftColumn.LOCATION_LNG, 
				information.getLocationLng());
		contentValues.put(InfoDraftColumn.REPORT_BY, 
				information.getReportBy());
		contentValues.put(InfoDraftColumn.REPORTED_TIME, 
				information.getReportedTime());
		contentValues.put(InfoDraftColumn.TYPE, 
				information.getType());
		contentValues.put(InfoDraftColumn.PUBLISHED, 
				information.getPublished());
		contentValues.put(InfoDraftColumn.PUBLISH_BY, 
				information.getPublishBy());
		contentValues.put(InfoDraftColumn.PUBLISH_DATE, 
				information.getPublishDate());
		
		return db.update(InfoDraftColumn.DATABASE_TABLE, contentValues, 
				InfoDraftColumn.INFO_ID + "=?", 
				new String[] { String.valueOf(information.getInfoId()) }) > 0;
	}
}
