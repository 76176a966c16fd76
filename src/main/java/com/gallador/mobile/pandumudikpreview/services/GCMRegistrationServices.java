/*
 * Keeps this device's push registration in step with the back-end across login and logout, as an
 * IntentService driven by two actions. A REGISTER intent reads a numeric state from Session (0 =
 * not registered, 1 = registration id sent with the device id, 2 = also sent with the user id). It
 * fetches a registration id from GoogleCloudMessaging when none is stored, posts it with the
 * device id, and posts it again with the user id when someone is logged in. A LOGOUT intent posts
 * the user id synchronously and, on success, clears the stored id, user id and state. Each step
 * retries through its own counter, and on giving up writes back the state that was read when the
 * step began.
 */
package com.gallador.mobile.pandumudikpreview.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.gallador.api.ApiRequest;
import com.gallador.api.BaseApiRequest;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.login.session.Session;
import com.gallador.mobile.pandumudikpreview.util.AsyncTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service which runs asap/when network is connected
 * <p/>
 * 1. This service handle registration attempt to get 'regId'
 * 2. Until user registered to the server,the service will send the requset to the back-end if 'regId' is available
 * 3. 'isGCMRegistered' status will updated when device registered to the server &
 * when user logged out/registered
 * <p/>
 * 'REGISTER' & 'LOGOUT' actions
 * <p/>
 * every request is retried at most {@link #MAX_RETRY_ATTEMPT} times
 */
public class GCMRegistrationServices extends IntentService {
    public static final String GCM_FAIL = "com.gallador.mobile.pandumudikpreview.GCMRegistrationService.GCM_FAIL";
    /**
     * These action strings are private, so intents carrying them come only from startRegister and
     * startLogout; onHandleIntent branches on them.
     */
    private static final String REGISTER = "com.gallador.mobile.pandumudikpreview.GCMRegistrationService.REGISTER",
            LOGOUT = "com.gallador.mobile.pandumudikpreview.GCMRegistrationService.LOGOUT";
    private static final String TAG = GCMRegistrationServices.class.getSimpleName();
    /**
     * Base address from IpGenerator. It is static, so all instances share it; it is refreshed at
     * every onHandleIntent and prefixes each endpoint path.
     */
    private static String ip;
    private final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Retries happen while a counter is below 4, so on counter values 0, 1, 2 and 3. That allows
     * up to 4 retries, 5 tries in all, per counter.
     */
    private final int MAX_RETRY_ATTEMPT = 4;
    private GoogleCloudMessaging gcm;
    private Context context;
    /**
     * There is one counter per step. They start at 0 for each instance, and only attemptUnregister
     * is reset (in onHandleIntent), so the other three keep counting across intents handled by the
     * same instance.
     */
    private int attemptGCM = 0, attemptSend = 0, attemptSend2 = 0, attemptUnregister = 0;
    /**
     * Snapshot of Session's state taken when a step starts; every give-up path writes this value
     * back.
     */
    private int currentGCMState = 0;
    /**
     * Shared between Registor's result and the retry calls, which resend this field rather than
     * their own regId parameter.
     */
    private String regId;

    public GCMRegistrationServices() {
        super("GCMRegitrationService");
    }

    /**
     * The fields set here are overwritten in onHandleIntent, so intents behave the same whichever
     * constructor built the instance.
     */
    public GCMRegistrationServices(Context context) {
        super("GCMRegitrationService");
        this.context = context;
        ip = new IpGenerator(context).getIp();
    }

    public static void startRegister(Context context) {
        Log.e("GCM", "start register");
        Intent register = new Intent(context, GCMRegistrationServices.class);
        register.setAction(REGISTER);
        context.startService(register);
    }

    public static void startLogout(Context context) {
        Intent logout = new Intent(context, GCMRegistrationServices.class);
        logout.setAction(LOGOUT);
        context.startService(logout);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("GCM", "on handle  intent");
        // The no-argument constructor sets neither context nor ip, so both must be filled before
        // any step runs.
        context = getApplicationContext();
        ip = new IpGenerator(context).getIp();
        // Any action other than REGISTER is treated as a logout.
        if (intent.getAction().equals(REGISTER)) {
            checkGCMRegistration();
        } else {
            // Reset so that each logout intent gets its full set of retries.
            attemptUnregister = 0;
            unregisterGCM();
        }
    }

    /**
     * Case 0 falls through into case 1, so a fresh registration is followed at once by the user-id
     * send when logged in. Both sends are queued asynchronously, so case 1 does not wait for case
     * 0's result. States other than 0 and 1, such as 2, do nothing.
     */
    public void checkGCMRegistration() {
        String id = Session.getInstance(getApplicationContext()).getDeviceId();
        currentGCMState = Session.getInstance(getApplicationContext()).isGCMRegistered();
        switch (currentGCMState) {
            /* not register gcm */
            case 0:
                regId = Session.getInstance(getApplicationContext()).getGCMId();
                // An empty stored id means a new one must be fetched; a non-empty one is resent
                // without contacting GoogleCloudMessaging.
                if (regId.equals("")) {
                    // When Play services are unsupported, no id is fetched, but the logged-in send
                    // in case 1 still runs.
                    if (isGooglePlaySupported()) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                        registerInBackground(id);
                    }
                } else {
                	/* bypass registration gcm */
                    sendRegistrationIdToBackend(regId, id);
                }
                /* falls through: also send the user id when logged in */
                /* register gcm */
            case 1:
                if (Session.getInstance(getApplicationContext()).isLogin()) {
                    // Read again from Session rather than reusing the case 0 value, since state 1
                    // skips case 0 entirely.
                    regId = Session.getInstance(getApplicationContext()).getGCMId();
                    String user_id = Session.getInstance(getApplicationContext()).getUserId();
                    sendRegistrationIdToBackend2(regId, user_id, id);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true both for SUCCESS and for error codes that isUserRecoverableError accepts; every
     * other code returns false.
     */
    private boolean isGooglePlaySupported() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context);
        if (ConnectionResult.SUCCESS == resultCode
                || GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            return true;
        }
        return false;
    }

    private void registerInBackground(String id) {
        new Registor(id).execute();
    }

    /*
     * this method will send the gcm to back-end
     * if it's the first time..
     * 'REGISTER'
     * */

    private void sendRegistrationIdToBackend(String regId, final String id) {
        // Same endpoint as sendRegistrationIdToBackend2; the two differ only in the body fields,
        // here dev_id and gcm_id.
        final String url = ip + "/api/user/postdevicegcm";
		/* debgging ip */
        Log.e("GCM", "send to backend " + url);
        JSONObject work = new JSONObject();

        try {
            work.put("dev_id", id);
            work.put("gcm_id", regId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JSONObject paramObject = work;
        Log.e("GCM", "id " + id + " ," + regId);
        ApiRequest apiRequest = new ApiRequest(new BaseApiRequest.PrepareRequest() {

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public JSONObject getJsonRequest() {
                return paramObject;
            }

            @Override
            public Response.Listener<JSONObject> getListener() {
                return new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getBoolean throws JSONException when "success" is missing or not a
                            // boolean, which the catch below handles without a retry.
                            if (response.getBoolean("success")) {
                                Log.e("GCM", "send to backend success");
                                // state 1: gcm registered, no user id yet
                                Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("1"));
                            } else {
                                // With attemptSend at 0 through 3 the send is repeated; at 4 the
                                // retries stop and the snapshot state is restored.
                                if (MAX_RETRY_ATTEMPT > attemptSend) {
                                    Log.e("GCMRegistration", "retry send to backend, response fail");
                                    sendRegistrationIdToBackend(GCMRegistrationServices.this.regId, id);
                                    attemptSend++;
                                } else {
                                    Log.e("GCMRegistration", "retry send to backend, response fail,max attempt reached");
                                    // Restoring the snapshot leaves the state as
                                    // checkGCMRegistration found it, so a later REGISTER intent
                                    // tries again.
                                    Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("" + currentGCMState));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("GCMRegistration", e.getLocalizedMessage());
                            Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("" + currentGCMState));
                        }
                    }
                };
            }

            @Override
            public Response.ErrorListener getErrorListener() {
                return new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors count against the same attemptSend counter as
                        // unsuccessful responses.
                        if (MAX_RETRY_ATTEMPT > attemptSend) {
                            Log.e("GCMRegistration", "retry send to backend, on failure");
                            sendRegistrationIdToBackend(GCMRegistrationServices.this.regId, id);
                            attemptSend++;
                        } else {
                            Log.e("GCMRegistration", "ön failure, max attempt reached");
                            Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("" + currentGCMState));
                        }
                    }
                };
            }

            @Override
            public Object getTag() {
                // The tag is the URL, which is the same for both send methods.
                return getUrl();
            }
        });
        // Queuing returns immediately; the outcome arrives later through the listeners above.
        VolleyUtil.getInstance(this).addToRequestQueue(apiRequest);

    }
    /*
     * this method will send the 'regId',by including 'USER_ID' to back-end
     * if the user is logged in
     * */

    private void sendRegistrationIdToBackend2(String regId, String id, final String id2) {
        // Here id is the user id and id2 is the device id, sent as user_id and dev_id alongside
        // gcm_id.
        final String url = ip + "/api/user/postdevicegcm";
		/* debgging ip */
        Log.e("GCM", "send to backend 2 " + url);
        JSONObject work = new JSONObject();

        try {
            work.put("user_id", id);
            work.put("gcm_id", regId);
            work.put("dev_id", id2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Final copy so the anonymous listeners can pass the user id to the retry calls.
        final String id1 = id;
        final JSONObject par = work;
        Log.e("GCM", "id " + id + " ," + regId);
        ApiRequest apiRequest = new ApiRequest(new BaseApiRequest.PrepareRequest() {

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public JSONObject getJsonRequest() {
                return par;
            }

            @Override
            public Response.Listener<JSONObject> getListener() {
                return new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getBoolean("success")) {
                                Log.e("GCM", "send to backend 2 success");
                                // State 2 marks that the registration id is known to the back-end
                                // together with the user id.
                                Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("2"));
                            } else {
                                // Uses attemptSend2, separate from attemptSend, so failures of the
                                // first send do not reduce these retries.
                                if (MAX_RETRY_ATTEMPT > attemptSend2) {
                                    Log.e("GCMRegistration", "retry send to backend, response fail");
                                    sendRegistrationIdToBackend2(GCMRegistrationServices.this.regId, id1, id2);
                                    attemptSend2++;
                                } else {
                                    Log.e("GCMRegistration", "retry send to backend 2, response fail,max attempt reached");
                                    Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("" + currentGCMState));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("GCMRegistration", e.getLocalizedMessage());
                            Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("" + currentGCMState));
                        }
                    }
                };
            }

            @Override
            public Response.ErrorListener getErrorListener() {
                return new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (MAX_RETRY_ATTEMPT > attemptSend2) {
                            Log.e("GCMRegistration", "retry send to backend, on failure");
                            sendRegistrationIdToBackend2(GCMRegistrationServices.this.regId, id1, id2);
                            attemptSend2++;
                        } else {
                            Log.e("GCMRegistration", "ön failure, max attempt reached");
                            Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("" + currentGCMState));
                        }
                    }
                };
            }

            @Override
            public Object getTag() {
                return getUrl();
            }
        });
        //current user info , register ip && gcm to remote appserver
        VolleyUtil.getInstance(this).addToRequestQueue(apiRequest);
    }

    /**
     * Runs synchronously. Each try blocks for up to one minute on the RequestFuture, and retries
     * recurse, so a logout can block for several minutes.
     */
    private void unregisterGCM() {
        // Re-read on every recursive call, so the restored value is whatever Session held at the
        // last try.
        currentGCMState = Session.getInstance(getApplicationContext()).isGCMRegistered();
        String id = Session.getInstance(getApplicationContext()).getUserId();
        HashMap<String, String> par = new HashMap<String, String>();
        par.put("user_id", id);
        Log.d("GCM", "user_id=" + id);

        // The future serves as both success listener and error listener; errors surface from get
        // as ExecutionException.
        RequestFuture<String> future = RequestFuture.newFuture();
        com.gallador.api.volley.ApiRequest apiRequest = com.gallador.api.volley.ApiRequest.instance(getApplicationContext(),
                future, future,
                com.gallador.api.volley.ApiRequest.APILIST.SEND_GCM,
                par);
        VolleyUtil.getInstance(getApplicationContext()).getRequestQueue().add(apiRequest);
        String response;
        try {
            response = future.get(1, TimeUnit.MINUTES);
            // A body that is not valid JSON throws here and is handled by the outer catch, which
            // retries. A missing or non-boolean "success" is handled by the inner catch, which
            // restores the state without retrying.
            JSONObject json = new JSONObject(response);
            try {
                if (json.getBoolean("success")) {
                    Log.e("GCM", "logout success");
                    // On success the stored id, state and user id are cleared and the session's
                    // GCM part is closed, so the next REGISTER starts from state 0 and fetches a
                    // new id.
                    Session.getInstance(getApplicationContext()).setValue(Session.Field.GCM, "");
                    Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("0"));
                    Session.getInstance(getApplicationContext()).setValue(Session.Field.USER_ID, null);
                    Session.getInstance(getApplicationContext()).close(Session.CloseType.GCM);
                } else {
                    if (MAX_RETRY_ATTEMPT > attemptUnregister) {
                        Log.e("GCMRegistration", "retry logout, response fail");
                        attemptUnregister++;
                        // Recursive retry; with attemptUnregister reset to 0 per intent, the
                        // recursion reaches at most 5 calls.
                        unregisterGCM();
                    } else {
                        Log.e("GCMRegistration", "retry logout, response fail,max attempt reached");
                        Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("" + currentGCMState));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("GCMRegistration", e.getLocalizedMessage());
                Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("" + currentGCMState));
            }
        } catch (JSONException | InterruptedException | TimeoutException | ExecutionException e) {
            Log.e(TAG, "unregisterGCM: ", e);
            if (GCMRegistrationServices.this.MAX_RETRY_ATTEMPT > attemptUnregister) {
                Log.e("GCMRegistration", "retry logout, on failure");
                attemptUnregister++;
                unregisterGCM();
            } else {
                Log.e("GCMRegistration", "ön failure, max attempt reached");
                Session.getInstance(getApplicationContext()).setValue(Session.Field.IS_GCM_REGISTERED, Integer.valueOf("" + currentGCMState));
            }
        }
    }

    /**
     * Obtains a registration id from GoogleCloudMessaging and hands it to
     * sendRegistrationIdToBackend; its username field carries the device id passed from
     * checkGCMRegistration.
     */
    class Registor extends AsyncTask<Void, Void, Boolean> {
        String username;

        public Registor(String username) {
            this.username = username;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            String msg = "";
            Boolean boo = true;
            try {
                // Creates the client if it has not been set yet.
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
                // The result goes into the outer regId field, which the backend retry calls read.
                regId = gcm.register(SENDER_ID);
                msg = "Device registered, registration ID=" + regId;
                boo = true;
            } catch (IOException ex) {
                msg = "Error :" + ex.getMessage();
                boo = false;
            }
            Log.e("GCMRegistration", msg);
            return boo;
        }

        @Override
        protected void onPostExecute(Boolean boo) {
            if (boo) {
                // Persist the regID - no need to register again.
                Session.getInstance(getApplicationContext()).setValue(Session.Field.GCM, regId);
                sendRegistrationIdToBackend(regId, username);
            } else {
                // A failure starts a new Registor, up to 4 times. After that nothing is written,
                // so the state stays as read.
                if (GCMRegistrationServices.this.MAX_RETRY_ATTEMPT > attemptGCM) {
                    Log.e("GCMRegistration", "retry registerInBackground");
                    registerInBackground(username);
                    attemptGCM++;
                }
            }
        }
    }

}
