/*
 * Stores group members in the rombongan_member table. update and checkRowRombonganMember treat the
 * user_id and rombongan_id pair as a key, though the schema enforces no uniqueness. Each method
 * works on the SQLiteDatabase passed in; insert and update write the same seven columns, and the
 * read method maps rows back into RombonganMember objects. RombonganContract.getListRombongan
 * queries this table directly through the public RombonganMemColumn names, so renaming a column
 * here changes that query too.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.gallador.db.model.RombonganMember;

import java.util.ArrayList;

public class RombonganMemberContract implements Contract {
	
	/**
	 * Every column but _id is TEXT, including status and is_moderator; RombonganContract compares
	 * status with the text '1'.
	 */
	private static final String SQL_CREATE_ROMBONGAN_MEMBER = "create table if not exists "
																																	+ RombonganMemColumn.DATABASE_TABLE
																																	+ " ("
																																	+ // rombongan member
																																	// table
																																	RombonganMemColumn.KEY_ID
																																	+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
																																	+ RombonganMemColumn.USER_ID
																																	+ " TEXT, "
																																	+ RombonganMemColumn.ROMBONGAN_ID
																																	+ " TEXT, "
																																	+ RombonganMemColumn.NAME
																																	+ " TEXT, "
																																	+ RombonganMemColumn.PROFPIC
																																	+ " TEXT, "
																																	+ RombonganMemColumn.STATUS
																																	+ " TEXT, "
																																	+ RombonganMemColumn.IS_MODERATOR
																																	+ " TEXT, "
																																	+ RombonganMemColumn.DATE_ADD
																																	+ " TEXT );";
	
	/**
	 * Used only by onUpgrade.
	 */
	private final String SQL_DROP_ROMBONGAN_MEMBER = "DROP TABLE IF EXISTS "+RombonganMemColumn.DATABASE_TABLE;

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(SQL_CREATE_ROMBONGAN_MEMBER);
	}

	/**
	 * Runs on any version change, so every stored member is lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		/**
         * drop and recreate the table on version upgrade
         */
		database.execSQL(SQL_DROP_ROMBONGAN_MEMBER);
        onCreate(database);
	}
	
	/**
	 * The public constants are also used by RombonganContract; TAG has the same text as
	 * RombonganColumn.TAG.
	 */
	public abstract static class RombonganMemColumn implements BaseColumns  {
		private static final String KEY_ID = "_id";
		
		public static final String DATABASE_TABLE = "rombongan_member"; // table rombongan member
		private static final String TAG = "DBHelperRombongan";
		
		public static final String USER_ID = "user_id";
		public static final String ROMBONGAN_ID = "rombongan_id";
		public static final String NAME = "name";
		public static final String PROFPIC = "profpic";
		public static final String STATUS = "status";
		public static final String IS_MODERATOR = "is_moderator";
		public static final String DATE_ADD = "date_add";
		
	}
	
	/**
	 * Always adds a row, so a second row for the same user and group would then be matched by both
	 * update and the two-key deleteRow.
	 */
	public void insert(SQLiteDatabase database, RombonganMember rombonganMember) {
		 ContentValues datas = new ContentValues();
		 datas.put(RombonganMemColumn.USER_ID, rombonganMember.getUserId());	
		 datas.put(RombonganMemColumn.ROMBONGAN_ID, rombonganMember.getRombonganId());
		 datas.put(RombonganMemColumn.NAME, rombonganMember.getName());
		 datas.put(RombonganMemColumn.PROFPIC, rombonganMember.getProfPic());
		 datas.put(RombonganMemColumn.STATUS, rombonganMember.getStatus());
		 datas.put(RombonganMemColumn.IS_MODERATOR, rombonganMember.getIsModerator());
		 datas.put(RombonganMemColumn.DATE_ADD, rombonganMember.getDateAdd());
		 database.insert(RombonganMemColumn.DATABASE_TABLE, null, datas);		
	}
	
	/**
	 * Removes the members of every group and returns how many rows went.
	 */
	public int deleteAll(SQLiteDatabase database) { 
		Log.d(RombonganMemColumn.TAG, "delete all member");
		return database.delete(RombonganMemColumn.DATABASE_TABLE, null, null); // delete all rows
	} 

	/**
	 * Takes only the group id, so every member of that group is removed; the three-argument
	 * overload below narrows this to one user.
	 */
	public int deleteRow(SQLiteDatabase database, String rombonganId) { 
		Log.d(RombonganMemColumn.TAG, "deleteRombonganMember");
		return database.delete(RombonganMemColumn.DATABASE_TABLE, RombonganMemColumn.ROMBONGAN_ID + " = ?", new String[] { rombonganId }); // delete all members of the rombongan
	}

	/**
	 * Removes this user's rows of the given rombongan and returns how many were removed.
	 */
	public int deleteRow(SQLiteDatabase database, String rombonganId, String userId) {
		// Both keys must match, and unlike the other overloads nothing is logged.
		return database.delete(RombonganMemColumn.DATABASE_TABLE, RombonganMemColumn.ROMBONGAN_ID + " = ? AND " + RombonganMemColumn.USER_ID + " = ?", new String[] { rombonganId, userId });
	}
	
	/**
	 * Matches on the user_id and rombongan_id pair and writes both back unchanged, along with the
	 * other five columns. Returns true when at least one row matched. A null id becomes the text
	 * "null" via String.valueOf, so it matches no row whose id is NULL.
	 */
	public boolean update(SQLiteDatabase database, RombonganMember rombonganMember) {
		ContentValues datas = new ContentValues();
		 datas.put(RombonganMemColumn.ROMBONGAN_ID, rombonganMember.getRombonganId());
		 datas.put(RombonganMemColumn.USER_ID, rombonganMember.getUserId());
		 datas.put(RombonganMemColumn.NAME, rombonganMember.getName());
		 datas.put(RombonganMemColumn.PROFPIC, rombonganMember.getProfPic());
		 datas.put(RombonganMemColumn.STATUS, rombonganMember.getStatus());
		 datas.put(RombonganMemColumn.IS_MODERATOR, rombonganMember.getIsModerator());
		 datas.put(RombonganMemColumn.DATE_ADD, rombonganMember.getDateAdd());
        
         return database.update(RombonganMemColumn.DATABASE_TABLE, datas, RombonganMemColumn.USER_ID + "=? AND " + RombonganMemColumn.ROMBONGAN_ID + "=?", new String[] { String.valueOf(rombonganMember.getUserId()), String.valueOf(rombonganMember.getRombonganId()) }) > 0;
    }
	
	/**
	 * count(*) gives one row, read once as text and parsed. A result of 0 means the user is not
	 * stored for that group, and a number above 1 shows duplicate rows.
	 */
	public Integer checkRowRombonganMember(SQLiteDatabase database,String rombonganId, String userId) { 
		String sql = "select count(*) from " + RombonganMemColumn.DATABASE_TABLE + " WHERE "+ RombonganMemColumn.ROMBONGAN_ID +" = ? AND "+RombonganMemColumn.USER_ID+" = ?";
	    String size = "";
	    try {
	    	Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(rombonganId), String.valueOf(userId) });
	        cursor.moveToFirst();
	        if (cursor != null) {
	        	do {  
	                size = cursor.getString(0);  
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	    }catch(Exception e){
	    	Log.d(RombonganMemColumn.TAG, e.toString());
	    }
	        
	    return Integer.parseInt(size); 
	}
	
	/**
	 * Returns every member regardless of status, newest date_add first; RombonganContract's
	 * summary, by contrast, counts only status '1'.
	 */
	public ArrayList<RombonganMember> getListRombonganMember(SQLiteDatabase database, String rombonganId) {
		ArrayList<RombonganMember> listRombonganMember = new ArrayList<RombonganMember>();
		String query = "select * from " + RombonganMemColumn.DATABASE_TABLE + " WHERE "+ RombonganMemColumn.ROMBONGAN_ID +" = ? ORDER BY " + RombonganMemColumn.DATE_ADD + " DESC";
        Cursor c = database.rawQuery(query, new String[] { String.valueOf(rombonganId) });
        while (c.moveToNext()) {
        	// getCount is the total member count and is logged once per row.
        	Log.d(RombonganMemColumn.TAG, "member count: " + c.getCount());
        	RombonganMember member = new RombonganMember();
        	member.setRombonganId(c.getString(c.getColumnIndex(RombonganMemColumn.ROMBONGAN_ID)));
        	member.setUserId(c.getString(c.getColumnIndex(RombonganMemColumn.USER_ID)));
        	member.setName(c.getString(c.getColumnIndex(RombonganMemColumn.NAME)));
        	member.setProfPic(c.getString(c.getColumnIndex(RombonganMemColumn.PROFPIC)));
        	// status and is_moderator are stored as text but read with getInt, so SQLite converts
        	// them; for example, "1" becomes 1.
        	member.setStatus(c.getInt(c.getColumnIndex(RombonganMemColumn.STATUS)));
        	member.setIsModerator(c.getInt(c.getColumnIndex(RombonganMemColumn.IS_MODERATOR)));
        	member.setDateAdd(c.getString(c.getColumnIndex(RombonganMemColumn.DATE_ADD)));
        	
        	listRombonganMember.add(member);
        }
        
        c.close();
        return listRombonganMember;
	} 

}
