/*
 * Abstract base for GET string requests. The URL is the host from IpGenerator followed by the
 * given path. It uses a 10-second starting timeout, three retries and the caller's tag, which is
 * used for cancelling requests.
 */
package com.gallador.api.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.gallador.api.util.IpGenerator;

public abstract class BaseGetStringRequest extends StringRequest {

	public BaseGetStringRequest(Context context, String address, Response.Listener<String> listener, Response.ErrorListener errorListener, String tag) {
		super(Request.Method.GET, new IpGenerator(context).getIp()+address, listener, errorListener);
		setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 3, 1.0f));
		setTag(tag);
	}
}
