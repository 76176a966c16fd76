/*
 * Shows one news item and its comment thread, and lets a signed-in user add to it. onCreate reads
 * the extras and starts the item load and the first comment request side by side. Database replies
 * come back on handleMessage, and server replies come back in Volley callbacks. Both paths end in
 * showInformation and showMedia, which set mInformation and mImage, the two fields the share menu
 * reads. Comments build up in mKomentar, a list shared with the adapter. mNewestKomentar tracks
 * the newest of them, so after a post only newer comments are fetched and added.
 */
package com.gallador.mobile.pandumudikpreview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.model.Information;
import com.gallador.db.model.InformationMedia;
import com.gallador.db.model.Komentar;
import com.gallador.db.model.UserAvatar;
import com.gallador.login.session.Session;
import com.gallador.mobile.pandumudikpreview.adapter.KomenAdapter;
import com.gallador.mobile.pandumudikpreview.constant.Category;
import com.gallador.mobile.pandumudikpreview.dialog.CategoryDialogFragment;
import com.gallador.mobile.pandumudikpreview.dialog.LocationDialogFragment;
import com.gallador.mobile.pandumudikpreview.util.Commercial;
import com.gallador.mobile.pandumudikpreview.util.CustomDateUtils;
import com.gallador.mobile.pandumudikpreview.util.HelperInformationMediaThread;
import com.gallador.mobile.pandumudikpreview.util.HelperPreviewBeritaThread;
import com.gallador.mobile.pandumudikpreview.util.IconSelector;
import com.gallador.mobile.pandumudikpreview.util.ImageFetcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The detail of one news item: the item read from the table its caller names (isTemp: the news
 * fetched for the lists, information_temp; isFromSQLite: the user's own posts, information), its
 * media, its comments from the server (LIST_KOMENTAR) and a field to send one (KIRIM_KOMENTAR).
 * Extras: "id_info", "isFromSQLite", "isTemp" and "imageThumb" (the picture the list showed, shown
 * while the item has no media of its own). An item its table does not hold (yet) is asked of the
 * server (ARCHIVE_DETAIL). The menu shares the item into a group's chat (MainRombonganActivity in
 * share mode).
 */
public class DetailBeritaActivity extends AppCompatActivity implements Handler.Callback {

    /**
     * Taps on a comment.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Passes the tapped comment to the implementer.
         */
        void onListFragmentInteraction(Komentar item);
    }

    /**
     * Prefix of the action strings given to the helper threads; each string names the query that
     * thread runs.
     */
    private static final String ACTION = "com.gallador.mobile.pandumudikpreview.";
    /**
     * What codes handleMessage expects on the replies of the database queries started in
     * loadInformation and handleMessage.
     */
    private static final int LOAD_DETAIL_INFO = 8, LOAD_DETAIL_INFO_MEDIA = 9, LOAD_USER_AVATAR = 10;
    private static final int LOAD_DETAIL_INFO_TEMP = 16, LOAD_DETAIL_INFO_MEDIA_TEMP = 17;
    /**
     * Sent as page_size, so one comment request asks for at most 20 comments.
     */
    private static final int KOMENTAR_PAGE_SIZE = 20;

    private String mInfoId;
    private boolean mIsTemp, mIsFromSQLite;
    private String mImageThumb;
    private ImageFetcher mImageFetcher;

    private TextView mUsername, mTime, mContent, mKomentarKosong;
    private ImageView mAvatar, mCategory, mEmoticon, mLocation;
    private LinearLayout mMedia;
    private EditText mKomentarIsi;
    private Button mKirim;

    /**
     * The adapter holds this very list, so code that adds to it and then calls
     * notifyDataSetChanged updates the RecyclerView; the field is final and never replaced, which
     * keeps that link.
     */
    private final ArrayList<Komentar> mKomentar = new ArrayList<Komentar>();
    private KomenAdapter mKomenAdapter;
    /** Unix seconds of the newest comment shown: the lower bound of the next comment request. */
    private long mNewestKomentar = 0;
    /**
     * Null until the first showInformation; the share menu does nothing before then, and a
     * LOAD_USER_AVATAR reply is dropped while it is null.
     */
    private Information mInformation;
    /** The first picture shown, the one the shared item's card shows. */
    private String mImage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_berita);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mInfoId = getIntent().getStringExtra("id_info");
        // isTemp is checked before isFromSQLite in loadInformation, so when both are true the temp
        // table wins; with neither, the item comes only from the server.
        mIsTemp = getIntent().getBooleanExtra("isTemp", false);
        mIsFromSQLite = getIntent().getBooleanExtra("isFromSQLite", false);
        mImageThumb = getIntent().getStringExtra("imageThumb");

        mAvatar = (ImageView) findViewById(R.id.detail_berita_avatar);
        mUsername = (TextView) findViewById(R.id.detail_berita_username);
        mTime = (TextView) findViewById(R.id.detail_berita_time);
        mContent = (TextView) findViewById(R.id.detail_berita_content);
        mMedia = (LinearLayout) findViewById(R.id.detail_berita_media);
        mCategory = (ImageView) findViewById(R.id.detail_berita_category);
        mEmoticon = (ImageView) findViewById(R.id.detail_berita_emoticon);
        mLocation = (ImageView) findViewById(R.id.detail_berita_location);
        mKomentarKosong = (TextView) findViewById(R.id.detail_berita_komentar_kosong);
        mKomentarIsi = (EditText) findViewById(R.id.detail_berita_komentar_isi);
        mKirim = (Button) findViewById(R.id.detail_berita_komentar_kirim);

        RecyclerView komentar = (RecyclerView) findViewById(R.id.detail_berita_komentar);
        komentar.setLayoutManager(new LinearLayoutManager(this));
        mKomenAdapter = new KomenAdapter(mKomentar);
        komentar.setAdapter(mKomenAdapter);

        // Pictures are fetched sized to the media row height, with content_picture shown until
        // each one arrives.
        mImageFetcher = Commercial.instanceImageFetcher(this,
                getResources().getDimensionPixelSize(R.dimen.berita_media_height),
                getSupportFragmentManager(), R.drawable.content_picture);

        mKirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kirimKomentar();
            }
        });

        // The item and the comments load independently; the comment request does not wait for the
        // item to be found.
        loadInformation();
        loadKomentar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the exit-early flag set in onPause, so loads requested after returning to the
        // screen run again.
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unpauses the fetcher, stops pending work early and flushes its cache while the activity
        // is in the background.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    protected void onDestroy() {
        mImageFetcher.closeCache();
        // Cancels the queued comment and detail requests by their list names, so their callbacks
        // do not reach the views of an activity being destroyed.
        VolleyUtil.getInstance(this).getRequestQueue().cancelAll(ApiRequest.APILIST.LIST_KOMENTAR.toString());
        VolleyUtil.getInstance(this).getRequestQueue().cancelAll(ApiRequest.APILIST.ARCHIVE_DETAIL.toString());
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail_berita, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Before the item has loaded, mInformation is null, and the tap falls through to super.
        if (item.getItemId() == R.id.action_share_rombongan && mInformation != null) {
            // the chat card takes a picture of this server as its path ("upload/...")
            startActivity(new Intent(this, MainRombonganActivity.class).putExtra("share", true)
                    .putExtra("information", mInfoId).putExtra("infoTitle", mInformation.getTitle())
                    .putExtra("infoAddress", mInformation.getAddress())
                    .putExtra("infoImage", address(mImage).replace(new IpGenerator(this).getIp() + "/", "")));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Reads the item and its media from the table the caller named, or asks the server. */
    private void loadInformation() {
        if (mIsTemp) {
            // Two threads, one for the item and one for its media, each replying separately to
            // handleMessage.
            start(new HelperPreviewBeritaThread(this, this, ACTION + "LOAD_DETAIL_INFO_TEMP"));
            start(new HelperPreviewBeritaThread(this, this, ACTION + "LOAD_DETAIL_INFO_MEDIA_TEMP"));
        } else if (mIsFromSQLite) {
            start(new HelperInformationMediaThread(this, this, ACTION + "LOAD_DETAIL_INFO"));
            start(new HelperInformationMediaThread(this, this, ACTION + "LOAD_DETAIL_INFO_MEDIA"));
        } else {
            loadInformationFromServer();
        }
    }

    /**
     * Also takes HelperPreviewBeritaThread, which must therefore be a
     * HelperInformationMediaThread. The id has to be set before start, since the thread queries by
     * it.
     */
    private void start(HelperInformationMediaThread thread) {
        thread.setInfoId(mInfoId);
        thread.start();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message msg) {
        // Returning true marks every message as handled by this callback.
        switch (msg.what) {
            case LOAD_DETAIL_INFO_TEMP:
            case LOAD_DETAIL_INFO:
                ArrayList<Information> result = (ArrayList<Information>) msg.obj;
                // An empty result means the table lacks the item, so the server is asked. The
                // media thread may still reply; showMedia clears the row on each call, so the
                // later call replaces the earlier one.
                if (result.isEmpty()) {
                    loadInformationFromServer();
                } else {
                    showInformation(result.get(0));
                    // Only the user's own posts look up the author; temp items are shown with
                    // whatever avatar they carry.
                    if (msg.what == LOAD_DETAIL_INFO) {
                        // The user's own posts: the author is the user, kept in user_avatar.
                        start(new HelperInformationMediaThread(this, this, ACTION + "LOAD_USER_AVATAR"));
                    }
                }
                break;
            case LOAD_DETAIL_INFO_MEDIA_TEMP:
            case LOAD_DETAIL_INFO_MEDIA:
                showMedia((ArrayList<InformationMedia>) msg.obj);
                break;
            case LOAD_USER_AVATAR:
                // The avatar query starts only after showInformation has set mInformation, and the
                // header is redrawn with the avatar attached.
                if (msg.obj != null && mInformation != null) {
                    mInformation.setUserAvatar((UserAvatar) msg.obj);
                    showInformation(mInformation);
                }
                break;
        }
        return true;
    }

    /** ARCHIVE_DETAIL: {status, data:{one item, as the news lists have it, with its photos}}. */
    private void loadInformationFromServer() {
        HashMap<String, String> params = new HashMap<String, String>();
        // AddParams carries the item id, which the request appends to the ARCHIVE_DETAIL call.
        params.put("AddParams", mInfoId);
        ApiRequest request = ApiRequest.instance(getApplicationContext(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A false status replaces the content text with the failure message and shows
                    // no header.
                    if (!json.getBoolean("status")) {
                        mContent.setText(R.string.detail_berita_gagal);
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    Information information = new Information();
                    // id is required: without it getString throws, and the catch below shows the
                    // failure text.
                    information.setInfoId(data.getString("id"));
                    information.setTitle(data.optString("title"));
                    information.setContents(data.optString("contents"));
                    // Stored as a timestamp string, which showInformation parses as Unix seconds.
                    information.setReportedTime(CustomDateUtils.createTimestampFromDate(data.optString("reported_time")));
                    // A type name that Information.Type lacks throws IllegalArgumentException,
                    // caught below like a JSON error.
                    information.setType(Information.Type.valueOf(data.getString("type")).getCode());
                    information.setCategoryId(data.optString("category"));
                    information.setEmoticon(data.optString("emotion"));
                    information.setAddress(data.optString("address"));
                    // Missing coordinates default to 0, which showInformation reads as no location
                    // and hides the pin.
                    information.setLocationLat(data.optDouble("location_lat", 0));
                    information.setLocationLng(data.optDouble("location_lng", 0));
                    UserAvatar userAvatar = new UserAvatar();
                    userAvatar.setUserId(data.optString("screen_name"));
                    userAvatar.setName(data.optString("full_name"));
                    userAvatar.setProfPic(data.optString("profile_picture"));
                    information.setUserAvatar(userAvatar);
                    // The header is drawn before the photos are read, so a later parse error
                    // leaves it standing but puts the failure text in place of the contents.
                    showInformation(information);

                    ArrayList<InformationMedia> media = new ArrayList<InformationMedia>();
                    JSONArray photos = data.optJSONArray("photos");
                    for (int i = 0; photos != null && i < photos.length(); i++) {
                        JSONObject photo = photos.getJSONObject(i);
                        InformationMedia informationMedia = new InformationMedia();
                        informationMedia.setInfoId(information.getInfoId());
                        // Photo keys carry a table prefix, as the server returns them.
                        informationMedia.setInfoMediaId(photo.optString("verified_information_media.id"));
                        informationMedia.setFilePath(photo.optString("file_path"));
                        informationMedia.setFileThumb(photo.optString("file_thumb"));
                        // Type defaults to 1; showMedia treats only 2 as a video and shows its
                        // thumbnail instead.
                        informationMedia.setType(photo.optInt("verified_information_media.type", 1));
                        media.add(informationMedia);
                    }
                    // Called even with no photos, so the list's imageThumb can still be shown as a
                    // fallback.
                    showMedia(media);
                } catch (JSONException | IllegalArgumentException e) {
                    mContent.setText(R.string.detail_berita_gagal);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mContent.setText(R.string.detail_berita_gagal);
            }
        }, ApiRequest.APILIST.ARCHIVE_DETAIL, params);
        VolleyUtil.getInstance(this).addToRequestQueue(request);
    }

    private void showInformation(final Information information) {
        mInformation = information;
        UserAvatar avatar = information.getUserAvatar();
        String username = "";
        int title = R.string.judul_type_berita;
        // Twitter: userId "budi" and name "Budi S" give "@budi Budi S". With no name the result is
        // "@budi ", and the trim below removes the trailing space. With no userId it is just "Budi
        // S".
        if (information.getType() == Information.Type.twitter.getCode()) {
            title = R.string.judul_type_twitter;
            if (avatar != null) {
                username = (isSet(avatar.getUserId()) ? "@" + avatar.getUserId() + " " : "")
                        + (isSet(avatar.getName()) ? avatar.getName() : "");
            }
        } else if (information.getType() == Information.Type.peta_mudik.getCode()) {
            title = R.string.judul_type_peta_mudik;
            if (avatar != null && isSet(avatar.getName())) username = avatar.getName();
        } else if (isSet(information.getTitle())) {
            username = information.getTitle();
        }
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(title);
        mUsername.setText(username.trim());

        // With no picture, the avatar slot is removed from the layout rather than left blank.
        if (avatar != null && isSet(avatar.getProfPic())) {
            mAvatar.setVisibility(View.VISIBLE);
            mImageFetcher.loadImage(address(avatar.getProfPic()), mAvatar, null);
        } else {
            mAvatar.setVisibility(View.GONE);
        }

        try {
            // Reported time is in seconds: "1500000000" becomes 1500000000000 ms for the relative
            // date. Text that is not a number, null included, is shown as it stands.
            mTime.setText(CustomDateUtils.getRelativeDate(Long.parseLong(information.getReportedTime()) * 1000));
        } catch (NumberFormatException e) {
            mTime.setText(information.getReportedTime());
        }
        mContent.setText(information.getContents());

        // Hidden first, so a redraw after the avatar reply does not keep an icon from a category
        // that no longer parses.
        mCategory.setVisibility(View.GONE);
        String categoryId = information.getCategoryId();
        if (isSet(categoryId)) {
            try {
                // Takes the text after the first comma: "a,b" gives "b". With no comma, indexOf
                // returns -1, so the substring starts at 0 and keeps the whole id. A name Category
                // lacks throws, and the icon stays hidden.
                final Category category = Category.valueOf(categoryId.substring(categoryId.indexOf(",") + 1));
                mCategory.setImageResource(category.getResouce());
                mCategory.setVisibility(View.VISIBLE);
                mCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CategoryDialogFragment.newInstance(category).show(getSupportFragmentManager(), "category_dialog");
                    }
                });
            } catch (IllegalArgumentException unknown) {
                // a sub-category without an icon shows none
            }
        }

        String emoticon = information.getEmoticon();
        // An unset emoticon hides the view, so no stale image shows on a redraw.
        mEmoticon.setVisibility(isSet(emoticon) ? View.VISIBLE : View.GONE);
        if (isSet(emoticon)) mEmoticon.setImageResource(IconSelector.getEmotion(emoticon));

        // Both coordinates must be nonzero, so a point with exactly 0 latitude or longitude counts
        // as having no location. The listener below is set either way but can only be tapped while
        // the pin is visible.
        boolean located = information.getLocationLat() != 0.0 && information.getLocationLng() != 0.0;
        mLocation.setVisibility(located ? View.VISIBLE : View.GONE);
        mLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationDialogFragment.newInstance(information.getAddress()).show(getSupportFragmentManager(), "location_dialog");
            }
        });
    }

    /** One picture per media item: a video shows its thumbnail. */
    private void showMedia(ArrayList<InformationMedia> media) {
        // Cleared first, so each call replaces the row instead of appending to it.
        mMedia.removeAllViews();
        ArrayList<String> urls = new ArrayList<String>();
        for (InformationMedia item : media) {
            urls.add(item.getType() == 2 ? item.getFileThumb() : item.getFilePath());
        }
        // The list's picture is used only when there are no media items at all; items whose paths
        // are unset give no fallback.
        if (urls.isEmpty() && isSet(mImageThumb)) urls.add(mImageThumb);
        // mImage is the first entry only: if that one is unset, mImage is "" even when a later
        // picture is set.
        mImage = urls.isEmpty() || !isSet(urls.get(0)) ? "" : urls.get(0);
        for (String url : urls) {
            // Unset paths are skipped, so they get no empty frame.
            if (!isSet(url)) continue;
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.berita_media_height));
            // The gap above each picture is a quarter of the icon size.
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.berita_icon) / 4;
            mMedia.addView(image, params);
            mImageFetcher.loadImage(address(url), image, null);
        }
    }

    /**
     * LIST_KOMENTAR: {status, data:[{id, comment, name, profile_picture, created_time}]}, newest
     * first. The first request takes the newest page; later ones only what came after the newest
     * comment shown, added below it.
     */
    private void loadKomentar() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("AddParams", mInfoId);
        // With nothing shown yet this sends "since_id=0&max_id=0&page_size=20". Afterwards
        // since_id is the newest comment's Unix seconds, not a comment id.
        params.put("ExtraParams", "since_id=" + mNewestKomentar + "&max_id=0&page_size=" + KOMENTAR_PAGE_SIZE);
        ApiRequest request = ApiRequest.instance(getApplicationContext(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("status")) {
                        JSONArray data = json.getJSONArray("data");
                        // Walks from the end because the page comes newest first; appending oldest
                        // to newest keeps the newest comment at the bottom.
                        for (int i = data.length() - 1; i >= 0; i--) {
                            addKomentar(data.getJSONObject(i));
                        }
                        // One notify for the whole page instead of one per comment.
                        mKomenAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // an unreadable page leaves the comments shown as they are
                }
                // Runs after a good, failed or unreadable page alike, so the empty label always
                // matches the list.
                mKomentarKosong.setVisibility(mKomentar.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mKomentarKosong.setVisibility(mKomentar.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, ApiRequest.APILIST.LIST_KOMENTAR, params);
        VolleyUtil.getInstance(this).addToRequestQueue(request);
    }

    private void addKomentar(JSONObject item) throws JSONException {
        String id = item.getString("id");
        // A comment whose id is already shown is skipped, so a page overlapping the shown comments
        // adds nothing twice. The scan is linear in the number shown.
        for (Komentar komentar : mKomentar) {
            if (id.equals(komentar.getIdKomentar())) return;
        }
        String created = item.optString("created_time");
        long seconds = Long.parseLong(CustomDateUtils.createTimestampFromDate(created));
        // Keeps the largest time seen, whatever order the comments arrive in, as the since_id of
        // the next request.
        mNewestKomentar = Math.max(mNewestKomentar, seconds);
        String picture = item.optString("profile_picture");
        mKomentar.add(new Komentar(id, item.getString("comment"), item.optString("name"),
                isSet(picture) ? address(picture) : null,
                seconds > 0 ? CustomDateUtils.getRelativeDate(seconds * 1000) : created));
    }

    /**
     * KIRIM_KOMENTAR: a form with the comment and the signed-in user (user_id, persist_code, name,
     * profile_picture); {status} back. A comment needs a signed-in user.
     */
    private void kirimKomentar() {
        final String isi = mKomentarIsi.getText().toString().trim();
        // A blank or whitespace-only comment sends nothing and shows no message.
        if (isi.isEmpty()) return;
        Session session = Session.getInstance(this);
        if (!session.isLogin() || session.getUserId() == null) {
            Snackbar.make(mKirim, R.string.komentar_harus_masuk, Snackbar.LENGTH_LONG).show();
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("AddParams", mInfoId);
        params.put("comment", isi);
        params.put("user_id", session.getUserId());
        params.put("persist_code", session.getPersistCode());
        // A missing display name or photo is sent as an empty value rather than left out.
        params.put("name", session.getDisplayName() == null ? "" : session.getDisplayName());
        params.put("profile_picture", session.getPhotoProfile() == null ? "" : session.getPhotoProfile());
        // Disabled until one of the callbacks below answers, so a second tap cannot send the
        // comment twice.
        mKirim.setEnabled(false);
        ApiRequest request = ApiRequest.instance(getApplicationContext(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mKirim.setEnabled(true);
                boolean sent = false;
                try {
                    sent = new JSONObject(response).getBoolean("status");
                } catch (JSONException e) {
                    // not sent
                }
                // The text is cleared only on success, so a failed comment stays in the field to
                // be sent again.
                if (sent) {
                    mKomentarIsi.setText("");
                    // Fetches only comments newer than mNewestKomentar, so the new one is added
                    // below the rest without reloading the list.
                    loadKomentar();
                } else {
                    Snackbar.make(mKirim, R.string.komentar_gagal, Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mKirim.setEnabled(true);
                Snackbar.make(mKirim, R.string.komentar_gagal, Snackbar.LENGTH_LONG).show();
            }
        }, ApiRequest.APILIST.KIRIM_KOMENTAR, params);
        VolleyUtil.getInstance(this).addToRequestQueue(request);
    }

    /** A server path ("/upload/...") on the app's server; a full address as it is. */
    private String address(String url) {
        return url.startsWith("http://") || url.startsWith("https://") ? url
                : new IpGenerator(this).getIp() + (url.startsWith("/") ? "" : "/") + url;
    }

    private static boolean isSet(String value) {
        // The text "null" counts as unset because optString returns it for a JSON null.
        return value != null && !value.isEmpty() && !value.equals("null");
    }
}
