/*
 * Shows a list of places for one category near a given position, fetched in the background by
 * CariTempatServices and delivered back through a broadcast. onCreate reads the launch extras,
 * looks up the category's Tempat row in the local database and starts one of three service
 * actions, chosen by the Tempat type and by whether the category is WISATA. TempatPOIReceiver
 * merges each delivered batch into the static listPOI, updates the paging state (nextPage, page)
 * and clears isLoading. Scrolling to the end then calls refreshData for the next batch, and the
 * refresh menu item repeats the first request after a failed load.
 */
package com.gallador.mobile.pandumudikpreview;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.TempatContract;
import com.gallador.db.model.Tempat;
import com.gallador.db.model.TempatPOI;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.pandumudikpreview.adapter.ResultCariTempatAdapter;
import com.gallador.mobile.pandumudikpreview.services.CariTempatServices;

import java.util.ArrayList;

public class ResultCariTempatActivity extends AppCompatActivity {

    private ListView listView;
    /**
     * Static, so it is shared by every instance of this activity; onCreate replaces it with a
     * fresh list, and the receiver may swap in the received list object when this one is empty.
     */
    private static ArrayList<TempatPOI> listPOI = new ArrayList<>();
    private ResultCariTempatAdapter resultCariTempatAdapter;
    private TempatPOIReceiver poiReceiver;
    private FloatingActionButton showOnMapButton;

    private String city;
    private String latitude;
    private String longitude;
    private String category;
    /**
     * An empty string means no further page can be requested. For WISATA it is forced to the
     * marker "wisata", and paging follows page instead; for other categories it holds the
     * next_token from the last broadcast.
     */
    private String nextPage = "";
    /**
     * Page number sent with WISATA requests, starting at 1; the receiver sets it to -1 once a
     * batch comes back short, which stops further paging.
     */
    private int page = 1;
    private String level = "";
    /**
     * Starts true, so scroll paging and the map button both wait until the first batch has
     * arrived.
     */
    private boolean isLoading = true;
    private String cityId;
    private String provinceId;
    private ProgressBar progressBar;
    private TextView emptyView;
    private MenuItem reloadMenu;
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_cari_tempat);
        // Writable database from DatabaseHelper, opened with the contracts registered in
        // RegisterTable; used here only for the getTempatByName lookups.
        db = DatabaseHelper.getInstance(this, RegisterTable.getInstance().getContracts()).getWritableDatabase();

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        // Replaces the static list so that results left by an earlier instance are not shown in
        // this one.
        listPOI = new ArrayList<>();

        resultCariTempatAdapter = new ResultCariTempatAdapter(this, listPOI);

        listView = (ListView) findViewById(R.id.listview_result_cari_tempat);
        listView.setAdapter(resultCariTempatAdapter);

        emptyView = (TextView) findViewById(R.id.empty_list_TV);
        emptyView.setText("Tidak ada data");

        // progress bar
        progressBar = new ProgressBar(this);
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressBar.setIndeterminate(true);
        // While the list is empty the spinner serves as its empty view; the receiver later swaps
        // in emptyView, so a finished load with no rows shows the text instead.
        listView.setEmptyView(progressBar);

        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        // The spinner is not part of the layout, so it is added to the content root; the
        // FrameLayout params with Gravity.CENTER centre it there.
        root.addView(progressBar);

        poiReceiver = new TempatPOIReceiver();
        // The receiver is registered before any service call below, so a reply cannot arrive
        // before anything is listening. The action string and the default category must match the
        // broadcast sent by the service.
        IntentFilter intentFilter = new IntentFilter("com.gallador.mobile.pandumudikview.CariTempatServices.getTempat");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(poiReceiver, intentFilter);

        // The launcher must pass these extras; category is dereferenced a few lines below, so it
        // must be present.
        Bundle args = intent.getExtras();
        city = args.getString("city");
        latitude = args.getString("latitude");
        longitude = args.getString("longitude");
        category = args.getString("category");
        level = args.getString("level");
        cityId = args.getString("city_id");
        provinceId = args.getString("province_id");

        Log.e("category", category);

        TempatContract tempatContract = new TempatContract();
        // The lookup uses the category exactly as passed, before it is upper-cased. The result is
        // final because the click listeners read its type later.
        final Tempat tempat = tempatContract.getTempatByName(db, category);

        // Upper-cased so that the "WISATA" checks here, in refreshData and in the receiver match
        // whatever case the caller used.
        category = category.toUpperCase();

        // Type 2 goes to GetPOIWisata or GetServerPOI1, and any other type goes to GetGooglePOI1.
        if (tempat.getTempatType() == 2) {
            // add params for services
            if (category.equals("WISATA")) {
                Bundle bundle = new Bundle();
                bundle.putString(CariTempatServices.Field.Latitude.toString(), latitude);
                bundle.putString(CariTempatServices.Field.Longitude.toString(), longitude);
                bundle.putInt(CariTempatServices.Field.Page.toString(), page);
                bundle.putString(CariTempatServices.Field.Level.toString(), level);
                bundle.putString(CariTempatServices.Field.City.toString(), city);
                bundle.putString(CariTempatServices.Field.Province_Id.toString(), provinceId);
                CariTempatServices.startService(getApplicationContext(), CariTempatServices.Action.GetPOIWisata, bundle);

                // Set to a non-empty marker so the scroll listener's nextPage check passes; for
                // WISATA, paging actually runs on page.
                nextPage = "wisata";
            } else {
                Bundle bundle = new Bundle();
                bundle.putString(CariTempatServices.Field.Latitude.toString(), latitude);
                bundle.putString(CariTempatServices.Field.Longitude.toString(), longitude);
                bundle.putString(CariTempatServices.Field.Level.toString(), level);
                bundle.putString(CariTempatServices.Field.City_Id.toString(), cityId);
                // Unlike the other two requests, the Category field carries the Tempat id here
                // rather than the category name.
                bundle.putString(CariTempatServices.Field.Category.toString(), tempat.getTempatId());
                CariTempatServices.startService(getApplicationContext(), CariTempatServices.Action.GetServerPOI1, bundle);
            }

            // The google_label view is left visible only on the GetGooglePOI1 path.
            findViewById(R.id.google_label).setVisibility(View.INVISIBLE);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(CariTempatServices.Field.City.toString(), city);
            bundle.putString(CariTempatServices.Field.Category.toString(), category);
            bundle.putString(CariTempatServices.Field.Latitude.toString(), latitude);
            bundle.putString(CariTempatServices.Field.Longitude.toString(), longitude);

            CariTempatServices.startService(getApplicationContext(), CariTempatServices.Action.GetGooglePOI1, bundle);
        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TempatPOI poi = (TempatPOI) resultCariTempatAdapter.getItem(position);

                Log.e("result cari tempat", "on item click " + poi.getTempatName());

                Intent i = new Intent(ResultCariTempatActivity.this, DetailTempatActivity.class);
                i.putExtra("poi", (Parcelable) poi);
                // The Tempat type is forwarded so the detail screen receives the same type value
                // that chose the request path here.
                i.putExtra("type", tempat.getTempatType());
                startActivity(i);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                int threshold = 1;
                int count = listView.getCount();

                if (scrollState == SCROLL_STATE_IDLE) {
                    // With a threshold of 1 this fires once the last row is visible: with 20 rows,
                    // a last visible position of 19 meets 19 >= 20 - 1.
                    if (listView.getLastVisiblePosition() >= count - threshold) {

                        // Paging stops when a non-WISATA reply carried no token, or when a WISATA
                        // batch came back short (page is -1); in both cases the user is told there
                        // is no new data.
                        if (!nextPage.equals("") && page != -1) {
                            // Setting isLoading before the request keeps repeated idle events from
                            // sending duplicate requests; only a successful broadcast clears it.
                            if (!isLoading) {
                                isLoading = true;
                                refreshData();
                            }
                        } else {
                            Snackbar.make(findViewById(android.R.id.content), "Tidak ada data baru", Snackbar.LENGTH_LONG).show();
                        }
                    }
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        showOnMapButton = (FloatingActionButton) findViewById(R.id.action_map);
        showOnMapButton.setVisibility(View.GONE);
        showOnMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoading) {
                    Snackbar.make(findViewById(android.R.id.content), "Mohon tunggu sebentar", Snackbar.LENGTH_LONG).show();
                } else {
                    if (listPOI.isEmpty()) {
                        Snackbar.make(findViewById(android.R.id.content), "Tidak ada data", Snackbar.LENGTH_LONG).show();
                    } else {
                        Intent i = new Intent(ResultCariTempatActivity.this, ResultOnMapsActivity.class);
                        // The list is passed together with the paging state, so the map screen
                        // gets the same token, page, level and location that this screen would use
                        // for the next request.
                        i.putParcelableArrayListExtra("list", listPOI);
                        i.putExtra("next_token", nextPage);
                        i.putExtra("category", category);
                        i.putExtra("latitude", latitude);
                        i.putExtra("longitude", longitude);
                        i.putExtra("page", page);
                        i.putExtra("level", level);
                        i.putExtra("city", city);
                        i.putExtra("type", tempat.getTempatType());
                        i.putExtra("province_id", provinceId);
                        startActivity(i);
                    }
                }
            }
        });


        String title = category;
        // Any category containing "bus" is shown under a fixed title, so the raw category name
        // does not appear.
        if (title.toLowerCase().contains("bus")) {
            title = "TERMINAL BUS";
        }

        if (city != null && !city.equals("")) {
            setTitle(title + " " + city);
        } else {
            setTitle(title);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver registered in onCreate, so no broadcast reaches this activity
        // after it is destroyed.
        if (poiReceiver != null) {
            unregisterReceiver(poiReceiver);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_result_cari_tempat, menu);
        reloadMenu = menu.findItem(R.id.action_refresh);
        // Hidden by default; the receiver shows it only when a load failed and the list is still
        // empty.
        reloadMenu.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        if (id == R.id.action_refresh) {
            // The spinner is shown directly because the list's empty view is emptyView by now, so
            // the empty list no longer displays the spinner on its own.
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            showOnMapButton.setVisibility(View.GONE);

            TempatContract tempatContract = new TempatContract();
            // The category is already upper-case here, so this lookup uses a differently cased
            // name than the one in onCreate.
            Tempat tempat = tempatContract.getTempatByName(db, category);

            // Repeats the same routing as onCreate, using the current page and the same extras.
            if (tempat.getTempatType() == 2) {
                // add params for services
                if (category.equals("WISATA")) {
                    Bundle bundle = new Bundle();
                    bundle.putString(CariTempatServices.Field.Latitude.toString(), latitude);
                    bundle.putString(CariTempatServices.Field.Longitude.toString(), longitude);
                    bundle.putInt(CariTempatServices.Field.Page.toString(), page);
                    bundle.putString(CariTempatServices.Field.Level.toString(), level);
                    bundle.putString(CariTempatServices.Field.City.toString(), city);
                    bundle.putString(CariTempatServices.Field.Province_Id.toString(), provinceId);
                    CariTempatServices.startService(getApplicationContext(), CariTempatServices.Action.GetPOIWisata, bundle);

                    nextPage = "wisata";
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(CariTempatServices.Field.Latitude.toString(), latitude);
                    bundle.putString(CariTempatServices.Field.Longitude.toString(), longitude);
                    bundle.putString(CariTempatServices.Field.Level.toString(), level);
                    bundle.putString(CariTempatServices.Field.City_Id.toString(), cityId);
                    bundle.putString(CariTempatServices.Field.Category.toString(), tempat.getTempatId());
                    CariTempatServices.startService(getApplicationContext(), CariTempatServices.Action.GetServerPOI1, bundle);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString(CariTempatServices.Field.City.toString(), city);
                bundle.putString(CariTempatServices.Field.Category.toString(), category);
                bundle.putString(CariTempatServices.Field.Latitude.toString(), latitude);
                bundle.putString(CariTempatServices.Field.Longitude.toString(), longitude);

                CariTempatServices.startService(getApplicationContext(), CariTempatServices.Action.GetGooglePOI1, bundle);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the next batch. WISATA sends the current page number; every other category sends
     * GetNextPOIs1 with the nextPage token and the category name, whatever the Tempat type.
     */
    private void refreshData() {
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        showOnMapButton.setVisibility(View.GONE);

        if (category.equals("WISATA")) {
            Bundle bundle = new Bundle();
            bundle.putString(CariTempatServices.Field.Latitude.toString(), latitude);
            bundle.putString(CariTempatServices.Field.Longitude.toString(), longitude);
            bundle.putInt(CariTempatServices.Field.Page.toString(), page);
            bundle.putString(CariTempatServices.Field.Level.toString(), level);
            bundle.putString(CariTempatServices.Field.City.toString(), city);
            bundle.putString(CariTempatServices.Field.Province_Id.toString(), provinceId);
            CariTempatServices.startService(getApplicationContext(), CariTempatServices.Action.GetPOIWisata, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(CariTempatServices.Field.Latitude.toString(), latitude);
            bundle.putString(CariTempatServices.Field.Longitude.toString(), longitude);
            bundle.putString(CariTempatServices.Field.Next_Page.toString(), nextPage);
            bundle.putString(CariTempatServices.Field.Category.toString(), category);
            bundle.putString(CariTempatServices.Field.City.toString(), city);

            CariTempatServices.startService(getApplicationContext(), CariTempatServices.Action.GetNextPOIs1, bundle);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @SuppressLint("Instantiatable")
    public class TempatPOIReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // From here on an empty list shows the text view instead of the spinner.
            listView.setEmptyView(emptyView);
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            showOnMapButton.setVisibility(View.GONE);

            boolean connectionFailure = intent.getBooleanExtra("fail", false);

            Log.e("Result cari tempat", "status " + connectionFailure);

            // A failure is shown only when nothing is displayed yet; the message replaces the
            // empty text and the reload item appears. isLoading stays true on this path.
            if (connectionFailure && listPOI.size() == 0) {
                emptyView.setText(getResources().getString(R.string.empty_view_berita_list_failure));

                reloadMenu.setVisible(true);
            } else {

                reloadMenu.setVisible(false);

                ArrayList<TempatPOI> listPoi2 = intent.getParcelableArrayListExtra("list");
                // For non-WISATA categories this token is what refreshData later sends as
                // Next_Page.
                nextPage = intent.getStringExtra("next_token");

                Log.e("Result cari tempat", "data received " + listPoi2.size());

                // Existing rows are kept and the new batch is appended; on the first batch the
                // received list itself becomes listPOI, and the adapter is then refreshed with it.
                if (listPOI.size() > 0) {
                    listPOI.addAll(listPoi2);
                } else {
                    listPOI = listPoi2;
                }

                if (category.equals("WISATA")) {
                    nextPage = "wisata";

                    // A full batch of 20 moves on to the next page, for example from 1 to 2. A
                    // batch of 13 sets page to -1, so the next scroll to the end shows the
                    // no-new-data message.
                    if (listPoi2.size() == 20) {
                        page = page + 1;
                    } else {
                        page = -1;
                    }

                }

                Log.e("Result cari tempat", "POI data " + listPOI.size());
                resultCariTempatAdapter.refreshData(listPOI);

                if (listPOI.size() > 0) {
                    showOnMapButton.setVisibility(View.VISIBLE);
                } else {
                    showOnMapButton.setVisibility(View.GONE);
                }

                // Cleared only after a successful batch, which re-enables both scroll paging and
                // the map button.
                isLoading = false;
            }

        }
    }


}
