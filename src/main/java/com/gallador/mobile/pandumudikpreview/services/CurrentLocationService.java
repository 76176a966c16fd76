/*
 * Runs as a started Android service that reads the device location through the Google Play
 * services fused location API and, while a session is logged in, posts each fix to a server
 * endpoint. Callers pick a mode with startOnce or start, which differ only in the intent action.
 * onStartCommand records that action, builds the LocationRequest and connects the GoogleApiClient.
 * onConnected then sends the last known location and, in continuous mode, subscribes to updates.
 * Each upload runs in an UpdateLocationTask that blocks on a Volley future, and in once mode the
 * task stops the service after its upload; the mAction and mRequestingLocationUpdates fields carry
 * the mode and subscription state between these callbacks.
 */
package com.gallador.mobile.pandumudikpreview.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.gallador.api.ApiRequest;
import com.gallador.api.BaseApiRequest;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.login.session.Session;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.util.AsyncTask;
import com.gallador.mobile.pandumudikpreview.util.Connection;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the Play services LocationListener, which receives fused updates in
 * onLocationChanged, and the platform android.location.LocationListener, whose status and provider
 * callbacks only record or log the provider name.
 */
public class CurrentLocationService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, android.location.LocationListener {

    private static final String TAG = CurrentLocationService.class.getSimpleName();
    /**
     * Suffix appended to the package name to form the action strings; for package "com.example"
     * the continuous action is "com.example.REQUEST" and the once action is
     * "com.example.REQUEST_ONCE".
     */
    private static final String ACTION_REQUEST = ".REQUEST";
    private GoogleApiClient mGoogleApiClient;
    private String mProvider;

    /**
     * Starts the service in once mode: the action gets "_ONCE" appended, and createLocationRequest
     * and UpdateLocationTask compare against that string to pick balanced-power priority and to
     * stop the service after the first upload.
     */
    public static void startOnce(Context context) {
        Intent mStartIntent = new Intent(context, CurrentLocationService.class);
        String action = context.getPackageName() + ACTION_REQUEST + "_ONCE";
        mStartIntent.setAction(action);
        context.startService(mStartIntent);
    }

    /**
     * Starts the service in continuous mode; onConnected compares the plain action against this
     * string before subscribing to location updates.
     */
    public static void start(Context context) {
        Intent mStartIntent = new Intent(context, CurrentLocationService.class);
        String action = context.getPackageName() + ACTION_REQUEST;
        mStartIntent.setAction(action);
        context.startService(mStartIntent);
    }

    /**
     * Stopping the service triggers onDestroy, which unsubscribes from updates and disconnects the
     * client when it is connected.
     */
    public static void stop(Context context) {
        Intent mStartIntent = new Intent(context, CurrentLocationService.class);
        context.stopService(mStartIntent);
    }

    /**
     * Builds the GoogleApiClient once per service instance; connecting waits until onStartCommand,
     * so the action, and with it the request settings, is known first.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        buildLocationManager();
        buildGoogleApiClient();
    }

    private synchronized void buildLocationManager() {
    }

    /**
     * Registers this service for connection callbacks and failures; the client is not connected
     * here.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Action of the latest start intent that was not null; read by createLocationRequest,
     * onConnected and UpdateLocationTask to tell once mode from continuous mode.
     */
    private String mAction;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // try removing this block and see what will happen
        if (intent != null) {
            mAction = intent.getAction();
        }
        // built here, once the action that picks its priority is known
        createLocationRequest();

        // connect() works asynchronously, so onConnected runs later; when Connection.isConnected
        // reports no network, no new connection attempt is made on this start.
        if (Connection.isConnected(getApplicationContext())) {
            mGoogleApiClient.connect();
        }

        // Do this are just to make sure that when requesting location updates is requested again
        // when onConnected called by GoogleApiClient
        if (mGoogleApiClient.isConnected() && !mRequestingLocationUpdates) {
            startLocationUpdates();
            mRequestingLocationUpdates = true;
        }
        // START_STICKY asks the system to recreate the service after it is killed, and such a
        // restart may deliver a null intent, which leaves mAction unchanged.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the client never connected, neither removal of updates nor disconnect is attempted.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private LocationRequest mLocationRequest;
    private Location mLastLocation;

    /**
     * Recreated on every start command, so a later start overrides the settings of an earlier one.
     * The interval is 60 * 60 * 1000 = 3,600,000 ms (one hour) and the fastest interval 15 * 60 *
     * 1000 = 900,000 ms (15 minutes). Only once mode sets balanced-power priority; continuous mode
     * keeps the LocationRequest default.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(60 * 60 * 1000);
        mLocationRequest.setFastestInterval(15 * 60 * 1000);
        if (mAction != null && mAction.equals(getPackageName() + ACTION_REQUEST + "_ONCE")) { // if once
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }
    }


    @Override
    public void onConnected(Bundle connectionHint) {
        // getLastLocation can return null when no fix is cached, in which case nothing is uploaded
        // here.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            Date gotLocationTime = new Date(mLastLocation.getTime());
            Log.d(TAG, "Lat:" + mLastLocation.getLatitude() + " Lng:" + mLastLocation.getLongitude()
                            + " provider:" + mLastLocation.getProvider() + " " + gotLocationTime.toString()
            );

            //yeret ke server
            if (Session.getInstance(getApplicationContext()).isLogin()) {
                // Uploads only while the Session reports a login, since the request body carries
                // the session's user id.
                new UpdateLocationTask(mLastLocation).execute();
            }
        }

        // Continuous reporting (a start launch) asks for updates once the client connects, as
        // does a client that onStartCommand already found connected. A startOnce launch otherwise
        // only sends the last known location.
        if (mRequestingLocationUpdates || (mAction != null && mAction.equals(getPackageName() + ACTION_REQUEST))) {
            startLocationUpdates();
            // Marks the subscription so onStartCommand does not request updates a second time
            // while the client stays connected.
            mRequestingLocationUpdates = true;
        }
    }

    /**
     * Delivers fixes to onLocationChanged using mLocationRequest, so createLocationRequest must
     * have run first; onStartCommand calls it before connecting.
     */
    protected void startLocationUpdates() {
            LocationServices.FusedLocationApi.requestLocationUpdates(
            mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    private boolean mRequestingLocationUpdates;
    private Location mCurrentLocation;

    @Override
    public void onLocationChanged(Location location) {
        // Each delivered fix is uploaded in its own UpdateLocationTask while logged in; a
        // NullPointerException raised while logging or starting the upload is logged and that fix
        // is dropped.
        mCurrentLocation = location;


        if (mCurrentLocation != null) {
            try {
                Date gotLocationTime = new Date(mCurrentLocation.getTime());
                Log.d(TAG, "Lat:" + mCurrentLocation.getLatitude() + " Lng:" + mCurrentLocation.getLongitude()
                                + " provider:" + mCurrentLocation.getProvider() + " " + gotLocationTime.toString()
                );
                //yeret ke server
                if (Session.getInstance(getApplicationContext()).isLogin()) {
                    new UpdateLocationTask(mCurrentLocation).execute();
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "NullPointerException", e);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Records the provider name reported by the platform listener and logs it.
        mProvider = provider;
        Log.d(TAG, "onStatusChanged " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        mProvider = provider;
        Log.d(TAG, "onStatusChanged " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Removes this listener from the fused provider; needs a connected client, which onDestroy
     * checks before calling.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }
    

    /**
     * Posts one location fix and waits for the reply on the calling thread. tracking_time is the
     * given time in whole seconds, for example 5,432 ms becomes "5"; latitude and longitude are
     * sent as decimal strings and user_id comes from the Session.
     */
    private void updateLocationVolley(Date timestampUpdated, Location location) {

        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("tracking_time", Long.toString(timestampUpdated.getTime() / 1000));
            paramObject.put("user_id", Session.getInstance(getApplicationContext()).getUserId());
            paramObject.put("latitude", Double.toString(location.getLatitude()));
            paramObject.put("longitude", Double.toString(location.getLongitude()));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // A RequestFuture serves as both the success and the error listener, so get() below either
        // returns the response or throws with the Volley error as its cause.
        RequestFuture<JSONObject> mFacebookLoginResponse = RequestFuture.newFuture();
        ApiRequest mFacebookLoginRequest = new ApiRequest(new BaseApiRequest.PrepareRequest() {
            @Override
            public String getUrl() {
                // The URL is the server address from IpGenerator followed by the endpoint path
                // from string resources.
                return new IpGenerator(CurrentLocationService.this).getIp() + getString(R.string.api_post_rombongan_info_update);
            }

            @Override
            public JSONObject getJsonRequest() {
                return paramObject;
            }

            @Override
            public Response.Listener<JSONObject> getListener() {
                return mFacebookLoginResponse;
            }

            @Override
            public Response.ErrorListener getErrorListener() {
                return mFacebookLoginResponse;
            }

            @Override
            public Object getTag() {
                return null;
            }
        });
        VolleyUtil.getInstance(getApplicationContext()).addToRequestQueue(mFacebookLoginRequest);

        try {
            // Blocks for up to 20 seconds; a timeout, interruption or server error is only
            // printed, so a failed upload is neither retried nor reported to the caller.
            JSONObject jsonStringResponse = mFacebookLoginResponse.get(20, TimeUnit.SECONDS);

            Log.d(TAG, jsonStringResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs one upload through the project's AsyncTask and, in once mode, stops the service
     * afterwards whether or not the upload succeeded.
     */
    private class UpdateLocationTask extends AsyncTask<Void, Void, Void> {

        private final Location mLocation;

        UpdateLocationTask(Location location) {
            mLocation = location;
        }

        @Override
        protected Void doInBackground(Void... params) {
            updateLocationVolley(new Date(), mLocation);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
             super.onPostExecute(aVoid);
            // Compares against the current mAction, so a start() call made while the upload was
            // running keeps the service alive.
            if (mAction != null && mAction.equals(getApplicationContext().getPackageName() + ACTION_REQUEST + "_ONCE")) { // if once
                CurrentLocationService.stop(getApplicationContext());
            }
        }
    }
}
