/*
 * Runs app start-up behind a splash fragment. onCreate copies the device id into the chat session,
 * reads the version name, starts MdxService and, if Play Services is usable, GCM registration. It
 * then checks connectivity, which drives the rest. When online, a version check runs, and every
 * outcome except choosing to update leads to initData. initData starts the background fetch
 * services and CheckMobileLoginTask. That task fetches the WhatsApp contact and the login status
 * off the main thread, applies them, and after SPLASH_TIME_OUT replaces this screen with
 * MainActivity. When offline, a dialog offers settings or exit, and both choices finish the
 * activity.
 */
package com.gallador.mobile.pandumudikpreview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.login.session.Session;
import com.gallador.mdx.service.MdxService;
import com.gallador.mobile.chat.service.RegistrationIntentService;
import com.gallador.mobile.chat.util.SessionChat;
import com.gallador.mobile.pandumudikpreview.services.BaganIntentService;
import com.gallador.mobile.pandumudikpreview.services.CariTempatServices;
import com.gallador.mobile.pandumudikpreview.services.CityIntentService;
import com.gallador.mobile.pandumudikpreview.services.CommercialIntentService;
import com.gallador.mobile.whatsuppclick.util.WhatsAppUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends FragmentActivity implements SplashFragment.OnFragmentInteractionListener {
    private static final String TAG = SplashActivity.class.getSimpleName();
    public static final String INIT_FAIL = "com.gallador.mobile.pandumudikpreview.SplashActivity.INIT_FAIL";

    /**
     * Milliseconds to wait before opening MainActivity; the same value is also passed as the
     * request code of the Play Services error dialogs.
     */
    private static int SPLASH_TIME_OUT = 1000;
    /**
     * Application context set in onCreate and read by checkMobileLoginVolley on the AsyncTask's
     * worker thread.
     */
    private Context mContext;
    private String versionName;

    /**
     * Static helper that returns true only when an active network exists and reports itself
     * connected; with no active network (for example airplane mode) it returns false.
     */
    public static boolean isConnected(Context context) {

        ConnectivityManager cm =
                (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();

        setContentView(R.layout.activity_splash);
        // replace swaps out any fragment already in the container, so a recreated activity does
        // not stack a second splash fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, SplashFragment.newInstance())
                .commit();

        // Copies the login session's device id into the chat session before any service or request
        // starts.
        SessionChat.setIdMobile(getApplicationContext(),
                Session.getInstance(getApplicationContext()).getDeviceId());

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int version = pInfo.versionCode;
            System.out.println("VERSION CODE = " + version + "lala");
            // The version name is what cekVersionVolley sends; if the package lookup fails it
            // falls back to "1.0".
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "1.0";
        }

        final Intent i = new Intent(getApplicationContext(), MdxService.class);
        getApplicationContext().startService(i);

        /**
         * Register with GCM
         */
        if (checkPlayServices()) {
            // Registration is skipped whenever Play Services is not available, and start-up
            // continues without it.
            RegistrationIntentService.startRegister(getApplicationContext());
        }

        // Called last because it decides whether start-up proceeds (version check) or stops at the
        // offline dialog.
        checkConnectionService();
    }

    /**
     * Older GooglePlayServicesUtil variant; unlike checkPlayServices, it finishes the activity
     * when the error cannot be resolved by the user.
     */
    @Deprecated
    private boolean checkPlayServicesDeprecated() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {

            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode,
                        this, SPLASH_TIME_OUT).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }

            return false;
        }

        return true;
    }

    /**
     * Returns true only for SUCCESS. A user-resolvable error shows the Play Services dialog; any
     * other error returns false silently and the splash keeps running.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);

        if (result != ConnectionResult.SUCCESS) {

            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        SPLASH_TIME_OUT).show();
            }

            return false;
        }

        return true;
    }


    /**
     * Blocks the calling thread for up to one minute, so it must run off the main thread (it is
     * called from doInBackground). On timeout or any failure it returns the initial empty string,
     * which onPostExecute cannot parse, so it only logs and the session is kept.
     */
    private String checkMobileLoginVolley () {

        String JsonStringResponse = "";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(Session.Field.PERSIST_CODE.toString(), Session.getInstance(mContext.getApplicationContext()).getPersistCode());

        Log.d(TAG, "checkMobileLoginVolley: checking persist code");

        // The future serves as both success and error listener, turning the queued request into a
        // blocking get().
        RequestFuture<String> mCheckLoginResponse = RequestFuture.newFuture();
        ApiRequest mCheckLoginRequest = ApiRequest.instance(getApplicationContext(), mCheckLoginResponse, mCheckLoginResponse, ApiRequest.APILIST.CEK_LOGIN, params);
        VolleyUtil.getInstance(getApplicationContext()).getRequestQueue().add(mCheckLoginRequest);

        try {
            JsonStringResponse = mCheckLoginResponse.get(1, TimeUnit.MINUTES);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return JsonStringResponse;
    }

    /**
     * Blocks up to 60 seconds. Only a response with status true overwrites the stored display name
     * and phone number; any failure is printed and the previously stored values remain.
     */
    private void addWAPetaMudikVolley() {



        RequestFuture<String> mGetWAPetaResponse = RequestFuture.newFuture();
        ApiRequest mGetWAPetaRequest = ApiRequest.instance(getApplicationContext(), mGetWAPetaResponse, mGetWAPetaResponse, ApiRequest.APILIST.WA_PETA_MUDIK, null);
        VolleyUtil.getInstance(getApplicationContext()).getRequestQueue().add(mGetWAPetaRequest);

        try {
            String JsonStringResponse = mGetWAPetaResponse.get(60, TimeUnit.SECONDS);
            JSONObject jsonObject = new JSONObject(JsonStringResponse);

            String PetaWAName;
            String PetaWANumber;
            if (jsonObject.getBoolean("status")) {
                JSONObject jsonContent = jsonObject.getJSONObject("data");
                PetaWAName = jsonContent.getString("display_name");
                PetaWANumber = jsonContent.getString("phonenumber");
                System.out.println("PETA MUDIK NAME " + PetaWAName
                        + "PETA MUDIK NUMBER " + PetaWANumber);
                /***Persist PetaWA Data to Session***/
                Session.getInstance(getApplicationContext()).setValue(Session.Field.WA_PETAMUDIK_DISPLAYNAME, PetaWAName);
                Session.getInstance(getApplicationContext()).setValue(Session.Field.WA_PETAMUDIK_PHONENUMBER, PetaWANumber);
            }

        }
        catch (Exception e){
            System.out.println("MASUK CATCH ISI WA");
            e.printStackTrace();
        }
    }

    /**
     * doInBackground makes the two blocking calls one after the other, so the worst case is about
     * two minutes before onPostExecute. onPostExecute then runs on the main thread, where dialogs,
     * Snackbars and starting activities are allowed.
     */
    private class CheckMobileLoginTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            addWAPetaMudikVolley();

            return checkMobileLoginVolley();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null) {
                try {
                    JSONObject checkMobileLogin = new JSONObject(s);
                    Log.d(TAG, s);

                    // Any status other than "granted" closes the account session, e.g. "denied"
                    // logs the user out; a response without "status" throws and is only logged.
                    if (!checkMobileLogin.getString("status").equals("granted")) {
                        if (getApplicationContext() != null) {
                            Session.getInstance(getApplicationContext()).close(Session.CloseType.Account);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "onPostExecute: ", e);
                }
            }

            /******Init WA Contact Here******/
            System.out.println("WA CONTACT SESSIO " + Session.getInstance(getApplicationContext()).getWAPetaNumber());
            try {
                // Reads name and number from the session rather than from this run's fetch, so the
                // last stored values are used even if addWAPetaMudikVolley failed this time.
                WhatsAppUtil.initWAContact(SplashActivity.this,
                        Session.getInstance(getApplicationContext()).getWAPetaName(),
                        Session.getInstance(getApplicationContext()).getWAPetaNumber());

            } catch (RemoteException | OperationApplicationException e) {
                e.printStackTrace();
                Snackbar.make(findViewById(android.R.id.content), "Kontak WhatsApp Peta Mudik Tidak Terdaftar", Snackbar.LENGTH_LONG).show();
                System.out.println("ADA ERROR PAS MASUKIN CONTACT");
                e.printStackTrace();
            }


            // MainActivity opens after the delay whatever the login or contact results were;
            // finish removes the splash from the back stack.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This method will be executed once the timer is over
                    Intent i = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(i);

                    // close this activity
                    finish();
                }
            }, SPLASH_TIME_OUT);

            Log.d(TAG, "onPostExecute: checkmobilelogin");
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        // Returning false keeps the inflated menu from being displayed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        //you can leave it empty
    }

    /**
     * Treats the device as online only when the active network is Wi-Fi or mobile; any other type,
     * no network, or an exception (which also shows a Snackbar) leads to the offline dialog.
     */
    private void checkConnectionService() {
        boolean network_enabled = false;

        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        try {
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            if (null != activeNetwork) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                    network_enabled = true;
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                    network_enabled = true;
            }
        } catch (Exception ex) {
            Snackbar.make(this.findViewById(android.R.id.content), "Network Error: " + ex.toString(), Snackbar.LENGTH_LONG).show();
        }

        if (network_enabled == true) {

            cekVersionVolley();

        } else {

            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.Dialog);
            dialog.setIcon(R.mipmap.ic_toolbar_petamudik);
            // Not cancelable, so the user must pick a button, and both buttons finish the splash
            // without running initData.
            dialog.setCancelable(false);
            dialog.setMessage("Mohon nyalakan koneksi internet Anda!");
            dialog.setPositiveButton("Pengaturan", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent myIntent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(myIntent);

                    SplashActivity.this.finish();

                }
            });

            dialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int paramInt) {
                    dialogInterface.dismiss();

                    SplashActivity.this.finish();
                }
            });
            dialog.show();
        }
    }

    private void cekVersionVolley() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The version travels in the "AddParams" entry as one string, e.g. "version_name=1.0" when
        // the package lookup failed.
        String paramString = "version_name=" + versionName;
        params.put("AddParams", paramString);
        Response.Listener<String> mCekVersionResponse = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d(TAG, "result: " + response);

                try {
                    String pesan = "";
                    JSONObject jsonObject = new JSONObject(response);
                    pesan = jsonObject.getString("info");
                    Log.d("get info", pesan);
                    // Exact match against the server's up-to-date message. Any other "info" text
                    // is treated as an update prompt, and that text is shown as the dialog
                    // message.
                    if (pesan.equals("Aplikasi anda sudah yang terbaru")) {
                        initData();
                    } else {
                        AlertDialog.Builder ad = new AlertDialog.Builder(SplashActivity.this, R.style.Dialog)
                                .setIcon(R.mipmap.ic_toolbar_petamudik)
                                .setMessage(pesan)
                                .setCancelable(false)

                                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        String myUrl = "https://play.google.com/store/apps/details?id=com.gallador.mobile.pandumudikpreview";

                                        Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(myUrl));
                                        // Choosing to update opens the store page and finishes
                                        // without initData, so no fetch services or login check
                                        // start.
                                        startActivity(i);
                                        SplashActivity.this.finish();
                                    }
                                })
                                .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        initData();
                                    }
                                });
                        ad.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response still continues start-up, then shows the connection
                    // Snackbar.
                    initData();

                    Snackbar.make(SplashActivity.this.findViewById(android.R.id.content),
                            "Connection Failed. Check Internet Connection.", Snackbar.LENGTH_LONG).show();
                }

            }
        };

        Response.ErrorListener mCekVersionError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d(TAG, "error 1: " + error.toString());

                // A network failure does not block start-up; initData runs and only a Snackbar
                // reports the problem.
                initData();

                Snackbar.make(SplashActivity.this.findViewById(android.R.id.content),
                        "Connection Failed. Check Internet Connection.", Snackbar.LENGTH_LONG).show();

            }
        };

        ApiRequest mRequestArchiveRequest = ApiRequest.instance(getApplicationContext(), mCekVersionResponse, mCekVersionError, ApiRequest.APILIST.CEK_VERSION, params);
        VolleyUtil.getInstance(getApplicationContext()).addToRequestQueue(mRequestArchiveRequest);
    }

    private void initData() {
        // Current time in whole seconds as the starting max id, e.g. 1500000000123 ms becomes
        // "1500000000".
        String max_id_temp = String.valueOf(System.currentTimeMillis() / 1000);
        CommercialIntentService.startActionFetchCommercial(getApplicationContext(), max_id_temp);
        CityIntentService.startActionFetch(getApplicationContext());

        Log.d(TAG, "session - is initial: " + Session.getInstance(getApplicationContext()).isInitial());
        Log.d(TAG, "session - device id: " + Session.getInstance(getApplicationContext()).getDeviceId());
        Log.d(TAG, "session - gcm id: " + Session.getInstance(getApplicationContext()).getGCMId());

        BaganIntentService.startActionFetch(getApplicationContext());
        CariTempatServices.startService(getApplicationContext(), CariTempatServices.Action.GetListTempat);

        // Started after the fetch services are queued; its onPostExecute is what finally opens
        // MainActivity.
        new CheckMobileLoginTask().execute();
    }
}
