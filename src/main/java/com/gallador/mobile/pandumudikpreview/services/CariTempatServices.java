package com.gallador.mobile.pandumudikpreview.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.toolbox.RequestFuture;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.TempatContract;
import com.gallador.db.model.Tempat;
import com.gallador.db.util.RegisterTable;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Place search ("cari tempat") requests, one at a time on the worker thread. GetListTempat
 * refreshes the place categories in the tempat table.
 */
public class CariTempatServices extends IntentService {
	private static final String TAG = CariTempatServices.class.getSimpleName();

	/** Result broadcast of the place searches, as ResultCariTempatActivity listens for it. */
	public static final String ACTION_GET_TEMPAT = "com.gallador.mobile.pandumudikview.CariTempatServices.getTempat";

	public enum Action {
		GetListTempat, GetPOIWisata, GetServerPOI1, GetGooglePOI1, GetNextPOIs1
	}

	/** Bundle keys of the search parameters. */
	public enum Field {
		Latitude, Longitude, Page, Level, City, Province_Id, City_Id, Category, Next_Page
	}

	public CariTempatServices() {
		super(TAG);
	}

	public static void startService(Context context, Action action) {
		startService(context, action, new Bundle());
	}

	public static void startService(Context context, Action action, Bundle bundle) {
		Intent intent = new Intent(context, CariTempatServices.class);
		intent.setAction(action.name());
		intent.putExtras(bundle);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}
		switch (Action.valueOf(intent.getAction())) {
			case GetListTempat:
				getListTempat();
				break;
			default:
				break;
		}
	}

	/**
	 * Blocks for up to one minute. Every category the server lists is inserted or updated and
	 * made active; stored categories it no longer lists are made inactive. A failed call keeps the
	 * table as it is.
	 */
	private void getListTempat() {
		RequestFuture<String> future = RequestFuture.newFuture();
		ApiRequest request = ApiRequest.instance(getApplicationContext(), future, future,
				ApiRequest.APILIST.GET_LIST_TEMPAT, null);
		VolleyUtil.getInstance(getApplicationContext()).getRequestQueue().add(request);
		try {
			JSONObject response = new JSONObject(future.get(1, TimeUnit.MINUTES));
			if (!response.getBoolean("status")) {
				return;
			}
			SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext(),
					RegisterTable.getInstance().getContracts()).getWritableDatabase();
			TempatContract tempatContract = new TempatContract();
			Set<String> ids = new HashSet<String>();
			JSONArray data = response.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				Tempat tempat = new Tempat(item.getString("id"), item.getString("name"),
						item.getString("icon"), item.getInt("type"));
				if (tempatContract.checkTempat(db, tempat.getTempatId())) {
					tempatContract.updateTempat(db, tempat);
					tempatContract.setTempatActive(db, tempat.getTempatId(), 1);
				} else {
					tempatContract.insertTempat(db, tempat);
				}
				ids.add(tempat.getTempatId());
			}
			for (Tempat stored : tempatContract.getListTempat(db)) {
				if (!ids.contains(stored.getTempatId())) {
					tempatContract.setTempatActive(db, stored.getTempatId(), 0);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getListTempat: ", e);
		}
	}
}
