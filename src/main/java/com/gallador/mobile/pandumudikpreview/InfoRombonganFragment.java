/*
 * Lists the latest known member positions of one travel group, read from the local SQLite database
 * and refreshed from a server API. When the view is created, a local load through
 * HelperRombonganThread reports back via handleMessage, and a Volley request is queued at the same
 * time. A successful response is parsed into RombonganTracking objects, and SaveRombonganInfo
 * replaces the group's stored rows and then starts another local load. The shown list is therefore
 * filled only in handleMessage, from the database. Tapping a row opens DialogDetailInfoRombongan,
 * which looks up a street address for the position; the map button passes the list to
 * MapInfoRombonganActivity and reloads from the database when that activity returns RESULT_OK.
 */
package com.gallador.mobile.pandumudikpreview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.gallador.mobile.pandumudikpreview.adapter.AdapterInfoRombongan;
import com.gallador.mobile.pandumudikpreview.util.AsyncTask;
import com.gallador.mobile.pandumudikpreview.util.CustomDateUtils;
import com.gallador.mobile.pandumudikpreview.util.HelperRombonganThread;
import com.loopj.android.http.AsyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoRombonganFragment extends Fragment implements Handler.Callback, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "RombonganInfo";
    /**
     * Request code for MapInfoRombonganActivity; onActivityResult reloads the list only for this
     * code together with RESULT_OK.
     */
    private static final int REQUEST_UPDATE = 1;

    /**
     * One list instance is shared by the adapter, the map intent and the row click handler, so it
     * is changed in place and never reassigned.
     */
    ArrayList<RombonganTracking> rombonganTrackings;
    AdapterInfoRombongan adapterInfoRombongan;
    ListView listViewInfoRombongan;
    SwipeRefreshLayout swipeContent, swipeEmpty;
    Activity mActivity;
    View rootView;
    String idRombongan;
    View btnInfoMap;
    /**
     * Kept in a field so the geocoding callback can find the open dialog's location TextView once
     * the response arrives later.
     */
    DialogFragment dialogInfoDetail;

    /**
     * Writable handle shared by the local loader thread and SaveRombonganInfo, which deletes and
     * inserts rows through it.
     */
    private SQLiteDatabase db;
    private String userId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for its application context in loadRombonganInfo and for SaveRombonganInfo, both
        // of which can run from callbacks after the view is built.
        mActivity = activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_info_rombongan, menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows from the shared list in case it changed while the fragment was paused.
        adapterInfoRombongan.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_reload_info_rombongan:
                // Starts the matching pull-to-refresh spinner first, so the menu reload looks the
                // same as a swipe reload.
                doRequestTrackingWithLoading();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        db = DatabaseHelper.getInstance(getActivity(), RegisterTable.getInstance().getContracts()).getWritableDatabase();
        rombonganTrackings = new ArrayList<>();
        // The group id must be in the arguments; it keys the network request, the database delete
        // and the local load.
        idRombongan = getArguments().getString("id_rombongan");
        userId = Session.getInstance(getContext().getApplicationContext()).getUserId();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_info_rombongan, container, false);

        btnInfoMap = rootView.findViewById(R.id.InfoMap);
        listViewInfoRombongan = (ListView) rootView.findViewById(R.id.listViewInfo);

        swipeContent = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container_rombongan_info);
        swipeEmpty = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_emptyview_rombongan_info);

        swipeContent.setOnRefreshListener(this);
        swipeEmpty.setOnRefreshListener(this);

        btnInfoMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MapInfoRombonganActivity.class);
                intent.putParcelableArrayListExtra("trackings", rombonganTrackings);
                intent.putExtra("id_rombongan", idRombongan);
                startActivityForResult(intent, REQUEST_UPDATE);
            }
        });

        // The adapter wraps the shared list directly, so notifyDataSetChanged after any in-place
        // change is enough to refresh the rows.
        adapterInfoRombongan = new AdapterInfoRombongan(rombonganTrackings, getActivity());
        listViewInfoRombongan.setAdapter(adapterInfoRombongan);
        // While the list is empty the empty-state SwipeRefreshLayout is shown in its place, which
        // is why every spinner call below picks one of the two layouts.
        listViewInfoRombongan.setEmptyView(swipeEmpty);
        listViewInfoRombongan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle bundle = new Bundle();
                // Position i indexes the same list that backs the adapter, so the clicked row and
                // the parcelled tracking match.
                bundle.putParcelable("tracking", rombonganTrackings.get(i));
                dialogInfoDetail = new DialogDetailInfoRombongan();
                dialogInfoDetail.setArguments(bundle);
                dialogInfoDetail.show(getActivity().getSupportFragmentManager(), "DetailAnggotaRombongan");
            }
        });
        // Cached rows appear first; the network request runs in parallel and replaces them once
        // its save-and-reload cycle finishes.
        loadRombonganInfo();
        doRequestTrackingVolley();

        return rootView;
    }

    private void loadRombonganInfo() {
        // Passes this fragment as the Handler.Callback, so the loaded rows reach handleMessage;
        // the action string selects the group-info load for idRombongan.
        HelperRombonganThread helper = new HelperRombonganThread(mActivity.getApplicationContext(), this, "com.gallador.mobile.pandumudikpreview.LOAD_ROMBONGAN_INFO", db);
        helper.setRombonganId(idRombongan);
        helper.start();
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            // rombongan info loaded from the local database
            case 14:
                // The list is copied into the shared list, not assigned, so the adapter keeps its
                // reference to it.
                ArrayList<RombonganTracking> trackings = (ArrayList<RombonganTracking>) message.obj;
                rombonganTrackings.clear();
                // The map button is hidden when the group has no rows. For example, a successful
                // server response with an empty data array leads to a delete, an empty reload and
                // a hidden button.
                if (trackings.size() > 0) {
                    for (RombonganTracking tracking : trackings) {
                        rombonganTrackings.add(tracking);
                    }

                    btnInfoMap.setVisibility(View.VISIBLE);
                } else {
                    btnInfoMap.setVisibility(View.GONE);
                }

                adapterInfoRombongan.notifyDataSetChanged();

                break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

    @Override
    public void onRefresh() {
        // The request is posted after 1000 ms on a Handler created on the calling thread; the
        // spinner keeps turning until a response or error listener stops it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doRequestTrackingVolley();
            }
        }, 1000);
    }

    private void doRequestTrackingVolley() {
        HashMap<String, String> params = new HashMap<>();
        // Collects the parsed server rows separately, so the shown list is untouched until the
        // database reload delivers them.
        final ArrayList<RombonganTracking> mTrackings = new ArrayList<>();
        String paramString = null;
        try {
            // The whole query string is URL-encoded as one value, so "=" and "&" become %3D and
            // %26 inside the single AddParams parameter. The request time is in seconds:
            // 1500000000123 ms divided by 1000L gives 1500000000.
            paramString = URLEncoder.encode("request_by=" + userId + "&group_id=" + idRombongan + "&request_time=" + String.valueOf(System.currentTimeMillis()/1000L), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("AddParams", paramString);

        Response.Listener<String> mInfoRombonganResponse = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "result: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A false status, or any missing key below, ends in the same "failed to load"
                    // Snackbar and no database change.
                    boolean status = jsonObject.getBoolean("status");

                    if (status) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectEach = jsonArray.getJSONObject(i);
                            String trackingId = jsonObjectEach.getString("id");
                            String userId = jsonObjectEach.getString("user_id");
                            String lat = jsonObjectEach.getString("latitude");
                            String lng = jsonObjectEach.getString("longitude");
                            String locProvider = jsonObjectEach.getString("location_provider");
                            String firstName = jsonObjectEach.getString("first_name");
                            String lastName = jsonObjectEach.getString("last_name");
                            String trackingTime = jsonObjectEach.getString("tracking_time");

                            // Converted here so the stored tracking time is a numeric timestamp;
                            // the detail dialog later parses it with Long.parseLong and multiplies
                            // by 1000 to get milliseconds.
                            trackingTime = CustomDateUtils.createTimestampFromDate(trackingTime);

                            String profPic = jsonObjectEach.getString("photo_profile");

                            RombonganTracking rombonganTracking = new RombonganTracking();
                            rombonganTracking.setTrackingId(trackingId);
                            rombonganTracking.setUserId(userId);
                            // Each row is tagged with this fragment's group id rather than a value
                            // from the response, matching the key used by the delete in
                            // SaveRombonganInfo.
                            rombonganTracking.setRombonganId(idRombongan);
                            rombonganTracking.setLat(lat);
                            rombonganTracking.setLng(lng);
                            rombonganTracking.setLocationProvider(locProvider);
                            rombonganTracking.setName(firstName + " " + lastName);
                            rombonganTracking.setTrackingTime(trackingTime);
                            rombonganTracking.setProfPic(profPic);

                            mTrackings.add(rombonganTracking);
                        }

                        // Displaying happens only after the save, because SaveRombonganInfo
                        // reloads from the database when it finishes.
                        new SaveRombonganInfo(mActivity, mTrackings).execute();


                    } else {
                        Snackbar.make(rootView, R.string.gagal_memuat_data, Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(rootView, R.string.gagal_memuat_data, Snackbar.LENGTH_LONG).show();
                } finally {
                    // Stops the spinner by the same size test doInBackground's caller used to
                    // start it. Because the save is still pending, the size is the one from before
                    // this response; an empty list therefore stops swipeEmpty.
                    if (rombonganTrackings.size() > 0) {
                        swipeContent.setRefreshing(false);
                    } else {
                        swipeEmpty.setRefreshing(false);
                    }
                }
            }
        };

        Response.ErrorListener mInfoRombonganError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error 1: " + error.toString());
                Snackbar.make(rootView, R.string.gagal_memuat_data, Snackbar.LENGTH_LONG).show();
                // Both spinners are stopped because the error path does not check which one was
                // started.
                swipeContent.setRefreshing(false);
                swipeEmpty.setRefreshing(false);
            }
        };

        // Sends params to the ROMBONGAN_INFO endpoint; both listeners above are invoked later on
        // the response.
        ApiRequest mInfoRombonganRequest = ApiRequest.instance(
                getActivity().getApplicationContext(), mInfoRombonganResponse,
                mInfoRombonganError, ApiRequest.APILIST.ROMBONGAN_INFO, params);

        VolleyUtil.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mInfoRombonganRequest);
    }

    private void doRequestTrackingWithLoading() {
        // Starts the spinner of whichever layout is currently visible: the list when it has rows,
        // otherwise the empty view.
        if (rombonganTrackings.size() > 0) {
            swipeContent.setRefreshing(true);
        } else {
            swipeEmpty.setRefreshing(true);
        }

        doRequestTrackingVolley();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentActivity activity = getActivity();
        // RESULT_OK is read through the activity instance but is the static Activity constant, -1.
        if (resultCode == activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_UPDATE:
                    loadRombonganInfo();
                    break;
            }
        }
    }

    @SuppressLint("ValidFragment")
    public class DialogDetailInfoRombongan extends DialogFragment {
        AlertDialog dialog;
        AsyncHttpClient client;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            RombonganTracking tracking = getArguments().getParcelable("tracking");
            View dialogDetail = inflater.inflate(R.layout.dialog_rombongan_info_detail, null);

            TextView nama = (TextView) dialogDetail.findViewById(R.id.textViewNamaRombonganInfoDetail);
            TextView waktu = (TextView) dialogDetail.findViewById(R.id.textViewTimeRombonganInfoDetail);
            TextView lokasi = (TextView) dialogDetail.findViewById(R.id.textViewLocationLatLngRombonganInfoDetail);

            nama.setText(tracking.getName());
            // Tracking time holds seconds, so it is scaled to milliseconds; for example
            // "1500000000" becomes 1500000000000L for the date formatter.
            waktu.setText(CustomDateUtils.getExactDateLongIndonesia(Long.parseLong(tracking.getTrackingTime()) * 1000L));
            lokasi.setText(tracking.getLat() + ", " + tracking.getLng());

            // setCancelable(false) leaves the neutral button as the only way to close the dialog,
            // which is why getStreetName disables it while the lookup is pending.
            builder.setView(dialogDetail)
                    .setTitle(getString(R.string.posisi_terakhir))
                    .setCancelable(false)
                    .setNeutralButton(R.string.tutup, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

            dialog = builder.create();

            // the street lookup needs the created dialog
            getStreetName(Double.parseDouble(tracking.getLat()), Double.parseDouble(tracking.getLng()));

            return dialog;
        }

        private void getStreetName(double latitude, double longitude) {

            client = new AsyncHttpClient();

            // Host comes from IpGenerator; the query asks for results at the given coordinates
            // with Indonesian-language text.
            final String url = new IpGenerator(getContext()).getIp() + "/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&sensor=true&language=id";

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // buttons only exist once the dialog has been shown
            if (dialog.getButton(Dialog.BUTTON_NEUTRAL) != null) {
                dialog.getButton(Dialog.BUTTON_NEUTRAL).setEnabled(false);
            }

            VolleyUtil.getInstance(getContext()).addToRequestQueue(new com.gallador.api.ApiRequest(new BaseApiRequest.PrepareRequest() {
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
                                for (int i = 0; i < json.length(); i++) {
                                    JSONObject eachObject = json.getJSONObject(i);

                                    JSONArray arrayType = eachObject.getJSONArray("types");

                                    // The types array is matched as text, with quotes around each
                                    // type, so only whole entries such as "route" match and not
                                    // longer names that merely contain them.
                                    if (arrayType.toString().contains("\"route\"") || arrayType.toString().contains("\"street_address\"")) {
                                        String textAddress = eachObject.getString("formatted_address");
                                        // The text is appended only if the stored dialog is still
                                        // showing, so a response arriving after the user closed it
                                        // changes nothing. Each matching result adds one more
                                        // line.
                                        if (dialogInfoDetail != null && dialogInfoDetail.getDialog() != null && dialogInfoDetail.getDialog().isShowing()) {
                                            TextView locDes = (TextView) dialogInfoDetail.getDialog().findViewById(R.id.textViewLocationLatLngRombonganInfoDetail);
                                            locDes.append("\n" + textAddress);
                                        }
                                    } else if (arrayType.toString().contains("\"postal_code\"")) {
                                        eachObject.getJSONArray("address_components").getJSONObject(0).getString("long_name");
                                    } else if (arrayType.toString().contains("\"administrative_area_level_3\"")) {
                                        eachObject.getJSONArray("address_components").getJSONObject(0).getString("long_name");
                                    } else if (arrayType.toString().contains("\"administrative_area_level_2\"")) {
                                        eachObject.getJSONArray("address_components").getJSONObject(0).getString("long_name");
                                    } else if (arrayType.toString().contains("\"administrative_area_level_1\"")) {
                                        eachObject.getJSONArray("address_components").getJSONObject(0).getString("long_name");
                                    } else if (arrayType.toString().contains("\"country\"")) {
                                        eachObject.getJSONArray("address_components").getJSONObject(0).getString("long_name");
                                    } else if (arrayType.length() == 1 && arrayType.toString().contains("\"political\"")) {
                                        eachObject.getJSONArray("address_components").getJSONObject(0).getString("long_name");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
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
                    // The request is identified by its own URL.
                    return getUrl();
                }
            }));
        }
    }

    /**
     * Replaces the group's stored trackings with a freshly fetched set, then reloads the shown
     * list from the database.
     */
    private class SaveRombonganInfo extends AsyncTask<Void, Void, Void> {
        private ArrayList<RombonganTracking> mRombonganTracking;
        private TrackingContract trackingContract;

        public SaveRombonganInfo(Activity activity, ArrayList<RombonganTracking> trackings) {
            this.mRombonganTracking = trackings;
            trackingContract = new TrackingContract();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The delete runs even when the new set is empty, so an empty server answer clears the
            // group's cached rows.
            int delete = trackingContract.deleteRow(db, idRombongan);

            if (mRombonganTracking.size() > 0) {
                Log.d(TAG, "delete rombongan info: " + delete);
                Log.d(TAG, "rombongan info size: " + mRombonganTracking.size());
                // Rows are inserted one at a time through TrackingContract using the shared
                // database handle.
                for (int i = 0; i < mRombonganTracking.size(); i++) {
                    trackingContract.insert(db, mRombonganTracking.get(i));
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Closes the cycle: the reload reaches handleMessage, which refills the shared list
            // and refreshes the adapter.
            loadRombonganInfo();
        }
    }
}
