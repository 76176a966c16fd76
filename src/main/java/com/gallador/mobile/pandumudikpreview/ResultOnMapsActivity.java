/*
 * Shows a place search's results as clustered markers on a Google map and keeps paging more in.
 * onCreate reads the list and the paging state from the intent and registers TempatPOIReceiver for
 * CariTempatServices' ACTION_GET_TEMPAT broadcasts. The map arrives later, in onMapReady, which
 * draws every place held so far. The load-more item calls loadMore, which asks the service for the
 * next page; the receiver then appends that page to listPOI and to the clusters and updates the
 * paging state. isLoading links the two halves: it is set when a page is asked for and cleared
 * when a broadcast comes.
 */
package com.gallador.mobile.pandumudikpreview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.gallador.db.model.TempatPOI;
import com.gallador.mobile.pandumudikpreview.services.CariTempatServices;
import com.gallador.mobile.pandumudikpreview.util.TempatPOIRenderer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;

/**
 * The results of a place search on a map, opened from ResultCariTempatActivity with its list and
 * its paging state. Places are clustered markers (TempatPOIRenderer); a place's info window opens
 * its detail, a cluster zooms in. While more pages remain, "Muat lagi" asks CariTempatServices for
 * the next one as the list does.
 */
public class ResultOnMapsActivity extends AppCompatActivity implements OnMapReadyCallback,
        ClusterManager.OnClusterClickListener<TempatPOI>, ClusterManager.OnClusterItemInfoWindowClickListener<TempatPOI> {

    private GoogleMap mMap;
    /**
     * Null until onMapReady, so the receiver checks it before adding a page.
     */
    private ClusterManager<TempatPOI> mClusterManager;
    /**
     * All places received so far, including pages that came before the map was ready.
     */
    private ArrayList<TempatPOI> listPOI;
    private TempatPOIReceiver poiReceiver;
    /**
     * Null until onCreateOptionsMenu runs.
     */
    private MenuItem loadMoreMenu;

    /**
     * Token of the next page for categories other than WISATA; null or empty means none is left.
     */
    private String nextPage;
    private String category;
    private String latitude;
    private String longitude;
    /**
     * Next WISATA page to ask for; -1, which is also the default when the extra is absent, means
     * none is left.
     */
    private int page;
    private String level;
    private String city;
    /**
     * Passed on to the renderer and to the detail screen; 1 when the extra is absent.
     */
    private int type;
    private String provinceId;
    /**
     * True from a load-more tap until the next ACTION_GET_TEMPAT broadcast; while it is false the
     * receiver drops broadcasts.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_on_maps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        listPOI = intent.getParcelableArrayListExtra("list");
        nextPage = intent.getStringExtra("next_token");
        category = intent.getStringExtra("category");
        latitude = intent.getStringExtra("latitude");
        longitude = intent.getStringExtra("longitude");
        page = intent.getIntExtra("page", -1);
        level = intent.getStringExtra("level");
        city = intent.getStringExtra("city");
        type = intent.getIntExtra("type", 1);
        provinceId = intent.getStringExtra("province_id");

        // With category X and city Y the title is "X Y"; a null or empty city leaves just X.
        setTitle(city != null && !city.equals("") ? category + " " + city : category);

        poiReceiver = new TempatPOIReceiver();
        // Registered here and unregistered in onDestroy, so a reply can arrive at any time between
        // the two, even before the map is ready.
        registerReceiver(poiReceiver, new IntentFilter(CariTempatServices.ACTION_GET_TEMPAT));

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_result_cari_tempat)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setRotateGesturesEnabled(false);

        mClusterManager = new ClusterManager<TempatPOI>(this, mMap);
        mClusterManager.setRenderer(new TempatPOIRenderer(this, this, mMap, mClusterManager, getSupportFragmentManager(), type));
        // The cluster manager takes the camera, marker and info-window events so it can recluster
        // on zoom and pass clicks to the two listeners set below.
        mMap.setOnCameraChangeListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);

        // The search's position: the device or the chosen city's centre.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)), 12));
        // Adds listPOI, so pages received before the map was ready are drawn too.
        mClusterManager.addItems(listPOI);
        mClusterManager.cluster();
    }

    @Override
    public boolean onClusterClick(Cluster<TempatPOI> cluster) {
        // Zooms two levels in on the cluster, e.g. from 12 to 14; returning true marks the click
        // as handled.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), mMap.getCameraPosition().zoom + 2));
        return true;
    }

    @Override
    public void onClusterItemInfoWindowClick(TempatPOI poi) {
        Intent i = new Intent(this, DetailTempatActivity.class);
        // The cast picks the Parcelable overload of putExtra.
        i.putExtra("poi", (Parcelable) poi);
        i.putExtra("type", type);
        startActivity(i);
    }

    /** WISATA pages by number (-1: none left); the others by the token of the next page. */
    private boolean hasMore() {
        // E.g. WISATA with page 3 has more and with page -1 has none; another category with a null
        // or empty token has none.
        return "WISATA".equals(category) ? page != -1 : nextPage != null && !nextPage.equals("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_result_on_maps, menu);
        loadMoreMenu = menu.findItem(R.id.action_load_more);
        // The item is hidden when no page is left.
        loadMoreMenu.setVisible(hasMore());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_load_more) {
            // A tap while a page is pending only asks the user to wait, so at most one request
            // from here is outstanding.
            if (isLoading) {
                Snackbar.make(findViewById(android.R.id.content), "Mohon tunggu sebentar", Snackbar.LENGTH_LONG).show();
            } else {
                // Set before asking, so the receiver accepts the reply.
                isLoading = true;
                loadMore();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The next page, asked as ResultCariTempatActivity asks for it. */
    private void loadMore() {
        Bundle bundle = new Bundle();
        bundle.putString(CariTempatServices.Field.Latitude.toString(), latitude);
        bundle.putString(CariTempatServices.Field.Longitude.toString(), longitude);
        bundle.putString(CariTempatServices.Field.City.toString(), city);
        // WISATA pages by number and sends level and province; other categories send the next-page
        // token and the category.
        if ("WISATA".equals(category)) {
            bundle.putInt(CariTempatServices.Field.Page.toString(), page);
            bundle.putString(CariTempatServices.Field.Level.toString(), level);
            bundle.putString(CariTempatServices.Field.Province_Id.toString(), provinceId);
            CariTempatServices.startService(getApplicationContext(), CariTempatServices.Action.GetPOIWisata, bundle);
        } else {
            bundle.putString(CariTempatServices.Field.Next_Page.toString(), nextPage);
            bundle.putString(CariTempatServices.Field.Category.toString(), category);
            CariTempatServices.startService(getApplicationContext(), CariTempatServices.Action.GetNextPOIs1, bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(poiReceiver);
    }

    /** A page asked for here: its places join the map. */
    public class TempatPOIReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any broadcast that arrives while this screen has no page pending.
            if (!isLoading) {
                return;
            }
            // Cleared before the failure check, so after a failure the user can tap again.
            isLoading = false;
            if (intent.getBooleanExtra("fail", false)) {
                Snackbar.make(findViewById(android.R.id.content), R.string.empty_view_berita_list_failure, Snackbar.LENGTH_LONG).show();
                return;
            }
            ArrayList<TempatPOI> more = intent.getParcelableArrayListExtra("list");
            if ("WISATA".equals(category)) {
                // A full page of 20 means more may follow, so page 2 becomes 3; a page of 19 or
                // fewer sets -1, which hides the item.
                page = more.size() == 20 ? page + 1 : -1;
            } else {
                // A null or empty token ends the paging.
                nextPage = intent.getStringExtra("next_token");
            }
            // Kept in listPOI too, so onMapReady draws this page if the map was not ready yet.
            listPOI.addAll(more);
            if (mClusterManager != null) {
                mClusterManager.addItems(more);
                mClusterManager.cluster();
            }
            if (loadMoreMenu != null) {
                loadMoreMenu.setVisible(hasMore());
            }
        }
    }
}
