/*
 * Keeps the tempat table of places: creates it, rebuilds it empty on upgrade, writes rows from
 * Tempat objects and reads them back. Callers pick rows by the text tempat_id, not by the _id
 * primary key. insertTempat calls checkTempat first so the same tempat_id is not inserted twice,
 * while updateTempat and setTempatActive only change rows that already exist. is_active is set to
 * 1 on insert, and the two list readers return only rows whose flag equals 1. Each method works on
 * the open SQLiteDatabase its caller passes in and closes its cursor after reading.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.gallador.db.model.Tempat;

import java.util.ArrayList;

public class TempatContract implements Contract{
	/**
	 * The _id key is written out by hand as an autoincrement column. tempat_type is declared TEXT
	 * although the readers parse it as an int, and is_active is an INTEGER that the readers
	 * compare with 1.
	 */
	private final static String SQL_CREATE_TEMPAT = 
			"create table if not exists "+ TempatColumn.DATABASE_TABLE + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ TempatColumn.KEY_TEMPAT_ID + " TEXT, "
			+ TempatColumn.KEY_TEMPAT_NAME + " TEXT, "
			+ TempatColumn.KEY_TEMPAT_TYPE + " TEXT, "
			+ TempatColumn.KEY_ACTIVE + " INTEGER, "
			+ TempatColumn.KEY_TEMPAT_ICON +  " TEXT);";
	private final static String SQL_DROP_TEMPAT = "DROP TABLE IF EXISTS " + TempatColumn.DATABASE_TABLE;
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TEMPAT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table first, so every stored place is lost and the table
		// comes back empty.
		db.execSQL(SQL_DROP_TEMPAT);
		onCreate(db);
	}
	
	public void insertTempat(SQLiteDatabase db, Tempat myTempat) {
		// Inserts only when checkTempat finds no row for this id. The match uses exact
		// equality, so case and every character in the id count.
		if (!checkTempat(db,myTempat.getTempatId())) {
			ContentValues datas = new ContentValues();

			datas.put(TempatColumn.KEY_TEMPAT_ID, myTempat.getTempatId());
			datas.put(TempatColumn.KEY_TEMPAT_NAME, myTempat.getTempatName());
			datas.put(TempatColumn.KEY_TEMPAT_TYPE, myTempat.getTempatType());
			datas.put(TempatColumn.KEY_TEMPAT_ICON, myTempat.getTempatIcon());
			// New rows always start active, so they appear in getListTempat and getListTempatName
			// until setTempatActive writes another value.
			datas.put(TempatColumn.KEY_ACTIVE, 1);
			db.insert(TempatColumn.DATABASE_TABLE, null, datas);
		}
	}
	
	public void updateTempat(SQLiteDatabase db, Tempat myTempat) {
		ContentValues datas = new ContentValues();
		datas.put(TempatColumn.KEY_TEMPAT_ID, myTempat.getTempatId());
		datas.put(TempatColumn.KEY_TEMPAT_NAME, myTempat.getTempatName());
		datas.put(TempatColumn.KEY_TEMPAT_TYPE, myTempat.getTempatType());
		datas.put(TempatColumn.KEY_TEMPAT_ICON, myTempat.getTempatIcon());
		// Matches with exact equality, as checkTempat does, and leaves is_active
		// unchanged. If no row has this id, nothing is written and nothing is inserted.
		db.update(TempatColumn.DATABASE_TABLE, datas, TempatColumn.KEY_TEMPAT_ID+" = ?", new String[]{String.valueOf(myTempat.getTempatId())});
	}
	
	/**
	 * Writes any int into is_active for rows whose tempat_id equals idTempat. Only a value of
	 * exactly 1 keeps a row in the list readers, so 2 hides it just as 0 does.
	 */
	public void setTempatActive(SQLiteDatabase db, String idTempat, int active) {
		ContentValues data = new ContentValues();
		data.put(TempatColumn.KEY_ACTIVE, active);
		db.update(TempatColumn.DATABASE_TABLE, data, TempatColumn.KEY_TEMPAT_ID+" = ?", new String[]{String.valueOf(idTempat)});
	}
	
	/**
	 * count(*) always yields a single row, so the loop reads it once. d is the number of rows with
	 * that exact id, for example 2 for a duplicated id, and any value above 0 gives true.
	 */
	public boolean checkTempat(SQLiteDatabase db,String idTempat) {
		String query = "select count(*) from "+ TempatColumn.DATABASE_TABLE +" where "+TempatColumn.KEY_TEMPAT_ID+" = ?";
		int d     = 0;                                                  
		Cursor c  =db.rawQuery(query, new String[]{String.valueOf(idTempat)});                              
		while (c.moveToNext()) {                                        
			d = c.getInt(0);                                            
		}                                                               
		c.close();      
		if (d == 0) {                                         
			return false;                                               
		}else {
			return true;
		}
	}
	
	public ArrayList<Tempat> getListTempat(SQLiteDatabase db) {
		// Builds one Tempat per active row, in whatever order SQLite returns them. An empty table,
		// or one with no active rows, gives an empty list rather than null.
		String query = "select * from "+ TempatColumn.DATABASE_TABLE +" where "+ TempatColumn.KEY_ACTIVE+" = 1";
		Cursor c  = db.rawQuery(query, null);
		ArrayList<Tempat> listTempat = new  ArrayList<Tempat>();
		while (c.moveToNext()) {
			Tempat tempat = new Tempat();
			tempat.setId(c.getInt(c.getColumnIndex(TempatColumn.KEY_ID)));
			tempat.setTempatId(c.getString(c.getColumnIndex(TempatColumn.KEY_TEMPAT_ID)));
			tempat.setTempatName(c.getString(c.getColumnIndex(TempatColumn.KEY_TEMPAT_NAME)));
			// tempat_type is stored as text, so it must hold a decimal integer string. A null or
			// non-numeric value makes parseInt throw, and the whole read fails.
			tempat.setTempatType(Integer.parseInt(c.getString(c.getColumnIndex(TempatColumn.KEY_TEMPAT_TYPE))));
			tempat.setTempatIcon(c.getString(c.getColumnIndex(TempatColumn.KEY_TEMPAT_ICON)));
			listTempat.add(tempat);
		}
		c.close();
		return listTempat;
	}
	
	public Tempat getTempatByName(SQLiteDatabase db, String name){
		// LIKE ignores case for ASCII letters and treats % and _ in name as wildcards, so 'beach'
		// also matches 'Beach'. Inactive rows are matched too, since is_active is not checked.
		String query = "select * from "+ TempatColumn.DATABASE_TABLE +" where "+ TempatColumn.KEY_TEMPAT_NAME+" like(?)";
		Cursor c  = db.rawQuery(query, new String[]{String.valueOf(name)});
		Tempat tempat = new Tempat();
		// Every match overwrites the same object, so with several matches the fields come from the
		// last row read. With no match the method returns a new Tempat with nothing set, never
		// null.
		while (c.moveToNext()) {
			
			tempat.setId(c.getInt(c.getColumnIndex(TempatColumn.KEY_ID)));
			tempat.setTempatId(c.getString(c.getColumnIndex(TempatColumn.KEY_TEMPAT_ID)));
			tempat.setTempatName(c.getString(c.getColumnIndex(TempatColumn.KEY_TEMPAT_NAME)));
			tempat.setTempatType(Integer.parseInt(c.getString(c.getColumnIndex(TempatColumn.KEY_TEMPAT_TYPE))));
			tempat.setTempatIcon(c.getString(c.getColumnIndex(TempatColumn.KEY_TEMPAT_ICON)));
		}
		c.close();
		return tempat;
	}
	
	public String[] getListTempatName(SQLiteDatabase db) {
		String query = "select "+TempatColumn.KEY_TEMPAT_NAME+" from "+ TempatColumn.DATABASE_TABLE +" where "+ TempatColumn.KEY_ACTIVE+" = 1 ";
		Cursor c  = db.rawQuery(query, null);
		// getCount is known before reading, so the array is sized exactly. getPosition runs 0, 1,
		// 2… in cursor order, so three active rows fill indexes 0 to 2.
		String[] listTempat = new  String[c.getCount()];
		while (c.moveToNext()) {
			
			listTempat[c.getPosition()] = c.getString(c.getColumnIndex(TempatColumn.KEY_TEMPAT_NAME));
			
		}
		c.close();
		return listTempat;
	}
	
	/**
	 * The column names are private, so only this contract can build SQL with them. KEY_ID names
	 * the same _id column that the create statement declares.
	 */
	public static abstract class TempatColumn implements BaseColumns{
		private final static String DATABASE_TABLE ="tempat";
		private final static String KEY_ID = "_id";
		private final static String KEY_TEMPAT_ID = "tempat_id";
		private final static String KEY_TEMPAT_NAME = "tempat_name";
		private final static String KEY_TEMPAT_TYPE = "tempat_type";
		private final static String KEY_TEMPAT_ICON = "tempat_icon";
		private final static String KEY_ACTIVE = "is_active";
	}
}
