package com.gallador.mobile.chat.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.gallador.api.ApiRequest;
import com.gallador.api.BaseApiRequest;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.mobile.chat.R;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one chat message (the JSON built by MessageConverter) to the group's topic
 * "/topics/rombonganPETAMUDIK&lt;group id&gt;", the topic every member subscribes to, by handing it to
 * the backend: POST {to, message} to api_post_chat_send. The push then reaches each member's
 * MessageListenerService, the sender's own copy included.
 */
public class SendMessageIntentService extends IntentService {

    private static final String TAG = "SendMessageService";
    private static final String ACTION_SEND_MESSAGE = "com.gallador.mobile.chat.service.action.SEND_MESSAGE";
    private static final String EXTRA_TO = "com.gallador.mobile.chat.service.extra.TO";
    private static final String EXTRA_CONTENT = "com.gallador.mobile.chat.service.extra.CONTENT";

    public SendMessageIntentService() {
        super("SendMessageIntentService");
    }

    public static void startActionSendMessage(Context context, String messageJson, String groupId) {
        Intent intent = new Intent(context, SendMessageIntentService.class);
        intent.setAction(ACTION_SEND_MESSAGE);
        intent.putExtra(EXTRA_CONTENT, messageJson);
        intent.putExtra(EXTRA_TO, groupId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_SEND_MESSAGE.equals(intent.getAction())) {
            return;
        }
        final JSONObject body = new JSONObject();
        try {
            body.put("to", "/topics/rombonganPETAMUDIK" + intent.getStringExtra(EXTRA_TO));
            body.put("message", intent.getStringExtra(EXTRA_CONTENT));
        } catch (JSONException e) {
            Log.e(TAG, "message not sent", e);
            return;
        }
        final String url = new IpGenerator(this).getIp() + getString(R.string.api_post_chat_send);
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        VolleyUtil.getInstance(getApplicationContext()).addToRequestQueue(new ApiRequest(new BaseApiRequest.PrepareRequest() {
            @Override
            public Object getTag() {
                return url;
            }

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public JSONObject getJsonRequest() {
                return body;
            }

            @Override
            public Response.Listener<JSONObject> getListener() {
                return future;
            }

            @Override
            public Response.ErrorListener getErrorListener() {
                return future;
            }
        }));
        try {
            Log.d(TAG, "sent: " + future.get(30, TimeUnit.SECONDS));
        } catch (Exception e) {
            Log.e(TAG, "message not sent", e);
        }
    }
}
