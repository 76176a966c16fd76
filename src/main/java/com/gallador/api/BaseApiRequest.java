/*
 * Wraps a Volley JSON-object request so that URL, body, listeners and tag all come from one
 * PrepareRequest, and every request gets the same retry policy plus caller-set headers.
 */
package com.gallador.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseApiRequest extends JsonObjectRequest {

    private static final String TAG = BaseApiRequest.class.getSimpleName();

    public interface PrepareRequest{
        public Object getTag();
        public String getUrl();
        public JSONObject getJsonRequest();
        public Response.Listener<JSONObject> getListener();
        public Response.ErrorListener getErrorListener();
    }

    private HashMap<String, String> mHeaders = new HashMap<String, String>();

    public BaseApiRequest(PrepareRequest prepareRequest) {
        super(prepareRequest.getUrl(), prepareRequest.getJsonRequest(), prepareRequest.getListener(), prepareRequest.getErrorListener());
        // 10 s timeout, up to 3 retries, backoff multiplier 1.0 so every retry keeps the 10 s
        // timeout; one request can make up to 4 attempts.
        setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 3, 1.0f));
        setTag(prepareRequest.getTag());
    }

    /**
     * Replaces the map rather than merging, and keeps the caller's own map, so later changes to it
     * show up when Volley reads getHeaders().
     */
    public void setHeaders(HashMap<String, String> headers) {
        this.mHeaders = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }
}
