/*
 * Keeps a local SQLite table of commercial banners in step with the server and shows the banner
 * that is active at the current time in image views. handleCommercial fetches the list with a
 * blocking Volley request. save then replaces the table and requests POI data for each saved id.
 * The getCommercial queries pick rows using the current time string and map a Banner value to its
 * URL column. The show methods load that URL through an ImageFetcher or a NetworkImageView and
 * hide the view when the no-image placeholder comes back. Every query and save reassigns the
 * shared static db and commercialContract fields, and click counts go out as queued Volley
 * requests.
 */
package com.gallador.mobile.pandumudikpreview.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.RequestFuture;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.CommercialContract;
import com.gallador.db.contract.CommercialPOIContract;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.pandumudikpreview.services.CommercialIntentService;
import com.gallador.mobile.pandumudikpreview.services.CommercialPOIServices;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Commercial {
    private final static String TAG = Commercial.class.getSimpleName();

    /**
     * Cache directory name passed by every instanceImageFetcher overload, so all banner images
     * share one cache directory.
     */
    public static final String IMAGE_CACHE_DIR = "commercial";
    public static final String S1 = "S1";
    public static final String S2 = "S2";
    public static final String S3 = "S3";
    public static final String B1 = "B1";
    public static final String B2 = "B2";
    public static final String B3 = "B3";
    public static final String B4 = "B4";
    public static final String G1 = "G1";
    public static final String G2 = "G2";

    /**
     * Shared by all the static methods; each query and save overwrites it with the helper's
     * writable database instead of using a local variable.
     */
    private static SQLiteDatabase db;
    /**
     * Reassigned with a new instance on each query and save.
     */
    private static CommercialContract commercialContract;

    /**
     * Selects which URL column a query reads: Splash reads banner_splash_url, Top reads
     * banner_top_url and Menu reads banner_menu_url. Top and Menu also choose the click-count
     * endpoint.
     */
    public enum Banner {
        Splash,
        Top,
        Menu
    }

    /**
     * Runs the database query on the calling thread and then displays the result; LoadImage splits
     * the same two steps between a worker thread and the UI thread.
     */
    public static void showCommercial(Context context, ImageView imageView, ImageFetcher mImageFetcher, String position, Banner b) {
        showCommercial(imageView, mImageFetcher, getCommercial(context, position, b));
    }

    /**
     * A null URL, meaning no active row, leaves the view untouched with whatever visibility it
     * had; the placeholder hides the view with GONE, so it takes no layout space.
     */
    private static void showCommercial(ImageView imageView, ImageFetcher mImageFetcher, String url) {
        Log.d(TAG, ""+url);
        if (url != null) {
            Log.d(TAG, url);
            if (url.contains("no-image.png")) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                mImageFetcher.loadImage(url, imageView, null);
            }
        }
    }

    /**
     * Unlike the ImageFetcher variant, this one hides with INVISIBLE, so the view keeps its space.
     * The stored URL is treated as a path and prefixed with the server's address.
     */
    public static void showCommercialVolley(Context context, NetworkImageView imageView, String position, Banner b) {
        // Same single-row lookup as the ImageFetcher path, done on the calling thread.
        String url = getCommercial(context, position, b);
        Log.d(TAG, ""+url);
        if (url != null) {
            Log.d(TAG, url);
            if (url.contains("no-image.png")) {
                imageView.setVisibility(View.INVISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                // The stored value is joined to the server address with one slash, e.g. base B and
                // path banner/a.png give B/banner/a.png; Volley's shared image loader does the
                // download and caching.
                imageView.setImageUrl(new IpGenerator(context).getIp() + "/" + url, VolleyUtil.getInstance(context).getImageLoader());
            }
        }
    }

    /**
     * Does the database lookup in doInBackground and touches the view only in onPostExecute, which
     * runs on the UI thread; mUrl carries the result between the two steps. Each task instance can
     * be executed once.
     */
    public static class LoadImage extends AsyncTask<Void, Void, Void>{
        private Commercial.Banner mBanner;
        private Context mContext;
        private ImageFetcher mImageFetcher;
        private String mPosition;
        private ImageView mImageView;
        private String mUrl;

        public LoadImage(Context context, ImageView imageView, ImageFetcher imageFetcher, String position, Commercial.Banner b) {
            mContext = context;
            mImageView = imageView;
            mImageFetcher = imageFetcher;
            mPosition = position;
            mBanner = b;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Worker thread: the SQLite read happens here, away from the UI thread.
            mUrl = Commercial.getCommercial(mContext, mPosition, mBanner);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // UI thread: mUrl is null when no row matched, which leaves the view unchanged.
            Commercial.showCommercial(mImageView, mImageFetcher, mUrl);
        }
    }

    /**
     * Builds a fetcher that uses one size for thumbnails and shows the given loading image. It
     * sets a memory-cache share of 0.25 and uses the commercial cache directory, and the cache is
     * attached through the fragment manager.
     */
    public static ImageFetcher instanceImageFetcher(Context context, int imageThumbSize, FragmentManager fManager, int resLoading) {
        ImageFetcher mImageFetcher = new ImageFetcher(context.getApplicationContext(), imageThumbSize);
        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(context.getApplicationContext(), Commercial.IMAGE_CACHE_DIR);

        cacheParams.setMemCacheSizePercent(0.25f);
        mImageFetcher.setLoadingImage(resLoading);
        mImageFetcher.addImageCache(fManager, cacheParams);

        return mImageFetcher;
    }

    /**
     * Same as the single-size variant, but with separate width and height.
     */
    public static ImageFetcher instanceImageFetcher(Context context, int imageThumbWidth, int imageThumbHeight, FragmentManager fManager, int resLoading) {
        ImageFetcher mImageFetcher = new ImageFetcher(context.getApplicationContext(), imageThumbWidth, imageThumbHeight);
        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(context.getApplicationContext(), Commercial.IMAGE_CACHE_DIR);

        cacheParams.setMemCacheSizePercent(0.25f);
        mImageFetcher.setLoadingImage(resLoading);
        mImageFetcher.addImageCache(fManager, cacheParams);

        return mImageFetcher;
    }

    /**
     * Width-and-height variant that does not set a loading image.
     */
    public static ImageFetcher instanceImageFetcher(Context context, int imageThumbWidth, int imageThumbHeight, FragmentManager fManager) {
        ImageFetcher mImageFetcher = new ImageFetcher(context.getApplicationContext(), imageThumbWidth, imageThumbHeight);
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context.getApplicationContext(), Commercial.IMAGE_CACHE_DIR);

        cacheParams.setMemCacheSizePercent(0.25f);
        mImageFetcher.addImageCache(fManager, cacheParams);

        return mImageFetcher;
    }

    /**
     * Single-size variant that does not set a loading image.
     */
    public static ImageFetcher instanceImageFetcher(Context context, int imageThumbSize, FragmentManager fManager) {
        ImageFetcher mImageFetcher = new ImageFetcher(context.getApplicationContext(), imageThumbSize);
        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(context.getApplicationContext(), Commercial.IMAGE_CACHE_DIR);

        cacheParams.setMemCacheSizePercent(0.25f);
        mImageFetcher.addImageCache(fManager, cacheParams);

        return mImageFetcher;
    }

    /**
     * Shows one banner model. The no-image placeholder hides the view with INVISIBLE and clears
     * any click listener left from an earlier banner. Otherwise each tap reports a click to
     * CommercialIntentService with the banner's id, typeBanner and type. A null model leaves the
     * view as it was.
     */
    public static void showCommercial(final ImageView imageView, ImageFetcher mImageFetcher, final com.gallador.db.model.Commercial image) {
        if (image != null) {
            String url = image.getUrlSourceMedia();
            if (url.contains("no-image.png")) {
                imageView.setVisibility(View.INVISIBLE);
                imageView.setOnClickListener(null);
            } else {
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A NullPointerException raised while reporting the click is logged here,
                        // so it does not propagate out of onClick.
                        try {
                            CommercialIntentService.startActionCountClickOnCommercial(
                                    imageView.getContext(),
                                    image.getCommercialId(), image.getTypeBanner(), image.getType());
                        } catch (NullPointerException e) {
                            Log.e(TAG, "Ignored NullPointerException:", e);
                        }
                    }
                });
                mImageFetcher.loadImage(url, imageView, null);
            }
        }
    }

    /**
     * Blocks on the network for up to a minute, so it must run off the main thread. JSON and
     * null-pointer exceptions are printed and swallowed, so the caller gets no failure signal.
     */
    public static void handleCommercial(Context context, String id) {
        String json = fetchCommercialVolley(context, id);
        try {
            JSONObject result = new JSONObject(json);
            save(context, result);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues one click-count request, sending Top to TOPADS and Menu to MENUADS. AddParams is the
     * type, then '?', then the URL-encoded id and device id; e.g. type T, id 7 and device d1 give
     * T?id%3D7%26_d%3Dd1.
     */
    private static boolean countClickCommercialVolley(Context context, String id, Banner banner, String deviceId, String type) {
        // One-element array so the anonymous listener can write a value that the enclosing method
        // can read.
        final Boolean status[] = {false};
        ApiRequest.APILIST api = null;
        switch (banner) {
            case Top:
                api = ApiRequest.APILIST.TOPADS;
                break;
            case Menu:
                api = ApiRequest.APILIST.MENUADS;
                break;
            default:
                break;
        }

        String addParamsFirst = type+"?";

        List<String> listParams = new LinkedList<String>();
        HashMap<String, String> maps = new HashMap<String, String>();

        StringBuilder addParams = new StringBuilder();
        addParams.append("id="+id);
        addParams.append("&_d="+deviceId);

        String paramsBuild = null;
        try {
            // Encodes the whole id/device string, so its '=' and '&' become %3D and %26 rather
            // than staying as separators.
            paramsBuild = URLEncoder.encode(addParams.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        maps.put("AddParams", addParamsFirst + paramsBuild);

        Response.Listener<String> mRequestAdsResponse = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "result: "+response);
                try {
                    // Only checks that the body parses as JSON; none of its fields are read.
                    new JSONObject(response);
                    status[0] = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener mRequestAdsError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; no retry is made.
                Log.d(TAG, "error 1: " + error.toString());
            }
        };

        ApiRequest mRequestAdsRequest = ApiRequest.instance(context,
                mRequestAdsResponse, mRequestAdsError,
                api, maps);

        VolleyUtil.getInstance(context).addToRequestQueue(mRequestAdsRequest);
        return status[0];
    }

    /**
     * Requests the IKLAN list with AddParams since_id=0&max_id=ID, unencoded; e.g. id 15 gives
     * since_id=0&max_id=15. Returns the raw body, or null on failure.
     */
    private static String fetchCommercialVolley(Context context, String id) {
        String addParams = null;

        StringBuilder addParamsBuild = new StringBuilder();
        addParamsBuild.append("since_id=" + "0");
        addParamsBuild.append("&max_id=" + id);
        addParams = addParamsBuild.toString();

        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("AddParams", addParams);

        // Blocking request, waits for the response below
        RequestFuture<String> mIklanResponse = RequestFuture.newFuture();
        // The same future acts as both success and error listener, so a Volley error comes back as
        // an exception from get.
        ApiRequest mListCityGetRequest = ApiRequest.instance(context, mIklanResponse, mIklanResponse, ApiRequest.APILIST.IKLAN, maps);
        VolleyUtil.getInstance(context).getRequestQueue().add(mListCityGetRequest);

        String JsonStringResponse = null;

        try {
            // Waits at most one minute; a timeout, an interruption or a request error is printed
            // and becomes null.
            JsonStringResponse = mIklanResponse.get(1, TimeUnit.MINUTES);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return JsonStringResponse;
    }

    /**
     * Replaces the commercial table only when status is true. All rows are deleted first, then
     * each entry is inserted and its id collected. Every field is read with getString and is
     * therefore required, so a missing key throws JSONException and ends the loop, keeping the
     * rows inserted so far.
     */
    public static void save(Context context, JSONObject result) {
        ArrayList<String> ids = new ArrayList<String>();
        db = DatabaseHelper.getInstance(context.getApplicationContext(), RegisterTable.getInstance()
                .getContracts()).getWritableDatabase();

        try {
            if (result.getBoolean("status")) {
                JSONArray data = result.getJSONArray("data");
                commercialContract = new CommercialContract();
                commercialContract.deleteAll(db);
                for (int i = 0; i < data.length(); i++) {
                    JSONObject entry = data.getJSONObject(i);
                    String id = entry.getString("id");
                    String title = entry.getString("title");
                    String start_date = entry.getString("start_date");
                    String end_date = entry.getString("end_date");
                    String type = entry.getString("type");
                    String banner_splash_url = entry.getString("banner_splash_url");
                    String splash_position = entry.getString("splash_position");
                    String banner_top_url = entry.getString("banner_top_url");
                    String banner_menu_url = entry.getString("banner_menu_url");
                    String menu_keywords = entry.getString("menu_keywords");
                    String create_by = entry.getString("create_by");
                    String created_time = entry.getString("created_time");
                    String updated_time = entry.getString("updated_time");
                    String poi_icon_url = entry.getString("poi_icon_url");

                    long row = commercialContract.insert(db, id, title, start_date, end_date, type,
                            banner_splash_url, splash_position, banner_top_url,
                            banner_menu_url, poi_icon_url, menu_keywords, create_by, created_time, updated_time);
                    Log.d(TAG, "row=" + row+" title="+title+" url="+banner_splash_url);
                    ids.add(id);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs even after a JSON error or a false status. The POI table is cleared, then POI
            // data is requested for each collected id, and there are none when status was false.
            CommercialPOIContract poiContract = new CommercialPOIContract();
            poiContract.clearData(db);

            CommercialPOIServices services = new CommercialPOIServices(context);

            for (String id : ids) {
                services.getCommercialPOIVolley(id, poiContract);
            }
        }
    }

    /**
     * Public entry point that discards the helper's boolean result.
     */
    public static void handleCountClickOnCommercial(Context context, String idCommercial, Banner b, String deviceId, String type) {
        countClickCommercialVolley(context, idCommercial, b, deviceId, type);
    }


    /**
     * Returns the id, title and menu_keywords of the first row the contract returns for this
     * position and the current time, in that order, or an empty list when nothing matches. The
     * cursor is closed before returning.
     */
    public static List<String> getCommercialInfo(Context context, String position) {
        // The current local time, formatted as yyyy-MM-dd HH:mm:ss, is the reference time passed
        // to the contract query.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String waktu = sdf.format(date);
        Log.d(TAG, waktu);

        db = DatabaseHelper.getInstance(context, RegisterTable
                .getInstance().getContracts()).getWritableDatabase();

        commercialContract = new CommercialContract();
        Cursor result = commercialContract.getCommercial(db, waktu, position);
        List<String> listString = new ArrayList<String>();

        if (result != null) {
            Log.d(TAG, "result not null");
            if (result.moveToFirst()) {
                Log.d(TAG, "move to first");
                listString.add(result.getString(result.getColumnIndex("id")));
                listString.add(result.getString(result.getColumnIndex("title")));
                listString.add(result.getString(result.getColumnIndex("menu_keywords")));
            }
            result.close();
        }
        return listString;
    }

    /**
     * Reads only the first matching row and returns the column chosen by the Banner. Returns null
     * when the cursor is null or empty, and closes the cursor before returning.
     */
    public static String getCommercial(Context context, String position, Banner b) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String waktu = sdf.format(date);
        Log.d(TAG, waktu);

        db = DatabaseHelper.getInstance(context, RegisterTable
                .getInstance().getContracts()).getWritableDatabase();

        commercialContract = new CommercialContract();
        Cursor result = commercialContract.getCommercial(db, waktu, position);
        String url = null;

        if (result != null) {
            Log.d(TAG, "result not null");
            if (result.moveToFirst()) {
                Log.d(TAG, "move to first");
                switch (b) {
                    case Splash:
                        url = result.getString(result
                                .getColumnIndex("banner_splash_url"));
                        break;
                    case Top:
                        url = result.getString(result
                                .getColumnIndex("banner_top_url"));
                        break;
                    case Menu:
                        url = result.getString(result
                                .getColumnIndex("banner_menu_url"));
                        break;
                    default:
                        break;

                }
            }
            result.close();
        }
        return url;
    }

    /**
     * Builds a list from every row returned by the time-based query. Splash and Menu add one model
     * per row, while Top adds only rows whose type column is exactly "1". Each model's type comes
     * from splash_position whatever the banner, and typeBanner is the enum name, e.g. "Top".
     * Returns an empty list when nothing matches.
     */
    public static ArrayList<com.gallador.db.model.Commercial> getCommercial(Context context, Banner b) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String waktu = sdf.format(date);

        ArrayList<com.gallador.db.model.Commercial> bannerList = new ArrayList<com.gallador.db.model.Commercial>();

        Log.d(TAG, waktu);

        db = DatabaseHelper.getInstance(context, RegisterTable
                .getInstance().getContracts()).getWritableDatabase();

        commercialContract = new CommercialContract();
        Cursor result = commercialContract.getCommercial(db, waktu);
        String url = null;
        String type = null;
        String typeBanner = b.name();
        String commercialId = null;


        if (result != null) {
            Log.d(TAG, "result not null");
            if (result.moveToFirst()) {
                do {
                    Log.d(TAG, "move to first");
                    switch (b) {
                        case Splash:
                            url = result.getString(result
                                    .getColumnIndex("banner_splash_url"));
                            commercialId = result.getString(result.getColumnIndex("id"));
                            type = result.getString(result.getColumnIndex("splash_position"));
                            com.gallador.db.model.Commercial splashCommercial = new com.gallador.db.model.Commercial(commercialId, url, typeBanner, type);
                            bannerList.add(splashCommercial);
                            break;
                        case Top:
                            String resultType = result.getString(result
                                    .getColumnIndex("type"));
                            if (resultType.equals("1")) {
                                url = result.getString(result
                                        .getColumnIndex("banner_top_url"));
                                commercialId = result.getString(result.getColumnIndex("id"));
                                type = result.getString(result.getColumnIndex("splash_position"));
                                com.gallador.db.model.Commercial topCommercial = new com.gallador.db.model.Commercial(commercialId, url, typeBanner, type);
                                bannerList.add(topCommercial);
                            }
                            break;
                        case Menu:
                            url = result.getString(result
                                    .getColumnIndex("banner_menu_url"));
                            type = result.getString(result.getColumnIndex("splash_position"));
                            commercialId = result.getString(result.getColumnIndex("id"));
                            com.gallador.db.model.Commercial menuCommercial = new com.gallador.db.model.Commercial(commercialId, url, typeBanner, type);
                            bannerList.add(menuCommercial);
                            break;
                        default:
                            break;

                    }
                } while (result.moveToNext());
            }
            result.close();
        }

        return bannerList;

    }
}
