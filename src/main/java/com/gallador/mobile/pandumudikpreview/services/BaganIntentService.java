/*
 * Fetches the route list from the LIST_BAGAN endpoint on the IntentService worker thread and
 * stores entries it does not already have. startActionFetch opens the shared writable database
 * into a static field and then starts the service. onHandleIntent passes the FETCH action to
 * fetchBaganVolley, which queues a Volley request, waits on its future, inserts items with unseen
 * ids and then broadcasts NEW_BAGAN.
 */
package com.gallador.mobile.pandumudikpreview.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.toolbox.RequestFuture;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.BaganContract;
import com.gallador.db.util.RegisterTable;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaganIntentService extends IntentService {

	private static final String ACTION_FETCH = "com.gallador.mobile.pandumudikpreview.services.BaganIntentService.FETCH";
	/**
	 * Shared by the static starter and the worker thread, so startActionFetch must assign it
	 * before the service handles an intent.
	 */
	private static SQLiteDatabase db;
	
	public BaganIntentService() {
		super("BaganIntentService");
	}

	/**
	 * Starts this service to perform action fetch bagan from server. 
	 * @param context
	 */
	public static void startActionFetch (Context context) {		
		Intent intent = new Intent(context, BaganIntentService.class);
		intent.setAction(ACTION_FETCH);
		// Assigned before startService, so the database is already set when the queued intent is
		// handled.
		db = DatabaseHelper.getInstance(context, RegisterTable.getInstance().getContracts()).getWritableDatabase();
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_FETCH.equals(action)) {
				fetchBaganVolley();
			} 
		}
	}

	private void fetchBaganVolley () {
		String JsonStringResponse = "";
		RequestFuture<String> mListBaganResponse = RequestFuture.newFuture();
		ApiRequest mListBaganGetRequest = ApiRequest.instance(getApplicationContext(), mListBaganResponse,
				mListBaganResponse, ApiRequest.APILIST.LIST_BAGAN,
				null);
		VolleyUtil.getInstance(getApplicationContext()).getRequestQueue().add(mListBaganGetRequest);
		try {
			// Waits up to one minute for Volley to deliver through the future. A timeout or error
			// response is only printed, and parsing then runs on the string still held.
			JsonStringResponse = mListBaganResponse.get(1, TimeUnit.MINUTES);
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject respObj;
		try {
			respObj = new JSONObject(JsonStringResponse);
			Boolean status = Boolean.valueOf(respObj.getBoolean("status"));
			if(status) {
				JSONArray datas = respObj.getJSONArray("data");
				BaganContract baganContract = new BaganContract();
				for(int i=0;i<datas.length();i++) {
					JSONObject data = datas.getJSONObject(i);			
					String baganId = data.getString("id");			
					// An item whose id is already stored is skipped and not updated, so a repeated
					// fetch adds only new ids.
					if(!baganContract.checkBagan(db, baganId)) {
						String parentId = data.getString("parent_id");
						String baganName = data.getString("route_name");
						String baganIcon = data.getString("image_url");
						baganContract.insert(db, baganId, parentId, baganName, baganIcon);
					}
				}				
			}
			// Sent whenever the body parses, whether status was true or false. A JSONException
			// skips the broadcast.
			Intent intent = new Intent("com.gallador.mobile.pandumudikpreview.BaganActivity.NEW_BAGAN");
			sendBroadcast(intent);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}		
	}
}
