/*
 * Stores user messages in the message_user table, each with a message id, a topic and text. Unlike
 * the other contracts, the lookups here return the open Cursor itself, which the caller must read
 * and close. insert, delete and update pass SQLite's result straight back. onUpgrade drops and
 * rebuilds the table, losing all messages.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class MessageUserContract implements Contract {
	
	/**
	 * _ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid and SQLite may
	 * reuse the id of a deleted last row; message_id has no unique constraint.
	 */
	private final String SQL_CREATE_MESSAGE_USER = 
			"CREATE TABLE IF NOT EXISTS " + MessageUser.TABLE_NAME + " ( " +				
			MessageUser._ID + " INTEGER PRIMARY KEY, " +				
			MessageUser.COLUMN_NAME_MESSAGE_ID + " TEXT, " + 
			MessageUser.COLUMN_NAME_MESSAGE_TOPIC + " TEXT, " +
			MessageUser.COLUMN_NAME_MESSAGE_CONTENT + " TEXT" +
			" )";
	
	private final String SQL_DROP_MESSAGE_USER = "DROP TABLE IF EXISTS " + MessageUser.TABLE_NAME;

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_MESSAGE_USER);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DROP_MESSAGE_USER);
		onCreate(db);
	}
	
	public static abstract class MessageUser implements BaseColumns {
		public static final String TABLE_NAME = "message_user"; 
		
		public static final String COLUMN_NAME_MESSAGE_ID = "message_id";
		public static final String COLUMN_NAME_MESSAGE_TOPIC = "message_topic";
		public static final String COLUMN_NAME_MESSAGE_CONTENT = "message_text";
		
	}
	
	/**
	 * Returns the new row id, or -1 when SQLite rejects the insert; an existing message_id is not
	 * checked, so a duplicate is simply added.
	 */
	public long insert(SQLiteDatabase db, String messageId, String messageTopic, String messageText){
		ContentValues contentValues = new ContentValues();
		contentValues.put(MessageUser.COLUMN_NAME_MESSAGE_ID, messageId);
		contentValues.put(MessageUser.COLUMN_NAME_MESSAGE_TOPIC, messageTopic);
		contentValues.put(MessageUser.COLUMN_NAME_MESSAGE_CONTENT, messageText);
		long result = db.insert(MessageUser.TABLE_NAME, null, contentValues);
		
		return result;
	}
	
	/**
	 * The cursor starts before the first row and may hold several rows if message_id repeats.
	 */
	public Cursor getMessageById(SQLiteDatabase db, String messageId){
		Cursor c = db.rawQuery("select * from " + MessageUser.TABLE_NAME + 
				" where " + MessageUser.COLUMN_NAME_MESSAGE_ID + " = ?", new String[]{String.valueOf(messageId)});
		return c;
	}
	
	public Cursor getMessageByTopic(SQLiteDatabase db, String messageTopic){
		Cursor c = db.rawQuery("select * from " + MessageUser.TABLE_NAME + 
				" where " + MessageUser.COLUMN_NAME_MESSAGE_TOPIC + " = ?", new String[]{String.valueOf(messageTopic)});
		return c;
	}
	
	/**
	 * Deletes every row with that message id and returns how many were removed, 0 when none
	 * matched.
	 */
	public int deleteById(SQLiteDatabase db, String messageId){
		return db.delete(
				MessageUser.TABLE_NAME, 
				MessageUser.COLUMN_NAME_MESSAGE_ID + " = ?", 
				new String[]{String.valueOf(messageId)});
	}
	
	public int deleteByTopic(SQLiteDatabase db, String messageTopic){
		return db.delete(
				MessageUser.TABLE_NAME, 
				MessageUser.COLUMN_NAME_MESSAGE_TOPIC + " = ?", 
				new String[]{String.valueOf(messageTopic)});
	}
	
	/**
	 * Only the text changes and the topic stays the same. The return value is the number of rows
	 * changed; 0 means no row had that id, and nothing is inserted in that case.
	 */
	public int updateById(SQLiteDatabase db, String messageId, String messageContent){
		String strFilter = MessageUser.COLUMN_NAME_MESSAGE_ID + " = ?";
		ContentValues args = new ContentValues();
		args.put(MessageUser.COLUMN_NAME_MESSAGE_CONTENT, messageContent);
		return db.update(MessageUser.TABLE_NAME, args, strFilter, new String[]{String.valueOf(messageId)});
	}
}
