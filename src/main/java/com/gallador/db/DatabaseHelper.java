package com.gallador.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gallador.db.contract.Contract;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one SQLite database. Every table is a Contract: a new database runs each contract's
 * onCreate, a version change runs each contract's onUpgrade. One instance serves the whole app,
 * from any thread; it keeps the application context and the contracts of the first call.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	// If the schema of a table changes, increment the version: every contract then upgrades
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "mudik.db";

	private static DatabaseHelper sInstance;

	private final List<Contract> mContracts;

	public static synchronized DatabaseHelper getInstance(Context context, List<Contract> contracts) {
		if (sInstance == null) {
			Context appContext = context.getApplicationContext();
			sInstance = new DatabaseHelper(appContext != null ? appContext : context, contracts);
		}
		return sInstance;
	}

	private DatabaseHelper(Context context, List<Contract> contracts) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContracts = new ArrayList<Contract>(contracts);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Contract contract : mContracts) {
			contract.onCreate(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Contract contract : mContracts) {
			contract.onUpgrade(db, oldVersion, newVersion);
		}
	}
}
