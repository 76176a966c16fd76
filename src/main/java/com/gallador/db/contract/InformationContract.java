/*
 * Stores information reports in the local information table and reads them back as Information
 * objects, some of them joined with the newest row per info_id from an information_media table.
 * Each method gets the open SQLiteDatabase from its caller, builds SQL from the InformationColumn
 * names and copies cursor rows field by field into new Information objects. The queries whose
 * filters are optional collect WHERE fragments in a list and join them with implode. Every read
 * closes its cursor before returning a list or a string, so callers never hold a cursor from this
 * class. onUpgrade drops the table, which clears all stored reports.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.gallador.db.model.Information;

import java.util.ArrayList;

public class InformationContract implements Contract {
	
	/**
	 * _id autoincrements, so inserts never supply it; the latitude and longitude are declared TEXT
	 * while type and published are INTEGER.
	 */
	private static final String SQL_CREATE_INFORMATION = "create table if not exists "+InformationColumn.DATABASE_TABLE
			+ " (" + InformationColumn.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ InformationColumn.INFO_ID + " TEXT, "
			+ InformationColumn.SOURCE_ID + " TEXT, "
			+ InformationColumn.CATEGORY_ID + " TEXT, "
			+ InformationColumn.TITLE + " TEXT, "
			+ InformationColumn.CONTENTS + " TEXT, "
			+ InformationColumn.LOCATION_LAT + " TEXT, "
			+ InformationColumn.LOCATION_LNG + " TEXT, "
			+ InformationColumn.REPORT_BY + " TEXT, "
			+ InformationColumn.REPORTED_TIME + " TEXT, "
			+ InformationColumn.TYPE + " INTEGER, "
			+ InformationColumn.PUBLISHED + " INTEGER, "
			+ InformationColumn.PUBLISH_BY + " TEXT, "
			+ InformationColumn.PUBLISH_DATE + " TEXT);";
	private final String SQL_DROP_INFORMATION = "DROP TABLE IF EXISTS "+InformationColumn.DATABASE_TABLE;
		
	/**
	 * Column names shared by every query here; KEY_ID and TAG are private but still visible to the
	 * enclosing class.
	 */
	public static abstract class InformationColumn implements BaseColumns {
		private static final String TAG = "DBHelperInformation";
		public static final String DATABASE_TABLE = "information";
		private static final String KEY_ID = "_id";
		public final static String INFO_ID = "info_id";
		public final static String SOURCE_ID = "source_id";
		public final static String CATEGORY_ID = "category_id";
		public final static String TITLE = "title";
		public final static String CONTENTS = "contents";
		public final static String LOCATION_LAT = "location_lat";
		public final static String LOCATION_LNG = "location_lng";
		public final static String REPORT_BY = "report_by";
		public final static String REPORTED_TIME = "reported_time";
		public final static String TYPE = "type";
		public final static String PUBLISHED = "published";
		public final static String PUBLISH_BY = "publish_by";
		public final static String PUBLISH_DATE = "publish_date";
		
	}
	
	public InformationContract() {
	}

	/**
	 * Joins the strings with the separator and drops blank entries along with their separator,
	 * e.g. ["a = ? ", "b = 1 "] with " AND " gives "a = ? AND b = 1 ".
	 */
	public static String implode(String separator, ArrayList<String> data) {
	    StringBuilder sb = new StringBuilder();
	    // The loop stops one short of the end so that the last element can be appended without a
	    // trailing separator.
	    for (int i = 0; i < data.size() - 1; i++) {
	        if (!data.get(i).matches(" *")) { //empty string are ""; " "; "  "; and so on
	            sb.append(data.get(i));
	            sb.append(separator);
	        }
	    }
	    // The last element is always appended, even when it is blank. The list must hold at least
	    // one element, and every caller here checks isEmpty before calling.
	    sb.append(data.get(data.size() - 1));
	    return sb.toString();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_INFORMATION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DROP_INFORMATION);
		onCreate(db);
	}

	/**
	 * Returns every row in the order the cursor yields them, with no filter or sort and no media
	 * fields.
	 */
	public ArrayList<Information> getAllInformation(SQLiteDatabase db) {
		ArrayList<Information> listAllInformation = new ArrayList<Information>();
		String query = "select * from " + InformationColumn.DATABASE_TABLE;
		Cursor c = db.rawQuery(query, null);
		while (c.moveToNext()) {
			Information information = new Information();
			information.setInfoId(c.getString(c
					.getColumnIndex(InformationColumn.INFO_ID)));
			information.setSourceId(c.getString(c
					.getColumnIndex(InformationColumn.SOURCE_ID)));
			information.setCategoryId(c.getString(c
					.getColumnIndex(InformationColumn.CATEGORY_ID)));
			information.setTitle(c.getString(c
					.getColumnIndex(InformationColumn.TITLE)));
			information.setContents(c.getString(c
					.getColumnIndex(InformationColumn.CONTENTS)));
			// The coordinates are stored as TEXT, and getDouble relies on SQLite converting the
			// text to a number.
			information.setLocationLat(c.getDouble(c
					.getColumnIndex(InformationColumn.LOCATION_LAT)));
			information.setLocationLng(c.getDouble(c
					.getColumnIndex(InformationColumn.LOCATION_LNG)));
			information.setReportBy(c.getString(c
					.getColumnIndex(InformationColumn.REPORT_BY)));
			information.setReportedTime(c.getString(c
					.getColumnIndex(InformationColumn.REPORTED_TIME)));
			information.setType(c.getInt(c
					.getColumnIndex(InformationColumn.TYPE)));
			information.setPublished(c.getInt(c
					.getColumnIndex(InformationColumn.PUBLISHED)));
			information.setPublishBy(c.getString(c
					.getColumnIndex(InformationColumn.PUBLISH_BY)));
			information.setPublishDate(c.getString(c
					.getColumnIndex(InformationColumn.PUBLISH_DATE)));
			listAllInformation.add(information);
		}
		c.close();

		return listAllInformation;
	}
	
	/**
	 * Returns reports joined with their newest media row, newest reported_time first, and limits
	 * them to reports by userId when one is given.
	 */
	public ArrayList<Information> getAllArchiveInfoWithOneMedia(SQLiteDatabase db, String userId){
		ArrayList<Information> listAllInformation = new ArrayList<Information>();
		ArrayList<String> arrWhere = new ArrayList<String>();
		ArrayList<String> whereArgs = new ArrayList<String>();
		String whereCause = "";
		
		// A null or empty userId adds no condition, so whereCause stays empty and the query has no
		// WHERE at all.
		if(userId != null && !userId.equals("")){
			arrWhere.add(InformationColumn.DATABASE_TABLE + "." + InformationColumn.REPORT_BY + " = ? ");
			whereArgs.add(userId);
		}
		
		if(!arrWhere.isEmpty()){
			whereCause = " WHERE " + implode(" AND ", arrWhere);
		}
		
		// The subquery keeps, for each info_id, the media rows whose upload_time equals that
		// info_id's maximum. If two media rows share that time, the report appears once for each
		// of them. The LEFT JOIN keeps reports that have no media, and their media columns come
		// back null.
		String query = "SELECT * FROM " + InformationColumn.DATABASE_TABLE 
						+ " LEFT JOIN " + "(SELECT * FROM information_media AS m where "
							+ "upload_time = (select max(upload_time) "
									+ "from information_media WHERE info_id = m.info_id)) as foo "
							+ "on "+InformationColumn.DATABASE_TABLE+"."+InformationColumn.INFO_ID+"= "
							+ "foo.info_id" + 
							whereCause +
							" ORDER BY " + InformationColumn.DATABASE_TABLE + "." + 
							InformationColumn.REPORTED_TIME + " DESC";
		
		// The argument array has one entry only when the user filter was added, matching the
		// single ? placeholder.
		Cursor c = db.rawQuery(query, whereArgs.toArray(new String[whereArgs.size()]));
		
		while (c.moveToNext()) {
			Information information = new Information();
			// column 1 is information.info_id; the joined media row repeats info_id
			information.setInfoId(c.getString(1));
			information.setSourceId(c.getString(c
					.getColumnIndex(InformationColumn.SOURCE_ID)));
			information.setCategoryId(c.getString(c
					.getColumnIndex(InformationColumn.CATEGORY_ID)));
			information.setTitle(c.getString(c
					.getColumnIndex(InformationColumn.TITLE)));
			information.setContents(c.getString(c
					.getColumnIndex(InformationColumn.CONTENTS)));
			information.setLocationLat(c.getDouble(c
					.getColumnIndex(InformationColumn.LOCATION_LAT)));
			information.setLocationLng(c.getDouble(c
					.getColumnIndex(InformationColumn.LOCATION_LNG)));
			information.setReportBy(c.getString(c
					.getColumnIndex(InformationColumn.REPORT_BY)));
			information.setReportedTime(c.getString(c
					.getColumnIndex(InformationColumn.REPORTED_TIME)));
			information.setType(c.getInt(c
					.getColumnIndex(InformationColumn.TYPE)));
			information.setPublished(c.getInt(c
					.getColumnIndex(InformationColumn.PUBLISHED)));
			information.setPublishBy(c.getString(c
					.getColumnIndex(InformationColumn.PUBLISH_BY)));
			information.setPublishDate(c.getString(c
					.getColumnIndex(InformationColumn.PUBLISH_DATE)));
			information.setMediaType(c.getInt(c
					.getColumnIndex(InformationColumn.TYPE)));
			// file_thumb comes from the joined media row, so the media URL is null for reports
			// without media.
			information.setMediaUrl(c.getString(c
					.getColumnIndex("file_thumb")));
			listAllInformation.add(information);
		}
		c.close();

		return listAllInformation;
	}
	
	/**
	 * Returns every row with this info_id, newest reported_time first. The media type is fixed to
	 * 1 and no media URL is set.
	 */
	public ArrayList<Information> getInformationDetail(SQLiteDatabase db, String infoId){
		ArrayList<Information> listInformation = new ArrayList<Information>();
		String query="SELECT * FROM "+InformationColumn.DATABASE_TABLE+" WHERE "+InformationColumn.INFO_ID+" = ? ORDER BY "+InformationColumn.REPORTED_TIME+" DESC";
		Cursor c = db.rawQuery(query, new String[]{String.valueOf(infoId)});
		Log.d(InformationColumn.TAG, "information="+c.getCount());
	    while(c.moveToNext()){
	    	Log.d(InformationColumn.TAG, ""+c.getCount());
	    	Information information = new Information();
	    	information.setInfoId(c.getString(c.getColumnIndex(InformationColumn.INFO_ID)));
	    	information.setSourceId(c.getString(c.getColumnIndex(InformationColumn.SOURCE_ID)));
	    	information.setCategoryId(c.getString(c.getColumnIndex(InformationColumn.CATEGORY_ID)));
	    	information.setTitle(c.getString(c.getColumnIndex(InformationColumn.TITLE)));
	    	information.setContents(c.getString(c.getColumnIndex(InformationColumn.CONTENTS)));
	    	information.setLocationLat(c.getDouble(c.getColumnIndex(InformationColumn.LOCATION_LAT)));
	    	information.setLocationLng(c.getDouble(c.getColumnIndex(InformationColumn.LOCATION_LNG)));
	    	information.setReportBy(c.getString(c.getColumnIndex(InformationColumn.REPORT_BY)));
	    	information.setReportedTime(c.getString(c.getColumnIndex(InformationColumn.REPORTED_TIME)));
	    	information.setType(c.getInt(c.getColumnIndex(InformationColumn.TYPE)));
	    	information.setPublished(c.getInt(c.getColumnIndex(InformationColumn.PUBLISHED)));
	    	information.setPublishBy(c.getString(c.getColumnIndex(InformationColumn.PUBLISH_BY)));
	    	information.setPublishDate(c.getString(c.getColumnIndex(InformationColumn.PUBLISH_DATE)));
	    	information.setMediaType(1);
	    	listInformation.add(information);
	    }
	    c.close();	    
	    
	    return listInformation;
	}
	
	/**
	 * Returns published reports only, each joined with its newest media row and sorted by
	 * reported_time descending.
	 */
	public ArrayList<Information> getAllInfo(SQLiteDatabase db) {
		ArrayList<Information> listAllInformation = new ArrayList<Information>();
		ArrayList<String> arrWhere = new ArrayList<String>();
		String whereCause = "";
		
		// published is a constant 1, so the published condition is always added and the WHERE
		// clause is always present.
		int published = 1;
		
		if(published == 1){
			// The value is written into the SQL text rather than bound, which is why rawQuery
			// below gets null arguments.
			arrWhere.add(InformationColumn.DATABASE_TABLE + "." + InformationColumn.PUBLISHED + " = " + published + " ");
		}
		
		if(!arrWhere.isEmpty()){
			whereCause = " WHERE " + implode(" AND ", arrWhere);
		}
		
		// Unlike the archive query, this subquery lists its media columns by name, and file_path
		// is used below as the media URL.
		String query = "SELECT * FROM " + InformationColumn.DATABASE_TABLE 
				+ " LEFT JOIN " + "(SELECT info_id,info_media_id,caption,description,file_name,file_path,file_thumb,upload_by,upload_time"
						+ " FROM information_media AS m where "
					+ "upload_time = (select max(upload_time) "
							+ "from information_media WHERE info_id = m.info_id)) as foo "
					+ "on "+InformationColumn.DATABASE_TABLE+"."+InformationColumn.INFO_ID+"= "
					+ "foo.info_id" + 
					whereCause +
					" ORDER BY " + InformationColumn.DATABASE_TABLE + "." + 
					InformationColumn.REPORTED_TIME + " DESC";
		
		
		
		Log.d(InformationColumn.TAG, query);
		
		Cursor c = db.rawQuery(query, null);
		Log.d(InformationColumn.TAG, "information="+c.getCount());
	    while(c.moveToNext()){
	    	Log.d(InformationColumn.TAG, ""+c.getCount());
	    	Information information = new Information();
	    	information.setInfoId(c.getString(1));
	    	information.setSourceId(c.getString(c.getColumnIndex(InformationColumn.SOURCE_ID)));
	    	information.setCategoryId(c.getString(c.getColumnIndex(InformationColumn.CATEGORY_ID)));
	    	information.setTitle(c.getString(c.getColumnIndex(InformationColumn.TITLE)));
	    	information.setContents(c.getString(c.getColumnIndex(InformationColumn.CONTENTS)));
	    	information.setLocationLat(c.getDouble(c.getColumnIndex(InformationColumn.LOCATION_LAT)));
	    	information.setLocationLng(c.getDouble(c.getColumnIndex(InformationColumn.LOCATION_LNG)));
	    	information.setReportBy(c.getString(c.getColumnIndex(InformationColumn.REPORT_BY)));
	    	information.setReportedTime(c.getString(c.getColumnIndex(InformationColumn.REPORTED_TIME)));
	    	information.setType(c.getInt(c.getColumnIndex(InformationColumn.TYPE)));
	    	information.setPublished(c.getInt(c.getColumnIndex(InformationColumn.PUBLISHED)));
	    	information.setPublishBy(c.getString(c.getColumnIndex(InformationColumn.PUBLISH_BY)));
	    	information.setPublishDate(c.getString(c.getColumnIndex(InformationColumn.PUBLISH_DATE)));
	    	information.setMediaType(1);
	    	information.setMediaUrl(c.getString(c.getColumnIndex("file_path")));
	    	
	    	listAllInformation.add(information);
	    }
	    
	    c.close();	    

		return listAllInformation;
	}
	
	/**
	 * Returns published reports with their newest media row and an optional type filter. For
	 * example, type "2" gives " WHERE information.type = ?  AND information.published = 1 " with
	 * arguments ["2"], while a null type leaves only the published condition and no arguments.
	 */
	public ArrayList<Information> getLatestInfoWithOneMedia(SQLiteDatabase db, String type){
		ArrayList<Information> listAllInformation = new ArrayList<Information>();
		ArrayList<String> arrWhere = new ArrayList<String>();
		ArrayList<String> whereArgs = new ArrayList<String>();
		String whereCause = "";
		
		if(type != null && !type.equals("")){
			arrWhere.add(InformationColumn.DATABASE_TABLE + "." + InformationColumn.TYPE + " = ? ");
			whereArgs.add(type);
		}
		
		int published = 1;
		
		if(published == 1){
			arrWhere.add(InformationColumn.DATABASE_TABLE + "." + InformationColumn.PUBLISHED + " = " + published + " ");
		}
		
		if(!arrWhere.isEmpty()){
			whereCause = " WHERE " + implode(" AND ", arrWhere);
		}
		
		String query = "SELECT * FROM " + InformationColumn.DATABASE_TABLE 
				+ " LEFT JOIN " + "(SELECT info_id,info_media_id,caption,description,file_name,file_path,file_thumb,upload_by,upload_time"
						+ " FROM information_media AS m where "
					+ "upload_time = (select max(upload_time) "
							+ "from information_media WHERE info_id = m.info_id)) as foo "
					+ "on "+InformationColumn.DATABASE_TABLE+"."+InformationColumn.INFO_ID+"= "
					+ "foo.info_id" + 
					whereCause +
					" ORDER BY " + InformationColumn.DATABASE_TABLE + "." + 
					InformationColumn.REPORTED_TIME + " DESC";
		
		// whereArgs holds only the type value when it was given, matching the one bound
		// placeholder; the published value is already in the SQL text.
		Cursor c = db.rawQuery(query, whereArgs.toArray(new String[whereArgs.size()]));
		while (c.moveToNext()) {
			Log.d(InformationColumn.TAG, ""+c.getCount());
	    	Information information = new Information();
	    	information.setInfoId(c.getString(1));
	    	information.setSourceId(c.getString(c.getColumnIndex(InformationColumn.SOURCE_ID)));
	    	information.setCategoryId(c.getString(c.getColumnIndex(InformationColumn.CATEGORY_ID)));
	    	information.setTitle(c.getString(c.getColumnIndex(InformationColumn.TITLE)));
	    	information.setContents(c.getString(c.getColumnIndex(InformationColumn.CONTENTS)));
	    	information.setLocationLat(c.getDouble(c.getColumnIndex(InformationColumn.LOCATION_LAT)));
	    	information.setLocationLng(c.getDouble(c.getColumnIndex(InformationColumn.LOCATION_LNG)));
	    	information.setReportBy(c.getString(c.getColumnIndex(InformationColumn.REPORT_BY)));
	    	information.setReportedTime(c.getString(c.getColumnIndex(InformationColumn.REPORTED_TIME)));
	    	information.setType(c.getInt(c.getColumnIndex(InformationColumn.TYPE)));
	    	information.setPublished(c.getInt(c.getColumnIndex(InformationColumn.PUBLISHED)));
	    	information.setPublishBy(c.getString(c.getColumnIndex(InformationColumn.PUBLISH_BY)));
	    	information.setPublishDate(c.getString(c.getColumnIndex(InformationColumn.PUBLISH_DATE)));
	    	information.setMediaType(1);
	    	information.setMediaUrl(c.getString(c.getColumnIndex("file_path")));
	    	
	    	listAllInformation.add(information);
		}
		c.close();

		return listAllInformation;
	}
	
	/**
	 * Filters by type only, with no join and no published filter, and sorts by publish_date rather
	 * than reported_time.
	 */
	public ArrayList<Information> getLatestInfo(SQLiteDatabase db, String type){
		ArrayList<Information> listAllInformation = new ArrayList<Information>();
		
		String query = "SELECT * FROM " + InformationColumn.DATABASE_TABLE 
				+ " WHERE "+InformationColumn.DATABASE_TABLE+"."+InformationColumn.TYPE+" = ?" 
				+ " ORDER BY " + InformationColumn.DATABASE_TABLE + "." + 
				InformationColumn.PUBLISH_DATE + " DESC";
	
		// String.valueOf turns a null type into the text "null", so the bound argument is never
		// null.
		Cursor c = db.rawQuery(query, new String[]{String.valueOf(type)});
		
		while (c.moveToNext()) {
			Information information = new Information();
			information.setInfoId(c.getString(c
					.getColumnIndex(InformationColumn.INFO_ID)));
			information.setSourceId(c.getString(c
					.getColumnIndex(InformationColumn.SOURCE_ID)));
			information.setCategoryId(c.getString(c
					.getColumnIndex(InformationColumn.CATEGORY_ID)));
			information.setTitle(c.getString(c
					.getColumnIndex(InformationColumn.TITLE)));
			information.setContents(c.getString(c
					.getColumnIndex(InformationColumn.CONTENTS)));
			information.setLocationLat(c.getDouble(c
					.getColumnIndex(InformationColumn.LOCATION_LAT)));
			information.setLocationLng(c.getDouble(c
					.getColumnIndex(InformationColumn.LOCATION_LNG)));
			information.setReportBy(c.getString(c
					.getColumnIndex(InformationColumn.REPORT_BY)));
			information.setReportedTime(c.getString(c
					.getColumnIndex(InformationColumn.REPORTED_TIME)));
			information.setType(c.getInt(c
					.getColumnIndex(InformationColumn.TYPE)));
			information.setPublished(c.getInt(c
					.getColumnIndex(InformationColumn.PUBLISHED)));
			information.setPublishBy(c.getString(c
					.getColumnIndex(InformationColumn.PUBLISH_BY)));
			information.setPublishDate(c.getString(c
					.getColumnIndex(InformationColumn.PUBLISH_DATE)));
			
			listAllInformation.add(information);
		}
		c.close();
		
		return  listAllInformation;
	}

	/**
	 * Adds a new row on every call without checking whether the info_id already exists, and the
	 * insert result is discarded.
	 */
	public void insert(SQLiteDatabase db, Information information){
		ContentValues datas = new ContentValues();
        datas.put(InformationColumn.INFO_ID, information.getInfoId());
        datas.put(InformationColumn.SOURCE_ID, information.getSourceId());
        datas.put(InformationColumn.CATEGORY_ID, information.getCategoryId());
        datas.put(InformationColumn.TITLE, information.getTitle());
        datas.put(InformationColumn.CONTENTS, information.getContents());
        datas.put(InformationColumn.LOCATION_LAT, information.getLocationLat());
        datas.put(InformationColumn.LOCATION_LNG, information.getLocationLng());
        datas.put(InformationColumn.REPORT_BY, information.getReportBy());
        datas.put(InformationColumn.REPORTED_TIME, information.getReportedTime());
        datas.put(InformationColumn.TYPE, information.getType());
        datas.put(InformationColumn.PUBLISHED, information.getPublished());
        datas.put(InformationColumn.PUBLISH_BY, information.getPublishBy());
        datas.put(InformationColumn.PUBLISH_DATE, information.getPublishDate());
        
        // _id is left out of the values so that AUTOINCREMENT assigns it.
        db.insert(InformationColumn.DATABASE_TABLE, null, datas);
	}
	
	/**
	 * Returns how many rows have this info_id, read as text from the single count(*) result and
	 * parsed into an Integer.
	 */
	public Integer checkRowInformation(SQLiteDatabase db, String idInfo){
		String sql = "select count(*) from " + InformationColumn.DATABASE_TABLE + " WHERE "+ InformationColumn.INFO_ID + " = ?";
        String size = "";
        try
        {
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(idInfo)});
            // An aggregate query without GROUP BY yields exactly one row, so the loop body runs
            // once.
            cursor.moveToFirst();

            if (cursor != null)
            {
                do
                {
                    size = cursor.getString(0);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        catch (Exception e)
        {
            Log.d(InformationColumn.TAG, e.toString());
        }
        Log.d(InformationColumn.TAG, "size information: " + size);
        return Integer.parseInt(size);
	}
	
	/**
	 * Removes every row in the table in a single delete with no WHERE clause.
	 */
	public int deleteAll(SQLiteDatabase db){
		Log.d(InformationColumn.TAG, "deleteAllInfo");
		return db.delete(InformationColumn.DATABASE_TABLE, null, null);
	}
	
	/**
	 * Deletes every row with the given info_id, including duplicates that insert may have added.
	 */
	public int deleteRow(SQLiteDatabase db, String infoId){
		Log.d(InformationColumn.TAG, "deleteAnInfo");
		return db.delete(InformationColumn.DATABASE_TABLE, InformationColumn.INFO_ID + " = ?", new String[]{infoId});
	}
	
	/**
	 * Returns the greatest reported_time among rows with type 2 reported by userId. The values are
	 * TEXT, so MAX compares them as text and gives the latest time only when the stored times sort
	 * that way. With no matching rows MAX yields one NULL row, so the method returns null.
	 */
	public String getMaxDateInfoArsip(SQLiteDatabase db, String userId){
		String sql = "select max(" + InformationColumn.REPORTED_TIME + ") from " + InformationColumn.DATABASE_TABLE + " WHERE "+InformationColumn.TYPE+" = '2' AND "+InformationColumn.REPORT_BY+" = ?";
        String max_date = "";
        try
        {
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
            cursor.moveToFirst();

            if (cursor != null)
            {
                do
                {
                    max_date = cursor.getString(0);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        catch (Exception e)
        {
            Log.d(InformationColumn.TAG, e.toString());
        }
        Log.d(InformationColumn.TAG, "max_date activity: " + max_date);
        return max_date;
	}
	
	/**
	 * Same text-based MAX of reported_time as the archive variant, but filtered by the given type
	 * only; it returns null when no row has that type.
	 */
	public String getMaxDateInfo(SQLiteDatabase db, String type){
		String sql = "select max(" + InformationColumn.REPORTED_TIME + ") from " + InformationColumn.DATABASE_TABLE + " WHERE "+InformationColumn.TYPE+" = ?";
        String max_date = "";
        try
        {
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(type)});
            cursor.moveToFirst();

            if (cursor != null)
            {
                do
                {
                    max_date = cursor.getString(0);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        catch (Exception e)
        {
            Log.d(InformationColumn.TAG, e.toString());
        }
        Log.d(InformationColumn.TAG, "max_date activity: " + max_date);
        return max_date;
	}
	
	/**
	 * The MIN counterpart of getMaxDateInfoArsip, using the same type 2 and user filter; it
	 * returns null when nothing matches.
	 */
	public String getMinDateInfoArsip(SQLiteDatabase db, String userId){
		String sql = "SELECT MIN("+InformationColumn.REPORTED_TIME+") FROM " + InformationColumn.DATABASE_TABLE + " WHERE "+InformationColumn.TYPE+" = '2' AND "+InformationColumn.REPORT_BY+" = ?";
	    String min_date = "";
	    try
	    {
	        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
	        cursor.moveToFirst();
	
	        if (cursor != null)
	        {
	            do
	            {
	                min_date = cursor.getString(0);
	            } while (cursor.moveToNext());
	            cursor.close();
	        }
	    }
	    catch (Exception e)
	    {
	        Log.d(InformationColumn.TAG, e.toString());
	    }
	    Log.d(InformationColumn.TAG, "min_date activity: " + min_date);
	    return min_date;
	}
	
	/**
	 * Gives the earliest reported_time as text for the given type, or null when no row has that
	 * type.
	 */
	public String getMinDateInfo(SQLiteDatabase db, String type){
		String sql = "SELECT MIN("+InformationColumn.REPORTED_TIME+") FROM " + InformationColumn.DATABASE_TABLE + " WHERE "+InformationColumn.TYPE+" = ?";
	    String min_date = "";
	    try
	    {
	        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(type)});
	        cursor.moveToFirst();
	
	        if (cursor != null)
	        {
	            do
	            {
	                min_date = cursor.getString(0);
	            } while (cursor.moveToNext());
	            cursor.close();
	        }
	    }
	    catch (Exception e)
	    {
	        Log.d(InformationColumn.TAG, e.toString());
	    }
	    Log.d(InformationColumn.TAG, "min_date activity: " + min_date);
	    return min_date;
	}
	
	/**
	 * Writes every field except info_id, which is only used to find the rows. All rows with that
	 * info_id are overwritten, and the method returns true when at least one row changed.
	 */
	public boolean updateInformation(SQLiteDatabase db, Information information){
		ContentValues contentValues = new ContentValues();
        contentValues.put(InformationColumn.SOURCE_ID, information.getSourceId());
        contentValues.put(InformationColumn.CATEGORY_ID, information.getCategoryId());
        contentValues.put(InformationColumn.TITLE, information.getTitle());
        contentValues.put(InformationColumn.CONTENTS, information.getContents());
        contentValues.put(InformationColumn.LOCATION_LAT, information.getLocationLat());
        contentValues.put(InformationColumn.LOCATION_LNG, information.getLocationLng());
        contentValues.put(InformationColumn.REPORT_BY, information.getReportBy());
        contentValues.put(InformationColumn.REPORTED_TIME, information.getReportedTime());
        contentValues.put(InformationColumn.TYPE, information.getType());
        contentValues.put(InformationColumn.PUBLISHED, information.getPublished());
        contentValues.put(InformationColumn.PUBLISH_BY, information.getPublishBy());
        contentValues.put(InformationColumn.PUBLISH_DATE, information.getPublishDate());
        
		
        return db.update(InformationColumn.DATABASE_TABLE, contentValues, InformationColumn.INFO_ID + "=?", new String[]{String.valueOf(information.getInfoId())}) > 0;
	}
}
