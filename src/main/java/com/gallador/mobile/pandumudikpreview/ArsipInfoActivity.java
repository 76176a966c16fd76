/*
 * Shows a user's archived information posts in a list backed by local SQLite, and pages more in
 * from the REQUEST_ARCHIVE API. Local rows are loaded on a HelperInformationMediaThread that is
 * given this activity as its Handler.Callback, and handleMessage case 0 rebuilds the list and
 * adapter from the result. doRequestArsipVolley builds since_id/max_id paging bounds from values
 * kept in SharedPreferences and parses the JSON reply into Information, InformationMedia and one
 * UserAvatar. SaveInfo then inserts the new rows in the background, stores the newest and oldest
 * saved dates as the next bounds, and reloads. Pull-to-refresh asks for newer items, reaching the
 * end of the list asks for older ones, and the clear-all action wipes the rows and the bounds.
 */
package com.gallador.mobile.pandumudikpreview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.InformationContract;
import com.gallador.db.contract.InformationMediaContract;
import com.gallador.db.contract.UserAvatarContract;
import com.gallador.db.model.Information;
import com.gallador.db.model.InformationMedia;
import com.gallador.db.model.UserAvatar;
import com.gallador.db.util.RegisterTable;
import com.gallador.login.session.Session;
import com.gallador.mobile.pandumudikpreview.adapter.ArsipInfoAdapter;
import com.gallador.mobile.pandumudikpreview.ui.DividerItemDecoration;
import com.gallador.mobile.pandumudikpreview.ui.EmptyRecyclerView;
import com.gallador.mobile.pandumudikpreview.util.ArchiveInfoListener;
import com.gallador.mobile.pandumudikpreview.util.AsyncTask;
import com.gallador.mobile.pandumudikpreview.util.CustomDateUtils;
import com.gallador.mobile.pandumudikpreview.util.HelperInformationMediaThread;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArsipInfoActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener, Handler.Callback {

    /**
     * Request code that makes onActivityResult reload the list when the returning activity reports
     * RESULT_OK.
     */
    private static final int REQUEST_UPDATE = 1;
    private static final String TAG = "ArsipInfoActivity";

    EmptyRecyclerView recyclerView;

    /**
     * Two refresh layouts, one around the list and one around the empty view; both call onRefresh,
     * and the request listeners stop whichever spinner is showing, chosen by whether
     * arsipListInformation has items.
     */
    SwipeRefreshLayout swipeContent;

    SwipeRefreshLayout swipeEmpty;

    ArsipInfoAdapter arsipInfoAdapter;
    /**
     * Backing list handed to every adapter built in handleMessage; its contents are replaced in
     * place, and the click listener reads it by adapter position.
     */
    ArrayList<Information> arsipListInformation;

    /**
     * Keeps two paging bounds per install: pref_key_timeline_since_id_arsip and
     * pref_key_timeline_max_id_arsip, written by SaveInfo.onPostExecute and cleared by deleteAll;
     * an empty string means nothing has been saved yet.
     */
    SharedPreferences spTimelineArsip;
    /**
     * Writable database opened in onCreate and shared with SaveInfo, which inserts rows and reads
     * the bounds through it.
     */
    private SQLiteDatabase db;

    /**
     * Refreshed on every onScrolled call to test whether the last item is on screen.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * First visible row saved in onPause and scrolled back to in onResume.
     */
    private int lastFirstVisiblePosition;
    /**
     * Set when the end of the list triggers an older-items request and cleared by either request
     * listener, so the trigger fires once until that request finishes.
     */
    private boolean loadingMore = false;
    LinearLayoutManager mLayoutManager;

    /**
     * Overwritten from spTimelineArsip at the start of each request.
     */
    String since_id = "";
    String max_id = "";
    /**
     * Direction codes for doRequestArsipVolley: getTop asks for newer items, getDown for older
     * ones.
     */
    int getTop = 1;
    int getDown = 2;

    /**
     * Sent as user_id in each request and passed to SaveInfo's bound queries.
     */
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arsip_info);

        // The database must be open before loadAll or any request, since SaveInfo writes through
        // db.
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this,
                RegisterTable.getInstance().getContracts());
        db = databaseHelper.getWritableDatabase();

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Session session = Session.getInstance(getApplicationContext());
        userId = session.getUserId();

        recyclerView = (EmptyRecyclerView) findViewById(R.id.arsip_recycler_view);
        swipeContent = (SwipeRefreshLayout) findViewById(R.id.swipe_container_arsip_info);
        swipeEmpty = (SwipeRefreshLayout) findViewById(R.id.swipe_emptyview_arsip_info);
        swipeContent.setOnRefreshListener(this);
        swipeEmpty.setOnRefreshListener(this);

        arsipListInformation = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        recyclerView.setEmptyView(swipeEmpty);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: 5 rows visible, first visible at 15, 20 items in all gives 5 + 15 = 20,
                // which reaches the total and requests older items; the sum also reaches it
                // whenever every item fits on one screen.
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if(!loadingMore && ((visibleItemCount + pastVisiblesItems) >= totalItemCount)){
                    loadingMore = true;
                    Log.d(TAG, "Last Item Reached");
                    doRequestArsipVolley(getDown);
                }
            }
        });

        // doRequestArsipVolley reads its bounds from these preferences, so they are opened before
        // the first request below.
        spTimelineArsip = getSharedPreferences("pref_name_timeline_arsip",
                Context.MODE_PRIVATE);

        // Shows the rows already saved locally while the getTop request fetches newer ones.
        loadAll();
        doRequestArsipVolley(getTop);

    }

    @Override
    protected void onPause() {
        lastFirstVisiblePosition =
                mLayoutManager.findFirstVisibleItemPosition();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mLayoutManager.scrollToPosition(lastFirstVisiblePosition);
        super.onResume();
    }

    /**
     * Reads the whole timeline_berita.json asset into one UTF-8 string, sizing the buffer from
     * available(); returns null if the asset can't be read.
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

    private void populateListArsipInfo(){}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_arsip_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the activity and clear-all starts deleteAll; both still pass the item on to
        // the superclass.
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                finish();
                break;
            case R.id.action_clear_all:
                deleteAll();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(arsipListInformation.size() > 0){
                    doRequestArsipVolley(getTop);
                }else{
                    doRequestArsipVolley(getTop);
                }
            }
        },1000);
    }

    /**
     * Builds the query from the saved bounds and the direction. With nothing saved, getTop sends
     * since_id=0 and max_id=now, and getDown sends since_id=now and max_id=0. With saved since_id
     * 1500 and max_id 1200, getTop sends since_id=1500&max_id=0, and getDown, when now (say 1700)
     * is later than 1200, sends since_id=0&max_id=1200.
     */
    private void doRequestArsipVolley(int direction) {
        String data[] = {""};
        // The same pairs go into param and paramBuilder, but only the string put under AddParams
        // in params is passed to ApiRequest.
        List<NameValuePair> param = new LinkedList<>();
        HashMap<String, String> params = new HashMap<>();

        // Current Unix time in whole seconds, e.g. 1700000000123 ms becomes "1700000000".
        String max_id_temp = String.valueOf(System.currentTimeMillis()/1000);
        max_id = spTimelineArsip
                .getString("pref_key_timeline_max_id_arsip", ""); //min
        since_id = spTimelineArsip
                .getString("pref_key_timeline_since_id_arsip", ""); //max

        StringBuilder paramBuilder = new StringBuilder();

        // Only the saved max_id decides whether this counts as a first request; since_id is not
        // tested.
        if (max_id.equals("")) {
            Log.d(TAG, "pertama kali request");
            if (direction == getTop) {
                param.add(new BasicNameValuePair("since_id", "0"));
                param.add(new BasicNameValuePair("max_id", max_id_temp));
                paramBuilder.append("since_id=0&max_id=").append(max_id_temp);
            } else if (direction == getDown) {
                param.add(new BasicNameValuePair("since_id", max_id_temp));
                param.add(new BasicNameValuePair("max_id", "0"));
                paramBuilder.append("since_id=").append(max_id_temp).append("&max_id=0");
            }
        } else {
            Log.d(TAG, "BUKAN pertama kali request");
            if (direction == getTop) {
                Log.d(TAG, "ngambil terbaru");
                param.add(new BasicNameValuePair("since_id", since_id));
                param.add(new BasicNameValuePair("max_id", "0"));
                paramBuilder.append("since_id=").append(since_id).append("&max_id=0");
            } else if (direction == getDown) {
                Log.d(TAG, "ngambil terlama");
                // Asks for the items up to the oldest saved one, which is earlier than now. max_id
                // must parse as a long, or this throws NumberFormatException.
                if (Long.parseLong(max_id_temp) > Long.parseLong(max_id)) {
                    param.add(new BasicNameValuePair("since_id", "0"));
                    param.add(new BasicNameValuePair("max_id", max_id));
                    paramBuilder.append("since_id=0&max_id=").append(max_id);
                }
            }
        }

        // user_id and page_size are always appended; if the getDown check above fails, no bound
        // pair is added and the query starts with "&user_id=".
        param.add(new BasicNameValuePair("user_id", userId));
        param.add(new BasicNameValuePair("page_size", "10"));

        paramBuilder.append("&user_id=").append(userId).append("&page_size=10");
        String paramString = paramBuilder.toString();
        params.put("AddParams", paramString);

        // Filled by the response listener and handed together to SaveInfo; each request gets its
        // own lists and avatar.
        final ArrayList<Information> informationList = new ArrayList<>();
        final ArrayList<InformationMedia> informationMediaList = new ArrayList<>();
        final UserAvatar userAvatar = new UserAvatar();

        Response.Listener<String> mRequestArchiveResponse = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, "onResponse: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A false status saves nothing, but the finally block still stops the spinner.
                    if (jsonObject.getBoolean("status")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectEach = jsonArray.getJSONObject(i);
                            String infoId = jsonObjectEach.getString("id");
                            String sourceId = jsonObjectEach.getString("source_id");
                            String title = jsonObjectEach.getString("title");
                            String contents = jsonObjectEach.getString("contents");
                            String location_lat = jsonObjectEach.getString("location_lat");
                            String location_lng = jsonObjectEach.getString("location_lng");
                            String report_by = jsonObjectEach.getString("report_by");
                            String reported_time = jsonObjectEach.getString("reported_time");
                            reported_time = CustomDateUtils.createTimestampFromDate(reported_time);
                            String type = jsonObjectEach.getString("type");
                            String published = jsonObjectEach.getString("published");
                            String publish_by = jsonObjectEach.getString("publish_by");
                            String publish_date = jsonObjectEach.getString("publish_date");
                            publish_date = CustomDateUtils.createTimestampFromDate(publish_date);

                            // A coordinate that is empty or the literal "null" stays 0.0; any
                            // other non-numeric text throws NumberFormatException, an
                            // IllegalArgumentException, so the catch below drops the whole page.
                            double lat = 0.00, lng = 0.00;
                            if(location_lat != null && !location_lat.equals("")
                                    && !location_lat.equalsIgnoreCase("null")){
                                lat = Double.parseDouble(location_lat);
                            }
                            if(location_lng != null && !location_lng.equals("")
                                    && !location_lng.equalsIgnoreCase("null")){
                                lng = Double.parseDouble(location_lng);
                            }

                            Information information = new Information();
                            information.setInfoId(infoId);
                            information.setSourceId(sourceId);
                            information.setTitle(title);
                            information.setContents(contents);
                            information.setLocationLat(lat);
                            information.setLocationLng(lng);
                            information.setReportBy(report_by);
                            information.setReportedTime(reported_time);
                            // type and published must be integer text, or the page is dropped the
                            // same way.
                            information.setType(Integer.parseInt(type));
                            information.setPublished(Integer.parseInt(published));
                            information.setPublishBy(publish_by);
                            information.setPublishDate(publish_date);

                            // Items and photos are only collected here; nothing is written until
                            // the loop ends, so any parse error leaves the database untouched.
                            informationList.add(information);
                            JSONArray jsonArrayMedia = jsonObjectEach.getJSONArray("photos");
                            if(jsonArrayMedia.length() > 0){
                                for(int j = 0; j < jsonArrayMedia.length(); j++){
                                    JSONObject objectMedia = jsonArrayMedia.getJSONObject(j);
                                    String infoMediaId = objectMedia.getString("id");
                                    String caption = objectMedia.getString("caption");
                                    String desc = objectMedia.getString("description");
                                    String fileName = objectMedia.getString("file_name");
                                    String filePath = objectMedia.getString("file_path");
                                    String fileThumb = objectMedia.getString("file_thumb");
                                    String typeMedia = objectMedia.getString("type");
                                    String uploadBy = objectMedia.getString("upload_by");
                                    String uploadedTime = objectMedia.getString("uploaded_time");

                                    InformationMedia informationMedia = new InformationMedia();
                                    informationMedia.setInfoId(infoId);
                                    informationMedia.setInfoMediaId(infoMediaId);
                                    informationMedia.setCaption(caption);
                                    informationMedia.setDescription(desc);
                                    informationMedia.setFilePath(filePath);
                                    informationMedia.setFileName(fileName);
                                    informationMedia.setFileThumb(fileThumb);
                                    informationMedia.setType(Integer.parseInt(typeMedia));
                                    informationMedia.setUploadBy(uploadBy);
                                    // offset by index so media of one info keep a distinct, ordered upload time
                                    informationMedia.setUploadTime(String.valueOf(
                                            Long.parseLong(CustomDateUtils
                                                    .createTimestampFromDate(uploadedTime)) - j
                                    ));

                                    // Example: three photos whose converted time is 5000 get 5000,
                                    // 4999 and 4998.
                                    informationMediaList.add(informationMedia);
                                }
                            }
                            // The avatar comes only from the first item, keyed by that item's
                            // report_by; this local userId hides the field of the same name.
                            if(i == 0){
                                JSONObject jsonObjectUser = jsonObjectEach.getJSONObject("user");
                                String userId = report_by;
                                String name = jsonObjectUser.getString("name");

                                String profPic = jsonObjectUser.getString("photo_profile");
                                userAvatar.setUserId(userId);
                                userAvatar.setName(name);
                                userAvatar.setProfPic(profPic);
                            }

                        }

                        // An empty page starts no SaveInfo, so the saved bounds stay as they were.
                        if(jsonArray.length() > 0){
                            new SaveInfo(ArsipInfoActivity.this, informationList,
                                    informationMediaList, userAvatar).execute();
                        }
                    }

                } catch (JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    Log.d(TAG, "finished");
                    if (arsipListInformation.size() > 0) {
                        swipeContent.setRefreshing(false);
                    } else {
                        swipeEmpty.setRefreshing(false);
                    }
                    loadingMore = false;
                }
            }
        };

        Response.ErrorListener mRequestArchiveError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error 2: " + error.toString());
                Log.d(TAG, "finished");

                if (arsipListInformation.size() > 0) {
                    swipeContent.setRefreshing(false);
                } else {
                    swipeEmpty.setRefreshing(false);
                }
                loadingMore = false;
            }
        };

        // Queues the request on the shared Volley queue; the listeners above run later on the main
        // thread.
        ApiRequest mRequestArchiveRequest = ApiRequest.instance(getApplicationContext(),
                mRequestArchiveResponse,
                mRequestArchiveError,
                ApiRequest.APILIST.REQUEST_ARCHIVE,
                params);
        VolleyUtil.getInstance(getApplicationContext())
                .addToRequestQueue(mRequestArchiveRequest);
    }

    private void deleteAll() {
        // The delete runs on a helper thread keyed by this action string, while the preferences
        // are cleared right away without waiting for it.
        HelperInformationMediaThread helperInformationMediaThread =
                new HelperInformationMediaThread(getApplicationContext(), this,
                        "com.gallador.mobile.pandumudikpreview.DELETE_ALL_ARSIP_INFO");
        helperInformationMediaThread.start();
        // The paging bounds go with the rows, so the next refresh starts from the newest page.
        SharedPreferences.Editor editorTimeline = spTimelineArsip.edit().clear();
        editorTimeline.apply();
    }

    private void loadAll() {
        // Called at start, after each save, after a delete message (what 2 or 15) and on a
        // RESULT_OK return; the loaded list comes back in handleMessage case 0.
        HelperInformationMediaThread helperInformationMediaThread = new HelperInformationMediaThread(getApplicationContext(), this, "com.gallador.mobile.pandumudikpreview.LOAD_ARSIP_INFO");
        helperInformationMediaThread.start();
    }

    @Override
    public boolean handleMessage(Message message) {
        Information information;

        switch (message.what) {

            case 0: //arsip
                Log.d(TAG, "Callback: LOAD_ARSIP_INFO");
                // Message code 0 must carry an ArrayList<Information> in obj, or this cast fails.
                ArrayList<Information> result = (ArrayList<Information>) message.obj;
                if (result.size() > 0) {
                    arsipListInformation.clear();
                    for (Information r : result) {
                        information = r;
                        arsipListInformation.add(information);
                    }
                } else {
                    arsipListInformation.clear();
                }
                // A fresh adapter is built on every load rather than notifying the existing one,
                // so scroll position is not kept across reloads.
                arsipInfoAdapter = new ArsipInfoAdapter(arsipListInformation,
                        this, new ArchiveInfoListener() {
                    @Override
                    public void onContentClick(int position) {
                        Information info = arsipListInformation.get(position);
                        Intent intent = new Intent(ArsipInfoActivity.this,
                                PreviewMediaOnlyActivity.class);
                        Log.d(TAG, "onContentClick: mediaType=" + info.getType());
                        Log.d(TAG, "onContentClick: mediaUrl=" + info.getMediaUrl());
                        intent.putExtra("thumb_path", info.getMediaUrl());
                        intent.putExtra("media_path", info.getMediaUrl());
                        // Type 2 opens as VIDEO and any other type as PHOTO; the same media URL
                        // serves as both thumbnail and media path.
                        if(info.getType() == 2){
                            intent.putExtra("type", "VIDEO");
                        }else{
                            intent.putExtra("type", "PHOTO");
                        }
                        startActivity(intent);
                    }

                    @Override
                    public void onOverFlowClick(int position) {

                    }
                });
                recyclerView.setAdapter(arsipInfoAdapter);
                Log.d(TAG, "adapter size: "+arsipInfoAdapter.getItemCount()+" | list size: "+arsipListInformation.size());
                break;

            case 15: // one post deleted (ArsipInfoAdapter)
            case 2:
                loadAll();
                break;
        }

        return false;
    }

    /**
     * Inserts the parsed page off the main thread, then on the main thread stores fresh paging
     * bounds from the database and reloads the list. Information and media rows are inserted only
     * when their id has no row yet, so existing rows are never updated; the avatar is inserted or
     * updated. onPostExecute stores the newest saved date for this user as the since_id bound and
     * the oldest as the max_id bound, which the next getTop and getDown requests use.
     */
    private class SaveInfo extends AsyncTask<Void, Void, Void> {

        private Activity activity;
        private ArrayList<Information> information;
        private ArrayList<InformationMedia> informationMedia;
        private UserAvatar userAvatar;
        private InformationContract informationContract;
        private InformationMediaContract informationMediaContract;
        private UserAvatarContract userAvatarContract;

        public SaveInfo(Activity activity,
                        ArrayList<Information> information,
                        ArrayList<InformationMedia> informationMedia,
                        UserAvatar userAvatar) {
            this.activity = activity;
            this.information = information;
            this.informationMedia = informationMedia;
            this.userAvatar = userAvatar;
            informationContract = new InformationContract();
            informationMediaContract = new InformationMediaContract();
            userAvatarContract = new UserAvatarContract();

            Log.d(TAG, "saving info");
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (information.size() > 0) {
                for (int i = 0; i < information.size(); i++) {
                    int rowInfoSize = informationContract.checkRowInformation(db,
                            information.get(i).getInfoId());
                    if (rowInfoSize == 0) {
                        Log.d(TAG, "inserting info");
                        informationContract.insert(db, information.get(i));
                    }
                }
            }
            if (informationMedia.size() > 0) {
                for (int i = 0; i < informationMedia.size(); i++) {
                    int rowInfoMediaSize = informationMediaContract.checkRowInformationMedia(
                            db, informationMedia.get(i).getInfoMediaId());
                    if (rowInfoMediaSize == 0) {
                        Log.d(TAG, "inserting info media");
                        informationMediaContract.insert(db, informationMedia.get(i));
                    }
                }
            }
            // The avatar is saved only when the first item supplied a non-empty name; a row for
            // that user is inserted if missing, otherwise updated.
            if (userAvatar.getName() != null && !userAvatar.getName().equals("")) {
                int rowUserAvatar =
                        userAvatarContract.checkRowUserAvatar(db, userAvatar.getUserId());
                if (rowUserAvatar == 0) {
                    userAvatarContract.insert(db, userAvatar);
                } else if (rowUserAvatar > 0) {
                    userAvatarContract.updateUserAvatar(db, userAvatar);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            SharedPreferences.Editor editorTimeline = spTimelineArsip.edit();
            String since_id = informationContract.getMaxDateInfoArsip(db, userId);
            editorTimeline.putString(
                    "pref_key_timeline_since_id_arsip",
                    since_id);
            String max_id = informationContract.getMinDateInfoArsip(db, userId);
            editorTimeline.putString(
                    "pref_key_timeline_max_id_arsip",
                    max_id);
            editorTimeline.apply();
            Log.d(TAG, "Saved: since_id: " + since_id + " | max_id: " + max_id);

            loadAll();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, or any other request code, leaves the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_UPDATE:
                    loadAll();
                    break;
            }
        }
    }
}
