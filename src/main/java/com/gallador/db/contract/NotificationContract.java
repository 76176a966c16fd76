/*
 * Keeps app notifications in a SQLite table named notification, using the SQLiteDatabase the
 * caller passes to each method; the class holds no state besides its SQL strings.
 * insertNotification writes rows with is_read set to "0". The two list methods map rows back into
 * Notification objects, newest time first. setIsRead flips the flag to "1", and the delete and
 * count methods filter on that flag and on the type column. The stored notif_id is built from
 * subject and time, and setIsRead matches on it, so rows that share both values are marked
 * together.
 */
package com.gallador.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.gallador.db.model.Notification;

import java.util.ArrayList;

public class NotificationContract implements Contract {

	/**
	 * Used only by onUpgrade, which runs it before recreating the table.
	 */
	private final String SQL_DROP_NOTIF = "DROP TABLE IF EXISTS notification";
	
	/**
	 * Every column except _id is TEXT, including the read flag and the time. The ORDER BY
	 * notif_time in the queries below therefore compares strings character by character, and sorts
	 * chronologically only if all times share one fixed-width format.
	 */
	private static final String SQL_CREATE_NOTIF = "create table if not exists notification (" + // notification table
			NotifColumn._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			NotifColumn.NOTIF_ID + " TEXT, " +
			NotifColumn.NOTIF_SENDER + " TEXT, " +
			NotifColumn.NOTIF_SUBJECT + " TEXT, " +
			NotifColumn.NOTIF_TYPE + " TEXT, " +
			NotifColumn.NOTIF_MESSAGE + " TEXT, " +
			NotifColumn.NOTIF_TIME + " TEXT, " +
			NotifColumn.IS_READ + " TEXT, " +
			NotifColumn.NOTIF_CONTENT + " TEXT);";
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		
		database.execSQL(SQL_CREATE_NOTIF);
	}

	/**
	 * Runs regardless of oldVersion and newVersion, so every stored notification is lost on any
	 * version change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		/**
         * drop and recreate the table on version upgrade
         */
		database.execSQL(SQL_DROP_NOTIF);
        onCreate(database);
	}

	/**
	 * The constants are private, so only this contract can build queries from them; _ID holds the
	 * same "_id" text as BaseColumns._ID.
	 */
	public static abstract class NotifColumn implements BaseColumns {
		private static final String DATABASE_TABLE = "notification";
		  
		private static final String _ID = "_id";
		private static final String NOTIF_ID = "notif_id";
		private static final String NOTIF_SENDER = "notif_sender";
		private static final String NOTIF_SUBJECT = "notif_subject";
		private static final String NOTIF_TYPE = "notif_type";
		private static final String NOTIF_MESSAGE = "notif_mesage";
		private static final String NOTIF_TIME = "notif_time";
		private static final String NOTIF_CONTENT = "notif_content";
		private static final String IS_READ = "is_read";
	}
	
	
	  /**
	   * notif_id is the subject, a dash and the time: subject "S" and time "T" give "S-T", so two
	   * notifications with equal subject and time get the same id. Each new row starts unread, and
	   * the row id returned by insert is discarded.
	   */
	  public void insertNotification(SQLiteDatabase database, Notification myNotification) {
		  ContentValues datas = new ContentValues();
		  datas.put(NotifColumn.NOTIF_ID, myNotification.getNotifSubject()+"-"+myNotification.getNotifTime());
		  datas.put(NotifColumn.NOTIF_SENDER, myNotification.getNotifSender());
		  datas.put(NotifColumn.NOTIF_SUBJECT, myNotification.getNotifSubject());
		  datas.put(NotifColumn.NOTIF_TYPE, myNotification.getNotifType());
		  datas.put(NotifColumn.NOTIF_MESSAGE, myNotification.getNotifMessage());
		  datas.put(NotifColumn.NOTIF_TIME, myNotification.getNotifTime());
		  datas.put(NotifColumn.NOTIF_CONTENT, myNotification.getNotifContent());
		  datas.put(NotifColumn.IS_READ, "0");
		  database.insert(NotifColumn.DATABASE_TABLE, null, datas);
	  }
	  
	  /**
	   * type goes to LIKE unchanged, so without % or _ it must match the whole notif_type,
	   * ignoring ASCII case as SQLite's LIKE does by default. A null type becomes the text "null"
	   * through String.valueOf.
	   */
	  public ArrayList<Notification> getNotificationByType(SQLiteDatabase database, String type) {
		  
		    String query = "select * from notification where notif_type like(?) order by notif_time DESC";
		    
	        Cursor c = database.rawQuery(query, new String[] { String.valueOf(type) });
	        ArrayList<Notification> listNotification = new ArrayList<Notification>();

	        while (c.moveToNext()) {
	        	Notification myNotification = new Notification();
	        	myNotification.setNotifId(c.getString(c.getColumnIndex(NotifColumn.NOTIF_ID)));
	        	myNotification.setNotifSender(c.getString(c.getColumnIndex(NotifColumn.NOTIF_SENDER)));
	        	myNotification.setNotifSubject(c.getString(c.getColumnIndex(NotifColumn.NOTIF_SUBJECT)));
	        	myNotification.setNotifMessage(c.getString(c.getColumnIndex(NotifColumn.NOTIF_MESSAGE)));
	        	myNotification.setNotifType(c.getString(c.getColumnIndex(NotifColumn.NOTIF_TYPE)));
	        	myNotification.setNotifTime(c.getString(c.getColumnIndex(NotifColumn.NOTIF_TIME)));
	        	myNotification.setNotifContent(c.getString(c.getColumnIndex(NotifColumn.NOTIF_CONTENT)));
	        	// Only the exact text "1" counts as read; "0" and any other stored text give
	        	// false.
	        	myNotification.setRead(c.getString(c.getColumnIndex(NotifColumn.IS_READ)).equals("1") ? true : false);
	        	
	        	listNotification.add(myNotification);
	        }
	        
	        c.close();
	        
	        return listNotification;
	    }
	  
	  /**
	   * Uses the same row mapping as getNotificationByType but with a fixed prefix pattern, so
	   * every type starting with rombongan matches.
	   */
	  public ArrayList<Notification> getRombonganNotification(SQLiteDatabase database) {
		  
		  String query = "select * from notification where notif_type like('rombongan%') order by notif_time DESC";
		  
	        Cursor c = database.rawQuery(query, null);
	        ArrayList<Notification> listNotification = new ArrayList<Notification>();

	        while (c.moveToNext()) {
	        	Notification myNotification = new Notification();
	        	myNotification.setNotifId(c.getString(c.getColumnIndex(NotifColumn.NOTIF_ID)));
	        	myNotification.setNotifSender(c.getString(c.getColumnIndex(NotifColumn.NOTIF_SENDER)));
	        	myNotification.setNotifSubject(c.getString(c.getColumnIndex(NotifColumn.NOTIF_SUBJECT)));
	        	myNotification.setNotifMessage(c.getString(c.getColumnIndex(NotifColumn.NOTIF_MESSAGE)));
	        	myNotification.setNotifType(c.getString(c.getColumnIndex(NotifColumn.NOTIF_TYPE)));
	        	myNotification.setNotifTime(c.getString(c.getColumnIndex(NotifColumn.NOTIF_TIME)));
	        	myNotification.setNotifContent(c.getString(c.getColumnIndex(NotifColumn.NOTIF_CONTENT)));
	        	myNotification.setRead(c.getString(c.getColumnIndex(NotifColumn.IS_READ)).equals("1") ? true : false);
	        	
	        	listNotification.add(myNotification);
	        }
	        
	        c.close();
	        
	        return listNotification;
	    }
	  
	  /**
	   * Removes only unread rows whose notif_content equals rombonganId; read rows for that id
	   * stay. The literal 0 takes the TEXT affinity of is_read, so it matches the "0" written by
	   * insertNotification.
	   */
	  public void deleteNotifRombonganByGroup(SQLiteDatabase database, String rombonganId) {
			database.delete(NotifColumn.DATABASE_TABLE, NotifColumn.NOTIF_CONTENT + "= ? AND "+NotifColumn.IS_READ+"=0", new String[] { String.valueOf(rombonganId) });
		}
	  
		/**
		 * Removes every read row of any type, not only rombongan ones; by the same affinity rule,
		 * 1 compares equal to the stored "1".
		 */
		public void deleteNotifRombonganIsRead(SQLiteDatabase database) {
			database.delete(NotifColumn.DATABASE_TABLE, NotifColumn.IS_READ+"=1", null);
		}
		
	  
	  /**
	   * Empties the whole table, exactly as clearNotification below does.
	   */
	  public void deleteNotifRombongan(SQLiteDatabase database) {
			database.delete(NotifColumn.DATABASE_TABLE, null, null);
		}
	  
	  public void clearNotification(SQLiteDatabase database) {
		  database.delete(NotifColumn.DATABASE_TABLE, null, null);
	  }
	  
	  /**
	   * Every row whose notif_id equals id is marked read; if none matches, nothing changes and no
	   * error is raised.
	   */
	  public void setIsRead(SQLiteDatabase database, String id) {
		  ContentValues datas = new ContentValues();
		  datas.put(NotifColumn.IS_READ, "1");
		  database.update(NotifColumn.DATABASE_TABLE, datas, NotifColumn.NOTIF_ID + " = ?", new String[] { String.valueOf(id) });
	  }
	  
	  /**
	   * count(*) always yields one row, so the loop body runs once and the starting 0 is only a
	   * default. LIKE('0') has no wildcard, so it matches the text "0" exactly.
	   */
	  public int countTotalUnreadNotif(SQLiteDatabase database) {
		  int count = 0;
		  String query = "select count(*) from notification where is_read like('0')";
		  Cursor c = database.rawQuery(query, null);
		  while (c.moveToNext()) {
			  count = c.getInt(0);
	        }
		  c.close();
		  return count;
	  }
	  
	  public int countUnreadNotifByType(SQLiteDatabase database, String notifType) {
		  int count = 0;
		  String query = "select count(*) from notification where "+NotifColumn.IS_READ+" like('0') and "+NotifColumn.NOTIF_TYPE+" like (?)";
		  // The appended % makes this a prefix match: notifType "rombongan" counts the same types
		  // that getRombonganNotification lists.
		  Cursor c = database.rawQuery(query, new String[] { notifType + "%" });
		  while (c.moveToNext()) {
			  count = c.getInt(0);
		  }
		  c.close();
		  return count;
	  }

}
