/*
 * Holds location reports for a rombongan in the rombongan_tracking table, one row per
 * RombonganTracking passed to insert. Rows can be removed all at once, for one rombongan, or for
 * one user within a rombongan, and each delete returns how many rows it removed.
 * getListRombonganTracking reads one rombongan's reports ordered by trackingTime descending. It
 * joins rombongan_member to add each user's profile picture. Coordinates and times are stored as
 * TEXT.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.gallador.db.model.RombonganTracking;

import java.util.ArrayList;

public class TrackingContract implements Contract{
	
	/**
	 * No column is unique apart from _id, so repeated inserts of the same report are kept as
	 * separate rows.
	 */
	private final static String SQL_CREATE_TRACKING = "create table if not exists "+ TrackingColumn.DATABASE_TABLE + " ("
			+ "_id"+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ TrackingColumn.TRACKING_ID+" TEXT, "
			+ TrackingColumn.ROMBONGAN_ID+ " TEXT, "
			+ TrackingColumn.USER_ID+" TEXT, "
			+ TrackingColumn.NAME+" TEXT, "
			+ TrackingColumn.LAT+" TEXT, "
			+ TrackingColumn.LNG+" TEXT, "
			+ TrackingColumn.LOCATION_DESC+ " TEXT, "
			+ TrackingColumn.LOCATION_PROVIDER+" TEXT, "
			+ TrackingColumn.TRACKING_TIME+ " TEXT );";
			
	private final static String SQL_DROP_TRACKING ="DROP TABLE IF EXISTS " + TrackingColumn.DATABASE_TABLE;
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TRACKING);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every stored report before the table is recreated empty.
		db.execSQL(SQL_DROP_TRACKING);
		onCreate(db);
	}
	
	
	/**
	 * Every call adds a row. Nothing checks for an existing trackingId, and _id is left to the
	 * autoincrement.
	 */
	public void insert(SQLiteDatabase db, RombonganTracking tracking) {
		ContentValues datas = new ContentValues();

		datas.put(TrackingColumn.TRACKING_ID, tracking.getTrackingId());
		datas.put(TrackingColumn.ROMBONGAN_ID, tracking.getRombonganId());
		datas.put(TrackingColumn.USER_ID, tracking.getUserId());
		datas.put(TrackingColumn.NAME, tracking.getName());
		datas.put(TrackingColumn.LAT, tracking.getLat());
		datas.put(TrackingColumn.LNG, tracking.getLng());
		datas.put(TrackingColumn.LOCATION_DESC, tracking.getLocationDescription());
		datas.put(TrackingColumn.LOCATION_PROVIDER, tracking.getLocationProvider());
		datas.put(TrackingColumn.TRACKING_TIME, tracking.getTrackingTime());
		db.insert(TrackingColumn.DATABASE_TABLE, null, datas);
	}
	
	public int deleteAll(SQLiteDatabase db) {
		// A null where clause makes delete remove every row and return their count, for example 5
		// for five stored reports.
		return db.delete(TrackingColumn.DATABASE_TABLE, null, null);
	}
	/**
	 * Removes the reports of one rombongan for every user and returns how many rows went; 0 means
	 * none matched.
	 */
	public int deleteRow(SQLiteDatabase db, String idRombongan) {
		return db.delete(TrackingColumn.DATABASE_TABLE, TrackingColumn.ROMBONGAN_ID+" = ?", new String[]{idRombongan});
	}

	/**
	 * Removes the tracking rows of one user in the given rombongan.
	 */
	public int deleteRow(SQLiteDatabase db, String idRombongan, String userId) {
		return db.delete(TrackingColumn.DATABASE_TABLE, TrackingColumn.ROMBONGAN_ID+" = ? AND "+TrackingColumn.USER_ID+" = ?", new String[]{idRombongan, userId});
	}

	/**
	 * ORDER BY on a TEXT column compares characters, so '9' sorts after '10'. Reports come out
	 * newest first only if trackingTime is written in a form that sorts as text, such as
	 * fixed-width digits.
	 */
	public ArrayList<RombonganTracking> getListRombonganTracking(SQLiteDatabase db, String rombonganId) {
		ArrayList<RombonganTracking> listRombonganTracking = new ArrayList<RombonganTracking>();
		// joins the member table for the profile picture of each tracked user
		String query = "SELECT * FROM " + TrackingColumn.DATABASE_TABLE +
				" LEFT JOIN rombongan_member ON " + TrackingColumn.DATABASE_TABLE + "." + TrackingColumn.ROMBONGAN_ID +
				" = rombongan_member.rombongan_id AND " + TrackingColumn.DATABASE_TABLE + "." + TrackingColumn.USER_ID +
				" = rombongan_member.user_id WHERE " + TrackingColumn.ROMBONGAN_ID +" = ?" +
				" ORDER BY " + TrackingColumn.TRACKING_TIME + " DESC";
		// A LEFT JOIN keeps reports whose user has no matching member row, and for those the
		// member columns come back null. A user with two matching member rows makes each report
		// appear twice.
		Cursor c = db.rawQuery(query, new String[]{String.valueOf(rombonganId)});
		while (c.moveToNext()) {
			// getCount is the size of the whole result, so this logs the same number once per row.
			Log.d(TrackingColumn.TAG, "member count: " + c.getCount());
			RombonganTracking member = new RombonganTracking();
			member.setTrackingId(c.getString(c.getColumnIndex(TrackingColumn.TRACKING_ID)));
			member.setRombonganId(c.getString(c.getColumnIndex(TrackingColumn.ROMBONGAN_ID)));
			member.setUserId(c.getString(c.getColumnIndex(TrackingColumn.USER_ID)));
			member.setName(c.getString(c.getColumnIndex(TrackingColumn.NAME)));
			member.setLat(c.getString(c.getColumnIndex(TrackingColumn.LAT)));
			member.setLng(c.getString(c.getColumnIndex(TrackingColumn.LNG)));
			member.setLocationDescription(c.getString(c.getColumnIndex(TrackingColumn.LOCATION_DESC)));
			member.setLocationProvider(c.getString(c.getColumnIndex(TrackingColumn.LOCATION_PROVIDER)));
			member.setTrackingTime(c.getString(c.getColumnIndex(TrackingColumn.TRACKING_TIME)));
			// profpic is read by name from the joined member columns, not from this table's own
			// columns.
			member.setProfPic(c.getString(c.getColumnIndex("profpic")));

			listRombonganTracking.add(member);
		}
		c.close();

		return listRombonganTracking;
	}
	
	/**
	 * KEY_ID and TAG are private; TAG labels this contract's log lines.
	 */
	public static abstract class TrackingColumn implements BaseColumns{
		public final static String DATABASE_TABLE = "rombongan_tracking";
		private final static String KEY_ID ="_id";
		public final static String TRACKING_ID = "trackingId";
		public final static String ROMBONGAN_ID = "rombonganId";
		public final static String USER_ID ="userId";
		public final static String NAME = "name";
		public final static String LAT = "lat";
		public final static String LNG = "lng";
		public final static String LOCATION_DESC = "locationDescription";
		public final static String LOCATION_PROVIDER = "locationProvider";
		public final static String TRACKING_TIME = "trackingTime";
		public final static String PROFPIC = "profPic";
		private static final String TAG = "DBHelperTracking";
		
	}
	
}
