/*
 * Keeps a map of UserAccount objects keyed by account id and fills it from one of two sources. The
 * first is the GcmUserContract table, read back by setListUserDummyDB, which initListUserDummyDB
 * can seed with four fixed rows beforehand. The second is six accounts written inline by
 * setListUserDummy. getListUserDummy and getDummyAccount read the map, and getDummyMessage wraps
 * one looked-up account in a ChatMessage with fixed field values.
 */
package com.gallador.mobile.chat.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallador.db.contract.GcmUserContract;
import com.gallador.mobile.chat.account.Account;
import com.gallador.mobile.chat.account.UserAccount;
import com.gallador.mobile.chat.message.ChatMessage;
import com.gallador.mobile.chat.message.Message;

import java.util.ArrayList;
import java.util.HashMap;

public class DummyMessage {
	/**
	 * Shared by every method; a later put with an existing key replaces the earlier account, so a
	 * key holds at most one UserAccount.
	 */
	HashMap<String, UserAccount> accountsList = new HashMap<String, UserAccount>();
	
	public DummyMessage(){
		
	}
	/**
	 * Writes four fixed rows through GcmUserContract.insert; call it before setListUserDummyDB if
	 * the table should contain these rows when it is read.
	 */
	public void initListUserDummyDB(SQLiteDatabase db){
		GcmUserContract gcmUserContract = new GcmUserContract();
		gcmUserContract.insert(db, "8BD022DC92DFA286", "ASUS Gallador", "1");
		gcmUserContract.insert(db, "FB0BE55E00E1CA27", "Lorem Ipsum Dolor", "2");
		gcmUserContract.insert(db, "2D37162545A23BCB", "SONY Gallador", "3");
		gcmUserContract.insert(db, "5E29824BF739482D", "SAMSUNG TABLET Gallador", "4");
		
	}
	
	public void insertaccount(SQLiteDatabase db, String idMobile, String username, String token){
		
		
	}
	
	/**
	 * Reads every row of the account table and adds one UserAccount per row, keyed by the
	 * device_id column. Only Id, Username and Gcm_Id come from columns (device_id, username_id,
	 * token); the other fields are set to empty strings.
	 */
	public void setListUserDummyDB(SQLiteDatabase db){
		GcmUserContract gcmUserContract = new GcmUserContract();
		Cursor cursor = gcmUserContract.getAllAccount(db);
		
		// An empty result makes moveToFirst return false, so nothing is added, and the cursor is
		// still closed below.
		if(cursor.moveToFirst()){
			while(!cursor.isAfterLast()){
				HashMap<Account.Field, Object> account = new HashMap<Account.Field, Object>();
				account.put(Account.Field.Id, cursor.getString(cursor.getColumnIndex("device_id")));
				account.put(Account.Field.Name, "");
	            account.put(Account.Field.Username, cursor.getString(cursor.getColumnIndex("username_id")));
	            account.put(Account.Field.First_Name, "");
	            account.put(Account.Field.Last_Name, "");
	            account.put(Account.Field.Gcm_Id, cursor.getString(cursor.getColumnIndex("token")));
	            account.put(Account.Field.Profile_Picture, "");
	            accountsList.put(cursor.getString(cursor.getColumnIndex("device_id")), new UserAccount(account));
	            // Without this advance isAfterLast never turns true and the loop would not end.
	            cursor.moveToNext();
			}
		}
		cursor.close();
	}
	/**
	 * Adds six accounts with fixed values, each keyed by its own Id string. The first three use
	 * the same value for Id and Gcm_Id; the last three have an empty Gcm_Id.
	 */
	public void setListUserDummy(){
		HashMap<Account.Field, Object> account = new HashMap<Account.Field, Object>();
		account.put(Account.Field.Id, "353086068592429");
		account.put(Account.Field.Name, "");
        account.put(Account.Field.Username, "ASUS Gallador");
        account.put(Account.Field.First_Name, "");
        account.put(Account.Field.Last_Name, "");
        account.put(Account.Field.Gcm_Id, "353086068592429");
        account.put(Account.Field.Profile_Picture, "");
        accountsList.put("353086068592429", new UserAccount(account));
        
        // A fresh map is made for each account, so no account is built on the map already handed
        // to the previous UserAccount.
        account = new HashMap<Account.Field, Object>();
		account.put(Account.Field.Id, "865622021593491");
		account.put(Account.Field.Name, "");
        account.put(Account.Field.Username, "Lorem Ipsum Dolor");
        account.put(Account.Field.First_Name, "");
        account.put(Account.Field.Last_Name, "");
        account.put(Account.Field.Gcm_Id, "865622021593491");
        account.put(Account.Field.Profile_Picture, "");
        accountsList.put("865622021593491", new UserAccount(account));
        
        account = new HashMap<Account.Field, Object>();
		account.put(Account.Field.Id, "352947060063423");
		account.put(Account.Field.Name, "");
        account.put(Account.Field.Username, "Sony Gallador");
        account.put(Account.Field.First_Name, "");
        account.put(Account.Field.Last_Name, "");
        account.put(Account.Field.Gcm_Id, "352947060063423");
        account.put(Account.Field.Profile_Picture, "");
        accountsList.put("352947060063423", new UserAccount(account));
        
        account = new HashMap<Account.Field, Object>();
		account.put(Account.Field.Id, "4");
		account.put(Account.Field.Name, "");
        account.put(Account.Field.Username, "User 4");
        account.put(Account.Field.First_Name, "");
        account.put(Account.Field.Last_Name, "");
        account.put(Account.Field.Gcm_Id, "");
        account.put(Account.Field.Profile_Picture, "");
        accountsList.put("4", new UserAccount(account));
        
        account = new HashMap<Account.Field, Object>();
		account.put(Account.Field.Id, "5");
		account.put(Account.Field.Name, "");
        account.put(Account.Field.Username, "User 5");
        account.put(Account.Field.First_Name, "");
        account.put(Account.Field.Last_Name, "");
        account.put(Account.Field.Gcm_Id, "");
        account.put(Account.Field.Profile_Picture, "");
        accountsList.put("5", new UserAccount(account));
        
        account = new HashMap<Account.Field, Object>();
		account.put(Account.Field.Id, "6");
		account.put(Account.Field.Name, "");
        account.put(Account.Field.Username, "User 6");
        account.put(Account.Field.First_Name, "");
        account.put(Account.Field.Last_Name, "");
        account.put(Account.Field.Gcm_Id, "");
        account.put(Account.Field.Profile_Picture, "");
        accountsList.put("6", new UserAccount(account));
        
        
	}
	
	/**
	 * Returns a new list on each call; order follows HashMap key iteration, which is not defined,
	 * and an empty map gives an empty list.
	 */
	public ArrayList<UserAccount> getListUserDummy(){
		ArrayList<UserAccount> alAccount = new ArrayList<UserAccount>();
		for(String currentKey : accountsList.keySet()) {
			alAccount.add(accountsList.get(currentKey));
		}
		return alAccount;
	}
	
	/**
	 * HashMap.get returns null when no account is stored under the id.
	 */
	public UserAccount getDummyAccount(String id){
		return accountsList.get(id);
	}
	
	/**
	 * Builds a message from fixed strings, with state Mengirim and false as the first ChatMessage
	 * argument. The account is whatever the map holds under key "3", which is null if none is
	 * stored there.
	 */
	public ChatMessage getDummyMessage(){
		UserAccount acc = getDummyAccount("3");
		HashMap<Message.Field, Object> message = new HashMap<Message.Field, Object>();
		message.put(Message.Field.Id,"id Dummy");
		message.put(Message.Field.Account, acc);
 		message.put(Message.Field.Message, "messageDummy");
        message.put(Message.Field.Media, "media Dummy");
        message.put(Message.Field.Time, "global");
        message.put(Message.Field.State, Message.State.Mengirim);
		ChatMessage mChatMessage = new ChatMessage(false, message);
		return mChatMessage;
	}
}
