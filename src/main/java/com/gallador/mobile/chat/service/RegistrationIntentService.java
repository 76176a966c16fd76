/*
 * Registers this device's GCM token with the app backend and unregisters it on logout. It runs as
 * an IntentService, whose queued intents are handled one at a time on a worker thread.
 * startRegister and startLogout queue intents, and onHandleIntent fetches a fresh token, stores it
 * in both session helpers, then either sends Volley registration requests or blocks on a logout
 * request. Outcomes are written to the Session's IS_GCM_REGISTERED field: currentGCMState holds
 * the prior value for rollback, and separate counters limit each operation's retries. Every run
 * ends with a shared-preference flag and a local broadcast.
 */
package com.gallador.mobile.chat.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.login.session.Session;
import com.gallador.mobile.chat.R;
import com.gallador.mobile.chat.util.SessionChat;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.loopj.android.http.AsyncHttpClient;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {
    public static final String GCM_FAIL = "com.gallador.mobile.pandumudikpreview.GCMRegistrationService.GCM_FAIL";
    private static final String LOGOUT = "com.gallador.mobile.pandumudikpreview.GCMRegistrationService.LOGOUT";
    public static final String IP_ADDRESS = "203.0.113.10:7324";
    public static final String IP_PROTOCOL = "http://";
    public static final String PROJECT_ID = "YOUR_GCM_SENDER_ID";
    private static final String REGISTER = "com.gallador.mobile.pandumudikpreview.GCMRegistrationService.REGISTER";
    private static final String TAG = "RegIntentService";
    private static String ip;
    private final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * The shared retry limit: a request is repeated while its counter is below 4, so a chain
     * starting from zero sends at most five requests, the first plus four retries.
     */
    private final int MAX_RETRY_ATTEMPT = 4;
    private static final String[] TOPICS = {"global", "invite"};
    private GoogleCloudMessaging gcm;
    private String regId;

    /**
     * Only attemptUnregister is reset, in onHandleIntent; attemptSend and attemptSend2 count up
     * from their initial zero for the life of the service instance.
     */
    private int attemptGCM = 0;
    private int attemptSend = 0;
    private int attemptSend2 = 0;
    private int attemptUnregister = 0;

    /**
     * Snapshot of IS_GCM_REGISTERED taken before a call and written back when retries run out or
     * an answer can't be read, so a failure leaves the flag as it was; a successful registration
     * writes 1 and a successful logout writes 0.
     */
    private int currentGCMState = 0;

    private class MyAsyncHttpClient extends AsyncHttpClient {
        public static final boolean IS_HTTPS = false;

        public MyAsyncHttpClient() {
        }
    }

    private class MySSLSocketFactory extends SSLSocketFactory {
        /**
         * Created after super(truststore) returns, so it exists before the constructor body
         * initialises it; both createSocket overrides go through this context, so the sockets they
         * return don't come from the parent's own SSL setup.
         */
        public SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // Validate server certificates against the given trust store (platform default if null)
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(truststore);

            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // lets the provider choose its default source.
            sslContext.init(null, tmf.getTrustManagers(), null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            // Layers TLS over an already connected socket; autoClose decides whether closing the
            // TLS socket also closes the underlying one.
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

    /**
     * The name passed to IntentService labels its worker thread.
     */
    public RegistrationIntentService() {
        super(TAG);
    }

    public static void startRegister(Context context) {
        Log.e("GCM", "start register");
        Intent intent = new Intent(context, RegistrationIntentService.class);
        // onHandleIntent branches on this action, and any action other than REGISTER is handled as
        // a logout.
        intent.setAction(REGISTER);
        context.startService(intent);
    }

    /**
     * Queues a logout that unregisters the user on the backend and clears the stored GCM data on
     * success. The user id is taken now, so a caller may close the session right after.
     */
    public static void startLogout(Context context) {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        intent.setAction(LOGOUT);
        intent.putExtra("user_id", Session.getInstance(context).getUserId());
        context.startService(intent);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // The token is fetched for both actions before branching, so a failure here skips
            // registration and logout alike and ends in the catch below with the flag set to
            // false.
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.project_number),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            SessionChat.setTokenMobile(getBaseContext(), token);
            Session.getInstance(getApplicationContext()).setValue(Session.Field.GCM, token);
            Log.i(TAG, "GCM Registration Token obtained");
            ip = IP_PROTOCOL + IP_ADDRESS;
            // A null action throws here, and the catch below records that as a failed refresh.
            if (intent.getAction().equals(REGISTER)) {
                checkGCMRegistration();
            } else {
                attemptUnregister = 0;
                unregisterGCM(intent.getStringExtra("user_id"));
            }
            // Set once the branch returns: registration hands its requests over with listeners for
            // the later answers, and unregisterGCM catches its own failures, so true means the
            // token was obtained, not that the backend accepted it.
            sharedPreferences.edit().putBoolean(getString(R.string.sent_token_to_server_key), true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(getString(R.string.sent_token_to_server_key), false).apply();
        }

        // Sent on success and on failure alike, so receivers must read the shared-preference flag
        // to tell the two apart.
        Intent registrationComplete = new Intent(getString(R.string.registration_complete_key));
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }

    /**
     * Reads the stored state once and picks the requests from it. For example, state 0 with a
     * logged-in user sends a device-level and then a user-level request; state 0 while logged out
     * sends only the first; state 1 while logged out sends none; any other value sends nothing.
     */
    public void checkGCMRegistration() {
        String deviceId = Session.getInstance(getApplicationContext()).getDeviceId();
        currentGCMState = Session.getInstance(getApplicationContext()).isGCMRegistered();
        switch (currentGCMState) {
            case 0:
                regId= Session.getInstance(getApplicationContext()).getGCMId();
                sendRegistrationIdToBackendVolley(regId, deviceId);
                // falls through: a logged-in user is registered as well
            case 1:
                // Case 0 reaches this check too, because it has no break.
                if (Session.getInstance(getApplicationContext()).isLogin()) {
                    regId=Session.getInstance(getApplicationContext()).getGCMId();
                    String username = Session.getInstance(getApplicationContext()).getUserId();
                    sendRegistrationIdToBackend2Volley(regId, username,deviceId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false only when Play Services is unavailable and the user can't resolve the error; a
     * resolvable error counts as supported.
     */
    private boolean isGooglePlaySupported() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getApplicationContext());
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Subscribes the token to each fixed topic and then to one named after the device id; an
     * IOException from any subscribe call stops the remaining subscriptions and reaches the
     * caller.
     */
    private void subscribeTopics(String token) throws IOException {
        String deviceID = SessionChat.getIdMobile(getApplicationContext());
        Log.d(TAG, "subscribeTopics: TOPIC ID" + deviceID);
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }

        // put topic as deviceID
        pubSub.subscribe(token, "/topics/" + deviceID, null);
    }

    private void sendRegistrationIdToBackendVolley(final String gcm_id,
                                                   final String username) {

        HashMap<String, String> params = new HashMap<String, String>();
        // All values travel in one AddParams entry as an ampersand-joined string: with device id
        // d1 and token t1 passed in, it reads dev_id=d1&gcm_id=t1.
        String extraParams = "dev_id="+username+"&gcm_id="+gcm_id;
        params.put("AddParams", extraParams);


        final Response.Listener<String> mRegistrationToServer1Response = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "result: " + response);
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        Log.e("GCM", "send to backend success");
                        // Success marks the device as registered (1), so a later
                        // checkGCMRegistration takes case 1 and skips this device-level call.
                        Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("1"));
                    } else {
                        if (MAX_RETRY_ATTEMPT > attemptSend) {
                            Log.e("GCMRegistration", "retry send to backend, response fail");
                            // A retry resends the regId field, last set in checkGCMRegistration,
                            // and the counter rises after the new request has been handed over.
                            sendRegistrationIdToBackendVolley(regId, username);
                            attemptSend++;
                        } else {
                            Log.e("GCMRegistration", "retry send to backend, response fail,max attempt reached");
                            // Out of retries: the state read before sending is restored.
                            Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("" + currentGCMState));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An answer that isn't JSON, or that lacks a boolean success field, is not
                    // retried; the prior state is restored at once.
                    Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("" + currentGCMState));
                }

            }
        };
        final Response.ErrorListener mRegistrationToServer1Error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error 1: " + error.toString());
                // Network errors share attemptSend with unsuccessful answers, so together they
                // allow at most four retries.
                if (MAX_RETRY_ATTEMPT > attemptSend) {
                    Log.e("GCMRegistration", "retry send to backend, on failure");
                    sendRegistrationIdToBackendVolley(regId, username);
                    attemptSend++;
                } else {
                    Log.e("GCMRegistration", "ön failure, max attempt reached");
                    Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("" + currentGCMState));
                }
            }
        };

        final ApiRequest mRegistrationToServer1Request = ApiRequest.instance(getApplicationContext(), mRegistrationToServer1Response, mRegistrationToServer1Error, ApiRequest.APILIST.REGISTER_TO_BACKEND, params);
        VolleyUtil.getInstance(getApplicationContext()).addToRequestQueue(mRegistrationToServer1Request);
    }

    private void sendRegistrationIdToBackend2Volley(final String gcm_id, final String username,final String deviceId) {

        HashMap<String, String> params = new HashMap<String, String>();
        // Same endpoint as the device-level call, with user_id added: user u1, token t1 and device
        // d1 give user_id=u1&gcm_id=t1&dev_id=d1.
        String extraParams = "user_id="+username+"&gcm_id="+gcm_id+"&dev_id="+deviceId;
        params.put("AddParams", extraParams);

        final Response.Listener<String> mRegistrationToServer1Response = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "result: " + response);
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        Log.e("GCM", "send to backend success");
                        // Both calls write 1 on success, so once both succeed from state 0 the
                        // flag reads 1 whichever answer comes last.
                        Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("1"));
                    } else {
                        if (MAX_RETRY_ATTEMPT > attemptSend2) {
                            Log.e("GCMRegistration", "retry send to backend, response fail");
                            sendRegistrationIdToBackend2Volley(regId, username,deviceId);
                            attemptSend2++;
                        } else {
                            Log.e("GCMRegistration", "retry send to backend, response fail,max attempt reached");
                            // The restored value is the snapshot taken by checkGCMRegistration,
                            // shared with the device-level call.
                            Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("" + currentGCMState));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("" + currentGCMState));
                }

            }
        };
        final Response.ErrorListener mRegistrationToServer1Error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error 1: " + error.toString());
                // Network errors here and "success": false answers both count against
                // attemptSend2.
                if (MAX_RETRY_ATTEMPT > attemptSend2) {
                    Log.e("GCMRegistration", "retry send to backend, on failure");
                    sendRegistrationIdToBackend2Volley(regId, username, deviceId);
                    attemptSend2++;
                } else {
                    Log.e("GCMRegistration", "ön failure, max attempt reached");
                    Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("" + currentGCMState));
                }
            }
        };

        final ApiRequest mRegistrationToServer1Request = ApiRequest.instance(getApplicationContext(), mRegistrationToServer1Response, mRegistrationToServer1Error, ApiRequest.APILIST.REGISTER_TO_BACKEND, params);
        VolleyUtil.getInstance(getApplicationContext()).addToRequestQueue(mRegistrationToServer1Request);
    }


    /**
     * Runs synchronously and retries by recursion, so a logout intent holds the worker until it
     * ends; the worst case is five requests, each waited on for up to a minute.
     */
    private void unregisterGCM(String user) {
        // Re-read on every recursive attempt, so the value restored on final failure is the state
        // seen by the latest attempt.
        currentGCMState = Session.getInstance(getApplicationContext()).isGCMRegistered();
        HashMap<String, String> par = new HashMap<String, String>();
        par.put("user_id", user);
        JSONObject resultLogout = null;
        Log.d("GCM", "user_id=" + user);
        RequestFuture<String> requestFuture = RequestFuture.newFuture();

        // The same future serves as success and error listener. A Volley error therefore surfaces
        // from get() as an ExecutionException, which is retried like the other failures.
        ApiRequest apiRequest = ApiRequest.instance(getApplicationContext(), requestFuture, requestFuture, ApiRequest.APILIST.SEND_GCM, par);
        VolleyUtil.getInstance(getApplicationContext()).getRequestQueue().add(apiRequest);

        try {

            // get() blocks the calling thread, here the IntentService worker, for up to one
            // minute. A body that isn't JSON throws here and goes to the outer handler, which
            // retries it.
            resultLogout = new JSONObject(requestFuture.get(1, TimeUnit.MINUTES));
            try {
                if (resultLogout.getBoolean("success")) {
                    Log.e("GCM", "logout success");
                    // All three fields are written before close(Session.CloseType.GCM) is called
                    // on the same session.
                    Session.getInstance(getApplicationContext()).setValue(Session.Field.GCM, "");
                    Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("0"));
                    Session.getInstance(getApplicationContext()).setValue(Session.Field.USER_ID, null);
                    Session.getInstance(getApplicationContext()).close(Session.CloseType.GCM);
                } else {
                    if (MAX_RETRY_ATTEMPT > attemptUnregister) {
                        Log.e("GCMRegistration", "retry logout, response fail");
                        // The counter rises before the recursive call, so counts 0 to 3 retry; the
                        // fifth failed request stops the chain and restores the prior state.
                        attemptUnregister++;
                        unregisterGCM(user);
                    } else {
                        Log.e("GCMRegistration", "retry logout, response fail,max attempt reached");
                        Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("" + currentGCMState));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("GCMRegistration", e.getLocalizedMessage());
                // A reply that parsed as JSON but has no boolean success field ends the logout
                // with no retry.
                Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("" + currentGCMState));

            }
        } catch (JSONException | InterruptedException | TimeoutException | ExecutionException e) {
            Log.e(TAG, "unregisterGCM: ", e);
            // Timeouts, interruptions, wrapped Volley errors and unparseable bodies share one
            // counter with unsuccessful answers, so any mix of them still stops after five
            // requests.
            if (MAX_RETRY_ATTEMPT > attemptUnregister) {
                Log.e("GCMRegistration", "retry logout, on failure");
                attemptUnregister++;
                unregisterGCM(user);
            } else {
                Log.e("GCMRegistration", "ön failure, max attempt reached");
                Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("" + currentGCMState));
            }
        }
    }

}
