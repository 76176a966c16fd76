/*
 * Hosts the news screens in a single frame container and swaps between three fragments: a news
 * preview, a location picker and a full news list. The selected location, as a City, and the
 * screen to restore are saved in a private SharedPreferences file so onCreate can rebuild the same
 * view. The fragments call back into the listener methods here. Each callback replaces mCity,
 * writes its fields to the preferences and swaps the fragment. A GoogleApiClient for the location
 * API connects while the activity is started, and the first successful connection reverse-geocodes
 * the last known position and rebuilds the screen; failures fall back to the stored location or to
 * the all-locations entry with id and coordinates "0".
 */
package com.gallador.mobile.pandumudikpreview.menubaganinfoterkini;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.gallador.db.model.City;
import com.gallador.mobile.pandumudikpreview.MapsActivity;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.fragment.LokasiBeritaFragment;
import com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.fragment.PreviewBeritaFragment;
import com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.fragment.ViewBeritaListFragment;
import com.gallador.mobile.pandumudikpreview.util.Connection;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the listener for all three news fragments and for GoogleApiClient connection events, so
 * every fragment swap and location change passes through this activity and its shared fields
 * mCity, mLastLocation and mSpTimelineBerita.
 */
public class BeritaActivity extends AppCompatActivity
        implements
            PreviewBeritaFragment.OnFragmentInteractionListener,
            ViewBeritaListFragment.OnFragmentInteractionListener,
            LokasiBeritaFragment.OnFragmentInteractionListener,
            GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Keys for the selected City's fields in the preferences file. They are written together by
     * each selection callback and read back together, each with its own default, when a City is
     * rebuilt.
     */
    private static final String LOCATION_ISSHOWEDONNEWS = "com.gallador.mobile.pandumudikpreview.LOCATION_ISSHOWEDONNEWS";
    private static final String LOCATION_LEVEL = "com.gallador.mobile.pandumudikpreview.LOCATION_LEVEL";
    private static final String LOCATION_CENTERLNG = "com.gallador.mobile.pandumudikpreview.LOCATION_CENTERLNG";
    private static final String LOCATION_CENTERLAT = "com.gallador.mobile.pandumudikpreview.LOCATION_CENTERLAT";
    private static final String LOCATION_ID = "com.gallador.mobile.pandumudikpreview.LOCATION_ID";
    private static final String LOCATION_NAME = "com.gallador.mobile.pandumudikpreview.LOCATION_NAME";
    /**
     * Holds one of the values PREVIEW, VIEW_BERITA or LOCATION below and decides which fragment
     * onCreate and the location callbacks place in the container.
     */
    private static final String STATE = "com.gallador.mobile.pandumudikpreview.BeritaActivity.STATE";
    /**
     * Public key, reset to false in onDestroy and onClickCity so the flag does not carry over
     * after the activity is destroyed or a city is picked by hand.
     */
    public static final String BUTTON_CURRENT_LOCATION_STATUS = "com.gallador.mobile.pandumudikpreview.BUTTON_CURRENT_LOCATION_STATUS";
    /**
     * Once true, onConnected and onConnectionFailed skip their geocoding and rebuild work, so that
     * work runs only until one of their paths has completed.
     */
    private static final String PASSED_FIRST_TIME_OPEN_BERITA = "com.gallador.mobile.pandumudikpreview.LOCATION_PASSED_FIRST_TIME_OPEN_BERITA";
    /**
     * Values stored under STATE. Comparisons use equals, so a stored value that matches none of
     * them leaves the container without a new fragment.
     */
    private static final String PREVIEW = "preview";
    private static final String VIEW_BERITA = "view_berita";
    private static final String LOCATION = "location";
    private static final String TAG = BeritaActivity.class.getSimpleName();
    /**
     * The only fragment container. Its visibility decides whether menu creation and item clicks
     * are forwarded to the fragment inside it.
     */
    private FrameLayout mPreviewBerita;
    /**
     * Filled from the first geocoded address: the sub-admin area name, a level of "2" and a true
     * flag. Only loadCurrentLocationNews builds its City from mCityName.
     */
    private String mCityName;
    private String mLevel;
    private boolean mIsShowedOnNews;
    /**
     * Current location selection. It is replaced by every callback and passed to each new fragment
     * and to showMap; may be null only before onCreate has run.
     */
    private City mCity;
    private SharedPreferences mSpTimelineBerita;
    /**
     * Localized label for "all locations". It is also the value that equals-comparisons test to
     * decide whether a missing stored id defaults to "0" or to null.
     */
    private String mStringAllLocation;
    /**
     * Null until onCreateOptionsMenu has inflated the menu, which is why showRefreshMenu and
     * hideRefreshMenu catch NullPointerException.
     */
    private MenuItem mReloadMenu;
    private LocationManager mLocationManager;
    /**
     * Last state handed to showFrame, kept in memory only; persistence happens separately through
     * the STATE preference.
     */
    private String mState;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Null until onConnected or loadCurrentLocationNews asks the fused provider, and still null if
     * no fix is known. Many methods depend on the resulting NullPointerException to reach their
     * fallback branch that uses no coordinates.
     */
    private Location mLastLocation;
    /**
     * Remembers the requested refresh visibility so onCreateOptionsMenu can apply it when the menu
     * is inflated after the request was made.
     */
    private boolean mShowedRefreshState = false;
    /**
     * The savedInstanceState from onCreate: null on a fresh start, otherwise reused when building
     * ViewBeritaListFragment.
     */
    private Bundle mBundle;

    /**
     * No transaction in this class is added to a back stack, so back leaves the screen. Writing
     * PREVIEW first makes the next onCreate open the preview instead of the list or the picker.
     */
    @Override
    public void onBackPressed() {
        mSpTimelineBerita.edit().putString(STATE, PREVIEW).apply();
        super.onBackPressed();
    }

    /**
     * Clears the current-location button flag so a later launch starts with it off.
     */
    @Override
    protected void onDestroy() {
        mSpTimelineBerita.edit().putBoolean(BUTTON_CURRENT_LOCATION_STATUS, false).apply();
        super.onDestroy();
    }

    /**
     * Connects only when Connection reports network access. Without network, onConnected never
     * fires and the screen stays as onCreate built it from the preferences.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(Connection.isConnected(getApplicationContext())) {
            // The client is built at the end of onCreate, which always runs before onStart, so it
            // is non-null here.
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Guarded because onStart may have skipped connect when there was no network.
        if(mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Rebuilds mCity from the preferences and places the fragment named by the STATE preference,
     * then builds the location client. Connecting the client is left to onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStringAllLocation = getString(R.string.all_location);

        // Kept so list fragments created later from callbacks can receive the restored state.
        mBundle = savedInstanceState;

        // Every method reads and writes this one private file; the STATE and location keys live
        // here.
        mSpTimelineBerita = getSharedPreferences("pref_name_timeline_berita", MODE_PRIVATE);
        setContentView(R.layout.activity_berita);
        mPreviewBerita = (FrameLayout) findViewById(R.id.beritaFragmentContainerPreview);

        // On a fresh install nothing is stored, so the name falls back to the all-location label.
        String city_name = mSpTimelineBerita.getString(LOCATION_NAME, mStringAllLocation);
        // The default id depends on the name. For the all-location label a missing id becomes "0";
        // for a named city it stays null. Example: fresh install gives name = label, id "0",
        // centres "0", level null, shown flag false.
        String city_id = city_name.equals(mStringAllLocation)
                    ? mSpTimelineBerita.getString(LOCATION_ID, "0")
                    : mSpTimelineBerita.getString(LOCATION_ID, null);
        String city_centerlat = mSpTimelineBerita.getString(LOCATION_CENTERLAT, "0");
        String city_centerlng = mSpTimelineBerita.getString(LOCATION_CENTERLNG, "0");
        String city_level = mSpTimelineBerita.getString(LOCATION_LEVEL, null);
        boolean isShowedOnNews = mSpTimelineBerita.getBoolean(LOCATION_ISSHOWEDONNEWS, Boolean.FALSE);
        // Which news source the list fragment shows, stored by onSelectViewMore; a fixed action
        // string is used when nothing has been stored yet.
        String mActionView = mSpTimelineBerita.getString("action_view", "com.gallador.pandumudikpreview.VIEW_TWITTER");
        mCity = new City(city_name, city_id, city_centerlat, city_centerlng, city_level, isShowedOnNews);

        // Defaults to PREVIEW, so a fresh install or a state reset by back or home opens the
        // preview.
        String preferenceStateBeritaActivity = mSpTimelineBerita.getString(STATE, PREVIEW);
        if(preferenceStateBeritaActivity.equals(PREVIEW)) {
            // Centres are stored as strings. "0" parses to 0.0, while a non-numeric stored value
            // would throw NumberFormatException here.
            double centerlat = Double.parseDouble(city_centerlat);
            double centerlng = Double.parseDouble(city_centerlng);
            PreviewBeritaFragment previewBeritaFragment =
                    PreviewBeritaFragment.newInstance(mCity, centerlat, centerlng);
            getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, previewBeritaFragment).commit();
            showFrame(PREVIEW);
        } else if(preferenceStateBeritaActivity.equals(LOCATION)) {
            LokasiBeritaFragment lokasiBeritaFragment =
                    LokasiBeritaFragment.newInstance(mCity, true);
            getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, lokasiBeritaFragment).commit();
            showFrame(LOCATION);
        } else if(preferenceStateBeritaActivity.equals(VIEW_BERITA)) {
            // The list gets a fresh Bundle rather than savedInstanceState in this path, and the
            // centre of the stored city instead of a device position.
            ViewBeritaListFragment viewBeritaListFragment =
                    ViewBeritaListFragment.newInstance(new Bundle(), mActionView, mCity,
                            Double.parseDouble(mCity.getCenterLat()), Double.parseDouble(mCity.getCenterLng()));
            getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, viewBeritaListFragment).commit();
            showFrame(VIEW_BERITA);
        }

        // Built after the fragment is placed and before onStart calls connect on it.
        buildGoogleApiClient();
    }

    /**
     * Registers this activity for both connection callbacks and failures, with only the
     * LocationServices API, so onConnected or onConnectionFailed follows each connect attempt.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Returns true when either the GPS or the network provider is enabled. When both are off it
     * shows a dialog offering the system location settings and returns false; the caller must
     * check again after the user comes back.
     */
    @Override
    public boolean checkLocationService(boolean isShowedDialog) {
        // Location provider checking
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // The manager is fetched once and cached for later calls.
        if(mLocationManager == null) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }

        // A failure while asking about GPS is ignored and leaves gps_enabled false.
        try {
            gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}

        // A failure while asking about the network provider leaves network_enabled false and shows
        // the exception text in a long Snackbar.
        try {
            network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {
            Snackbar.make(findViewById(android.R.id.content), "Network Error: " + ex.toString(), Snackbar.LENGTH_LONG).show();
        }

        // The dialog appears only when both providers report off or failed.
        if(!gps_enabled && !network_enabled) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.Dialog);
            dialog.setIcon(R.mipmap.ic_toolbar_petamudik);
            dialog.setMessage("Mohon nyalakan servis lokasi / GPS perangkat Anda!");
            // Opens the system location source settings screen. Nothing here waits for a result,
            // so nothing reruns the check automatically.
            dialog.setPositiveButton("Pengaturan", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            });
            dialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int paramInt) {
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        } else {
            Log.d(TAG, "Connection is established");
        }

        return gps_enabled || network_enabled;
    }

    /**
     * Switches to the all-locations entry (id and centres "0", level null, not shown on news),
     * shows the preview without coordinates and saves that entry with STATE = PREVIEW.
     */
    @Override
    public void loadAllLocationNews() {
        String city_name = mStringAllLocation;
        String city_id = "0";
        String city_centerlat = "0";
        String city_centerlng = "0";
        String city_level = null;
        boolean isShowedOnNews = false;
        mCity = new City(city_name, city_id, city_centerlat, city_centerlng, city_level, isShowedOnNews);

        final PreviewBeritaFragment previewBeritaFragment =
                PreviewBeritaFragment.newInstance(mCity);
        getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, previewBeritaFragment).commit();
        showFrame(PREVIEW);

        // If the first block throws NullPointerException, the handler writes the same location
        // keys again, without the separate id key, and applies them.
        SharedPreferences.Editor editorTimeline = mSpTimelineBerita.edit();
        try {
            String idCity = mCity.getId();
            // The id is also saved under this second key next to LOCATION_ID.
            editorTimeline.putString("pref_key_timeline_berita_id_city", idCity);

            editorTimeline.putString(STATE, PREVIEW);
            editorTimeline.putString(LOCATION_NAME, mCity.getName());
            editorTimeline.putString(LOCATION_ID, mCity.getId());
            editorTimeline.putString(LOCATION_CENTERLAT, mCity.getCenterLat());
            editorTimeline.putString(LOCATION_CENTERLNG, mCity.getCenterLng());
            editorTimeline.putString(LOCATION_LEVEL, mCity.getLevel());
            editorTimeline.putBoolean(LOCATION_ISSHOWEDONNEWS, mCity.isShowedOnNews());
            editorTimeline.apply();
        } catch (NullPointerException e) {

            editorTimeline.putString(LOCATION_NAME, mCity.getName());

            editorTimeline.putString(STATE, PREVIEW);
            editorTimeline.putString(LOCATION_ID, mCity.getId());
            editorTimeline.putString(LOCATION_CENTERLAT, mCity.getCenterLat());
            editorTimeline.putString(LOCATION_CENTERLNG, mCity.getCenterLng());
            editorTimeline.putString(LOCATION_LEVEL, mCity.getLevel());
            editorTimeline.putBoolean(LOCATION_ISSHOWEDONNEWS, mCity.isShowedOnNews());
            editorTimeline.apply();
        }
    }

    /**
     * Sets the flag before touching the menu item, so a call made before the menu exists still
     * takes effect once onCreateOptionsMenu runs.
     */
    @Override
    public void showRefreshMenu() {
        mShowedRefreshState = true;
        try {
            mReloadMenu.setVisible(true);
        } catch(NullPointerException e) {}
    }

    /**
     * Same ordering as showRefreshMenu: the flag is set first, then the item is hidden if the menu
     * already exists.
     */
    @Override
    public void hideRefreshMenu() {
        mShowedRefreshState = false;
        try {
            mReloadMenu.setVisible(false);
        } catch(NullPointerException e) {}
    }

    /**
     * Reads the timeline_berita.json asset into a byte array sized from available(), filled with
     * one read call and decoded as UTF-8. Any IOException is printed and the method returns null.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("timeline_berita.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Inflates the activity menu, applies the remembered refresh visibility, then lets the
     * fragment in the container add its own items. Returning true keeps the menu shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_berita, menu);

        mReloadMenu = menu.findItem(R.id.action_refresh);
        mReloadMenu.setVisible(mShowedRefreshState);

        if(mPreviewBerita.getVisibility() == View.VISIBLE) {

            try {
                // findFragmentById returns null while the container is empty; the resulting
                // NullPointerException is swallowed so the activity's own items still show.
                getSupportFragmentManager().findFragmentById(R.id.beritaFragmentContainerPreview).onCreateOptionsMenu(menu, getMenuInflater());
            } catch(NullPointerException e) {}
        }
        return true;
    }

    /**
     * Settings is consumed here. Every other item is forwarded to the fragment in the container,
     * and the home arrow additionally rebuilds the preview from the stored location. The result
     * for those items comes from the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean isClicked = false;

        if (id == R.id.action_settings) {
            isClicked = true;
        } else {

            // Non-home items go to the container fragment once here; home is forwarded separately
            // below, so no item reaches the fragment twice.
            if(id != android.R.id.home && mPreviewBerita.getVisibility() == View.VISIBLE) {
                try {
                    getSupportFragmentManager().findFragmentById(R.id.beritaFragmentContainerPreview).onOptionsItemSelected(item);
                } catch (NullPointerException e) {

                }
            }

            if (id == android.R.id.home) {

                if(mPreviewBerita.getVisibility() == View.VISIBLE) {
                    try {
                        getSupportFragmentManager().findFragmentById(R.id.beritaFragmentContainerPreview).onOptionsItemSelected(item);
                    } catch (NullPointerException e) {
                        Log.d("nulll", "nulll");
                    }
                }



                // With a current city, the title is reset and the City is rebuilt from the
                // preferences rather than from mCity. The preview is centred on the last device
                // position.
                if(mCity != null) {
                    getSupportActionBar().setTitle("Info Terkini");
                    try {
                        String city_name = mSpTimelineBerita.getString(LOCATION_NAME, mStringAllLocation);
                        String city_id = city_name.equals(mStringAllLocation)
                                ? mSpTimelineBerita.getString(LOCATION_ID, "0")
                                : mSpTimelineBerita.getString(LOCATION_ID, null);
                        String city_centerlat = mSpTimelineBerita.getString(LOCATION_CENTERLAT, "0");
                        String city_centerlng = mSpTimelineBerita.getString(LOCATION_CENTERLNG, "0");
                        String city_level = mSpTimelineBerita.getString(LOCATION_LEVEL, null);
                        boolean isShowedOnNews = mSpTimelineBerita.getBoolean(LOCATION_ISSHOWEDONNEWS, Boolean.FALSE);

                        mCity = new City(city_name, city_id, city_centerlat, city_centerlng, city_level, isShowedOnNews);


                        // STATE is saved as PREVIEW before the fragment is built, so the next
                        // launch opens the preview even if building it fails.
                        mSpTimelineBerita.edit().putString(STATE, PREVIEW).apply();
                        // If mLastLocation is still null, getLatitude throws NullPointerException
                        // and the catch below builds the same City with a preview that has no
                        // coordinates.
                        PreviewBeritaFragment previewBeritaFragment =
                                PreviewBeritaFragment.newInstance(mCity,
                                        mLastLocation.getLatitude(),
                                        mLastLocation.getLongitude());
                        // The detach argument is looked up while the transaction is being built,
                        // so it names the fragment shown before this commit, not the new preview.
                        getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, previewBeritaFragment).detach(getSupportFragmentManager().findFragmentById(R.id.beritaFragmentContainerPreview)).commit();
                        showFrame(PREVIEW);

                    } catch (NullPointerException e) {
                        // Fallback without a device position: reads the same keys with the same
                        // defaults and shows the preview without coordinates.
                        String city_name = mSpTimelineBerita.getString(LOCATION_NAME, mStringAllLocation);
                        String city_id = city_name.equals(mStringAllLocation)
                                ? mSpTimelineBerita.getString(LOCATION_ID, "0")
                                : mSpTimelineBerita.getString(LOCATION_ID, null);
                        String city_centerlat = mSpTimelineBerita.getString(LOCATION_CENTERLAT, "0");
                        String city_centerlng = mSpTimelineBerita.getString(LOCATION_CENTERLNG, "0");
                        String city_level = mSpTimelineBerita.getString(LOCATION_LEVEL, null);
                        boolean isShowedOnNews = mSpTimelineBerita.getBoolean(LOCATION_ISSHOWEDONNEWS, Boolean.FALSE);

                        mSpTimelineBerita.edit().putString(STATE, PREVIEW).apply();
                        mCity = new City(city_name, city_id, city_centerlat, city_centerlng, city_level, isShowedOnNews);

                        PreviewBeritaFragment previewBeritaFragment =
                                PreviewBeritaFragment.newInstance(mCity);
                        getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, previewBeritaFragment).detach(getSupportFragmentManager().findFragmentById(R.id.beritaFragmentContainerPreview)).commit();
                        showFrame(PREVIEW);

                    }
                } else {
                    // With no current city, home falls back to the all-locations entry with id and
                    // centres "0".
                    String city_name = mStringAllLocation;
                    String city_id = "0";
                    String city_centerlat = "0";
                    String city_centerlng = "0";
                    String city_level = null;
                    boolean isShowedOnNews = false;

                    mSpTimelineBerita.edit().putString(STATE, PREVIEW).apply();
                    mCity = new City(city_name, city_id, city_centerlat, city_centerlng, city_level, isShowedOnNews);

                    PreviewBeritaFragment previewBeritaFragment =
                            PreviewBeritaFragment.newInstance(mCity);
                    getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, previewBeritaFragment).detach(getSupportFragmentManager().findFragmentById(R.id.beritaFragmentContainerPreview)).commit();
                    showFrame(PREVIEW);
                }

            }

            // Settings skips this line and returns true. Every other item, including home after
            // the rebuild, takes its result from the superclass.
            isClicked = super.onOptionsItemSelected(item);
        }
        return isClicked;
    }

    /**
     * Shows the location picker for the current city with the flag true. Only mState records
     * LOCATION; the STATE preference keeps its previous value.
     */
    @Override
    public void onSelectLocationButton() {
        LokasiBeritaFragment lokasiBeritaFragment =
                LokasiBeritaFragment.newInstance(mCity, true);
        getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, lokasiBeritaFragment).detach(getSupportFragmentManager().findFragmentById(R.id.beritaFragmentContainerPreview)).commit();
        showFrame(LOCATION);
    }

    /**
     * The list fragment's news-selection callback does nothing in this activity.
     */
    @Override
    public void onSelectNews() {

    }

    /**
     * Takes the city picked in the location fragment and saves it with STATE = PREVIEW. It then
     * shows the preview centred on that city's stored coordinates. city must not be null, because
     * the handler dereferences it again.
     */
    @Override
    public void onSelectLocation(City city) {

        mCity = city;
        SharedPreferences.Editor editorTimeline = mSpTimelineBerita.edit();
        try {
            // The keys are applied before the coordinates are parsed, so the choice is saved even
            // when parsing fails below.
            String idCity = city.getId();
            editorTimeline.putString("pref_key_timeline_berita_id_city", idCity);

            editorTimeline.putString(STATE, PREVIEW);
            editorTimeline.putString(LOCATION_NAME, city.getName());
            editorTimeline.putString(LOCATION_ID, city.getId());
            editorTimeline.putString(LOCATION_CENTERLAT, city.getCenterLat());
            editorTimeline.putString(LOCATION_CENTERLNG, city.getCenterLng());
            editorTimeline.putString(LOCATION_LEVEL, city.getLevel());
            editorTimeline.putBoolean(LOCATION_ISSHOWEDONNEWS, city.isShowedOnNews());
            editorTimeline.apply();

            // Double.parseDouble throws NullPointerException for a null centre. Example: a city
            // whose getCenterLat() is null ends in the catch, which saves again and shows the
            // preview without coordinates.
            PreviewBeritaFragment previewBeritaFragment =
                    PreviewBeritaFragment.newInstance(city,
                            Double.parseDouble(city.getCenterLat()),
                            Double.parseDouble(city.getCenterLng()));
            getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, previewBeritaFragment).commit();
            showFrame(PREVIEW);

        } catch (NullPointerException e) {

            // Repeats the location keys, without the separate id key, and shows the preview built
            // from the city alone.
            editorTimeline.putString(LOCATION_NAME, city.getName());

            editorTimeline.putString(STATE, PREVIEW);
            editorTimeline.putString(LOCATION_ID, city.getId());
            editorTimeline.putString(LOCATION_CENTERLAT, city.getCenterLat());
            editorTimeline.putString(LOCATION_CENTERLNG, city.getCenterLng());
            editorTimeline.putString(LOCATION_LEVEL, city.getLevel());
            editorTimeline.putBoolean(LOCATION_ISSHOWEDONNEWS, city.isShowedOnNews());
            editorTimeline.apply();

            PreviewBeritaFragment previewBeritaFragment =
                    PreviewBeritaFragment.newInstance(city);
            getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, previewBeritaFragment).commit();
            showFrame(PREVIEW);

        }

    }

    /**
     * Same flow as onSelectLocation, plus the current-location button flag is cleared because a
     * city was chosen directly.
     */
    @Override
    public void onClickCity(City city) {
        mCity = city;

        SharedPreferences.Editor editorTimeline = mSpTimelineBerita.edit();
        try {
            String idCity = city.getId();
            editorTimeline.putString("pref_key_timeline_berita_id_city", idCity);

            editorTimeline.putString(STATE, PREVIEW);
            editorTimeline.putString(LOCATION_NAME, city.getName());
            editorTimeline.putString(LOCATION_ID, city.getId());
            editorTimeline.putString(LOCATION_CENTERLAT, city.getCenterLat());
            editorTimeline.putString(LOCATION_CENTERLNG, city.getCenterLng());
            editorTimeline.putString(LOCATION_LEVEL, city.getLevel());
            editorTimeline.putBoolean(LOCATION_ISSHOWEDONNEWS, city.isShowedOnNews());

            // Stored in the same editor, so the flag is applied together with the new city.
            editorTimeline.putBoolean(BUTTON_CURRENT_LOCATION_STATUS, false);

            editorTimeline.apply();

            PreviewBeritaFragment previewBeritaFragment =
                    PreviewBeritaFragment.newInstance(city,
                            Double.parseDouble(city.getCenterLat()),
                            Double.parseDouble(city.getCenterLng()));
            getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, previewBeritaFragment).commit();
            showFrame(PREVIEW);

        } catch (NullPointerException e) {

            editorTimeline.putString(LOCATION_NAME, city.getName());

            editorTimeline.putString(STATE, PREVIEW);
            editorTimeline.putString(LOCATION_ID, city.getId());
            editorTimeline.putString(LOCATION_CENTERLAT, city.getCenterLat());
            editorTimeline.putString(LOCATION_CENTERLNG, city.getCenterLng());
            editorTimeline.putString(LOCATION_LEVEL, city.getLevel());
            editorTimeline.putBoolean(LOCATION_ISSHOWEDONNEWS, city.isShowedOnNews());

            // The fallback clears the button flag too, so both paths leave it false.
            editorTimeline.putBoolean(BUTTON_CURRENT_LOCATION_STATUS, false);

            editorTimeline.apply();

            PreviewBeritaFragment previewBeritaFragment =
                    PreviewBeritaFragment.newInstance(city);
            getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, previewBeritaFragment).commit();
            showFrame(PREVIEW);

        }
    }

    /**
     * Opens the full list for the given action and city and saves both, with STATE = VIEW_BERITA,
     * so onCreate reopens the list. The list is centred on the device position when one is known.
     */
    @Override
    public void onSelectViewMore(String action, City city) {
        SharedPreferences.Editor editorTimeline = mSpTimelineBerita.edit();
        // Written before the try, so both the normal and the fallback path save the VIEW_BERITA
        // state.
        editorTimeline.putString(STATE, VIEW_BERITA);
        try {
            editorTimeline.putString(LOCATION_NAME, city.getName());
            editorTimeline.putString(LOCATION_ID, city.getId());
            editorTimeline.putString(LOCATION_CENTERLAT, city.getCenterLat());
            editorTimeline.putString(LOCATION_CENTERLNG, city.getCenterLng());
            editorTimeline.putString(LOCATION_LEVEL, city.getLevel());
            editorTimeline.putBoolean(LOCATION_ISSHOWEDONNEWS, city.isShowedOnNews());

            // Saved so onCreate, onConnected and loadCurrentLocationNews can pass the same action
            // when they rebuild the list.
            editorTimeline.putString("action_view", action);


            editorTimeline.apply();

            // Uses the restored state when there was one, otherwise a fresh Bundle. A null
            // mLastLocation throws here after apply, and the catch builds the list without
            // coordinates.
            ViewBeritaListFragment viewBeritaListFragment =
                    ViewBeritaListFragment.newInstance(mBundle == null ? new Bundle() : mBundle,
                            action, city, mLastLocation.getLatitude(),
                            mLastLocation.getLongitude());
            // Replaces the shown fragment and detaches the one found before commit, the fragment
            // that was visible.
            getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, viewBeritaListFragment).detach(getSupportFragmentManager().findFragmentById(R.id.beritaFragmentContainerPreview)).commit();
            showFrame(VIEW_BERITA);
        } catch (NullPointerException e) {
            editorTimeline.putString(LOCATION_NAME, city.getName());
            editorTimeline.putString(LOCATION_ID, city.getId());
            editorTimeline.putString(LOCATION_CENTERLAT, city.getCenterLat());
            editorTimeline.putString(LOCATION_CENTERLNG, city.getCenterLng());
            editorTimeline.putString(LOCATION_LEVEL, city.getLevel());
            editorTimeline.putBoolean(LOCATION_ISSHOWEDONNEWS, city.isShowedOnNews());

            editorTimeline.putString("action_view", action);

            editorTimeline.apply();

            ViewBeritaListFragment viewBeritaListFragment =
                    ViewBeritaListFragment.newInstance(mBundle == null ? new Bundle() : mBundle,
                            action, city);
            getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, viewBeritaListFragment).detach(getSupportFragmentManager().findFragmentById(R.id.beritaFragmentContainerPreview)).commit();
            showFrame(VIEW_BERITA);
        }
    }

    /**
     * Resolves the device's last position to a sub-admin area through the Geocoder and rebuilds
     * the screen for that place in the state stored under STATE. When no position or geocoder
     * result is available, it falls back to the stored or all-locations entry. It always ends by
     * saving mCity with STATE = PREVIEW.
     */
    @Override
    public void loadCurrentLocationNews() {

        // "in" is Java's legacy language code for Indonesian, so address names come back in that
        // language.
        Locale locale = new Locale("in");

        try {
            // A disconnected client yields null here, and the getLatitude call below then throws
            // NullPointerException into the fallback.
            mLastLocation = mGoogleApiClient.isConnected()
                    ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;

            Geocoder geocoder = new Geocoder(this, locale);

            // Asks for at most one address, and only the first one is read.
            List<Address> addressList = geocoder.getFromLocation(
                    mLastLocation.getLatitude(),
                    mLastLocation.getLongitude(), 1);
            Address address = addressList.get(0);
            mCityName = address.getSubAdminArea();
            mLevel = "2";
            mIsShowedOnNews = true;

            String city_name = mCityName;
            // The id is "0" only if the geocoded name happens to equal the all-location label,
            // otherwise null. Example: a named area gives id null.
            String city_id = city_name.equals(mStringAllLocation)
                    ? mSpTimelineBerita.getString(LOCATION_ID, "0") : null;
            // The centre is the device position itself, turned into strings with Double.toString.
            String city_centerlat = Double.toString(mLastLocation.getLatitude());
            String city_centerlng = Double.toString(mLastLocation.getLongitude());
            String city_level = mLevel;
            // The shown-on-news flag comes from the preferences, not from mIsShowedOnNews set
            // above.
            boolean isShowedOnNews = mSpTimelineBerita.getBoolean(LOCATION_ISSHOWEDONNEWS, Boolean.FALSE);
            String mActionView = mSpTimelineBerita.getString("action_view", "com.gallador.pandumudikpreview.VIEW_TWITTER");
            mCity = new City(city_name, city_id, city_centerlat, city_centerlng, city_level, isShowedOnNews);

            Log.d(TAG, "savedInstanceState=" + null);

            String preferenceStateBeritaActivity = mSpTimelineBerita.getString(STATE, PREVIEW);
            if(preferenceStateBeritaActivity.equals(PREVIEW)) {
                PreviewBeritaFragment previewBeritaFragment =
                        PreviewBeritaFragment.newInstance(mCity,
                                mLastLocation.getLatitude(),
                                mLastLocation.getLongitude());
                getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, previewBeritaFragment).commit();
                showFrame(PREVIEW);
            } else if(preferenceStateBeritaActivity.equals(LOCATION)) {
                LokasiBeritaFragment lokasiBeritaFragment =
                        LokasiBeritaFragment.newInstance(mCity, true);
                getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, lokasiBeritaFragment).commit();
                showFrame(LOCATION);
            } else if(preferenceStateBeritaActivity.equals(VIEW_BERITA)) {
                // Passes mBundle as it is here, which is null on a fresh start.
                ViewBeritaListFragment viewBeritaListFragment =
                        ViewBeritaListFragment.newInstance(mBundle, mActionView, mCity,
                                mLastLocation.getLatitude(), mLastLocation.getLongitude());
                getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, viewBeritaListFragment).commit();
                showFrame(VIEW_BERITA);
            }


        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
            String city_name = mSpTimelineBerita.getString(LOCATION_NAME, mStringAllLocation);
            String city_id = mSpTimelineBerita.getString(LOCATION_ID, "0");
            String city_centerlat = mSpTimelineBerita.getString(LOCATION_CENTERLAT, "0");
            String city_centerlng = mSpTimelineBerita.getString(LOCATION_CENTERLNG, "0");
            String city_level = mSpTimelineBerita.getString(LOCATION_LEVEL, null);
            boolean isShowedOnNews = mSpTimelineBerita.getBoolean(LOCATION_ISSHOWEDONNEWS, Boolean.FALSE);
            String mActionView = mSpTimelineBerita.getString("action_view", "com.gallador.pandumudikpreview.VIEW_TWITTER");
            mCity = new City(city_name, city_id, city_centerlat, city_centerlng, city_level, isShowedOnNews);

            String preferenceStateBeritaActivity = mSpTimelineBerita.getString(STATE, PREVIEW);
            if(preferenceStateBeritaActivity.equals(PREVIEW)) {

                city_name = mStringAllLocation;
                city_id = "0";
                city_centerlat = "0";
                city_centerlng = "0";
                city_level = null;
                isShowedOnNews = false;
                mCity = new City(city_name, city_id, city_centerlat, city_centerlng, city_level, isShowedOnNews);

                PreviewBeritaFragment previewBeritaFragment =
                        PreviewBeritaFragment.newInstance(mCity);
                getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, previewBeritaFragment).commit();
                showFrame(PREVIEW);

            } else if(preferenceStateBeritaActivity.equals(LOCATION)) {

                LokasiBeritaFragment lokasiBeritaFragment =
                        LokasiBeritaFragment.newInstance(mCity, true);
                getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, lokasiBeritaFragment).commit();
                showFrame(LOCATION);

            } else if(preferenceStateBeritaActivity.equals(VIEW_BERITA)) {

                // This branch still reads mLastLocation, which is non-null whenever the geocoder
                // was reached.
                ViewBeritaListFragment viewBeritaListFragment =
                        ViewBeritaListFragment.newInstance(new Bundle(), mActionView, mCity,
                                mLastLocation.getLatitude(), mLastLocation.getLongitude());
                getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, viewBeritaListFragment).commit();
                showFrame(VIEW_BERITA);

            }

        } catch (NullPointerException e) {
            Log.e(TAG, "NullPointerException", e);
            String city_name = mSpTimelineBerita.getString(LOCATION_NAME, mStringAllLocation);
            String city_id = mSpTimelineBerita.getString(LOCATION_ID, "0");
            String city_centerlat = mSpTimelineBerita.getString(LOCATION_CENTERLAT, "0");
            String city_centerlng = mSpTimelineBerita.getString(LOCATION_CENTERLNG, "0");
            String city_level = mSpTimelineBerita.getString(LOCATION_LEVEL, null);
            boolean isShowedOnNews = mSpTimelineBerita.getBoolean(LOCATION_ISSHOWEDONNEWS, Boolean.FALSE);
            String mActionView = mSpTimelineBerita.getString("action_view", "com.gallador.pandumudikpreview.VIEW_TWITTER");
            mCity = new City(city_name, city_id, city_centerlat, city_centerlng, city_level, isShowedOnNews);

            String preferenceStateBeritaActivity = mSpTimelineBerita.getString(STATE, PREVIEW);
            if(preferenceStateBeritaActivity.equals(PREVIEW)) {

                city_name = mStringAllLocation;
                city_id = "0";
                city_centerlat = "0";
                city_centerlng = "0";
                city_level = null;
                isShowedOnNews = false;
                mCity = new City(city_name, city_id, city_centerlat, city_centerlng, city_level, isShowedOnNews);

                PreviewBeritaFragment previewBeritaFragment =
                        PreviewBeritaFragment.newInstance(mCity);
                getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, previewBeritaFragment).commit();
                showFrame(PREVIEW);

            } else if(preferenceStateBeritaActivity.equals(LOCATION)) {

                LokasiBeritaFragment lokasiBeritaFragment =
                        LokasiBeritaFragment.newInstance(mCity, true);
                getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, lokasiBeritaFragment).commit();
                showFrame(LOCATION);

            } else if(preferenceStateBeritaActivity.equals(VIEW_BERITA)) {

                ViewBeritaListFragment viewBeritaListFragment =
                        ViewBeritaListFragment.newInstance(new Bundle(), mActionView, mCity,
                                Double.parseDouble(mCity.getCenterLat()), Double.parseDouble(mCity.getCenterLng()));
                getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, viewBeritaListFragment).commit();
                showFrame(VIEW_BERITA);

            }
        }

        // Saves whichever City the steps above produced and sets STATE to PREVIEW, even when the
        // list or picker was just shown. Example: a geocoded area with id null stores LOCATION_ID
        // as null, which removes the key, so the next onCreate reads a null id for that name.
        SharedPreferences.Editor editorTimeline = mSpTimelineBerita.edit();
        try {
            String idCity = mCity.getId();
            editorTimeline.putString("pref_key_timeline_berita_id_city", idCity);

            editorTimeline.putString(STATE, PREVIEW);
            editorTimeline.putString(LOCATION_NAME, mCity.getName());
            editorTimeline.putString(LOCATION_ID, mCity.getId());
            editorTimeline.putString(LOCATION_CENTERLAT, mCity.getCenterLat());
            editorTimeline.putString(LOCATION_CENTERLNG, mCity.getCenterLng());
            editorTimeline.putString(LOCATION_LEVEL, mCity.getLevel());
            editorTimeline.putBoolean(LOCATION_ISSHOWEDONNEWS, mCity.isShowedOnNews());
            editorTimeline.apply();
        } catch (NullPointerException e) {

            // Same writes without the separate id key; reached only if the first block throws
            // NullPointerException.
            editorTimeline.putString(LOCATION_NAME, mCity.getName());

            editorTimeline.putString(STATE, PREVIEW);
            editorTimeline.putString(LOCATION_ID, mCity.getId());
            editorTimeline.putString(LOCATION_CENTERLAT, mCity.getCenterLat());
            editorTimeline.putString(LOCATION_CENTERLNG, mCity.getCenterLng());
            editorTimeline.putString(LOCATION_LEVEL, mCity.getLevel());
            editorTimeline.putBoolean(LOCATION_ISSHOWEDONNEWS, mCity.isShowedOnNews());
            editorTimeline.apply();
        }
    }

    /**
     * Records the state in memory and turns on the up arrow for every state, so the home arrow
     * always reaches onOptionsItemSelected and rebuilds the preview.
     */
    public void showFrame(String state) {
        mState = state;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Runs each time the client connects, but the rebuild inside runs only until the first-time
     * flag is set. The last position is refreshed on every connection.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "connected");

        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);

        Locale locale = new Locale("in");

        // After the first completed pass, a later connection only updates mLastLocation and leaves
        // the screen alone.
        if(!mSpTimelineBerita.getBoolean(PASSED_FIRST_TIME_OPEN_BERITA, false)) {
            try {
                Geocoder geocoder = new Geocoder(this, locale);

                List<Address> addressList = geocoder.getFromLocation(
                        mLastLocation.getLatitude(),
                        mLastLocation.getLongitude(), 1);
                Address address = addressList.get(0);
                mCityName = address.getSubAdminArea();
                mLevel = "2";
                mIsShowedOnNews = true;

                // Unlike loadCurrentLocationNews, the City here comes from the stored keys. The
                // geocoded name is kept only in mCityName, and the device position is used only as
                // the preview and list centre.
                String city_name = mSpTimelineBerita.getString(LOCATION_NAME, mStringAllLocation);
                // Same id rule as elsewhere: "0" only for the all-location label, otherwise null.
                String city_id = city_name.equals(mStringAllLocation)
                        ? mSpTimelineBerita.getString(LOCATION_ID, "0") : null;
                String city_centerlat = mSpTimelineBerita.getString(LOCATION_CENTERLAT, "0");
                String city_centerlng = mSpTimelineBerita.getString(LOCATION_CENTERLNG, "0");
                String city_level = mSpTimelineBerita.getString(LOCATION_LEVEL, null);
                boolean isShowedOnNews = mSpTimelineBerita.getBoolean(LOCATION_ISSHOWEDONNEWS, Boolean.FALSE);
                String mActionView = mSpTimelineBerita.getString("action_view", "com.gallador.pandumudikpreview.VIEW_TWITTER");
                mCity = new City(city_name, city_id, city_centerlat, city_centerlng, city_level, isShowedOnNews);

                Log.d(TAG, "savedInstanceState=" + null);

                String preferenceStateBeritaActivity = mSpTimelineBerita.getString(STATE, PREVIEW);
                if(preferenceStateBeritaActivity.equals(PREVIEW)) {
                    PreviewBeritaFragment previewBeritaFragment =
                            PreviewBeritaFragment.newInstance(mCity,
                                    mLastLocation.getLatitude(),
                                    mLastLocation.getLongitude());
                    getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, previewBeritaFragment).commit();
                    showFrame(PREVIEW);
                } else if(preferenceStateBeritaActivity.equals(LOCATION)) {
                    LokasiBeritaFragment lokasiBeritaFragment =
                            LokasiBeritaFragment.newInstance(mCity, true);
                    getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, lokasiBeritaFragment).commit();
                    showFrame(LOCATION);
                } else if(preferenceStateBeritaActivity.equals(VIEW_BERITA)) {
                    // mBundle is the onCreate saved state and may be null on a fresh start.
                    ViewBeritaListFragment viewBeritaListFragment =
                            ViewBeritaListFragment.newInstance(mBundle, mActionView, mCity,
                                    mLastLocation.getLatitude(), mLastLocation.getLongitude());
                    getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, viewBeritaListFragment).commit();
                    showFrame(VIEW_BERITA);
                }

                // Set after the fragment is placed. Each catch below sets it as well, so any of
                // these caught failures also ends the first-time handling.
                mSpTimelineBerita.edit().putBoolean(PASSED_FIRST_TIME_OPEN_BERITA, true).apply();

            } catch (IOException e) {
                Log.e(TAG, "IOException", e);
                String city_name = mSpTimelineBerita.getString(LOCATION_NAME, mStringAllLocation);
                String city_id = mSpTimelineBerita.getString(LOCATION_ID, "0");
                String city_centerlat = mSpTimelineBerita.getString(LOCATION_CENTERLAT, "0");
                String city_centerlng = mSpTimelineBerita.getString(LOCATION_CENTERLNG, "0");
                String city_level = mSpTimelineBerita.getString(LOCATION_LEVEL, null);
                boolean isShowedOnNews = mSpTimelineBerita.getBoolean(LOCATION_ISSHOWEDONNEWS, Boolean.FALSE);
                String mActionView = mSpTimelineBerita.getString("action_view", "com.gallador.pandumudikpreview.VIEW_TWITTER");
                mCity = new City(city_name, city_id, city_centerlat, city_centerlng, city_level, isShowedOnNews);

                String preferenceStateBeritaActivity = mSpTimelineBerita.getString(STATE, PREVIEW);
                if(preferenceStateBeritaActivity.equals(PREVIEW)) {

                    city_name = mStringAllLocation;
                    city_id = "0";
                    city_centerlat = "0";
                    city_centerlng = "0";
                    city_level = null;
                    isShowedOnNews = false;
                    mCity = new City(city_name, city_id, city_centerlat, city_centerlng, city_level, isShowedOnNews);

                    PreviewBeritaFragment previewBeritaFragment =
                            PreviewBeritaFragment.newInstance(mCity);
                    getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, previewBeritaFragment).commit();
                    showFrame(PREVIEW);

                } else if(preferenceStateBeritaActivity.equals(LOCATION)) {

                    LokasiBeritaFragment lokasiBeritaFragment =
                            LokasiBeritaFragment.newInstance(mCity, true);
                    getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, lokasiBeritaFragment).commit();
                    showFrame(LOCATION);

                } else if(preferenceStateBeritaActivity.equals(VIEW_BERITA)) {

                    ViewBeritaListFragment viewBeritaListFragment =
                            ViewBeritaListFragment.newInstance(new Bundle(), mActionView, mCity,
                                    mLastLocation.getLatitude(), mLastLocation.getLongitude());
                    getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, viewBeritaListFragment).commit();
                    showFrame(VIEW_BERITA);

                }
                mSpTimelineBerita.edit().putBoolean(PASSED_FIRST_TIME_OPEN_BERITA, true).apply();

            } catch (NullPointerException e) {
                Log.e(TAG, "NullPointerException", e);
                Log.d(TAG, "bundle=" + bundle);
                String city_name = mSpTimelineBerita.getString(LOCATION_NAME, mStringAllLocation);
                String city_id = mSpTimelineBerita.getString(LOCATION_ID, "0");
                String city_centerlat = mSpTimelineBerita.getString(LOCATION_CENTERLAT, "0");
                String city_centerlng = mSpTimelineBerita.getString(LOCATION_CENTERLNG, "0");
                String city_level = mSpTimelineBerita.getString(LOCATION_LEVEL, null);
                boolean isShowedOnNews = mSpTimelineBerita.getBoolean(LOCATION_ISSHOWEDONNEWS, Boolean.FALSE);
                String mActionView = mSpTimelineBerita.getString("action_view", "com.gallador.pandumudikpreview.VIEW_TWITTER");
                mCity = new City(city_name, city_id, city_centerlat, city_centerlng, city_level, isShowedOnNews);

                String preferenceStateBeritaActivity = mSpTimelineBerita.getString(STATE, PREVIEW);
                if(preferenceStateBeritaActivity.equals(PREVIEW)) {

                    city_name = mStringAllLocation;
                    city_id = "0";
                    city_centerlat = "0";
                    city_centerlng = "0";
                    city_level = null;
                    isShowedOnNews = false;
                    mCity = new City(city_name, city_id, city_centerlat, city_centerlng, city_level, isShowedOnNews);

                    PreviewBeritaFragment previewBeritaFragment =
                            PreviewBeritaFragment.newInstance(mCity);
                    getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, previewBeritaFragment).commit();
                    showFrame(PREVIEW);

                } else if(preferenceStateBeritaActivity.equals(LOCATION)) {

                    LokasiBeritaFragment lokasiBeritaFragment =
                            LokasiBeritaFragment.newInstance(mCity, true);
                    getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, lokasiBeritaFragment).commit();
                    showFrame(LOCATION);

                } else if(preferenceStateBeritaActivity.equals(VIEW_BERITA)) {

                    ViewBeritaListFragment viewBeritaListFragment =
                            ViewBeritaListFragment.newInstance(new Bundle(), mActionView, mCity,
                                    Double.parseDouble(mCity.getCenterLat()), Double.parseDouble(mCity.getCenterLng()));
                    getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, viewBeritaListFragment).commit();
                    showFrame(VIEW_BERITA);

                }
                mSpTimelineBerita.edit().putBoolean(PASSED_FIRST_TIME_OPEN_BERITA, true).apply();

            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "IndexOutOfBoundsException", e);
                Log.d(TAG, "bundle=" + bundle);
                String city_name = mSpTimelineBerita.getString(LOCATION_NAME, mStringAllLocation);
                String city_id = mSpTimelineBerita.getString(LOCATION_ID, "0");
                String city_centerlat = mSpTimelineBerita.getString(LOCATION_CENTERLAT, "0");
                String city_centerlng = mSpTimelineBerita.getString(LOCATION_CENTERLNG, "0");
                String city_level = mSpTimelineBerita.getString(LOCATION_LEVEL, null);
                boolean isShowedOnNews = mSpTimelineBerita.getBoolean(LOCATION_ISSHOWEDONNEWS, Boolean.FALSE);
                String mActionView = mSpTimelineBerita.getString("action_view", "com.gallador.pandumudikpreview.VIEW_TWITTER");
                mCity = new City(city_name, city_id, city_centerlat, city_centerlng, city_level, isShowedOnNews);

                String preferenceStateBeritaActivity = mSpTimelineBerita.getString(STATE, PREVIEW);
                if(preferenceStateBeritaActivity.equals(PREVIEW)) {

                    city_name = mStringAllLocation;
                    city_id = "0";
                    city_centerlat = "0";
                    city_centerlng = "0";
                    city_level = null;
                    isShowedOnNews = false;
                    mCity = new City(city_name, city_id, city_centerlat, city_centerlng, city_level, isShowedOnNews);

                    PreviewBeritaFragment previewBeritaFragment =
                            PreviewBeritaFragment.newInstance(mCity);
                    getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, previewBeritaFragment).commit();
                    showFrame(PREVIEW);

                } else if(preferenceStateBeritaActivity.equals(LOCATION)) {

                    LokasiBeritaFragment lokasiBeritaFragment =
                            LokasiBeritaFragment.newInstance(mCity, true);
                    getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, lokasiBeritaFragment).commit();
                    showFrame(LOCATION);

                } else if(preferenceStateBeritaActivity.equals(VIEW_BERITA)) {

                    ViewBeritaListFragment viewBeritaListFragment =
                            ViewBeritaListFragment.newInstance(new Bundle(), mActionView, mCity,
                                    Double.parseDouble(mCity.getCenterLat()), Double.parseDouble(mCity.getCenterLng()));
                    getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, viewBeritaListFragment).commit();
                    showFrame(VIEW_BERITA);

                }

                mSpTimelineBerita.edit().putBoolean(PASSED_FIRST_TIME_OPEN_BERITA, true).apply();
            }
        }

    }

    /**
     * Only logs the suspension cause code; no retry is made here.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.w(TAG, "susspended:" + i);
    }

    /**
     * Without a connection, the first-time preview is built from mLastLocation, which is assigned
     * only in onConnected and loadCurrentLocationNews. If neither ran, getLatitude throws and the
     * fallback rebuilds from the preferences.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if(!mSpTimelineBerita.getBoolean(PASSED_FIRST_TIME_OPEN_BERITA, false)) {
            try {
                // Coordinates become strings through concatenation with an empty string, giving
                // the same text as Double.toString.
                mCity = new City(mStringAllLocation, "0", mLastLocation.getLatitude() + "", mLastLocation.getLongitude() + "" , null, false);
                PreviewBeritaFragment previewBeritaFragment =
                        PreviewBeritaFragment.newInstance(mCity, true);
                getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, previewBeritaFragment).commit();
                showFrame(PREVIEW);
                mSpTimelineBerita.edit().putBoolean(PASSED_FIRST_TIME_OPEN_BERITA, true).apply();
            } catch(NullPointerException e) {
                Log.e(TAG, "NullPointerException", e);
                // Rebuilds from the stored keys. The PREVIEW state uses the all-locations entry,
                // and the list is centred on the stored centre strings.
                String city_name = mSpTimelineBerita.getString(LOCATION_NAME, mStringAllLocation);
                String city_id = mSpTimelineBerita.getString(LOCATION_ID, "0");
                String city_centerlat = mSpTimelineBerita.getString(LOCATION_CENTERLAT, "0");
                String city_centerlng = mSpTimelineBerita.getString(LOCATION_CENTERLNG, "0");
                String city_level = mSpTimelineBerita.getString(LOCATION_LEVEL, null);
                boolean isShowedOnNews = mSpTimelineBerita.getBoolean(LOCATION_ISSHOWEDONNEWS, Boolean.FALSE);
                String mActionView = mSpTimelineBerita.getString("action_view", "com.gallador.pandumudikpreview.VIEW_TWITTER");
                mCity = new City(city_name, city_id, city_centerlat, city_centerlng, city_level, isShowedOnNews);

                String preferenceStateBeritaActivity = mSpTimelineBerita.getString(STATE, PREVIEW);
                if(preferenceStateBeritaActivity.equals(PREVIEW)) {

                    city_name = mStringAllLocation;
                    city_id = "0";
                    city_centerlat = "0";
                    city_centerlng = "0";
                    city_level = null;
                    isShowedOnNews = false;
                    mCity = new City(city_name, city_id, city_centerlat, city_centerlng, city_level, isShowedOnNews);

                    PreviewBeritaFragment previewBeritaFragment =
                            PreviewBeritaFragment.newInstance(mCity);
                    getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, previewBeritaFragment).commit();
                    showFrame(PREVIEW);

                } else if(preferenceStateBeritaActivity.equals(LOCATION)) {

                    LokasiBeritaFragment lokasiBeritaFragment =
                            LokasiBeritaFragment.newInstance(mCity, true);
                    getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, lokasiBeritaFragment).commit();
                    showFrame(LOCATION);

                } else if(preferenceStateBeritaActivity.equals(VIEW_BERITA)) {

                    ViewBeritaListFragment viewBeritaListFragment =
                            ViewBeritaListFragment.newInstance(new Bundle(), mActionView, mCity,
                                    Double.parseDouble(mCity.getCenterLat()), Double.parseDouble(mCity.getCenterLng()));
                    getSupportFragmentManager().beginTransaction().replace(R.id.beritaFragmentContainerPreview, viewBeritaListFragment).commit();
                    showFrame(VIEW_BERITA);

                }

                mSpTimelineBerita.edit().putBoolean(PASSED_FIRST_TIME_OPEN_BERITA, true).apply();
            }
        }
    }

    /**
     * Public with a View parameter, the form Android uses for an onClick handler declared in a
     * layout. It opens MapsActivity and adds the city centre only for a specific city.
     */
    public void showMap(View v) {
        Intent mapIntent = new Intent(this, MapsActivity.class);

        try {
            // Example: the all-locations entry (id "0" or the label name) opens the map with no
            // lat or lng extras. A null mCity, id or name throws NullPointerException, which is
            // swallowed, so the map still opens without extras.
            if(!mCity.getId().equals("0") && !mCity.getName().equals(mStringAllLocation)) {
                Log.e("show map", "city ada");
                // The centres go in as the stored strings, not as doubles.
                mapIntent.putExtra("lat", mCity.getCenterLat());
                mapIntent.putExtra("lng", mCity.getCenterLng());
            }
        } catch(NullPointerException e) {

        }

        startActivity(mapIntent);
    }
}
