/*
 * Caches a user's name and profile picture in the user_avatar table, where callers pick rows by
 * user_id. insert always adds a row. checkRowUserAvatar counts the rows for an id, and
 * updateUserAvatar reports whether any row changed, so a caller can choose between inserting and
 * updating. getUser reads the first match back into a UserAvatar.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.gallador.db.model.UserAvatar;

public class UserAvatarContract implements Contract{
	
	private final static String SQL_CREATE_USER_AVATAR = "create table if not exists "+ UserAvatarColumn.DATABASE_TABLE + " ("
			+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ UserAvatarColumn.USER_ID + " TEXT, "
			+ UserAvatarColumn.NAME + " TEXT, "
			+ UserAvatarColumn.PROFILE_PICTURE + " TEXT );";
	
	/**
	 * Any version change drops this table and recreates it empty.
	 */
	private final static String SQL_DROP_USER_TRACKING ="DROP TABLE IF EXISTS " + UserAvatarColumn.DATABASE_TABLE;
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_USER_AVATAR);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DROP_USER_TRACKING);
		onCreate(db);
	}
	
	/**
	 * No check for an existing user_id is made, so two calls for one user leave two rows, and
	 * getUser then reads only the first.
	 */
	public void insert(SQLiteDatabase db, UserAvatar userAvatar) {
		ContentValues datas = new ContentValues();

		datas.put(UserAvatarColumn.USER_ID, userAvatar.getUserId());
		datas.put(UserAvatarColumn.NAME, userAvatar.getName());
		datas.put(UserAvatarColumn.PROFILE_PICTURE, userAvatar.getProfPic());

		db.insert(UserAvatarColumn.DATABASE_TABLE, null, datas);
	}
	
	public UserAvatar getUser(SQLiteDatabase db, String userId) {
		
		String query = "select * from " + UserAvatarColumn.DATABASE_TABLE + " where "
				+ UserAvatarColumn.USER_ID + " = ? ";

		Cursor c  = db.rawQuery(query, new String[]{String.valueOf(userId)});
		UserAvatar userAvatar = new UserAvatar();
		// With no match the method still returns a new, empty UserAvatar rather than null. With
		// several matches it fills the object from the first row only.
		if (c.getCount() > 0) {

			c.moveToFirst();
			userAvatar.setUserId(c.getString(c.getColumnIndex(UserAvatarColumn.USER_ID)));
			userAvatar.setName(c.getString(c.getColumnIndex(UserAvatarColumn.NAME)));
			userAvatar.setProfPic(c.getString(c.getColumnIndex(UserAvatarColumn.PROFILE_PICTURE)));

		}

		c.close();
		return userAvatar;
	}

	/**
	 * count(*) returns one row, which is read as text and parsed back, so '2' becomes 2 for a user
	 * stored twice.
	 */
	public Integer checkRowUserAvatar(SQLiteDatabase db, String userId) {
		String size = "";
		String sql = "select count(*) from " + UserAvatarColumn.DATABASE_TABLE + " WHERE " + UserAvatarColumn.USER_ID + " = ?";

		try {
			Cursor cursor  =db.rawQuery(sql, new String[]{String.valueOf(userId)});

			cursor.moveToFirst();
			if (cursor != null ) {
				do {
					size = cursor.getString(0);

				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			Log.d(UserAvatarColumn.TAG, e.toString());
		}
		Log.d(UserAvatarColumn.TAG, "size user avatar: " + size);
		return Integer.parseInt(size);
	}
	
	public boolean updateUserAvatar(SQLiteDatabase db,UserAvatar userAvatar){
		ContentValues data = new ContentValues();
		data.put(UserAvatarColumn.USER_ID, userAvatar.getUserId());
		data.put(UserAvatarColumn.NAME, userAvatar.getName());
		data.put(UserAvatarColumn.PROFILE_PICTURE, userAvatar.getProfPic());
		// update returns the number of rows changed, so true means at least one row already had
		// this user_id. Every such row gets the same values.
		return db.update(UserAvatarColumn.DATABASE_TABLE, data, UserAvatarColumn.USER_ID +" = ?", new String[]{String.valueOf(userAvatar.getUserId())}) > 0;
	}
	
	public static abstract class UserAvatarColumn implements BaseColumns{
		public final static String DATABASE_TABLE = "user_avatar";
		private final static String KEY_ID ="_id";
		public final static String USER_ID = "user_id";
		public final static String NAME = "name";
		public final static String PROFILE_PICTURE = "profile_picture";
		private static final String TAG = "DBHelperUserAvatar";
		
	}
	
}
