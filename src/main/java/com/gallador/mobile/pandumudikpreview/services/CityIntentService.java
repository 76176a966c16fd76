/*
 * Fetches the city list from the LIST_CITY endpoint on the IntentService worker thread and inserts
 * every returned item into the local database. startActionFetch starts the service and stores the
 * caller's context and the writable database in static fields that the handler reads.
 * handleActionFetchVolley queues a Volley request, blocks on its future, checks status, then reads
 * each item's fields as strings and inserts them. MdxRecorder start and end broadcasts frame the
 * whole fetch.
 */
package com.gallador.mobile.pandumudikpreview.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.toolbox.RequestFuture;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.CityContract;
import com.gallador.db.util.RegisterTable;
import com.gallador.mdx.MdxRecorder;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityIntentService extends IntentService {

	private static final String ACTION_FETCH = "com.gallador.mobile.pandumudikpreview.services.action.FETCH";
	private static SQLiteDatabase db;
	private static final String TAG = CityIntentService.class.getSimpleName();

	/**
	 * The caller's context is held statically and used for the MdxRecorder broadcasts. Each call
	 * to startActionFetch replaces it.
	 */
	static Context mContext;
	public CityIntentService() {
		super("CityIntentService");
	}

	/**
	 * Starts this service to perform action fetch city from server. 
	 *
	 */
	public static void startActionFetch(Context context) {
		Intent intent = new Intent(context, CityIntentService.class);
		intent.setAction(ACTION_FETCH);
		context.startService(intent);
		mContext = context;
		db = DatabaseHelper.getInstance(context, RegisterTable.getInstance().getContracts()).getWritableDatabase();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_FETCH.equals(action)) {
				handleActionFetchVolley();
			} 
		}
	}

	private void handleActionFetchVolley() {
		CityContract cityContract = new CityContract();
		// The start and end record broadcasts bracket the fetch. The end broadcast is sent on
		// every path, so each start has a matching end.
		MdxRecorder.sendBroadcastStartRecord(mContext);
		String JsonStringResponse = "";
		RequestFuture<String> mListCityResponse = RequestFuture.newFuture();
		ApiRequest mListCityGetRequest = ApiRequest.instance(getApplicationContext(), mListCityResponse,
				mListCityResponse, ApiRequest.APILIST.LIST_CITY,
				null);
		VolleyUtil.getInstance(getApplicationContext()).getRequestQueue().add(mListCityGetRequest);
	    try {
	    	// Blocks the worker thread for up to one minute. A failure is logged and the fetch
	    	// ends without parsing.
	    	JsonStringResponse = mListCityResponse.get(1, TimeUnit.MINUTES);
	    } catch(Exception e) {
	    	Log.e(TAG, "City request failed", e);
	    	MdxRecorder.sendBroadcastEndRecord(mContext);
	    	return;
	    }
	    JSONObject respObj;
		try {
			respObj = new JSONObject(JsonStringResponse);
			// A false status skips the inserts but still reaches the finally block that sends the
			// end broadcast.
			if (respObj.getBoolean("status")) {
				JSONArray data = respObj.getJSONArray("data");
				// Rows go in one at a time with no transaction, so a JSONException part way
				// through keeps the rows inserted before it.
				for (int i = 0;i < data.length();i++) {
	        		// Each field re-reads item i with getJSONObject(i). getString throws for a
	        		// missing key, which ends the loop at that item.
	        		String cityId = data.getJSONObject(i).getString("id");
	        		String parentCityId = data.getJSONObject(i).getString("id_parent");
	        		String cityName = data.getJSONObject(i).getString("name");
	        		String level = data.getJSONObject(i).getString("level");
	        		String coordinateCenterLat = data.getJSONObject(i).getString("coordinate_center_lat");
	        		String coordinateCenterLng = data.getJSONObject(i).getString("coordinate_center_lng");
	        		// The JSON boolean is stored in its text form, "true" or "false".
	        		String isShowedOnNews = Boolean.toString(data.getJSONObject(i).getBoolean("showonnews"));
	    			Log.d(TAG, cityId + " " + parentCityId + " " + cityName + " " + level);
	    			// The returned row id is only logged.
	    			long row = cityContract.insert(db, cityId, parentCityId, cityName, level, coordinateCenterLat, coordinateCenterLng, isShowedOnNews);
	    			Log.d(TAG,"insert:"+row);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} finally {
			MdxRecorder.sendBroadcastEndRecord(mContext);
		}
	}
}
