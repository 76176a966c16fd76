/*
 * Shows location statistics for a city in six tabs (Berita, Lalin, Cuaca, Emosi, Bencana, Umum),
 * with one list per category. onCreate reads the city name and coordinates from the launching
 * intent. It gives each tab its own StatistikAdapter and a factory that makes the tab's ListView
 * on demand. It then registers StatisticReceiver for MapAPIServices.RECEIVER_STATISTIK_UPDATE, and
 * only after that asks MapAPIServices for all six categories. Each reply comes back as a local
 * broadcast carrying a category, a string list and a total, which the receiver stores in
 * mapStatistic and hands to that category's adapter. onDestroy unregisters the receiver.
 */
package com.gallador.mobile.pandumudikpreview;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.gallador.mobile.pandumudikpreview.adapter.StatistikAdapter;
import com.gallador.mobile.pandumudikpreview.services.MapAPIServices;
import com.gallador.mobile.pandumudikpreview.util.IconSelector;

import java.util.ArrayList;
import java.util.HashMap;

public class StatisticActivity extends AppCompatActivity {

    /**
     * Kept as a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private StatisticReceiver myStatReceiver;
    private TextView cityTV;
    /**
     * Each list is created inside its tab's content factory, so these fields stay null until
     * TabHost asks for that tab's content.
     */
    private ListView newsList, lalinList, cuacaList, emoList, bencanaList, umumList;

    /**
     * The adapters are built in onCreate before any tab content exists. This lets the receiver
     * refresh a category whose ListView has not been created yet; the list shows that data once
     * the adapter is attached.
     */
    private StatistikAdapter adapterNews;
    private StatistikAdapter adapterLalin;
    private StatistikAdapter adapterCuaca;
    private StatistikAdapter adapterEmotion;
    private StatistikAdapter adapterBencana;
    private StatistikAdapter adapterUmum;

    private ProgressBar progressBar;

    /**
     * Coordinates stay in the string form they arrive in and are passed unchanged to every request
     * in getDatas.
     */
    private String lat,lng;

    /**
     * Latest list per category key, as delivered by the receiver; a second broadcast for the same
     * category replaces the first.
     */
    private HashMap<String, ArrayList<String>> mapStatistic = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_map_statistik);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        cityTV  = (TextView) findViewById(R.id.textview_kota);

        // The city is only displayed, while lat and lng are kept for the requests in getDatas.
        String city = getIntent().getStringExtra("city");
        lat = getIntent().getStringExtra("lat");
        lng = getIntent().getStringExtra("lng");
        cityTV.setText(city);

        TabHost mTabHost = (TabHost) findViewById(R.id.statistikTabHost);
        // setup() must run before addTab when the TabHost comes from a layout rather than from a
        // TabActivity.
        mTabHost.setup();
        mTabHost.setHorizontalScrollBarEnabled(true);

        // One ProgressBar, shown in the tabs' content frame, is the empty view of every list. The
        // first broadcast of any category hides it for all tabs, even those still waiting.
        progressBar = new ProgressBar(this);
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        mTabHost.getTabContentView().addView(progressBar);

        // The key "news" matches both the request in getDatas and the receiver's case, which is
        // how replies reach this adapter; the tab icon is looked up with "statistik" instead.
        adapterNews = new StatistikAdapter(getApplicationContext(),"news",0);
        TabHost.TabSpec newsSpec =  mTabHost.newTabSpec("News");
        newsSpec.setIndicator("Berita", getResources().getDrawable(IconSelector.getIconKejadian("statistik")));
        // TabHost calls this when the tab's content is first needed; the new list shares the
        // single progressBar as its empty view.
        TabHost.TabContentFactory newsFactory = new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String s) {
                newsList = new ListView(StatisticActivity.this);
                newsList.setEmptyView(progressBar);
                newsList.setAdapter(adapterNews);
                return newsList;
            }
        };
        newsSpec.setContent(newsFactory);
        mTabHost.addTab(newsSpec);

        adapterLalin = new StatistikAdapter(getApplicationContext(),"lalin",0);
        TabHost.TabSpec lalinSpec =  mTabHost.newTabSpec("Lalin");
        lalinSpec.setIndicator("Lalin", getResources().getDrawable(IconSelector.getIconKejadian("lalin")));
        TabHost.TabContentFactory lalinFactory = new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String s) {
                lalinList = new ListView(StatisticActivity.this);
                lalinList.setEmptyView(progressBar);
                lalinList.setAdapter(adapterLalin);
                return lalinList;
            }
        };
        lalinSpec.setContent(lalinFactory);
        mTabHost.addTab(lalinSpec);

        adapterCuaca = new StatistikAdapter(getApplicationContext(),"cuaca",0);
        TabHost.TabSpec cuacaSpec =  mTabHost.newTabSpec("Cuaca");
        cuacaSpec.setIndicator("Cuaca", getResources().getDrawable(IconSelector.getIconKejadian("cuaca")));
        TabHost.TabContentFactory cuacaFactory = new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String s) {
                cuacaList = new ListView(StatisticActivity.this);
                cuacaList.setEmptyView(progressBar);
                cuacaList.setAdapter(adapterCuaca);
                return cuacaList;
            }
        };
        cuacaSpec.setContent(cuacaFactory);
        mTabHost.addTab(cuacaSpec);

        adapterEmotion = new StatistikAdapter(getApplicationContext(),"emotion",0);
        TabHost.TabSpec emoSpec =  mTabHost.newTabSpec("Emosi");
        emoSpec.setIndicator("Emosi", getResources().getDrawable(IconSelector.getIconKejadian("emotion")));
        TabHost.TabContentFactory emoFactory = new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String s) {
                emoList = new ListView(StatisticActivity.this);
                emoList.setEmptyView(progressBar);
                emoList.setAdapter(adapterEmotion);
                return emoList;
            }
        };
        emoSpec.setContent(emoFactory);
        mTabHost.addTab(emoSpec);

        adapterBencana = new StatistikAdapter(getApplicationContext(),"bencana",0);
        TabHost.TabSpec bencanaSpec =  mTabHost.newTabSpec("Bencana");
        bencanaSpec.setIndicator("Bencana", getResources().getDrawable(IconSelector.getIconKejadian("bencana")));
        TabHost.TabContentFactory bencanaFactory = new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String s) {
                bencanaList = new ListView(StatisticActivity.this);
                bencanaList.setEmptyView(progressBar);
                bencanaList.setAdapter(adapterBencana);
                return bencanaList;
            }
        };
        bencanaSpec.setContent(bencanaFactory);
        mTabHost.addTab(bencanaSpec);

        adapterUmum = new StatistikAdapter(getApplicationContext(),"umum",0);
        TabHost.TabSpec umumSpec =  mTabHost.newTabSpec("Umum");
        umumSpec.setIndicator("Umum", getResources().getDrawable(IconSelector.getIconKejadian("umum")));
        TabHost.TabContentFactory umumFactory = new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String s) {
                umumList = new ListView(StatisticActivity.this);
                // The second setEmptyView call replaces the first, so this list's empty view is
                // the "Tidak ada data" text view rather than the shared progress bar.
                umumList.setEmptyView(progressBar);
                TextView empty = new TextView(StatisticActivity.this);
                empty.setText("Tidak ada data");
                umumList.setEmptyView(empty);
                umumList.setAdapter(adapterUmum);
                return umumList;
            }
        };
        umumSpec.setContent(umumFactory);
        mTabHost.addTab(umumSpec);

        myStatReceiver = new StatisticReceiver();
        IntentFilter intentFilter = new IntentFilter(MapAPIServices.RECEIVER_STATISTIK_UPDATE);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before getDatas sends the requests, so no reply can be broadcast while
        // nothing is listening.
        LocalBroadcastManager.getInstance(this).registerReceiver(myStatReceiver, intentFilter);

        getDatas();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate closes this screen; the item is still passed on to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onCreate that stopped before the receiver was created.
        if(myStatReceiver!=null) { LocalBroadcastManager.getInstance(this).unregisterReceiver(myStatReceiver); }
    }

    /**
     * Requests all six categories at once. The key "emotion" is what the receiver's switch
     * matches; the Emosi tab and its adapter use the same key.
     */
    private void getDatas() {
        // Six separate requests with the same coordinates. Each answer arrives as its own
        // broadcast and is routed by category in StatisticReceiver, so the tabs fill
        // independently.
        MapAPIServices service = new MapAPIServices(getApplicationContext());
        service.getStatisticPOI(lat,lng,"emotion");
        service.getStatisticPOI(lat,lng,"lalin");
        service.getStatisticPOI(lat,lng,"cuaca");
        service.getStatisticPOI(lat,lng,"news");
        service.getStatisticPOI(lat,lng,"bencana");
        service.getStatisticPOI(lat,lng,"umum");
    }

    @SuppressLint("Instantiatable")
    public class StatisticReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            progressBar.setVisibility(View.GONE);
            ArrayList<String> data = intent.getStringArrayListExtra("list");
            String category = intent.getStringExtra("category");
            // total defaults to 0 when the broadcast leaves it out. It is passed to the adapter
            // alongside the list and is not derived from the list size.
            int total = intent.getIntExtra("total",0);
            if(mapStatistic.containsKey(category))
                mapStatistic.remove(category);
            mapStatistic.put(category,data);
            // Example: category "cuaca" with three strings and total 12 stores that list under
            // "cuaca" and calls adapterCuaca.refreshData(list, 12). A category outside the six
            // keys is still stored in mapStatistic but reaches no adapter.
            switch (category) {
                case "lalin":
                    adapterLalin.refreshData(data,total);
                    break;
                case "cuaca":
                    adapterCuaca.refreshData(data,total);
                    break;
                case "news":
                    adapterNews.refreshData(data,total);
                    break;
                case "bencana":
                    adapterBencana.refreshData(data,total);
                    break;
                case "emotion":
                    adapterEmotion.refreshData(data,total);
                    break;
                case "umum":
                    adapterUmum.refreshData(data,total);
                    break;
            }
        }
    }


}
