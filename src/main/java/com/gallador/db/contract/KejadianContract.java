/*
 * Stores map legend entries in the kejadian table and maps them to MapLagenda objects. The column
 * names are private to this class, and SQL_CREATE_KEJADIAN is the only public SQL. Writes find
 * rows by legend_id, not by _id. insertLageda marks each new row active and setLagendaActive
 * changes that flag, while getListLagenda returns only active rows in legend_index order.
 * onUpgrade drops and recreates the table, discarding all legends.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.gallador.db.model.MapLagenda;

import java.util.ArrayList;

public class KejadianContract implements Contract {

	/**
	 * These constants are private, but the enclosing class can still read them because Java allows
	 * access to private members of nested classes within the same top-level class.
	 */
	public static abstract class KejadianColumn implements BaseColumns {
		private static final String DATABASE_TABLE = "kejadian";

		private static final String KEY_ID = "_id";
		private static final String KEY_LEGEND_ID = "legend_id";
		private static final String KEY_LEGEND_NAME = "legend_name";
		private static final String KEY_LEGEND_INDEX = "legend_index";
		private static final String KEY_LEGEND_ICON = "legend_icon";
		private static final String KEY_ACTIVE = "is_active";
	}

	// Database creation sql statement
	public static final String SQL_CREATE_KEJADIAN = "create table if not exists "
			+ KejadianColumn.DATABASE_TABLE + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + KejadianColumn.KEY_LEGEND_ID + " TEXT, "
			+ KejadianColumn.KEY_LEGEND_NAME + " TEXT, " + KejadianColumn.KEY_LEGEND_INDEX
			+ " INTEGER, " + KejadianColumn.KEY_ACTIVE + " INTEGER, "
			+ KejadianColumn.KEY_LEGEND_ICON + " TEXT" + ");";

	private final String SQL_DROP_KEJADIAN = "DROP TABLE IF EXISTS " + KejadianColumn.DATABASE_TABLE;

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_KEJADIAN);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DROP_KEJADIAN);
		onCreate(db);
	}

	/**
	 * Returns only rows whose is_active is exactly 1, so a row set to 0 or any other value through
	 * setLagendaActive is left out. legend_index is an INTEGER column, so the order is numeric and
	 * 2 comes before 10. Rows with equal indexes come back in an unspecified order. The is_active
	 * value itself is not copied into MapLagenda.
	 */
	public ArrayList<MapLagenda> getListLagenda(SQLiteDatabase db) {
		ArrayList<MapLagenda> listLagenda = new ArrayList<MapLagenda>();

		String query = "select * from " + KejadianColumn.DATABASE_TABLE + " where " +
				KejadianColumn.KEY_ACTIVE + " = 1 order by " + KejadianColumn.KEY_LEGEND_INDEX + " asc";

		Cursor c = db.rawQuery(query, null);
		while (c.moveToNext()) {
			MapLagenda myLagenda = new MapLagenda();

			// This is the only place the autoincrement _id is read back into a model.
			myLagenda.setId(c.getInt(c.getColumnIndex(KejadianColumn.KEY_ID)));
			myLagenda.setLagendaId(c.getString(c.getColumnIndex(KejadianColumn.KEY_LEGEND_ID)));
			myLagenda.setLagendaName(c.getString(c.getColumnIndex(KejadianColumn.KEY_LEGEND_NAME)));
			myLagenda.setLagendaIndex(c.getInt(c.getColumnIndex(KejadianColumn.KEY_LEGEND_INDEX)));
			myLagenda.setLagendaIcon(c.getString(c.getColumnIndex(KejadianColumn.KEY_LEGEND_ICON)));

			listLagenda.add(myLagenda);
		}

		c.close();
		return listLagenda;
	}

	/**
	 * Every inserted legend is stored with is_active set to 1, and there is no duplicate check on
	 * legend_id; checkLagenda can be used to test for one first.
	 */
	public void insertLageda(SQLiteDatabase db, MapLagenda myLagenda) {

		ContentValues datas = new ContentValues();
		datas.put(KejadianColumn.KEY_LEGEND_ID, myLagenda.getLagendaId());
		datas.put(KejadianColumn.KEY_LEGEND_NAME, myLagenda.getLagendaName());
		datas.put(KejadianColumn.KEY_LEGEND_INDEX, myLagenda.getLagendaIndex());
		datas.put(KejadianColumn.KEY_LEGEND_ICON, myLagenda.getLagendaIcon());
		datas.put(KejadianColumn.KEY_ACTIVE, 1);

		db.insert(KejadianColumn.DATABASE_TABLE, null, datas);
	}

	/**
	 * Changes the name, index and icon of every row whose legend_id matches; the legend_id and the
	 * active flag are left as they are. The updated-row count is not kept, so an unknown id
	 * changes nothing and reports nothing.
	 */
	public void updateLageda(SQLiteDatabase db, MapLagenda myLagenda) {

		ContentValues datas = new ContentValues();
		datas.put(KejadianColumn.KEY_LEGEND_NAME, myLagenda.getLagendaName());
		datas.put(KejadianColumn.KEY_LEGEND_INDEX, myLagenda.getLagendaIndex());
		datas.put(KejadianColumn.KEY_LEGEND_ICON, myLagenda.getLagendaIcon());

		db.update(KejadianColumn.DATABASE_TABLE, datas,
				KejadianColumn.KEY_LEGEND_ID + "=?", new String[]{String.valueOf(myLagenda.getLagendaId())});
	}

	/**
	 * Replaces only the icon path of the rows with that legend_id.
	 */
	public void setLagendaIcon(SQLiteDatabase db, String idLagenda, String iconPath) {
		ContentValues data = new ContentValues();
		data.put(KejadianColumn.KEY_LEGEND_ICON, iconPath);

		db.update(KejadianColumn.DATABASE_TABLE, data,
				KejadianColumn.KEY_LEGEND_ID + "=?", new String[]{String.valueOf(idLagenda)});
	}

	/**
	 * Stores active exactly as given. Only the value 1 makes the legend appear in getListLagenda,
	 * so passing 2, for example, hides it just as 0 does.
	 */
	public void setLagendaActive(SQLiteDatabase db, String idLagenda, int active) {
		ContentValues data = new ContentValues();
		data.put(KejadianColumn.KEY_ACTIVE, active);

		db.update(KejadianColumn.DATABASE_TABLE, data,
				KejadianColumn.KEY_LEGEND_ID + "=?", new String[]{String.valueOf(idLagenda)});
	}

	/**
	 * Returns true when at least one legend has exactly this id.
	 */
	public boolean checkLagenda(SQLiteDatabase db, String idLagenda) {
		String query = "select count(*) from " + KejadianColumn.DATABASE_TABLE
				+ " where " + KejadianColumn.KEY_LEGEND_ID + " =?";
		int count = 0;

		// count(*) returns one row, so the loop reads the count once. A null idLagenda binds the
		// text "null".
		Cursor c = db.rawQuery(query, new String[]{String.valueOf(idLagenda)});
		while (c.moveToNext()) {
			count = c.getInt(0);
		}
		c.close();

		return count != 0;
	}

}
