/*
 * Fetches map data from the server's HTTP API with Volley and hands it to the rest of the app as
 * broadcasts. Each public method builds a GET URL from the base address resolved in the
 * constructor, its own query parameters and the session's device id, then queues an ApiRequest. On
 * a true "status" it parses "data" into models and sends them under one of the RECEIVER_* actions;
 * a network error only shows a toast. Route and incident data are also written to the writable
 * SQLite database opened in the constructor, and routes already stored there are read back instead
 * of being rebuilt. Callers get results only through broadcasts, since every method returns before
 * its response arrives.
 */
package com.gallador.mobile.pandumudikpreview.services;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.api.ApiRequest;
import com.gallador.api.BaseApiRequest;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.InformationMediaTempContract;
import com.gallador.db.contract.InformationTempContract;
import com.gallador.db.contract.MapDirectionContract;
import com.gallador.db.model.Information;
import com.gallador.db.model.InformationMedia;
import com.gallador.db.model.MapDirection;
import com.gallador.db.model.MarkerPOI;
import com.gallador.db.model.Media;
import com.gallador.db.model.TempatPOI;
import com.gallador.db.model.UserAvatar;
import com.gallador.db.util.RegisterTable;
import com.gallador.login.session.Session;
import com.gallador.mobile.pandumudikpreview.util.MyAsyncHttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapAPIServices {

    private static final String TAG = MapAPIServices.class.getSimpleName();

    /**
     * Action strings for the result broadcasts: routes, incident markers, statistics and place
     * markers. Receivers must register for the matching action, and for statistics they must
     * register through LocalBroadcastManager.
     */
    public static String RECEIVER_JALUR_UPDATE = "com.gallador.mobile.pandumudikpreview.services.MapAPIServices.jalur";
    public static String RECEIVER_KEJADIAN_UPDATE = "com.gallador.mobile.pandumudikpreview.services.MapAPIServices.kejadian";
    public static String RECEIVER_STATISTIK_UPDATE = "com.gallador.mobile.pandumudikpreview.services.MapAPIServices.statistik";
    public static String RECEIVER_INFORMASI_UPDATE = "com.gallador.mobile.pandumudikpreview.services.MapAPIServices.informasi";

    /**
     * Base server address; every request URL is this value followed by an API path and a query
     * string.
     */
    private String myIp;

    private MyAsyncHttpClient client = new MyAsyncHttpClient();
    private Context mContext;
    /**
     * One writable database handle, opened once per instance and shared by the route lookups,
     * route inserts and saveInformation.
     */
    private SQLiteDatabase db;
    /**
     * Replaced with a new contract on every getRoutes call and read later from that call's
     * response listener.
     */
    private MapDirectionContract mapDirectionContract;

    /**
     * Resolves the server address and opens the database right away, so building an instance does
     * disk and address work before any request is made.
     */
    public MapAPIServices(Context context) {
        mContext = context;
        myIp = new IpGenerator(context).getIp();
        // The helper is obtained through getInstance with the registered table contracts, so the
        // tables the contracts below query must be in that registry.
        db = DatabaseHelper.getInstance(context, RegisterTable.getInstance().getContracts()).getWritableDatabase();
    }

    /**
     * The mode argument is ignored; the message is shown as a short Toast using the stored
     * context.
     */
    private void showAlert(String mode, String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Requests the route polylines for a bounding box given by its north-east and south-west
     * corners and broadcasts them as MapDirection objects under RECEIVER_JALUR_UPDATE.
     */
    public void getRoutes(String northEast, String southWest){
        mapDirectionContract = new MapDirectionContract();

        // Collects every route for the broadcast, both those loaded from the database and those
        // built from JSON; listRoute below holds only the new ones that still need inserting.
        final ArrayList<MapDirection> listDirection = new ArrayList<>();

        final String url = myIp + "/api/polylinebylatlng";
        // Parameters are joined as given with no URL encoding, so the corner strings must already
        // be safe in a query string.
        final String param =
                "?" +
                "northeast=" + northEast +
                "&southwest=" + southWest +
                "&_d=" + Session.getInstance(mContext.getApplicationContext()).getDeviceId();

        ApiRequest apiRequest = new ApiRequest(new BaseApiRequest.PrepareRequest() {

            @Override
            public String getUrl() {
                return url + param;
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
                        try{
                            Boolean success = response.getBoolean("status");

                            if(success){
                                JSONArray result = response.getJSONArray("data");

                                // Routes not yet in the database; they are inserted only after the
                                // loop has finished.
                                ArrayList<MapDirection> listRoute = new ArrayList<>();

                                for(int i = 0; i < result.length(); i++){
                                    JSONObject route = result.getJSONObject(i);

                                    String id = route.getString("id");

                                    // A route id already stored is loaded from the database and
                                    // its JSON fields are ignored, so changed server data for that
                                    // id is not picked up here.
                                    if(mapDirectionContract.checkDirection(db, id))
                                        listDirection.add(mapDirectionContract.getDirection(db, id, mContext));
                                    else{
                                        MapDirection myDirection = new MapDirection();
                                        myDirection.setDirectionId(id);
                                        myDirection.setName(route.getString("route_name"));
                                        myDirection.setPolyineEncoded(route.getString("polyline_encoded"));
                                        myDirection.setType(route.getInt("route_type"));
                                        myDirection.setUpdateTime(route.getString("updated_time"));
                                        // The bounds arrive as strings and are parsed with
                                        // Double.parseDouble; a non-numeric value throws
                                        // NumberFormatException, which the JSONException handler
                                        // below does not catch.
                                        myDirection.setMinLatitude(Double.parseDouble(route.getString("min_latitude")));
                                        myDirection.setMaxLatitude(Double.parseDouble(route.getString("max_latitude")));
                                        myDirection.setMinLongitude(Double.parseDouble(route.getString("min_longitude")));
                                        myDirection.setMaxLongitude(Double.parseDouble(route.getString("max_longitude")));
                                        myDirection.setDescription(route.getString("description"));

                                        // Lets the model derive its file path from the context
                                        // before it is inserted or broadcast.
                                        myDirection.setFilePath(mContext);

                                        // route_object is a JSON document stored as a string, so
                                        // it is parsed a second time to read the origin and
                                        // destination names and their "lat,lng" coordinate pairs.
                                        String sRObject = route.getString("route_object");
                                        JSONObject rObject = new JSONObject(sRObject);
                                        String origin = rObject.getString("origin");
                                        String oriLoc = rObject.getString("orig_lat") + "," + rObject.getString("orig_lng");
                                        String destination  = rObject.getString("destination");
                                        String destLoc = rObject.getString("dest_lat") + "," + rObject.getString("dest_lng");

                                        myDirection.setOrigin(origin);
                                        myDirection.setOriginLoc(oriLoc);
                                        myDirection.setDestination(destination);
                                        myDirection.setDestinationLoc(destLoc);

                                        listRoute.add(myDirection);
                                        listDirection.add(myDirection);
                                    }
                                }

                                // Inserting after the loop means a JSON error on any route skips
                                // the insert step, so nothing from a partly parsed response is
                                // written.
                                for(MapDirection myDirection : listRoute){
                                    mapDirectionContract.insertDirection(db, myDirection);
                                }

                                // Nothing is broadcast for an empty result or when parsing fails.
                                if(listDirection.size() > 0) {
                                    Intent intent = new Intent(RECEIVER_JALUR_UPDATE);
                                    // Restricting the broadcast to this package keeps other apps
                                    // from receiving the route list.
                                    intent.setPackage(mContext.getPackageName());
                                    intent.putParcelableArrayListExtra("list", listDirection);
                                    mContext.sendBroadcast(intent);
                                }
                            }
                            else{
                                // A false status is only logged; receivers get no broadcast and
                                // the user sees no message.
                                String error = response.getString("error");
                                Log.e(TAG, "onSuccess: " + error);
                            }

                        }catch (JSONException e){
                            // A parse failure is only logged, and no broadcast is sent because the
                            // exception jumps past the insert and broadcast steps.
                            e.printStackTrace();
                            Log.e("route error json", e.toString());
                        }
                    }
                };
            }

            @Override
            public Response.ErrorListener getErrorListener() {
                return new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showAlert("Error", "Gagal memuat jalur, periksa koneksi Anda.");
                    }
                };
            }

            @Override
            public Object getTag() {
                // The full URL serves as the request tag, so two requests with the same box and
                // device share one tag.
                return getUrl();
            }
        });

        VolleyUtil.getInstance(mContext).addToRequestQueue(apiRequest);
    }

    /**
     * Requests the incident or information posts of one category inside a box, stores any new ones
     * through saveInformation, and broadcasts them as MarkerPOI objects.
     */
    public void getPOIKejadian(String ne, String sw, final String category){
        final String url = myIp + "/api/info/maps";
        // The corners are wrapped into one bbox value, e.g. ne "A" and sw "B" give
        // "bbox=((A),(B))".
        final String param =
                "?" +
                "bbox=((" + ne + "),(" + sw + "))"+
                "&category=" + category +
                "&_d=" + Session.getInstance(mContext.getApplicationContext()).getDeviceId();

        ApiRequest apiRequest = new ApiRequest(new BaseApiRequest.PrepareRequest() {
            // The marker list belongs to the request object rather than to each response, so it is
            // filled only by this request's listener.
            ArrayList<MarkerPOI> listPOI = new ArrayList<>();

            @Override
            public String getUrl() {
                return url + param;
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
                        Log.d(TAG, "onSuccess: " + response);
                        try {
                            Boolean success = response.getBoolean("status");
                            // A missing count makes getInt throw, so the response is treated as
                            // empty and nothing is stored or sent.
                            int count = response.getInt("count");

                            if(success && count > 0){
                                JSONArray datas = response.getJSONArray("data");

                                // Storing runs before any marker is built; a JSON error inside it
                                // skips the whole loop, which leaves the list empty and suppresses
                                // the broadcast.
                                saveInformation(datas, category);

                                for(int i = 0; i < datas.length(); i++){
                                    JSONObject data = datas.getJSONObject(i);

                                    String id = data.getString("id");

                                    JSONArray categories = data.getJSONArray("category");
                                    // The sub-category is the post's "emotion" value for the
                                    // emotion category; otherwise it is the second entry of its
                                    // category array when there is more than one entry, e.g.
                                    // ["a","b"] gives "b", and otherwise the requested category.
                                    String subCategory = category;
                                    if(category.equals("emotion")){
                                        subCategory = data.getString("emotion");
                                    }else{
                                        if(categories.length() > 1)
                                            subCategory = categories.get(1).toString();
                                    }

                                    String source = data.getJSONObject("source").getString("type");

                                    String name;
                                    // The display name depends on the source: twitter gives "name
                                    // (@screen_name)", e.g. "N (@s)", news uses the source's own
                                    // name, and any other source uses the post's name.
                                    if(source.equals("twitter")){
                                        name = data.getString("name") + " (@" + data.getString("screen_name") +")";
                                    }else{
                                        if(source.equals("news"))
                                            name = data.getJSONObject("source").getString("name");
                                        else
                                            name = data.getString("name");
                                    }

                                    String address = data.getString("address");
                                    String latitude = data.getString("lat");
                                    String longitude = data.getString("lng");
                                    String desc = data.getString("content");
                                    int total = data.getInt("num_comments");

                                    JSONArray medias = data.getJSONArray("media");
                                    ArrayList<Media> listMedia = new ArrayList<>();
                                    for(int j = 0; j < medias.length(); j++){

                                        JSONObject media = medias.getJSONObject(j);

                                        // This url is the media item's own address and hides the
                                        // request URL inside the loop.
                                        String url = media.getString("url");
                                        String thumb = media.getString("thumb");
                                        String type = media.getString("type");

                                        Media myMedia = new Media();
                                        myMedia.setUrl(url);
                                        myMedia.setThumb(thumb);
                                        myMedia.setType(type);

                                        listMedia.add(myMedia);
                                    }

                                    MarkerPOI poi = new MarkerPOI();
                                    poi.setPoiId(id);
                                    poi.setName(name);
                                    poi.setCategory(category);
                                    poi.setSubCategory(subCategory);
                                    poi.setDescription(desc);
                                    poi.setStreetName(address);
                                    poi.setLatitude(latitude);
                                    poi.setLongitude(longitude);
                                    poi.setMedias(listMedia);
                                    poi.setTotalCommets(total);

                                    listPOI.add(poi);
                                }
                            }


                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                        // The broadcast sits outside the try, so when parsing fails partway the
                        // markers built before the failure are still sent.
                        if(listPOI.size() > 0){
                            Intent intent = new Intent(RECEIVER_KEJADIAN_UPDATE);
                            intent.setPackage(mContext.getPackageName());
                            intent.putParcelableArrayListExtra("list", listPOI);
                            intent.putExtra("category", category);
                            mContext.sendBroadcast(intent);
                        }
                    }
                };
            }

            @Override
            public Response.ErrorListener getErrorListener() {
                return new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showAlert("Error", "Gagal memuat data, periksa koneksi Anda.");
                    }
                };
            }

            @Override
            public Object getTag() {
                return getUrl();
            }
        });

        VolleyUtil.getInstance(mContext).addToRequestQueue(apiRequest);
    }

    /**
     * Requests place markers of one category and institution inside a box and broadcasts them as
     * TempatPOI objects, tagging the broadcast with pref rather than the place category.
     */
    public void getListMapPOI(String category, String idInstitusi, final String institusi, String ne, String sw, final String pref){

        final String url = myIp + "/api/place/list";
        // idInstitusi goes into the query, while the institusi name is copied onto every returned
        // place.
        final String param =
                "?" +
                "place_category=" + category +
                        "&institution=" + idInstitusi +
                        "&northeast=" + ne +
                        "&southwest=" + sw +
                        "&_d=" + Session.getInstance(mContext.getApplicationContext()).getDeviceId();

        ApiRequest apiRequest = new ApiRequest(new BaseApiRequest.PrepareRequest() {
            // Holds the places from this request's response; unlike the other markers they are
            // never stored in the database.
            ArrayList<TempatPOI> listPOI = new ArrayList<>();

            @Override
            public String getUrl() {
                return url + param;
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
                            Boolean success = response.getBoolean("status");

                            if (success) {
                                JSONArray datas = response.getJSONArray("data");

                                Log.d(getClass().getSimpleName(), "data poi: " + response.toString());
                                for (int i = 0; i < datas.length(); i++) {
                                    JSONObject data = datas.getJSONObject(i);

                                    String id = data.getString("id");
                                    String name = data.getString("place_name");
                                    String type = data.getString("category_name");
                                    String category_detail = data.getString("category_detail");
                                    String latitude = data.getString("latitude");
                                    String longitude = data.getString("longitude");
                                    String desc = data.getString("description");
                                    String pathPhoto = data.getString("place_image");
                                    String thumbVideo = "";
                                    // Only CCTV places carry a video thumbnail, and their category
                                    // text gains the detail, e.g. detail "D" gives "CCTV - (D)";
                                    // other places keep an empty thumbnail.
                                    if (type.equals("CCTV")) {
                                        thumbVideo = data.getString("thumb_path");
                                        type = type + " - (" + category_detail + ")";
                                    }
                                    TempatPOI poi = new TempatPOI();
                                    poi.setTempatId(id);
                                    poi.setTempatName(name);
                                    poi.setTempatCategory(type);
                                    poi.setDescription(desc);
                                    poi.setLatitude(latitude);
                                    poi.setLongitude(longitude);
                                    poi.setImage(pathPhoto);
                                    poi.setInstitusi(institusi);
                                    poi.setThumb(thumbVideo);

                                    listPOI.add(poi);
                                }

                                // This broadcast is sent whenever status is true, even when "data"
                                // is empty, so receivers may get an empty list.
                                Intent intent = new Intent(RECEIVER_INFORMASI_UPDATE);
                                intent.setPackage(mContext.getPackageName());
                                intent.putParcelableArrayListExtra("list", listPOI);
                                // Receivers read the caller's pref string as "category", not the
                                // place category sent to the server.
                                intent.putExtra("category", pref);

                                mContext.sendBroadcast(intent);

                            } else {
                                String error = response.getString("error");
                                Log.e(TAG, "onSuccess: " + error);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
            }

            @Override
            public Response.ErrorListener getErrorListener() {
                return new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showAlert("Error", "Gagal memuat data, periksa koneksi Anda.");
                    }
                };
            }

            @Override
            public Object getTag() {
                return getUrl();
            }
        });

        VolleyUtil.getInstance(mContext).addToRequestQueue(apiRequest);
    }

    /**
     * Requests per-category counts near one point and broadcasts them with their sum; for the
     * cuaca category it also passes today's and tomorrow's forecast strings.
     */
    public void getStatisticPOI(String lat, String lng, final String category){
        final String url = myIp +"/api/info/maps_stat";
        final String param =
                "?"+
                "lat=" + lat +
                "&lng=" + lng +
                "&category=" + category +
                "&_d=" + Session.getInstance(mContext.getApplicationContext()).getDeviceId();

        ApiRequest apiRequest = new ApiRequest(new BaseApiRequest.PrepareRequest() {
            // Result state kept on the request object and filled by its response listener.
            ArrayList<String> list = new ArrayList<>();
            String tomorrowForecast;
            String todayForecast;
            int total = 0;

            @Override
            public String getUrl() {
                return url+param;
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
                            Boolean success = response.getBoolean("status");

                            if(success){
                                JSONArray datas = response.getJSONArray("data");

                                for(int i = 0; i < datas.length(); i++){
                                    JSONObject data = datas.getJSONObject(i);

                                    String key = data.getString("category");
                                    int count = data.getInt("count");

                                    // Each entry is "category count" and total sums the counts,
                                    // e.g. ("a",3) and ("b",2) give ["a 3", "b 2"] and 5.
                                    list.add(key + " " + count);

                                    total += count;
                                }

                                // Only the cuaca category reads the forecasts, and a missing
                                // "today" or "tomorrow" key then throws and cancels the broadcast.
                                if(category.equals("cuaca")){
                                    tomorrowForecast = response.getString("tomorrow");
                                    todayForecast = response.getString("today");
                                }
                                Intent intent = new Intent(RECEIVER_STATISTIK_UPDATE);
                                intent.setPackage(mContext.getPackageName());
                                intent.putStringArrayListExtra("list", list);
                                intent.putExtra("category", category);
                                intent.putExtra("total", total);
                                if(category.equals("cuaca")){
                                    intent.putExtra("tomorrow", tomorrowForecast);
                                    intent.putExtra("today", todayForecast);
                                }

                                // Unlike the other results this goes through
                                // LocalBroadcastManager, so only receivers registered with it see
                                // the statistics.
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            }else{
                                String error = response.getString("error");
                                Log.e(TAG, "onSuccess: " + error);
                            }

                        }catch (JSONException ex){
                            ex.printStackTrace();
                        }
                    }
                };
            }

            @Override
            public Response.ErrorListener getErrorListener() {
                return new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showAlert("Error", "Gagal memuat data statistik, periksa koneksi Anda.");
                    }
                };
            }

            @Override
            public Object getTag() {
                // This request has no tag, unlike the other three.
                return null;
            }
        });

        VolleyUtil.getInstance(mContext).addToRequestQueue(apiRequest);
    }

    /**
     * Stores each post in the temporary information tables unless its id is already present, along
     * with one media row per attached item. Any JSON error stops it partway and propagates to
     * getPOIKejadian, so posts handled before the error stay stored.
     */
    private void saveInformation(JSONArray datas, String category) throws JSONException {
        InformationTempContract informationTempContract = new InformationTempContract();
        InformationMediaTempContract informationMediaTempContract = new InformationMediaTempContract();
        for(int i = 0; i < datas.length(); i++){
            JSONObject data = datas.getJSONObject(i);

            String id = data.getString("id");

            // Only a check result of zero inserts; a post already stored is skipped whole, its
            // media included.
            int check = informationTempContract.checkRowInformation(db, id);
            if(check == 0){
                Information information = new Information();
                information.setInfoId(id);
                information.setSourceId("");
                information.setTitle("");
                information.setContents(data.getString("content"));

                information.setLocationLat(Double.parseDouble(data.getString("lat")));
                information.setLocationLng(Double.parseDouble(data.getString("lng")));

                information.setReportBy("");

                // Server date is "yyyy-MM-dd time", stored as "dd-MM-yyyy time"
                String serverDate = data.getString("pub_date");
                // pub_date must hold a space and a date with two hyphens; otherwise the array
                // indexing throws an unchecked exception that the caller's JSONException handler
                // does not catch.
                String date = serverDate.split(" ")[0];
                String[] ymd = date.split("-");
                String time = serverDate.split(" ")[1];
                String localDate = ymd[2] + "-" + ymd[1] + "-" + ymd[0] + " " + time;

                information.setReportedTime(localDate);

                String source = data.getJSONObject("source").getString("type");

                if(source.equals("twitter")){
                    information.setType(Information.Type.twitter.getCode());
                }else{
                    if(source.equals("news"))
                        information.setType(Information.Type.news.getCode());
                    else
                        information.setType(Information.Type.peta_mudik.getCode());
                }
                information.setPublished(1);
                information.setPublishBy("");
                information.setPublishDate("");
                information.setLink("");

                UserAvatar userAvatar = new UserAvatar();
                if(source.equals("twitter")){
                    userAvatar.setUserId(data.getString("screen_name"));
                    userAvatar.setName(data.getString("name"));
                }else{
                    if(source.equals("news"))
                        userAvatar.setName(data.getJSONObject("source").getString("name"));
                    else
                        userAvatar.setName(data.getString("name"));
                }
                userAvatar.setProfPic(data.getString("profile_picture"));

                information.setUserAvatar(userAvatar);

                // The category is stored with a trailing comma, e.g. "x" becomes "x,".
                information.setCategoryId(category + ",");

                JSONArray media = data.getJSONArray("media");
                for(int j = 0; j < media.length(); j++){

                    JSONObject objectMedia = media.getJSONObject(j);

                    String filePath = objectMedia.getString("url");
                    String fileThumb = objectMedia.getString("thumb");
                    String type = objectMedia.getString("type");
                    // 1 = photo, 2 = other media
                    int intType = 2;
                    if(type.equals("photo")){
                        intType = 1;
                    }

                    // The media URL is used as both the media id and the file path.
                    InformationMedia informationMedia = new InformationMedia();
                    informationMedia.setInfoId(id);
                    informationMedia.setInfoMediaId(filePath);
                    informationMedia.setFilePath(filePath);
                    informationMedia.setFileThumb(fileThumb);
                    informationMedia.setType(intType);

                    // Media rows are written before their parent information row, in the same loop
                    // pass.
                    informationMediaTempContract.insert(db, informationMedia);
                }

                informationTempContract.insert(db, information);
            }
        }
    }
}
