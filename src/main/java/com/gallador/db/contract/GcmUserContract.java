/*
 * Keeps a local SQLite table of rows that each hold a device ID, a user name and a token, and
 * plugs into the Contract create and upgrade hooks. Each method is handed an already open
 * SQLiteDatabase, so the class holds no connection or state of its own. update and isAny both find
 * rows by the device_id column. insert adds a new row without checking whether that device ID is
 * already present.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class GcmUserContract implements Contract {
	/**
	 * Every data column is TEXT and only _id is an integer key; IF NOT EXISTS lets onCreate run
	 * again on an existing database without error.
	 */
	private final String SQL_CREATE_GCM_USER = "CREATE TABLE IF NOT EXISTS "
			+ GcmUser.TABLE_NAME
			+ " ( "
			+ GcmUser._ID
			+ " INTEGER PRIMARY KEY, "
			+ GcmUser.COLUMN_NAME_DEVICE_ID
			+ " TEXT, "
			+ GcmUser.COLUMN_NAME_USERNAME
			+ " TEXT, "
			+ GcmUser.COLUMN_NAME_TOKEN
			+ " TEXT )";
	
	private final String SQL_DROP_GCM_USER = "DROP TABLE IF EXISTS " + GcmUser.TABLE_NAME;
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_GCM_USER);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table before recreating it, so every stored device and
		// token row is lost on upgrade.
		db.execSQL(SQL_DROP_GCM_USER);
		onCreate(db);
	}
	
	public long insert(SQLiteDatabase db, String deviceId, String userName, String token){
		ContentValues contentValues = new ContentValues();
		contentValues.put(GcmUser.COLUMN_NAME_DEVICE_ID, deviceId);
		contentValues.put(GcmUser.COLUMN_NAME_USERNAME, userName);
		contentValues.put(GcmUser.COLUMN_NAME_TOKEN, token);
		
		// SQLiteDatabase.insert returns the new row ID, or -1 if the insert failed.
		long result = db.insert(GcmUser.TABLE_NAME, null, contentValues);
		return result;
	}
	
	/**
	 * Sets the token on every row whose device_id equals deviceId and returns how many rows
	 * changed; the result is 0 when no row has that device ID.
	 */
	public int update(SQLiteDatabase db, String deviceId, String token){
		ContentValues values = new ContentValues();
		values.put(GcmUser.COLUMN_NAME_TOKEN, token);
		// Which row to update, based on the device ID
		String selection = GcmUser.COLUMN_NAME_DEVICE_ID + " = ?";
		String[] selectionArgs = { deviceId };
		
		int count = db.update(GcmUser.TABLE_NAME, values, selection,
		    selectionArgs);
		
		return count;
	}
	
	public boolean isAny(SQLiteDatabase db, String deviceId){
		Cursor c = getCursor(db, deviceId);
		try {
			// The finally block closes the cursor even if getCount throws, so isAny never leaks
			// the cursor it opened.
			return (c.getCount() > 0) ? true : false;
		} finally {
			c.close();
		}
	}
	
	/**
	 * Only device_id is projected, which is enough for an existence check; the caller owns the
	 * returned cursor and must close it.
	 */
	public Cursor getCursor(SQLiteDatabase db, String deviceId){
		String[] projection = { GcmUser.COLUMN_NAME_DEVICE_ID };
		String selection = GcmUser.COLUMN_NAME_DEVICE_ID + " = ?";
		String[] selectionArgs = { deviceId };
		
		Cursor c = db.query(GcmUser.TABLE_NAME, projection, selection,
		    selectionArgs, null, null, null);
		
		return c;
	}
	
	/**
	 * Returns every column of every row unfiltered; the caller must close the cursor.
	 */
	public Cursor getAllAccount(SQLiteDatabase db){
		Cursor c = db.rawQuery("select * from "+GcmUser.TABLE_NAME, null);
		
		return c;
	}
	
	/* Inner class that defines the table contents */
	public static abstract class GcmUser implements BaseColumns {
		public static final String TABLE_NAME = "gcm_user";
		public static final String COLUMN_NAME_DEVICE_ID = "device_id";
		public static final String COLUMN_NAME_USERNAME = "username_id";
		public static final String COLUMN_NAME_TOKEN = "token";
	}

}
