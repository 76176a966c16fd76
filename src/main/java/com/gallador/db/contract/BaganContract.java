/*
 * Stores bagan records (text id, parent id, name, icon and an active flag) in one SQLite table,
 * with create and upgrade hooks, insert, update, activation, an existence check and two lookups.
 * onCreate must have run before any other method touches the table. New rows start active,
 * getListBagan lists only active names, and getBaganImage maps a name back to its icon. Updates
 * and lookups select rows by bagan_id, never by the autoincrement _id.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class BaganContract implements Contract {

	private final String SQL_DROP_BAGAN = "DROP TABLE IF EXISTS "
			+ BaganColumn.DATABASE_TABLE;

	private static final String SQL_CREATE_BAGAN = "create table if not exists "
			+ BaganColumn.DATABASE_TABLE
			+ " ("
			+ BaganColumn.KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ BaganColumn.KEY_BAGAN_ID
			+ " TEXT, "
			+ BaganColumn.KEY_BAGAN_PARENT_ID
			+ " TEXT, "
			+ BaganColumn.KEY_BAGAN_NAME
			+ " TEXT, "
			+ BaganColumn.KEY_ACTIVE
			+ " INTEGER, "
			+ BaganColumn.KEY_BAGAN_ICON + " TEXT" + ");";

	public static abstract class BaganColumn implements BaseColumns {
		private static final String DATABASE_TABLE = "bagan";
		private static final String KEY_ID = "_id";
		private static final String KEY_BAGAN_ID = "bagan_id";
		private static final String KEY_BAGAN_PARENT_ID = "bagan_parent_id";
		private static final String KEY_BAGAN_NAME = "bagan_name";
		private static final String KEY_BAGAN_ICON = "bagan_icon";
		private static final String KEY_ACTIVE = "is_active";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_BAGAN);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards every stored row, because the table is dropped and then
		// recreated empty.
		db.execSQL(SQL_DROP_BAGAN);
		onCreate(db);
	}

	public void insert(SQLiteDatabase db, String idBagan, String idBaganParent,
			String baganName, String baganIcon) {
		ContentValues datas = new ContentValues();
		datas.put(BaganColumn.KEY_BAGAN_ID, idBagan);
		datas.put(BaganColumn.KEY_BAGAN_PARENT_ID, idBaganParent);
		datas.put(BaganColumn.KEY_BAGAN_NAME, baganName);
		datas.put(BaganColumn.KEY_BAGAN_ICON, baganIcon);
		// Each new row starts active (1). No check for an existing bagan_id happens here, so
		// callers use checkBagan to avoid duplicates.
		datas.put(BaganColumn.KEY_ACTIVE, 1);
		db.insert(BaganColumn.DATABASE_TABLE, null, datas);
	}

	/**
	 * The active flag is left untouched, so it keeps whatever insert or setBaganActive last set.
	 */
	public void update(SQLiteDatabase db, String idBagan, String idBaganParent,
			String baganName, String baganIcon) {
		ContentValues datas = new ContentValues();
		datas.put(BaganColumn.KEY_BAGAN_PARENT_ID, idBaganParent);
		datas.put(BaganColumn.KEY_BAGAN_NAME, baganName);
		datas.put(BaganColumn.KEY_BAGAN_ICON, baganIcon);
		db.update(BaganColumn.DATABASE_TABLE, datas, BaganColumn.KEY_BAGAN_ID
				+ " =?", new String[] { String.valueOf(idBagan) });
	}

	public void setBaganActive(SQLiteDatabase db, String idBagan, int active) {
		ContentValues data = new ContentValues();
		data.put(BaganColumn.KEY_ACTIVE, active);
		db.update(BaganColumn.DATABASE_TABLE, data, BaganColumn.KEY_BAGAN_ID
				+ " =?", new String[] { String.valueOf(idBagan) });
	}

	public boolean checkBagan(SQLiteDatabase db, String idBagan) {
		boolean found = false;
		String query = "select count(*) from " + BaganColumn.DATABASE_TABLE
				+ " where " + BaganColumn.KEY_BAGAN_ID + " =?";
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(idBagan) });
		int count = 0;
		while (c.moveToNext()) {
			count = c.getInt(0);
		}
		c.close();
		// count(*) yields a single row, so any nonzero count returns true and zero returns false.
		return count != 0 ? true : found;
	}

	public String[] getListBagan(SQLiteDatabase db) {
		String[] listBagan = null;

		String query = "select " + BaganColumn.KEY_BAGAN_NAME + " from "
				+ BaganColumn.DATABASE_TABLE + " where "
				+ BaganColumn.KEY_ACTIVE + " = 1";
		Cursor c = db.rawQuery(query, null);
		// The array is sized from the cursor count, so no active rows gives an empty array, not
		// null.
		listBagan = new String[c.getCount()];
		while (c.moveToNext()) {
			listBagan[c.getPosition()] = c.getString(c
					.getColumnIndex(BaganColumn.KEY_BAGAN_NAME));
		}
		c.close();

		return listBagan;
	}

	public String getBaganImage(SQLiteDatabase db, String baganName) {
		String resource = "";
		String query = "select " + BaganColumn.KEY_BAGAN_ICON + " from "
				+ BaganColumn.DATABASE_TABLE + " where "
				+ BaganColumn.KEY_BAGAN_NAME + " like(?)";
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(baganName) });
		// If several rows match, the icon of the last one wins, and no match returns the empty
		// string.
		while (c.moveToNext()) {
			resource = c.getString(c.getColumnIndex(BaganColumn.KEY_BAGAN_ICON));
		}
		c.close();
		return resource;
	}

}
