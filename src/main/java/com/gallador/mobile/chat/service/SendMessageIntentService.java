package com.gallador.mobile.chat.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.gallador.api.ApiRequest;
import com.gallador.api.BaseApiRequest;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.MessageUserContract;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.chat.R;
import com.gallador.mobile.chat.message.Message;
import com.gallador.mobile.chat.message.MessageConverter;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one chat message (the JSON built by MessageConverter) to the group's topic
 * "/topics/rombonganPETAMUDIK&lt;group id&gt;", the topic every member subscribes to, by handing it to
 * the backend: POST {to, message} to api_post_chat_send. The push then reaches each member's
 * MessageListenerService, the sender's own copy included (which marks it "terkirim"). A message
 * the backend does not take is marked "failed".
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
        JSONObject answer = null;
        try {
            answer = future.get(30, TimeUnit.SECONDS);
            Log.d(TAG, "sent: " + answer);
        } catch (Exception e) {
            Log.e(TAG, "message not sent", e);
        }
        if (answer == null || !answer.optBoolean("status")) {
            markFailed(intent.getStringExtra(EXTRA_CONTENT), body.optString("to"));
        }
    }

    /**
     * A message the backend did not take: its stored copy (kept by the chat screen in state
     * "mengirim") gets state "failed", and the open chat reloads it, as it does for its own
     * messages coming back as a push.
     */
    private void markFailed(String messageJson, String topic) {
        try {
            HashMap<Message.Field, Object> message = MessageConverter.convertFromJson(new JSONObject(messageJson));
            message.put(Message.Field.State, Message.State.Failed);
            String failed = MessageConverter.convertToJson(message).toString();
            SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext(),
                    RegisterTable.getInstance().getContracts()).getWritableDatabase();
            new MessageUserContract().updateById(db, (String) message.get(Message.Field.Id), failed);

            Intent reload = new Intent(getString(R.string.incoming_message_action));
            reload.putExtra(getString(R.string.incoming_message_content_key), failed);
            reload.putExtra(getString(R.string.incoming_message_from_key), topic);
            LocalBroadcastManager.getInstance(this).sendBroadcast(reload);
        } catch (JSONException e) {
            Log.e(TAG, "markFailed: ", e);
        }
    }
}
