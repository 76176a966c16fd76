/*
 * Shows the groups (rombongan) the session user belongs to and keeps them in step with the server.
 * onCreate fills the list from the local SQLite cache through loadRombonganList and also sends a
 * server request through doRequestRombonganVolley. Each server reply is parsed into groups and
 * members, and a GCM topic subscription is started for each group. SaveRombongan then replaces the
 * cached tables and reloads the list from the database. The database, user id, list, swipe layouts
 * and the current activity are kept in static fields so the static dialog and helpers can reach
 * them, which means onCreate must run before any of them. With the "share" extra set, the screen
 * becomes a group picker that forwards shared info to TabRombongan.
 */
package com.gallador.mobile.pandumudikpreview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.api.BaseApiRequest;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.GcmUserContract;
import com.gallador.db.contract.RombonganContract;
import com.gallador.db.contract.RombonganMemberContract;
import com.gallador.db.model.Rombongan;
import com.gallador.db.model.RombonganMember;
import com.gallador.db.util.RegisterTable;
import com.gallador.login.session.Session;
import com.gallador.mobile.chat.util.SessionChat;
import com.gallador.mobile.pandumudikpreview.adapter.AdapterRombongan;
import com.gallador.mobile.pandumudikpreview.util.AsyncTask;
import com.gallador.mobile.pandumudikpreview.util.CustomDateUtils;
import com.gallador.mobile.pandumudikpreview.util.HelperRombonganThread;
import com.google.android.gms.gcm.GcmPubSub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so handleMessage can take the loaded list, and OnRefreshListener for
 * both swipe layouts.
 */
public class MainRombonganActivity extends AppCompatActivity
        implements Handler.Callback, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "RombonganActivity";
    /**
     * Wraps rombonganArrayList itself, so the list is changed in place and then
     * notifyDataSetChanged is called; it is never swapped for a new list.
     */
    AdapterRombongan adapterRombongan;
    ListView listViewRombongan;
    /**
     * Static so static callbacks can read it; each onCreate creates a new one, and its size
     * decides which swipe layout's spinner to start or stop.
     */
    static ArrayList<Rombongan> rombonganArrayList;
    ArrayList<RombonganMember> rombonganMemberArrayList;
    /**
     * swipeContent wraps the list and swipeEmpty wraps the empty view, so pull to refresh works
     * whether or not there are groups.
     */
    static SwipeRefreshLayout swipeContent, swipeEmpty;
    /**
     * Set to the last created instance; the static dialog's response callbacks use it to show
     * snackbars and trigger a reload.
     */
    private static MainRombonganActivity activity;

    /**
     * Writable database opened in onCreate and used by the background save and delete tasks; it is
     * null until onCreate has run.
     */
    private static SQLiteDatabase db;
    /**
     * Session user id, sent as user_id in both requests and compared with each group's createdBy
     * when counting own groups.
     */
    private static String userId;

    /**
     * The group screen is started with REQUEST_LEAVE; when it comes back with RESULT_OK, that
     * group is deleted locally.
     */
    private static final int REQUEST_UPDATE = 1, REQUEST_LEAVE = 2;
    /**
     * Last name typed in the add dialog, kept static because the dialog is a static class.
     */
    private static String textRmb;
    /**
     * Upper bound on groups the user created, counted over the currently shown list before the add
     * dialog is allowed.
     */
    private static final int MAX_ALLOWED_ROMBONGAN = 5;
    /**
     * True when opened with the "share" extra, meaning the user is picking a group to send
     * information to.
     */
    boolean share = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_rombongan);

        // Assigned first so static callbacks from requests started below reach this instance.
        activity = this;

        // local database
        db = DatabaseHelper.getInstance(this, RegisterTable.getInstance().getContracts()).getWritableDatabase();

        // toolbar
        ActionBar actionBar = getSupportActionBar();
        // The action bar can be null when the theme has none, hence the check before enabling Up.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final Intent intent = getIntent();

        // Share mode changes the title here, hides the add item in onPrepareOptionsMenu, and
        // changes the extras sent on item click.
        share = intent.getBooleanExtra("share", false);
        if (share) {
            actionBar.setTitle("Pilih Rombongan");
        }


        // Read before any request is sent, because doRequestRombonganVolley builds its parameter
        // from this static value.
        userId = Session.getInstance(getApplicationContext()).getUserId();

        listViewRombongan = (ListView) findViewById(R.id.listViewRombongan);
        swipeContent = (SwipeRefreshLayout) findViewById(R.id.swipe_container_rombongan_list);
        swipeEmpty = (SwipeRefreshLayout) findViewById(R.id.swipe_emptyview_rombongan_list);
        swipeContent.setOnRefreshListener(this);
        swipeEmpty.setOnRefreshListener(this);

        rombonganArrayList = new ArrayList<>();
        rombonganMemberArrayList = new ArrayList<>();

        adapterRombongan = new AdapterRombongan(rombonganArrayList, this);
        listViewRombongan.setAdapter(adapterRombongan);
        // With no items the ListView shows swipeEmpty instead, so refreshing still works on an
        // empty list.
        listViewRombongan.setEmptyView(swipeEmpty);

        // Each tap opens TabRombongan for that group's id; in share mode it also passes the four
        // info extras and tab "1", otherwise tab "0" and an empty information extra.
        listViewRombongan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String idRombongan = adapterRombongan.getItem(position).getRombonganId();
                adapterRombongan.getItem(position).getCreatedBy();
                Intent i = new Intent(MainRombonganActivity.this, TabRombongan.class);
                i.putExtra("idRombongan", idRombongan);

                if(share){

                    String infoID = intent.getStringExtra("information");
                    String infoTitle = intent.getStringExtra("infoTitle");
                    String infoAddress = intent.getStringExtra("infoAddress");
                    String infoImage = intent.getStringExtra("infoImage");


                    System.out.println("INI GAMBAR PAS di MAIN ROMBONGAN AC " + infoImage);
                    i.putExtra("tab", "1");
                    i.putExtra("information", infoID);
                    i.putExtra("infoTitle", infoTitle);
                    i.putExtra("infoAddress", infoAddress);
                    i.putExtra("infoImage", infoImage);
                }
                else {
                    i.putExtra("information", "");
                    i.putExtra("tab", "0");
                }


                // Uses REQUEST_LEAVE so a RESULT_OK return carrying "id_rombongan" triggers the
                // local delete in onActivityResult.
                startActivityForResult(i, REQUEST_LEAVE);
            }
        });

        // load list
        loadRombonganList(this);

        // send request
        doRequestRombonganVolley(this);

        // Runs after the requests are queued; it only touches the local chat account table.
        initMyAccountChat();
    }

    /**
     * Makes sure the chat id stored in SessionChat has a row in the GcmUserContract table,
     * inserting it with a null third value only when isAny finds none, so repeated starts don't
     * add duplicates.
     */
    private void initMyAccountChat(){


        // Gets its own handle from the same DatabaseHelper singleton instead of the static db
        // field.
        SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext(), RegisterTable.getInstance().getContracts()).getWritableDatabase();
        GcmUserContract gcmUserContract = new GcmUserContract();


        String mobileID = SessionChat.getIdMobile(getApplicationContext());
        String username = SessionChat.getUsernameMobile(getApplicationContext());

        System.out.println("SAVE ACCOUNT " +mobileID +"USERnAME "+username);

        if(!gcmUserContract.isAny(db,mobileID)){

            gcmUserContract.insert(db, mobileID, username, null);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_rombongan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up finishes the activity, and the method then falls through to super.
        if(id == android.R.id.home){
            finish();
        }

        //noinspection SimplifiableIfStatement
        if (id == R.id.add_group_rombongan) {
            // Counts groups in the shown list whose creator is this user; for example, with 5 own
            // groups, 5 >= 5 shows the limit notice, and with 4 the dialog opens.
            int ownRombongan = 0;
            for (int i = 0; i < rombonganArrayList.size(); i++) {
                String theCreator = rombonganArrayList.get(i).getCreatedBy();
                // createdBy comes from the server's create_by value and must be non-null for
                // equals to work here.
                Log.d(TAG, "createdBy: " + theCreator + " | " + userId + " | " + (theCreator.equals(userId) ? "MATCH" : "NOTmatch"));
                if (theCreator.equals(userId)) {
                    ownRombongan++;
                }
            }
            Log.d(TAG, "ownRombongan: " + ownRombongan);
            if (ownRombongan >= MAX_ALLOWED_ROMBONGAN) {
                Snackbar.make(findViewById(android.R.id.content), R.string.max_rombongan_notice, Snackbar.LENGTH_LONG).show();
            }
            else {
                DialogFragment newFragment = new DialogAddRombongan();
                newFragment.show(getSupportFragmentManager(), "Tambah Rombongan");
            }

        }

        // Returns the super result even for handled items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // In share mode the user only picks an existing group, so creating one is hidden.
        if(share){
            menu.findItem(R.id.add_group_rombongan).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Static nested fragment, so it reaches the activity's state only through the static fields
     * and the static activity reference.
     */
    @SuppressLint("ValidFragment")
    public static class DialogAddRombongan extends DialogFragment {
        /**
         * Inflated in onCreateDialog and read again when Save is pressed to get the entered name.
         */
        private View dialogRmb;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog);
            // Inflated with a null parent because the AlertDialog hosts the view.
            dialogRmb = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_rombongan, null);

            builder.setView(dialogRmb)
                    .setPositiveButton(R.string.simpan, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The dialog closes after this call whatever the outcome, so errors
                            // are reported through snackbars.
                            doAddRombonganVolley();
                        }
                    })
                    .setNegativeButton(R.string.batal, new DialogInterface.OnClickListener() {
                        // Cancel only dismisses the dialog.
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            return builder.create();
        }

        /**
         * Reads the name field, posts user_id, group_name and created_time as JSON, and on a true
         * status reloads the list from the server with the spinner showing.
         */
        private void doAddRombonganVolley(){

            EditText rmb = (EditText) dialogRmb.findViewById(R.id.namaRmb);
            textRmb = rmb.getText().toString();

            // Only an exactly empty name is rejected, and no request is sent; a name of spaces
            // passes.
            if (textRmb.equals("")){
                Snackbar.make(getActivity().getWindow().getDecorView(), "Nama harus diisi", Snackbar.LENGTH_LONG).show();
            }
            else{

                // Unix time in whole seconds; for example 12345678 ms becomes "12345".
                String created_time = String.valueOf(System.currentTimeMillis() / 1000);
                // param json
                final JSONObject paramObject = new JSONObject();
                try {
                    paramObject.put("user_id", userId);
                    paramObject.put("group_name", textRmb);
                    paramObject.put("created_time", created_time);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Response.Listener<JSONObject> mAddRombonganResponse = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject result = response;
                        Log.d(TAG, "result: " + result);
                        try {
                            // A reply without "status" throws JSONException and ends in the same
                            // failure snackbar as a false status.
                            if (result.getBoolean("status")) {

                                // Uses the static activity because the dialog fragment may already
                                // be gone when the reply arrives.
                                doRequestRombonganWithLoading(activity);


                            }else{
                                Snackbar.make(activity.getWindow().getDecorView(), "Gagal menambah Rombongan", Snackbar.LENGTH_LONG).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Snackbar.make(activity.getWindow().getDecorView(), "Gagal menambah Rombongan", Snackbar.LENGTH_LONG).show();
                        }

                    }
                };

                Response.ErrorListener mAddRombonganError = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "error 1: " + error.toString());
                        Snackbar.make(activity.getWindow().getDecorView(), R.string.gagal_tambah_rombongan, Snackbar.LENGTH_LONG).show();
                    }
                };

                // The fully qualified com.gallador.api.ApiRequest takes a PrepareRequest; the
                // imported volley ApiRequest is used only for its APILIST tag.
                com.gallador.api.ApiRequest mAddRombonganRequest = new com.gallador.api.ApiRequest(new BaseApiRequest.PrepareRequest() {
                    @Override
                    public String getUrl() {
                        // Full URL is the host from IpGenerator followed by the add endpoint path
                        // from resources.
                        return new IpGenerator(getContext()).getIp() + getString(R.string.api_post_rombongan_add);
                    }

                    @Override
                    public JSONObject getJsonRequest() {
                        return paramObject;
                    }

                    @Override
                    public Response.Listener<JSONObject> getListener() {
                        return mAddRombonganResponse;
                    }

                    @Override
                    public Response.ErrorListener getErrorListener() {
                        return mAddRombonganError;
                    }

                    @Override
                    public Object getTag() {
                        // Tags the request in the Volley queue with the add operation's id.
                        return ApiRequest.APILIST.ROMBONGAN_ADD;
                    }
                });
                VolleyUtil.getInstance(getContext()).addToRequestQueue(mAddRombonganRequest);
            }


        }
    }

    @Override
    public void onRefresh() {
        // Waits 1000 ms before sending; the layout's spinner keeps showing until the response or
        // error handler turns it off.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // send request
                doRequestRombonganVolley(MainRombonganActivity.this);
            }
        }, 1000);

    }

    /**
     * Fetches this user's groups, turns each into a Rombongan with its members, and hands both
     * lists to SaveRombongan; the shown list changes only after that save reloads from the
     * database.
     */
    private static void doRequestRombonganVolley(final Activity context) {

        final HashMap<String, String> params = new HashMap<>();

        // New lists for each call, so a reply never mixes with the shown list or with another
        // request's results.
        final ArrayList<Rombongan> mRombonganArrayList = new ArrayList<>();
        final ArrayList<RombonganMember> mRombonganMemberArrayList = new ArrayList<>();

        // For example, user id "42" gives "user_id=42", passed to ApiRequest under the key
        // "AddParams".
        final String paramString = "user_id=" + userId;

        params.put("AddParams", paramString);

        System.out.println("URL BENERNYA di sini aja" + paramString);

        Response.Listener<String> mReqRombonganResponse = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "result: " + response);
                try {
                    JSONObject result = new JSONObject(response);
                    // A false status shows the load error and leaves the cache and the shown list
                    // as they were.
                    if (result.getBoolean("status")) {
                        JSONArray jsonArray = result.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectEach = jsonArray.getJSONObject(i);
                            String rombonganId = jsonObjectEach.getString("id");
                            String rombonganName = jsonObjectEach.getString("group_name");
                            String createdBy = jsonObjectEach.getString("create_by");
                            String createdTime = CustomDateUtils.createTimestampFromDate(jsonObjectEach.getString("created_time"));
                            String updatedTime = CustomDateUtils.createTimestampFromDate(jsonObjectEach.getString("updated_time"));

                            // Starts one thread per group to subscribe to its topic; it is not
                            // joined, and any failure inside it is only logged.
                            SetRombonganHelper SetHelper = new SetRombonganHelper(context, rombonganId);
                            SetHelper.start();

                            // Empty defaults, so a group with no moderator member ends with
                            // creator name " " and an empty picture.
                            String firstNameModerator = "";
                            String lastNameModerator = "";
                            String profPicModerator = "";

                            JSONArray jsonArrayMember = jsonObjectEach.getJSONArray("member");
                            if (jsonArrayMember.length() > 0) {
                                for (int j = 0; j < jsonArrayMember.length(); j++) {
                                    JSONObject objectMember = jsonArrayMember.getJSONObject(j);

                                    // This local userId is the member's id and hides the static
                                    // session userId inside the loop.
                                    String userId = objectMember.getString("user_id");
                                    String firstNameMember = objectMember.getString("first_name");
                                    String lastNameMember = objectMember.getString("last_name");
                                    String profPicMember = objectMember.getString("photo_profile");
                                    int status = objectMember.getInt("status");
                                    int isModerator = objectMember.getInt("is_moderator");
                                    String dateAdd = objectMember.getString("date_add");

                                    RombonganMember rombonganMember = new RombonganMember();
                                    rombonganMember.setUserId(userId);
                                    rombonganMember.setRombonganId(rombonganId);
                                    rombonganMember.setName(firstNameMember + " " + lastNameMember);
                                    rombonganMember.setProfPic(profPicMember);
                                    rombonganMember.setStatus(status);
                                    rombonganMember.setIsModerator(isModerator);
                                    rombonganMember.setDateAdd(CustomDateUtils.createTimestampFromDate(dateAdd));
                                    mRombonganMemberArrayList.add(rombonganMember);

                                    // The creator name and picture come from the moderator member,
                                    // not from create_by; if several members are moderators, the
                                    // last one in the array wins.
                                    if (isModerator == 1) {
                                        firstNameModerator = firstNameMember;
                                        lastNameModerator = lastNameMember;
                                        profPicModerator = profPicMember;
                                    }
                                }
                            }

                            Rombongan rombongan = new Rombongan();
                            rombongan.setRombonganId(rombonganId);
                            rombongan.setRombonganName(rombonganName);
                            rombongan.setCreatedBy(createdBy);
                            rombongan.setCreatedTime(createdTime);
                            rombongan.setUpdatedTime(updatedTime);
                            // For example, first "first" and last "last" give "first last".
                            rombongan.setCreatorName(firstNameModerator + " " + lastNameModerator);
                            rombongan.setCreatorProfpic(profPicModerator);
                            mRombonganArrayList.add(rombongan);

                        }
                        Log.d(TAG, "size rombongan sebelum save: " + mRombonganArrayList.size());
                        // Saving runs off the main thread; its onPostExecute reloads the list from
                        // the database.
                        new SaveRombongan(context, mRombonganArrayList, mRombonganMemberArrayList).execute();
                    }
                    else {
                        Snackbar.make(context.getWindow().getDecorView(), R.string.gagal_memuat_data, Snackbar.LENGTH_LONG).show();
                    }

                    // insert to db baru ketampilin adapter

                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(context.getWindow().getDecorView(), R.string.gagal_memuat_data, Snackbar.LENGTH_LONG).show();
                } finally {
                    // Runs on success, false status and parse failure alike, and stops the spinner
                    // on whichever layout is visible, judged by the shown list's size.
                    if (rombonganArrayList.size() > 0) {
                        swipeContent.setRefreshing(false);
                    }
                    else {
                        swipeEmpty.setRefreshing(false);
                    }
                }
            }
        };

        Response.ErrorListener mReqRombonganError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error 1: " + error.toString());
                Snackbar.make(context.getWindow().getDecorView(), R.string.gagal_memuat_data, Snackbar.LENGTH_LONG).show();
                // On a network error both spinners are stopped, since either one may be running.
                swipeContent.setRefreshing(false);
                swipeEmpty.setRefreshing(false);
            }
        };

        // Builds the list request for ROMBONGAN_REQUEST from the params map and the two listeners.
        ApiRequest mReqRombonganRequest = ApiRequest.instance(context,
                mReqRombonganResponse,
                mReqRombonganError,
                ApiRequest.APILIST.ROMBONGAN_REQUEST,
                params);

        VolleyUtil.getInstance(context).addToRequestQueue(mReqRombonganRequest);
    }

    /**
     * Starts a HelperRombonganThread with this activity, the static db and the LOAD_ROMBONGAN_LIST
     * action string; the activity is also the Handler.Callback whose handleMessage accepts a
     * loaded list as message 11.
     */
    private static void loadRombonganList(MainRombonganActivity context) {
        HelperRombonganThread helper = new HelperRombonganThread(context, context, "com.gallador.mobile.pandumudikpreview.LOAD_ROMBONGAN_LIST", db);
        helper.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 11 :   // load list
                // Message 11 must carry an ArrayList<Rombongan> in obj; this cast is unchecked.
                ArrayList<Rombongan> rombongans = (ArrayList<Rombongan>) msg.obj;
                // Both branches clear the list in place so the adapter keeps the same list object;
                // an empty result leaves the list empty and shows the empty view.
                if (rombongans.size() > 0) {
                    rombonganArrayList.clear();
                    for (Rombongan rombongan : rombongans) {
                        rombonganArrayList.add(rombongan);
                    }
                }
                else {
                    rombonganArrayList.clear();
                }
                adapterRombongan.notifyDataSetChanged();
                break;
            default :
                break;
        }
        // Returns false, so the message is not marked as handled here.
        return false;
    }

    /**
     * Starts the spinner on the visible layout first; the request's finally block or error
     * listener stops it.
     */
    private static void doRequestRombonganWithLoading(MainRombonganActivity activity) {
        if (rombonganArrayList.size() > 0) {
            swipeContent.setRefreshing(true);
        }
        else {
            swipeEmpty.setRefreshing(true);
        }
        doRequestRombonganVolley(activity);
    }

    /**
     * Static task that replaces the cached groups and members with one server result, using the
     * static db, then reloads the list.
     */
    private static class SaveRombongan extends AsyncTask<Void, Void, Void> {

        private RombonganContract rombonganContract;
        private RombonganMemberContract rombonganMemberContract;
        private ArrayList<Rombongan> rombonganArrayList;
        private ArrayList<RombonganMember> rombonganMemberArrayList;
        private MainRombonganActivity activity;

        public SaveRombongan(Activity activity,
                             ArrayList<Rombongan> rombongan, ArrayList<RombonganMember> rombonganMember) {

            this.activity = (MainRombonganActivity) activity;
            rombonganArrayList = rombongan;
            rombonganMemberArrayList = rombonganMember;
            rombonganContract = new RombonganContract();
            rombonganMemberContract = new RombonganMemberContract();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Deletes before the size check, so a reply with no groups also clears the cached
            // groups.
            int delete = rombonganContract.deleteAll(db);

            if (rombonganArrayList.size() > 0) {
                Log.d(TAG, "delete rombongan: " + delete);
                Log.d(TAG, "rombongan size: " + rombonganArrayList.size());

                for(int i = 0; i < rombonganArrayList.size(); i++) {
                    rombonganContract.insert(db, rombonganArrayList.get(i));
                }
            }

            // Members are cleared and reinserted the same way, independent of the group list.
            rombonganMemberContract.deleteAll(db);
            if (rombonganMemberArrayList.size() > 0) {
                for (int i = 0; i < rombonganMemberArrayList.size(); i++) {
                    rombonganMemberContract.insert(db, rombonganMemberArrayList.get(i));
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Reloads from the database so the shown list matches exactly what was saved.
            loadRombonganList(activity);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: REQUEST CODE" + requestCode + " ");
        // Only RESULT_OK is acted on, and REQUEST_UPDATE does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_UPDATE :
                    break;
                // Removes the left group locally and starts a server refresh now;
                // DeleteRombongan's onPostExecute starts another refresh once the rows are gone.
                case REQUEST_LEAVE :
                    // delete dari local db

                    new DeleteRombongan(this, data.getStringExtra("id_rombongan")).execute();
                    // reload list
                    doRequestRombonganWithLoading(this);
                    break;
            }
        }
    }

    /**
     * Inner, not static, so onPostExecute can reach MainRombonganActivity.this; the activity
     * argument is not stored.
     */
    private class DeleteRombongan extends AsyncTask<Void, Void, Void> {

        private String idRombongan;
        private RombonganContract rombonganContract;
        private RombonganMemberContract rombonganMemberContract;

        public DeleteRombongan(Activity activity, String idRombongan) {
            this.idRombongan = idRombongan;
            rombonganContract = new RombonganContract();
            rombonganMemberContract = new RombonganMemberContract();
        }

        @Override
        protected Void doInBackground(Void... params) {
            rombonganContract.deleteRow(db, idRombongan);
            // Member rows are removed with the same group id.
            rombonganMemberContract.deleteRow(db, idRombongan);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            doRequestRombonganWithLoading(MainRombonganActivity.this);
        }
    }

    /**
     * Subscribes the device's chat token to one group's GCM topic on its own thread, because
     * GcmPubSub.subscribe does blocking network I/O.
     */
    private static class SetRombonganHelper extends Thread{

        Context context;
        String rombonganIDHelper;

        public SetRombonganHelper(Context context, String rombonganID){
            this.context = context;
            this.rombonganIDHelper = rombonganID;
        }

        @Override
        public void run() {

            GcmPubSub pubSub = GcmPubSub.getInstance(context);
            try {
                String token = SessionChat.getTokenMobile(context);
                // For example, group id "7" gives the topic "/topics/rombonganPETAMUDIK7".
                pubSub.subscribe(token, "/topics/rombonganPETAMUDIK" + rombonganIDHelper, null);
            } catch (IOException e) {
                // A failed subscription is only logged and is not retried.
                e.printStackTrace();
            }
        }
    }

}
