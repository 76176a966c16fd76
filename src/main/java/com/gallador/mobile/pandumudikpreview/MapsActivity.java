/*
 * Shows a Google map with clustered point-of-interest markers, fetched per category for the
 * visible region, and a layer of per-city statistic markers read from the local database. The map
 * arrives asynchronously, and setUpMap then wires a ClusterManager, its renderer, the click
 * handlers and the info-window adapters. loadData asks MapAPIServices for POIs inside the stored
 * northeast/southwest bounds, once for each category enabled in MarkerPreference. KejadianReceiver
 * merges each answer by id into mapPOIKejadian, and loadMarker pushes the new ones into the
 * cluster manager. The cluster manager, clusterKeys, bounds, last zoom and statistic markers are
 * static, so the static loadData, showStatisticPOI and CustomDialogFragment share them, and they
 * outlive one activity instance, which is why onCreate resets them. Tapping a statistic marker
 * opens StatisticActivity; choosing a POI broadcasts NOTIF_DETAIL with its id.
 */
package com.gallador.mobile.pandumudikpreview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.CityContract;
import com.gallador.db.model.City;
import com.gallador.db.model.MarkerPOI;
import com.gallador.db.model.MarkerPreference;
import com.gallador.db.model.Province;
import com.gallador.db.model.Provinces;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.pandumudikpreview.adapter.LegendaJalurAdapter;
import com.gallador.mobile.pandumudikpreview.services.MapAPIServices;
import com.gallador.mobile.pandumudikpreview.util.MarkerPOIRenderer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The activity is its own listener for direction results, fused location updates, Play services
 * connection state, and map and cluster clicks; each interface method below is one of those
 * callbacks.
 */
public class MapsActivity extends AppCompatActivity implements DirectionCallback, LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMarkerClickListener, ClusterManager.OnClusterClickListener<MarkerPOI>, ClusterManager.OnClusterInfoWindowClickListener<MarkerPOI>,
        ClusterManager.OnClusterItemClickListener<MarkerPOI>, ClusterManager.OnClusterItemInfoWindowClickListener<MarkerPOI> {

    /**
     * Action of the broadcast sent when a POI is chosen, from onClusterItemInfoWindowClick or the
     * chooser dialog, carrying extras "infoID" (the POI id) and "fromMaps" set to true.
     */
    public static final String NOTIF_DETAIL = "com.gallador.mobile.pandumudikpreview.ReceiveDetailBeritaFromChat";

    /**
     * Writable database opened in onCreate; it supplies the city list for showStatisticPOI and is
     * handed to CustomDialogFragment.
     */
    private SQLiteDatabase db;

    /**
     * A new receiver is created and registered in each onStart and unregistered in onStop.
     */
    private KejadianReceiver myKejadianReceiver;

    private List<String> listLagendaName = new ArrayList<>();
    /**
     * Per-instance cache of category to (POI id to MarkerPOI), filled by KejadianReceiver; once an
     * id is stored in a category, its first MarkerPOI is kept.
     */
    private HashMap<String, HashMap<String, MarkerPOI>> mapPOIKejadian = new HashMap<>();
    private static HashMap<String, HashMap<String, MarkerPOI>> mapMarker2 = new HashMap<>();
    /**
     * City name to the statistic marker drawn for it; onMarkerClick checks its values to recognise
     * a statistic tap, and showStatisticPOI redraws only when it is empty.
     */
    private static HashMap<String, Marker> mapStatisticMarker = new HashMap<>();
    /**
     * Ids of the POIs already added to mClusterManager, shared across all categories, so each id
     * is added at most once; it is always cleared together with the manager's items.
     */
    private static Set<String> clusterKeys = new HashSet<>();
    /**
     * Zoom at the last recorded fetch baseline; 0 means there is no baseline, so the next
     * updateNow takes its first branch.
     */
    private static float last_zoom = 0;
    private LocationManager locationManager;

    /**
     * Assigned only in onMapReady, so code that can run earlier (onConnected, updateNow callers,
     * CustomDialogFragment.map) must allow for null.
     */
    private GoogleMap mMap; // Might be null if Google Play services APK is not available.
    /**
     * Created in setUpMap for the current map; because it is static, onCreate and the legend
     * dialog clear its items through this field.
     */
    private static ClusterManager<MarkerPOI> mClusterManager;

    /**
     * Built in onCreate with the LocationServices API; it is connected in onStart and onResume and
     * disconnected in onPause and onStop.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Default request from LocationRequest.create(), used when onConnected asks for location
     * updates.
     */
    private LocationRequest mLocationRequest;

    /**
     * Set from the intent's "lat"/"lng" extras, then from the last known fused location or from
     * location updates; it stays null until one of these supplies it.
     */
    private LatLng myLocation;
    /**
     * Northeast and southwest corners of the visible region, used as query bounds by loadData;
     * last_ne is the northeast corner at the last baseline and is compared in updateNow.
     */
    private static LatLng ne;
    private static LatLng last_ne;
    private static LatLng sw;

    private static final String TAG = MapsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // clusterKeys and mClusterManager are static and may still hold state from an earlier
        // instance; when ids remain, the old manager's items and the id set are dropped so POIs
        // are added again once this map's manager exists.
        if (clusterKeys.size() > 0) {
            mClusterManager.clearItems();
            clusterKeys.clear();
        }
        // Clearing the baseline makes the next updateNow fetch as if it were the first, and
        // emptying the statistic markers lets showStatisticPOI draw them on the new map.
        last_ne = null;
        last_zoom = 0;
        mapStatisticMarker.clear();
        setContentView(R.layout.activity_maps);
        db = DatabaseHelper.getInstance(this, RegisterTable.getInstance().getContracts()).getWritableDatabase();
        try {
            // The position arrives as strings, the same form onMarkerClick sends. A missing extra
            // makes parseDouble throw NullPointerException and a non-numeric one
            // NumberFormatException; both leave myLocation null, so setUpMap uses its fallback
            // position and onConnected asks for the device location.
            double lat = Double.parseDouble(getIntent().getStringExtra("lat"));
            double lng = Double.parseDouble(getIntent().getStringExtra("lng"));
            myLocation = new LatLng(lat, lng);
            Log.e("data", "location here "+myLocation.toString());
        } catch (NumberFormatException e) {
            Log.e("data", "error get location");
        } catch (NullPointerException e1) {
            Log.e("data", "error get location");
        }
        // Starts the asynchronous map request; onResume repeats it only while mMap is still null.
        setUpMapIfNeeded();
        // The client is only built here; connecting happens in onStart, and onConnected follows.
        mLocationRequest = LocationRequest.create();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // The toolbar's navigation arrow closes the activity; the home item is also handled in
        // onOptionsItemSelected.
        Toolbar toolbar = (Toolbar) findViewById(R.id.t_maps);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_blue_arrow_back);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        }
        try {
            // Finds the view with numeric id 1, takes its parent, and looks up the view with id 2
            // inside it; that view is treated as the my-location button. If either lookup yields
            // null, the NullPointerException is caught and the button keeps its place and default
            // behaviour.
            String mapviewId = "1";
            final String locationViewId = "2";
            View mapView = (View) findViewById(Integer.parseInt(mapviewId)).getParent();
            View locationButton = mapView.findViewById(Integer.parseInt(locationViewId));
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // move the my-location button to the bottom
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // setMargins takes left, top, right and bottom in pixels, so this leaves 30 px on the
            // right and 60 px below.
            rlp.setMargins(0, 0, 30, 60);

            // Replaces the button's click handling: the camera zooms to myLocation at level 15
            // only when checkLocationService reports a provider on, and a NullPointerException,
            // such as from a null mMap, is ignored.
            locationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (checkLocationService()) {
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15));
                        }
                    } catch (NullPointerException e) {
                    }
                }
            });
        } catch (NullPointerException e) {

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listens for MapAPIServices.RECEIVER_KEJADIAN_UPDATE in the default category; these
        // broadcasts feed mapPOIKejadian.
        myKejadianReceiver = new KejadianReceiver();
        IntentFilter kejadianFilter = new IntentFilter(MapAPIServices.RECEIVER_KEJADIAN_UPDATE);
        kejadianFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered on every start; onStop unregisters it.
        registerReceiver(myKejadianReceiver, kejadianFilter);
        // A successful connection calls onConnected, which may request location updates and read
        // the visible bounds.
        mGoogleApiClient.connect();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // onPause disconnects the client, so it has to reconnect here when the activity comes back
        // to the foreground.
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }

        setUpMapIfNeeded();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException.
            unregisterReceiver(myKejadianReceiver);
        } catch (IllegalArgumentException e) {
            Log.e("error", "receiver null");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The up/home item closes the activity; the superclass still receives the item afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the map if it is possible to do so (i.e., the Google Play services APK is correctly
     * installed) and the map has not already been instantiated.. This will ensure that we only ever
     * call {@link #setUpMap()} once when {@link #mMap} is not null.
     * <p>
     * If it isn't installed {@link com.google.android.gms.maps.SupportMapFragment} (and
     * {@link com.google.android.gms.maps.MapView MapView}) will show a prompt for the user to
     * install/update the Google Play services APK on their device.
     * <p>
     * A user can return to this FragmentActivity after following the prompt and correctly
     * installing/updating/enabling the Google Play services. Since the FragmentActivity may not
     * have been completely destroyed during this process (it is likely that it would only be
     * stopped or paused), {@link #onCreate(Bundle)} may not be called again so we should call this
     * method in {@link #onResume()} to guarantee that it will be called.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            // Runs on the main thread once the fragment's map is ready; this is
                            // the only place mMap is set and setUpMap is called.
                            mMap = googleMap;
                            // Check if we were successful in obtaining the map.
                            if (mMap != null) {
                                setUpMap();
                            }
                        }
                    });
        }
    }

    /**
     * Moves the camera, sets up clustering, listeners and info windows, and shows the statistic
     * markers.
     * <p>
     * This should only be called once and when we are sure that {@link #mMap} is not null.
     */
    private void setUpMap() {

        // Zoom 10 around the intent's position when it parsed, otherwise around a fixed fallback
        // coordinate; getLocation later animates to the device position if one becomes available.
        if (myLocation != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 10f));
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-6.174994, 106.827227), 10f));
        }
        // setMyLocationEnabled requires a location permission, so the blue-dot layer is turned on
        // only when fine or coarse location is already granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        mMap.getUiSettings().setRotateGesturesEnabled(false);

        // One manager per map; the renderer gets the activity, the manager and the fragment
        // manager to draw POI and cluster markers.
        mClusterManager = new ClusterManager<>(getApplicationContext(), mMap);
        final MarkerPOIRenderer renderer = new MarkerPOIRenderer(this, getApplicationContext(), mMap, mClusterManager, getSupportFragmentManager());
        mClusterManager.setRenderer(renderer);

        // Marker taps reach this activity first, and it forwards non-statistic markers to the
        // manager; camera changes go straight to the manager so it re-clusters on zoom, and
        // info-window clicks go to it as well.
        mMap.setOnMarkerClickListener(this);
        mMap.setOnCameraChangeListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);
        // The marker manager dispatches info windows to per-collection adapters: single POIs use
        // CustomInfoWindowAdapter (shortened snippet) and clusters use
        // CustomInfoWindowClusterAdapter.
        mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
        mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new CustomInfoWindowAdapter());
        mClusterManager.getClusterMarkerCollection().setOnInfoWindowAdapter(new CustomInfoWindowClusterAdapter());
        // Statistic markers are added straight to the map rather than through the cluster manager,
        // so they never join clusters.
        showStatisticPOI(this, db, mMap);

        // Traffic is always on after setup; showTraffic later sets it from the "lalu lintas"
        // preference.
        mMap.setTrafficEnabled(true);
    }

    /**
     * Requires mMap to be set.
     */
    public void showTraffic() {
        MarkerPreference myPref = new MarkerPreference(getApplicationContext());
        mMap.setTrafficEnabled(myPref.getMarkerPref("lalu lintas"));
    }

    /**
     * Copies the category's cached POIs into a list and adds only those whose id is not yet in
     * clusterKeys. For example, if the first answer brings ids a, b and c and a later one brings
     * b, c and d, only d is added the second time. A category with no cache entry does nothing.
     */
    private void loadMarker(String category) {
        if (mapPOIKejadian.containsKey(category)) {
            HashMap<String, MarkerPOI> mapPOI = mapPOIKejadian.get(category);
            ArrayList<MarkerPOI> listPOI = new ArrayList<>();
            Set<String> ids = mapPOI.keySet();
            for (String id : ids) {
                listPOI.add(mapPOI.get(id));
            }
            for (MarkerPOI m : listPOI) {
                if (!clusterKeys.contains(m.getPoiId())) {
                    clusterKeys.add(m.getPoiId());
                    mClusterManager.addItem(m);
                }
            }

            // Recomputes and redraws the clusters so the additions appear; it runs even when no
            // new item was added.
            mClusterManager.cluster();
        }
    }

    /**
     * Static so loadData callers and the legend dialog can refresh this layer for any map. With
     * the "statistik" preference on, one marker per city from CityContract is drawn at its parsed
     * centre, titled with the city name, but only while mapStatisticMarker is empty, so repeated
     * calls do not draw duplicates. With it off, every marker is removed and the map emptied, so
     * turning the preference on again redraws the layer.
     */
    private static void showStatisticPOI(Context context, SQLiteDatabase db, GoogleMap mMap) {
        Log.d(TAG, "showStatisticPOI() called with: context = [" + context + "], db = [" + db + "], mMap = [" + mMap + "]");
        boolean pref = new MarkerPreference(context).getMarkerPref("statistik");
        if (pref) {

            if (mapStatisticMarker.isEmpty()) {
                Log.d(TAG, "showStatisticPOI: isEmpty");
                CityContract cityContract = new CityContract();
                Provinces allListCity = cityContract.getAllListCity(db);
                ArrayList<Province> provinces = allListCity.getProvinces();
                for (Province p : provinces) {
                    for (City c : p.getCities()) {
                        Log.d(TAG, "showStatisticPOI: " + c.getName());
                        String namaKota = c.getName();
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_statistik));
                        markerOptions.title(c.getName());
                        markerOptions.position(new LatLng(Double.parseDouble(c.getCenterLat()), Double.parseDouble(c.getCenterLng())));
                        Marker m = mMap.addMarker(markerOptions);
                        // Keyed by name, so a second city with the same name replaces the first
                        // entry here while both markers stay drawn.
                        mapStatisticMarker.put(c.getName(), m);
                    }
                }

            }

        } else {
            Set<String> keys = mapStatisticMarker.keySet();
            for (String key : keys) {
                Marker m = mapStatisticMarker.get(key);
                m.remove();
            }
            mapStatisticMarker.clear();

        }
    }

    /**
     * Reads the fused provider's last known location. If there is one, it becomes myLocation, the
     * camera animates to it at zoom 10, and it is saved to the private "LOCATION" preferences; if
     * there is none, nothing changes and the updates requested in onConnected fill myLocation
     * later through onLocationChanged.
     */
    private void getLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                myLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                if (mMap != null)
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 10));

                // store location to SharePreferences
                SharedPreferences contentPreferences = getApplication().getSharedPreferences("LOCATION", 0);
                SharedPreferences.Editor contentEditor = contentPreferences.edit();
                // Stored as strings by concatenation; for example a latitude of -6.2 is saved as
                // "-6.2".
                contentEditor.putString("latitude", "" + myLocation.latitude);
                contentEditor.putString("longitude", "" + myLocation.longitude);
                contentEditor.apply();
            }
        }
    }

    /**
     * Returning null from getInfoWindow keeps the default window frame and uses getInfoContents
     * for its inside. One inflated view is reused and re-rendered for each marker shown.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View mContents;

        CustomInfoWindowAdapter() {
            mContents = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            render(marker, mContents);
            return mContents;
        }

        private void render(Marker marker, View view) {
            String title = marker.getTitle();
            TextView titleUi = ((TextView) view.findViewById(R.id.title));
            if (title != null) {
                titleUi.setText(title);
            } else {
                titleUi.setText("");
            }

            String snippet = marker.getSnippet();
            TextView snippetUi1 = ((TextView) view.findViewById(R.id.snippet1));
            if (snippet != null) {

                String snippetText1 = snippet;
                // A snippet longer than 25 characters is cut; for example a 30-character snippet
                // becomes its first 25 characters followed by " ...".
                int maxLengthSnipper = 25;
                if (snippetText1.length() > maxLengthSnipper) {
                    snippetText1 = snippetText1.substring(0, maxLengthSnipper) + " ...";
                }
                snippetUi1.setText(snippetText1);
            } else {
                snippetUi1.setText("");
            }


        }
    }

    /**
     * Same layout as the single-marker adapter, but the cluster title and snippet are shown in
     * full, and a null value shows as empty text.
     */
    class CustomInfoWindowClusterAdapter implements GoogleMap.InfoWindowAdapter {
        private final View mContents;

        public CustomInfoWindowClusterAdapter() {
            mContents = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            render(marker, mContents);
            return mContents;
        }

        private void render(Marker marker, View view) {
            String title = marker.getTitle();
            TextView titleUi = ((TextView) view.findViewById(R.id.title));
            titleUi.setText(title);

            String snippet = marker.getSnippet();
            TextView snippetUi1 = ((TextView) view.findViewById(R.id.snippet1));
            snippetUi1.setText(snippet);
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        // Only the stored position changes; the camera does not move on updates.
        myLocation = new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Only when the intent gave no position: location updates start with the default request,
        // and the last known location is read at once. Without either permission, nothing is
        // requested.
        if (myLocation == null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                getLocation();
            }
        }

        // Bounds can be read only once the map is ready; otherwise loadData reads them itself
        // while ne or sw is still null.
        if (mMap == null)
            return;
        LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        ne = bounds.northeast;
        sw = bounds.southwest;
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult mConnectResult) {

    }

    @Override
    public void afterDirection(List<LatLng> latLngs) {
        // Logs only; no route is drawn.
        Log.e("MapsActivity", "after Direction");
    }

    /**
     * Opens the legend dialog with this activity's database and current map, which may still be
     * null, under the fragment tag "missiles".
     */
    public void onInfoJalurClicked(View v) {
        DialogFragment newFragment = new CustomDialogFragment(db, mMap);
        newFragment.show(getSupportFragmentManager(), "missiles");
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Statistic markers are told apart from cluster markers by reference in
        // mapStatisticMarker. The city's position is passed as strings under "lat"/"lng", the same
        // form onCreate parses. Other markers go to the ClusterManager first (onClusterClick,
        // onClusterItemClick); when it leaves a tap unhandled, the camera centres on the marker.
        if (mapStatisticMarker.containsValue(marker)) {
            Intent intent = new Intent(this, StatisticActivity.class);
            intent.putExtra("city", marker.getTitle());
            LatLng cityLocation = marker.getPosition();
            intent.putExtra("lat", cityLocation.latitude + "");
            intent.putExtra("lng", cityLocation.longitude + "");
            startActivity(intent);
        } else if (!mClusterManager.onMarkerClick(marker)) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), 300, null);
            mClusterManager.cluster();
        }
        // Returning false lets the map run its default tap handling for the marker, which shows
        // its info window and centres the camera on it.
        return false;
    }

    @Override
    public boolean onClusterClick(Cluster<MarkerPOI> cluster) {

        String latLng = "";
        ArrayList<MarkerPOI> ami = (ArrayList<MarkerPOI>) cluster.getItems();

        List<String> resultArrayOfPosition = new ArrayList<>();
        LatLngBounds.Builder builder = LatLngBounds.builder();
        String toleransiLatLng = "0.0001";
        String toleransiLatLngNeg = "-" + toleransiLatLng;

        for (int i = 0; i < ami.size(); i++) {
            LatLng mLatLng = ami.get(i).getPosition();
            double lat = mLatLng.latitude;
            double lng = mLatLng.longitude;

            // Locale.UK keeps a dot as the decimal separator, which the comma split and
            // parseDouble below rely on; the comma only joins latitude and longitude.
            DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance(Locale.UK);
            formatter.applyPattern("###.####");

            DecimalFormat df = formatter;
            String roundedLat = df.format(lat);
            String roundedLng = df.format(lng);
            String strLatLng = roundedLat + "," + roundedLng;
            // Every item extends the bounds, so a consumed click zooms to show the whole cluster.
            builder.include(mLatLng);

            if (i > 0) {
                // Parses the previous and current rounded strings back into numbers, so the
                // differences are taken between rounded values.
                double latBefore = Double.parseDouble(latLng.substring(0, latLng.indexOf(",")));
                double lngBefore = Double.parseDouble(latLng.substring(latLng.indexOf(",") + 1, latLng.length()));
                double latAfter = Double.parseDouble(strLatLng.substring(0, strLatLng.indexOf(",")));
                double lngAfter = Double.parseDouble(strLatLng.substring(strLatLng.indexOf(",") + 1, strLatLng.length()));

                // Example: (-6.20001, 106.80003) and (-6.20009, 106.80004) round to "-6.2,106.8"
                // and "-6.2001,106.8"; the latitude difference formats to "0.0001" and the
                // longitude difference to "0", so the pair counts as the same spot. At -6.2 and
                // -6.3 the latitude difference formats to "0.1", giving "false".
                double difLng = lngBefore - lngAfter;
                double difLat = latBefore - latAfter;

                formatter.applyPattern("###.####");
                String difLngStr = formatter.format(difLng);
                String difLatStr = formatter.format(difLat);

                boolean isEqualLat = false;
                boolean isEqualLng = false;
                if (difLatStr.equals(toleransiLatLng) || difLatStr.equals(toleransiLatLngNeg) || difLatStr.equals("0")) {
                    isEqualLat = true;
                }
                if (difLngStr.equals(toleransiLatLng) || difLngStr.equals(toleransiLatLngNeg) || difLngStr.equals("0")) {
                    isEqualLng = true;
                }

                if (latLng.equals(strLatLng)) {
                    resultArrayOfPosition.add("true");
                } else if (!latLng.equals(strLatLng) && isEqualLat && isEqualLng) {
                    resultArrayOfPosition.add("true");
                } else {
                    resultArrayOfPosition.add("false");
                }
            }
            latLng = strLatLng;
        }

        // A single-item cluster adds no pairs, so this list stays empty and the method returns
        // false.
        if (resultArrayOfPosition.contains("false")) {
            LatLngBounds bounds = builder.build();
            // 50 px padding around the bounds, animated over 500 ms.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50), 500, null);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<MarkerPOI> cluster) {
        String latLng = "";
        // Collects the item names in cluster order, pans to the cluster's position over 300 ms and
        // opens a chooser of those names; the position comparison below feeds only the branch
        // choice.
        ArrayList<MarkerPOI> ami = (ArrayList<MarkerPOI>) cluster.getItems();

        List<String> resultArrayOfPosition = new ArrayList<>();
        List<String> listItemsTitle = new ArrayList<>();

        for (int i = 0; i < ami.size(); i++) {
            LatLng mLatLng = ami.get(i).getPosition();
            double lat = mLatLng.latitude;
            double lng = mLatLng.longitude;

            DecimalFormat df = new DecimalFormat("#.####");
            String roundedLat = df.format(lat);
            String roundedLng = df.format(lng);
            String strLatLng = roundedLat + "," + roundedLng;

            if (i > 0) {
                if (latLng.equals(strLatLng)) {
                    resultArrayOfPosition.add("true");
                } else {
                    resultArrayOfPosition.add("false");
                }
            }
            latLng = strLatLng;
            String crudeTitle = ami.get(i).getName();
            listItemsTitle.add(crudeTitle);
        }

        if (resultArrayOfPosition.contains("false")) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(cluster.getPosition()), 300, null);
            // The name at index i belongs to ami.get(i); createDialogActivityChooser relies on
            // this order to map a tapped row back to its POI.
            CharSequence[] charSequenceItems = listItemsTitle.toArray(new CharSequence[listItemsTitle.size()]);
            createDialogActivityChooser(charSequenceItems, ami);
        } else {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(cluster.getPosition()), 300, null);
            final CharSequence[] charSequenceItems = listItemsTitle.toArray(new CharSequence[listItemsTitle.size()]);
            createDialogActivityChooser(charSequenceItems, ami);
        }
    }

    @Override
    public boolean onClusterItemClick(MarkerPOI clusterItem) {
        // Pans to the item over 300 ms and re-clusters, since clusters depend on the camera.
        mMap.animateCamera(CameraUpdateFactory.newLatLng(clusterItem.getPosition()), 300, null);
        mClusterManager.cluster();
        // Returning true tells onMarkerClick the tap was handled here; its info window still opens.
        return true;
    }

    @Override
    public void onClusterItemInfoWindowClick(MarkerPOI markerPOI) {
        // Sends the chosen POI's id as a NOTIF_DETAIL broadcast; this activity only sends it and
        // does not register for it.
        Intent detailIntent = new Intent();
        detailIntent.setAction(NOTIF_DETAIL);
        detailIntent.putExtra("infoID", markerPOI.getPoiId());
        detailIntent.putExtra("fromMaps", true);

        System.out.println("BROADCAST FROM MAP");
        sendBroadcast(detailIntent);
    }

    /**
     * Expects the labels and listPOI in the same order and of the same length: tapping row which
     * broadcasts NOTIF_DETAIL for listPOI.get(which). The dialog is cancelable, and cancelling
     * sends nothing.
     */
    public void createDialogActivityChooser(CharSequence[] charSequenceItems, final ArrayList<MarkerPOI> listPOI) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog);
        builder.setCancelable(true);
        builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MarkerPOI markerPOI = listPOI.get(which);
                Intent detailIntent = new Intent();
                detailIntent.setAction(NOTIF_DETAIL);
                detailIntent.putExtra("infoID", markerPOI.getPoiId());
                detailIntent.putExtra("fromMaps", true);

                System.out.println("BROADCAST FROM MAP");
                sendBroadcast(detailIntent);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void updateNow() {
        Log.d(TAG, "updateNow: ");
        // Reads the visible bounds and zoom and always fetches. The branches differ only in the
        // fetch baseline they leave behind.
        LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        ne = bounds.northeast;
        sw = bounds.southwest;
        float currentZoom = mMap.getCameraPosition().zoom;
        try {
            // No baseline yet (0) or zoomed out since the last one: fetch and record the current
            // corner and zoom as the new baseline.
            if (last_zoom == 0 || last_zoom > currentZoom) {
                last_ne = ne;
                last_zoom = currentZoom;
                loadData(MapsActivity.this, mMap);
                showStatisticPOI(this, db, mMap);
            } else {
                // The allowed shift of the northeast corner starts at 6.4 degrees below zoom 6 and
                // halves with each zoom level, down to 0.025 for zoom 13 to 14; from 14 up it
                // stays at 0.0125.
                double tolerance = 0.0125;
                if (currentZoom < 6) {
                    tolerance = 6.4;
                } else if (currentZoom >= 6 && currentZoom < 7) {
                    tolerance = 3.2;
                } else if (currentZoom >= 7 && currentZoom < 8) {
                    tolerance = 1.6;
                } else if (currentZoom >= 8 && currentZoom < 9) {
                    tolerance = 0.8;
                } else if (currentZoom >= 9 && currentZoom < 10) {
                    tolerance = 0.4;
                } else if (currentZoom >= 10 && currentZoom < 11) {
                    tolerance = 0.2;
                } else if (currentZoom >= 11 && currentZoom < 12) {
                    tolerance = 0.1;
                } else if (currentZoom >= 12 && currentZoom < 13) {
                    tolerance = 0.05;
                } else if (currentZoom >= 13 && currentZoom < 14) {
                    tolerance = 0.025;
                }
                // Absolute shifts of the northeast corner only. For example, at zoom 10.5 the
                // tolerance is 0.2, so a longitude shift of 0.3 records a new baseline, while 0.1
                // clears it and makes the next call behave as the first.
                double latDifference = ne.latitude - last_ne.latitude;
                if (latDifference < 0) {
                    latDifference = latDifference * -1;
                }
                double lngDifference = ne.longitude - last_ne.longitude;
                if (lngDifference < 0) {
                    lngDifference = lngDifference * -1;
                }
                if (latDifference > tolerance || lngDifference > tolerance) {
                    last_ne = ne;
                    last_zoom = currentZoom;
                    loadData(MapsActivity.this, mMap);
                    showStatisticPOI(this, db, mMap);
                } else {
                    last_ne = null;
                    last_zoom = 0;
                    loadData(MapsActivity.this, mMap);
                    showStatisticPOI(this, db, mMap);
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException in the comparison, such as from a null last_ne, falls back to
            // fetching and recording the current corner and zoom.
            last_ne = ne;
            last_zoom = currentZoom;
            loadData(MapsActivity.this, mMap);
            showStatisticPOI(this, db, mMap);
        }
    }

    /**
     * Uses the stored ne and sw, reading them from the map only when either is null, so the bounds
     * stay as last set by onConnected or updateNow. One getPOIKejadian request is sent for each
     * enabled category among lalin, bencana, umum, cuaca and emotion. Corners are passed as
     * "lat,lng" strings, for example "-6.1,106.9" and "-6.3,106.7". The answers are handled by
     * KejadianReceiver, which listens for MapAPIServices.RECEIVER_KEJADIAN_UPDATE.
     */
    public static void loadData(Context context, GoogleMap mMap) {
        if (ne == null || sw == null) {
            LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
            ne = bounds.northeast;
            sw = bounds.southwest;
        }
        MarkerPreference myPref = new MarkerPreference(context);

        MapAPIServices mapAPIServices = new MapAPIServices(context);
        if(myPref.getMarkerPref("lalin")){
            Log.d(TAG, "loadData: 1");
            Log.e("map service", "load more lalin data");
            mapAPIServices.getPOIKejadian(ne.latitude + "," + ne.longitude, sw.latitude + "," + sw.longitude, "lalin");
        }
        if(myPref.getMarkerPref("bencana")){
            Log.d(TAG, "loadData: 2");
            Log.e("map service", "load more bencana data");
            mapAPIServices.getPOIKejadian(ne.latitude + "," + ne.longitude, sw.latitude + "," + sw.longitude, "bencana");
        }
        if(myPref.getMarkerPref("umum")){
            Log.d(TAG, "loadData: 3");
            Log.e("map service", "load more  data umum");
              mapAPIServices.getPOIKejadian(ne.latitude + "," + ne.longitude, sw.latitude + "," + sw.longitude, "umum");
        }
        if(myPref.getMarkerPref("cuaca")){
            Log.d(TAG, "loadData: 4");
            Log.e("map service", "load more data cuaca");
            mapAPIServices.getPOIKejadian(ne.latitude + "," + ne.longitude, sw.latitude + "," + sw.longitude, "cuaca");
        }
        if(myPref.getMarkerPref("emotion")){
            Log.d(TAG, "loadData: 5");
            Log.e("map service", "load more data umum");
            mapAPIServices.getPOIKejadian(ne.latitude + "," + ne.longitude, sw.latitude + "," + sw.longitude, "emotion");
        }
    }

    @SuppressLint("Instantiatable")
    public class KejadianReceiver extends BroadcastReceiver {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<MarkerPOI> list = intent.getParcelableArrayListExtra("list");
            String category = intent.getStringExtra("category");
            if (mapPOIKejadian.containsKey(category)) {
                HashMap<String, MarkerPOI> oldMap = mapPOIKejadian.get(category);
                for (MarkerPOI m : list) {
                    String id = m.getPoiId();
                    if (!oldMap.containsKey(id)) {
                        oldMap.put(id, m);
                    }
                }
                mapPOIKejadian.put(category, oldMap);
            } else {
                HashMap<String, MarkerPOI> newMap = new HashMap<>();
                for (MarkerPOI m : list) {
                    String id = m.getPoiId();
                    newMap.put(id, m);
                }
                mapPOIKejadian.put(category, newMap);
            }
            Log.e("poi map data received", category + " size " + list.size());
            Log.d(TAG, "onReceive: " + category + " size " + list.size());
            loadMarker(category);
        }
    }

    /**
     * Returns true when the GPS or network provider is enabled. An exception from either check is
     * shown as a toast and counts as disabled. With both off, it shows a dialog whose Pengaturan
     * button opens the location source settings and returns false at once, without waiting for the
     * user's choice. The LocationManager is fetched once and reused.
     */
    private boolean checkLocationService() {
        boolean gps_enabled = false;
        boolean network_enabled = false;

        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "GPS Error: " + ex.toString(), Toast.LENGTH_LONG).show();
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Network Error: " + ex.toString(), Toast.LENGTH_LONG).show();
        }

        if (!gps_enabled && !network_enabled) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(MapsActivity.this, R.style.Dialog);
            dialog.setIcon(R.mipmap.ic_toolbar_petamudik);
            dialog.setMessage("Mohon nyalakan servis lokasi / GPS perangkat Anda!");
            dialog.setPositiveButton("Pengaturan", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            });
            dialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    paramDialogInterface.dismiss();
                }
            });
            dialog.show();
            return false;
        } else {
            return true;
        }
    }

    @SuppressLint("ValidFragment")
    public static class CustomDialogFragment extends DialogFragment {

        /**
         * db and mMap come from the two-argument constructor; a dialog re-created by the system
         * starts with both null and takes them from its host.
         */
        private SQLiteDatabase db;
        private GoogleMap mMap;

        /**
         * Arguments go in through the constructor rather than a Bundle. A dialog that the system
         * re-creates with the no-argument constructor takes them from its host when it is created.
         */
        public CustomDialogFragment(SQLiteDatabase db, GoogleMap mMap) {
            this.db = db;
            this.mMap = mMap;
        }

        public CustomDialogFragment() {
        }

        /**
         * The map given at creation, or for a re-created dialog its host's. That one is null until
         * the host's map is ready, which then loads the layers itself.
         */
        private GoogleMap map() {
            return mMap != null ? mMap : ((MapsActivity) getActivity()).mMap;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A re-created dialog borrows the host activity's database.
            if (db == null) {
                db = ((MapsActivity) getActivity()).db;
            }
            ArrayList<HashMap<String, String>> poiList = new ArrayList<>();

            // One list row per string in the map_legend array, stored under the key "poi_name" for
            // LegendaJalurAdapter.
            String[] myStringArray = getResources().getStringArray(R.array.map_legend);
            for (int i = 0; i < myStringArray.length; i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("poi_name", myStringArray[i]);
                poiList.add(map);
            }

            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_legenda_jalur, null);
            LegendaJalurAdapter legendaJalurAdapter = new LegendaJalurAdapter(getActivity(), poiList);

            ListView listView = (ListView) view.findViewById(R.id.listview_legenda_jalur);
            listView.setAdapter(legendaJalurAdapter);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog);
            builder.setCancelable(false);
            builder.setView(view)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Reloads the layers with the current MarkerPreference settings:
                            // cluster items are cleared only if ids were recorded, the baseline is
                            // reset so the next updateNow fetches afresh, and bounds, categories
                            // and the statistic layer are refreshed. Nothing happens while no map
                            // is available.
                            GoogleMap map = map();
                            if (map == null) return;
                            if (clusterKeys.size() > 0) {
                                mClusterManager.clearItems();
                                clusterKeys.clear();
                            }
                            last_ne = null;
                            last_zoom = 0;
                            loadData(getContext(), map);
                            showStatisticPOI(getContext(), db, map);
                        }
                    });
            Dialog dialog = builder.create();

            return dialog;
        }

        /** The fragment is its dialog's cancel listener, so the back key lands here. */
        @Override
        public void onCancel(DialogInterface dialog) {
            GoogleMap map = map();
            if (map == null) return;
            // Same reload as the Ok button, except that the cluster items and ids are cleared
            // unconditionally.
            mClusterManager.clearItems();
            clusterKeys.clear();
            last_ne = null;
            last_zoom = 0;
            loadData(getContext(), map);
            showStatisticPOI(getContext(), db, map);
        }
    }
}
