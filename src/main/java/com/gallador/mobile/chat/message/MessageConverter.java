/*
 * Translates between a message field map and its JSON form with msg_ and acc_ keys, and builds the
 * info JSON string carried in the ShareInfo field. convertFromJson reads every key with getString,
 * so all message and account keys must be present. convertToJson writes the account as a nested
 * object, which convertFromJson reads back by parsing the account value's text. convertInfoToJson
 * produces the info_ keys that the chat adapter parses to draw its shared-info card.
 */
package com.gallador.mobile.chat.message;

import com.gallador.mobile.chat.account.Account;
import com.gallador.mobile.chat.account.UserAccount;
import com.gallador.mobile.chat.model.DummyMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageConverter {

	public static final String MESSAGE_ID = "msg_id";
	public static final String MESSAGE_ACCOUNT = "msg_account";
	public static final String MESSAGE_CONTAIN = "msg_contain";
	public static final String MESSAGE_MEDIA = "msg_media";
	public static final String MESSAGE_TIME = "msg_time";
	public static final String MESSAGE_STATE = "msg_state";
	public static final String MESSAGE_ID_ROMBONGAN_PETAMUDIK = "msg_id_rombongan_petamudik";
	public static final String MESSAGE_SHARE_INFO = "msg_share_info";
	
	public static final String ACCOUNT_ID = "acc_id";
	public static final String ACCOUNT_NAME = "acc_name";
	public static final String ACCOUNT_USERNAME = "acc_username";
	public static final String ACCOUNT_FIRSTNAME = "acc_fname";
	public static final String ACCOUNT_LASTNAME = "acc_lname";
	public static final String ACCOUNT_GCMID = "acc_gcmid";
	public static final String ACCOUNT_PROFILEPICTURE = "acc_prof_picture";

	public static final String INFO_ID = "info_id";
	public static final String INFO_TITLE = "info_title";
	public static final String INFO_ADDRESS = "info_address";
	public static final String INFO_IMAGE = "info_image";	
	
	/**
	 * Static, so every new MessageConverter replaces the instance seen by all callers.
	 */
	public static  DummyMessage mDummyMessage;
	
	public MessageConverter() {
		mDummyMessage = new DummyMessage();
	}
	
	public static HashMap<Message.Field, Object>convertFromJson(JSONObject responseFromJson) throws JSONException {
		
		// getString returns the nested object's text, or the text of a string-encoded object, and
		// both parse here into the account object.
		JSONObject account = new JSONObject(responseFromJson.getString(MESSAGE_ACCOUNT));
		HashMap<Account.Field, Object> accountHash = new HashMap<>();
		
		// Every account value is stored as a String; a missing key throws JSONException and no map
		// is returned.
		accountHash.put(Account.Field.Id, account.getString(ACCOUNT_ID));
		accountHash.put(Account.Field.Name, account.getString(ACCOUNT_NAME));
		accountHash.put(Account.Field.Username, account.getString(ACCOUNT_USERNAME));
		accountHash.put(Account.Field.First_Name, account.getString(ACCOUNT_FIRSTNAME));
		accountHash.put(Account.Field.Last_Name, account.getString(ACCOUNT_LASTNAME));
		accountHash.put(Account.Field.Gcm_Id, account.getString(ACCOUNT_GCMID));
		accountHash.put(Account.Field.Profile_Picture, account.getString(ACCOUNT_PROFILEPICTURE));
		
		UserAccount accountHASHMAP = new UserAccount(accountHash);
		HashMap<Message.Field, Object> messagehash = new HashMap<>();
		// All message values, Time and State included, come in as Strings; the adapter later
		// parses Time with Long.parseLong.
		messagehash.put(Message.Field.Id, responseFromJson.getString(MESSAGE_ID));
		
		messagehash.put(Message.Field.Account, accountHASHMAP);
		messagehash.put(Message.Field.Message, responseFromJson.getString(MESSAGE_CONTAIN));			
		messagehash.put(Message.Field.Media, responseFromJson.getString(MESSAGE_MEDIA));			
		messagehash.put(Message.Field.Time, responseFromJson.getString(MESSAGE_TIME));			
		messagehash.put(Message.Field.State, responseFromJson.getString(MESSAGE_STATE));			
		messagehash.put(Message.Field.IdRombongan, responseFromJson.getString(MESSAGE_ID_ROMBONGAN_PETAMUDIK));
		messagehash.put(Message.Field.ShareInfo, responseFromJson.getString(MESSAGE_SHARE_INFO));
		
		return messagehash;
	}
	
	public static JSONObject convertToJson(HashMap<Message.Field, Object> messageHash) throws JSONException {

		JSONObject messageJson = new JSONObject();
		JSONObject accountJson = new JSONObject();
		
		// The Account entry must be a UserAccount; without one, account.getParams() throws
		// NullPointerException.
		UserAccount account = (UserAccount) messageHash.get(Message.Field.Account);
		HashMap<Account.Field, Object> accountHash = account.getParams();
		
		// A null map value removes the key, so it is absent from the JSON and a later
		// convertFromJson on that JSON throws JSONException.
		accountJson.put(ACCOUNT_ID, accountHash.get(Account.Field.Id));
		accountJson.put(ACCOUNT_NAME, accountHash.get(Account.Field.Name));
		accountJson.put(ACCOUNT_USERNAME, accountHash.get(Account.Field.Username));
		accountJson.put(ACCOUNT_FIRSTNAME, accountHash.get(Account.Field.First_Name));
		accountJson.put(ACCOUNT_LASTNAME, accountHash.get(Account.Field.Last_Name));
		accountJson.put(ACCOUNT_GCMID, accountHash.get(Account.Field.Gcm_Id));
		accountJson.put(ACCOUNT_PROFILEPICTURE, accountHash.get(Account.Field.Profile_Picture));
		
		messageJson.put(MESSAGE_ID, messageHash.get(Message.Field.Id));
		messageJson.put(MESSAGE_ACCOUNT, accountJson);
		messageJson.put(MESSAGE_CONTAIN, messageHash.get(Message.Field.Message));
		messageJson.put(MESSAGE_MEDIA, messageHash.get(Message.Field.Media));
		messageJson.put(MESSAGE_TIME, messageHash.get(Message.Field.Time));		
		// State may be a String or a State enum here, depending on whether setState was called.
		messageJson.put(MESSAGE_STATE, messageHash.get(Message.Field.State));		
		messageJson.put(MESSAGE_ID_ROMBONGAN_PETAMUDIK, messageHash.get(Message.Field.IdRombongan));
		messageJson.put(MESSAGE_SHARE_INFO, messageHash.get(Message.Field.ShareInfo));
		
		return messageJson;
	}

	/**
	 * Returns a JSON string such as
	 * {"info_id":"7","info_title":"T","info_address":"","info_image":"upload/a.jpg"}, with no
	 * guaranteed key order, for storage under ShareInfo.
	 */
	public static String convertInfoToJson(String infoId, String infoTitle, String infoAddress, String infoImage) throws JSONException {

		JSONObject infoJson = new JSONObject();
		
		infoJson.put(INFO_ID, infoId);
		infoJson.put(INFO_TITLE, infoTitle);
		infoJson.put(INFO_ADDRESS, infoAddress);
		infoJson.put(INFO_IMAGE, infoImage);
		System.out.println("INI GAMBAR DI CONVERTER "+infoImage);

		return infoJson.toString();
	}
}
