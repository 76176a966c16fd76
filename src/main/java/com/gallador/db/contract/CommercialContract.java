/*
 * Defines the SQLite table of commercial entries and handles creating it, rebuilding it on
 * upgrade, insert-or-update by external id, bulk delete and date-window queries. The table has an
 * autoincrement local key and fourteen text columns. insert first counts rows with the same id
 * through checkCommercialWithId, which runs getCommercialWithId and closes its cursor. It inserts
 * when the count is zero and otherwise passes the filled ContentValues to update. The
 * getCommercial overloads return open cursors that the caller must close.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class CommercialContract implements Contract {

	/**
	 * Run by onUpgrade; IF EXISTS lets it succeed even when the table was never created.
	 */
	private final String SQL_DROP_COMMERCIAL = "DROP TABLE IF EXISTS commercial";


	/**
	 * Each type fragment starts with a space so that concatenation yields "title TEXT" rather than
	 * "titleTEXT".
	 */
	private static final String TEXT_TYPE = " TEXT";
	private static final String INTEGER_TYPE = " INTEGER";
	private static final String PRIMARY_KEY = " PRIMARY KEY";
	private static final String AUTOINCREMENT = " AUTOINCREMENT";
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
	private static final String COMMA_SEP = ",";
	private static final String BEGIN_PARENTHESES = " (";
	private static final String END_PARENTHESES = ") ";

	private static final String GOLD = "2";
	private static final String PLATINUM = "1";
	private static final String SILVER = "3";
	
	/* Inner class that defines the table contents */
	public static abstract class CommercialColumn implements BaseColumns {
		public static final String TABLE_NAME = "commercial";
		/**
		 * The external id, a TEXT column distinct from BaseColumns._ID ("_id"), which is the local
		 * autoincrement key; lookups, updates and sorting all use this column.
		 */
		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String START_DATE = "start_date";
		public static final String END_DATE = "end_date";
		public static final String TYPE = "type";
		public static final String BANNER_SPLASH_URL = "banner_splash_url";
		public static final String SPLASH_POSITION = "splash_position";
		public static final String BANNER_TOP_URL = "banner_top_url";
		public static final String BANNER_MENU_URL = "banner_menu_url";
		public static final String POI_ICON_URL = "poi_icon_url";
		public static final String MENU_KEYWORDS = "menu_keywords";
		public static final String CREATE_BY = "create_by";
		public static final String CREATED_TIME = "created_time";
		public static final String UPDATED_TIME = "updated_time";
	}

	/**
	 * Expands to "CREATE TABLE IF NOT EXISTS commercial (_id INTEGER PRIMARY KEY AUTOINCREMENT,id
	 * TEXT,title TEXT,...,updated_time TEXT) ". Every date and time column is TEXT, so the
	 * date-window queries compare strings.
	 */
	private static final String SQL_CREATE_COMMERCIAL=CREATE_TABLE+CommercialColumn.TABLE_NAME+BEGIN_PARENTHESES+
			
			CommercialColumn._ID+INTEGER_TYPE+PRIMARY_KEY+AUTOINCREMENT+COMMA_SEP+

	        CommercialColumn.ID+TEXT_TYPE+COMMA_SEP+
	        
	        CommercialColumn.TITLE+TEXT_TYPE+COMMA_SEP+
	        
	        CommercialColumn.START_DATE+TEXT_TYPE+COMMA_SEP+
	        
	        	        CommercialColumn.END_DATE+TEXT_TYPE+COMMA_SEP+
	        	        
	        	        CommercialColumn.TYPE+TEXT_TYPE+COMMA_SEP+
	        	        
			CommercialColumn.BANNER_SPLASH_URL+TEXT_TYPE+COMMA_SEP+
			
			CommercialColumn.SPLASH_POSITION+TEXT_TYPE+COMMA_SEP+
	        
	        CommercialColumn.BANNER_TOP_URL+TEXT_TYPE+COMMA_SEP+
	        
	        CommercialColumn.BANNER_MENU_URL+TEXT_TYPE+COMMA_SEP+
	        
	        CommercialColumn.POI_ICON_URL+TEXT_TYPE+COMMA_SEP+
	        
			CommercialColumn.MENU_KEYWORDS+TEXT_TYPE+COMMA_SEP+
			
			CommercialColumn.CREATE_BY+TEXT_TYPE+COMMA_SEP+
			
			CommercialColumn.CREATED_TIME+TEXT_TYPE+COMMA_SEP+
			
			CommercialColumn.UPDATED_TIME+TEXT_TYPE+
			
	     END_PARENTHESES;
	
	@Override
	public void onCreate(SQLiteDatabase db){
		// IF NOT EXISTS makes a repeated call harmless when the table is already present.
		db.execSQL(SQL_CREATE_COMMERCIAL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// Drops the table whatever the version numbers are, so every stored commercial is lost
		// before the table is recreated.
		db.execSQL(SQL_DROP_COMMERCIAL);
		onCreate(db);
	}
	
	/**
	 * Returns the new row's _id when no row with this id exists. Returns -1 when an existing row
	 * was overwritten, and also when db.insert itself fails, so callers cannot tell those two
	 * cases apart. Example: inserting id "7" into an empty table returns 1, and inserting "7"
	 * again updates that row and returns -1.
	 */
	public long insert(SQLiteDatabase db, String id, String title, String start_date, String end_date, String type, String banner_splash_url, String splash_position, String banner_top_url, String banner_menu_url, String poi_icon_url, String menu_keywords, String create_by, String created_time, String updated_time){
		
		ContentValues data=new ContentValues();
		data.put(CommercialColumn.ID,id);
		data.put(CommercialColumn.TITLE,title);
		data.put(CommercialColumn.START_DATE,start_date);
		data.put(CommercialColumn.END_DATE,end_date);
		data.put(CommercialColumn.TYPE,type);
		data.put(CommercialColumn.BANNER_SPLASH_URL,banner_splash_url);
		data.put(CommercialColumn.SPLASH_POSITION,splash_position);
		data.put(CommercialColumn.BANNER_TOP_URL,banner_top_url);
		data.put(CommercialColumn.BANNER_MENU_URL,banner_menu_url);
		data.put(CommercialColumn.POI_ICON_URL,poi_icon_url);		
		data.put(CommercialColumn.MENU_KEYWORDS,menu_keywords);
		data.put(CommercialColumn.CREATE_BY,create_by);
		data.put(CommercialColumn.CREATED_TIME,created_time);
		data.put(CommercialColumn.UPDATED_TIME,updated_time);
		
		long result = -1;
		
		// Number of rows already holding this external id; getCount is never negative, so one of
		// the two branches below always runs.
		long s = checkCommercialWithId(db, id);
		
		if(s == 0)
		{
			// The values always carry all fourteen keys and are never empty, so the MENU_KEYWORDS
			// null-column hack never comes into play here.
			result = db.insert(CommercialColumn.TABLE_NAME, CommercialColumn.MENU_KEYWORDS, data);
		}else if(s > 0)
		{
			// Every row with this id is overwritten with all fourteen values, including the id
			// itself. The updated-row count is discarded.
			update(db, data);
			result = -1;
		}
		
		return result;
	} 

	/**
	 * Takes the WHERE argument from the id inside data itself, so data must hold the id of the row
	 * to change. Returns the number of rows updated, 0 when none match.
	 */
	public int update(SQLiteDatabase db, ContentValues data) {

		String selection = CommercialColumn.ID + " = ?";
		String[] selectionArgs = { data.getAsString(CommercialColumn.ID) };

		int count = db.update(CommercialColumn.TABLE_NAME, data, selection,
				selectionArgs);

		return count;
	}

	public int deleteAll(SQLiteDatabase db) {
		// A null where-clause deletes every row; the return value is the number of rows removed.
		return db
				.delete(CommercialContract.CommercialColumn.TABLE_NAME, null, null);
	}

	/**
	 * Selects rows active at currentTime for one splash position, meaning start_date <= now <
	 * end_date. A row whose end_date equals now is excluded. Datetime(?) normalises only the
	 * argument, while stored dates are compared as plain text, so they must be stored in SQLite's
	 * "YYYY-MM-DD HH:MM:SS" form for the comparison to order correctly.
	 */
	public Cursor getCommercial(SQLiteDatabase db, String currentTime, String position) {
   		
		String[] projection = { CommercialColumn._ID, CommercialColumn.ID, CommercialColumn.TITLE,
				CommercialColumn.START_DATE, CommercialColumn.END_DATE , CommercialColumn.TYPE,
				CommercialColumn.BANNER_SPLASH_URL, CommercialColumn.SPLASH_POSITION, CommercialColumn.BANNER_TOP_URL, 
				CommercialColumn.BANNER_MENU_URL, CommercialColumn.POI_ICON_URL, CommercialColumn.MENU_KEYWORDS,
				CommercialColumn.CREATE_BY, CommercialColumn.CREATED_TIME, CommercialColumn.UPDATED_TIME };

		// id is a TEXT column, so ascending order is lexicographic: "10" sorts before "9".
		String sortOrder = CommercialColumn.ID + " ASC";

		String selection = 
				CommercialColumn.START_DATE+"  <= Datetime(?) AND "+
				CommercialColumn.END_DATE+" > Datetime(?) AND "+
				CommercialColumn.SPLASH_POSITION+ " = ? ";
		
		// currentTime is bound twice, once for each Datetime placeholder, and position binds to
		// the third placeholder; the order must match the selection string.
		String[] selectionArgs = { currentTime, currentTime, position };
		
		Cursor cursor = 
				db.query(CommercialColumn.TABLE_NAME, projection,
						selection, selectionArgs, null, null, sortOrder);

		return cursor;
	}
	
	/**
	 * Same active-at-currentTime window as the overload above, with no position filter.
	 */
	public Cursor getCommercial(SQLiteDatabase db, String currentTime) {
   		
		String[] projection = { CommercialColumn._ID, CommercialColumn.ID, CommercialColumn.TITLE,
				CommercialColumn.START_DATE, CommercialColumn.END_DATE , CommercialColumn.TYPE,
				CommercialColumn.BANNER_SPLASH_URL, CommercialColumn.SPLASH_POSITION, CommercialColumn.BANNER_TOP_URL, 
				CommercialColumn.BANNER_MENU_URL, CommercialColumn.POI_ICON_URL, CommercialColumn.MENU_KEYWORDS,
				CommercialColumn.CREATE_BY, CommercialColumn.CREATED_TIME, CommercialColumn.UPDATED_TIME };

		String sortOrder = CommercialColumn.ID + " ASC";

		String selection = 
				CommercialColumn.START_DATE+"  <= Datetime(?) AND "+
				CommercialColumn.END_DATE+" > Datetime(?)";
		
		String[] selectionArgs = { currentTime, currentTime };
		
		Cursor cursor = 
				db.query(CommercialColumn.TABLE_NAME, projection,
						selection, selectionArgs, null, null, sortOrder);

		return cursor;
	}	

	/**
	 * Returns an open cursor over every row whose id equals the argument exactly; the caller
	 * closes it.
	 */
	public Cursor getCommercialWithId(SQLiteDatabase db,
			String id) {

		String[] projection = { CommercialColumn._ID, CommercialColumn.ID, CommercialColumn.TITLE,
				CommercialColumn.START_DATE, CommercialColumn.END_DATE , CommercialColumn.TYPE,
				CommercialColumn.BANNER_SPLASH_URL, CommercialColumn.SPLASH_POSITION, CommercialColumn.BANNER_TOP_URL, 
				CommercialColumn.BANNER_MENU_URL, CommercialColumn.POI_ICON_URL, CommercialColumn.MENU_KEYWORDS,
				CommercialColumn.CREATE_BY, CommercialColumn.CREATED_TIME, CommercialColumn.UPDATED_TIME };

		String sortOrder = CommercialColumn.ID + " ASC";

		String selection = CommercialColumn.ID + " = ?";
		String[] selectionArgs = { id };

		Cursor cursor = 
				db.query(CommercialColumn.TABLE_NAME, projection,
						selection, selectionArgs, null, null, sortOrder);

		return cursor;
	}
	
	private long checkCommercialWithId(SQLiteDatabase db,
			String id) {

		Cursor cursor = getCommercialWithId(db, id);
		
		try {
			// The finally block closes the cursor even if getCount throws.
			return cursor.getCount();
		} finally {
			cursor.close();
		}
		
	}
	
/**
 * count(*) always returns exactly one row, so the loop reads it once. String.valueOf turns a null
 * id into the text "null". Returns true for one or more matches.
 */
public boolean checkCommercial(SQLiteDatabase db, String idCommercial) {
		String query = "select count(*) from commercial where id = ?";
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(idCommercial) });
		int count = 0;
		while (c.moveToNext()) {
			count = c.getInt(0);
		}
		c.close();
		return count==0?false:true;
	}	
}
