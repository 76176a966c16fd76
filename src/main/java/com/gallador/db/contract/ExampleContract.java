/*
 * Creates the "entry" table with an integer key and three text columns, and on upgrade drops and
 * recreates it, discarding its rows.
 */
package com.gallador.db.contract;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class ExampleContract implements Contract{
	
	private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS entry";

	/* Inner class that defines the table contents */
	public static abstract class ExampleEntry implements BaseColumns {
	    public static final String TABLE_NAME = "entry";
	    public static final String COLUMN_NAME_ENTRY_ID = "entryid";
	    public static final String COLUMN_NAME_TITLE = "title";
	    public static final String COLUMN_NAME_SUBTITLE = "subtitle";
	}
	
	/**
	 * Without AUTOINCREMENT, SQLite assigns max(_id)+1, so the id of a deleted highest row can be
	 * handed out again.
	 */
	private static final String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS "+ExampleEntry.TABLE_NAME+" ( "+
			ExampleEntry._ID+" INTEGER PRIMARY KEY,"+
			ExampleEntry.COLUMN_NAME_ENTRY_ID+" TEXT "+","+
			ExampleEntry.COLUMN_NAME_TITLE+" TEXT "+","+
			ExampleEntry.COLUMN_NAME_SUBTITLE+" TEXT"+" )";
	
	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}
}
