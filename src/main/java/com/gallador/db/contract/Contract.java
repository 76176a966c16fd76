package com.gallador.db.contract;

import android.database.sqlite.SQLiteDatabase;

/**
 * One table of the app's database. DatabaseHelper calls every registered contract (see
 * RegisterTable) when the database is created and when its version changes.
 */
public interface Contract {

	/**
	 * Creates the table; runs on a new database.
	 */
	void onCreate(SQLiteDatabase db);

	/**
	 * Brings the table to newVersion; runs when the database version changes.
	 */
	void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
