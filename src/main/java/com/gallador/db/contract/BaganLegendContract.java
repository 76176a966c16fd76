/*
 * Keeps a flat list of legend icons keyed by a text legend id, with create and upgrade hooks,
 * insert, update, delete, an existence check and a listing of all icons. onCreate must have run
 * before the other methods. Every write and check selects rows by bagan_legend_id, not by the
 * autoincrement _id.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class BaganLegendContract implements Contract {

	private final String SQL_DROP_BAGAN_LEGEND = "DROP TABLE IF EXISTS "
			+ BaganLegendColumn.DATABASE_TABLE;

	private static final String SQL_CREATE_BAGAN_LEGEND = "create table if not exists "
			+ BaganLegendColumn.DATABASE_TABLE
			+ " ("
			+ BaganLegendColumn.KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ BaganLegendColumn.KEY_BAGAN_LEGEND_ID
			+ " TEXT, "
			+ BaganLegendColumn.KEY_BAGAN_LEGEND_ICON + " TEXT" + ");";

	public static abstract class BaganLegendColumn implements BaseColumns {
		private static final String DATABASE_TABLE = "bagan_legend";
		private static final String KEY_ID = "_id";
		private static final String KEY_BAGAN_LEGEND_ID = "bagan_legend_id";
		private static final String KEY_BAGAN_LEGEND_ICON = "bagan_legend_icon";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_BAGAN_LEGEND);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table with all its rows and recreates it empty.
		db.execSQL(SQL_DROP_BAGAN_LEGEND);
		onCreate(db);
	}

	/**
	 * Nothing here checks for duplicates, so callers use checkLegend first, or the same legend id
	 * can end up in several rows.
	 */
	public void insert(SQLiteDatabase db, String idLegend, String icon) {
		ContentValues datas = new ContentValues();
		datas.put(BaganLegendColumn.KEY_BAGAN_LEGEND_ID, idLegend);
		datas.put(BaganLegendColumn.KEY_BAGAN_LEGEND_ICON, icon);
		db.insert(BaganLegendColumn.DATABASE_TABLE, null, datas);
	}

	public void update(SQLiteDatabase db, String idLegend, String icon) {
		ContentValues datas = new ContentValues();
		datas.put(BaganLegendColumn.KEY_BAGAN_LEGEND_ICON, icon);
		db.update(BaganLegendColumn.DATABASE_TABLE, datas,
				BaganLegendColumn.KEY_BAGAN_LEGEND_ID + " =?",
				new String[] { String.valueOf(idLegend) });
	}

	/**
	 * Removes every row with that legend id, so duplicates all go at once.
	 */
	public void delete(SQLiteDatabase db, String idLegend) {
		db.delete(BaganLegendColumn.DATABASE_TABLE,
				BaganLegendColumn.KEY_BAGAN_LEGEND_ID + " =?",
				new String[] { String.valueOf(idLegend) });
	}

	public boolean checkLegend(SQLiteDatabase db, String idLegend) {
		boolean found = false;
		String query = "select count(*) from "
				+ BaganLegendColumn.DATABASE_TABLE + " where "
				+ BaganLegendColumn.KEY_BAGAN_LEGEND_ID + " =?";
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(idLegend) });
		int count = 0;
		while (c.moveToNext()) {
			count = c.getInt(0);
		}
		c.close();
		// Returns true when count(*) for the id is nonzero and false when it is zero.
		return count != 0 ? true : found;
	}

	public String[] getListLegend(SQLiteDatabase db) {
		String[] listBagan = null;

		String query = "select " + BaganLegendColumn.KEY_BAGAN_LEGEND_ICON
				+ " from " + BaganLegendColumn.DATABASE_TABLE;
		Cursor c = db.rawQuery(query, null);
		// Unlike getListBagan, an empty table returns null instead of an empty array, so callers
		// must check for null.
		if (c.getCount() > 0) {
			listBagan = new String[c.getCount()];
			while (c.moveToNext()) {
				listBagan[c.getPosition()] = c.getString(c
						.getColumnIndex(BaganLegendColumn.KEY_BAGAN_LEGEND_ICON));
			}
		}
		c.close();
		return listBagan;
	}

}
