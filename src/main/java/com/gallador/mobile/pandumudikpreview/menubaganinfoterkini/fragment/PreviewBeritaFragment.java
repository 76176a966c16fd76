/*
 * Shows a location's preview of recent items, grouped in rows for the news, peta_mudik and twitter
 * types, with a rotating top banner and controls for choosing a location. Data moves in one loop.
 * onStart calls loadDataVolley, which sends one request and parses the JSON reply into Information
 * and InformationMedia objects. SaveInfo writes those to the temp tables on a background thread,
 * then loadAll starts a helper thread whose list is read in handleMessage, and FetchNewsList turns
 * that list into a HeaderBeritaAdapter for the header list view. The host activity must implement
 * OnFragmentInteractionListener, and every navigation or location request goes through it.
 */
package com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.ListPopupWindow;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.InformationMediaTempContract;
import com.gallador.db.contract.InformationTempContract;
import com.gallador.db.model.City;
import com.gallador.db.model.Commercial;
import com.gallador.db.model.Information;
import com.gallador.db.model.InformationMedia;
import com.gallador.db.model.UserAvatar;
import com.gallador.db.util.RegisterTable;
import com.gallador.login.session.Session;
import com.gallador.mobile.pandumudikpreview.DetailBeritaActivity;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.adapter.BeritaTimelineAdapter.News;
import com.gallador.mobile.pandumudikpreview.adapter.BeritaTimelineAdapter.NewsList;
import com.gallador.mobile.pandumudikpreview.adapter.BeritaTimelineAdapter.OnInteractionAdapterListener;
import com.gallador.mobile.pandumudikpreview.adapter.LocationAdapter;
import com.gallador.mobile.pandumudikpreview.adapter.MenuItemBeritaAdapter;
import com.gallador.mobile.pandumudikpreview.constant.Category;
import com.gallador.mobile.pandumudikpreview.util.Connection;
import com.gallador.mobile.pandumudikpreview.util.CustomDateUtils;
import com.gallador.mobile.pandumudikpreview.util.HelperPreviewBeritaThread;
import com.gallador.mobile.pandumudikpreview.util.IconSelector;
import com.gallador.mobile.pandumudikpreview.util.ImageFetcher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both adapter listener interfaces so that share, location, category and emoticon taps
 * from the rows arrive here. It implements Handler.Callback so that messages are handled in
 * handleMessage: the temp-table result and the text to share.
 */
public class PreviewBeritaFragment extends Fragment implements OnInteractionAdapterListener, MenuItemBeritaAdapter.OnInteractionAdapterListener, Handler.Callback {

    /**
     * Static, so one value is shared by every instance of this fragment. onCreateView sets it to
     * true and onStop sets it to false.
     */
    public static boolean sIsRun = true;
    /**
     * Static stop flag, set in onStop and cleared in onStart. The share-to-other branch of
     * handleMessage checks it, so no chooser is started while the fragment is stopped.
     */
    private static boolean sIsStoped = false;
    /**
     * Read from Session in onCreate. It is static, so every instance sees the value read most
     * recently.
     */
    private static String sDeviceId;
    private static final String TAG = PreviewBeritaFragment.class.getSimpleName();

    /**
     * Created with the looper of the thread that constructs the fragment. mRunnable posts itself
     * on it every 5000 ms while banners exist, and onStop removes those posts.
     */
    Handler handler = new Handler();
    private ListView mListView;
    private ListView mListViewHeader;
    private TextView mTextView;
    private TextView mEmptyText;
    private ProgressBar mProgress;

    private OnFragmentInteractionListener mListener;
    private AppCompatAutoCompleteTextView mAutoComplete;
    private LocationAdapter mLocationAdapter;
    /**
     * The latest save task; it is replaced each time a reply with at least one item arrives.
     */
    private SaveInfo mSaveInfo;

    private ListPopupWindow mListPopupWindow;
    private OnInteractionAdapterListener mOnShowMenuListener;
    /**
     * The location whose items are previewed. Only the newInstance factories set it. It is passed
     * back to the host with every view-more click, and its id is sent as adm_2.
     */
    private City mCity;

    private ToggleButton mCurrentLocationButton;
    /**
     * Private preferences file that holds the paging cursors and the current-location toggle
     * state. onCreate opens it, so onCreateView and loadDataVolley rely on onCreate having run
     * first.
     */
    private SharedPreferences mSpTimelineBerita;
    /**
     * mImageFetcher loads the banners and mImageFetcherBerita loads the row pictures. Both follow
     * the lifecycle: onResume lets them work again, onPause makes them exit early and flushes
     * them, and onDestroy closes their caches.
     */
    private ImageFetcher mImageFetcher, mImageFetcherBerita;
    private static final String CATEGORY = "category_dialog";
    private static final String LOCATION = "location_dialog";

    /**
     * Key for the toggle's last state. It is written on every toggle and every location pick, and
     * onCreateView reads it back to restore the button.
     */
    private static final String BUTTON_CURRENT_LOCATION_STATUS = "com.gallador.mobile.pandumudikpreview.BUTTON_CURRENT_LOCATION_STATUS";
    View view;
    private ArrayList<Commercial> mBannerList;
    /**
     * List handed to FetchNewsList. handleMessage rebuilds it from each non-empty temp-table
     * result.
     */
    private ArrayList<Information> mBeritaListInformation;
    private HelperPreviewBeritaThread mHelperPreiviewBerita;
    private ImageView viewLayoutIklan;
    /**
     * Screen size in pixels, measured in onCreateView. Only the height is used, to size the
     * banner.
     */
    private int width, height;

    /**
     * countIklan is the index of the next banner to show and jumlahIklan is the length of the
     * cycle. onCreateView resets both to 0, so mRunnable fixes the cycle length again on its next
     * run.
     */
    int countIklan = 0, jumlahIklan = 0;

    /**
     * Each view-more listener forwards its own action string together with the current city to the
     * host. FetchNewsList pairs these listeners with the headers "Berita", "Peta Mudik" and
     * "Twitter". After detach, when mListener is null, a tap does nothing.
     */
    private View.OnClickListener mViewMoreTwitter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onSelectViewMore("com.gallador.pandumudikpreview.VIEW_TWITTER", mCity);

            }
        }
    };

    private View.OnClickListener mViewMorePetaMudik = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onSelectViewMore("com.gallador.pandumudikpreview.VIEW_PETAMUDIK", mCity);

            }
        }
    };

    private View.OnClickListener mViewMoreBerbagiInfo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onSelectViewMore("com.gallador.pandumudikpreview.VIEW_BERBAGI_INFO", mCity);

            }
        }
    };

    private View.OnClickListener mViewMoreBerita = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onSelectViewMore("com.gallador.pandumudikpreview.VIEW_BERITA", mCity);

            }
        }
    };

    /**
     * Forwards the tap to the host's location chooser. mOnClickChangeLocation does the same for
     * the location layout.
     */
    private View.OnClickListener mChangeCity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onSelectLocationButton();
            }
        }
    };

    /**
     * Returning true consumes the long press, so the autocomplete field does not also treat it as
     * a normal click.
     */
    private OnLongClickListener mOnLongClickChangeLocation = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (mListener != null) {
                mListener.onSelectLocationButton();
            }
            return true;
        }
    };

    /**
     * Coordinates kept as text. Only the newInstance overload that takes coordinates sets them.
     * Otherwise they stay null, and StringBuilder writes them into the query as
     * "&lat=null&lng=null".
     */
    private String mLat, mLng;

    /**
     * Paging cursors, read from preferences at the start of each loadDataVolley call. An empty max
     * cursor marks a first request.
     */
    private String mMax_id = "";
    private String mSince_id = "";
    /**
     * Writable database opened in onCreateView and used by SaveInfo, so a save can only run after
     * the view has been created.
     */
    private SQLiteDatabase db;

    /**
     * Contract the host activity must implement; onAttach throws ClassCastException otherwise.
     * Location picks, the current-location toggle, the refresh item state and view-more requests
     * all go through it.
     */
    public interface OnFragmentInteractionListener {
        void onSelectViewMore(String tag, City city);

        void onSelectLocationButton();

        void onSelectLocation(City city);

        void loadCurrentLocationNews();

        void loadAllLocationNews();

        /**
         * Called with true when the toggle is switched on. A false return unchecks the button and
         * stores the off state.
         */
        boolean checkLocationService(boolean gpsOnly);

        void showRefreshMenu();

        void hideRefreshMenu();
    }

    /**
     * Rotates the top banner. Each run shows mBannerList.get(countIklan), advances the index and
     * posts itself again after 5000 ms. With 4 banners, jumlahIklan becomes 4 and the index runs
     * 0, 1, 2, 3, 0 and so on. An empty list hides the banner view and ends the cycle. A detached
     * fragment also ends it, since nothing is reposted when getActivity() is null.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                // jumlahIklan is fixed on the first run after each onCreateView, which reloads
                // mBannerList and resets both counters.
                if (jumlahIklan == 0) {
                    jumlahIklan = mBannerList.size() > 0 ? mBannerList.size() : 3;
                }

                if (mBannerList.size() > 0) {
                    com.gallador.mobile.pandumudikpreview.util.Commercial.showCommercial(viewLayoutIklan, mImageFetcher, mBannerList.get(countIklan));
                    // Wraps after jumlahIklan - 1, so the index stays within 0..jumlahIklan-1.
                    // jumlahIklan equals the list size here: the runnable is only posted when the
                    // list was non-empty, and the list changes only in onCreateView, which also
                    // resets the counters.
                    if (countIklan >= (jumlahIklan - 1)) {
                        countIklan = 0;
                    } else {
                        countIklan++;
                    }
                } else {
                    viewLayoutIklan.setVisibility(View.GONE);
                }
                if (mBannerList.size() > 0) {
                    handler.postDelayed(this, 5000);
                }

            }
        }
    };


    /**
     * Set by the two-argument newInstance. When true, onStart requests data even without a city or
     * a connection.
     */
    private boolean mIsDefault = false;

    /**
     * Factory for a location preview without coordinates or the default flag. The values go into
     * fields, not into the fragment's arguments.
     */
    public static PreviewBeritaFragment newInstance(City city) {
        PreviewBeritaFragment fragment = new PreviewBeritaFragment();
        fragment.setCity(city);
        return fragment;
    }

    public static PreviewBeritaFragment newInstance(City city, boolean isDefault) {
        PreviewBeritaFragment fragment = new PreviewBeritaFragment();
        fragment.setDefault(isDefault);
        fragment.setCity(city);
        return fragment;
    }

    /**
     * Stores the coordinates as text; for example, lat -6.2 becomes "-6.2". They are sent with
     * every request.
     */
    public static PreviewBeritaFragment newInstance(City city, double lat, double lng) {
        PreviewBeritaFragment fragment = new PreviewBeritaFragment();
        fragment.setCity(city);
        fragment.setLat(lat);
        fragment.setLng(lng);
        return fragment;
    }

    private void setDefault(boolean isDefault) {
        mIsDefault = isDefault;
    }

    /**
     * Lets both image fetchers work again after onPause and hides any keyboard the location field
     * opened. onResume runs while attached, so getActivity() is available here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mImageFetcher != null) {
            mImageFetcher.setExitTasksEarly(false);
        }
        if (mImageFetcherBerita != null) {
            mImageFetcherBerita.setExitTasksEarly(false);
        }
        if (mAutoComplete != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mAutoComplete.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Makes both fetchers end their tasks early and writes out their caches. onResume clears the
     * exit flag again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mImageFetcher != null) {
            mImageFetcher.setPauseWork(false);
            mImageFetcher.setExitTasksEarly(true);
            mImageFetcher.flushCache();
        }

        if (mImageFetcherBerita != null) {
            mImageFetcherBerita.setPauseWork(false);
            mImageFetcherBerita.setExitTasksEarly(true);
            mImageFetcherBerita.flushCache();
        }
    }


    /**
     * Closes both fetcher caches before super.onDestroy; onPause has already flushed them.
     */
    @Override
    public void onDestroy() {
        if (mImageFetcher != null) {
            mImageFetcher.closeCache();
        }

        if (mImageFetcherBerita != null) {
            mImageFetcherBerita.closeCache();
        }
        super.onDestroy();
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" text into whole epoch seconds, returned as a string. The text is
     * read in the device's default time zone. For example, a parse that yields 1,500,000,123 ms
     * returns "1500000". Text that does not match the pattern returns "0" after the stack trace is
     * printed.
     */
    public String createTimestampFromDate(String dateFromServer) {

        long timestamp = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {

            Date date = formatter.parse(dateFromServer);
            timestamp = date.getTime() / 1000;


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return String.valueOf(timestamp);
    }

    /**
     * Builds the query for one page of 12 items and sends it through Volley. With no stored max
     * cursor, both directions send since_id=0 and max_id equal to the current time in seconds.
     * After that, GET_TOP sends the stored since cursor with max_id=0, and GET_DOWN sends
     * since_id=0 with the stored max cursor. The string built in paramBuilder goes into the
     * request as the single "AddParams" entry. The reply is parsed in the listener below and saved
     * through SaveInfo.
     */
    private void loadDataVolley(int direction) {

        // Shows the spinner and hides the empty text before the request. The response paths below
        // hide the spinner again, either directly or through FetchNewsList.onPostExecute.
        mProgress.setVisibility(View.VISIBLE);
        mEmptyText.setVisibility(View.GONE);

        mMax_id = mSpTimelineBerita.getString("pref_key_timeline_max_id_berita", "");
        mSince_id = mSpTimelineBerita.getString("pref_key_timeline_since_id_berita", "");

        // Current time in whole seconds; for example, 123456 ms gives "123". It is used as max_id
        // on a first request.
        String max_id_temp = String.valueOf((System.currentTimeMillis()) / 1000);

        List<NameValuePair> param = new LinkedList<>();

        HashMap<String, String> params = new HashMap<String, String>();

        StringBuilder paramBuilder = new StringBuilder();

        // An empty max cursor counts as a first request, and both directions then send the same
        // window: since_id=0 and max_id set to the current time.
        if (mMax_id.equals("")) {
            Log.d(TAG, "pertama kali request");

            if (direction == GET_TOP) {

                param.add(new BasicNameValuePair("since_id", "0"));
                param.add(new BasicNameValuePair("max_id", max_id_temp));

                paramBuilder.append("since_id=").append("0").append("&max_id=").append(max_id_temp);

            } else if (direction == GET_DOWN) {

                param.add(new BasicNameValuePair("since_id", "0"));
                param.add(new BasicNameValuePair("max_id", max_id_temp));

                paramBuilder.append("since_id=").append("0").append("&max_id=").append(max_id_temp);
            }

        } else {
            Log.d(TAG, "BUKAN pertama kali request");

            // For later requests, the direction decides which stored cursor is sent; the other
            // cursor is sent as "0".
            if (direction == GET_TOP) {

                Log.d(TAG, "ngambil terbaru");

                param.add(new BasicNameValuePair("since_id", mSince_id));
                param.add(new BasicNameValuePair("max_id", "0"));

                paramBuilder.append("since_id=").append(mSince_id).append("&max_id=").append("0");

            } else if (direction == GET_DOWN) {

                Log.d(TAG, "ngambil terlama");

                param.add(new BasicNameValuePair("since_id", "0"));
                param.add(new BasicNameValuePair("max_id", mMax_id));

                paramBuilder.append("since_id=").append("0").append("&max_id=").append(mMax_id);

            }
        }

        // Fixed page size of 12. A first request's string then reads like
        // since_id=0&max_id=123&page_size=12&adm_2=<city id>&lat=<lat>&lng=<lng>.
        param.add(new BasicNameValuePair("page_size", "12"));
        paramBuilder.append("&page_size=").append("12");

        param.add(new BasicNameValuePair("_d", sDeviceId));
        // A city with a null id and no city at all both give an empty adm_2 in the string.
        if (mCity != null) {
            if (mCity.getId() != null) {
                param.add(new BasicNameValuePair("adm_2", mCity.getId()));
                paramBuilder.append("&adm_2=").append(mCity.getId());
            } else {
                paramBuilder.append("&adm_2=").append("");
            }
        } else {
            param.add(new BasicNameValuePair("adm_2", ""));
            paramBuilder.append("&adm_2=").append("");
        }
        param.add(new BasicNameValuePair("lat", mLat));
        paramBuilder.append("&lat=").append(mLat);
        param.add(new BasicNameValuePair("lng", mLng));
        paramBuilder.append("&lng=").append(mLng);

        final ArrayList<Information> informationList = new ArrayList<>();
        final ArrayList<InformationMedia> informationMediaList = new ArrayList<>();

        // The whole query travels as one map entry under "AddParams", and ApiRequest receives it
        // together with the BERITA_PREVIEW entry of its API list.
        String paramString = paramBuilder.toString();
        Log.d(TAG , "prevberitafragment" + paramString);
        params.put("AddParams", paramString);

        // Parses the reply into in-memory lists. A missing required field fails the whole reply
        // and shows the failure text. Missing optional fields fall back to "" or to a default, and
        // the item is kept.
        Response.Listener<String> mRequestBeritaResponse = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "result: " + response);
                try {

                    try {

                        JSONObject jsonObject = new JSONObject(response);

                        // A status of false is treated like an empty result: it shows the
                        // empty-list text, not the failure text.
                        if (jsonObject.getBoolean("status")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            // Each entry becomes one Information plus zero or more
                            // InformationMedia rows. Everything is collected in memory first and
                            // saved only after the loop finishes without an exception.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObjectEach = jsonArray.getJSONObject(i);

                                String emoticon, address;
                                String infoId = jsonObjectEach.getString("id");
                                String categoryId = "";

                                // category is optional and stays "" when missing.
                                try {
                                    categoryId = jsonObjectEach.getString("category");
                                } catch (JSONException e) {

                                }

                                try {
                                    emoticon = "";
                                    emoticon = jsonObjectEach.getString("emotion");
                                } catch (JSONException e) {
                                    emoticon = "";
                                }

                                try {
                                    address = "";
                                    address = jsonObjectEach.getString("address");
                                } catch (JSONException e) {
                                    address = "";
                                }

                                // total_comment, source_id, title, contents, the two coordinates,
                                // report_by, reported_time and type are required. A missing one
                                // throws JSONException, which abandons the whole reply and shows
                                // the failure text.
                                String jumlahKomen = jsonObjectEach.getString("total_comment");

                                String sourceId = jsonObjectEach.getString("source_id");
                                String title = jsonObjectEach.getString("title");
                                String contents = jsonObjectEach.getString("contents");
                                String location_lat = jsonObjectEach.getString("location_lat");
                                String location_lng = jsonObjectEach.getString("location_lng");
                                String report_by = jsonObjectEach.getString("report_by");
                                // Stored as epoch seconds text. A malformed date gives "0" rather
                                // than failing the reply.
                                String reported_time = createTimestampFromDate(jsonObjectEach.getString("reported_time"));
                                String type = jsonObjectEach.getString("type");
                                System.out.println("RESULT TYPE BERITA " + type);
                                // Defaults to "1" when the field is missing. Any value must parse
                                // as an int at setPublished. NumberFormatException is an
                                // IllegalArgumentException, so the outer handler catches it and
                                // the whole reply fails.
                                String published = "1";

                                try {
                                    published = jsonObjectEach.getString("published");
                                } catch (JSONException e) {

                                }

                                String publish_by;
                                try {
                                    publish_by = "";
                                    publish_by = jsonObjectEach.getString("publish_by");
                                } catch (JSONException e) {
                                    publish_by = "";
                                }

                                String publish_date;
                                try {
                                    publish_date = "";
                                    // A missing publish_date leaves "". A present but malformed
                                    // one becomes "0" through createTimestampFromDate.
                                    publish_date = createTimestampFromDate(jsonObjectEach.getString("publish_date"));
                                } catch (JSONException e) {
                                    publish_date = "";
                                }

                                // Coordinates default to 0 when the text is empty or "null". Other
                                // text must parse as a double; for example, "-6.2" gives -6.2. A
                                // NumberFormatException fails the whole reply through the
                                // IllegalArgumentException catch.
                                double lat = 0, lng = 0;

                                if (location_lat != null && !location_lat.equals("") && !location_lat.equals("null")) {
                                    lat = Double.parseDouble(location_lat);
                                }

                                if (location_lng != null && !location_lng.equals("") && !location_lng.equals("null")) {
                                    lng = Double.parseDouble(location_lng);
                                }

                                // source_url is optional and becomes the item's link; it is ""
                                // when absent.
                                String link;
                                try {
                                    link = "";
                                    link = jsonObjectEach.getString("source_url");
                                } catch (JSONException e) {
                                    link = "";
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
                                information.setCategoryId(categoryId);
                                information.setEmoticon(emoticon);
                                information.setJumlahKomen(jumlahKomen);

                                // type must equal a constant name of Information.Type exactly. Any
                                // other value throws IllegalArgumentException, which ends the
                                // whole parse. The stored value is the constant's code, not its
                                // name.
                                switch (Information.Type.valueOf(type)) {
                                    case news:
                                        Log.d(TAG, "news" + Information.Type.news.getCode());
                                        information.setType(Information.Type.news.getCode());
                                        break;

                                    case peta_mudik:
                                        Log.d(TAG, "peta_mudik" + Information.Type.peta_mudik.getCode());
                                        information.setType(Information.Type.peta_mudik.getCode());
                                        break;

                                    case twitter:
                                        Log.d(TAG, "twitter" + Information.Type.twitter.getCode());
                                        information.setType(Information.Type.twitter.getCode());
                                        break;
                                }

                                information.setPublished(Integer.parseInt(published));
                                information.setPublishBy(publish_by);
                                information.setPublishDate(publish_date);
                                information.setLink(link);

                                // The avatar is all or nothing. Every type reads screen_name, then
                                // full_name and profile_picture. If any of them is missing, the
                                // item gets a null avatar, and the row binders then show no name
                                // from it and no picture.
                                UserAvatar userAvatar = new UserAvatar();
                                try {
                                    // valueOf already succeeded for the same text in the switch
                                    // above, so it cannot throw here.
                                    switch (Information.Type.valueOf(type)) {
                                        case news:
                                            userAvatar.setUserId(jsonObjectEach.getString("screen_name"));
                                            break;

                                        case peta_mudik:
                                            userAvatar.setUserId(jsonObjectEach.getString("screen_name"));
                                            break;

                                        case twitter:
                                            userAvatar.setUserId(jsonObjectEach.getString("screen_name"));
                                            break;
                                    }
                                    userAvatar.setName(jsonObjectEach.getString("full_name"));
                                    userAvatar.setProfPic(jsonObjectEach.getString("profile_picture"));
                                } catch (JSONException e) {
                                    userAvatar = null;
                                }

                                information.setUserAvatar(userAvatar);

                                information.setAddress(address);

                                // The item is added before its photos are read, so it still
                                // appears when its photos array is missing or broken.
                                informationList.add(information);

                                String caption, desc, fileName, filePath, fileThumb, typeMedia, uploadedTime, uploadBy;
                                String infoMediaId;
                                try {
                                    // photos is optional; without it the item is kept with no
                                    // media rows. Each media row is linked to its item through
                                    // infoId, and a row with an unparsable type is skipped like
                                    // any other broken row.
                                    JSONArray jsonArrayMedia = jsonObjectEach.getJSONArray("photos");

                                    for (int j = 0; j < jsonArrayMedia.length(); j++) {
                                        // a broken media entry is skipped, the rest are still read
                                        try {
                                            JSONObject objectMedia = jsonArrayMedia.getJSONObject(j);

                                            // The media keys carry the
                                            // "verified_information_media." prefix for id and
                                            // type. A missing key skips only this media entry.
                                            infoMediaId = objectMedia.getString("verified_information_media.id");
                                            caption = objectMedia.getString("caption");
                                            desc = objectMedia.getString("description");
                                            fileName = objectMedia.getString("file_name");
                                            filePath = objectMedia.getString("file_path");
                                            fileThumb = objectMedia.getString("file_thumb");
                                            typeMedia = objectMedia.getString("verified_information_media.type");
                                            uploadBy = objectMedia.getString("upload_by");
                                            uploadedTime = objectMedia.getString("uploaded_time");

                                            InformationMedia informationMedia = new InformationMedia();
                                            informationMedia.setInfoId(infoId);
                                            informationMedia.setInfoMediaId(infoMediaId);
                                            informationMedia.setCaption(caption);
                                            informationMedia.setDescription(desc);
                                            informationMedia.setFilePath(filePath);
                                            informationMedia.setFileName(fileName);
                                            informationMedia.setFileThumb(fileThumb);
                                            // The media type must parse as an int; otherwise only
                                            // this entry is dropped, through the inner catch.
                                            informationMedia.setType(Integer.parseInt(typeMedia));
                                            informationMedia.setUploadBy(uploadBy);
                                            informationMedia.setUploadTime(uploadedTime);

                                            informationMediaList.add(informationMedia);
                                        } catch (JSONException | NumberFormatException e) {

                                        }
                                    }
                                } catch (JSONException e) {

                                }

                            }

                            // Items are saved only when the array had entries and the fragment is
                            // still attached; SaveInfo then refreshes the list through loadAll. An
                            // empty array shows the empty-list text.
                            if (jsonArray.length() > 0) {
                                if (getActivity() != null) {
                                    mSaveInfo = new SaveInfo(getActivity().getApplicationContext(), informationList, informationMediaList);
                                    mSaveInfo.execute();
                                }
                            } else {
                                mEmptyText.setVisibility(View.VISIBLE);
                                mEmptyText.setText(R.string.empty_view_berita_list);
                                mProgress.setVisibility(View.GONE);
                            }

                        } else {
                            mEmptyText.setVisibility(View.VISIBLE);
                            mEmptyText.setText(R.string.empty_view_berita_list);
                            mProgress.setVisibility(View.GONE);
                        }

                    } catch (JSONException | IllegalArgumentException e) {
                        e.printStackTrace();
                        mEmptyText.setVisibility(View.VISIBLE);
                        mEmptyText.setText(R.string.empty_view_berita_list_failure);
                        mProgress.setVisibility(View.GONE);
                    }

                } finally {

                    Log.d(TAG, "finished");

                }
            }
        };

        Response.ErrorListener mRequestBeritaError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error 1: " + error.toString());
                Log.d(TAG, "finished Error");
            }
        };

        // Uses the application context of the attached activity, so loadDataVolley must only run
        // while the fragment is attached.
        ApiRequest mRequestBeritaRequest = ApiRequest.instance(getActivity().getApplicationContext(), mRequestBeritaResponse, mRequestBeritaError, ApiRequest.APILIST.BERITA_PREVIEW, params);
        VolleyUtil.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mRequestBeritaRequest);
    }

    /**
     * Replaces the temp tables with the latest reply on a background thread, then resets the
     * paging cursors and reloads the list from those tables. It writes through the fragment's db
     * field, so onCreateView must have opened it.
     */
    private class SaveInfo extends AsyncTask<Void, Void, Void> {

        private Context activity;
        private ArrayList<Information> information;
        private ArrayList<InformationMedia> informationMedia;
        private InformationTempContract informationTempContract;
        private InformationMediaTempContract informationMediaTempContract;

        public SaveInfo(Context activity, ArrayList<Information> information, ArrayList<InformationMedia> informationMedia) {
            this.activity = activity;
            this.information = information;
            this.informationMedia = informationMedia;

            informationTempContract = new InformationTempContract();
            informationMediaTempContract = new InformationMediaTempContract();

            Log.d(TAG, "saving info");
        }

        @Override
        protected Void doInBackground(Void... params) {
            int i;
            int rowInfoMediaSize;
            int rowInfoSize;

            // Both temp tables are emptied first, so after a save they hold only the items and
            // media of the latest reply.
            informationTempContract.deleteAll(db);
            informationMediaTempContract.deleteAll(db);
            if (information.size() > 0) {
                {
                    // An item is inserted only when checkRowInformation finds no row with its id.
                    // A duplicate id within one reply is therefore stored once, keeping the first
                    // copy.
                    for (i = 0; i < information.size(); i++) {
                        rowInfoSize = informationTempContract.checkRowInformation(db, information.get(i).getInfoId());
                        if (rowInfoSize == 0) {
                            Log.d(TAG, "inserting info");
                            informationTempContract.insert(db, information.get(i));
                        }
                    }
                }
            }
            // Media rows are deduplicated the same way, by their own media id.
            if (informationMedia.size() > 0) {
                for (i = 0; i < informationMedia.size(); i++) {
                    rowInfoMediaSize = informationMediaTempContract.checkRowInformationMedia(db, informationMedia.get(i).getInfoMediaId());
                    if(rowInfoMediaSize == 0) {
                        Log.d(TAG, "inserting info media");
                        informationMediaTempContract.insert(db, informationMedia.get(i));
                    }
                }
            }

            return null;
        }

        /**
         * Runs on the main thread after the inserts. commit writes both cursors back as ""
         * synchronously, before loadAll starts reading the tables.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            SharedPreferences.Editor editorTimeline = mSpTimelineBerita.edit();

            String since_id = "";
            editorTimeline.putString("pref_key_timeline_since_id_berita", since_id);

            String max_id = "";
            editorTimeline.putString("pref_key_timeline_max_id_berita", max_id);

            editorTimeline.commit();

            Log.d(TAG, "Saved: since_id: " + since_id + " | " + "max_id: " + max_id);

            loadAll();
        }
    }

    /**
     * Dispatches on message.what. 3 carries the list read from the temp table, and the two share
     * constants carry the text to share in message.obj. Every message is reported as handled by
     * returning true.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {

            case 3: // info loaded from the temp table
                Log.d(TAG, "Callback: LOAD_INFO_TEMP");
                // message.obj must be an ArrayList of Information; any other object throws
                // ClassCastException here.
                ArrayList<Information> result = (ArrayList<Information>) message.obj;
                Log.d(TAG, "result " + result.size());

                // A non-empty result is copied into a fresh list. FetchNewsList snapshots that
                // list when it is created, so it sees exactly this result.
                if (result.size() > 0) {
                    mBeritaListInformation = new ArrayList<>();

                    for (Information information : result) {

                        Log.d(TAG, "Title:" + information.getTitle());
                        Log.d(TAG, "Contents:" + information.getContents());
                        Log.d(TAG, "Type:" + information.getType());

                        mBeritaListInformation.add(information);
                    }

                    new FetchNewsList().execute();

                } else {
                    // An empty temp table clears the current list and requests a page with
                    // GET_DOWN. If that reply is empty too, it is not saved, and the request ends
                    // with the empty-list text.
                    mBeritaListInformation.clear();
                    loadDataVolley(GET_DOWN);
                }
                break;

            // message.obj must be the share text. Only activities whose package is in
            // MenuItemBeritaAdapter.OTHER_MEDIA get an intent. The first matching one becomes the
            // chooser's main intent and the rest are added as initial intents. No chooser is
            // shown when no installed app matches.
            case MenuItemBeritaAdapter.FETCH_CONTENT_OTHER: // share to other apps
                if (getActivity() != null) {
                    //share
                    List<Intent> targetedShareIntentsOther = new ArrayList<Intent>();

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");

                    // Lists every activity that accepts a plain-text ACTION_SEND; each one gets an
                    // explicit component so the chooser opens that exact activity.
                    List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
                    List<String> otherMedia = Arrays.asList(MenuItemBeritaAdapter.OTHER_MEDIA);
                    if (!resInfo.isEmpty()) {

                        for (ResolveInfo resolveInfo : resInfo) {

                            String packageName = resolveInfo.activityInfo.packageName;

                            Intent targetedShareIntentOther = new Intent(android.content.Intent.ACTION_SEND);
                            targetedShareIntentOther.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                            targetedShareIntentOther.setType("text/plain");

                            if (otherMedia.contains(packageName)) {

                                targetedShareIntentOther.putExtra(android.content.Intent.EXTRA_TEXT, (String) message.obj);

                                Log.d(TAG, "package:" + packageName);

                                // LabeledIntent keeps the target app's own label and icon in the
                                // chooser list.
                                targetedShareIntentsOther.add(new LabeledIntent(targetedShareIntentOther, packageName, resolveInfo.loadLabel(getActivity().getPackageManager()), resolveInfo.icon));

                            }
                        }

                        // Then show the chooser
                        if (!sIsStoped && !targetedShareIntentsOther.isEmpty()) {

                            // remove(0) takes the main intent out of the list before toArray, so
                            // it is not offered a second time among the initial intents.
                            Intent chooserIntentOther = Intent.createChooser(targetedShareIntentsOther.remove(0), "Bagikan ke");
                            chooserIntentOther.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntentsOther.toArray(new Parcelable[]{}));

                            startActivity(chooserIntentOther);
                        }

                    }
                }


                break;

            case MenuItemBeritaAdapter.FETCH_CONTENT_TWITTER: // share the short link to Twitter

                Log.d("shorlink", (String) message.obj);

                List<Intent> targetedShareIntents = new ArrayList<Intent>();

                Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The intent is pinned to the com.twitter.android package with setPackage. With
                // one intent in the list, the initial-intents array is empty after remove(0).
                targetedShareIntent.setType("*/*");
                targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, (String) message.obj);
                targetedShareIntent.setPackage("com.twitter.android");

                targetedShareIntents.add(targetedShareIntent);

                // Then show the chooser
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Bagikan ke");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));

                if (getActivity() != null) {
                    getActivity().startActivity(chooserIntent);
                }

                break;

            default:

                break;
        }

        return true;
    }

    /**
     * Starts a helper thread for the LOAD_INFO_TEMP action, with this fragment as its callback;
     * case 3 of handleMessage takes the resulting list. Nothing is started once the fragment is
     * detached.
     */
    private void loadAll() {

        if (getActivity() != null) {
            mHelperPreiviewBerita = new HelperPreviewBeritaThread(getActivity().getApplicationContext(), this, "com.gallador.mobile.pandumudikpreview.LOAD_INFO_TEMP");
            mHelperPreiviewBerita.start();
        }

    }

    /**
     * Builds up to three sections from the snapshot through NewsList and creates the adapter on a
     * background thread. The header titles, the view-more listeners and the i + 1 number given to
     * NewsList stay in the same order. A section with no items is dropped, so the adapter's three
     * arrays are compacted together. For example, with no Peta Mudik items the adapter gets
     * headers {"Berita", "Twitter"} and listeners {mViewMoreBerita, mViewMoreTwitter}.
     */
    private class FetchNewsList extends AsyncTask<Void, Void, HeaderBeritaAdapter> {

        /**
         * Copied when the task is created, so a later change to mBeritaListInformation cannot
         * alter the list being grouped on the background thread.
         */
        private final ArrayList<Information> mSnapshot = new ArrayList<Information>(mBeritaListInformation);
        private String[] mHeaderList;
        private NewsList[] mNewList;
        private OnClickListener[] mOnClickListenerList;

        FetchNewsList() {

        }

        FetchNewsList(String[] headerList) {
            mHeaderList = headerList;
        }

        @Override
        protected HeaderBeritaAdapter doInBackground(Void... params) {

            HeaderBeritaAdapter adapter = null;

            try {

                ArrayList<PreviewData> data = new ArrayList<>();

                OnClickListener[] onClickListeners;
                String[] headerList;
                int i;
                String type;
                OnClickListener onClickListener;

                headerList = new String[] {
                    "Berita",
                    "Peta Mudik",
                    "Twitter"
                };

                onClickListeners = new OnClickListener[] {
                    mViewMoreBerita,
                    mViewMorePetaMudik,
                    mViewMoreTwitter
                };

                Log.d(TAG, "total mBeritaListInformation" + mSnapshot.size());

                // Three passes, one per header. NewsList receives the snapshot, the 1-based
                // section number i + 1, and 3.
                for (i = 0; i < 3; i++) {

                    NewsList newsList = new NewsList(mSnapshot, i + 1, 3);

                    type = headerList[i];
                    onClickListener = onClickListeners[i];

                    if (newsList.getNewsList().size() > 0) {
                        Log.d(TAG, "lewat sini gan");
                        data.add(new PreviewData(type, newsList, onClickListener));

                    }

                }

                // The arrays are sized to the kept sections, so index i of each array describes
                // the same row.
                mHeaderList = new String[data.size()];
                mNewList = new NewsList[data.size()];
                mOnClickListenerList = new OnClickListener[data.size()];

                for (i = 0; i < data.size(); i++) {
                    mHeaderList[i] = data.get(i).getType();
                    mNewList[i] = data.get(i).getNewsList();
                    mOnClickListenerList[i] = data.get(i).getOnClickListener();

                }

                Log.d(TAG, "header=" + mHeaderList.length);
                Log.d(TAG, "newList=" + mNewList.length);
                Log.d(TAG, "onClick=" + mOnClickListenerList.length);

                adapter = new HeaderBeritaAdapter(
                        getActivity(),
                        mImageFetcherBerita,
                        mHeaderList,
                        mNewList,
                        mOnClickListenerList,
                        mOnShowMenuListener
                );

            } catch (NullPointerException e) {
                // A NullPointerException while building leaves adapter null, which onPostExecute
                // turns into the empty text.
                e.printStackTrace();
            }

            return adapter;

        }

        /**
         * Runs on the main thread. It hides the spinner, then either installs the new adapter and
         * hides the empty text, or shows the empty text.
         */
        @Override
        protected void onPostExecute(HeaderBeritaAdapter adapter) {

            mProgress.setVisibility(View.GONE);
            if (adapter != null) {
                mListViewHeader.setAdapter(adapter);
                mEmptyText.setVisibility(View.GONE);

                Log.d(TAG, "onPost");

            } else {
                mEmptyText.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * One kept section during compaction in FetchNewsList: its header text, its item list and its
     * view-more listener.
     */
    private class PreviewData {

        private String mType;
        private NewsList mNewsList;
        private OnClickListener mOnClickListener;

        PreviewData(String type, NewsList newsList, OnClickListener onClickListener) {

            mType = type;
            mNewsList = newsList;
            mOnClickListener = onClickListener;

        }

        NewsList getNewsList() {
            return mNewsList;
        }

        String getType() {
            return mType;

        }

        OnClickListener getOnClickListener() {
            return mOnClickListener;

        }

    }

    private void setLng(double lng) {
        mLng = Double.toString(lng);
    }

    private void setLat(double lat) {
        mLat = Double.toString(lat);
    }

    private void setCity(City city) {
        mCity = city;
    }

    /**
     * Stops the banner rotation and marks the fragment as stopped for the share chooser. mRunnable
     * is posted again only from onCreateView.
     */
    @Override
    public void onStop() {
        sIsRun = false;
        sIsStoped = true;

        // Callbacks were posted only when banners existed, so only then are they removed.
        // mBannerList is set in onCreateView and must not be null here.
        if (mBannerList.size() > 0) {
            handler.removeCallbacks(mRunnable);
        }
        super.onStop();

    }

    /**
     * Home goes back through the activity. Refresh requests a page with GET_TOP and asks the host
     * to hide the refresh item. Both cases still return the result of super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }

        if (item.getItemId() == R.id.action_refresh) {
            Log.d(TAG, "onOptionsItemSelected:action_refresh");

            loadDataVolley(GET_TOP);

            if (mListener != null) {
                mListener.hideRefreshMenu();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the host to show the refresh item when there is no city or no connection, and to hide
     * it otherwise. No menu is inflated here.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mCity == null || !Connection.isConnected(getActivity().getApplicationContext())) {
            if (mListener != null)
                mListener.showRefreshMenu();
        } else {
            if (mListener != null)
                mListener.hideRefreshMenu();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Opens the database, wires the location search field and the current-location toggle,
     * restores the toggle from preferences, and starts the banner rotation when banners exist.
     * mSpTimelineBerita must already have been set by onCreate.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Writable database for SaveInfo, obtained from DatabaseHelper with every registered
        // contract.
        db = DatabaseHelper.getInstance(getActivity(), RegisterTable.getInstance().getContracts()).getWritableDatabase();

        view = inflater.inflate(R.layout.fragment_preview_berita, container, false);

        mEmptyText = (TextView) view.findViewById(R.id.textViewEmptyText);
        mProgress = (ProgressBar) view.findViewById(R.id.progressLoadingBerita);
        mAutoComplete = (AppCompatAutoCompleteTextView) view.findViewById(R.id.autocomplete_searchlocation);
        mAutoComplete.setHint(R.string.autocomplete_hint);

        mLocationAdapter = new LocationAdapter(getActivity(), R.layout.list_item_locations);
        mAutoComplete.setAdapter(mLocationAdapter);
        mAutoComplete.setOnFocusChangeListener(mOnFocuseChangeListener);
        // The field starts unfocusable, so a first tap goes to mOnClickListener, which makes it
        // focusable. Once it takes focus, mOnFocuseChangeListener clears the text and unchecks the
        // toggle.
        mAutoComplete.setFocusable(false);
        mAutoComplete.setOnClickListener(mOnClickListener);

        mCurrentLocationButton = (ToggleButton) view.findViewById(R.id.action_load_current_location);
        // Restores the toggle from the last stored state, which is false when nothing has been
        // stored.
        if (mSpTimelineBerita.getBoolean(BUTTON_CURRENT_LOCATION_STATUS, false)) {
            mCurrentLocationButton.setChecked(true);
        } else {
            mCurrentLocationButton.setChecked(false);
        }

        mCurrentLocationButton.setOnClickListener(mOnClickLoadCurrentLocation);

        mAutoComplete.setOnItemClickListener(new OnClickItemAutoCompleteLocation());
        mAutoComplete.setOnLongClickListener(mOnLongClickChangeLocation);

        View layoutChangeLocation = view.findViewById(R.id.layout_lokasi_berita);
        layoutChangeLocation.setOnClickListener(mOnClickChangeLocation);

        // mCity may be null. In that case the NullPointerException is printed and the field keeps
        // its hint.
        try {
            mAutoComplete.setText(mCity.getName());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        mListViewHeader = (ListView) view.findViewById(R.id.listViewHeaderResourceBerita);
        // Clears any adapter, so a recreated view shows no rows until FetchNewsList installs a new
        // adapter.
        mListViewHeader.setAdapter(null);

        sIsRun = true;

        viewLayoutIklan = (ImageView) view.findViewById(R.id.layout_iklan_berita);

        getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();
        // API levels below 13 read width and height directly; later levels fill a Point through
        // getSize. Both give pixels.
        if (Build.VERSION.SDK_INT < 13) {
            width = mDisplay.getWidth();
            height = mDisplay.getHeight();
        } else {
            Point mPoint = new Point();
            mDisplay.getSize(mPoint);
            width = mPoint.x;
            height = mPoint.y;
        }

        // Banners are reloaded on each view creation and both rotation counters are reset, so
        // mRunnable starts again from the first banner.
        mBannerList = com.gallador.mobile.pandumudikpreview.util.Commercial.getCommercial(getActivity(), com.gallador.mobile.pandumudikpreview.util.Commercial.Banner.Top);
        Log.d(TAG, "Size" + mBannerList.size());
        countIklan = 0;
        jumlahIklan = 0;

        if (mBannerList.size() > 0) {
            getActivity().getRequestedOrientation();

            // The banner height is 7% of the screen height, using integer division; for example,
            // 1920 px gives 134 px.
            viewLayoutIklan.getLayoutParams().height = height * 7 / 100;

        }

        Log.d(TAG, " width=" + width + " height=" + height);

        // Both fetchers are sized from the banner view's layout params. The height is the 7% value
        // only when banners exist; otherwise it is whatever the layout declared. The row fetcher
        // also gets R.drawable.content_picture.
        mImageFetcher = com.gallador.mobile.pandumudikpreview.util.Commercial.instanceImageFetcher(getActivity(), viewLayoutIklan.getLayoutParams().width, viewLayoutIklan.getLayoutParams().height, getFragmentManager());
        mImageFetcherBerita = com.gallador.mobile.pandumudikpreview.util.Commercial.instanceImageFetcher(getActivity(), viewLayoutIklan.getLayoutParams().width, viewLayoutIklan.getLayoutParams().height, getFragmentManager(), R.drawable.content_picture);
        // The first rotation comes after 5000 ms. Without banners, the banner view is hidden and
        // nothing is posted.
        if (mBannerList.size() > 0) {
            handler.postDelayed(mRunnable, 5000);
        } else {
            viewLayoutIklan.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Gaining focus clears the search text and unchecks the toggle. The stored toggle state in
     * preferences is left unchanged.
     */
    private View.OnFocusChangeListener mOnFocuseChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mAutoComplete.setText("");
                mCurrentLocationButton.setChecked(false);
            }
        }
    };

    /**
     * When checked, it asks the host whether location service is available, with gpsOnly true. On
     * success it stores the on state and the host loads news for the current location; otherwise
     * the button is unchecked and off is stored. When unchecked, it stores off and the host loads
     * news for all locations. commit writes each state synchronously.
     */
    private View.OnClickListener mOnClickLoadCurrentLocation = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ToggleButton imageView = (ToggleButton) v;

            if (imageView.isChecked()) {
                if (mListener.checkLocationService(true)) {
                    mSpTimelineBerita.edit().putBoolean(BUTTON_CURRENT_LOCATION_STATUS, true).commit();
                    imageView.setChecked(true);
                    if (mListener != null) {
                        mListener.loadCurrentLocationNews();
                    }
                } else {
                    mSpTimelineBerita.edit().putBoolean(BUTTON_CURRENT_LOCATION_STATUS, false).commit();
                    imageView.setChecked(false);
                }
            } else {
                mSpTimelineBerita.edit().putBoolean(BUTTON_CURRENT_LOCATION_STATUS, false).commit();
                imageView.setChecked(false);
                if (mListener != null) {
                    mListener.loadAllLocationNews();
                }
            }
        }
    };

    private View.OnClickListener mOnClickChangeLocation = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onSelectLocationButton();
            }
        }
    };

    /**
     * Clears the stop flag, then requests a page with GET_TOP. Without a city or a connection,
     * only a default fragment still requests; the others show the failure text and ask for the
     * refresh item. Any share popup left open is dismissed.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        sIsStoped = false;

        if (mCity == null || !Connection.isConnected(getActivity().getApplicationContext())) {
            if (mIsDefault) {
                loadDataVolley(GET_TOP);
            } else {
                mListViewHeader.setAdapter(null);
                mEmptyText.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
                mEmptyText.setText(R.string.empty_view_berita_list_failure);
                if (mListener != null) {
                    mListener.showRefreshMenu();
                }
            }
        } else {

            // With a city and a connection, both branches request GET_TOP.
            if (mIsDefault) {
                loadDataVolley(GET_TOP);

            } else {
                loadDataVolley(GET_TOP);
            }

        }

        if (mListPopupWindow != null)
            mListPopupWindow.dismiss();

    }

    /**
     * Opens a modal popup of share targets anchored to the row's menu button. Its
     * MenuItemBeritaAdapter calls back onClickShare with the chosen index.
     */
    @Override
    public void shareContent(View view, final News content) {
        mListPopupWindow = new ListPopupWindow(getActivity());
        mListPopupWindow.setAnchorView(view);
        Log.d(TAG, "width=" + getResources().getDimensionPixelSize(R.dimen.list_popup_window_share_width));
        Log.d(TAG, "height=" + getResources().getDimensionPixelSize(R.dimen.list_popup_window_share_height));
        mListPopupWindow.setModal(true);

        mListPopupWindow.setAdapter(new MenuItemBeritaAdapter(getActivity(), mListPopupWindow, this, MenuItemBeritaAdapter.MEDIA_LIST, content));

        mListPopupWindow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mListPopupWindow.dismiss();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Shown first at the dimension sizes, then resized to its list view's size.
        // ListPopupWindow only has a list view after show.
        mListPopupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.list_popup_window_share_width));
        mListPopupWindow.setHeight(getResources().getDimensionPixelSize(R.dimen.list_popup_window_share_height));
        mListPopupWindow.show();

        mListPopupWindow.setWidth(mListPopupWindow.getListView().getWidth());
        mListPopupWindow.setHeight(mListPopupWindow.getListView().getHeight());
    }

    /**
     * The snackbars are anchored to the root view kept from onCreateView and are only shown while
     * the fragment is attached.
     */
    @Override
    public void showLocation(String address) {
        if (getActivity() != null) {
            Snackbar.make(view, address, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void showCategory(Category category) {
        if (getActivity() != null) {
            // Underscores in the constant name become spaces; for example, A_B is shown as "A B".
            Snackbar.make(view, category.name().replace("_", " "), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void showEmoticon(String emoticon) {
        if (getActivity() != null) {
            Snackbar.make(view, emoticon, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Index 0 calls publishFeedDialog, 1 calls shareToTwitter, and 2 shows a wait message and
     * calls shareToOther. Any other index is ignored. The last two receive this fragment.
     * handleMessage has the FETCH_CONTENT_TWITTER and FETCH_CONTENT_OTHER branches that start a
     * share from a String in message.obj.
     */
    @Override
    public void onClickShare(int index, ListPopupWindow listPopupWindow, News content) {

        switch (index) {
            case 0:
                MenuItemBeritaAdapter.publishFeedDialog(getActivity(), content);
                Log.d(TAG, "onClickShare: click share facebook");
                break;

            case 1:
                MenuItemBeritaAdapter.shareToTwitter(getActivity(), content, this);

                break;

            case 2:
                Snackbar.make(view, R.string.wait_for_second, Snackbar.LENGTH_LONG).show();
                MenuItemBeritaAdapter.shareToOther(getActivity(), content, this);
                break;
        }
    }

    /**
     * Reads the device id and opens the preferences file before any view exists, then drops both
     * paging cursors so the next loadDataVolley takes the first-request branch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sDeviceId = Session.getInstance(getContext()).getDeviceId();
        mSpTimelineBerita = getActivity().getSharedPreferences("pref_name_timeline_berita", Context.MODE_PRIVATE);
        // A location's preview starts from now, not from the paging cursors "view more" left under the same keys.
        mSpTimelineBerita.edit().remove("pref_key_timeline_since_id_berita").remove("pref_key_timeline_max_id_berita").commit();
        mBeritaListInformation = new ArrayList<>();

    }

    /**
     * The host must implement OnFragmentInteractionListener; otherwise a ClassCastException naming
     * the host is thrown. The fragment itself is the target of the adapter callbacks.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
            mOnShowMenuListener = this;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnListPoiFragmentInteractionListener");
        }
    }

    /**
     * Clearing both listeners makes the null checks skip host calls after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mOnShowMenuListener = null;
    }

    /**
     * The first tap makes the field focusable in both touch and non-touch modes, so it can take
     * focus.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mAutoComplete.setFocusable(true);
            mAutoComplete.setFocusableInTouchMode(true);
        }
    };

    /**
     * Picking a suggestion switches off the stored current-location state, shows the city name,
     * hides the keyboard and hands the City to the host. Without a host, only the name and the
     * stored state change.
     */
    private class OnClickItemAutoCompleteLocation implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            City location = mLocationAdapter.getLocation(i);

            mSpTimelineBerita.edit().putBoolean(BUTTON_CURRENT_LOCATION_STATUS, false).commit();

            mAutoComplete.setText(location.getName());
            if (mListener != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mAutoComplete.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                mListener.onSelectLocation(location);
            }
        }
    }

    /**
     * Direction codes for loadDataVolley. They choose which stored cursor is sent once a max
     * cursor exists; before that, both send the same window.
     */
    static final int GET_TOP = 1;
    static final int GET_DOWN = 2;

    /**
     * One row per kept section: a header, up to three item slots filled from that section's
     * NewsList, and a view-more button. The three arrays must have equal length and matching
     * order, as FetchNewsList builds them.
     */
    public static class HeaderBeritaAdapter extends BaseAdapter {

        private Activity mContext;
        private LayoutInflater mInflater;
        private ImageFetcher mImageFetcher;

        private String mHeaders[];
        private NewsList mNewsList[];
        private OnClickListener[] mOnClickListeners;

        private OnInteractionAdapterListener mListener;

        /**
         * Entry animation, set on a row every time getView binds it.
         */
        private int mAnimation = R.anim.abc_popup_enter;

        public HeaderBeritaAdapter(Activity context,
                                   ImageFetcher imageFetcher,
                                   String headers[],
                                   NewsList newsList[],
                                   OnClickListener[] onClickListeners,
                                   OnInteractionAdapterListener listener) {

            mContext = context;
            mImageFetcher = imageFetcher;

            mHeaders = headers;
            mNewsList = newsList;

            mOnClickListeners = onClickListeners;

            mListener = listener;

        }

        @Override
        public int getCount() {
            return mHeaders.length;
        }

        @Override
        public String getItem(int position) {
            return mHeaders[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a view and caches a ViewHolder only for new views; recycled views reuse their
         * holder. Every slot is therefore made visible again before the item count decides which
         * slots to hide.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.d(TAG, getItem(position));

            if (mInflater == null) {
                mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }


            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.adapter_header_berita, null);

                ViewHolder viewHolder = getViewHolder(position, convertView);

                convertView.setTag(viewHolder);
            }

            // existing or create new view
            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();



            viewHolder.textViewHeaderResourceBerita = (TextView) convertView.findViewById(R.id.textViewHeaderResourceBerita);

            viewHolder.textViewHeaderResourceBerita.setText(getItem(position));

            viewHolder.firstItemList.setVisibility(View.VISIBLE);
            viewHolder.secondItemList.setVisibility(View.VISIBLE);
            viewHolder.thirdItemList.setVisibility(View.VISIBLE);

            // One item fills the first slot and hides the others. Two fill the first two slots.
            // Three or more fill all three slots and ignore the rest. FetchNewsList drops empty
            // sections, so each list here has at least one item.
            if (mNewsList[position].getNewsList().size() == 1) { // jika jumlah newslistnya 1
                viewHolder.secondItemList.setVisibility(View.GONE);
                viewHolder.thirdItemList.setVisibility(View.GONE);

                News feed = mNewsList[position].getNewsList().get(0);

                attachOnFirstContainer(viewHolder, feed);

            } else if (mNewsList[position].getNewsList().size() == 2) { // jika jumlah newslistnya 2
                viewHolder.thirdItemList.setVisibility(View.GONE);

                News feed = mNewsList[position].getNewsList().get(0);

                attachOnFirstContainer(viewHolder, feed);

                News feed1 = mNewsList[position].getNewsList().get(1);

                attachOnSecondContainer(viewHolder, feed1);

            } else if (mNewsList[position].getNewsList().size() >= 3) { // jika jumlah newslistnya 3 atau lebih dari 3
                News feed = mNewsList[position].getNewsList().get(0);

                attachOnFirstContainer(viewHolder, feed);

                News feed1 = mNewsList[position].getNewsList().get(1);

                attachOnSecondContainer(viewHolder, feed1);

                News feed2 = mNewsList[position].getNewsList().get(2);

                attachOnThirdContainer(viewHolder, feed2);

            }

            // Each row's view-more button gets the listener at the same index as its header.
            viewHolder.viewMoreBerita.setOnClickListener(mOnClickListeners[position]);

            convertView.setAnimation(AnimationUtils.loadAnimation(mContext, mAnimation));

            return convertView;
        }

        /**
         * Looks up every slot's views once for a newly inflated row. getView looks up the header
         * text view again on each bind.
         */
        private ViewHolder getViewHolder(final int position, View convertView) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.firstItemList = convertView.findViewById(R.id.firstItemList);
            viewHolder.secondItemList = convertView.findViewById(R.id.secondItemList);
            viewHolder.thirdItemList = convertView.findViewById(R.id.thirdItemList);

            viewHolder.firstImageViewAvatar = (ImageView) convertView.findViewById(R.id.firstItemImage);
            viewHolder.firstImageViewMedia = (ImageView) convertView.findViewById(R.id.firstItemTimeLineImageView);
            viewHolder.firstCardViewMedia = (CardView) convertView.findViewById(R.id.firstItemTimeLineImageViewCard);
            viewHolder.firstImageViewMediaPlayer = (ImageView) convertView.findViewById(R.id.firstItemTimeLineImageViewPlayer);
            viewHolder.firstTextViewUsername = (TextView) convertView.findViewById(R.id.firstItemTextViewTimelineBeritaUsername);
            viewHolder.firstTextViewBody = (TextView) convertView.findViewById(R.id.firstItemTimeLineBeritaContent);
            viewHolder.firstTextViewTimestamp = (TextView) convertView.findViewById(R.id.firstItemTimeLineBeritaTime);
            viewHolder.firstImageViewCategory = (ImageView) convertView.findViewById(R.id.firstItemImageCategory);
            viewHolder.firstImageViewEmoticon = (ImageView) convertView.findViewById(R.id.firstItemImageEmoticon);
            viewHolder.firstTextViewKomen = (TextView) convertView.findViewById(R.id.firstItemTVKomen);
            viewHolder.firstImageViewJumlahKomen = (ImageView) convertView.findViewById(R.id.firstItemImageKomen);
            viewHolder.firstImageViewLocation = (ImageView) convertView.findViewById(R.id.firstItemImageLocation);
            viewHolder.firstMenu = convertView.findViewById(R.id.firstItemButtonExpandedMenu);

            viewHolder.secondImageViewAvatar = (ImageView) convertView.findViewById(R.id.secondItemImage);
            viewHolder.secondCardViewMedia = (CardView) convertView.findViewById(R.id.secondItemTimeLineImageViewCard);
            viewHolder.secondImageViewMedia = (ImageView) convertView.findViewById(R.id.secondItemTimeLineImageView);
            viewHolder.secondImageViewMediaPlayer = (ImageView) convertView.findViewById(R.id.secondItemTimeLineImageViewPlayer);
            viewHolder.secondTextViewUsername = (TextView) convertView.findViewById(R.id.secondItemTextViewTimelineBeritaUsername);
            viewHolder.secondTextViewBody = (TextView) convertView.findViewById(R.id.secondItemTimeLineBeritaContent);
            viewHolder.secondTextViewTimestamp = (TextView) convertView.findViewById(R.id.secondItemTimeLineBeritaTime);
            viewHolder.secondImageViewCategory = (ImageView) convertView.findViewById(R.id.secondItemImageCategory);
            viewHolder.secondImageViewEmoticon = (ImageView) convertView.findViewById(R.id.secondItemImageEmoticon);
            viewHolder.secondTextViewKomen = (TextView) convertView.findViewById(R.id.secondItemTVKomen);
            viewHolder.secondImageViewJumlahKomen = (ImageView) convertView.findViewById(R.id.secondItemImageKomen);
            viewHolder.secondImageViewLocation = (ImageView) convertView.findViewById(R.id.secondItemImageLocation);
            viewHolder.secondMenu = convertView.findViewById(R.id.secondItemButtonExpandedMenu);

            viewHolder.thirdImageViewAvatar = (ImageView) convertView.findViewById(R.id.thirdItemImage);
            viewHolder.thirdCardViewMedia = (CardView) convertView.findViewById(R.id.thirdItemTimeLineImageViewCard);
            viewHolder.thirdImageViewMedia = (ImageView) convertView.findViewById(R.id.thirdItemTimeLineImageView);
            viewHolder.thirdImageViewMediaPlayer = (ImageView) convertView.findViewById(R.id.thirdItemTimeLineImageViewPlayer);
            viewHolder.thirdTextViewUsername = (TextView) convertView.findViewById(R.id.thirdItemTextViewTimelineBeritaUsername);
            viewHolder.thirdTextViewBody = (TextView) convertView.findViewById(R.id.thirdItemTimeLineBeritaContent);
            viewHolder.thirdTextViewTimestamp = (TextView) convertView.findViewById(R.id.thirdItemTimeLineBeritaTime);
            viewHolder.thirdImageViewCategory = (ImageView) convertView.findViewById(R.id.thirdItemImageCategory);
            viewHolder.thirdImageViewEmoticon = (ImageView) convertView.findViewById(R.id.thirdItemImageEmoticon);
            viewHolder.thirdTextViewKomen = (TextView) convertView.findViewById(R.id.thirdItemTVKomen);
            viewHolder.thirdImageViewJumlahKomen = (ImageView) convertView.findViewById(R.id.thirdItemImageKomen);
            viewHolder.thirdImageViewLocation = (ImageView) convertView.findViewById(R.id.thirdItemImageLocation);
            viewHolder.thirdMenu = convertView.findViewById(R.id.thirdItemButtonExpandedMenu);

            viewHolder.viewMoreBerita = convertView.findViewById(R.id.viewMoreBerita);

            return viewHolder;
        }

        /**
         * Binds one item into the third slot; the first and second slots use the same steps. Every
         * view whose state depends on the item is set both ways, because the row may be recycled.
         */
        private void attachOnThirdContainer(ViewHolder viewHolder, final News feed) {
            // set menu shoaring
            viewHolder.thirdMenu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.shareContent(v, feed);
                }
            });

            String username = "";
            // feed.getType() is used as a 1-based position in Information.Type, so 1 maps to the
            // first constant. A value outside 1..values().length throws
            // ArrayIndexOutOfBoundsException.
            Information.Type type = Information.Type.values()[feed.getType() - 1];
            switch (type) {
                case news:
                    if (feed.getTitle() != null && !feed.getTitle().equals("null")) {
                        username = feed.getTitle();
                    }
                    break;

                case peta_mudik:
                    try {
                        if (feed.getUserAvatar().getName() != null && !feed.getUserAvatar().getName().equals("null")) {
                            username = feed.getUserAvatar().getName();
                        }
                    } catch (NullPointerException e) {
                    }
                    break;

                // Twitter rows show "@" plus the user id and then the name; for example, user id
                // abc and name Abc give "@abc Abc". A null avatar leaves the name empty.
                case twitter:
                    try {
                        StringBuilder builder = new StringBuilder();
                        if (feed.getUserAvatar().getUserId() != null && !feed.getUserAvatar().getUserId().equals("null") && !feed.getUserAvatar().getUserId().equals("")) {
                            builder.append("@" + feed.getUserAvatar().getUserId() + " ");
                        }
                        if (feed.getUserAvatar().getName() != null && !feed.getUserAvatar().getName().equals("null")) {
                            builder.append(feed.getUserAvatar().getName());
                        }
                        username = builder.toString();
                    } catch (NullPointerException e) {
                    }
                    break;
            }

            viewHolder.thirdCardViewMedia.setVisibility(View.VISIBLE);
            viewHolder.thirdImageViewMedia.setVisibility(View.VISIBLE);
            try {
                String url;
                // Media type 2 uses the media thumbnail and shows the player icon; any other type
                // uses the picture. A null url, or a NullPointerException along the way, hides the
                // card, the image and the icon.
                if (feed.getTypeMedia() == 2) {
                    url = feed.getMediaThumb();
                } else {
                    url = feed.getPicture();
                }

                Log.d(TAG, url);
                if (url != null) {
                    mImageFetcher.loadImage(url, viewHolder.thirdImageViewMedia, null);
                    if (feed.getTypeMedia() == 2) {
                        viewHolder.thirdImageViewMediaPlayer.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.thirdImageViewMediaPlayer.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.thirdImageViewMedia.setVisibility(View.GONE);
                    viewHolder.thirdImageViewMediaPlayer.setVisibility(View.GONE);
                    viewHolder.thirdCardViewMedia.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                viewHolder.thirdImageViewMedia.setVisibility(View.GONE);
                viewHolder.thirdImageViewMediaPlayer.setVisibility(View.GONE);
                viewHolder.thirdCardViewMedia.setVisibility(View.GONE);
            }

            viewHolder.thirdImageViewAvatar.setVisibility(View.VISIBLE);
            try {
                String url = feed.getUserAvatar().getProfPic();
                Log.d(TAG, url);
                if (url != null && !url.equals("null") && !url.equals("")) {

                    mImageFetcher.loadImage(url, viewHolder.thirdImageViewAvatar, new IpGenerator(mContext).getIp().replace("http://", ""));

                } else {
                    viewHolder.thirdImageViewAvatar.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                viewHolder.thirdImageViewAvatar.setVisibility(View.GONE);
            }

            // The name view is hidden when the name is empty or the text "null".
            if (username.equals("") || username == null || username.equals("null")) {
                viewHolder.thirdTextViewUsername.setVisibility(View.GONE);
            } else {
                viewHolder.thirdTextViewUsername.setVisibility(View.VISIBLE);
                viewHolder.thirdTextViewUsername.setText(username);
            }

            viewHolder.thirdTextViewBody.setText(feed.getContent());

            String date;
            try {
                // feed.getTime() holds epoch seconds, as written by createTimestampFromDate, so it
                // is multiplied by 1000 to get milliseconds; for example, "1500000" gives
                // 1,500,000,000. Non-numeric text is shown as it is.
                date = CustomDateUtils.getRelativeDate((long) Long.parseLong(feed.getTime()) * 1000);
            } catch (NumberFormatException e) {
                date = feed.getTime();
            }
            viewHolder.thirdTextViewTimestamp.setText(date);

            // Opens the detail screen for this item with isFromSQLite false and isTemp true, plus
            // the same thumbnail url chosen above. FLAG_ACTIVITY_NEW_TASK is set on the intent.
            viewHolder.thirdItemList.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DetailBeritaActivity.class);
                    intent.putExtra("id_info", feed.getId());
                    intent.putExtra("isFromSQLite", false);
                    intent.putExtra("isTemp", true);

                    String url;
                    if (feed.getTypeMedia() == 2) {
                        url = feed.getMediaThumb();
                    } else {
                        url = feed.getPicture();
                    }
                    intent.putExtra("imageThumb", url);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });

            // The category text is used after its first comma; for example, "5,ABC" gives ABC.
            // Without a comma, indexOf returns -1 and the whole text is used. It must match a
            // Category constant name; otherwise the icon stays hidden and the miss is logged.
            viewHolder.thirdImageViewCategory.setVisibility(View.GONE);
            try {
                if (feed.getCategory() != null && !feed.getCategory().equals("") && !feed.getCategory().equals("null")) {
                    String content = feed.getCategory();
                    content = content.substring(content.indexOf(",") + 1, content.length());
                    try {
                        final Category category = Category.valueOf(content);
                        viewHolder.thirdImageViewCategory.setVisibility(View.VISIBLE);
                        viewHolder.thirdImageViewCategory.setImageResource(category.getResouce());
                        viewHolder.thirdImageViewCategory.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.showCategory(category);
                            }
                        });
                    } catch (IllegalArgumentException ignored) {
                        viewHolder.thirdImageViewCategory.setVisibility(View.GONE);
                        Log.e(TAG, "No category " + content + ":", ignored);
                    }
                }

                // The emoticon icon is shown only for non-empty text other than "null". An
                // IllegalArgumentException from IconSelector hides it.
                try{
                    final String emo = feed.getEmoticon();
                    if(emo != null){
                        if(!emo.isEmpty() && !emo.equals("null")){
                            viewHolder.thirdImageViewEmoticon.setVisibility(View.VISIBLE);
                            viewHolder.thirdImageViewEmoticon.setImageResource(IconSelector.getEmotion(emo));
                            viewHolder.thirdImageViewEmoticon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mListener.showEmoticon(emo);
                                }
                            });
                        }else{
                            viewHolder.thirdImageViewEmoticon.setVisibility(View.GONE);
                        }
                    }else{
                        viewHolder.thirdImageViewEmoticon.setVisibility(View.GONE);
                    }
                }catch(IllegalArgumentException e){
                    viewHolder.thirdImageViewEmoticon.setVisibility(View.GONE);
                }

            } catch (NullPointerException e) {
                viewHolder.thirdImageViewCategory.setVisibility(View.GONE);
                viewHolder.thirdImageViewEmoticon.setVisibility(View.GONE);
                Log.e(TAG, "No category", e);
            }

            // The comment count is hidden when it is null or exactly "0". Any other text, such as
            // "7", is shown as it is.
            if (feed.getJumlahKomen() != null) {
                if (!feed.getJumlahKomen().equals("0")) {
                    viewHolder.thirdImageViewJumlahKomen.setVisibility(View.VISIBLE);
                    viewHolder.thirdTextViewKomen.setVisibility(View.VISIBLE);
                    viewHolder.thirdTextViewKomen.setText(feed.getJumlahKomen());
                } else {
                    viewHolder.thirdImageViewJumlahKomen.setVisibility(View.GONE);
                    viewHolder.thirdTextViewKomen.setVisibility(View.GONE);
                }
            } else {
                viewHolder.thirdImageViewJumlahKomen.setVisibility(View.GONE);
                viewHolder.thirdTextViewKomen.setVisibility(View.GONE);
            }

            viewHolder.thirdImageViewLocation.setVisibility(View.GONE);
            try {
                // The location icon appears only when both coordinates are non-null and non-zero,
                // so the 0 stored for a missing coordinate hides it. Tapping it shows the address
                // through showLocation.
                if (feed.getLocationLat() == null || feed.getLocationLng() == null || feed.getLocationLat() == 0.0 || feed.getLocationLng() == 0.0) {
                    viewHolder.thirdImageViewLocation.setVisibility(View.GONE);
                    Log.e(TAG, "No location");
                } else {
                    feed.getCategory();
                    viewHolder.thirdImageViewLocation.setVisibility(View.VISIBLE);
                    viewHolder.thirdImageViewLocation.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.showLocation(feed.getAddress());
                        }
                    });
                }
            } catch (NullPointerException e) {
                viewHolder.thirdImageViewLocation.setVisibility(View.GONE);
                Log.e(TAG, "No location", e);
            }
        }

        /**
         * Binds the second slot with the same steps attachOnThirdContainer uses for the third.
         */
        private void attachOnSecondContainer(ViewHolder viewHolder, final News feed) {
            // set menu shoaring
            viewHolder.secondMenu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.shareContent(v, feed);
                }
            });

            String username = "";
            Information.Type type = Information.Type.values()[feed.getType() - 1];
            switch (type) {
                case news:
                    if (feed.getTitle() != null && !feed.getTitle().equals("null")) {
                        username = feed.getTitle();
                    }
                    break;

                case peta_mudik:
                    try {
                        if (feed.getUserAvatar().getName() != null && !feed.getUserAvatar().getName().equals("null")) {
                            username = feed.getUserAvatar().getName();
                        }
                    } catch (NullPointerException e) {
                    }
                    break;

                case twitter:
                    try {
                        StringBuilder builder = new StringBuilder();
                        if (feed.getUserAvatar().getUserId() != null && !feed.getUserAvatar().getUserId().equals("null") && !feed.getUserAvatar().getUserId().equals("")) {
                            builder.append("@" + feed.getUserAvatar().getUserId() + " ");
                        }
                        if (feed.getUserAvatar().getName() != null && !feed.getUserAvatar().getName().equals("null")) {
                            builder.append(feed.getUserAvatar().getName());
                        }
                        username = builder.toString();
                    } catch (NullPointerException e) {
                    }
                    break;
            }

            viewHolder.secondCardViewMedia.setVisibility(View.VISIBLE);
            viewHolder.secondImageViewMedia.setVisibility(View.VISIBLE);
            try {
                String url;
                if (feed.getTypeMedia() == 2) {
                    url = feed.getMediaThumb();
                } else {
                    url = feed.getPicture();
                }

                Log.d(TAG, url);
                if (url != null) {
                    mImageFetcher.loadImage(url, viewHolder.secondImageViewMedia, null);
                    if (feed.getTypeMedia() == 2) {
                        viewHolder.secondImageViewMediaPlayer.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.secondImageViewMediaPlayer.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.secondImageViewMedia.setVisibility(View.GONE);
                    viewHolder.secondImageViewMediaPlayer.setVisibility(View.GONE);
                    viewHolder.secondCardViewMedia.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                viewHolder.secondImageViewMedia.setVisibility(View.GONE);
                viewHolder.secondImageViewMediaPlayer.setVisibility(View.GONE);
                viewHolder.secondCardViewMedia.setVisibility(View.GONE);
            }

            viewHolder.secondImageViewAvatar.setVisibility(View.VISIBLE);
            try {
                String url = feed.getUserAvatar().getProfPic();
                Log.d(TAG, url);
                if (url != null && !url.equals("null") && !url.equals("")) {

                    mImageFetcher.loadImage(url, viewHolder.secondImageViewAvatar, new IpGenerator(mContext).getIp().replace("http://", ""));

                } else {
                    viewHolder.secondImageViewAvatar.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                viewHolder.secondImageViewAvatar.setVisibility(View.GONE);
            }

            if (username.equals("") || username == null || username.equals("null")) {
                viewHolder.secondTextViewUsername.setVisibility(View.GONE);
            } else {
                viewHolder.secondTextViewUsername.setVisibility(View.VISIBLE);
                viewHolder.secondTextViewUsername.setText(username);
            }

            viewHolder.secondTextViewBody.setText(feed.getContent());

            String date;
            try {
                date = CustomDateUtils.getRelativeDate((long) Long.parseLong(feed.getTime()) * 1000);
            } catch (NumberFormatException e) {
                date = feed.getTime();
            }
            viewHolder.secondTextViewTimestamp.setText(date);

            viewHolder.secondItemList.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DetailBeritaActivity.class);
                    intent.putExtra("id_info", feed.getId());
                    intent.putExtra("isFromSQLite", false);
                    intent.putExtra("isTemp", true);

                    String url;
                    if (feed.getTypeMedia() == 2) {
                        url = feed.getMediaThumb();
                    } else {
                        url = feed.getPicture();
                    }
                    intent.putExtra("imageThumb", url);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });

            viewHolder.secondImageViewCategory.setVisibility(View.GONE);
            try {
                if (feed.getCategory() != null && !feed.getCategory().equals("") && !feed.getCategory().equals("null")) {
                    String content = feed.getCategory();
                    content = content.substring(content.indexOf(",") + 1, content.length());
                    try {
                        final Category category = Category.valueOf(content);
                        viewHolder.secondImageViewCategory.setVisibility(View.VISIBLE);
                        viewHolder.secondImageViewCategory.setImageResource(category.getResouce());
                        viewHolder.secondImageViewCategory.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.showCategory(category);
                            }
                        });
                    } catch (IllegalArgumentException ignored) {
                        viewHolder.secondImageViewCategory.setVisibility(View.GONE);
                        Log.e(TAG, "No category " + content + ":", ignored);
                    }
                }

                try{
                    final String emo = feed.getEmoticon();
                    if(emo != null){
                        if(!emo.isEmpty() && !emo.equals("null")){
                            viewHolder.secondImageViewEmoticon.setVisibility(View.VISIBLE);
                            viewHolder.secondImageViewEmoticon.setImageResource(IconSelector.getEmotion(emo));
                            viewHolder.secondImageViewEmoticon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mListener.showEmoticon(emo);
                                }
                            });
                        }else{
                            viewHolder.secondImageViewEmoticon.setVisibility(View.GONE);
                        }
                    }else{
                        viewHolder.secondImageViewEmoticon.setVisibility(View.GONE);
                    }
                }catch(IllegalArgumentException e){
                    viewHolder.secondImageViewEmoticon.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                viewHolder.secondImageViewCategory.setVisibility(View.GONE);
                viewHolder.secondImageViewEmoticon.setVisibility(View.GONE);
                Log.e(TAG, "No category", e);
            }

            if (feed.getJumlahKomen() != null) {
                if (!feed.getJumlahKomen().equals("0")) {
                    viewHolder.secondImageViewJumlahKomen.setVisibility(View.VISIBLE);
                    viewHolder.secondTextViewKomen.setVisibility(View.VISIBLE);
                    viewHolder.secondTextViewKomen.setText(feed.getJumlahKomen());
                } else {
                    viewHolder.secondImageViewJumlahKomen.setVisibility(View.GONE);
                    viewHolder.secondTextViewKomen.setVisibility(View.GONE);
                }
            } else {
                viewHolder.secondImageViewJumlahKomen.setVisibility(View.GONE);
                viewHolder.secondTextViewKomen.setVisibility(View.GONE);
            }

            viewHolder.secondImageViewLocation.setVisibility(View.GONE);
            try {
                if (feed.getLocationLat() == null || feed.getLocationLng() == null || feed.getLocationLat() == 0.0 || feed.getLocationLng() == 0.0) {
                    viewHolder.secondImageViewLocation.setVisibility(View.GONE);
                    Log.e(TAG, "No location");
                } else {
                    viewHolder.secondImageViewLocation.setVisibility(View.VISIBLE);
                    viewHolder.secondImageViewLocation.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.showLocation(feed.getAddress());
                        }
                    });
                }
            } catch (NullPointerException e) {
                viewHolder.secondImageViewLocation.setVisibility(View.GONE);
                Log.e(TAG, "No location", e);
            }
        }

        /**
         * Request code for the detail screen opened from the first slot through
         * startActivityForResult; the result goes to the host activity.
         */
        private static final int DETAIL_PREVIEW = 3824;

        /**
         * Binds the first slot. Unlike the other two slots, it opens the detail screen for a
         * result with DETAIL_PREVIEW, and it binds the avatar before the media.
         */
        private void attachOnFirstContainer(ViewHolder viewHolder, final News feed) {
            // set menu shoaring
            viewHolder.firstMenu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.shareContent(v, feed);
                }
            });

            String username = "";
            Information.Type type = Information.Type.values()[feed.getType() - 1];
            switch (type) {
                case news:
                    if (feed.getTitle() != null && !feed.getTitle().equals("null")) {
                        username = feed.getTitle();
                    }
                    break;

                case peta_mudik:
                    try {
                        if (feed.getUserAvatar().getName() != null && !feed.getUserAvatar().getName().equals("null")) {
                            username = feed.getUserAvatar().getName();
                        }
                    } catch (NullPointerException e) {
                    }
                    break;

                case twitter:
                    try {
                        StringBuilder builder = new StringBuilder();
                        if (feed.getUserAvatar().getUserId() != null && !feed.getUserAvatar().getUserId().equals("null") && !feed.getUserAvatar().getUserId().equals("")) {
                            builder.append("@" + feed.getUserAvatar().getUserId() + " ");
                        }
                        if (feed.getUserAvatar().getName() != null && !feed.getUserAvatar().getName().equals("null")) {
                            builder.append(feed.getUserAvatar().getName());
                        }
                        username = builder.toString();
                    } catch (NullPointerException e) {
                    }
                    break;
            }

            viewHolder.firstImageViewAvatar.setVisibility(View.VISIBLE);
            try {
                String url = feed.getUserAvatar().getProfPic();
                Log.d(TAG, url);
                if (url != null && !url.equals("null") && !url.equals("")) {
                    mImageFetcher.loadImage(url, viewHolder.firstImageViewAvatar, new IpGenerator(mContext).getIp().replace("http://", ""));
                } else {
                    viewHolder.firstImageViewAvatar.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                viewHolder.firstImageViewAvatar.setVisibility(View.GONE);
            }

            viewHolder.firstCardViewMedia.setVisibility(View.VISIBLE);
            viewHolder.firstImageViewMedia.setVisibility(View.VISIBLE);
            try {
                String url;
                if (feed.getTypeMedia() == 2) {
                    url = feed.getMediaThumb();
                } else {
                    url = feed.getPicture();
                }

                Log.d(TAG, url);
                if (url != null) {
                    mImageFetcher.loadImage(url, viewHolder.firstImageViewMedia, null);
                    if (feed.getTypeMedia() == 2) {
                        viewHolder.firstImageViewMediaPlayer.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.firstImageViewMediaPlayer.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.firstImageViewMedia.setVisibility(View.GONE);
                    viewHolder.firstImageViewMediaPlayer.setVisibility(View.GONE);
                    viewHolder.firstCardViewMedia.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                viewHolder.firstImageViewMedia.setVisibility(View.GONE);
                viewHolder.firstImageViewMediaPlayer.setVisibility(View.GONE);
                viewHolder.firstCardViewMedia.setVisibility(View.GONE);
            }

            if (username.equals("") || username == null || username.equals("null")) {
                viewHolder.firstTextViewUsername.setVisibility(View.GONE);
            } else {
                viewHolder.firstTextViewUsername.setVisibility(View.VISIBLE);
                viewHolder.firstTextViewUsername.setText(username);
            }

            viewHolder.firstTextViewBody.setText(feed.getContent());

            String date;
            try {
                date = CustomDateUtils.getRelativeDate((long) Long.parseLong(feed.getTime()) * 1000);
            } catch (NumberFormatException e) {
                date = feed.getTime();
            }
            viewHolder.firstTextViewTimestamp.setText((date));

            viewHolder.firstItemList.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DetailBeritaActivity.class);
                    intent.putExtra("id_info", feed.getId());
                    intent.putExtra("isFromSQLite", false);
                    intent.putExtra("isTemp", true);

                    String url;
                    if (feed.getTypeMedia() == 2) {
                        url = feed.getMediaThumb();
                    } else {
                        url = feed.getPicture();
                    }
                    intent.putExtra("imageThumb", url);

                    System.out.println("INI GAMBAR PAS pertama dikirim " + url);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivityForResult(intent, DETAIL_PREVIEW);
                }
            });

            viewHolder.firstImageViewCategory.setVisibility(View.GONE);
            try {
                if (feed.getCategory() != null && !feed.getCategory().equals("") && !feed.getCategory().equals("null")) {
                    String content = feed.getCategory();
                    content = content.substring(content.indexOf(",") + 1, content.length());
                    try {
                        final Category category = Category.valueOf(content);
                        viewHolder.firstImageViewCategory.setVisibility(View.VISIBLE);
                        viewHolder.firstImageViewCategory.setImageResource(category.getResouce());
                        viewHolder.firstImageViewCategory.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.showCategory(category);
                            }
                        });
                    } catch (IllegalArgumentException ignored) {
                        viewHolder.firstImageViewCategory.setVisibility(View.GONE);
                        Log.e(TAG, "No category " + content + ":", ignored);
                    }
                }

                try{
                    final String emo = feed.getEmoticon();
                    if(emo != null){
                        if(!emo.isEmpty() && !emo.equals("null")){
                            viewHolder.firstImageViewEmoticon.setVisibility(View.VISIBLE);
                            viewHolder.firstImageViewEmoticon.setImageResource(IconSelector.getEmotion(emo));
                            viewHolder.firstImageViewEmoticon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mListener.showEmoticon(emo);
                                }
                            });
                        }else{
                            viewHolder.firstImageViewEmoticon.setVisibility(View.GONE);
                        }
                    }else{
                        viewHolder.firstImageViewEmoticon.setVisibility(View.GONE);
                    }
                }catch(IllegalArgumentException e){
                    viewHolder.firstImageViewEmoticon.setVisibility(View.GONE);
                }

            } catch (NullPointerException e) {
                viewHolder.firstImageViewCategory.setVisibility(View.GONE);
                viewHolder.firstImageViewEmoticon.setVisibility(View.GONE);
                Log.e(TAG, "No category", e);

            }

            if (feed.getJumlahKomen() != null) {
                if (!feed.getJumlahKomen().equals("0")) {
                    System.out.println("JUMLAH KOMEN PREVIEW " + feed.getJumlahKomen());
                    viewHolder.firstImageViewJumlahKomen.setVisibility(View.VISIBLE);
                    viewHolder.firstTextViewKomen.setVisibility(View.VISIBLE);
                    viewHolder.firstTextViewKomen.setText(feed.getJumlahKomen());
                } else {
                    System.out.println("JUMLAH KOMEN PREVIEW MASUK ELSE" + feed.getJumlahKomen());
                    viewHolder.firstImageViewJumlahKomen.setVisibility(View.GONE);
                    viewHolder.firstTextViewKomen.setVisibility(View.GONE);
                }
            } else {
                viewHolder.firstImageViewJumlahKomen.setVisibility(View.GONE);
                viewHolder.firstTextViewKomen.setVisibility(View.GONE);
            }

            viewHolder.firstImageViewLocation.setVisibility(View.GONE);
            try {
                if (feed.getLocationLat() == null || feed.getLocationLng() == null || feed.getLocationLat() == 0.0 || feed.getLocationLng() == 0.0) {
                    viewHolder.firstImageViewLocation.setVisibility(View.GONE);
                    Log.e(TAG, "No location");
                } else {
                    viewHolder.firstImageViewLocation.setVisibility(View.VISIBLE);
                    viewHolder.firstImageViewLocation.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.showLocation(feed.getAddress());
                        }
                    });
                }
            } catch (NullPointerException e) {
                viewHolder.firstImageViewLocation.setVisibility(View.GONE);
                Log.e(TAG, "No location", e);
            }
        }

        /**
         * Views of one inflated row: the header, three item slots that each hold the same set of
         * views, and the view-more button.
         */
        static class ViewHolder {

            public TextView textViewHeaderResourceBerita;
            public View firstItemList, secondItemList, thirdItemList;
            public ImageView firstImageViewAvatar, firstImageViewMedia, firstImageViewMediaPlayer;
            public TextView firstTextViewUsername, firstTextViewBody, firstTextViewTimestamp, firstTextViewKomen;
            public ImageView firstImageViewCategory, firstImageViewEmoticon, firstImageViewJumlahKomen, firstImageViewLocation;
            public View firstMenu;

            public CardView secondCardViewMedia, firstCardViewMedia, thirdCardViewMedia;
            public ImageView secondImageViewAvatar, secondImageViewMedia, secondImageViewMediaPlayer;
            public TextView secondTextViewUsername, secondTextViewBody, secondTextViewTimestamp, secondTextViewKomen;
            public ImageView secondImageViewCategory, secondImageViewEmoticon, secondImageViewJumlahKomen, secondImageViewLocation;
            public View secondMenu;

            public ImageView thirdImageViewAvatar, thirdImageViewMedia, thirdImageViewMediaPlayer;
            public TextView thirdTextViewUsername, thirdTextViewBody, thirdTextViewTimestamp, thirdTextViewKomen;
            public ImageView thirdImageViewCategory, thirdImageViewEmoticon, thirdImageViewJumlahKomen, thirdImageViewLocation;
            public View thirdMenu;

            public View viewMoreBerita;

        }
    }
}
