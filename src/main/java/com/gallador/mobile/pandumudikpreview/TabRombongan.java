/*
 * Shows one travel group (rombongan) as two action-bar tabs, DETAIL and PESAN, paired with a
 * ViewPager so that moving either one moves the other. The group id, the starting tab and optional
 * information fields come from the launching intent. SectionsPagerAdapter packs them, together
 * with the chat mobile id and the session's display name, into one argument bundle shared by the
 * detail fragment and the chat fragment. doRequestRombonganVolley fetches the user's groups and
 * builds Rombongan and RombonganMember lists from the JSON. It hands them to SaveRombongan, which
 * replaces both database tables and then calls loadRombonganList to start a HelperRombonganThread
 * on the same database.
 */
package com.gallador.mobile.pandumudikpreview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.RombonganContract;
import com.gallador.db.contract.RombonganMemberContract;
import com.gallador.db.model.Rombongan;
import com.gallador.db.model.RombonganMember;
import com.gallador.db.util.RegisterTable;
import com.gallador.login.session.Session;
import com.gallador.mobile.chat.activity.MainActivityFragment;
import com.gallador.mobile.chat.util.SessionChat;
import com.gallador.mobile.pandumudikpreview.util.AsyncTask;
import com.gallador.mobile.pandumudikpreview.util.CustomDateUtils;
import com.gallador.mobile.pandumudikpreview.util.HelperRombonganThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabRombongan extends AppCompatActivity implements Handler.Callback {

    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    String idRombongan;
    /**
     * These fields are static, so they hold the fragments most recently made by getItem across
     * every instance of this activity and outlive the activity itself.
     */
    static Fragment fragmentInfo = null;
    static Fragment fragmentDetail = null;
    static Fragment fragmentChat = null;
    /**
     * Empty by default. onCreate overwrites infoID with the "information" extra. The other three
     * fields are read only when that id is non-empty; otherwise they go into the fragment bundle
     * as empty strings.
     */
    String infoID = "";
    String infoTitle = "";
    String infoAddress = "";
    String infoImage = "";
    ListView ld;

    /**
     * Set to the application context in onCreate and read by SectionsPagerAdapter for session
     * values. The application context lives as long as the process, so holding it statically does
     * not keep this activity alive.
     */
    private static Context context;
    private static final String TAG = "TabRombongan";
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        // One writable handle from the shared DatabaseHelper, used by SaveRombongan for the table
        // rewrite and passed to HelperRombonganThread.
        db = DatabaseHelper.getInstance(this,
                RegisterTable.getInstance().getContracts())
                .getWritableDatabase();

        context = getApplicationContext();

            Intent intent = getIntent();
            idRombongan = intent.getStringExtra("idRombongan");

            // The "tab" extra must be a numeric string naming a tab added below: "0" for DETAIL or
            // "1" for PESAN. parseInt throws NumberFormatException on null or non-numeric text.
            int tab = Integer.parseInt(intent.getStringExtra("tab"));

            infoID = intent.getStringExtra("information");

        if (!infoID.equals("")) {
            infoTitle = intent.getStringExtra("infoTitle");
            infoAddress = intent.getStringExtra("infoAddress");
            infoImage = intent.getStringExtra("infoImage");
            System.out.println("INI GAMBAR PAS di TAB ROMBONGAN "+infoImage);
        }




        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        final ActionBar actionBar = getSupportActionBar();
        // Tabs mode puts the tab strip in the action bar; the pager listener and the tab listener
        // below keep the strip and the pager in step.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);


        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe to page n selects tab n, which calls onTabSelected. Setting the pager to
                // the page it already shows does not move it again, so the two listeners do not
                // keep triggering each other.
                actionBar.setSelectedNavigationItem(position);
            }
        });
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

            }
        };

        // Tabs are added in the same order as the pages in getItem, so a tab position and a page
        // position name the same section.
        actionBar.addTab(actionBar.newTab().setText("DETAIL").setTabListener(tabListener));

        actionBar.addTab(actionBar.newTab().setText("PESAN").setTabListener(tabListener));
        System.out.println("ID ROMBONGAN ANDA  "+idRombongan);
        // Selecting the starting tab after both tabs exist calls onTabSelected, which moves the
        // pager; for tab "1" the chat page is shown first.
        actionBar.setSelectedNavigationItem(tab);





    }


    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;

            Bundle b = new Bundle();
            b.putString("id_rombongan", idRombongan);
            // Read through the static context set in onCreate, which runs before the pager is
            // given this adapter.
            b.putString("ID_MOBILE",SessionChat.getIdMobile(context));
            b.putString("USERNAME_MOBILE", Session.getInstance(context).getDisplayName());
            b.putString("INFORMATION_ID",infoID);
            b.putString("infoTitle",infoTitle);
            b.putString("infoAddress",infoAddress);
            b.putString("infoImage",infoImage);

            System.out.println("id device + username"+SessionChat.getIdMobile(context)+" "+SessionChat.getUsernameMobile(context));

            switch (position) {
                case 0:
                    fragmentDetail = new DetailRombonganFragment();
                    fragmentDetail.setArguments(b);
                    fragment = fragmentDetail;
                    break;
                case 1:
                    fragmentChat = new MainActivityFragment();
                    fragmentChat.setArguments(b);
                    fragment = fragmentChat;
                    break;
                // getCount limits positions to 0 and 1, so this branch would only return the
                // detail fragment made last.
                default:
                    fragment = fragmentDetail;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must equal the number of action-bar tabs added in onCreate.
            return 2;
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tab, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id)
        {
            // Opens SettingsActivity; the item is still passed on to the superclass.
            case R.id.action_settings:
                Intent intent = new Intent(TabRombongan.this, SettingsActivity.class);
                TabRombongan.this.startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Deprecated
    private void doRequestRombonganVolley(){
        List<NameValuePair> param = new LinkedList<NameValuePair>();
        HashMap<String, String> params = new HashMap<String, String>();
        // Filled by the response listener that captures them, then handed to SaveRombongan.
        ArrayList<Rombongan> mRombonganArrayList = new ArrayList<>();
        ArrayList<RombonganMember> mRombonganMemberArrayList = new ArrayList<>();
        String userId = Session.getInstance(getApplicationContext()).getUserId();
        param.add(new BasicNameValuePair("user_id",  userId));
        String addParam = "user_id="+userId;
        params.put("AddParams", addParam);
        System.out.println("URL BENERNYA di sini aja"+addParam);
        Response.Listener<String> mReqRombonganResponse = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "result: "+response);
                try {

                    JSONObject obj = new JSONObject(response);
                    // Only a true "status" is parsed; false shows the load-failure snackbar and
                    // leaves the database untouched.
                    if (obj.getBoolean("status")){
                        JSONArray dataRombonganArray = obj.getJSONArray("data");

                        for (int i=0;i<dataRombonganArray.length();i++) {
                            JSONObject rombonganObj = dataRombonganArray.getJSONObject(i);
                            String rombonganId = rombonganObj.getString("id");
                            String rombonganName = rombonganObj.getString("group_name");
                            String createdBy = rombonganObj.getString("create_by");
                            // Both server dates are converted by CustomDateUtils before storage,
                            // and the same conversion is applied to each member's date_add.
                            String createdTime = CustomDateUtils.createTimestampFromDate(rombonganObj.getString("created_time"));
                            String updatedTime = CustomDateUtils.createTimestampFromDate(rombonganObj.getString("updated_time"));
                            // without a moderator the name is the blank between empty first and last names
                            String creatorName=" ";
                            String creatorProfpic="";

                            /**
                             *ROMBONGAN MEMBER
                             */
                            JSONArray memberArray = rombonganObj.getJSONArray("member");
                            // Every member becomes a RombonganMember tied to this group id, named
                            // first_name + " " + last_name; for example, "A" and "B" give "A B".
                            if(memberArray.length()>0) {
                                for (int j = 0; j < memberArray.length(); j++) {
                                    JSONObject objMember = memberArray.getJSONObject(j);
                                    String memberId = objMember.getString("user_id");
                                    String firstName = objMember.getString("first_name");
                                    String lastName = objMember.getString("last_name");
                                    String profPic = objMember.getString("photo_profile");
                                    int status = objMember.getInt("status");
                                    int moderator  = objMember.getInt("is_moderator");
                                    String dateAdd = objMember.getString("date_add");

                                    RombonganMember rombonganMember = new RombonganMember();
                                    rombonganMember.setUserId(memberId);
                                    rombonganMember.setRombonganId(rombonganId);
                                    rombonganMember.setName(firstName + " " + lastName );
                                    rombonganMember.setProfPic(profPic);
                                    rombonganMember.setStatus(status);
                                    rombonganMember.setIsModerator(moderator);
                                    rombonganMember.setDateAdd(CustomDateUtils.createTimestampFromDate(dateAdd));

                                    mRombonganMemberArrayList.add(rombonganMember);

                                    // The creator fields come from a member whose is_moderator is
                                    // 1. If several members have it, the last one in the array
                                    // wins; if none does, the defaults above remain.
                                    if (moderator == 1){
                                        creatorName = firstName + " " + lastName;
                                        creatorProfpic = profPic;
                                    }
                                }
                            }

                            Rombongan rombongan = new Rombongan();
                            rombongan.setRombonganId(rombonganId);
                            rombongan.setRombonganName(rombonganName);
                            rombongan.setCreatedBy(createdBy);
                            rombongan.setCreatedTime(createdTime);
                            rombongan.setUpdatedTime(updatedTime);
                            rombongan.setCreatorName(creatorName);
                            rombongan.setCreatorProfpic(creatorProfpic);

                            mRombonganArrayList.add(rombongan);

                        }

                        //simpan data rombongan ke DB
                            Log.d(TAG, "size rombongan sebelum save: "+mRombonganArrayList.size());
                            // Saving starts only after every group in the array has been parsed.
                            new SaveRombongan(TabRombongan.this,mRombonganArrayList,mRombonganMemberArrayList).execute();

                    }else {
                        Snackbar.make(findViewById(android.R.id.content),R.string.gagal_memuat_data,Snackbar.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener mReqRombonganError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error shows the same load-failure snackbar as a false
                // status.
                Log.d(TAG, "error 1: "+error.toString());
                Snackbar.make(findViewById(android.R.id.content),R.string.gagal_memuat_data,Snackbar.LENGTH_LONG).show();

            }
        };

        // ApiRequest builds the ROMBONGAN_REQUEST call from params and the two listeners, and
        // adding it to the shared Volley queue starts it. Volley delivers responses on the main
        // thread, which is where the snackbars are made.
        final ApiRequest mReqRombonganRequest = ApiRequest.instance(getApplicationContext(), mReqRombonganResponse, mReqRombonganError, ApiRequest.APILIST.ROMBONGAN_REQUEST, params);

// Access the RequestQueue through your singleton class.
        VolleyUtil.getInstance(getApplicationContext()).addToRequestQueue(mReqRombonganRequest);
    }

    private void loadRombonganList(){
        // The action string is passed to HelperRombonganThread together with the database handle
        // that SaveRombongan has just written.
        HelperRombonganThread helper = new HelperRombonganThread(getApplicationContext(),TabRombongan.this, "com.gallador.mobile.pandumudikpreview.LOAD_ROMBONGAN_LIST",db);
        helper.start();
    }

    /**
     * Replaces the stored groups and members with the freshly parsed lists, then reloads the list
     * from onPostExecute.
     */
    private class SaveRombongan extends AsyncTask<Void,Void,Void> {
        private ArrayList<Rombongan> rombonganArrayList;
        private ArrayList<RombonganMember> rombonganMemberArrayList;
        private RombonganContract rombonganContract;
        private RombonganMemberContract rombonganMemberContract;

        /**
         * The activity argument is not kept; the task reaches db and loadRombonganList through the
         * enclosing instance.
         */
        public SaveRombongan (Activity activity, ArrayList<Rombongan> mRombongan, ArrayList<RombonganMember> rombonganMember){
            rombonganArrayList = mRombongan;
            rombonganMemberArrayList = rombonganMember;
            rombonganContract = new RombonganContract();
            rombonganMemberContract = new RombonganMemberContract();
        }

        @Override
        protected Void doInBackground(Void... params) {
            //hapus semua data rombongan di DB
            int delete =rombonganContract.deleteAll(db);
            // The delete above runs before this size check, so a response with no groups still
            // empties the stored group table.
            if (rombonganArrayList.size()>0) {
                Log.d(TAG, "delete rombongan: " + delete);
                Log.d(TAG, "rombongan size: " + rombonganArrayList.size());
                for (int i = 0; i < rombonganArrayList.size(); i++) {
                    rombonganContract.insert(db, rombonganArrayList.get(i));
                }
            }
            //hapus semua data rombongan member di DB
            rombonganMemberContract.deleteAll(db);
            if (rombonganMemberArrayList.size()>0){
                for (int i=0;i<rombonganMemberArrayList.size();i++){
                    // Members are cleared and rewritten separately from the groups, so members of
                    // groups that vanished from the response are removed too.
                    rombonganMemberContract.insert(db,rombonganMemberArrayList.get(i));
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Starting the helper here, not in the response listener, puts the reload after both
            // tables have been rewritten.
            super.onPostExecute(aVoid);
            //fungsi manggil ke helper
            loadRombonganList();
        }
    }
}
