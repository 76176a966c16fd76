/*
 * Responds to a broadcast asking to show one information item by id. If the item is already in the
 * temporary information table the detail screen opens at once; otherwise its details are fetched
 * with Volley and parsed into an Information with its InformationMedia list. SaveInfo then saves
 * them, and only after that does the screen open. A broadcast with fromMaps set forces a refetch
 * by deleting the cached row first. The database handle lives in a static field that onReceive
 * sets and SaveInfo reads, and the statDetail flag, reset on each broadcast and set by a
 * successful parse, decides whether SaveInfo opens the activity; a failed request is reported by
 * sending a separate failure broadcast.
 */
package com.gallador.mobile.pandumudikpreview.services;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.InformationMediaTempContract;
import com.gallador.db.contract.InformationTempContract;
import com.gallador.db.model.Information;
import com.gallador.db.model.InformationMedia;
import com.gallador.db.model.UserAvatar;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.pandumudikpreview.DetailBeritaActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailBeritaReceiver extends BroadcastReceiver {

    public static final String NOTIF_DETAIL = "com.gallador.mobile.pandumudikpreview.ReceiveDetailBeritaFromChat";

    private InformationTempContract informationTempContract;
    /**
     * Static, so SaveInfo's background work uses whichever handle the most recent onReceive
     * opened.
     */
    private static SQLiteDatabase db;

    private ProgressDialog progressDialog;
    /**
     * False until a response parses fully; SaveInfo opens the detail page only when it is true.
     */
    private boolean statDetail;


    /**
     * Expects an "infoID" string extra and an optional "fromMaps" flag that defaults to false. For
     * example, a cached id with fromMaps false opens DetailBeritaActivity directly, while the same
     * id with fromMaps true drops the cached row and refetches.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String infoID = intent.getStringExtra("infoID");
        final boolean fromMaps = intent.getBooleanExtra("fromMaps", false);
        statDetail = false;

        informationTempContract = new InformationTempContract();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(
                context, RegisterTable.getInstance().getContracts());
        db = databaseHelper.getWritableDatabase();

        // Counts rows with this id in the temporary information table; any nonzero count is
        // treated as cached.
        int rowInfoSize = informationTempContract.checkRowInformation(db, infoID);
        if (rowInfoSize == 0) {
            System.out.println("DETAIL RECEIVER MASUK KE DB");
            doRequestDetailSaveVolley(context, infoID);
        } else {
            if(fromMaps) {
                // Deleting the cached row first lets SaveInfo store the fresh data, since it
                // inserts only when no row with this id exists.
                informationTempContract.deleteRow(db, infoID);
                doRequestDetailSaveVolley(context, infoID);
            } else {
                System.out.println("DETAIL RECEIVER DATA UDAH ADA");
                Intent categoryDetailPage = new Intent(context.getApplicationContext(),
                        DetailBeritaActivity.class);
                categoryDetailPage.putExtra("id_info", infoID);
                categoryDetailPage.putExtra("isFromSQLite", false);
                categoryDetailPage.putExtra("isTemp", true);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // receiver context rather than from an Activity.
                categoryDetailPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(categoryDetailPage);
            }
        }
    }

    /**
     * Hands the id to ApiRequest.instance for the ARCHIVE_DETAIL_NEW endpoint in a map under the
     * key "AddParams"; Volley then delivers either the response or the error to the listeners
     * built here.
     */
    private void doRequestDetailSaveVolley(final Context context, final String infoID) {
        List<NameValuePair> param = new LinkedList<NameValuePair>();
        HashMap<String, String> params = new HashMap<String, String>();
        // Filled by the response listener and handed to SaveInfo; created per request, so media
        // from separate fetches never mix.
        final ArrayList<InformationMedia> informationMediaList = new ArrayList<InformationMedia>();
        param.add(new BasicNameValuePair("info_id", infoID));

        params.put("AddParams", infoID);

        Response.Listener<String> mArchiveDetailResponse = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                boolean status = false;
                try {
                    // A body that is not JSON, lacks a boolean "status", or has status false
                    // produces no save and no detail page.
                    JSONObject jsonObject = new JSONObject(s);
                    status = jsonObject.getBoolean("status");
                    if(status) {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        String infoId = jsonObjectData.getString("id");

                        // Optional fields (category, emotion, address, publish_by, publish_date,
                        // source_url) fall back to an empty string when missing. The required
                        // fields read below (total_comment, source_id, title, contents, the two
                        // location keys, report_by, reported_time, type) throw JSONException when
                        // missing, and the outer catch logs it and abandons the parse.
                        String categoryId = "";
                        try{
                            categoryId = jsonObjectData.getString("category");
                        }catch (JSONException e){
                        }

                        String emoticon = null;
                        try {
                            emoticon = "";
                            emoticon = jsonObjectData.getString("emotion");
                        } catch (JSONException e) {
                        }

                        String address = null;
                        try {
                            address = "";
                            address = jsonObjectData.getString("address");
                        } catch (JSONException e) {
                        }
                        String jumlahKomen = jsonObjectData.getString("total_comment");
                        String sourceId = jsonObjectData.getString("source_id");
                        String title = jsonObjectData.getString("title");
                        String contents = jsonObjectData.getString("contents");
                        String location_lat = jsonObjectData.getString("location_lat");
                        String location_lng = jsonObjectData.getString("location_lng");
                        String report_by = jsonObjectData.getString("report_by");
                        String reported_time = jsonObjectData.getString("reported_time");
                        // Converts the server time text to epoch seconds as a string; text that
                        // does not parse becomes "0".
                        reported_time = createTimestampFromDate(reported_time);
                        String type = jsonObjectData.getString("type");
                        System.out.println("RESULT TYPE BERITA " + type);

                        String published = "1";
                        try {
                            if (!jsonObjectData.isNull("published")) {
                                published = jsonObjectData.getString("published");
                            }
                        } catch (JSONException e) {
                        }

                        String publish_by = null;
                        try {
                            publish_by = "";
                            publish_by = jsonObjectData.getString("publish_by");
                        } catch (JSONException e) {
                        }

                        String publish_date = null;
                        try {
                            publish_date = "";
                            publish_date = jsonObjectData.getString("publish_date");
                            // Runs only when publish_date is present; a missing key leaves the
                            // empty string rather than a converted "0".
                            publish_date = createTimestampFromDate(publish_date);
                        } catch (JSONException e) {
                        }

                        double lat, lng;
                        // A coordinate that is empty or the literal text "null" stays 0.0; any
                        // other non-numeric text makes parseDouble throw NumberFormatException, a
                        // subclass of IllegalArgumentException, so the outer catch ends the parse.
                        lat = lng = 0.0;

                        if (location_lat != null && !location_lat.equals("") && !location_lat.equals("null")) {
                            lat = Double.parseDouble(location_lat);
                        }

                        if (location_lng != null && !location_lng.equals("") && !location_lng.equals("null")) {
                            lng = Double.parseDouble(location_lng);
                        }
                        String link = null;
                        try {
                            link = "";
                            link = jsonObjectData.getString("source_url");
                        } catch (JSONException e) {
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
                        // type must be the exact name of an Information.Type constant. Otherwise
                        // valueOf throws IllegalArgumentException, which ends the whole parse.
                        switch (Information.Type.valueOf(type)) {
                            case news:
                                information.setType(Information.Type.news.getCode());
                                break;
                            case peta_mudik:
                                information.setType(Information.Type.peta_mudik.getCode());
                                break;
                            case twitter:
                                information.setType(Information.Type.twitter.getCode());
                                break;
                        }
                        // published must be an integer string; the default "1" applies only when
                        // the key is absent or null.
                        information.setPublished(Integer.parseInt(published));
                        information.setPublishBy(publish_by);
                        information.setPublishDate(publish_date);
                        information.setLink(link);

                        // Every type reads the same screen_name key; if screen_name, full_name or
                        // profile_picture is missing, the avatar is set to null instead of being
                        // left half filled.
                        UserAvatar userAvatar = new UserAvatar();

                        try {
                            switch (Information.Type.valueOf(type)) {
                                case news:
                                    userAvatar.setUserId(jsonObjectData.getString("screen_name"));
                                    break;
                                case peta_mudik:
                                    userAvatar.setUserId(jsonObjectData.getString("screen_name"));
                                    break;
                                case twitter:
                                    userAvatar.setUserId(jsonObjectData.getString("screen_name"));
                                    break;
                            }

                            userAvatar.setName(jsonObjectData.getString("full_name"));
                            userAvatar.setProfPic(jsonObjectData.getString("profile_picture"));
                        } catch (JSONException e) {
                            userAvatar = null;
                        }

                        information.setUserAvatar(userAvatar);
                        information.setAddress(address);

                        // A missing photos array leaves the media list empty; within it, an entry
                        // with a missing key or a non-integer media type is skipped on its own
                        // while the others are kept. Keys containing dots are looked up as literal
                        // names.
                        try {
                            JSONArray jsonArrayMedia = jsonObjectData.getJSONArray("photos");
                            for (int i = 0; i < jsonArrayMedia.length(); i++) {
                                try {
                                    JSONObject objectMedia = jsonArrayMedia.getJSONObject(i);

                                    String infoMediaId = objectMedia
                                            .getString("verified_information_media.id");
                                    String caption = objectMedia.getString("caption");
                                    String desc = objectMedia.getString("description");
                                    String fileName = objectMedia.getString("file_name");
                                    String filePath = objectMedia.getString("file_path");
                                    String fileThumb = objectMedia.getString("file_thumb");
                                    String typeMedia = objectMedia
                                            .getString("verified_information_media.type");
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
                                    informationMedia.setUploadTime(uploadedTime);

                                    informationMediaList.add(informationMedia);
                                } catch (JSONException | NumberFormatException e) {
                                }
                            }
                        } catch (JSONException e) {
                        }
                        // Set only once every field is parsed; the detail page opens after the
                        // save completes.
                        statDetail = true;
                        try {
                            // Any exception from starting the save is swallowed, leaving no detail
                            // page for this broadcast.
                            new SaveInfo(context.getApplicationContext(),
                                    information, informationMediaList).execute();
                        } catch (Exception e) {

                        }
                    }
                } catch (JSONException | IllegalArgumentException e) {
                    // Covers JSON errors and IllegalArgumentException, which includes unknown type
                    // names from valueOf and number format failures.
                    e.printStackTrace();
                }
            }
        };

        // Any Volley failure becomes a broadcast with the chat fragment's failDetail action;
        // nothing is written to the database.
        Response.ErrorListener mArchiveDetailError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Intent i = new Intent();
                i.setAction("com.gallador.mobile.pandumudikpreview.chat.MainActivityFragment.failDetail");
                context.sendBroadcast(i);
            }
        };

        ApiRequest mArchiveDetailRequest = ApiRequest.instance(context,
                mArchiveDetailResponse, mArchiveDetailError,
                ApiRequest.APILIST.ARCHIVE_DETAIL_NEW,
                params);

        VolleyUtil.getInstance(context).addToRequestQueue(mArchiveDetailRequest);
    }

    /**
     * Writes the parsed information and its media into the temporary tables on a background
     * thread, then opens the detail page on the main thread.
     */
    private class SaveInfo extends AsyncTask<Void, Void, Void> {

        private Context activity;
        private Information information;
        private ArrayList<InformationMedia> informationMedia;

        private InformationTempContract informationTempContract;
        private InformationMediaTempContract informationMediaTempContract;

        public SaveInfo(Context activity, Information information,
                        ArrayList<InformationMedia> informationMedia) {
            this.activity = activity;
            this.information = information;
            this.informationMedia = informationMedia;

            informationTempContract = new InformationTempContract();
            informationMediaTempContract = new InformationMediaTempContract();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The existence check is repeated here because the table may have changed since
            // onReceive checked; an existing row is kept unchanged rather than updated.
            int rowInfoSize = informationTempContract.checkRowInformation(db, information.getInfoId());
            if (rowInfoSize == 0) {
                informationTempContract.insert(db, information);
            }
            System.out.println("JUMLAH BERITA DI RECEIVER " + informationMedia.size());
            // Media rows are deduplicated by their own media id, not by info id, so an entry whose
            // media id is already saved is skipped.
            if (informationMedia.size() > 0) {
                for (int i = 0; i < informationMedia.size(); i++) {
                    int rowInfoMediaSize = informationMediaTempContract.checkRowInformationMedia(
                            db, informationMedia.get(i).getInfoMediaId());
                    if (rowInfoMediaSize == 0) {
                        informationMediaTempContract.insert(db, informationMedia.get(i));
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Reads the receiver's shared flag when the save finishes, so a newer broadcast that
            // reset it to false in the meantime suppresses this page.
            if(statDetail) {
                Intent categoryDetailPage = new Intent(activity,
                        DetailBeritaActivity.class);
                categoryDetailPage.putExtra("id_info", information.getInfoId());
                categoryDetailPage.putExtra("isFromSQLite", false);
                categoryDetailPage.putExtra("isTemp", true);
                categoryDetailPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(categoryDetailPage);
            }
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" text in the device's default time zone and returns whole epoch
     * seconds as a string, dropping milliseconds; text that does not parse, such as "abc", prints
     * the error and returns "0".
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


}
