/*
 * Keeps map legend entries in the map_legend table, where a legend is identified by the pair of
 * legend_id and institution_id. insertLageda adds a pair only when checkLagenda finds no row for
 * it, and it marks the new row active. updateLageda rewrites the display fields of an existing
 * pair, while setLagendaIcon and setLagendaActive match on legend_id alone. getListLagenda returns
 * the active rows in legend_index order, minus two institution names. onUpgrade drops and rebuilds
 * the table, discarding all rows.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.gallador.db.model.MapLagenda;

import java.util.ArrayList;

public class MapLegendContract implements Contract {

	private final String SQL_DROP_MAP_LEGEND =  "DROP TABLE IF EXISTS map_legend";

	/**
	 * Column names of the map_legend table.
	 */
	public static abstract class MapLegendColumn implements BaseColumns{
				
		private static final String DATABASE_TABLE = "map_legend";
		private static final String KEY_ID = "_id";
		private static final String KEY_LEGEND_ID = "legend_id";		
		private static final String KEY_LEGEND_NAME = "legend_name";
		private static final String KEY_LEGEND_INDEX = "legend_index";
		private static final String KEY_LEGEND_ICON = "legend_icon";	
		private static final String KEY_INSTITUTION = "institution_id";		
		private static final String KEY_INSTITUTION_NAME = "institution_name";
		/**
		 * is_active is an integer flag. New rows get 1 and getListLagenda reads only rows equal to
		 * 1, so 0 or any other value set through setLagendaActive hides the legend.
		 */
		private static final String KEY_ACTIVE = "is_active";	
	}
	
	private static final String SQL_CREATE_MAP_LEGEND = "create table if not exists " 
			+ MapLegendColumn.DATABASE_TABLE + " ("
			+ MapLegendColumn.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ MapLegendColumn.KEY_LEGEND_ID + " TEXT, "
			+ MapLegendColumn.KEY_LEGEND_NAME + " TEXT, "
			+ MapLegendColumn.KEY_LEGEND_INDEX + " INTEGER, "
			+ MapLegendColumn.KEY_ACTIVE + " INTEGER, "
			+ MapLegendColumn.KEY_INSTITUTION + " TEXT, "
			+ MapLegendColumn.KEY_INSTITUTION_NAME + " TEXT, "
			+ MapLegendColumn.KEY_LEGEND_ICON + " TEXT);";

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_MAP_LEGEND);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DROP_MAP_LEGEND);
		onCreate(db);
	}
	
	/**
	 * Rows are filtered twice: SQL keeps active rows sorted by legend_index, then Java drops rows
	 * whose institution_name is exactly BNPB or PU. Example: active rows with indexes 3, 1 and 2,
	 * where index 2 belongs to PU, come back as 1 then 3.
	 */
	public  ArrayList<MapLagenda> getListLagenda(SQLiteDatabase db){
		ArrayList<MapLagenda> listLagenda = new ArrayList<MapLagenda>();
		String query = "select * from " + MapLegendColumn.DATABASE_TABLE + 
				" where " + MapLegendColumn.KEY_ACTIVE + " = 1" +
				" order by " + MapLegendColumn.KEY_LEGEND_INDEX + " asc";
		Cursor c = db.rawQuery(query, null);
		while (c.moveToNext()){
			MapLagenda myLagenda = new MapLagenda();
			myLagenda.setId(c.getInt(c.getColumnIndex(MapLegendColumn.KEY_ID)));
			myLagenda.setLagendaId(c.getString(c.getColumnIndex(MapLegendColumn.KEY_LEGEND_ID)));
			myLagenda.setLagendaName(c.getString(c.getColumnIndex(MapLegendColumn.KEY_LEGEND_NAME)));
			myLagenda.setLagendaIndex(c.getInt(c.getColumnIndex(MapLegendColumn.KEY_LEGEND_INDEX)));
			myLagenda.setLagendaIcon(c.getString(c.getColumnIndex(MapLegendColumn.KEY_LEGEND_ICON)));
			myLagenda.setInstitutionId(c.getString(c.getColumnIndex(MapLegendColumn.KEY_INSTITUTION)));
			myLagenda.setInstitutionName(c.getString(c.getColumnIndex(MapLegendColumn.KEY_INSTITUTION_NAME)));
			// The test is case-sensitive, so "pu" is kept, and a null institution_name is also
			// kept because equals on null is false.
			if (!"BNPB".equals(myLagenda.getInstitutionName()) && !"PU".equals(myLagenda.getInstitutionName()))
				listLagenda.add(myLagenda);
		}
		c.close();
		return listLagenda;
	}
	
	public  void insertLageda(SQLiteDatabase db, MapLagenda myLagenda){
		// When the pair already exists nothing is written, so a changed name, index or icon on
		// myLagenda is not saved here; updateLageda applies those changes.
		if (!checkLagenda(db, myLagenda.getLagendaId(), myLagenda.getInstitutionId())){
			ContentValues datas = new ContentValues();
			datas.put(MapLegendColumn.KEY_LEGEND_ID, myLagenda.getLagendaId()); 
			datas.put(MapLegendColumn.KEY_LEGEND_NAME, myLagenda.getLagendaName());
			datas.put(MapLegendColumn.KEY_LEGEND_INDEX, myLagenda.getLagendaIndex());
			datas.put(MapLegendColumn.KEY_LEGEND_ICON, myLagenda.getLagendaIcon());
			datas.put(MapLegendColumn.KEY_INSTITUTION, myLagenda.getInstitutionId());
			datas.put(MapLegendColumn.KEY_INSTITUTION_NAME, myLagenda.getInstitutionName());
			// New rows are always active, whatever the model holds; only setLagendaActive changes
			// that.
			datas.put(MapLegendColumn.KEY_ACTIVE, 1);
			db.insert(MapLegendColumn.DATABASE_TABLE, null, datas);
		}
	}
	
	/**
	 * Matches on legend id and institution id and leaves is_active untouched. If no row matches,
	 * nothing is written.
	 */
	public void updateLageda(SQLiteDatabase db, MapLagenda myLagenda){
		ContentValues datas = new ContentValues();
		datas.put(MapLegendColumn.KEY_LEGEND_NAME, myLagenda.getLagendaName());
		datas.put(MapLegendColumn.KEY_LEGEND_INDEX, myLagenda.getLagendaIndex());
		datas.put(MapLegendColumn.KEY_LEGEND_ICON, myLagenda.getLagendaIcon());
		datas.put(MapLegendColumn.KEY_INSTITUTION_NAME, myLagenda.getInstitutionName());
		db.update(MapLegendColumn.DATABASE_TABLE, datas, MapLegendColumn.KEY_LEGEND_ID + " =? AND "
				+ MapLegendColumn.KEY_INSTITUTION + " =?", new String[]{myLagenda.getLagendaId(), myLagenda.getInstitutionId()});
	}
	
	/**
	 * Matches on legend_id only, so when the same legend id exists for two institutions, both rows
	 * get the new icon.
	 */
	public void setLagendaIcon(SQLiteDatabase db, String idLagenda, String iconPath){
		ContentValues data = new ContentValues();
		data.put(MapLegendColumn.KEY_LEGEND_ICON, iconPath);
		db.update(MapLegendColumn.DATABASE_TABLE, data, MapLegendColumn.KEY_LEGEND_ID + 
				" =?", new String[]{String.valueOf(idLagenda)});
	}
	
	/**
	 * Also keyed on legend_id alone, so it shows or hides the legend for every institution that
	 * shares the id.
	 */
	public void setLagendaActive(SQLiteDatabase db, String idLagenda, int active){
		ContentValues data = new ContentValues();
		data.put(MapLegendColumn.KEY_ACTIVE, active);
		db.update(MapLegendColumn.DATABASE_TABLE, data, MapLegendColumn.KEY_LEGEND_ID + 
				" =?", new String[]{String.valueOf(idLagenda)});
	}
	
	/**
	 * Both ids are compared exactly. count(*) always returns one row.
	 */
	public boolean checkLagenda(SQLiteDatabase db, String idLagenda, String idInstitusi){
		boolean output = false;
		int count = 0;
		String query = "select count(*) from " + MapLegendColumn.DATABASE_TABLE + 
				" where " + MapLegendColumn.KEY_LEGEND_ID + " =?" +
				" AND " + MapLegendColumn.KEY_INSTITUTION + " =?";
		// Both ids go through String.valueOf, so a null id becomes the text "null" and matches
		// only that word; insertLageda depends on this count to avoid adding duplicate pairs.
		Cursor c = db.rawQuery(query, new String[]{String.valueOf(idLagenda), String.valueOf(idInstitusi)});
		while (c.moveToNext()){			
			count = c.getInt(0);
		}
		c.close();
		if (count != 0)
			output = true;
		return output;
	}
	
	

}
