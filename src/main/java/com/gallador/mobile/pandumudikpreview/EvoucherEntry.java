package com.gallador.mobile.pandumudikpreview;

import android.content.Intent;
import android.location.Location;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;

import java.util.HashMap;

/**
 * The hub's entry to the Imsakiyah page (EvoucherActivity). The page lives at the server setting;
 * CEKKONEKI first checks that it answers, then the page opens with the check's result as "code"
 * (200, else the status the server gave, 404 when none answered), its address as "url" and the
 * device's last known position as the hub finds it (MainActivity.onLocationSelected) as
 * "lat"/"lng" (none when unknown or not allowed), from which the page finds the city.
 */
class EvoucherEntry implements View.OnClickListener {

    private final MainActivity activity;

    EvoucherEntry(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final String url = new IpGenerator(activity).getIp() + activity.getString(R.string.url_imsakiyah);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("AddParams", url);
        VolleyUtil.getInstance(activity).addToRequestQueue(ApiRequest.instance(activity,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        open(200, url);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        open(error.networkResponse != null ? error.networkResponse.statusCode : 404, url);
                    }
                }, ApiRequest.APILIST.CEKKONEKI, params));
    }

    private void open(int code, String url) {
        Intent intent = new Intent(activity, EvoucherActivity.class).putExtra("code", code).putExtra("url", url);
        Location location = activity.onLocationSelected();
        if (location != null) {
            intent.putExtra("lat", location.getLatitude()).putExtra("lng", location.getLongitude());
        }
        activity.startActivity(intent);
    }
}
