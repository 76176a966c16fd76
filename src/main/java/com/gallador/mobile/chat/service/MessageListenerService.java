/*
 * Handles incoming GCM push messages. For each message it may save the sender's token, parses the
 * payload and stores it or updates a stored copy, and broadcasts it to the app in three ways.
 * updateUi fills the shared db and messageUserContract fields, and updateMyChatState reads them,
 * so it is only reached from inside updateUi.
 */
package com.gallador.mobile.chat.service;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.GcmUserContract;
import com.gallador.db.contract.MessageUserContract;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.chat.R;
import com.gallador.mobile.chat.account.Account;
import com.gallador.mobile.chat.account.UserAccount;
import com.gallador.mobile.chat.message.Message;
import com.gallador.mobile.chat.message.MessageConverter;
import com.gallador.mobile.chat.model.Invite;
import com.gallador.mobile.chat.util.MessageUtil;
import com.gallador.mobile.chat.util.SessionChat;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListenerService extends GcmListenerService {
	
    private static final String TAG = "MyGcmListenerService";
	
	private static final String EXTRA_TO = "com.gallador.mobile.chat.service.extra.TO";
	private static final String EXTRA_CONTENT = "com.gallador.mobile.chat.service.extra.CONTENT";

	/**
	 * Unused by the shown methods, which call the static MessageConverter methods directly.
	 */
	private static final MessageConverter mMesssageConverter = new MessageConverter();
	public static final String NEW_NOTIF = "com.gallador.mobile.chat.NEW_NOTIF_OLD_PETA_MUDIK";

	SQLiteDatabase db;
	MessageUserContract messageUserContract;
    
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
            if(from.contains("invite")) {
            	try {
					saveGcmUser(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }        
        }
        try {
			updateUi(from, message);
		} catch (Exception e) {
			Log.e(TAG, "onMessageReceived: ", e);
		}
       getMessage(data);
    }

	/**
	 * Sends the whole GCM bundle as extras under the NEW_NOTIF action; setPackage limits delivery
	 * to receivers in this app's package.
	 */
	private void getMessage(Bundle data) {
		Intent intent = new Intent();
		
			intent.setAction(NEW_NOTIF);
			intent.setPackage(getPackageName());
			intent.putExtras(data);	
			sendBroadcast(intent);
	}
    
    /**
     * Inserts or updates the sender's row by device id: a known device gets its token replaced,
     * while a new one is inserted with a null username.
     */
    private void saveGcmUser(String message) throws JSONException {
    	Invite inviteMessage = MessageUtil.getInvite(new JSONObject(message));
    	SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext(), 
    			RegisterTable.getInstance().getContracts()).getWritableDatabase();
    	GcmUserContract gcmUserContract = new GcmUserContract(); 
    	if(gcmUserContract.isAny(db, inviteMessage.getDeviceId())) {
    		gcmUserContract.update(db, inviteMessage.getDeviceId(), inviteMessage.getToken());
    	} else {
    		gcmUserContract.insert(db, inviteMessage.getDeviceId(), null, inviteMessage.getToken());
    	}
    				
	}
    
    /**
     * Parses the JSON payload and compares the sender's account id with the id stored in
     * SessionChat. A message from another device is inserted by message id and IdRombongan, and a
     * notification broadcast follows. The app's own echoed message has its stored copy marked
     * Terkirim instead. A local broadcast then carries the raw text and sender. Any exception,
     * such as bad JSON or a missing account, is printed, and the local broadcast is skipped.
     */
    private void updateUi(String from, String message) throws JSONException{
    	Log.d(TAG, from + message);
    	try {
    		/** Convert Message */
			JSONObject jsonMessage = new JSONObject(message);
			HashMap<Message.Field, Object> hashMessage = MessageConverter.convertFromJson(jsonMessage);
			
			/** Get Account */
			UserAccount account = new UserAccount();
			account = (UserAccount) hashMessage.get(Message.Field.Account);
			
			/** Save Database */
			db = DatabaseHelper.getInstance(getApplicationContext(), 
	    			RegisterTable.getInstance().getContracts()).getWritableDatabase();
			messageUserContract = new MessageUserContract();
	    	
			JSONObject jsonObject = new JSONObject(message);
			HashMap<Message.Field, Object> messageHash = MessageConverter.convertFromJson(jsonObject);
			UserAccount ucCheck = (UserAccount) messageHash.get(Message.Field.Account);

			// Check Message My Account/Other
			if(!ucCheck.getParams().get(Account.Field.Id).equals(SessionChat.getIdMobile(getApplicationContext()))){
				// for saving message other and show notif
				messageUserContract.insert(db, (String) messageHash.get(Message.Field.Id), (String) messageHash.get(Message.Field.IdRombongan), message);
				sendNotification(from, message);
			}else {
				updateMyChatState(messageHash, from);
			}
				
			System.out.println("MASUK MESSAGE KE DATABASE "+from);
			/** Deliver Result */
			Intent intent = new Intent();					
			intent.setAction(getString(R.string.incoming_message_action));
			intent.putExtra(getString(R.string.incoming_message_content_key), message);
			intent.putExtra(getString(R.string.incoming_message_from_key), from);	
			// LocalBroadcastManager delivers only to receivers registered inside this process.
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
/**
 * Reads the sender's Username, the message text and IdRombongan from the payload and sends them as
 * the "Pengirim", "IsiMessage" and "idRombongan" extras, on a fixed action within this package.
 */
private void sendNotification(String from, String message) {
	
    try {
	    JSONObject jsonMessage = new JSONObject(message);
	    MessageConverter mMessageConverter = new MessageConverter();
	    HashMap<Message.Field, Object> hashMessage = MessageConverter.convertFromJson(jsonMessage);
	     
	    UserAccount accNotif = new UserAccount();
	    accNotif = (UserAccount) hashMessage.get(Message.Field.Account);
	    
	    JSONObject jsonObject = new JSONObject(message);
	    HashMap<Message.Field, Object> messageHash = MessageConverter.convertFromJson(jsonObject);
	    
	    Intent intentNotif = new Intent();
	    intentNotif.putExtra("Pengirim", (String) accNotif.getParams().get(Account.Field.Username));
	    intentNotif.putExtra("IsiMessage", (String) hashMessage.get(Message.Field.Message));
	    intentNotif.putExtra("idRombongan", (String) hashMessage.get(Message.Field.IdRombongan));
	    intentNotif.setAction("com.gallador.mobile.pandumudikpreview.ReceiveFromChat");
	    intentNotif.setPackage(getPackageName());
	    sendBroadcast(intentNotif);
} catch (Exception e) {
	e.printStackTrace();
}
}


    
	/**
	 * Looks up the stored row whose id matches the incoming message. It parses the stored
	 * message_text JSON, sets its state to Terkirim and writes the JSON back by the same id. When
	 * no row matches, nothing changes.
	 */
	private void updateMyChatState(HashMap<Message.Field, Object> message, String from){
        String idMEssage = (String)message.get(Message.Field.Id);
        
        // SELECT Message sekarang
        Cursor cursor = messageUserContract.getMessageById(db, idMEssage);
        try {
        	if(cursor.moveToFirst()){
        		JSONObject jsonMessage = new JSONObject(cursor.getString(cursor.getColumnIndex("message_text")));
        		HashMap<Message.Field, Object> hashMessageDB = MessageConverter.convertFromJson(jsonMessage);
        		hashMessageDB.put(Message.Field.State, Message.State.Terkirim);
        		
        		JSONObject jsonMessageUpdate = MessageConverter.convertToJson(hashMessageDB);
        		String messageJSONUpdate = jsonMessageUpdate.toString();
        		messageUserContract.updateById(db, idMEssage, messageJSONUpdate);
        	}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs on success, on a JSONException and on any other exception, so the cursor is
			// always released.
			cursor.close();
		}
	}

}
