/*
 * Stores groups in the rombongan table and reads them back as Rombongan objects, with each method
 * acting on the SQLiteDatabase the caller supplies. Rows are looked up by the text rombongan_id,
 * which the schema does not make unique. insert always adds a row, while update, deleteRow and
 * checkRowRombongan act on or count every row with that id. getListRombongan also queries the
 * rombongan_member table through RombonganMemberContract's column names, so that table must exist
 * before listing.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.gallador.db.model.Rombongan;

import java.util.ArrayList;

public class RombonganContract implements Contract {
	
	/**
	 * Run only by onUpgrade; it leaves the member table alone.
	 */
	private final String SQL_DROP_ROMBONGAN = "DROP TABLE IF EXISTS rombongan";
	
	/**
	 * All data columns are TEXT, so ordering by created_time is a string comparison.
	 */
	private static final String SQL_CREATE_ROMBONGAN = "create table if not exists rombongan (" + // rombongan table
			RombonganColumn.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			RombonganColumn.ROMBONGAN_ID + " TEXT, " +
			RombonganColumn.ROMBONGAN_NAME + " TEXT, " +
			RombonganColumn.CREATED_BY + " TEXT, " +
			RombonganColumn.CREATED_TIME + " TEXT, " +
			RombonganColumn.UPDATED_TIME + " TEXT, " +
			RombonganColumn.CREATOR_NAME + " TEXT, " +
			RombonganColumn.CREATOR_PROFPIC + " TEXT );";

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(SQL_CREATE_ROMBONGAN);
	}

	/**
	 * Drops every stored group on any version change; member rows live in another table and are
	 * untouched here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		/**
         * drop and recreate the table on version upgrade
         */
		database.execSQL(SQL_DROP_ROMBONGAN);
        onCreate(database);
	}
	
	/**
	 * TAG carries the same text as the tag in RombonganMemColumn, so log lines from both tables
	 * appear under one tag.
	 */
	public abstract static class RombonganColumn implements BaseColumns  {
		private static final String KEY_ID = "_id";
		 
		public static final String DATABASE_TABLE = "rombongan"; // table rombongan
		private static final String TAG = "DBHelperRombongan";
		
		public static final String ROMBONGAN_ID = "rombongan_id";
		public static final String ROMBONGAN_NAME = "rombongan_name";
		public static final String CREATED_BY = "created_by";
		public static final String CREATED_TIME = "created_time";
		public static final String UPDATED_TIME = "updated_time";
		public static final String CREATOR_NAME = "creator_name";
		public static final String CREATOR_PROFPIC = "creator_profpic";
		
	}
	
	/**
	 * Adds a row even if one with the same rombongan_id already exists; checkRowRombongan tells
	 * the two cases apart. The new row id from insert is ignored.
	 */
	public void insert(SQLiteDatabase database, Rombongan rombongan) {
		 ContentValues datas = new ContentValues();
		 datas.put(RombonganColumn.ROMBONGAN_ID, rombongan.getRombonganId());
		 datas.put(RombonganColumn.ROMBONGAN_NAME, rombongan.getRombonganName());
		 datas.put(RombonganColumn.CREATED_BY, rombongan.getCreatedBy());
		 datas.put(RombonganColumn.CREATED_TIME, rombongan.getCreatedTime());
		 datas.put(RombonganColumn.UPDATED_TIME, rombongan.getUpdatedTime());
		 datas.put(RombonganColumn.CREATOR_NAME, rombongan.getCreatorName());
		 datas.put(RombonganColumn.CREATOR_PROFPIC, rombongan.getCreatorProfpic());
		 database.insert(RombonganColumn.DATABASE_TABLE, null, datas);		
	}
	
	/**
	 * Returns the number of rows removed; the members of those groups remain in rombongan_member.
	 */
	public int deleteAll(SQLiteDatabase database) { 
		Log.d(RombonganColumn.TAG, "delete all rombongan"); 
		return database.delete(RombonganColumn.DATABASE_TABLE, null, null); // delete all rows
	} 

	/**
	 * Deletes every row with this rombongan_id and returns their count, which is 0 when none
	 * matched; the group's members are not removed here.
	 */
	public int deleteRow(SQLiteDatabase database, String id) { 
		Log.d(RombonganColumn.TAG, "deleteARombongan"); 
		return database.delete(RombonganColumn.DATABASE_TABLE, RombonganColumn.ROMBONGAN_ID + " = ?", new String[] { id }); // delete one row
	}
	
	/**
	 * Only five columns are written, so creator_name and creator_profpic keep their stored values.
	 * rombongan_id is written back unchanged because it is also the match key. Returns true when
	 * at least one row matched.
	 */
	public boolean update(SQLiteDatabase database, Rombongan rombongan) {
		ContentValues datas = new ContentValues();
		datas.put(RombonganColumn.ROMBONGAN_ID, rombongan.getRombonganId());
		datas.put(RombonganColumn.ROMBONGAN_NAME, rombongan.getRombonganName());
		datas.put(RombonganColumn.CREATED_BY, rombongan.getCreatedBy());
		datas.put(RombonganColumn.CREATED_TIME, rombongan.getCreatedTime());
		datas.put(RombonganColumn.UPDATED_TIME, rombongan.getUpdatedTime());
        
         return database.update(RombonganColumn.DATABASE_TABLE, datas, RombonganColumn.ROMBONGAN_ID + "=?", new String[] { String.valueOf(rombongan.getRombonganId()) })>0;
    }
	
	/**
	 * count(*) yields exactly one row, so the loop reads a single value. getString(0) returns the
	 * count as text, for example "2", which parseInt turns into 2; a result of 0 means no row has
	 * that id.
	 */
	public Integer checkRowRombongan(SQLiteDatabase database, String idRombongan) { 
		String sql = "select count(*) from " + RombonganColumn.DATABASE_TABLE + " WHERE "+RombonganColumn.ROMBONGAN_ID+" = ?";
	    String size = "";
	    try {
	    	Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(idRombongan) });
	        cursor.moveToFirst();
	        if (cursor != null) {
	        	do {  
	                size = cursor.getString(0);  
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	    }catch(Exception e){
	    	Log.d(RombonganColumn.TAG, e.toString());
	    }
	        
	    return Integer.parseInt(size); 
	}
	
	/**
	 * Lists groups newest created_time first. For each group, a second query collects its members
	 * from rombongan_member, so n groups cost n + 1 queries.
	 */
	public ArrayList<Rombongan> getListRombongan(SQLiteDatabase database) {
		ArrayList<Rombongan> listRombongan = new ArrayList<Rombongan>();
		String query = "select * from " + RombonganColumn.DATABASE_TABLE + " ORDER BY " + RombonganColumn.CREATED_TIME + " DESC";
        Cursor c = database.rawQuery(query, null);
        while (c.moveToNext()) {
        	// getCount is the total number of groups, so the same value is logged once per row.
        	Log.d(RombonganColumn.TAG, "rombongan count: " + c.getCount());
        	Rombongan rombongan = new Rombongan();
        	rombongan.setRombonganId(c.getString(c.getColumnIndex(RombonganColumn.ROMBONGAN_ID)));
        	rombongan.setRombonganName(c.getString(c.getColumnIndex(RombonganColumn.ROMBONGAN_NAME)));
        	rombongan.setCreatedBy(c.getString(c.getColumnIndex(RombonganColumn.CREATED_BY)));
        	rombongan.setCreatedTime(c.getString(c.getColumnIndex(RombonganColumn.CREATED_TIME)));
        	rombongan.setUpdatedTime(c.getString(c.getColumnIndex(RombonganColumn.UPDATED_TIME)));
        	rombongan.setCreatorName(c.getString(c.getColumnIndex(RombonganColumn.CREATOR_NAME)));
        	rombongan.setCreatorProfpic(c.getString(c.getColumnIndex(RombonganColumn.CREATOR_PROFPIC)));
        	
        	// names of the active members (status 1) of this rombongan
        	ArrayList<String> memberNameArray = new ArrayList<String>();
        	// Only members whose status is the text '1' are included, newest date_add first, keyed
        	// by the current group's rombongan_id.
        	String sql = "select * from " + RombonganMemberContract.RombonganMemColumn.DATABASE_TABLE + " WHERE "+ RombonganMemberContract.RombonganMemColumn.ROMBONGAN_ID +" = ? AND "+RombonganMemberContract.RombonganMemColumn.STATUS+" = '1' ORDER BY " + RombonganMemberContract.RombonganMemColumn.DATE_ADD + " DESC";
        	Cursor c2 = database.rawQuery(sql, new String[] { String.valueOf(c.getString(c.getColumnIndex(RombonganColumn.ROMBONGAN_ID))) });
        	
        	while (c2.moveToNext()) {
        		memberNameArray.add(c2.getString(c2.getColumnIndex(RombonganMemberContract.RombonganMemColumn.NAME)));
            }
        	// Members named "x" and "y" give summary "x, y" and count "2"; a group with no
        	// matching members gets "" and "0".
        	rombongan.setMemberSummary(TextUtils.join(", ", memberNameArray));
        	rombongan.setMemberCount(String.valueOf(c2.getCount()));
        	// Each inner cursor is closed before the loop moves to the next group.
        	c2.close();
        	
        	listRombongan.add(rombongan);
        }
        
        c.close();
        
        return listRombongan;
	} 
	
	/**
	 * With no matching row this returns an empty Rombongan rather than null; with several matches,
	 * only the first row is read. Member summary and count are not filled here.
	 */
	public Rombongan getOneRombongan(SQLiteDatabase database, String idRombongan) { 
		String query = "select * from " + RombonganColumn.DATABASE_TABLE + " where "+RombonganColumn.ROMBONGAN_ID+" = ? ";
        Cursor c = database.rawQuery(query, new String[] { String.valueOf(idRombongan) });
        Rombongan rombongan = new Rombongan();
        
        if(c.getCount() > 0) {
        	c.moveToFirst();
	        rombongan.setRombonganId(c.getString(c.getColumnIndex(RombonganColumn.ROMBONGAN_ID)));
	    	rombongan.setRombonganName(c.getString(c.getColumnIndex(RombonganColumn.ROMBONGAN_NAME)));
	    	rombongan.setCreatedBy(c.getString(c.getColumnIndex(RombonganColumn.CREATED_BY)));
	    	rombongan.setCreatedTime(c.getString(c.getColumnIndex(RombonganColumn.CREATED_TIME)));
	    	rombongan.setUpdatedTime(c.getString(c.getColumnIndex(RombonganColumn.UPDATED_TIME)));
	    	rombongan.setCreatorName(c.getString(c.getColumnIndex(RombonganColumn.CREATOR_NAME)));
	    	rombongan.setCreatorProfpic(c.getString(c.getColumnIndex(RombonganColumn.CREATOR_PROFPIC)));
        }
        
        c.close();
        
        return rombongan;
	} 

}
