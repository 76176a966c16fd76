/*
 * Lets the user search for users by keyword and add one of them to the group whose id arrives in
 * the "idRombongan" intent extra. A search fetches one page of results into the shared users list.
 * Scrolling to the end of the list fetches the next page, using the list size as the offset.
 * Tapping add on a row opens a confirmation dialog, which asks the server for the group's member
 * count, then posts the add request, then reruns the search to refresh the rows. The helpers are
 * static and work through static view and list fields that onCreate assigns, so they rely on
 * onCreate having run first.
 */
package com.gallador.mobile.pandumudikpreview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.api.ApiRequest;
import com.gallador.api.BaseApiRequest;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.model.UserAvatar;
import com.gallador.mobile.pandumudikpreview.adapter.AdapterSearchUser;
import com.gallador.mobile.pandumudikpreview.util.MemberListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TambahMemberRombonganActivity extends AppCompatActivity {

    private static final String TAG = "TambahMember";

    /**
     * Static so the static request helpers and their callbacks can reach the search box, adapter
     * and results without an activity instance; each onCreate replaces them.
     */
    static EditText editTextSearchUser;
    ImageButton imageButtonSearchUser;
    static AdapterSearchUser adapterSearchUser;
    /**
     * Backing list for adapterSearchUser; it is cleared on a new search and appended to one page
     * at a time, and its size is the offset sent for the next page.
     */
    static ArrayList<UserAvatar> users;

    static ListView listViewResultSearch;
    TextView emptyView;

    static ProgressBar progressBarSearchUser;
    /**
     * Shared by both add-member requests: the count check configures and shows it, the add request
     * shows it again, and whichever callback ends the chain dismisses it.
     */
    static ProgressDialog progressDialog;

    /**
     * Group id taken from the launching intent; it is sent with every search, count and add
     * request.
     */
    static String idRombongan = "";

    /**
     * True from the moment a search is queued until its current-generation response or error
     * arrives, which keeps the scroll listener from queuing another page request meanwhile.
     */
    private static boolean loadingMore = false;

    /**
     * Raised on each new search; callbacks compare it with the value captured when their request
     * was built and ignore responses from older searches, so a slow earlier page cannot be mixed
     * into new results.
     */
    private static int searchGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambah_member_rombongan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        idRombongan = getIntent().getStringExtra("idRombongan");

        progressDialog = new ProgressDialog(this, R.style.Dialog);

        editTextSearchUser = (EditText) findViewById(R.id.editTextSearchUser);
        imageButtonSearchUser = (ImageButton) findViewById(R.id.imageButtonSearchUser);
        listViewResultSearch = (ListView) findViewById(R.id.listViewResultSearchMember);
        emptyView = (TextView) findViewById(R.id.textview_empty_search_user);
        progressBarSearchUser = (ProgressBar) findViewById(R.id.progressSearchMember);
        progressBarSearchUser.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        users = new ArrayList<>();
        adapterSearchUser = new AdapterSearchUser(users, this, new MemberListener() {
            @Override
            public void onDeleteClick(int position) {

            }

            @Override
            public void onAddClick(int position) {
                // The position indexes users, the same list the adapter shows, so the tapped row
                // maps straight to its entry.
                final String userId = users.get(position).getUserId();
                final String userName = users.get(position).getName();

                // The confirmation is a DialogFragment whose arguments carry the user id and name,
                // so the values come from its Bundle rather than from captured variables.
                DialogFragment dialog = new DialogAddMember();
                Bundle args = new Bundle();
                args.putString("userId", userId);
                args.putString("userName", userName);
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "DialogAddMember");
            }

            @Override
            public void onTrackClick(int position) {

            }
        });

        imageButtonSearchUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing true starts a fresh search from offset zero and clears earlier results.
                TambahMemberRombonganActivity.doSearchUser(TambahMemberRombonganActivity.this, editTextSearchUser.getText().toString(), idRombongan, true);
            }
        });

        editTextSearchUser.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the keyboard's search action triggers a search; other actions return false
                // so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    TambahMemberRombonganActivity.doSearchUser(TambahMemberRombonganActivity.this, editTextSearchUser.getText().toString(), idRombongan, true);
                    result =true;
                }
                return result;
            }
        });

        listViewResultSearch.setAdapter(adapterSearchUser);
        listViewResultSearch.setEmptyView(emptyView);
        // The empty view starts hidden so no empty message shows before the first search.
        listViewResultSearch.getEmptyView().setVisibility(View.INVISIBLE);

        listViewResultSearch.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // With a threshold of 1, the next page is requested when the last visible position
                // reaches the final row: for 20 rows, position 19 or more.
                int threshold = 1;
                int count =  listViewResultSearch.getCount();

                // Load the next page once the list stops at its end
                if(scrollState == SCROLL_STATE_IDLE) {
                    if (listViewResultSearch.getLastVisiblePosition() >= count - threshold  && !loadingMore) {
                        // Passing false keeps the current results and requests the next page
                        // starting at users.size().
                        TambahMemberRombonganActivity.doSearchUser(TambahMemberRombonganActivity.this, editTextSearchUser.getText().toString(), idRombongan, false);
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tambah_member_rombongan, menu);
        // Returning false keeps the inflated menu from being displayed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        // The action bar's up arrow, enabled in onCreate, closes the activity.
        if(id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Queues one search request for keyword within groupId. A new search bumps searchGeneration
     * and clears the list, while a follow-up uses the current list size as start. For example,
     * with 20 users loaded, a scroll-triggered call sends start=20 and appends the returned page
     * after them.
     */
    private static void doSearchUser(final Activity activity, String keyword, String groupId, boolean isNewSearch) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the blank check, so even an empty search dismisses it.
        imm.hideSoftInputFromWindow(editTextSearchUser.getWindowToken(), 0);

        // A keyword of only spaces sends nothing and leaves loadingMore, the generation and the
        // list unchanged.
        if(keyword.trim().length() == 0) {
            return;
        }

        String start = "0";
        if(!isNewSearch) {
            start = String.valueOf(users.size());
        }

        Log.d(TAG, "search: " + keyword + " | start: " + start);
        final String finalStart = start;
        if(isNewSearch) {
            searchGeneration++;
            users.clear();
            adapterSearchUser.notifyDataSetChanged();
        }
        // Captured after any bump, so this request's callbacks belong to the search that was just
        // started.
        final int generation = searchGeneration;

        String encodedKeyword = keyword;
        try {
            // Encoding lets spaces and symbols in the keyword survive in the query string; if the
            // charset were unsupported, the raw keyword would be sent instead.
            encodedKeyword = URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String finalKeyword = encodedKeyword;

        progressBarSearchUser.setVisibility(View.VISIBLE);
        // The empty message is hidden while a request is running so it does not flash over a
        // pending result.
        listViewResultSearch.getEmptyView().setVisibility(View.INVISIBLE);

        BaseApiRequest.PrepareRequest prepareRequest = new BaseApiRequest.PrepareRequest() {
            @Override
            public String getUrl() {
                String url = new IpGenerator(activity).getIp() + "/api/user/search?search="+finalKeyword+"&group_id="+groupId+"&start="+finalStart;
                return url;
            }

            @Override
            public JSONObject getJsonRequest() {
                return null;
            }

            @Override
            public Response.Listener<JSONObject> getListener() {
                Response.Listener listener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d(TAG, "result: " + jsonObject.toString());
                        // A response from a superseded search is dropped entirely, leaving the
                        // spinner and loadingMore to the current search's callback.
                        if (generation != searchGeneration) {
                            return;
                        }
                        try {
                            if (jsonObject.getBoolean("status")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Rows are collected into a separate list and added only after all
                                // of them parse, so a malformed row drops the whole page instead
                                // of adding part of it.
                                ArrayList<UserAvatar> page = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjectEach = jsonArray.getJSONObject(i);

                                    String id = jsonObjectEach.getString("id");
                                    String firstName = jsonObjectEach.getString("first_name");
                                    String lastName = jsonObjectEach.getString("last_name");
                                    String photoProfile = jsonObjectEach.getString("photo_profile");
                                    // org.json's getString turns a JSON null into the text "null",
                                    // so isNull is what catches a missing photo and substitutes an
                                    // empty string.
                                    if(photoProfile == null || jsonObjectEach.isNull("photo_profile")) {
                                        photoProfile = "";
                                    }
                                    String status = jsonObjectEach.getString("status");

                                    UserAvatar user = new UserAvatar();
                                    user.setUserId(id);
                                    user.setName(firstName + " " + lastName);
                                    user.setProfPic(photoProfile);
                                    user.setStatusRombongan(status);

                                    page.add(user);
                                }
                                // Appending after the existing rows is what makes paging work,
                                // since the next start equals the new size.
                                users.addAll(page);
                                adapterSearchUser.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs even when status is false or parsing failed, so the spinner stops
                        // and paging can resume.
                        progressBarSearchUser.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                };
                return listener;
            }

            @Override
            public Response.ErrorListener getErrorListener() {
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Errors of a superseded search are ignored in the same way as its
                        // responses.
                        if (generation != searchGeneration) {
                            return;
                        }
                        progressBarSearchUser.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                };
                return errorListener;
            }

            @Override
            public Object getTag() {
                return "http://203.0.113.10:7324/api/user/search";
            }
        };

        ApiRequest apiRequest = new ApiRequest(prepareRequest);

        // Set before queueing so that a scroll stop while the request is in flight does not queue
        // a duplicate page.
        loadingMore = true;
        VolleyUtil.getInstance(activity).addToRequestQueue(apiRequest);
    }

    /**
     * Posts the add request for userId into idRombongan. date_add is the current time in whole
     * seconds since the epoch, so 1700000000123 ms becomes "1700000000".
     */
    public static void doAddMemberVolley(final Activity activity, final String userId){

        // Main Parameter
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("date_add", String.valueOf(System.currentTimeMillis() / 1000L));
            paramObject.put("group_id", idRombongan);
            paramObject.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // onResponse
        Response.Listener<JSONObject> mAddMemberResponse = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "result: " + response);
                JSONObject jsonObject = response;

                try {
                    if (jsonObject.getBoolean("status")) {
                        // RESULT_OK tells the caller that a member was added; the fresh search
                        // then reloads the rows so each user's group status reflects the addition.
                        activity.setResult(RESULT_OK);
                        doSearchUser(activity, editTextSearchUser.getText().toString(), idRombongan, true);

                    }else{
                        Snackbar.make(activity.findViewById(android.R.id.content), "ERROR: " + jsonObject.getString("error"), Snackbar.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Dismissal sits in finally so the dialog closes on success, on a server error
                    // and on a parse failure alike.
                    progressDialog.dismiss();
                }
            }
        };

        // onError
        Response.ErrorListener mAddMemberError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure closes the dialog and reports that loading failed;
                // nothing is retried.
                Log.d(TAG, "error 1: " + error.toString());
                progressDialog.dismiss();
                Snackbar.make(activity.findViewById(android.R.id.content), "Gagal Memuat Member", Snackbar.LENGTH_LONG).show();
            }
        };

        // new Progress Dialog
        progressDialog.show();
        ApiRequest mAddMemberRequest = new ApiRequest(new BaseApiRequest.PrepareRequest() {
            @Override
            public String getUrl() {
                // The endpoint path comes from a string resource appended to the generated base
                // address.
                return new IpGenerator(activity).getIp() + activity.getString(R.string.api_post_rombongan_member_add);
            }

            @Override
            public JSONObject getJsonRequest() {
                return paramObject;
            }

            @Override
            public Response.Listener<JSONObject> getListener() {
                return mAddMemberResponse;
            }

            @Override
            public Response.ErrorListener getErrorListener() {
                return mAddMemberError;
            }

            @Override
            public Object getTag() {
                // The tag is taken from the library's API list, matching how the count request is
                // identified.
                return com.gallador.api.volley.ApiRequest.APILIST.ROMBONGAN_MEMBER_ADD;
            }
        });

        VolleyUtil.getInstance(activity).addToRequestQueue(mAddMemberRequest);
    }

    /**
     * Asks the server how many members idRombongan already has before adding userId. Fewer than
     * five continues to doAddMemberVolley, otherwise a limit notice is shown; for example a count
     * of 4 proceeds and a count of 5 stops. The progress dialog stays up across both requests.
     */
    public static void doCheckMemberSizeVolley(final Activity context, final String userId){
        List<NameValuePair> param = new LinkedList<NameValuePair>();

        HashMap<String, String> params = new HashMap<String, String>();
        param.add(new BasicNameValuePair("group_id", idRombongan));
        // Made non-cancelable so the user cannot dismiss it while the requests are in flight;
        // doAddMemberVolley later shows this same instance again.
        progressDialog.setMessage(context.getString(R.string.add_member));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        String paramString = null;
        try {
            // The whole pair is URL-encoded as one string, so "=" becomes "%3D", and the result is
            // stored under AddParams for the count request.
            paramString = URLEncoder.encode("group_id=" + idRombongan, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("AddParams", paramString);

        Response.Listener<String> mCheckMemberSizeResponse = new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Log.d(TAG, "result: " + response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // Dismissed as soon as the body parses; on the add path doAddMemberVolley
                    // shows it again before posting.
                    progressDialog.dismiss();
                    if (jsonObject.getBoolean("status")) {

                        int totalRow = jsonObject.getInt("count");

                        // Only a count below five leads to the add request.
                        if (totalRow < 5) {
                            doAddMemberVolley(context, userId);
                        } else {
                            progressDialog.dismiss();
                            Snackbar.make(context.findViewById(android.R.id.content), R.string.max_member_notice, Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        // A false status shows the server's error text and stops the chain without
                        // adding.
                        Snackbar.make(context.findViewById(android.R.id.content), "ERROR: " + jsonObject.getString("error"), Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON closes the dialog and shows nothing to the
                    // user.
                    progressDialog.dismiss();
                }
            }
        };

        Response.ErrorListener mCheckMemberSizeError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error 1: " + error.toString());
                progressDialog.dismiss();
                Snackbar.make(context.findViewById(android.R.id.content), "Koneksi Gagal", Snackbar.LENGTH_LONG).show();
            }
        };

        progressDialog.show();
        // Built through the library's instance factory with the member-count tag and the params
        // map, unlike the search and add requests, which supply a PrepareRequest.
        com.gallador.api.volley.ApiRequest mCheckMemberSizeRequest = com.gallador.api.volley.ApiRequest.instance(
                context
                ,mCheckMemberSizeResponse
                , mCheckMemberSizeError
                , com.gallador.api.volley.ApiRequest.APILIST.ROMBONGAN_MEMBER_COUNT
                , params);

        VolleyUtil.getInstance(context).addToRequestQueue(mCheckMemberSizeRequest);

    }

    @SuppressLint("ValidFragment")
    public static class DialogAddMember extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Both values come from the arguments set in onAddClick, so the dialog must be created
            // with them.
            final String userId = this.getArguments().getString("userId");
            final String userName = this.getArguments().getString("userName");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog);
            builder.setMessage(R.string.add_member_konfirmasi)
                    .setPositiveButton(R.string.ya, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // getActivity() is the hosting activity; the check and add steps then
                            // run through the static methods and fields that its onCreate set up.
                            doCheckMemberSizeVolley(getActivity(), userId);
                        }
                    }).setNegativeButton(R.string.tidak, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }
    }

}
