/*
 * Fetches the points of interest tied to one commercial from the IKLAN_POI endpoint and stores
 * them locally. The constructor keeps the given context and opens the shared writable database
 * into a static field. getCommercialPOIVolley is public, does nothing through onHandleIntent and
 * runs on the caller's thread. It builds paged query parameters, blocks on a Volley future, writes
 * each item through CommercialPOIContract inside one transaction and broadcasts the parsed list on
 * RECEIVER_IKLAN_POI. saveInformation stores commercial records and their media, skipping ids
 * already recorded.
 */
package com.gallador.mobile.pandumudikpreview.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.toolbox.RequestFuture;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.CommercialPOIContract;
import com.gallador.db.contract.CommercialRecordContract;
import com.gallador.db.contract.CommercialRecordMediaContract;
import com.gallador.db.model.CommercialPOI;
import com.gallador.db.model.CommercialPOIMedia;
import com.gallador.db.model.TempatPOI;
import com.gallador.db.util.RegisterTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommercialPOIServices extends IntentService
{
    private Context mContext;
    private String myIp;
    public static final String RECEIVER_IKLAN_POI = "com.gallador.mobile.pandumudikpreview.services.CommercialPOIServices.iklan";
    /**
     * Static, so every instance shares whichever database the most recent constructor opened.
     */
    private static SQLiteDatabase db;
    
    public CommercialPOIServices(Context ctx)
    {
        super("CommercialPOIService");
        mContext = ctx;
        myIp = "http://203.0.113.10:7324";
        db = DatabaseHelper.getInstance(ctx, RegisterTable.getInstance().getContracts()).getWritableDatabase();
    }
    
    /**
     * Blocks for up to ten seconds waiting on Volley, so it belongs off the main thread, which is
     * where Volley delivers its results.
     */
    public void getCommercialPOIVolley(String commercialId, CommercialPOIContract commercialPOIContract) {
    	System.out.println("GET COMERCIAL POI KEPANGGIL");
    	StringBuilder param = new StringBuilder();    	
		HashMap<String, String> params = new HashMap<String, String>();
		// max_id is the current time in milliseconds and since_id is 0, so the page covers
		// everything up to now, capped at 100 items. For example, commercialId "7" gives
		// since_id=0&max_id=<now>&page_size=100&iklan_id=7.
		String maxId = ""+System.currentTimeMillis();
		param.append("since_id="+"0");
		param.append("&max_id="+maxId);
		param.append("&page_size="+"100");
		param.append("&iklan_id="+commercialId);
		Log.e("get commercial poi", "attempt "+commercialId+" ,max "+maxId);
		String paramString = param.toString();
		// The whole query string travels under the single key AddParams for ApiRequest to use.
		params.put("AddParams", paramString);

		RequestFuture<String> mCommercialPOIResponse = RequestFuture.newFuture();
		ApiRequest mCommercialPOIRequest = ApiRequest.instance(mContext, mCommercialPOIResponse,
				mCommercialPOIResponse, ApiRequest.APILIST.IKLAN_POI , params);
		VolleyUtil.getInstance(mContext).addToRequestQueue(mCommercialPOIRequest);
        try
        {
        	// A timeout, error response, parse failure or database error all land in the catch at
        	// the end, which only logs.
        	String jsonStringResponse = mCommercialPOIResponse.get(10, TimeUnit.SECONDS);
    		JSONObject response = new JSONObject(jsonStringResponse);
    		Boolean status = response.getBoolean("status");
    		if(status) {
    			JSONArray datas = response.getJSONArray("data");
    			Log.e("get commercial poi", "attempt success "+datas.length());
    			ArrayList<TempatPOI> listPOI = new ArrayList<TempatPOI>();
    			db.beginTransaction();
    			try {
    			for(int i=0;i<datas.length();i++) {
    				JSONObject data = datas.getJSONObject(i);
    				String id = data.getString("id");
    				String title = data.getString("title");
    				// The value is discarded, but getString still throws when the key is missing,
    				// and that aborts the whole batch.
    				data.getString("category");
    				String latitude = data.getString("latitude");
    				String longitude = data.getString("longitude");
    				String address = data.getString("address");
    				String desc = data.getString("description");
    				String endDate = data.getString("end_date");
    				String path = "";
    				JSONArray medias = data.getJSONArray("media");
    				// Only the first media entry supplies the image path. An item without media
    				// keeps an empty path.
    				if(medias.length() > 0) {
    					JSONObject media = medias.getJSONObject(0);
    					path = media.getString("file_path");
    				}
    				TempatPOI m = new TempatPOI();
    				m.setTempatId(id);
    				m.setTempatName(title);
    				// The commercial id is stored as the institution and the category is fixed to
    				// "iklan", which tags these places as belonging to this commercial.
    				m.setInstitusi(commercialId);
    				m.setTempatCategory("iklan");
    				m.setDescription(desc);
    				m.setImage(path);
    				m.setStreetName(address);
    				m.setLatitude(latitude);
    				m.setLongitude(longitude);    				
    				// Rows are inserted as items are parsed inside one transaction. An exception
    				// later in the loop rolls back earlier rows and sends no broadcast.
    				commercialPOIContract.insertCommercialPOI(db, m, endDate);
    				listPOI.add(m);
    			}
    			db.setTransactionSuccessful();
    			} finally {
    				db.endTransaction();
    			}
    			Intent intent = new Intent(RECEIVER_IKLAN_POI);
    			// TempatPOI travels as a Parcelable list under the key "list". Receivers get only
    			// the items from this call, and nothing is sent when status is false.
    			intent.putParcelableArrayListExtra("list", listPOI);
    			mContext.sendBroadcast(intent);
    		}
	       } catch (Exception e) {
				Log.e("get commercial poi", "attempt failed "+commercialId, e);
				e.printStackTrace();
	       }
    }
    
    private void showAlert(String mode, String message){
        Toast.makeText(mContext, mode+" - "+message, Toast.LENGTH_SHORT).show();        
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        
    }
    
    private void saveInformation(JSONArray datas) throws JSONException {
    	CommercialRecordContract commercialRecordContract = new CommercialRecordContract();
    	CommercialRecordMediaContract commercialRecordMediaContract = new CommercialRecordMediaContract();
    	for(int i=0;i<datas.length();i++) {
    		JSONObject data = datas.getJSONObject(i);
    		String id = data.getString("id");
    		// checkRecordPOI returns a count, and only a zero count stores the record, so ids
    		// already present are skipped.
    		int check = commercialRecordContract.checkRecordPOI(db, id);
    		if(check == 0) {
    			CommercialPOI commercialPOI = new CommercialPOI();
    			commercialPOI.setPoiId(id);
    			commercialPOI.setCommercialTitle(data.getString("title"));
    			commercialPOI.setCommercialSubtitle(data.getString("description"));
    			commercialPOI.setPoiPath(data.getString("url"));
    			commercialPOI.setStartDate(data.getString("start_date"));
    			commercialPOI.setEndDate(data.getString("end_date"));
    			commercialPOI.setAddress(data.getString("address"));
    			commercialPOI.setLatitude(data.getString("latitude"));
    			commercialPOI.setLongitude(data.getString("longitude"));
    			JSONArray medias = data.getJSONArray("media");
    			// Each media row is inserted before its parent record, and none of these writes
    			// are in a transaction. A JSONException part way through leaves earlier rows
    			// stored and propagates to the caller.
    			for(int j=0;j<medias.length();j++) {
    				JSONObject media = medias.getJSONObject(j);
    				CommercialPOIMedia mediaPOI = new CommercialPOIMedia();
    				mediaPOI.setCommercialPoiId(id);
    				mediaPOI.setMediaId(media.getString("id"));
    				mediaPOI.setUrl(media.getString("file_path"));
    				mediaPOI.setThumb(media.getString("file_thumb"));
    				commercialRecordMediaContract.insert(db, mediaPOI);
    			}
    			commercialRecordContract.insert(db, commercialPOI);
    		}
    	}
    }
}
