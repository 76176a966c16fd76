package com.gallador.api.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.testing.Backends;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.HashMap;

/** Start-up calls built by ApiRequest, sent through VolleyUtil's queue to the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    @Rule public final Backends backends = new Backends();

    private final Context context = RuntimeEnvironment.getApplication();
    private String answer;
    private VolleyError error;

    private void send(ApiRequest.APILIST api, HashMap<String, String> params) {
        answer = null;
        error = null;
        VolleyUtil.getInstance(context).addToRequestQueue(ApiRequest.instance(context,
                response -> answer = response, e -> error = e, api, params));
        assertTrue(Backends.idleUntil(() -> answer != null || error != null, 10000));
    }

    private static HashMap<String, String> params(String key, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        return map;
    }

    @Test
    public void fetchesCitiesAndPagesAdsByTime() throws Exception {
        send(ApiRequest.APILIST.LIST_CITY, null);
        JSONObject cities = new JSONObject(answer);
        assertTrue(cities.getBoolean("status"));
        JSONArray data = cities.getJSONArray("data");
        assertEquals(8, data.length());
        JSONObject bandung = data.getJSONObject(3);
        assertEquals("Kota Bandung", bandung.getString("name"));
        assertEquals("32", bandung.getString("id_parent"));
        assertEquals("2", bandung.getString("level"));

        long mid = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-15 00:00:00").getTime() / 1000;
        send(ApiRequest.APILIST.IKLAN, params("AddParams", "since_id=0&max_id=" + mid));
        JSONArray ads = new JSONObject(answer).getJSONArray("data");
        assertEquals(2, ads.length());
        assertEquals("2", ads.getJSONObject(0).getString("id"));
        assertEquals("1", ads.getJSONObject(1).getString("id"));
        assertEquals("http://127.0.0.1:" + backends.server().port() + "/upload/iklan/top1.png",
                ads.getJSONObject(1).getString("banner_top_url"));
    }

    @Test
    public void grantsOnlyASessionTheServerIssued() throws Exception {
        String code = backends.server().issueSession("7");

        send(ApiRequest.APILIST.CEK_LOGIN, params("persist_code", code));
        assertEquals("granted", new JSONObject(answer).getString("status"));

        send(ApiRequest.APILIST.CEK_LOGIN, params("persist_code", "not-issued"));
        assertEquals("denied", new JSONObject(answer).getString("status"));
    }

    @Test
    public void reportsAnErrorWhenTheServerDoesNotAnswer() {
        backends.server().stop();

        send(ApiRequest.APILIST.LIST_BAGAN, null);

        assertNull(answer);
        assertTrue(error instanceof NoConnectionError);
    }
}
