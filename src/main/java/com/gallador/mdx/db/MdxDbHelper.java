package com.gallador.mdx.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.gallador.mdx.Mdx;
import com.gallador.mdx.db.MdxDbHelper.MdxContract.MdxPingTable;
import com.gallador.mdx.db.MdxDbHelper.MdxContract.MdxTrxTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stores JSON reports in two tables, ping_report and trx_report, which have the same columns.
 */
@SuppressLint("SimpleDateFormat")
public class MdxDbHelper extends SQLiteOpenHelper {

	private static final String TAG = "MdxDbHelper";

	// If database schema changed, you must increment the database version
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "mdx.db";

	private static final String TEXT_TYPE = " TEXT";
	private static final String INTEGER_TYPE = " INTEGER";

	private static final String COMMA_SEP = ",";
	private static final String BEGIN_PARENTHESES = " (";
	private static final String END_PARENTHESES = ") ";
	private static final String PRIMARY_KEY = " PRIMARY KEY";

	/**
	 * Builds "CREATE TABLE ping_report (_id INTEGER PRIMARY KEY,report_id TEXT,json_report
	 * TEXT,created_time TEXT) ".
	 */
	private static final String SQL_CREATE_ENTRIES_PING = "CREATE TABLE "
			+ MdxPingTable.TABLE_NAME + BEGIN_PARENTHESES + MdxPingTable._ID
			+ INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP + MdxPingTable.COLUMN_NAME_REPORT_ID
			+ TEXT_TYPE + COMMA_SEP + MdxPingTable.COLUMN_NAME_JSON_REPORT + TEXT_TYPE + COMMA_SEP
			+ MdxPingTable.COLUMN_NAME_CREATED_TIME + TEXT_TYPE + END_PARENTHESES;

	private static final String SQL_CREATE_ENTRIES_TRX = "CREATE TABLE "
			+ MdxTrxTable.TABLE_NAME + BEGIN_PARENTHESES + MdxTrxTable._ID
			+ INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP + MdxTrxTable.COLUMN_NAME_REPORT_ID
			+ TEXT_TYPE + COMMA_SEP + MdxTrxTable.COLUMN_NAME_JSON_REPORT + TEXT_TYPE + COMMA_SEP
			+ MdxTrxTable.COLUMN_NAME_CREATED_TIME + TEXT_TYPE + END_PARENTHESES;

	private static final String SQL_DELETE_ENTRIES_PING = "DROP TABLE IF EXISTS "
			+ MdxPingTable.TABLE_NAME;

	private static final String SQL_DELETE_ENTRIES_TRX = "DROP TABLE IF EXISTS " + MdxTrxTable.TABLE_NAME;
	
	private static MdxDbHelper sDbHelper;
	
	/**
	 * created_time is written as "yyyy-MM-dd HH:mm:ss" text in the device's default time zone.
	 */
	private SimpleDateFormat mDateFormat;
	
	public static synchronized MdxDbHelper getHelper(Context context) {
		if(sDbHelper == null) {
			sDbHelper = new MdxDbHelper(context);
			return sDbHelper;
		}
		else {
			return sDbHelper;
		}
	}
	
	public MdxDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES_PING);
		db.execSQL(SQL_CREATE_ENTRIES_TRX);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DELETE_ENTRIES_PING);
		db.execSQL(SQL_DELETE_ENTRIES_TRX);
		onCreate(db);
	}
	
	/**
	 * A null where clause deletes every row in both tables.
	 */
	public void deleteAll() {
		SQLiteDatabase db = getReadableDatabase();
		String whereClause = null;
		String[] whereArgs = null;
		db.delete(MdxContract.MdxTrxTable.TABLE_NAME, whereClause, whereArgs);
		db.delete(MdxContract.MdxPingTable.TABLE_NAME, whereClause, whereArgs);
	}
	
	/**
	 * reportId must be the UUID string generated at insert. Errors during the delete are logged
	 * and swallowed.
	 */
	public void delete(String reportId, Mdx.State type) {
		Log.d("MdxService", "start delete");
		switch (type) {
		case TRX_STATE:
			Log.d("MdxService", "TRX_STATE delete");
			deleteTrx(reportId);
			break;
			
		case PING_STATE:
			Log.d("MdxService", "PING_STATE delete");
			deletePing(reportId);
			break;
		}
		Log.d("MdxService", "end delete");
	}
	
	public void deleteAll(Mdx.State type) {
		SQLiteDatabase db = getReadableDatabase();
		String whereClause = null;
		String[] whereArgs = null;
		
		switch (type) {
		case TRX_STATE:
			db.delete(MdxTrxTable.TABLE_NAME, whereClause, whereArgs);
			break;
			
		case PING_STATE:
			db.delete(MdxPingTable.TABLE_NAME, whereClause, whereArgs);
			break;
		}
	}

	/**
	 * Leaves the database open, unlike the JSONObject overload.
	 */
	public void insertJson(String jsonObject, Mdx.State type) {
		SQLiteDatabase db = getWritableDatabase();
		
		switch (type) {
		case TRX_STATE:
			insertJsonTrx(jsonObject, db);
			break;
			
		case PING_STATE:
			insertJsonPing(jsonObject, db);
			break;
		}
	}
	
	/**
	 * Closes the database after the insert, even if the insert throws.
	 */
	public void insertJson(JSONObject jsonObject, Mdx.State type) {
		String json = jsonObject.toString();
		SQLiteDatabase db = getWritableDatabase();
		
		try {
			switch (type) {
			case TRX_STATE:
				insertJsonTrx(json, db);
				break;
				
			case PING_STATE:
				insertJsonPing(json, db);
				break;
			}
		}
		finally {
			db.close();
		}
	}
	
	/**
	 * The caller owns the returned cursor and must close it. Returns null if type matches neither
	 * case.
	 */
	public Cursor getData(Mdx.State type) {
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = null;
		switch (type) {
		case TRX_STATE:
			cursor = getDataTrx(db);
			break;
			
		case PING_STATE:
			cursor = getDataPing(db);
			break;
		}
		
		return cursor;
	}
	
	private void deleteTrx(String reportId) {
		try {
			SQLiteDatabase db = getReadableDatabase();
			
			String selection = MdxContract.MdxTrxTable.COLUMN_NAME_REPORT_ID + " = ?";
			String[] selectionArgs = { reportId }; 
			// result is the number of rows removed; 0 when no row has that report id.
			int result = db.delete(MdxContract.MdxTrxTable.TABLE_NAME, selection, selectionArgs);
			Log.d(TAG, "Result:" + result);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());		
		}
	}
	
	private void deletePing(String reportId) {
		try {
			Log.d(TAG, reportId);
			SQLiteDatabase db = getReadableDatabase();
			
			String selection = MdxContract.MdxPingTable.COLUMN_NAME_REPORT_ID + " = ?";
			String[] selectionArgs = { reportId }; 
			int result = db.delete(MdxContract.MdxPingTable.TABLE_NAME, selection, selectionArgs);
			Log.d(TAG, "Result:" + result);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());		
		}
	}
	
	private void insertJsonPing(String jsonObject, SQLiteDatabase db) {		
		// Create a new map of values, where column names are the keys
		UUID uuid = UUID.randomUUID();
		ContentValues values = new ContentValues();
		values.put(MdxPingTable.COLUMN_NAME_REPORT_ID, uuid.toString());
		values.put(MdxPingTable.COLUMN_NAME_JSON_REPORT, jsonObject);
		values.put(MdxPingTable.COLUMN_NAME_CREATED_TIME, mDateFormat.format(new Date()));

		// Insert the new row, returning the primary key value of the new row
		long newRowId = db.insert(MdxPingTable.TABLE_NAME, null, values);

		// check, if inserting successfully
		if (newRowId == -1) {
			// The failure is only logged; the caller is not told.
			Log.e(TAG, "Error Insert");

		} else {
			Log.d(TAG, "" + newRowId);
		}
		
	
	}
	
	private void insertJsonTrx(String jsonObject, SQLiteDatabase db) {		
		// Create a new map of values, where column names are the keys
		UUID uuid = UUID.randomUUID();
		ContentValues values = new ContentValues();
		values.put(MdxTrxTable.COLUMN_NAME_REPORT_ID, uuid.toString());
		values.put(MdxTrxTable.COLUMN_NAME_JSON_REPORT, jsonObject);
		values.put(MdxTrxTable.COLUMN_NAME_CREATED_TIME, mDateFormat.format(new Date()));

		// Insert the new row, returning the primary key value of the new row
		long newRowId = db.insert(MdxTrxTable.TABLE_NAME, null, values);

		// check, if inserting successfully
		if (newRowId == -1) {
			Log.e(TAG, "Error Insert");
		}
	
	}

	/**
	 * Returns _id, report_id and json_report only; created_time is not included, unlike the
	 * transaction query.
	 */
	private Cursor getDataPing(SQLiteDatabase db) {
		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = {
		    MdxPingTable._ID,
		    MdxPingTable.COLUMN_NAME_REPORT_ID,
		    MdxPingTable.COLUMN_NAME_JSON_REPORT
		    };

		// How you want the results sorted in the resulting Cursor
		String sortOrder =
			    MdxPingTable.COLUMN_NAME_REPORT_ID + " DESC";

		Cursor c = db.query(
			MdxPingTable.TABLE_NAME,  // The table to query
		    projection,                               // The columns to return
		    null,                                // The columns for the WHERE clause
		    null,                            // The values for the WHERE clause
		    null,                                     // don't group the rows
		    null,                                     // don't filter by row groups
		    sortOrder                                 // The sort order
		    );
		
		return c;
	}
	
	private Cursor getDataTrx(SQLiteDatabase db) {
		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = {
		    MdxTrxTable._ID,
		    MdxTrxTable.COLUMN_NAME_REPORT_ID,
		    MdxTrxTable.COLUMN_NAME_JSON_REPORT,
		    MdxTrxTable.COLUMN_NAME_CREATED_TIME
		    };

		// How you want the results sorted in the resulting Cursor
		String sortOrder =
			MdxTrxTable.COLUMN_NAME_REPORT_ID + " DESC";

		Cursor c = db.query(
				MdxTrxTable.TABLE_NAME,  // The table to query
		    projection,                               // The columns to return
		    null,                                // The columns for the WHERE clause
		    null,                            // The values for the WHERE clause
		    null,                                     // don't group the rows
		    null,                                     // don't filter by row groups
		    sortOrder                                 // The sort order
		    );
		
		return c;
	}

	/* Inner class that defines the table contents */
	public static class MdxContract {
	    public MdxContract() {}

	    /* Inner class that defines the table contents */
	    public abstract class MdxPingTable implements BaseColumns {
	        public static final String TABLE_NAME = "ping_report";
	        
	        public static final String COLUMN_NAME_REPORT_ID = "report_id";
	        public static final String COLUMN_NAME_JSON_REPORT = "json_report";
	        public static final String COLUMN_NAME_CREATED_TIME = "created_time";
	    }
	    
	    public abstract class MdxTrxTable implements BaseColumns {
	        public static final String TABLE_NAME = "trx_report";
	        
	        public static final String COLUMN_NAME_REPORT_ID = "report_id";
	        public static final String COLUMN_NAME_JSON_REPORT = "json_report";
	        public static final String COLUMN_NAME_CREATED_TIME = "created_time";
	    }
	}
}
