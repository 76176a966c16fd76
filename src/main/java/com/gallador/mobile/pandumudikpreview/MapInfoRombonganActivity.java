/*
 * Shows the latest tracked positions of one group's members on a map, grouping nearby members into
 * clusters drawn with their profile photos. The activity reads the initial list and group id from
 * the launching intent, obtains the map asynchronously on resume, and draws markers in setUpMap.
 * The reload menu item posts a Volley request and parses the reply. SaveRombonganInfo then
 * replaces the group's rows in the local SQLite database and starts HelperRombonganThread, whose
 * list arrives in handleMessage and redraws the map. Tapping a single member's info window opens a
 * detail dialog, and the static dialogInfoDetail lets that dialog's reverse-geocode reply append
 * an address to the dialog being shown.
 */
package com.gallador.mobile.pandumudikpreview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.api.BaseApiRequest;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.TrackingContract;
import com.gallador.db.model.RombonganTracking;
import com.gallador.db.util.RegisterTable;
import com.gallador.login.session.Session;
import com.gallador.mobile.pandumudikpreview.ui.MultiDrawable;
import com.gallador.mobile.pandumudikpreview.util.AsyncTask;
import com.gallador.mobile.pandumudikpreview.util.CustomDateUtils;
import com.gallador.mobile.pandumudikpreview.util.HelperRombonganThread;
import com.gallador.mobile.pandumudikpreview.util.ImageFetcher;
import com.gallador.mobile.pandumudikpreview.util.RecyclingBitmapDrawable;
import com.gallador.mobile.pandumudikpreview.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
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
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for all four cluster-manager click events and as the map-ready callback. It is
 * also passed to HelperRombonganThread as a Handler.Callback, and handleMessage accepts that
 * thread's list under message code 14.
 */
public class MapInfoRombonganActivity extends AppCompatActivity
    implements ClusterManager.OnClusterClickListener<RombonganTracking>,
    ClusterManager.OnClusterInfoWindowClickListener<RombonganTracking>,
    ClusterManager.OnClusterItemClickListener<RombonganTracking>,
    ClusterManager.OnClusterItemInfoWindowClickListener<RombonganTracking>,
    Handler.Callback, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {
  private static final String TAG = MapInfoRombonganActivity.class.getSimpleName();

  /**
   * Comes from the intent extra "trackings" and is refilled in place by handleMessage, so the
   * launching intent has to supply it.
   */
  ArrayList<RombonganTracking> rombonganTrackings;
  /**
   * Stays null until the getMapAsync callback runs. setUpMapIfNeeded treats null as "map not yet
   * requested", and handleMessage skips redrawing while it is null.
   */
  private GoogleMap mMapInfo;
  /**
   * A new manager is built by every setUpMap call, so handleMessage clears the old manager's items
   * before setUpMap replaces it.
   */
  private ClusterManager<RombonganTracking> mClusterManager;
  /**
   * One writable handle from the DatabaseHelper singleton. It is used by SaveRombonganInfo on a
   * pool thread and handed to HelperRombonganThread.
   */
  private SQLiteDatabase db;
  /**
   * The group id from intent extra "id_rombongan". It is sent as group_id, stamped on every parsed
   * tracking, and used as the key for both the delete and the reload.
   */
  String idRombongan;
  private String userId;

  /**
   * Static so that the static DialogDetailInfoRombongan's geocode callback can reach the detail
   * dialog that is currently open. It is overwritten on every open and set to null in onDestroy.
   */
  static DialogFragment dialogInfoDetail;

  /**
   * Connected in onStart and onResume, and disconnected in onPause.
   */
  private GoogleApiClient mGoogleApiClient;
  private LocationRequest mLocationRequest;
  Location mLastLocation;

  double latitude = 0, longitude=0;

  /* Tracking Marker Foto Preparation */
  Set<RombonganRenderer.ClusterItemMarkerTarget> myClusterItemMarkerTargets = new HashSet<>();
  /**
   * A target is added to these sets when its photo load starts and removed when that load
   * completes, fails or is cancelled, so each set holds only targets with loads still pending.
   */
  Set<RombonganRenderer.ClusterMarkerTarget> myClusterMarkerTargets = new HashSet<>();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_map_info_rombongan);

    // The database is opened before anything else, so the background save and the helper thread
    // always find db set.
    db = DatabaseHelper.getInstance(this, RegisterTable.getInstance().getContracts())
        .getWritableDatabase();

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    Intent intent = getIntent();
    rombonganTrackings = intent.getParcelableArrayListExtra("trackings");
    idRombongan = intent.getStringExtra("id_rombongan");
    // The logged-in user's id from the session. It is sent as request_by, and it differs from the
    // per-member user_id parsed from the response.
    userId = Session.getInstance(getApplicationContext()).getUserId();

    mLocationRequest = LocationRequest.create();

    mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addApi(LocationServices.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_map_info_rombongan, menu);
    return true;
  }


  @Override protected void onStart() {
    super.onStart();
    mGoogleApiClient.connect();
  }

  /**
   * Resuming after onPause does not pass through onStart, so this check restores the connection
   * that onPause dropped. The map is requested only while mMapInfo is still null.
   */
  @Override protected void onResume() {
    super.onResume();
    if (!mGoogleApiClient.isConnected()) mGoogleApiClient.connect();

    setUpMapIfNeeded();
  }

  @Override protected void onPause() {
    super.onPause();
    if(mGoogleApiClient.isConnected()) mGoogleApiClient.disconnect();
  }

  /**
   * Dropping the static reference keeps the last detail dialog from staying reachable after the
   * activity is gone.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    dialogInfoDetail = null;
  }

  /**
   * Home closes the activity and the reload item starts a network refresh. Every item still falls
   * through to the superclass result.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      case android.R.id.home:
        finish();
        break;

      case R.id.action_reload_info_rombongan:
        doRequestTrackingWithLoadingVolley();
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Fetches the group's latest positions from the server behind a blocking progress dialog. A
   * successful parse does not draw directly: it hands the list to SaveRombonganInfo, which stores
   * it and then triggers loadRombonganInfo. The map therefore always shows what was read back from
   * the database.
   */
  private void doRequestTrackingWithLoadingVolley() {
    final HashMap<String, String> params = new HashMap<>();
    final ArrayList<RombonganTracking> mTrackings = new ArrayList<>();

    final ProgressDialog progressDialog = new ProgressDialog(this);
    progressDialog.setIndeterminate(true);
    progressDialog.setMessage(getString(R.string.melakukan_permintaan));
    // Not cancelable, so the user waits until the success, parse-failure or error path dismisses
    // it.
    progressDialog.setCancelable(false);

    // The whole query travels as one form-style string under the key "AddParams". request_time is
    // in Unix seconds: 12,345,678 ms becomes "12345".
    final String paramString = "request_by=" + userId
        + "&group_id=" + idRombongan
        + "&request_time=" + String.valueOf(System.currentTimeMillis() / 1000);

    params.put("AddParams", paramString);

    Response.Listener<String> mReqTrackWLoadResponse = new Response.Listener<String>() {
      @Override public void onResponse(String response) {
        Log.d(TAG, "result: " + response);

        try {
          JSONObject jsonObject = new JSONObject(response);
          // A missing "status" key throws JSONException, which shows the same failure snackbar as
          // status false.
          boolean status = jsonObject.getBoolean("status");

          if (status) {
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            // Every element must carry all nine keys. If element 1 of 3 lacks "latitude",
            // getString throws, the list holds only element 0, and nothing is saved because the
            // save call is skipped.
            for (int i=0; i<jsonArray.length(); i++) {
              JSONObject jsonObjectEach = jsonArray.getJSONObject(i);
              final String trackingId = jsonObjectEach.getString("id");
              // Shadows the field userId inside this loop, and holds the tracked member's id
              // rather than the requester's.
              final String userId = jsonObjectEach.getString("user_id");
              final String lat = jsonObjectEach.getString("latitude");
              final String lng = jsonObjectEach.getString("longitude");
              final String locProvider = jsonObjectEach.getString("location_provider");
              final String firstName = jsonObjectEach.getString("first_name");
              final String lastName = jsonObjectEach.getString("last_name");
              // Later code parses this string with Long.parseLong and multiplies it by 1000, so
              // CustomDateUtils must yield decimal seconds here.
              final String trackingTime = CustomDateUtils.createTimestampFromDate(jsonObjectEach.getString("tracking_time"));
              final String profPic = jsonObjectEach.getString("photo_profile");

              RombonganTracking rombonganTracking = new RombonganTracking();
              rombonganTracking.setTrackingId(trackingId);
              rombonganTracking.setUserId(userId);
              rombonganTracking.setRombonganId(idRombongan);
              rombonganTracking.setLat(lat);
              rombonganTracking.setLng(lng);
              rombonganTracking.setLocationProvider(locProvider);
              rombonganTracking.setName(firstName + " " + lastName);
              rombonganTracking.setTrackingTime(trackingTime);
              rombonganTracking.setProfPic(profPic);

              mTrackings.add(rombonganTracking);
            }

            // With status true and an empty "data" array, this still runs. The group's stored rows
            // are deleted, and the reload then delivers an empty list, which handleMessage
            // ignores, so the old markers stay on the map.
            new SaveRombonganInfo(MapInfoRombonganActivity.this, mTrackings)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

          } else {
            Snackbar.make(findViewById(android.R.id.content),
                R.string.gagal_memuat_data,
                Snackbar.LENGTH_LONG).show();
          }

        } catch (JSONException e) {
          e.printStackTrace();
          Snackbar.make(findViewById(android.R.id.content),
              R.string.gagal_memuat_data,
              Snackbar.LENGTH_LONG).show();
        } finally {
          // Runs for the success branch, the status-false branch and a JSON failure alike, so the
          // dialog cannot be left open by a parsed response.
          progressDialog.dismiss();
        }

      }
    };

    // Covers network and HTTP failures, which never reach the response listener. That is why this
    // listener also dismisses the dialog.
    Response.ErrorListener mReqTrackWLoadError = new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        Log.d(TAG, "error 1: " + error.toString());

        Snackbar.make(findViewById(android.R.id.content), R.string.gagal_memuat_data,
            Snackbar.LENGTH_LONG).show();

        progressDialog.dismiss();
      }
    };

    // Shown before the request is queued, so no callback can dismiss it before it appears.
    progressDialog.show();

    ApiRequest mReqTrackWLoadRequest = ApiRequest.instance(
        getApplicationContext(),
        mReqTrackWLoadResponse,
        mReqTrackWLoadError,
        ApiRequest.APILIST.ROMBONGAN_INFO,
        params);

    VolleyUtil.getInstance(getApplicationContext()).addToRequestQueue(mReqTrackWLoadRequest);
  }

  /**
   * The my-location layer is switched on only when fine or coarse location is granted, because
   * setMyLocationEnabled throws SecurityException without either. The markers are then drawn from
   * the current list.
   */
  @Override public void onMapReady(GoogleMap googleMap) {
    Log.d(TAG, "onMapReady() called with: " + "googleMap = [" + googleMap + "]");

    if (googleMap != null) {
      mMapInfo = googleMap;

      if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
          || (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
        mMapInfo.setMyLocationEnabled(true);
      }

      if (mMapInfo != null) setUpMap(rombonganTrackings);
    }
  }

  @Override public void onConnected(@Nullable Bundle bundle) {

  }

  @Override public void onConnectionSuspended(int i) {

  }

  @Override public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

  }

  /**
   * Reads the group's stored trackings on a separate thread using the shared db and the action
   * string. This activity receives the resulting list as message code 14 in handleMessage.
   */
  private void loadRombonganInfo() {
    HelperRombonganThread helper = new HelperRombonganThread(
        getApplicationContext(), this,
        "com.gallador.mobile.pandumudikpreview.LOAD_ROMBONGAN_INFO",
        db);
    helper.setRombonganId(idRombongan);
    helper.start();
  }

  /**
   * An empty list leaves the map and the current list untouched. A non-empty list is copied into
   * the existing rombonganTrackings. If the map is not ready yet, only the list changes and
   * onMapReady draws it later. Every message returns false.
   */
  @Override public boolean handleMessage(Message message) {
    switch (message.what) {
      case 14:
        Log.d(TAG, "handleMessage() called with: " + "message = [" + message + "]");

        ArrayList<RombonganTracking> trackings = (ArrayList<RombonganTracking>) message.obj;

        if (trackings.size() > 0) {
          rombonganTrackings.clear();

          for (RombonganTracking tracking : trackings) {
            rombonganTrackings.add(tracking);
          }

          if (mMapInfo != null) {
            // Clears the old manager's items, then all map markers, before setUpMap builds a fresh
            // manager. Without this, old markers would remain under the new ones.
            mClusterManager.clearItems();
            mMapInfo.clear();
            setUpMap(rombonganTrackings);
          }
        }
        break;
    }

    return false;
  }

  private void setUpMapIfNeeded() {
    // Do a null check to confirm that we have not already instantiated the map.
    if (mMapInfo == null) {
      // Try to obtain the map from the SupportMapFragment.
      ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentMapInfo))
          .getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
              // Stored before forwarding so that the activity's onMapReady and setUpMap see a
              // non-null map.
              mMapInfo = googleMap;

              Log.d(TAG, "onMapReady: " + mMapInfo.toString());

              if (mMapInfo != null) {
                MapInfoRombonganActivity.this.onMapReady(mMapInfo);
              }
            }
          });
    }
  }

  /**
   * Rebuilds the cluster manager, wires the map's listeners to it, adds every tracking and
   * positions the camera. Item markers and cluster markers get separate info-window adapters
   * through the manager's marker collections. An empty list adds nothing and leaves the camera
   * where it was.
   */
  private void setUpMap(ArrayList<RombonganTracking> trackings) {
    Log.d(TAG, "setUpMap() called with: " + "trackings = [" + trackings + "]");

    final LatLngBounds.Builder bounds = new LatLngBounds.Builder();

    // The manager must be assigned before the renderer is built, because RombonganRenderer's
    // constructor reads mMapInfo and mClusterManager.
    mClusterManager = new ClusterManager<>(getApplicationContext(), mMapInfo);
    mClusterManager.setRenderer(new RombonganRenderer());
    // Routing camera changes to the manager makes it re-cluster as the user zooms.
    mMapInfo.setOnCameraChangeListener(mClusterManager);
    mMapInfo.setOnMarkerClickListener(mClusterManager);
    mMapInfo.setOnInfoWindowClickListener(mClusterManager);
    // The map delegates info windows to the MarkerManager, which dispatches to the adapter of the
    // collection that owns the marker: item markers or cluster markers.
    mMapInfo.setInfoWindowAdapter(mClusterManager.getMarkerManager());
    mClusterManager.setOnClusterClickListener(this);
    mClusterManager.setOnClusterInfoWindowClickListener(this);
    mClusterManager.setOnClusterItemClickListener(this);
    mClusterManager.setOnClusterItemInfoWindowClickListener(this);
    mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new CustomInfoWindowAdapter());
    mClusterManager.getClusterMarkerCollection().setOnInfoWindowAdapter(new CustomInfoWindowClusterAdapter());

    if (trackings.size() > 0) {
      for (int i=0; i<trackings.size(); i++) {
        // Latitude, longitude and tracking time must all parse as numbers. A non-numeric value
        // throws and stops the redraw partway through.
        final double lat = Double.parseDouble(trackings.get(i).getLat());
        final double lng = Double.parseDouble(trackings.get(i).getLng());
        final String name = trackings.get(i).getName();
        final String time = CustomDateUtils.getRelativeDate((Long.parseLong(trackings.get(i)
            .getTrackingTime()) * 1000L));

        bounds.include(new LatLng(lat, lng));
        mClusterManager.addItem(trackings.get(i));
      }

      // With one member the bounds collapse to a single point, so the camera centres on it at zoom
      // 12 instead.
      if (trackings.size() == 1) {
        final double lat = Double.parseDouble(trackings.get(0).getLat());
        final double lng = Double.parseDouble(trackings.get(0).getLng());

        mMapInfo.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 12));

      } else {
        try {
          // Uses 100 px of padding. newLatLngBounds throws IllegalStateException while the map
          // view has no size yet, so the catch below waits for layout.
          mMapInfo.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
        } catch (IllegalStateException e) {
          //fragment not ready yet, add a callback
          final  View mapView = getSupportFragmentManager().findFragmentById(R.id.fragmentMapInfo).getView();

          if (mapView.getViewTreeObserver().isAlive()) {
            // The listener removes itself before moving the camera, so it fires only once.
            // Releases older than Jelly Bean use the older removal method name.
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override @SuppressLint("NewApi")
              public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                  mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                  mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                mMapInfo.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
              }
            });
          }
        }



      }
    }
  }

  /**
   * Rounds each member's position to four decimals in UK format (dot as decimal separator), then
   * compares it only with the previous item in iteration order. A pair counts as overlapping when
   * the strings match or when both rounded differences format as 0 or ±0.0001. For example,
   * 1.23451 and 1.23459 round to 1.2345 and 1.2346, giving a difference of "-0.0001", so they
   * overlap. Positions 1.2345 and 1.2347 differ by 0.0002, so they do not.
   */
  @Override public boolean onClusterClick(Cluster<RombonganTracking> cluster) {
    boolean isPerfect = false;

    String latLng = "";
    String strLatLng;
    double lat, lng;

    ArrayList<RombonganTracking> ami = (ArrayList<RombonganTracking>) cluster.getItems();
    List<String> resultArrayOfPosition = new ArrayList<>();
    LatLngBounds.Builder builder = LatLngBounds.builder();
    String toleransiLatLng = "0.0001";
    String toleransiLatLngNeg = "-0.0001";

    for (int i=0; i<ami.size(); i++) {
      LatLng mLatLng = ami.get(i).getPosition();
      lat = mLatLng.latitude;
      lng = mLatLng.longitude;

      DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance(Locale.UK);
      formatter.applyPattern("#.####");

      String roundedLat = formatter.format(lat);
      String roundedLng = formatter.format(lng);

      strLatLng = roundedLat + "," + roundedLng;

      builder.include(mLatLng);

      if (i > 0) {
        double latBefore = Double.parseDouble(latLng.substring(0, latLng.indexOf(",")));
        double lngBefore = Double.parseDouble(latLng.substring(latLng.indexOf(",") + 1, latLng.length()));
        double latAfter = Double.parseDouble(strLatLng.substring(0, strLatLng.indexOf(",")));
        double lngAfter = Double.parseDouble(strLatLng.substring(strLatLng.indexOf(",") + 1, strLatLng.length()));

        double difLng = lngBefore - lngAfter;
        double difLat = latBefore - latAfter;

        formatter.applyPattern("###.####");
        String difLngStr = formatter.format(difLng);
        String difLatStr = formatter.format(difLat);

        boolean isEqualLat = false, isEqualLng = false;

        if (difLatStr.equals(toleransiLatLng) || difLatStr.equals(toleransiLatLngNeg) || difLatStr.equals("0")) {
          isEqualLat = true;
        }

        if (difLngStr.equals(toleransiLatLng) || difLngStr.equals(toleransiLatLngNeg) || difLngStr.equals("0")) {
          isEqualLng = true;
        }

        if (latLng.equals(strLatLng)) {
          resultArrayOfPosition.add("true");

        } else if (!latLng.equals(strLatLng) && (isEqualLat && isEqualLng)){
          resultArrayOfPosition.add("true");

        } else {
          resultArrayOfPosition.add("false");
        }
      }

      latLng = strLatLng;

    }

    // Items at distinct positions: zoom to fit them and consume the click.
    if (!resultArrayOfPosition.contains("false")) {
      // Every consecutive pair overlaps, so zooming would not separate the members. Returning
      // false leaves the tap to the map's default marker handling, which opens the cluster's info
      // window.
      isPerfect = false;

    } else {
      LatLngBounds bounds = builder.build();
      // Animates over 500 ms with 50 px of padding around the members' bounds.
      mMapInfo.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50), 500, null);
      isPerfect = true;
    }

    return isPerfect;


  }

  /**
   * Lists every member of the tapped cluster as "name (relative time)" and opens a chooser. Both
   * branches recentre on the cluster over 300 ms and show the same list, so selecting any entry
   * opens that member's detail dialog.
   */
  @Override public void onClusterInfoWindowClick(Cluster<RombonganTracking> cluster) {
    String latLng = "";
    String strLatLng;
    double lat, lng;

    ArrayList<RombonganTracking> ami = (ArrayList<RombonganTracking>) cluster.getItems();
    List<String> resultArrayOfPosition = new ArrayList<>();
    ArrayList<HashMap<String, String>> activityList = new ArrayList<>();
    List<String> listItemsTitle = new ArrayList<>();

    for (int i=0; i<ami.size(); i++) {
      LatLng mLatLng = ami.get(i).getPosition();
      lat = mLatLng.latitude;
      lng = mLatLng.longitude;

      DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance(Locale.UK);
      formatter.applyPattern("#.####");

      String roundedLat = formatter.format(lat);
      String roundedLng = formatter.format(lng);

      strLatLng = roundedLat + "," + roundedLng;

      if (i > 0) {
        if (latLng.equals(strLatLng)) {
          resultArrayOfPosition.add("true");

        } else {

          resultArrayOfPosition.add("false");
        }
      }

      latLng = strLatLng;

      HashMap<String, String> map = new HashMap<>();
      map.put("idAct", ami.get(i).getTrackingId());
      map.put("title", ami.get(i).getName());
      activityList.add(map);
      // Tracking time is stored in seconds and multiplied by 1000 to get the milliseconds
      // getRelativeDate expects. For example, "1000" becomes 1,000,000 ms.
      listItemsTitle.add(ami.get(i).getName() + " (" + CustomDateUtils.getRelativeDate(Long.parseLong(ami.get(i).getTrackingTime()) * 1000L) + ")");

    }

    if (resultArrayOfPosition.contains("false")) {
      mMapInfo.animateCamera(CameraUpdateFactory.newLatLng(cluster.getPosition()), 300, null);
      CharSequence[] charSequenceItems = listItemsTitle.toArray(new CharSequence[listItemsTitle.size()]);
      createDialogActivityChooser(charSequenceItems, activityList, ami);

    } else {
      mMapInfo.animateCamera(CameraUpdateFactory.newLatLng(cluster.getPosition()), 300, null);
      CharSequence[] charSequenceItems = listItemsTitle.toArray(new CharSequence[listItemsTitle.size()]);
      createDialogActivityChooser(charSequenceItems, activityList, ami);

    }
  }

  /**
   * Returning false lets the map run its default marker handling, which opens the member's info
   * window through CustomInfoWindowAdapter.
   */
  @Override public boolean onClusterItemClick(RombonganTracking rombonganTracking) {
    return false;
  }

  @Override
  public void onClusterItemInfoWindowClick(RombonganTracking rombonganTracking) {
    // The tracking is passed under the key "tracking", which DialogDetailInfoRombongan reads back
    // in onCreateDialog.
    Bundle bundle=new Bundle();
    bundle.putParcelable("tracking", rombonganTracking);
    // Kept in the static field so the geocode reply can append the street address to this dialog.
    dialogInfoDetail = new DialogDetailInfoRombongan();
    dialogInfoDetail.setArguments(bundle);
    dialogInfoDetail.show(getSupportFragmentManager(),"DetailAnggotaRombongan");
  }

  /**
   * The index the user picks maps straight into rt, which relies on charSequenceItems being built
   * in the same order as rt. onClusterInfoWindowClick builds both from one loop over the same
   * list.
   */
  public void createDialogActivityChooser(CharSequence[] charSequenceItems, ArrayList<HashMap<String, String>> activityList, final ArrayList<RombonganTracking> rt) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setCancelable(true);

    builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

        Bundle bundle=new Bundle();
        bundle.putParcelable("tracking", rt.get(which));
        dialogInfoDetail = new DialogDetailInfoRombongan();
        dialogInfoDetail.setArguments(bundle);
        dialogInfoDetail.show(getSupportFragmentManager(),"DetailAnggotaRombongan");

      }
    });

    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Shows one member's name, exact time and coordinates, then starts a reverse-geocode request
   * whose reply adds street addresses beneath the coordinates. It can only be closed with its
   * neutral button.
   */
  @SuppressLint("ValidFragment")
  public static class DialogDetailInfoRombongan extends DialogFragment {
    AsyncHttpClient client;

    android.app.AlertDialog dialog;

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
      android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity(), R.style.Dialog);
      LayoutInflater inflater = getActivity().getLayoutInflater();

      // The arguments must contain a parcelable under "tracking". Both call sites in the activity
      // set it before show().
      RombonganTracking tracking = getArguments().getParcelable("tracking");

      View dialogDetail = inflater.inflate(R.layout.dialog_rombongan_info_detail, null);
      TextView nama = (TextView) dialogDetail.findViewById(R.id.textViewNamaRombonganInfoDetail);
      TextView waktu = (TextView) dialogDetail
          .findViewById(R.id.textViewTimeRombonganInfoDetail);
      TextView lokasi = (TextView) dialogDetail
          .findViewById(R.id.textViewLocationLatLngRombonganInfoDetail);

      nama.setText(tracking.getName());
      // Seconds are turned into milliseconds before formatting. "60" becomes 60,000 ms.
      waktu.setText(CustomDateUtils.getExactDateLongIndonesia(
          Long.parseLong(tracking.getTrackingTime()) * 1000L));
      lokasi.setText(tracking.getLat() + ", " + tracking.getLng());

      builder.setView(dialogDetail)
          .setTitle(getString(R.string.posisi_terakhir))
          .setCancelable(false)
          .setNeutralButton(R.string.tutup, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {

              dialogInterface.dismiss();
            }
          });

      // The dialog is assigned before getStreetName runs, because that method and its callbacks
      // use the dialog field.
      dialog = builder.create();

      getStreetName(Double.parseDouble(tracking.getLat()),
          Double.parseDouble(tracking.getLng()));

      return dialog;
    }

    /**
     * Builds a geocode-style GET URL from the host IpGenerator returns, with the coordinates and
     * language "id". The reply is parsed on the main thread, and each result typed as a route or
     * street address is appended to the location text on its own line.
     */
    private void getStreetName(double latitude, double longitude) {
      String url = new IpGenerator(getContext()).getIp() + "/maps/api/geocode/json?"
          + "latlng=" + latitude + "," + longitude
          + "&sensor=true&language=id";

      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(false);

      com.gallador.api.ApiRequest apiRequest = new com.gallador.api.ApiRequest(new BaseApiRequest.PrepareRequest() {
        @Override
        public String getUrl() {
          return url;
        }

        @Override
        public JSONObject getJsonRequest() {
          return null;
        }

        @Override
        public Response.Listener<JSONObject> getListener() {
          return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
              try {
                JSONArray json = response.getJSONArray("results");

                for (int i=0; i<json.length(); i++) {
                  JSONObject eachObject = json.getJSONObject(i);
                  JSONArray arrayType = eachObject.getJSONArray("types");

                  // Types are matched against the array's JSON text with the quotes included, so
                  // ["route","political"] matches and a type such as "routes" would not. Several
                  // matching results each add one line.
                  if (arrayType.toString().contains("\"route\"")
                      || arrayType.toString().contains("\"street_address\"")) {
                    String textAddress = eachObject.getString("formatted_address");

                    // Goes through the static field, so the address lands on the most recently
                    // opened detail dialog, and only while that dialog is showing. A closed dialog
                    // is skipped.
                    if (dialogInfoDetail != null) {
                      if (dialogInfoDetail.getDialog() != null
                          && dialogInfoDetail.getDialog().isShowing()) {
                        TextView locDes = (TextView)
                            dialogInfoDetail
                                .getDialog()
                                .findViewById(R.id.textViewLocationLatLngRombonganInfoDetail);
                        locDes.append("\n" + textAddress);
                      }
                    }
                  } else if (arrayType.toString().contains("\"postal_code\"")) {
                        eachObject
                            .getJSONArray("address_components")
                            .getJSONObject(0).getString("long_name");

                  } else if (arrayType.toString().contains("\"administrative_area_level_3\"")) {
                        eachObject
                            .getJSONArray("address_components")
                            .getJSONObject(0).getString("long_name");

                  } else if (arrayType.toString().contains("\"administrative_area_level_2\"")) {
                        eachObject
                            .getJSONArray("address_components")
                            .getJSONObject(0).getString("long_name");

                  } else if (arrayType.toString().contains("\"administrative_area_level_1\"")) {
                        eachObject
                            .getJSONArray("address_components")
                            .getJSONObject(0).getString("long_name");

                  } else if (arrayType.toString().contains("\"country\"")) {
                        eachObject
                            .getJSONArray("address_components")
                            .getJSONObject(0).getString("long_name");

                  } else if (arrayType.length() == 1
                      && arrayType.toString().contains("\"political\"")) {
                        eachObject
                            .getJSONArray("address_components")
                            .getJSONObject(0).getString("long_name");

                  }
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }

              // Runs after the loop whether or not parsing threw. The error listener below does
              // the same, so either outcome leaves the close button enabled.
              dialog.getButton(Dialog.BUTTON_NEUTRAL).setEnabled(true);
            }
          };
        }

        @Override
        public Response.ErrorListener getErrorListener() {
          return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              dialog.getButton(Dialog.BUTTON_NEUTRAL).setEnabled(true);
            }
          };
        }

        @Override
        public Object getTag() {
          // Tagging with the URL lets the Volley queue identify and cancel requests by their
          // coordinates.
          return getUrl();
        }
      });

      VolleyUtil.getInstance(getContext()).addToRequestQueue(apiRequest);
    }

  }

  /**
   * Draws a single member as its profile photo and a cluster as a mosaic of up to four photos with
   * the member count. The onBefore methods set placeholder icons synchronously. The onRendered
   * methods then load the real photos with Universal Image Loader and swap each marker's icon when
   * a load completes. Both generators reuse one view each, so every makeIcon call snapshots
   * whatever that view holds at that moment.
   */
  private class RombonganRenderer extends DefaultClusterRenderer<RombonganTracking> {
    private static final String IMAGE_CACHE_DIR = "marker";

    private final IconGenerator mClusterItemIconGenerator;
    private final IconGenerator mClusterIconGenerator;
    private final ImageView mClusterImageView;
    private final ImageView mClusterItemImageView;
    private final int mDimension;
    private final int mPadding;
    private final View viewColorCluster;

    private ImageFetcher mImageFetcher;
    private ImageLoader imageLoader;

    public RombonganRenderer() {
      super(getApplicationContext(), mMapInfo, mClusterManager);

      View multiProfile = getLayoutInflater().inflate(R.layout.multi_profile, null);
      mClusterImageView = (ImageView) multiProfile.findViewById(R.id.image);
      mClusterIconGenerator = new IconGenerator(getApplicationContext());
      mClusterIconGenerator.setContentView(multiProfile);

      mClusterItemIconGenerator = new IconGenerator(getApplicationContext());
      mClusterItemImageView = new ImageView(getApplicationContext());
      mDimension = (int) getResources().getDimension(R.dimen.custom_profile_image);
      mClusterItemImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
      mPadding = (int) getResources().getDimension(R.dimen.custom_profile_padding);
      mClusterItemImageView.setPadding(mPadding, mPadding, mPadding, mPadding);
      mClusterItemIconGenerator.setContentView(mClusterItemImageView);

      // A picture placeholder shows while loading, and the grey person icon is used for an empty
      // URI or a failed load. Results are cached in memory and on disk.
      DisplayImageOptions options = new DisplayImageOptions.Builder()
          .showImageOnLoading( R.drawable.content_picture )
          .showImageForEmptyUri(R.mipmap.ic_person_grey600_48dp)
          .showImageOnFail(R.mipmap.ic_person_grey600_48dp)
          .cacheInMemory(true)
          .cacheOnDisk(true)
          .considerExifParams(true)
          .build();

      ImageLoaderConfiguration config = new ImageLoaderConfiguration
          .Builder(getApplicationContext())
          .defaultDisplayImageOptions(options)
          .build();

      imageLoader = ImageLoader.getInstance();
      // ImageLoader is a process-wide singleton. A new renderer is built on every setUpMap, so
      // this init runs again each time.
      imageLoader.init(config);

      viewColorCluster = multiProfile.findViewById(R.id.view_color_status_marker);
    }

    @Override
    protected void onBeforeClusterItemRendered(RombonganTracking person,
                                               MarkerOptions markerOptions) {
      // Resets the shared image view to the grey icon first, because it may still hold the last
      // photo drawn by a load callback.
      mClusterItemImageView.setImageResource(R.mipmap.ic_person_grey600_48dp);

      final Bitmap icon = mClusterItemIconGenerator.makeIcon();
      // Seconds multiplied by 1000. The long result becomes the info-window snippet, while the
      // member's name is the title.
      final String time = CustomDateUtils.getRelativeDate(
          (Long.parseLong(person.getTrackingTime())) * 1000);

      markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).
          title(person.getName()).snippet(time);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<RombonganTracking> cluster,
                                           MarkerOptions markerOptions) {
      // At most four placeholder tiles. For a cluster of 7, the loop stops at four drawables, the
      // icon text is "7", and the title is "7 orang".
      final List<Drawable> profilePhotos = new ArrayList<>(Math.min(4, cluster.getSize()));

      int width = mDimension;
      int height = mDimension;

      for (RombonganTracking rt : cluster.getItems()) {
        // Draw 4 at most.
        if (profilePhotos.size() == 4) break;
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_person_grey600_48dp);
        drawable.setBounds(0, 0, width, height);
        profilePhotos.add(drawable);
      }

      viewColorCluster.setBackgroundColor(Color.WHITE);

      final MultiDrawable multiDrawable = new MultiDrawable(profilePhotos);
      multiDrawable.setBounds(0, 0, width, height);

      mClusterImageView.setImageDrawable(multiDrawable);
      final Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
      markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
      markerOptions.title(cluster.getSize() + " orang");
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
      // Render as a cluster only when it holds more than one item.
      return cluster.getSize() > 1;
    }

    /**
     * Called once the marker exists. The photo is loaded into the target's own image view, but the
     * icon is built from the shared mClusterItemImageView, so the bitmap is drawn there and
     * makeIcon runs straight away. The try/catch logs an IllegalArgumentException from setIcon
     * instead of letting it escape the loader callback.
     */
    @Override
    protected void onClusterItemRendered(RombonganTracking clusterItem, Marker marker) {
      ClusterItemMarkerTarget pm_ClusterItem = new ClusterItemMarkerTarget(marker);
      myClusterItemMarkerTargets.add(pm_ClusterItem);

      // Records the target view when loading starts. The removal overrides keep the pending-target
      // set from holding finished loads.
      HardRefSimpleImageLoadingListener loadingListener =
          new HardRefSimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
              myClusterItemMarkerTargets.remove(pm_ClusterItem);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
              mClusterItemImageView.setImageBitmap(bitmap);

              pm_ClusterItem.myIcon_clusterItem = mClusterItemIconGenerator.makeIcon();
              if(pm_ClusterItem.myIcon_clusterItem != null && pm_ClusterItem.mMarker != null){
                try{
                  pm_ClusterItem.mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(pm_ClusterItem.myIcon_clusterItem));
                }catch(IllegalArgumentException e){
                  Log.e(this.getClass().getSimpleName(), e.toString());
                }
              }
              myClusterItemMarkerTargets.remove(pm_ClusterItem);

            }

            @Override
            public void onLoadingCancelled(String s, View view) {
              myClusterItemMarkerTargets.remove(pm_ClusterItem);
            }
          };

      // The profile path is appended to the server address, so getProfPic must begin with the
      // path separator.
      String imageUri = new IpGenerator(getApplicationContext()).getIp() + clusterItem.getProfPic();
      Log.d(this.getClass().getSimpleName(), "imageUri: " + imageUri);

      imageLoader.displayImage(imageUri, pm_ClusterItem.myClusterItemImageView, loadingListener);

    }

    /**
     * Starts up to four photo loads that all share one profilePhotos list. Each completion appends
     * its photo, rebuilds the mosaic from the photos received so far, and resets the icon with the
     * count, so the icon grows from one to four tiles as loads finish. The first callback to
     * arrive removes the target from the set, and later removals do nothing.
     */
    @Override
    protected void onClusterRendered(final Cluster<RombonganTracking> cluster, final Marker marker) {
      final int clustersize = cluster.getSize();

      final ClusterMarkerTarget pm_Cluster = new ClusterMarkerTarget(marker, cluster);
      myClusterMarkerTargets.add(pm_Cluster);

      final List<Drawable> profilePhotos = new
          ArrayList<>(Math.min(4, clustersize));

      int i = 0;
      for (RombonganTracking r : cluster.getItems()) {
        Log.d(this.getClass().getSimpleName(), "looping: " + i);
        // Stops after four loads. A cluster of 6 loads photos only for its first four items in
        // iteration order.
        if (i == 4) break;

        imageLoader.loadImage(
            new IpGenerator(getApplicationContext()).getIp() + r.getProfPic(),
            new ImageLoadingListener(){
              @Override
              public void onLoadingStarted(String s, View view) {
              }

              @Override
              public void onLoadingFailed(String s, View view, FailReason failReason) {
                myClusterMarkerTargets.remove(pm_Cluster);

              }

              @Override
              public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                BitmapDrawable bd = null;
                if (bitmap != null) {
                  if (Utils.hasHoneycomb()) {
                    bd = new BitmapDrawable(getResources(), bitmap);
                  } else {
                    bd = new RecyclingBitmapDrawable(getResources(), bitmap);
                  }
                }

                bd.setBounds(0, 0, mDimension, mDimension);
                profilePhotos.add(bd);

                final MultiDrawable multiDrawable = new MultiDrawable(profilePhotos);
                multiDrawable.setBounds(0, 0, mDimension, mDimension);
                mClusterImageView.setImageDrawable(multiDrawable);

                pm_Cluster.myIcon_cluster = mClusterIconGenerator.makeIcon(String.valueOf(clustersize));

                if(pm_Cluster.myIcon_cluster != null && pm_Cluster.myMarker != null){
                  try{
                    pm_Cluster.myMarker.setIcon(BitmapDescriptorFactory.fromBitmap(pm_Cluster.myIcon_cluster));
                  }catch(IllegalArgumentException e){
                    Log.e(this.getClass().getSimpleName(), e.toString());
                  }
                }

                myClusterMarkerTargets.remove(pm_Cluster);

              }

              @Override
              public void onLoadingCancelled(String s, View view) {
                myClusterMarkerTargets.remove(pm_Cluster);
              }
            }
        );

        i++;
      }
    }

    /**
     * A SimpleImageLoadingListener that keeps the image view from onLoadingStarted in a public
     * field.
     */
    class HardRefSimpleImageLoadingListener extends SimpleImageLoadingListener{
      public ImageView mView;
      @Override
      public void onLoadingStarted(String imageUri, View view) {
        mView = (ImageView)view;
      }
    }

    /**
     * Pairs a marker with its own image view, which serves as the loader's display target. That
     * view uses the same size and padding as the shared item view, and myIcon_clusterItem holds
     * the last icon generated for the marker.
     */
    class ClusterItemMarkerTarget {
      Bitmap myIcon_clusterItem;
      ImageView myClusterItemImageView;
      Marker mMarker;

      public ClusterItemMarkerTarget(Marker marker) {
        mMarker = marker;
        myClusterItemImageView = new ImageView(getApplicationContext());
        myClusterItemImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
        int padding = (int) getResources().getDimension(R.dimen.custom_profile_padding);
        myClusterItemImageView.setPadding(padding, padding, padding, padding);
      }
    }

    /**
     * Pairs a cluster marker with the icon last generated for it. Each instance inflates its own
     * copy of the multi_profile layout for its image view.
     */
    class ClusterMarkerTarget{
      Bitmap myIcon_cluster;
      ImageView myClusterImageView;
      Marker myMarker;

      public ClusterMarkerTarget(Marker marker, Cluster<RombonganTracking> cluster){
        this.myMarker = marker;
        myClusterImageView = (ImageView) getLayoutInflater()
            .inflate(R.layout.multi_profile, null).findViewById(R.id.image);
      }
    }
  }

  /**
   * Replaces the group's stored trackings with the fetched list. All rows for idRombongan are
   * deleted and each tracking is inserted on a pool thread. onPostExecute then runs on the main
   * thread and starts loadRombonganInfo, so the map is redrawn from the stored rows.
   */
  private class SaveRombonganInfo extends AsyncTask<Void, Void, Void> {
    private ArrayList<RombonganTracking> mRombonganTracking;
    private TrackingContract trackingContract;

    public SaveRombonganInfo(Activity activity, ArrayList<RombonganTracking> trackings) {
      mRombonganTracking = trackings;
      trackingContract = new TrackingContract();
    }

    @Override protected Void doInBackground(Void... params) {
      // The delete runs even for an empty list, so an empty reply leaves no stored rows for the
      // group.
      int delete = trackingContract.deleteRow(db, idRombongan);

      if (mRombonganTracking.size() > 0) {
        Log.d(TAG, "delete rombongan info: " + delete);
        Log.d(TAG, "rombongan info size: " + mRombonganTracking.size());

        for (int i=0; i<mRombonganTracking.size(); i++) {
          trackingContract.insert(db, mRombonganTracking.get(i));
        }

        // RESULT_OK is set only when at least one tracking was inserted. An empty list leaves the
        // result unchanged.
        setResult(RESULT_OK);
      }

      return null;
    }

    @Override protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);

      loadRombonganInfo();
    }
  }

  /**
   * Fills cluster info windows with the marker's title and snippet. Cluster markers get a title
   * such as "7 orang" from onBeforeClusterRendered.
   */
  class CustomInfoWindowClusterAdapter implements GoogleMap.InfoWindowAdapter {
    private final View mContents;

    CustomInfoWindowClusterAdapter() {
      mContents = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
      // Returning null keeps the map's default frame, and the map then asks getInfoContents for
      // the inner view.
      return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
      // One view inflated in the constructor is refilled for every marker. The map renders it to
      // an image each time a window opens, so reuse does not mix windows.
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

  /**
   * Fills member info windows, treating a null title or snippet as empty text.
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
        final int MAX_LENGTH_SNIPPER = 75;
        String snippetText1 = snippet;

        // Snippets longer than 75 characters are cut and given a " ..." suffix. An 80-character
        // snippet becomes its first 75 characters plus the suffix, 79 characters in all.
        if (snippetText1.length() > MAX_LENGTH_SNIPPER) {
          snippetText1 = snippetText1.substring(0, MAX_LENGTH_SNIPPER) + " ...";
        }

        snippetUi1.setText(snippetText1);
      } else {
        snippetUi1.setText("");
      }
    }
  }

}
