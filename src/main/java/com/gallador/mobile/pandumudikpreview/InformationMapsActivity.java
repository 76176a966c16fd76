/*
 * Shows a map with three overlays: route polylines with origin and destination markers, category
 * POIs fetched for the visible region, and sponsor POIs read from the local database, with both
 * POI kinds sharing one marker cluster manager. Requests go out through MapAPIServices with the
 * current northeast and southwest corners. Results come back as broadcasts, and the receivers
 * registered in onStart merge them into in-memory tables before drawing. Static fields hold the
 * corners, the reload baseline, the cluster manager and the set of clustered ids, so the static
 * helpers and the nested legend dialog can reset and reload the map. Each layer's visibility
 * follows a MarkerPreference flag keyed by a label string, and the map itself arrives
 * asynchronously, so setUpMap runs only after onMapReady.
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
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.CommercialPOIContract;
import com.gallador.db.contract.MapLegendContract;
import com.gallador.db.model.MapDirection;
import com.gallador.db.model.MapLagenda;
import com.gallador.db.model.MarkerPreference;
import com.gallador.db.model.TempatPOI;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.pandumudikpreview.adapter.LegendaInformationAdapter;
import com.gallador.mobile.pandumudikpreview.services.MapAPIServices;
import com.gallador.mobile.pandumudikpreview.util.ImageCache;
import com.gallador.mobile.pandumudikpreview.util.ImageFetcher;
import com.gallador.mobile.pandumudikpreview.util.TempatPOIRenderer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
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
 * Acts as its own listener for route results, location updates, location-client connection events
 * and the four cluster click events, so every callback can reach the fields below directly.
 */
public class InformationMapsActivity extends AppCompatActivity
        implements DirectionCallback, LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ClusterManager.OnClusterClickListener<TempatPOI>,
        ClusterManager.OnClusterInfoWindowClickListener<TempatPOI>,
        ClusterManager.OnClusterItemClickListener<TempatPOI>,
        ClusterManager.OnClusterItemInfoWindowClickListener<TempatPOI> {

    private static final String TAG = InformationMapsActivity.class.getSimpleName();
    /**
     * Subdirectory name handed to ImageCacheParams in setUpMap for the marker image cache.
     */
    private static final String IMAGE_CACHE_DIR = "marker";
    /**
     * Static so the static loadData and the nested CustomDialogFragment can query legends; it is
     * only set in onCreate, so those paths rely on an activity having been created first.
     */
    private static SQLiteDatabase db;
    /**
     * Northeast and southwest corners of a visible region, sent to MapAPIServices as "lat,lng"
     * strings; being static they survive the activity, so loadData only fills them when null and
     * onConnected or updateNow refresh them.
     */
    private static LatLng ne;
    private static LatLng sw;
    private IklanReceiver myIklanReceiver;
    /**
     * Stays null until getLocation or onLocationChanged sets it; the location button handler and
     * onConnected both depend on that null state.
     */
    private LatLng myLocation;
    private GoogleMap mMap;
    /**
     * Created in setUpMap, passed to the renderer and used to preload sponsor images; its cache is
     * closed in onDestroy.
     */
    private static ImageFetcher mImageFetcher;
    private JalurBroadcastReceiver myJalurReceiver;
    /**
     * Pixel size read from a dimension resource; the int cast drops any fractional part.
     */
    private int mDimension;
    private InformationReceiver myInformationReceiver;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Baseline for updateNow: the northeast corner and zoom at the last reload, where a zoom of 0
     * means no baseline and forces a plain reload on the next call.
     */
    private static LatLng last_ne;
    private static float last_zoom;
    /**
     * Route polylines keyed by direction id; presence of a key is what stops addRoutesToMap from
     * drawing the same route twice.
     */
    private static HashMap<String, Polyline> mapJalur = new HashMap<>();
    /**
     * Origin and destination markers of drawn routes, two per new route, shown and hidden together
     * with the polylines in showJalur.
     */
    private static ArrayList<Marker> listMarkerJalur = new ArrayList<>();

    /**
     * Sponsor POIs keyed by tempat id; loadIklanPoi replaces the whole table from the database and
     * IklanReceiver merges broadcast items into it.
     */
    private static HashMap<String, TempatPOI> mapIklanPOI = new HashMap<>();

    //clustermanager
    private static ClusterManager<TempatPOI> mClusterManager;
    /**
     * Ids of every item currently handed to the cluster manager; sponsor and category POIs share
     * this one set, so an id is added only once whichever source supplies it first.
     */
    private static Set<String> clusterKeys = new HashSet<>();

    /**
     * Category POIs grouped first by the category string from InformationReceiver, then by tempat
     * id; unlike the sponsor table it belongs to this activity instance.
     */
    private HashMap<String, HashMap<String, TempatPOI>> mapInformationPOI = new HashMap<>();
    /**
     * Obtained lazily on the first checkLocationService call.
     */
    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static state outlives earlier instances, so stale ids are dropped here; otherwise
        // showIklanPoi and loadMarker would skip ids the new cluster manager never received.
        if (clusterKeys.size() > 0) {
            if (mClusterManager != null)
                mClusterManager.clearItems();
            clusterKeys.clear();
        }
        // A zero zoom makes the next updateNow take its first branch and reload without comparing
        // corners.
        last_ne = null;
        last_zoom = 0;
        // With both route tables empty, addRoutesToMap draws every route it receives again on this
        // instance's map.
        mapJalur.clear();
        listMarkerJalur.clear();

        setContentView(R.layout.activity_maps);
        // Opens the shared helper with every contract from RegisterTable; this handle is the
        // static db used by the legend queries.
        db = DatabaseHelper.getInstance(this, RegisterTable.getInstance().getContracts()).getWritableDatabase();

        Toolbar toolbar = (Toolbar) findViewById(R.id.t_maps);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_blue_arrow_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: onclik back");
                    finish();
                }
            });

            setSupportActionBar(toolbar);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        }

        // The map is delivered asynchronously, so mMap stays null for the rest of onCreate and for
        // any callback that runs before onMapReady.
        setUpMapIfNeeded();

        // Request with default settings, used by requestLocationUpdates in onConnected.
        mLocationRequest = LocationRequest.create();
        // Connected in onStart and onResume and disconnected in onPause and onStop; onConnected
        // fires after each successful connect.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        try {
            // Both views are looked up by numeric ids parsed from strings; if either lookup
            // returns null, the NullPointerException is caught below and the button keeps its
            // default placement and click behaviour.
            final View mapView = (View) findViewById(Integer.parseInt("1")).getParent();

            final View locationButton = ((View) mapView.findViewById(Integer.parseInt("2")));
            // place the my-location button on the bottom right
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // Passing 0 clears the top alignment so the bottom alignment can take effect; margins
            // are right 30 and bottom 60, in pixels.
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rlp.setMargins(0, 0, 30, 60);
            // Replaces the button's click handling: the camera moves to myLocation at zoom 15 only
            // when checkLocationService reports a provider enabled, and a null map or location
            // only ends the click through the caught exception.
            locationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (checkLocationService())
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15));
                    } catch (NullPointerException e){
                        //do nothing
                    }
                }
            });
        } catch (NullPointerException e) {
            //do nothing
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //register jalur (on every start, as onStop unregisters the receivers)
        myJalurReceiver = new JalurBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(MapAPIServices.RECEIVER_JALUR_UPDATE);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(myJalurReceiver, intentFilter);

        myInformationReceiver = new InformationReceiver();
        IntentFilter intentFilter2 = new IntentFilter(MapAPIServices.RECEIVER_INFORMASI_UPDATE);
        intentFilter2.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(myInformationReceiver, intentFilter2);

        myIklanReceiver = new IklanReceiver();
        // This filter has no category, so under intent matching rules it only accepts broadcasts
        // that carry no category, unlike the two filters above.
        IntentFilter intentFilter3 = new IntentFilter("com.gallador.mobile.pandumudikpreview.services.CommercialPOIServices.iklan");
        registerReceiver(myIklanReceiver, intentFilter3);
        // Connection completes asynchronously and ends in onConnected.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects after onPause disconnected the client; the check avoids a second connect when
        // onStart already connected it.
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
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

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is only logged.
        try {
            unregisterReceiver(myJalurReceiver);
            unregisterReceiver(myInformationReceiver);
            unregisterReceiver(myIklanReceiver);
        } catch (
                java.lang.IllegalArgumentException e
                )

        {
            Log.e("error", "receiver null");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImageFetcher != null) {
            // Releases the image cache; nulling mClusterManager makes the static helpers skip
            // their cluster calls once this activity is gone.
            mImageFetcher.closeCache();
        }
        mClusterManager = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // The toolbar up arrow is routed through onBackPressed, so up and back close the screen
        // the same way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            Log.d(TAG, "onOptionsItemSelected: pressing up");
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void setUpMapIfNeeded() {
        // Requests the map only once; onMapReady stores it and continues in setUpMap.
        if (mMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    Log.d(TAG, "onMapReady: "+mMap.toString());
                    if (mMap != null) {
                        setUpMap();
                    }
                }
            });
        }
    }

    private void setUpMap() {
        // The fetcher and cache must exist before loadIklanPoi, which preloads images through it,
        // and before the renderer, which receives it.
        mDimension = (int) getResources().getDimension(R.dimen.custom_profile_image);

        final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), IMAGE_CACHE_DIR);
        // Fraction of available memory given to the in-memory image cache.
        cacheParams.setMemCacheSizePercent(0.25f); //25% from platform memory
        mImageFetcher = new ImageFetcher(getApplicationContext(), mDimension);
        mImageFetcher.setLoadingImage(R.drawable.content_picture);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

        // Runs before the cluster manager exists, so it only fills mapIklanPOI; showIklanPoi at
        // the end of this method adds the markers.
        loadIklanPoi();

        // Initial camera at fixed coordinates and zoom 10; getLocation later animates to the
        // user's position if one is known.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-6.174994, 106.827227), 10));
        // The my-location layer is turned on only when fine or coarse location permission is
        // granted, because enabling it without permission throws a SecurityException.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(false);

        // Each setUpMap call creates a fresh cluster manager and stores it in the static field the
        // helpers use.
        mClusterManager = new ClusterManager<TempatPOI>(getApplicationContext(), mMap);
        TempatPOIRenderer renderer = new TempatPOIRenderer(this, getApplicationContext(), mMap, mClusterManager, mImageFetcher, 0);
        mClusterManager.setRenderer(renderer);

        // Camera, marker and info window events go to the cluster manager, which reclusters on
        // camera change and forwards clicks to the four listeners set below.
        mMap.setOnCameraChangeListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);
        // The marker manager delegates info windows per collection: single POIs use
        // CustomInfoWindowAdapter and clusters use CustomInfoWindowClusterAdapter, as set two
        // lines below.
        mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());

        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
        mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new CustomInfoWindowAdapter());
        mClusterManager.getClusterMarkerCollection().setOnInfoWindowAdapter(new CustomInfoWindowClusterAdapter());

        // Traffic starts on; showTraffic later sets it from the "lalu lintas" preference.
        mMap.setTrafficEnabled(true);

        showIklanPoi(this);
    }

    /**
     * If ne or sw is null, reading them throws, the catch fills both from the visible region and
     * the method calls itself once more with real values; if mMap is also null, the exception from
     * the catch block leaves this method.
     */
    private static void addJalur(Context context, GoogleMap mMap) {
        try {
            String neCoordinate = ne.latitude + "," + ne.longitude;
            String swCoordinate = sw.latitude + "," + sw.longitude;

            MapAPIServices myService = new MapAPIServices(context);
            // Route lists reach this activity through the receiver registered for
            // MapAPIServices.RECEIVER_JALUR_UPDATE, which passes them to addRoutesToMap.
            myService.getRoutes(neCoordinate, swCoordinate);
        } catch (NullPointerException e) {
            LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
            ne = bounds.northeast;
            sw = bounds.southwest;
            if (ne != null && sw != null) {
                addJalur(context, mMap);
            }
        }
    }

    /**
     * Only directions whose id is not yet in mapJalur are drawn, each as two endpoint markers plus
     * a polyline; one DirectionFetcher is reused and its color field is set before every draw.
     */
    public void addRoutesToMap(ArrayList<MapDirection> listDirection) {
        DirectionFetcher fetcher = new DirectionFetcher();
        fetcher.setMap(mMap);
        for (MapDirection myDirection : listDirection) {
            String id = myDirection.getDirectionId();
            if (!mapJalur.containsKey(id)) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.title(myDirection.getOrigin());

                // Locations must be "lat,lng" strings, e.g. "-6.2,106.8" gives -6.2 and 106.8; a
                // string without a comma throws ArrayIndexOutOfBoundsException and non-numeric
                // parts throw NumberFormatException.
                String split[] = myDirection.getOriginLoc().split(",");
                markerOptions.position(new LatLng(Double.parseDouble(split[0]), Double.parseDouble(split[1])));

                Marker m = mMap.addMarker(markerOptions);
                listMarkerJalur.add(m);

                MarkerOptions markerOptions1 = new MarkerOptions();
                markerOptions1.title(myDirection.getDestination());

                String split2[] = myDirection.getDestinationLoc().split(",");
                markerOptions1.position(new LatLng(Double.parseDouble(split2[0]), Double.parseDouble(split2[1])));

                Marker m2 = mMap.addMarker(markerOptions1);
                listMarkerJalur.add(m2);


                // Type 1 and type 2 get their own colours; every other type value falls through to
                // the third colour.
                if (myDirection.getType() == 1) {
                    fetcher.color = getResources().getColor(R.color.red_guardsman);
                } else if (myDirection.getType() == 2) {
                    fetcher.color = getResources().getColor(R.color.peta_mudik_web_background);
                } else {
                    fetcher.color = getResources().getColor(R.color.orange_peel);
                }
                Polyline myPolyline = fetcher.drawPolyline(myDirection.getPolyineEncoded());
                // Registering the polyline under its id is what marks the route, including its
                // markers, as drawn.
                mapJalur.put(id, myPolyline);
            }
        }
        // New polylines and markers start visible, so the preference is reapplied to hide them
        // when routes are switched off.
        showJalur(this);
    }

    /**
     * Applies the "jalur" preference to every stored polyline and endpoint marker; it is static so
     * the legend dialog can call it after reloading.
     */
    public static void showJalur(Context context) {
        //show or hide
        MarkerPreference myPref = new MarkerPreference(context);
        boolean visible = myPref.getMarkerPref("jalur");

        Set<String> keys = mapJalur.keySet();
        for (String s : keys) {
            Polyline p = mapJalur.get(s);
            p.setVisible(visible);
        }
        for (Marker m : listMarkerJalur) {
            m.setVisible(visible);
        }
    }

    /**
     * Removes every route polyline from the map and empties the table, so the next addRoutesToMap
     * call draws all routes it receives again.
     */
    public void removeJalur() {
        Set<String> keys = mapJalur.keySet();
        for (String s : keys) {
            Polyline p = mapJalur.get(s);
            p.remove();
        }
        mapJalur.clear();
    }

    /**
     * Sets the traffic layer from the "lalu lintas" preference.
     */
    public static void showTraffic(Context context, GoogleMap mMap) {
        MarkerPreference myPref = new MarkerPreference(context);
        boolean lalin = myPref.getMarkerPref("lalu lintas");
        mMap.setTrafficEnabled(lalin);
    }

    /**
     * Reads sponsor POIs from the database and replaces mapIklanPOI with a fresh table.
     */
    private void loadIklanPoi() {
        Log.e("iklan poi", "load poi data");
        CommercialPOIContract commercialPOIContract = new CommercialPOIContract();
        ArrayList<TempatPOI> pois = commercialPOIContract.getListPOI(db);
        mapIklanPOI = new HashMap<>();
        for (TempatPOI p : pois) {
            mapIklanPOI.put(p.getTempatId(), p);
            // Only non-empty image strings are fetched; the ImageView is created just for the call
            // and not kept.
            if (!p.getImage().equals("")) {
                mImageFetcher.loadImageToMarkerDrawable(p.getImage(), new ImageView(getApplicationContext()));
            }
        }
    }

    /**
     * Works as a diff against clusterKeys: with "sponsor" on, ids not yet clustered are added, and
     * with it off, clustered sponsor ids are removed; a single cluster() call at the end rerenders
     * after all changes.
     */
    private static void showIklanPoi(Context context) {
        MarkerPreference markerPreference = new MarkerPreference(context);
        Set<String> keys = mapIklanPOI.keySet();
        if (markerPreference.getMarkerPref("sponsor")) {
            for (String key : keys) {
                if (!clusterKeys.contains(key)) {
                    TempatPOI tempatPOI = mapIklanPOI.get(key);
                    if (mClusterManager != null)
                        mClusterManager.addItem(tempatPOI);
                    clusterKeys.add(key);
                }
            }
        } else {
            for (String key : keys) {
                if (clusterKeys.contains(key)) {
                    TempatPOI tempatPOI = mapIklanPOI.get(key);
                    if (mClusterManager != null)
                        mClusterManager.removeItem(tempatPOI);
                    clusterKeys.remove(key);
                }
            }
        }
        if (mClusterManager != null)
            mClusterManager.cluster();
    }

    /**
     * Adds a category's POIs whose ids are not yet in clusterKeys, then reclusters once; an
     * unknown category does nothing.
     */
    private void loadMarker(String category) {
        Set<String> ids;
        if (mapInformationPOI.containsKey(category)) {
            HashMap<String, TempatPOI> mapPOI = mapInformationPOI.get(category);
            ArrayList<TempatPOI> listPOI = new ArrayList<>();
            ids = mapPOI.keySet();
            for (String id : ids) {
                listPOI.add(mapPOI.get(id));
            }
            Log.e("load marker " + category, "" + listPOI.size());

            for (TempatPOI m : listPOI) {
                if (!clusterKeys.contains(m.getTempatId())) {
                    clusterKeys.add(m.getTempatId());
                    if (mClusterManager != null)
                        mClusterManager.addItem(m);
                }
            }
            if (mClusterManager != null)
                mClusterManager.cluster();
        }
    }

    /**
     * The fused provider may have no last location, in which case nothing changes; otherwise the
     * camera moves to zoom 10 and the position is saved.
     */
    private void getLocation() {
        Location lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (lastKnownLocation != null) {
            myLocation = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            if (mMap != null)
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 10));
            SharedPreferences contentPreferences = getApplication().getSharedPreferences("LOCATION", Context.MODE_PRIVATE);
            SharedPreferences.Editor contentEditor = contentPreferences.edit();
            // Coordinates are saved as strings built by concatenation, e.g. "-6.2", in the
            // "LOCATION" preferences under "latitude" and "longitude".
            contentEditor.putString("latitude", "" + myLocation.latitude);
            contentEditor.putString("longitude", "" + myLocation.longitude);
            contentEditor.apply();
        }
    }


    /**
     * Only records the position; the camera moves there only when the location button is pressed.
     */
    @Override
    public void onLocationChanged(Location location) {
        myLocation = new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected: ");
        // Updates are requested only while no position is known and a location permission is
        // granted, so reconnections after a fix skip this step.
        if (myLocation == null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            getLocation();
        }
        // Routes depend on the map's visible region, so without a map this connection requests
        // none.
        if (mMap == null)
            return;
        // Fresh corners replace whatever static values an earlier camera position left behind.
        LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        ne = bounds.northeast;
        sw = bounds.southwest;
        MarkerPreference markerPreference = new MarkerPreference(getApplicationContext());
        if (markerPreference.getMarkerPref("jalur")) {
            addJalur(this, mMap);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Reapplies the route preference once the fetcher reports finished directions.
     */
    @Override
    public void afterDirection(List<LatLng> latLngs) {
        Log.e("MapsActivity", "after Direction");
        showJalur(this);
    }

    /**
     * Opens the legend dialog with this activity's map, used when the dialog reloads data on
     * close.
     */
    public void onInfoJalurClicked(View v) {
        // Create an instance of the dialog fragment and show it
        DialogFragment newFragment = new CustomDialogFragment(mMap);
        newFragment.show(getSupportFragmentManager(), "missiles");

    }

    /**
     * Dialog that shows the legend list and reloads the map data when closed
     */
    @SuppressLint("ValidFragment")
    public static class CustomDialogFragment extends DialogFragment {

        /**
         * Set only by the one-argument constructor; when the system recreates the fragment through
         * the empty constructor it stays null and loadData receives a null map.
         */
        private GoogleMap mMap;

        public CustomDialogFragment() {
        }

        public CustomDialogFragment(GoogleMap mMap) {
            this.mMap = mMap;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction

            MapLegendContract mapLegendContract = new MapLegendContract();
            // The list has two fixed rows followed by one row per legend, hence size plus 2;
            // legends named "banjir" or "longsor" get a "RAWAN " prefix, e.g. name "banjir" with
            // institution "A" gives "RAWAN banjir - (A)", the same label loadData uses as a
            // preference key.
            ArrayList<MapLagenda> listLagenda = mapLegendContract.getListLagenda(db);
            String[] myStringArray = new String[listLagenda.size() + 2];
            myStringArray[0] = "Jalur";
            myStringArray[1] = "Sponsor";
            for (int i = 0; i < listLagenda.size(); i++) {
                if (listLagenda.get(i).getLagendaName().equalsIgnoreCase("banjir") || listLagenda.get(i).getLagendaName().equalsIgnoreCase("longsor")) {
                    myStringArray[i + 2] = "RAWAN " + listLagenda.get(i).getLagendaName() + " - (" + listLagenda.get(i).getInstitutionName() + ")";
                } else {
                    myStringArray[i + 2] = listLagenda.get(i).getLagendaName() + " - (" + listLagenda.get(i).getInstitutionName() + ")";
                }
            }

            // Each row becomes a one-entry map under "poi_name", the form handed to
            // LegendaInformationAdapter.
            ArrayList<HashMap<String, String>> poiList = new ArrayList<>();

            for (String aMyStringArray : myStringArray) {
                HashMap<String, String> map = new HashMap<>();
                map.put("poi_name", aMyStringArray);
                poiList.add(map);
            }
            // Inflate the layout
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_legenda_jalur, null);

            // Add the list items
            view.findViewById(R.id.textView1).setVisibility(View.GONE);
            LegendaInformationAdapter legendaJalurAdapter = new LegendaInformationAdapter(getActivity(), poiList);
            ListView listView = (ListView) view.findViewById(R.id.listview_legenda_jalur);
            listView.setAdapter(legendaJalurAdapter);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog);
            builder.setCancelable(false);

            builder.setView(view)
                    .setPositiveButton("Pilih", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Clearing clusterKeys before reloading is required because loadMarker
                            // and showIklanPoi skip every id still in the set; the zero zoom
                            // resets the updateNow baseline.
                            if (clusterKeys.size() > 0) {
                                if (mClusterManager != null)
                                    mClusterManager.clearItems();
                                clusterKeys.clear();
                            }
                            last_ne = null;
                            last_zoom = 0;
                            loadData(getContext(), mMap);
                            showJalur(getContext());
                            showIklanPoi(getContext());
                        }
                    });

            // Create the AlertDialog object and return it
            Dialog dialog = builder.create();
            return dialog;
        }

        /** The fragment is its dialog's cancel listener, so the back key lands here. */
        @Override
        public void onCancel(DialogInterface dialog) {
            // Same reset and reload as the Pilih button, but without showIklanPoi, so sponsor POIs
            // removed by clearItems are not re-added on this path.
            if (clusterKeys.size() > 0) {
                if (mClusterManager != null)
                    mClusterManager.clearItems();
                clusterKeys.clear();
            }
            last_ne = null;
            last_zoom = 0;
            loadData(getContext(), mMap);
            showJalur(getContext());
        }
    }

    /**
     * Decides whether a cluster tap zooms in: when every neighbouring pair of items counts as the
     * same place, it returns false and default marker handling runs; otherwise the camera fits all
     * items and the click is consumed.
     */
    @Override
    public boolean onClusterClick(Cluster<TempatPOI> cluster) {
        String latLng = "";
        ArrayList<TempatPOI> ami = (ArrayList<TempatPOI>) cluster.getItems();
        List<String> resultArrayOfPosition;
        resultArrayOfPosition = new ArrayList<String>();
        LatLngBounds.Builder b = LatLngBounds.builder();
        LatLngBounds bounds;
        String strLatLng;
        String toleransiLatLng = "0.0001";
        String toleransiLatLngNeg = "-0.0001";


        // Positions are rounded to four decimals with a UK-locale formatter so the decimal
        // separator is always a dot, e.g. -6.17499,106.82722 becomes "-6.175,106.8272".
        for (int i = 0; i < ami.size(); i++) {
            LatLng mLatLng = ami.get(i).getPosition();
            double lat = mLatLng.latitude; // latitude
            double lng = mLatLng.longitude; // longitude
            DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance(Locale.UK);
            formatter.applyPattern("###.####");
            DecimalFormat df = formatter;

            String roundedLat = df.format(lat);
            String roundedLng = df.format(lng);

            strLatLng = roundedLat + "," + roundedLng;
            b.include(mLatLng);
            // Each item is compared with the one before it; identical rounded strings count as the
            // same place, otherwise the formatted coordinate differences are checked against the
            // tolerance strings and "0".
            if (i > 0) {
                double latBefore = Double.parseDouble(latLng.substring(0, latLng.indexOf(",")));
                double lngBefore = Double.parseDouble(latLng.substring(latLng.indexOf(",") + 1, latLng.length()));

                double latAfter = Double.parseDouble(strLatLng.substring(0, strLatLng.indexOf(",")));
                double lngAfter = Double.parseDouble(strLatLng.substring(strLatLng.indexOf(",") + 1, strLatLng.length()));

                double difLat, difLng;
                difLng = lngBefore - lngAfter;
                difLat = latBefore - latAfter;

                formatter.applyPattern("###.####");
                String difLngStr = formatter.format(difLng);
                String difLatStr = formatter.format(difLat);

                boolean isEqualLat, isEqualLng;

                if (difLatStr.equals(toleransiLatLng) || difLatStr.equals(toleransiLatLngNeg) || difLatStr.equals("0")) {
                    isEqualLat = true;
                } else {
                    isEqualLat = false;
                }

                if (difLngStr.equals(toleransiLatLng) || difLngStr.equals(toleransiLatLngNeg) || difLngStr.equals("0")) {
                    isEqualLng = true;
                } else {
                    isEqualLng = false;
                }

                // Example: items at -6.17499,106.82722 and -6.17501,106.82719 both round to
                // "-6.175,106.8272", so the pair is recorded as "true".
                if (latLng.equals(strLatLng))
                    resultArrayOfPosition.add("true");
                else if (!latLng.equals(strLatLng) && isEqualLat && isEqualLng)
                    resultArrayOfPosition.add("true");
                else
                    resultArrayOfPosition.add("false");
            }
            latLng = strLatLng;
        }

        // A cluster with one item records no pairs and also returns false; otherwise bounds
        // padding is 50 pixels and the animation lasts 500 ms.
        if (resultArrayOfPosition.contains("false")) {
            bounds = b.build();
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50), 500, null);
            return true;
        } else
            return false;
    }

    /**
     * In both outcomes of the position check the camera centres on the cluster over 300 ms and a
     * chooser lists the item names.
     */
    @Override
    public void onClusterInfoWindowClick(Cluster<TempatPOI> cluster) {
        String latLng = "";
        ArrayList<TempatPOI> ami = (ArrayList<TempatPOI>) cluster.getItems();
        List<String> resultArrayOfPosition;
        resultArrayOfPosition = new ArrayList<String>();
        String strLatLng;
        List<String> listItemsTitle = new ArrayList<String>();

        for (int i = 0; i < ami.size(); i++) {
            LatLng mLatLng = ami.get(i).getPosition();
            double lat = mLatLng.latitude; // latitude
            double lng = mLatLng.longitude; // longitude
            // This formatter uses the default locale; the rounded strings are only compared with
            // each other, never parsed.
            DecimalFormat df = new DecimalFormat("#.####");

            String roundedLat = df.format(lat);
            String roundedLng = df.format(lng);

            strLatLng = roundedLat + "," + roundedLng;

            if (i > 0) {
                if (!latLng.equals(strLatLng))
                    resultArrayOfPosition.add("false");
                else
                    resultArrayOfPosition.add("true");
            }
            latLng = strLatLng;

            // Titles are collected in item order so the chooser's index maps straight back into
            // ami.
            String crudeTitle = ami.get(i).getTempatName();
            listItemsTitle.add(crudeTitle);
        }

        if (resultArrayOfPosition.contains("false")) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(cluster.getPosition()), 300, null);
            CharSequence[] charSequenceItems = listItemsTitle.toArray(new CharSequence[listItemsTitle.size()]);
            createDialogActivityChooser(charSequenceItems, ami);
        } else {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(cluster.getPosition()), 300, null);
            CharSequence[] charSequenceItems = listItemsTitle.toArray(new CharSequence[listItemsTitle.size()]);
            createDialogActivityChooser(charSequenceItems, ami);
        }
    }


    @Override
    public boolean onClusterItemClick(TempatPOI tempatPOI) {
        // Returning false leaves single-marker clicks to the default handling, which opens the
        // info window.
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(TempatPOI tempatPOI) {
        // POIs in the "iklan" category do nothing on info window click; all others open
        // DetailKejadianActivity with the POI under "poi", which requires TempatPOI to be
        // Parcelable.
        if (tempatPOI.getTempatCategory().equalsIgnoreCase("iklan")) {

        } else {
            Intent intent = new Intent(this, DetailKejadianActivity.class);
            intent.putExtra("poi", (Parcelable) tempatPOI);
            startActivity(intent);
        }
    }

    /**
     * The tapped index picks the POI from listTempat, so the items and the list must stay in the
     * same order.
     */
    public void createDialogActivityChooser(CharSequence[] charSequenceItems, final ArrayList<TempatPOI> listTempat) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog);
        builder.setCancelable(true);

        builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TempatPOI tempatPOI = listTempat.get(which);
                if (tempatPOI.getTempatCategory().equalsIgnoreCase("iklan")) {
                    // do nothing yet
                } else {
                    Intent intent = new Intent(InformationMapsActivity.this, DetailKejadianActivity.class);
                    intent.putExtra("poi", (Parcelable) tempatPOI);
                    startActivity(intent);
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Every branch reloads data, routes and sponsor POIs; they differ only in how the corner and
     * zoom baseline is updated.
     */
    public void updateNow() {
        Log.d(TAG, "updateNow: ");
        LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        ne = bounds.northeast;
        sw = bounds.southwest;

        float currentZoom = mMap.getCameraPosition().zoom;

        try {
            // No baseline yet, or the user zoomed out since the last reload: reload and take the
            // current corner and zoom as the new baseline.
            if (last_zoom == 0 || last_zoom > currentZoom) {
                last_ne = ne;
                last_zoom = currentZoom;
                loadData(InformationMapsActivity.this, mMap);
                showJalur(InformationMapsActivity.this);
                showIklanPoi(InformationMapsActivity.this);
                Log.d(TAG, "updateNow() called 1");
            } else {
                double tolerance = 0.0125;

                // The tolerance in degrees halves with each zoom level: below 6 it is 6.4, from 13
                // to 14 it is 0.025, and from 14 up it keeps 0.0125. Example: zoom 10.5 gives 0.2,
                // so a corner shift of 0.15 latitude and 0.25 longitude exceeds it through
                // longitude.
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

                // Only the northeast corner is compared, as absolute differences in latitude and
                // longitude.
                double latDifference = ne.latitude - last_ne.latitude;
                if (latDifference < 0)
                    latDifference = latDifference * -1;

                double lngDifference = ne.longitude - last_ne.longitude;
                if (lngDifference < 0)
                    lngDifference = lngDifference * -1;

                if (latDifference > tolerance || lngDifference > tolerance) {
                    last_ne = ne;
                    last_zoom = currentZoom;
                    loadData(InformationMapsActivity.this, mMap);
                    showJalur(InformationMapsActivity.this);
                    showIklanPoi(InformationMapsActivity.this);
                    Log.d(TAG, "updateNow() called 2");
                } else {
                    // A small shift clears the baseline so the next call takes the first branch
                    // and records a new one.
                    last_ne = null;
                    last_zoom = 0;
                    loadData(InformationMapsActivity.this, mMap);
                    showJalur(InformationMapsActivity.this);
                    showIklanPoi(InformationMapsActivity.this);
                    Log.d(TAG, "updateNow() called 3");
                }
            }
        } catch (NullPointerException e) {
            last_ne = ne;
            last_zoom = currentZoom;
            loadData(InformationMapsActivity.this, mMap);
            showJalur(InformationMapsActivity.this);
            showIklanPoi(InformationMapsActivity.this);
            Log.d(TAG, "updateNow() called 4");
        }
    }

    /**
     * Static so the legend dialog can reload; stored corners are reused as they are, so callers
     * refresh ne and sw first when the camera may have moved.
     */
    public static void loadData(Context context, GoogleMap mMap) {
        Log.d(TAG, "loadData() called with: context = [" + context + "], mMap = [" + mMap + "]");
        try {
            // A null map at this point throws, and the catch below only logs it.
            if (ne == null || sw == null) {
                LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
                ne = bounds.northeast;
                sw = bounds.southwest;
            }
            //preference pengaturan marker
            MarkerPreference myPref = new MarkerPreference(context);
            //show hide jalur
            if (myPref.getMarkerPref("jalur")) {
                addJalur(context, mMap);
            }

            MapLegendContract mapLegendContract = new MapLegendContract();
            ArrayList<MapLagenda> listLagenda = mapLegendContract.getListLagenda(db);
            MapAPIServices mapAPIServices = new MapAPIServices(context);
            String pref;
            // Each legend's label is built in the same "RAWAN "-prefixed format as the dialog
            // rows; POIs are requested only for labels whose preference is on, with the label
            // passed as the final argument.
            for (MapLagenda lagenda : listLagenda) {
                pref = lagenda.getLagendaName() + " - (" + lagenda.getInstitutionName() + ")";
                if (lagenda.getLagendaName().equalsIgnoreCase("banjir") || lagenda.getLagendaName().equalsIgnoreCase("longsor")) {
                    pref = "RAWAN " + lagenda.getLagendaName() + " - (" + lagenda.getInstitutionName() + ")";
                } else {
                    pref = lagenda.getLagendaName() + " - (" + lagenda.getInstitutionName() + ")";
                }
                if (myPref.getMarkerPref(pref)) {
                    Log.e("load Information poi", pref);
                    mapAPIServices.getListMapPOI(lagenda.getLagendaId(), lagenda.getInstitutionId(), lagenda.getInstitutionName(), ne.latitude + "," + ne.longitude, sw.latitude + "," + sw.longitude, pref);
                }
            }
        } catch (Exception ignored) {
            Log.e(TAG, "loadData: ", ignored);
        }

    }


    /**
     * Returns false only when both GPS and network providers report disabled, after showing a
     * dialog; a provider query that throws shows a Snackbar and counts as disabled.
     */
    private boolean checkLocationService()
    {
        boolean isEnabled = true;
        boolean gps_enabled = false;
        boolean network_enabled = false;

        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Snackbar.make(findViewById(android.R.id.content), "GPS Error", Snackbar.LENGTH_LONG).show();
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            Snackbar.make(findViewById(android.R.id.content), "Network Error: " + ex.toString(), Snackbar.LENGTH_LONG).show();

        }

        if (!gps_enabled && !network_enabled) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.Dialog);

            dialog.setIcon(R.mipmap.ic_toolbar_petamudik);
            dialog.setMessage("Mohon nyalakan servis lokasi / GPS perangkat Anda!");
            dialog.setPositiveButton("Pengaturan", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    // Opens the system location settings screen; the result does not come back to
                    // this activity.
                    Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            });
            dialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            isEnabled = false;
        }
        return isEnabled;
    }


      /*
        CUSTOM ADAPTERS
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
                // Text up to and including the first "@@@" is dropped, e.g. "abc@@@Name" shows
                // "Name"; titles without it show as they are.
                if (title.contains("@@@"))
                    title = title.substring(title.indexOf("@@@") + 3, title.length());
                titleUi.setText(title);
            } else {
                titleUi.setText("");
            }

            String snippet = marker.getSnippet();
            TextView snippetUi1 = ((TextView) view.findViewById(R.id.snippet1));
            if (snippet != null) {
                String snippetText1;
                int maxLengthSnipper = 75;
                snippetText1 = snippet;
                // Snippets longer than 75 characters are cut to the first 75 plus " ...", e.g. 80
                // characters show 75 and the suffix; exactly 75 show unchanged.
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
     * Used for cluster markers and shows title and snippet without the trimming done for single
     * markers.
     */
    class CustomInfoWindowClusterAdapter implements GoogleMap.InfoWindowAdapter {

        private final View mContents;

        CustomInfoWindowClusterAdapter() {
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

	/*
        BROADCAST RECEIVER
     */

    public class IklanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Items replace table entries with the same id; showIklanPoi then adds only ids not
            // yet clustered and does so only while the "sponsor" preference is on.
            ArrayList<TempatPOI> pois = intent.getParcelableArrayListExtra("list");
            for (TempatPOI p : pois) {
                mapIklanPOI.put(p.getTempatId(), p);
            }
            showIklanPoi(context);
        }
    }

    @SuppressLint("Instantiatable")
    public class InformationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<TempatPOI> list = intent.getParcelableArrayListExtra("list");
            String category = intent.getStringExtra("category");
            // Null or empty lists are ignored, so an empty result never clears a category already
            // shown.
            if (list != null && list.size() > 0) {
                // For a known category only unseen ids are added, and existing entries keep their
                // earlier objects; an unseen category gets a new table with every item.
                if (mapInformationPOI.containsKey(category)) {
                    HashMap<String, TempatPOI> newMap = new HashMap<>();
                    HashMap<String, TempatPOI> oldMap = mapInformationPOI.get(category);
                    String id;
                    for (TempatPOI m : list) {
                        id = m.getTempatId();
                        if (!oldMap.containsKey(id)) {
                            oldMap.put(id, m);
                        }
                    }
                    mapInformationPOI.put(category, oldMap);
                } else {
                    HashMap<String, TempatPOI> newMap = new HashMap<>();
                    String id;
                    for (TempatPOI m : list) {
                        id = m.getTempatId();
                        newMap.put(id, m);
                    }
                    mapInformationPOI.put(category, newMap);
                }
                Log.e("data received", category + " size " + list.size());
                // Markers are added once the table is merged, and only for ids not already
                // clustered.
                loadMarker(category);
            }

        }
    }


    @SuppressLint("Instantiatable")
    public class JalurBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The route list goes straight to addRoutesToMap, which skips ids already drawn.
            ArrayList<MapDirection> listDirection = intent.getParcelableArrayListExtra("list");
            addRoutesToMap(listDirection);
        }

    }
}
