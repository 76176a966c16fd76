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
import com.gallador.db.model.TempatPOI;
import com.gallador.db.util.RegisterTable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Place search ("cari tempat") requests, one at a time on the worker thread. GetListTempat
 * refreshes the place categories in the tempat table. The searches (GetPOIWisata by page,
 * GetServerPOI1 and GetGooglePOI1 for a first page, GetNextPOIs1 for the page a next_token names)
 * answer with the ACTION_GET_TEMPAT broadcast: "fail" (no answer), "list" (the places of the page)
 * and "next_token" (the token of the next page, "" when there is none).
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
			case GetPOIWisata:
				search(ApiRequest.APILIST.GET_POI_WISATA, intent.getExtras(), Field.Latitude, Field.Longitude,
						Field.Page, Field.Level, Field.City, Field.Province_Id);
				break;
			case GetServerPOI1:
				search(ApiRequest.APILIST.GET_SERVER_POI1, intent.getExtras(), Field.Latitude, Field.Longitude,
						Field.Level, Field.City_Id, Field.Category);
				break;
			case GetGooglePOI1:
				search(ApiRequest.APILIST.GET_GOOGLE_POI1, intent.getExtras(), Field.City, Field.Category,
						Field.Latitude, Field.Longitude);
				break;
			case GetNextPOIs1:
				search(ApiRequest.APILIST.GET_NEXT_POIS1, intent.getExtras(), Field.Latitude, Field.Longitude,
						Field.Next_Page, Field.Category, Field.City);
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

	/** Query keys of the search fields. */
	private static String key(Field field) {
		switch (field) {
			case Latitude:
				return "lat";
			case Longitude:
				return "lng";
			case Next_Page:
				return "next_token";
			default:
				return field.name().toLowerCase(Locale.US);
		}
	}

	/**
	 * Sends the given fields of the extras (those set) to the call and broadcasts the places of
	 * the answer, {@code {status, data:[{id, name, category, address, description, latitude,
	 * longitude, city, image, thumb}], next_token}}. Without an answer, or with status false, "fail"
	 * is set, the list is empty and next_token is the one asked for, so the same page can be asked
	 * again.
	 */
	private void search(ApiRequest.APILIST api, Bundle extras, Field... fields) {
		extras = extras == null ? new Bundle() : extras;
		StringBuilder query = new StringBuilder();
		for (Field field : fields) {
			Object value = extras.get(field.toString());
			if (value != null) {
				query.append(query.length() == 0 ? "" : "&").append(key(field)).append("=").append(encode(value.toString()));
			}
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AddParams", query.toString());

		ArrayList<TempatPOI> list = new ArrayList<TempatPOI>();
		String nextToken = extras.getString(Field.Next_Page.toString(), "");
		boolean fail = false;
		RequestFuture<String> future = RequestFuture.newFuture();
		ApiRequest request = ApiRequest.instance(getApplicationContext(), future, future, api, params);
		VolleyUtil.getInstance(getApplicationContext()).getRequestQueue().add(request);
		try {
			JSONObject response = new JSONObject(future.get(1, TimeUnit.MINUTES));
			if (!response.getBoolean("status")) {
				throw new JSONException(response.optString("error"));
			}
			JSONArray data = response.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				TempatPOI poi = new TempatPOI();
				poi.setId(item.getString("id"));
				poi.setTempatId(item.getString("id"));
				poi.setTempatName(item.getString("name"));
				poi.setTempatCategory(item.getString("category"));
				poi.setStreetName(item.optString("address"));
				poi.setDescription(item.optString("description"));
				poi.setLatitude(item.getString("latitude"));
				poi.setLongitude(item.getString("longitude"));
				poi.setCity(item.optString("city"));
				poi.setImage(item.optString("image"));
				poi.setThumb(item.optString("thumb"));
				list.add(poi);
			}
			nextToken = response.optString("next_token");
		} catch (Exception e) {
			Log.e(TAG, "search " + api + ": ", e);
			fail = true;
			list.clear();
		}

		Intent result = new Intent(ACTION_GET_TEMPAT);
		result.setPackage(getPackageName());
		result.putExtra("fail", fail);
		result.putParcelableArrayListExtra("list", list);
		result.putExtra("next_token", nextToken);
		sendBroadcast(result);
	}

	/**
	 * ApiRequest decodes the whole URL once, so a value is encoded twice to reach the server
	 * encoded once (a city name with spaces, a category with "/").
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(URLEncoder.encode(value, "UTF-8"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
