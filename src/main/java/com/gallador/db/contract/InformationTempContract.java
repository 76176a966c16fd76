/*
 * Stores and reads cached information records in the SQLite table information_temp, which is
 * created on first use and dropped and rebuilt on any version change. Read methods run raw SQL and
 * copy each cursor row into an Information object, with three flat columns folded into a nested
 * UserAvatar. Several of them left-join the newest row per information from information_media_temp
 * so a record carries one media item. Write methods store an Information field by field and match
 * rows by info_id. Aggregate methods return a row count or the earliest or latest reported_time.
 * The class keeps no database state: every method works on the SQLiteDatabase passed in, and all
 * of them share the column names in InfoTempColumn.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.gallador.db.model.Information;
import com.gallador.db.model.UserAvatar;

import java.util.ArrayList;

public class InformationTempContract implements Contract {

	/**
	 * Only type and published are INTEGER; the coordinates are TEXT, so doubles stored there are
	 * kept as text and converted back by getDouble on read. "if not exists" makes a second run
	 * against an existing table do nothing.
	 */
	public static final String SQL_CREATE_INFO_TEMP = ""
			+ "create table if not exists information_temp ("

			+ InfoTempColumn._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

			+ InfoTempColumn.INFO_ID + " TEXT, "
			+ InfoTempColumn.SOURCE_ID + " TEXT, "
			+ InfoTempColumn.CATEGORY_ID + " TEXT, "
			+ InfoTempColumn.EMOTICON + " TEXT, "
			+ InfoTempColumn.JUMLAH_KOMEN + " TEXT, "
			+ InfoTempColumn.TITLE + " TEXT, "
			+ InfoTempColumn.CONTENTS + " TEXT, "
			+ InfoTempColumn.LOCATION_LAT + " TEXT, "
			+ InfoTempColumn.LOCATION_LNG + " TEXT, "
			+ InfoTempColumn.REPORT_BY + " TEXT, "
			+ InfoTempColumn.REPORTED_TIME + " TEXT, "
			+ InfoTempColumn.TYPE + " INTEGER, "
			+ InfoTempColumn.PUBLISHED + " INTEGER, "
			+ InfoTempColumn.PUBLISH_BY + " TEXT, "
			+ InfoTempColumn.PUBLISH_DATE + " TEXT, "
			+ InfoTempColumn.LINK + " TEXT,"
			+ InfoTempColumn.ADDRESS + " TEXT,"
			+ InfoTempColumn.FULL_NAME + " TEXT,"
			+ InfoTempColumn.SCREEN_NAME + " TEXT,"
			+ InfoTempColumn.PROFILE_PICTURE + " TEXT"
			+ ");";

	/**
	 * The create statement already defines jumlah_komen, emoticon and address, so these ALTER
	 * statements only fit a table created before those columns existed. SQLite rejects adding a
	 * column name a table already has.
	 */
	public static final String SQL_ADD_JUMLAH_KOMEN_COLUMN = "ALTER TABLE information_temp ADD COLUMN jumlah_komen TEXT";
    public static final String SQL_ADD_EMOTICON_COLUMN = "ALTER TABLE information_temp ADD COLUMN emoticon TEXT";

	public static final String SQL_ADD_ADDRESS_COLUMN = "ALTER TABLE information_temp ADD COLUMN address TEXT";
	/**
	 * Used by onUpgrade. It holds the same statement as the public SQL_DELETE_ENTRIES.
	 */
	private final String SQL_DROP_INFO_TEMP = "DROP TABLE IF EXISTS information_temp";

	public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS information_temp";

	/**
	 * Holds the table and column names that every query, insert and update in the outer class
	 * uses. Extending BaseColumns supplies _ID, which is the autoincrement key in the create
	 * statement.
	 */
	public static abstract class InfoTempColumn implements BaseColumns {
		public InfoTempColumn() {
		}

		/**
		 * Built from the outer class's simple name, so every log line from this contract shares
		 * one tag.
		 */
		private static final String TAG = InformationTempContract.class.getSimpleName();

		/**
		 * Several SQL strings and the ALTER statements spell "information_temp" out in full, so
		 * renaming the table needs those literals changed as well.
		 */
		public static final String DATABASE_TABLE = "information_temp";
		public static final String INFO_ID = "info_id";
		public static final String SOURCE_ID = "source_id";
		public static final String CATEGORY_ID = "category_id";
		public static final String EMOTICON = "emoticon";
		public static final String JUMLAH_KOMEN = "jumlah_komen";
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
        /**
         * The private constants below are still usable throughout the outer class, because Java
         * lets a top-level class reach the private members of the classes nested in it.
         */
        private static final String LINK = "link";
		private static final String ADDRESS = "address";

		private static final String KEY_ID = "_id";

		private static final String PROFILE_PICTURE = "profile_picture";
		private static final String SCREEN_NAME = "screen_name";
		private static final String FULL_NAME = "full_name";

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_INFO_TEMP);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DROP_INFO_TEMP);
		onCreate(db);
	}

	/**
	 * Joins the items with the separator and skips blank ones, meaning empty or made only of
	 * spaces, except the last, which is always appended. For example ["type = ? ", "", "published
	 * = 1 "] with " AND " gives "type = ? AND published = 1 ". An empty list makes data.get(-1)
	 * throw, so callers only call it after checking the list is not empty.
	 */
	public static String implode(String separator, ArrayList<String> data) {
		StringBuilder sb = new StringBuilder();
		// Stops one short of the end so that no separator follows the final item.
		for (int i = 0; i < data.size() - 1; i++) {
			if (!(data.get(i).matches(" *"))) {
				sb.append(data.get(i));
				sb.append(separator);
			}
		}
		sb.append(data.get(data.size() - 1));
		return sb.toString();
	}
	
	/**
	 * Returns every row in whatever order SQLite produces, since there is no ORDER BY. Media
	 * fields are left unset because no join is made.
	 */
	public ArrayList<Information> getAllInformation(
			SQLiteDatabase db) {
		ArrayList<Information> listAllInformation = new ArrayList<Information>();

		String query = "select * from "
				+ InfoTempColumn.DATABASE_TABLE;

		// The query has no placeholders, so it takes no bound arguments.
		Cursor c = db.rawQuery(query, null);

		// Each column index is looked up by name on every row. Reading by name keeps the mapping
		// right if the column order changes, for instance after an ALTER adds a column at the end.
		while (c.moveToNext()) {

			Information information = new Information();
			information.setInfoId(c.getString(c
					.getColumnIndex(InfoTempColumn.INFO_ID)));

			information.setSourceId(c.getString(c
					.getColumnIndex(InfoTempColumn.SOURCE_ID)));

			information.setCategoryId(c.getString(c
					.getColumnIndex(InfoTempColumn.CATEGORY_ID)));
            information.setEmoticon(c.getString(c
                    .getColumnIndex(InfoTempColumn.EMOTICON)));

            information.setJumlahKomen(c.getString(c
					.getColumnIndex(InfoTempColumn.JUMLAH_KOMEN)));

			information.setTitle(c.getString(c
					.getColumnIndex(InfoTempColumn.TITLE)));

			information.setContents(c.getString(c
					.getColumnIndex(InfoTempColumn.CONTENTS)));

			information.setLocationLat(c.getDouble(c
					.getColumnIndex(InfoTempColumn.LOCATION_LAT)));

			information.setLocationLng(c.getDouble(c
					.getColumnIndex(InfoTempColumn.LOCATION_LNG)));

			information.setReportBy(c.getString(c
					.getColumnIndex(InfoTempColumn.REPORT_BY)));

			information.setReportedTime(c.getString(c
					.getColumnIndex(InfoTempColumn.REPORTED_TIME)));

			information.setType(c.getInt(c.getColumnIndex(InfoTempColumn.TYPE)));

			information.setPublished(c.getInt(c
					.getColumnIndex(InfoTempColumn.PUBLISHED)));

			information.setPublishBy(c.getString(c
					.getColumnIndex(InfoTempColumn.PUBLISH_BY)));
			information.setPublishDate(c.getString(c.getColumnIndex(InfoTempColumn.PUBLISH_DATE)));
			information.setLink(c.getString(c.getColumnIndex(InfoTempColumn.LINK)));
			information.setAddress(c.getString(c.getColumnIndex(InfoTempColumn.ADDRESS)));

			// The avatar is rebuilt from three flat columns. Note that screen_name is what goes
			// into userId.
			UserAvatar userAvatar = new UserAvatar();

			userAvatar.setProfPic(c.getString(c
					.getColumnIndex(InfoTempColumn.PROFILE_PICTURE)));

			userAvatar.setUserId(c.getString(c
					.getColumnIndex(InfoTempColumn.SCREEN_NAME)));

			userAvatar.setName(c.getString(c
					.getColumnIndex(InfoTempColumn.FULL_NAME)));

			information.setUserAvatar(userAvatar);

			listAllInformation.add(information);

		}
		// Closed only after the loop finishes. The list holds copied values, so it stays valid
		// once the cursor is closed.
		c.close();

		return listAllInformation;

	}
	
	//GET ALL ARCHIVE BY ONE MEDIA
	public ArrayList<Information> getAllArchiveInfoWithOneMedia(SQLiteDatabase db, String report_by) {

		// Joins each archive row to one media row from information_media_temp, newest first by
		// reported_time. A null or empty report_by removes the filter, and every row is returned.
		ArrayList<Information> listAllInformation = new ArrayList<Information>();

		// The two lists stay in step: every "?" added to arrWhere needs its value added to
		// whereArgs in the same order, because SQLite binds arguments by position.
		ArrayList<String> arrWhere = new ArrayList<String>();
		ArrayList<String> whereArgs = new ArrayList<String>();
		
		if(report_by != null && !report_by.equals("")){
			// The table prefix keeps the column name unambiguous once the joined subquery's
			// columns are in scope.
			arrWhere.add(InfoTempColumn.DATABASE_TABLE+"." + InfoTempColumn.REPORT_BY + " = ? ");
			whereArgs.add(report_by);
		}
		
		String where = "";
		if (!arrWhere.isEmpty()) {
			where =" WHERE "+implode(" AND ", arrWhere);
		}
		// newest media row of each information, joined to its information
		String query = "SELECT * FROM " + InfoTempColumn.DATABASE_TABLE 
						+" LEFT JOIN (" +
						"SELECT * FROM information_media_temp " +
						"where upload_time " +
						"= (select max(m2.upload_time) from " +
						"information_media_temp AS m2 WHERE m2.info_id_news = information_media_temp.info_id_news)" +
						") as foo on "+InfoTempColumn.DATABASE_TABLE+"."+ InfoTempColumn.INFO_ID+
						"= foo.info_id_news"+
						where + 
						" ORDER BY "+InfoTempColumn.DATABASE_TABLE+"." + InfoTempColumn.REPORTED_TIME + " DESC";


		// With no filter, whereArgs is empty and the array has length zero, which matches a query
		// with no placeholders.
		Cursor c = db.rawQuery(query, whereArgs.toArray(new String[0]));

		while (c.moveToNext()) {

            // Logs the total result count once for each row read.
            Log.d(InfoTempColumn.TAG, c.getCount() + "");

			Information information = new Information();
			// Read by position. Index 1 is information_temp.info_id: SELECT * lists that table's
			// columns first, and _id is column 0.
			information.setInfoId(c.getString(1));
			
			// The remaining fields are read by name, the same way as in getAllInformation.
			information.setSourceId(c.getString(c
					.getColumnIndex(InfoTempColumn.SOURCE_ID)));

			information.setCategoryId(c.getString(c
					.getColumnIndex(InfoTempColumn.CATEGORY_ID)));

            information.setEmoticon(c.getString(c
                    .getColumnIndex(InfoTempColumn.EMOTICON)));

			information.setJumlahKomen(c.getString(c
					.getColumnIndex(InfoTempColumn.JUMLAH_KOMEN)));

			information.setTitle(c.getString(c
					.getColumnIndex(InfoTempColumn.TITLE)));

			information.setContents(c.getString(c
					.getColumnIndex(InfoTempColumn.CONTENTS)));

			information.setLocationLat(c.getDouble(c
					.getColumnIndex(InfoTempColumn.LOCATION_LAT)));

			information.setLocationLng(c.getDouble(c
					.getColumnIndex(InfoTempColumn.LOCATION_LNG)));

			information.setReportBy(c.getString(c
					.getColumnIndex(InfoTempColumn.REPORT_BY)));

			information.setReportedTime(c.getString(c
					.getColumnIndex(InfoTempColumn.REPORTED_TIME)));

			information.setType(c.getInt(c.getColumnIndex(InfoTempColumn.TYPE)));

			information.setPublished(c.getInt(c
					.getColumnIndex(InfoTempColumn.PUBLISHED)));

			information.setPublishBy(c.getString(c
					.getColumnIndex(InfoTempColumn.PUBLISH_BY)));
			information.setPublishDate(c.getString(c.getColumnIndex(InfoTempColumn.PUBLISH_DATE)));
			information.setLink(c.getString(c.getColumnIndex(InfoTempColumn.LINK)));
			information.setAddress(c.getString(c.getColumnIndex(InfoTempColumn.ADDRESS)));

			UserAvatar userAvatar = new UserAvatar();
			userAvatar.setProfPic(c.getString(c
					.getColumnIndex(InfoTempColumn.PROFILE_PICTURE)));

			userAvatar.setUserId(c.getString(c
					.getColumnIndex(InfoTempColumn.SCREEN_NAME)));

			userAvatar.setName(c.getString(c
					.getColumnIndex(InfoTempColumn.FULL_NAME)));

			information.setUserAvatar(userAvatar);
			// The media type is fixed at 1 rather than read from the join, and the URL comes from
			// file_thumb. For an information with no media row, the left join leaves file_thumb
			// null.
			information.setMediaType(1);
			information.setMediaUrl(c.getString(c.getColumnIndex("file_thumb")));

			listAllInformation.add(information);


		}
		c.close();

		return listAllInformation;

	}
	
	//GET DETAIL INFORMATION
	public ArrayList<Information> getInformationDetail(
			SQLiteDatabase db, String info_id) {
		// Returns a list even though it filters on a single info_id. insert does not prevent
		// duplicates, so the list holds one entry per stored copy, newest reported_time first, or
		// none.
		ArrayList<Information> listInformation = new ArrayList<Information>();

		String query = "SELECT * FROM " + InfoTempColumn.DATABASE_TABLE  
						+" WHERE "+ InformationTempContract.InfoTempColumn.INFO_ID + " = ? "
						+ " ORDER BY "
						+ InfoTempColumn.REPORTED_TIME
						+ " DESC";

		// String.valueOf turns a null info_id into the text "null", so a null argument matches
		// only rows whose info_id is literally "null".
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(info_id) });
        // Logs the requested id, then the number of matching rows.
        Log.d(InfoTempColumn.TAG, "information id=" + info_id);
		Log.d(InfoTempColumn.TAG, "information=" + c.getCount());
		while (c.moveToNext()) {

            Log.d(InfoTempColumn.TAG, c.getCount() + "");
			
			Information information = new Information();
			information.setInfoId(c.getString(c
					.getColumnIndex(InfoTempColumn.INFO_ID)));

			information.setSourceId(c.getString(c
					.getColumnIndex(InfoTempColumn.SOURCE_ID)));

			information.setCategoryId(c.getString(c
					.getColumnIndex(InfoTempColumn.CATEGORY_ID)));

            information.setEmoticon(c.getString(c
                    .getColumnIndex(InfoTempColumn.EMOTICON)));

			information.setJumlahKomen(c.getString(c
					.getColumnIndex(InfoTempColumn.JUMLAH_KOMEN)));

			information.setTitle(c.getString(c
					.getColumnIndex(InfoTempColumn.TITLE)));

			information.setContents(c.getString(c
					.getColumnIndex(InfoTempColumn.CONTENTS)));

			information.setLocationLat(c.getDouble(c
					.getColumnIndex(InfoTempColumn.LOCATION_LAT)));

			information.setLocationLng(c.getDouble(c
					.getColumnIndex(InfoTempColumn.LOCATION_LNG)));

			information.setReportBy(c.getString(c
					.getColumnIndex(InfoTempColumn.REPORT_BY)));

			information.setReportedTime(c.getString(c
					.getColumnIndex(InfoTempColumn.REPORTED_TIME)));

			information.setType(c.getInt(c.getColumnIndex(InfoTempColumn.TYPE)));

			information.setPublished(c.getInt(c
					.getColumnIndex(InfoTempColumn.PUBLISHED)));

			information.setPublishBy(c.getString(c
					.getColumnIndex(InfoTempColumn.PUBLISH_BY)));
			information.setPublishDate(c.getString(c.getColumnIndex(InfoTempColumn.PUBLISH_DATE)));
			information.setLink(c.getString(c.getColumnIndex(InfoTempColumn.LINK)));
			information.setAddress(c.getString(c.getColumnIndex(InfoTempColumn.ADDRESS)));


			UserAvatar userAvatar = new UserAvatar();
			userAvatar.setProfPic(c.getString(c
					.getColumnIndex(InfoTempColumn.PROFILE_PICTURE)));

			userAvatar.setUserId(c.getString(c
					.getColumnIndex(InfoTempColumn.SCREEN_NAME)));

			userAvatar.setName(c.getString(c
					.getColumnIndex(InfoTempColumn.FULL_NAME)));

			information.setUserAvatar(userAvatar);
			// The media type is set to 1 but no media URL is filled in, because this query does
			// not join the media table.
			information.setMediaType(1);

			
			listInformation.add(information);

		}
		c.close();

		return listInformation;

	}
		
	//GET ALL LATEST INFO & ARSIP INFO
	public ArrayList<Information> getAllInfo(
			SQLiteDatabase db) {
		// Returns only published information, newest reported_time first, each with its newest
		// media row if one exists.
		ArrayList<Information> listAllInformation = new ArrayList<Information>();
		
		// Fixed at 1, so the check below always passes and the WHERE clause is always " WHERE
		// information_temp.published = 1 ". The value is concatenated into the SQL, not bound.
		int published = 1;
		
		ArrayList<String> arrWhere = new ArrayList<String>();
		if(published==1){
			arrWhere.add(InfoTempColumn.DATABASE_TABLE+"." + InfoTempColumn.PUBLISHED + " = "+published+" ");
		}
		
		
		String where = "";
		if (!arrWhere.isEmpty()) {
			where =" WHERE "+implode(" AND ", arrWhere);
		}
		
		
		
		// The subquery keeps the media rows whose upload_time equals the maximum for their
		// info_id_news. If two media rows tie on that maximum, both join, and the information
		// appears twice in the result. The LEFT JOIN keeps information that has no media, with
		// null media columns.
		String query = "SELECT * FROM " + InfoTempColumn.DATABASE_TABLE 
						+" LEFT JOIN (" +
						"SELECT "
						+"info_id_news,"
						+"info_media_id,"
						+"caption,"
						+"description,"
						+"file_name,"
						+"file_path,"
						+"file_thumb,"
						+"upload_by,"
						+"media_type,"
						+"upload_time"
						+" FROM " 
						+"information_media_temp where " 
						+"upload_time " +
						"= (select max(m2.upload_time) from " +
						"information_media_temp AS m2 WHERE m2.info_id_news = information_media_temp.info_id_news)" +
						") as foo on "+InfoTempColumn.DATABASE_TABLE+"."+ InfoTempColumn.INFO_ID+
						"= foo.info_id_news"+
						where
						+ " ORDER BY " + InfoTempColumn.DATABASE_TABLE + "."
						+ InfoTempColumn.REPORTED_TIME + " DESC";

		// Logs the full SQL text, which makes the built WHERE clause visible when debugging.
		Log.d(InfoTempColumn.TAG, query);
		
		// The published value is inlined into the SQL, so no arguments are bound.
		Cursor c = db.rawQuery(query, null);
		Log.d(InfoTempColumn.TAG, "information=" + c.getCount());
		while (c.moveToNext()) {

			// Logs type and contents for each row along with the total count.
			Log.d(InfoTempColumn.TAG,
					c.getCount() +" type:" + c.getInt(c.getColumnIndex(InfoTempColumn.TYPE)) + " "+
                            c.getString(c.getColumnIndex(InfoTempColumn.CONTENTS))
            );

			Information information = new Information();
			information.setInfoId(c.getString(c
					.getColumnIndex(InfoTempColumn.INFO_ID)));

			information.setSourceId(c.getString(c
					.getColumnIndex(InfoTempColumn.SOURCE_ID)));

			information.setCategoryId(c.getString(c
					.getColumnIndex(InfoTempColumn.CATEGORY_ID)));

            information.setEmoticon(c.getString(c
                    .getColumnIndex(InfoTempColumn.EMOTICON)));

            information.setJumlahKomen(c.getString(c
					.getColumnIndex(InfoTempColumn.JUMLAH_KOMEN)));

			information.setTitle(c.getString(c
					.getColumnIndex(InfoTempColumn.TITLE)));

			information.setContents(c.getString(c
					.getColumnIndex(InfoTempColumn.CONTENTS)));

			information.setLocationLat(c.getDouble(c
					.getColumnIndex(InfoTempColumn.LOCATION_LAT)));

			information.setLocationLng(c.getDouble(c
					.getColumnIndex(InfoTempColumn.LOCATION_LNG)));

			information.setReportBy(c.getString(c
					.getColumnIndex(InfoTempColumn.REPORT_BY)));

			information.setReportedTime(c.getString(c
					.getColumnIndex(InfoTempColumn.REPORTED_TIME)));

			information.setType(c.getInt(c.getColumnIndex(InfoTempColumn.TYPE)));

			information.setPublished(c.getInt(c
					.getColumnIndex(InfoTempColumn.PUBLISHED)));

			information.setPublishBy(c.getString(c
					.getColumnIndex(InfoTempColumn.PUBLISH_BY)));
			information.setPublishDate(c.getString(c.getColumnIndex(InfoTempColumn.PUBLISH_DATE)));
			information.setLink(c.getString(c.getColumnIndex(InfoTempColumn.LINK)));
			information.setAddress(c.getString(c.getColumnIndex(InfoTempColumn.ADDRESS)));

			UserAvatar userAvatar = new UserAvatar();
			userAvatar.setProfPic(c.getString(c
					.getColumnIndex(InfoTempColumn.PROFILE_PICTURE)));

			userAvatar.setUserId(c.getString(c
					.getColumnIndex(InfoTempColumn.SCREEN_NAME)));

			userAvatar.setName(c.getString(c
					.getColumnIndex(InfoTempColumn.FULL_NAME)));

			information.setUserAvatar(userAvatar);
			
			// These names exist only in the joined subquery's column list. If that list changes,
			// getColumnIndex returns -1 for a missing column.
			information.setMediaType(c.getInt(c.getColumnIndex("media_type")));
			information.setMediaUrl(c.getString(c.getColumnIndex("file_path")));
			information.setMediaUrlThumb(c.getString(c.getColumnIndex("file_thumb")));

			listAllInformation.add(information);

		}
		
		c.close();

		return listAllInformation;

	}
	
	//GET LATEST INFO WITH ONE MEDIA
	public ArrayList<Information> getLatestInfoWithOneMedia(SQLiteDatabase db,String type) {

		// The same join as getAllInfo, with an optional type filter added in front of the
		// published filter.
		ArrayList<Information> listAllInformation = new ArrayList<Information>();

		ArrayList<String> arrWhere = new ArrayList<String>();
		ArrayList<String> whereArgs = new ArrayList<String>();
		
		// A null or empty type adds no condition, so every published row is returned.
		if(type != null && !type.equals("")){
			// type is bound as a string, and SQLite applies the INTEGER column's affinity to it
			// before comparing. For example type "2" gives " WHERE information_temp.type = ?  AND
			// information_temp.published = 1 " with arguments ["2"], and it matches rows whose
			// type is 2.
			arrWhere.add(InfoTempColumn.DATABASE_TABLE + "."+InfoTempColumn.TYPE+ " = ? ");
			whereArgs.add(type);
		}
		
		// Always 1, so the published condition is always appended. It adds no placeholder, so
		// whereArgs keeps only the type value.
		int published = 1;
		if (published==1) {
			arrWhere.add(InfoTempColumn.DATABASE_TABLE+"." + InfoTempColumn.PUBLISHED + " = "+published+" ");
		}
		
		String where = "";
		if (!arrWhere.isEmpty()) {
			where =" WHERE "+implode(" AND ", arrWhere);
		}
		
		String query = "SELECT * FROM " + InfoTempColumn.DATABASE_TABLE 
						+" LEFT OUTER JOIN (" +
						"SELECT  "
						+"info_id_news,"
						+"info_media_id,"
						+"caption,"
						+"description,"
						+"file_name,"
						+"file_path,"
						+"file_thumb,"
						+"upload_by,"
						+"media_type,"
						+"upload_time"
						+" FROM " 
						+"information_media_temp where " 
						+"upload_time " +
						"= (select max(m2.upload_time) from " +
						"information_media_temp AS m2 WHERE m2.info_id_news = information_media_temp.info_id_news)" +
						") as foo on "+InfoTempColumn.DATABASE_TABLE+"."+ InfoTempColumn.INFO_ID+
						"= foo.info_id_news"+
						where
						+ " ORDER BY " + InfoTempColumn.DATABASE_TABLE + "."
						+ InfoTempColumn.REPORTED_TIME + " DESC";

		Cursor c = db.rawQuery(query, whereArgs.toArray(new String[0]));
		// Logs every column name in the joined result, which shows which names getColumnIndex can
		// find.
		for(int i=0;i<c.getColumnCount();i++){
			Log.d(InfoTempColumn.TAG,c.getColumnName(i));
		}
		while (c.moveToNext()) {

            Log.d(InfoTempColumn.TAG, c.getCount() + "");
			
			Information information = new Information();
			information.setInfoId(c.getString(c
					.getColumnIndex(InfoTempColumn.INFO_ID)));
			information.setSourceId(c.getString(c
					.getColumnIndex(InfoTempColumn.SOURCE_ID)));

			information.setCategoryId(c.getString(c
					.getColumnIndex(InfoTempColumn.CATEGORY_ID)));

            information.setEmoticon(c.getString(c
                    .getColumnIndex(InfoTempColumn.EMOTICON)));

            information.setJumlahKomen(c.getString(c
					.getColumnIndex(InfoTempColumn.JUMLAH_KOMEN)));

			information.setTitle(c.getString(c
					.getColumnIndex(InfoTempColumn.TITLE)));

			information.setContents(c.getString(c
					.getColumnIndex(InfoTempColumn.CONTENTS)));

			information.setLocationLat(c.getDouble(c
					.getColumnIndex(InfoTempColumn.LOCATION_LAT)));

			information.setLocationLng(c.getDouble(c
					.getColumnIndex(InfoTempColumn.LOCATION_LNG)));

			information.setReportBy(c.getString(c
					.getColumnIndex(InfoTempColumn.REPORT_BY)));

			information.setReportedTime(c.getString(c
					.getColumnIndex(InfoTempColumn.REPORTED_TIME)));

			information.setType(c.getInt(c.getColumnIndex(InfoTempColumn.TYPE)));

			information.setPublished(c.getInt(c
					.getColumnIndex(InfoTempColumn.PUBLISHED)));

			information.setPublishBy(c.getString(c
					.getColumnIndex(InfoTempColumn.PUBLISH_BY)));
			information.setPublishDate(c.getString(c.getColumnIndex(InfoTempColumn.PUBLISH_DATE)));
			information.setLink(c.getString(c.getColumnIndex(InfoTempColumn.LINK)));
			information.setAddress(c.getString(c.getColumnIndex(InfoTempColumn.ADDRESS)));

			UserAvatar userAvatar = new UserAvatar();
			userAvatar.setProfPic(c.getString(c
					.getColumnIndex(InfoTempColumn.PROFILE_PICTURE)));

			userAvatar.setUserId(c.getString(c
					.getColumnIndex(InfoTempColumn.SCREEN_NAME)));

			userAvatar.setName(c.getString(c
					.getColumnIndex(InfoTempColumn.FULL_NAME)));

			information.setUserAvatar(userAvatar);
			information.setMediaType(c.getInt(c.getColumnIndex("media_type")));
			information.setMediaUrl(c.getString(c.getColumnIndex("file_path")));
			information.setMediaUrlThumb(c.getString(c.getColumnIndex("file_thumb")));
			
			listAllInformation.add(information);

		}
		c.close();

		return listAllInformation;

	}

	//GET ALL LATEST INFO & ARSIP INFO
	public ArrayList<Information> getLatestInfo(
			SQLiteDatabase db, String type) {
		// No join and no published filter are applied, and rows are sorted by publish_date text,
		// newest first. Link, media and avatar are never set on the returned objects.
		ArrayList<Information> listAllInformation = new ArrayList<Information>();

		String query = "SELECT * FROM " + InfoTempColumn.DATABASE_TABLE
				+ " WHERE " + InfoTempColumn.DATABASE_TABLE + "."+InfoTempColumn.TYPE+ " = ? "

				+ " ORDER BY " + InfoTempColumn.DATABASE_TABLE + "."
				+ InfoTempColumn.PUBLISH_DATE + " DESC";

		// A null type becomes the text "null", which cannot convert to a number for the INTEGER
		// column, so no rows match.
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(type) });
		while (c.moveToNext()) {

			Information information = new Information();
			information.setInfoId(c.getString(c
					.getColumnIndex(InfoTempColumn.INFO_ID)));

			information.setSourceId(c.getString(c
					.getColumnIndex(InfoTempColumn.SOURCE_ID)));

			information.setCategoryId(c.getString(c
					.getColumnIndex(InfoTempColumn.CATEGORY_ID)));

            information.setEmoticon(c.getString(c
                    .getColumnIndex(InfoTempColumn.EMOTICON)));

			information.setJumlahKomen(c.getString(c
					.getColumnIndex(InfoTempColumn.JUMLAH_KOMEN)));

			information.setTitle(c.getString(c
					.getColumnIndex(InfoTempColumn.TITLE)));

			information.setContents(c.getString(c
					.getColumnIndex(InfoTempColumn.CONTENTS)));

			information.setLocationLat(c.getDouble(c
					.getColumnIndex(InfoTempColumn.LOCATION_LAT)));

			information.setLocationLng(c.getDouble(c
					.getColumnIndex(InfoTempColumn.LOCATION_LNG)));

			information.setReportBy(c.getString(c
					.getColumnIndex(InfoTempColumn.REPORT_BY)));

			information.setReportedTime(c.getString(c
					.getColumnIndex(InfoTempColumn.REPORTED_TIME)));

			information.setType(c.getInt(c.getColumnIndex(InfoTempColumn.TYPE)));

			information.setPublished(c.getInt(c
					.getColumnIndex(InfoTempColumn.PUBLISHED)));

			information.setPublishBy(c.getString(c
					.getColumnIndex(InfoTempColumn.PUBLISH_BY)));

			information.setPublishDate(c.getString(c

					.getColumnIndex(InfoTempColumn.PUBLISH_DATE)));
			information.setAddress(c.getString(c.getColumnIndex(InfoTempColumn.ADDRESS)));
			listAllInformation.add(information);

		}
		c.close();

		return listAllInformation;

	}
		
	/**
	 * Writes one new row each time it is called. No uniqueness is enforced on info_id, so callers
	 * that need a single copy check with checkRowInformation and use updateInformation instead.
	 */
	public void insert(SQLiteDatabase db, Information information) {

		ContentValues data = new ContentValues();

		data.put(InfoTempColumn.INFO_ID, information.getInfoId());
		data.put(InfoTempColumn.SOURCE_ID, information.getSourceId());
		data.put(InfoTempColumn.CATEGORY_ID, information.getCategoryId());
        data.put(InfoTempColumn.EMOTICON, information.getEmoticon());
		data.put(InfoTempColumn.JUMLAH_KOMEN, information.getJumlahKomen());
		data.put(InfoTempColumn.TITLE, information.getTitle());

		data.put(InfoTempColumn.CONTENTS, information.getContents());
		// The coordinates are stored as Double values, and the TEXT column keeps them as text.
		data.put(InfoTempColumn.LOCATION_LAT, information.getLocationLat());
		data.put(InfoTempColumn.LOCATION_LNG, information.getLocationLng());

		data.put(InfoTempColumn.REPORT_BY, information.getReportBy());
		data.put(InfoTempColumn.REPORTED_TIME, information.getReportedTime());
		data.put(InfoTempColumn.TYPE, information.getType());
		data.put(InfoTempColumn.PUBLISHED, information.getPublished());
		data.put(InfoTempColumn.PUBLISH_BY, information.getPublishBy());
		data.put(InfoTempColumn.PUBLISH_DATE, information.getPublishDate());
        data.put(InfoTempColumn.LINK, information.getLink());
		data.put(InfoTempColumn.ADDRESS, information.getAddress());
		
		UserAvatar userAvatar = information.getUserAvatar();

		// With no avatar, the three avatar columns get empty strings rather than NULL, so later
		// reads return "" for them.
		if (userAvatar != null) {

			data.put(InfoTempColumn.PROFILE_PICTURE, userAvatar.getProfPic());
			data.put(InfoTempColumn.SCREEN_NAME, userAvatar.getUserId());
			data.put(InfoTempColumn.FULL_NAME, userAvatar.getName());

		} else {

			data.put(InfoTempColumn.PROFILE_PICTURE, "");
			data.put(InfoTempColumn.SCREEN_NAME, "");
			data.put(InfoTempColumn.FULL_NAME, "");

		}

		// Passing profile_picture as the null-column hack lets SQLite insert even when the values
		// are empty. The result is the new row id, or -1 on failure, and it is only logged, so the
		// caller never sees a failure.
		long result = db.insert(InfoTempColumn.DATABASE_TABLE,
				InfoTempColumn.PROFILE_PICTURE, data);
		
		Log.d(InfoTempColumn.TAG, "Result insert=" + result);
		
	}

	/**
	 * Removes every row with that info_id, duplicates included, and returns how many rows were
	 * deleted.
	 */
	public int deleteRow(SQLiteDatabase db, String value) {
		return db.delete(InfoTempColumn.DATABASE_TABLE, InfoTempColumn.INFO_ID
				+ " = ?", new String[] { value });
	}

	/**
	 * Rewrites every column of each row matching the object's info_id, info_id included. It
	 * returns true when at least one row changed, and false when no row has that id, in which case
	 * nothing is inserted.
	 */
	public boolean updateInformation(SQLiteDatabase db, Information information) {

		ContentValues data = new ContentValues();
		data.put(InfoTempColumn.INFO_ID, information.getInfoId());
		data.put(InfoTempColumn.SOURCE_ID, information.getSourceId());
		data.put(InfoTempColumn.CATEGORY_ID, information.getCategoryId());
        data.put(InfoTempColumn.EMOTICON, information.getEmoticon());
        data.put(InfoTempColumn.JUMLAH_KOMEN, information.getJumlahKomen());
		data.put(InfoTempColumn.TITLE, information.getTitle());
		data.put(InfoTempColumn.CONTENTS, information.getContents());
		data.put(InfoTempColumn.LOCATION_LAT, information.getLocationLat());
		data.put(InfoTempColumn.LOCATION_LNG, information.getLocationLng());
		data.put(InfoTempColumn.REPORT_BY, information.getReportBy());
		data.put(InfoTempColumn.REPORTED_TIME, information.getReportedTime());
		data.put(InfoTempColumn.TYPE, information.getType());
		data.put(InfoTempColumn.PUBLISHED, information.getPublished());
		data.put(InfoTempColumn.PUBLISH_BY, information.getPublishBy());
		data.put(InfoTempColumn.PUBLISH_DATE, information.getPublishDate());
		data.put(InfoTempColumn.LINK, information.getLink());

		data.put(InfoTempColumn.ADDRESS, information.getAddress());
		
		UserAvatar userAvatar = information.getUserAvatar();

		// A null avatar clears the three avatar columns to empty strings instead of keeping their
		// stored values.
		if (userAvatar != null) {

			data.put(InfoTempColumn.PROFILE_PICTURE, userAvatar.getProfPic());
			data.put(InfoTempColumn.SCREEN_NAME, userAvatar.getUserId());
			data.put(InfoTempColumn.FULL_NAME, userAvatar.getName());

		} else {

			data.put(InfoTempColumn.PROFILE_PICTURE, "");
			data.put(InfoTempColumn.SCREEN_NAME, "");
			data.put(InfoTempColumn.FULL_NAME, "");

		}

		return db.update(InformationTempContract.InfoTempColumn.DATABASE_TABLE, data,
				InfoTempColumn.INFO_ID + "=?",
				new String[] { String.valueOf(information.getInfoId()) }) > 0;
	}


	/**
	 * count(*) always yields exactly one row, so the loop reads it once and size becomes its
	 * digits, such as "2" for two copies. If the query throws, size stays "0" and the method
	 * returns 0.
	 */
	public Integer checkRowInformation(SQLiteDatabase db, String idInfo) {

		String sql_count = "select count(*) from "
				+ InformationTempContract.InfoTempColumn.DATABASE_TABLE+" WHERE "+ InformationTempContract.InfoTempColumn.INFO_ID + " = ?";
		String size = "0";

		try {
			Cursor cursor = db.rawQuery(sql_count, new String[] { String.valueOf(idInfo) });
			cursor.moveToFirst();

			if (cursor != null) {
				do {
					size = cursor.getString(0);
				} while (cursor.moveToNext());
				cursor.close();
			}

		} catch (Exception ex) {
			Log.d(InfoTempColumn.TAG, ex.toString());

		}
        Log.d(InfoTempColumn.TAG, "idInfo:"+idInfo +" size information: " + size);
		// size always holds digits at this point, either the default "0" or a count read from the
		// cursor, so parseInt succeeds.
		return Integer.parseInt(size);
	}
	
	
	//Reset Information
	public int deleteAll(SQLiteDatabase db) {
		Log.d(InfoTempColumn.TAG, "deleteAllInfo");
		
		return db.delete(InfoTempColumn.DATABASE_TABLE, null, null);
	}
	
	/**
	 * Finds the latest reported_time among rows of type 2 for one reporter. MAX compares the
	 * stored text, so it is chronological only if the times are written in a sortable format.
	 */
	public String getMaxDateInfoArsip(SQLiteDatabase db, String reportBy) {

		String sql_count = "select max("
				+ InformationTempContract.InfoTempColumn.REPORTED_TIME
				+ ") from "
				+ InformationTempContract.InfoTempColumn.DATABASE_TABLE
				+ " WHERE "
				+ InformationTempContract.InfoTempColumn.TYPE
				+ " = '2'"
				+ " AND "
				+ InformationTempContract.InfoTempColumn.REPORT_BY
				+ " = ?";

		// The "" default survives only if the query throws. An aggregate with no matching rows
		// still returns one row holding NULL, so the method then returns null.
		String max_date = "";

		try {
			Cursor cursor = db.rawQuery(sql_count, new String[] { String.valueOf(reportBy) });
			cursor.moveToFirst();

			if (cursor != null) {
				do {
					max_date = cursor.getString(0);
				} while (cursor.moveToNext());
				cursor.close();
			}

		} catch (Exception ex) {
			Log.d(InfoTempColumn.TAG, ex.toString());

		}
		Log.d(InfoTempColumn.TAG, "max_date activity: " + max_date);

		return max_date;
	}
	
	/**
	 * The same maximum as getMaxDateInfoArsip, filtered only by the given type. The bare type
	 * column in the select list is allowed next to the aggregate, but only column 0 is read.
	 */
	public String getMaxDateInfo(SQLiteDatabase db, String type) {

		String sql_count = "select max("
				+ InformationTempContract.InfoTempColumn.REPORTED_TIME+")"
				+ ","+InformationTempContract.InfoTempColumn.TYPE+" from "
				+ InformationTempContract.InfoTempColumn.DATABASE_TABLE+" "
				+ " WHERE "+InformationTempContract.InfoTempColumn.TYPE+" = ?";

		String max_date = "";

		try {
			// For type "1" with no rows of that type, MAX gives NULL and the method returns null.
			Cursor cursor = db.rawQuery(sql_count, new String[] { String.valueOf(type) });
			cursor.moveToFirst();

			if (cursor != null) {
				do {
					max_date = cursor.getString(0);
				} while (cursor.moveToNext());
				cursor.close();
			}

		} catch (Exception ex) {
			Log.d(InfoTempColumn.TAG, ex.toString());

		}
		Log.d(InfoTempColumn.TAG, "max_date activity: " + max_date);

		return max_date;
	}
	
	/**
	 * Finds the earliest reported_time among rows of type 2 for one reporter. Like the maximum, it
	 * compares text and returns null when nothing matches.
	 */
	public String getMinDateInfoArsip(SQLiteDatabase db , String report_by) {

		String sql_count = "SELECT MIN("
				+ InformationTempContract.InfoTempColumn.REPORTED_TIME+")"
				+ " FROM "
				+ InformationTempContract.InfoTempColumn.DATABASE_TABLE+" "
				+ " WHERE "
				+ InformationTempContract.InfoTempColumn.TYPE
				+ " = '2'"
				+ " AND "
				+ InformationTempContract.InfoTempColumn.REPORT_BY
				+ " = ?";

		String min_date = "";

		try {
			// A null report_by is bound as the text "null", so it matches only a reporter stored
			// under that exact text.
			Cursor cursor = db.rawQuery(sql_count, new String[] { String.valueOf(report_by) });
			cursor.moveToFirst();

			if (cursor != null) {
				do {
					min_date = cursor.getString(0);
				} while (cursor.moveToNext());
				cursor.close();
			}

		} catch (Exception ex) {
			Log.d(InfoTempColumn.TAG, ex.toString());

		}
		Log.d(InfoTempColumn.TAG, "min_date activity: " + min_date);

		return min_date;
	}

	/**
	 * The earliest reported_time for the given type. The extra type column in the select list is
	 * ignored, since only column 0 is read.
	 */
	public String getMinDateInfo(SQLiteDatabase db , String type) {
		
		String sql_count = "SELECT MIN("
				+ InformationTempContract.InfoTempColumn.REPORTED_TIME+")"
				+","+InformationTempContract.InfoTempColumn.TYPE
				+" FROM "
				+InformationTempContract.InfoTempColumn.DATABASE_TABLE+" "
				+ " WHERE "+InformationTempContract.InfoTempColumn.TYPE+" = ?";

		// Stays "" only if the query throws. When no rows match, the single returned row holds
		// NULL and null is returned.
		String min_date = "";

		try {
			Cursor cursor = db.rawQuery(sql_count, new String[] { String.valueOf(type) });
			cursor.moveToFirst();

			if (cursor != null) {
				do {
					min_date = cursor.getString(0);
				} while (cursor.moveToNext());
				cursor.close();
			}

		} catch (Exception ex) {
			Log.d(InfoTempColumn.TAG, ex.toString());

		}
		Log.d(InfoTempColumn.TAG, "min_date activity: " + min_date);

		return min_date;
	}

}
