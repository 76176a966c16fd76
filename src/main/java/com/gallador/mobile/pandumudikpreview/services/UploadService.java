/*
 * Uploads one locally saved draft to the server: it reads the draft and its media rows from
 * SQLite, sends each media file, posts the information record, then posts one record per media
 * item, and deletes the draft once all of that succeeds. Control moves along a chain of callbacks,
 * where the file uploader's finish callback starts UploadInfoTask, whose onPostExecute starts
 * UploadInfoMediaTask. Every step reports into the same notification, identified by notificationId
 * and built through the shared notificationBuilder. The steps share mPhotoMaps, information, the
 * counters and the static db and mediaType fields. A failed step posts a notification with retry
 * and cancel buttons, whose broadcasts reach UploadFailedReceiver, which restarts that step from
 * the current state. The service must be started through startActionUpload, because that call
 * opens db.
 */
package com.gallador.mobile.pandumudikpreview.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.gallador.api.ApiRequest;
import com.gallador.api.BaseApiRequest;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.util.Uploader;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.InformationDraftContract;
import com.gallador.db.contract.InformationMediaDraftContract;
import com.gallador.db.model.Information;
import com.gallador.db.model.InformationMedia;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.pandumudikpreview.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that uploads a drafted information entry: first the video file,
 * then the information data, then the media records.
 */
public class UploadService extends Service {

    /**
     * Only intents with this action start an upload in onStartCommand; intents with any other
     * action are ignored.
     */
    private static final String ACTION_UPLOAD_BERBAGI_INFO = "com.gallador.mobile.pandumudikpreview.services.action.UPLOAD_BERBAGI_INFO";


    /**
     * Key of the extra that carries the draft's information id as a String.
     */
    private static final String EXTRA_INFORMATION_ID = "com.gallador.mobile.pandumudikpreview.services.extra.INFORMATION_ID";
    /**
     * Static and assigned only in startActionUpload, so every draft query and deleteDraft depends
     * on the service having been started through that method.
     */
    private static SQLiteDatabase db;

    /**
     * Values of the "method" extra on the retry broadcast; UploadFailedReceiver maps each one to
     * the step it restarts.
     */
    public static final String METHOD_UPLOAD_VIDEO = "uploadVideo";
    public static final String METHOD_UPLOAD_INFO = "uploadInfo";
    public static final String METHOD_UPLOAD_INFO_MEDIA = "uploadInfoMedia";

    private static final String TAG= UploadService.class.getSimpleName();

    /**
     * One map per media row of the current draft, in query order. The file step overwrites
     * file_path and file_name with the server's values, and the media-record step then sends those
     * values.
     */
    ArrayList<HashMap<String, String>> mPhotoMaps;
    /**
     * The draft being uploaded, set in getRecordInformation. Every step reads it, and so does the
     * receiver, so a retry always acts on the most recently loaded draft.
     */
    Information information;

    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;

    /**
     * Actions of the two buttons on the failure notification; the receivers registered in
     * handleActionUpload filter on exactly these strings.
     */
    public String ACTION_RETRY = "com.gallador.mobile.pandumudikpreview.UploadService.RETRY";
    public String ACTION_CANCEL = "com.gallador.mobile.pandumudikpreview.UploadService.CANCEL";

    /**
     * The default of 1 is replaced in doUpload by a value taken from the clock, and that id is
     * then used for every notification of the upload.
     */
    int notificationId = 1;

    private long fileSize = 0;
    /**
     * mCounter is the index in mPhotoMaps of the next file to send; mCounterSuccess counts files
     * sent so far and feeds the progress text.
     */
    private int mCounter = 0, mCounterSuccess = 0;
    /**
     * mCounterPhotoInfo is the index of the media record being posted; mCounterPhotoInfoSuccess
     * counts records the server accepted.
     */
    private int mCounterPhotoInfo = 0, mCounterPhotoInfoSuccess = 0;
    /**
     * Public and static, so it is shared by all instances. A value of 1 selects the photo endpoint
     * and tag and 2 the video ones; any other value leaves both null.
     */
    public static int mediaType = 0;

    /**
     * The pair is kept so that the next upload request can unregister it before registering a new
     * pair.
     */
    private static UploadFailedReceiver sRetryReceiver, sCancelReceiver;

    public UploadService() {
    }

    /**
     * Starts this service to upload the drafted information with the given id.
     */
    public static void startActionUpload(Context context, String infomationId) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction(ACTION_UPLOAD_BERBAGI_INFO);
        intent.putExtra(EXTRA_INFORMATION_ID, infomationId);

        // Opened on the caller's context before the service starts, because the query chain in
        // onStartCommand reads this field at once.
        db = DatabaseHelper.getInstance(context, RegisterTable.getInstance().getContracts()).getWritableDatabase();

        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart can deliver a null intent, which this check skips, so nothing is
        // uploaded again after such a restart.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPLOAD_BERBAGI_INFO.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_INFORMATION_ID);
                handleActionUpload(param1);
            }
        }
        return START_STICKY;
    }

    /**
     * Registers the retry/cancel receivers and starts uploading the given draft.
     */
    private void handleActionUpload(String infomationId) {
        Log.d(TAG, "handle action upload");

        // A new pair of receivers is registered on the application context for every upload
        // request, replacing the pair of the previous request. Both use the same class and each
        // receives only its own action. They act on the service's current information and
        // notificationId fields.
        if (sRetryReceiver != null) {
            try {
                getApplicationContext().unregisterReceiver(sRetryReceiver);
                getApplicationContext().unregisterReceiver(sCancelReceiver);
            } catch (IllegalArgumentException e) {
                // The pair was registered on an application context that is gone.
                Log.e(TAG, "receivers not registered", e);
            }
        }
        UploadFailedReceiver retryReceiver = new UploadFailedReceiver();
        IntentFilter retryFilter = new IntentFilter(ACTION_RETRY);
        getApplicationContext().registerReceiver(retryReceiver, retryFilter);

        UploadFailedReceiver cancelReceiver = new UploadFailedReceiver();
        IntentFilter cancelFilter = new IntentFilter(ACTION_CANCEL);
        getApplicationContext().registerReceiver(cancelReceiver, cancelFilter);
        sRetryReceiver = retryReceiver;
        sCancelReceiver = cancelReceiver;

        // A fresh list for each request; getRecordInformationMedia fills it.
        mPhotoMaps = new ArrayList<>();

        // From here the work runs on the main thread until the first background task or file
        // upload begins.
        getRecordInformation(infomationId);

    }

    private void getRecordInformation(String infoId){
        InformationDraftContract informationDraftContract = new InformationDraftContract();
        ArrayList<Information> arrayListInformationDetail = informationDraftContract.getInformationDetail(db, infoId);
        // Only the first matching row is used. If there is no row, the method returns with no
        // upload and no notification.
        if (arrayListInformationDetail.size() > 0){
            Information info = arrayListInformationDetail.get(0);
            information = info;

            Log.d(TAG, "information: "+ info.getInfoId());

            getRecordInformationMedia(info.getInfoId());

        }

    }

    private void getRecordInformationMedia(String infoId){
        InformationMediaDraftContract informationMediaDraftContract = new InformationMediaDraftContract();
        ArrayList<InformationMedia> arrayListInformationMediaDetail = informationMediaDraftContract.getAllInformationMedia(db, infoId);
        // Cleared before filling, so a repeated run for the same draft does not append duplicate
        // entries. A new upload starts at its first file and its first media record.
        mPhotoMaps.clear();
        mCounter = mCounterSuccess = mCounterPhotoInfo = 0;

        Log.d(TAG, "PhotoSize: "+arrayListInformationMediaDetail.size());
        if (arrayListInformationMediaDetail.size() > 0){
            for (InformationMedia media : arrayListInformationMediaDetail){
                HashMap<String, String> dataMap = new HashMap<>();

                dataMap.put("info_id", media.getInfoId());
                dataMap.put("info_media_id", media.getInfoMediaId());
                dataMap.put("file_path", media.getFilePath());
                dataMap.put("file_thumb", media.getFileThumb());
                dataMap.put("file_name", media.getFileName());
                dataMap.put("caption", media.getCaption());
                dataMap.put("description", media.getDescription());
                dataMap.put("upload_time", media.getUploadTime());
                dataMap.put("upload_by", media.getUploadBy());
                // Any type above 1 is tagged VIDEO and everything else PHOTO; the media-record
                // step reads this tag to pick its endpoint.
                dataMap.put("TYPE", media.getType() > 1 ? "VIDEO" : "PHOTO");

                mPhotoMaps.add(dataMap);

                // After the loop, mediaType holds the kind of the last row whose type is 1 or 2.
                // The media-record step sets it again for each record before it sends.
                if (media.getType() == 1) {
                    mediaType = 1;
                } else if (media.getType() == 2){
                    mediaType = 2;
                }
            }

        }

        doUpload();

    }

    private void doUpload() {

        final long timestamp = new Date().getTime();
        String timeStampStr = String.valueOf(timestamp);
        // Keeps the last five digits: for example, 1700000012345 ms gives "12345" and so
        // notificationId 12345. The id is therefore at most 99999 and fits in an int.
        String last4Str = timeStampStr.substring(timeStampStr.length() - 5);
        notificationId = Integer.valueOf(last4Str);

        // The notification is ongoing, so it cannot be swiped away while the upload runs; later
        // steps update this builder or replace it.
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle("Unggah")
                .setAutoCancel(true)
                .setOngoing(true)
                .setContentText("Sedang mengunggah...");

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());

        // A draft without media has no file to upload: its chain starts at the information step.
        if (mPhotoMaps.isEmpty()) {
            new UploadInfoTask(information.getInfoId()).execute(information.getInfoId());
            return;
        }
        // The constructor starts the first file upload straight away. The object is not kept,
        // because the Uploader's callbacks hold it.
        UploadVideoTask uploadVideoTask = new UploadVideoTask(information.getInfoId());

    }


    private void setUploadFailedNotification(String message, String method) {
        Intent yesReceive = new Intent();
        yesReceive.setAction(ACTION_RETRY);
        // Tells the receiver which step to restart.
        yesReceive.putExtra("method", method);
        // The two PendingIntents share the request code notificationId but have different actions,
        // so they remain separate. FLAG_ONE_SHOT lets each one fire only once.
        PendingIntent pendingIntentYes = PendingIntent.getBroadcast(getApplicationContext(), notificationId, yesReceive, PendingIntent.FLAG_ONE_SHOT);
        Intent noReceive = new Intent();
        noReceive.setAction(ACTION_CANCEL);
        PendingIntent pendingIntentNo = PendingIntent.getBroadcast(getApplicationContext(), notificationId, noReceive, PendingIntent.FLAG_ONE_SHOT);

        // The new builder drops the progress bar and makes the notification dismissible. A retried
        // step continues from this builder.
        notificationBuilder = new NotificationCompat.Builder(UploadService.this)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle("Gagal Unggah")
                .setContentText(message)
                .setAutoCancel(true)
                .setOngoing(false)
                .addAction(R.drawable.ic_action_notif_retry, getString(R.string.ulang_progress), pendingIntentYes)
                .addAction(R.drawable.ic_action_notif_cancel, getString(R.string.batal_progress), pendingIntentNo)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        notificationManager.notify(notificationId, notificationBuilder.build());

    }

    /**
     * The same class serves both registrations; each instance sees only the action its filter
     * admits.
     */
    public class UploadFailedReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the retry broadcast carries this extra; for cancel it is null and is not read.
            String method = intent.getStringExtra("method");


            if (ACTION_RETRY.equals(action)){
                // On API 10 and below, an empty activity PendingIntent is put on the builder; it
                // is shown when the restarted step next calls notify.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    PendingIntent contentIntent = PendingIntent.getActivity(UploadService.this,0,null,0);
                    notificationBuilder.setContentIntent(contentIntent);
                }
                // Each step restarts from the current counters: a video retry resumes at mCounter,
                // a media retry resumes at mCounterPhotoInfo, and an info retry posts the record
                // again and then goes on to the media step.
                if (method.equals(METHOD_UPLOAD_VIDEO)) {
                    UploadVideoTask uploadVideoTask = new UploadVideoTask(information.getInfoId());
                } else if (method.equals(METHOD_UPLOAD_INFO)) {
                    UploadInfoTask uploadInfoTask = new UploadInfoTask(information.getInfoId());
                    uploadInfoTask.execute(information.getInfoId());
                } else if (method.equals(METHOD_UPLOAD_INFO_MEDIA)) {
                    UploadInfoMediaTask infoMediaTask = new UploadInfoMediaTask(information.getInfoId());
                    infoMediaTask.execute(information.getInfoId());
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancel only removes the notification; the draft stays in the database and can be
                // uploaded later.
                notificationManager.cancel(notificationId);
            }
        }
    }

    /**
     * Last step of the chain: posts the media records one after another and deletes the draft when
     * the last one is accepted.
     */
    private class UploadInfoMediaTask extends AsyncTask<String, Integer, Boolean> {

        String mIdInfo;
        UploadInfoMediaTask(String idInfo){
            mIdInfo = idInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            notificationBuilder
                    .setSmallIcon(android.R.drawable.stat_sys_upload_done)
                    .setContentTitle(getString(R.string.upload_info_media_progress))
                    .setContentText("")
                    .setProgress(100, 0, true);
            // Shows an indeterminate bar while the records are posted.
            notificationManager.notify(notificationId, notificationBuilder.build());
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            boolean isSent = false;

            try {
                isSent = uploadInformationMediaDataVolley(strings[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return isSent;
        }


        @Override
        protected void onPostExecute(Boolean isSent) {

            if (isSent) {
                Log.d(TAG, "UploadInfoMediaTask finished");

                // The draft is deleted only here and in UploadInfoTask's branch for drafts without
                // media, so it is removed only after every step has succeeded.
                deleteDraft(mIdInfo);
                // A new builder, so the bar and the earlier action buttons disappear and the
                // notification becomes dismissible.
                notificationBuilder = new NotificationCompat.Builder(UploadService.this)
                        .setSmallIcon(android.R.drawable.stat_sys_upload_done)
                        .setContentTitle(getString(R.string.upload_done))
                        .setOngoing(false);
                notificationManager.notify(notificationId, notificationBuilder.build());
            } else {
                Log.d(TAG, "UploadInfoMediaTask failed");
                // Failure names the media step, so a retry resumes at the record that failed.
                setUploadFailedNotification(getString(R.string.gagal_unggah_video), METHOD_UPLOAD_INFO_MEDIA);
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Posts the record at mCurrent index mCounterPhotoInfo and blocks until it is answered,
         * then calls itself for the next record. Its result is true only if the last record it
         * reached was accepted.
         */
        private boolean uploadInformationMediaDataVolley(String idInfo) throws IOException {
            boolean isSent = false;
            // send info
            List<JSONObject> allInfoMedia = new LinkedList<>();
            JSONObject json = new JSONObject();
            try {
                // The index lives in a field and advances only after a record succeeds. A retry
                // with METHOD_UPLOAD_INFO_MEDIA therefore resends the record that failed and then
                // continues from there. The record's own kind picks its call (savephoto/savevideo).
                mediaType = "VIDEO".equals(mPhotoMaps.get(mCounterPhotoInfo).get("TYPE")) ? 2 : 1;
                json.put("id", mPhotoMaps.get(mCounterPhotoInfo).get("info_media_id"));
                json.put("info_id", idInfo);
                json.put("caption", "");
                json.put("description", "");
                json.put("file_name", mPhotoMaps.get(mCounterPhotoInfo).get("file_name"));
                json.put("file_path", mPhotoMaps.get(mCounterPhotoInfo).get("file_path"));
                json.put("upload_by", information.getReportBy());
                json.put("uploaded_time", mPhotoMaps.get(mCounterPhotoInfo).get("upload_time"));
                json.put("type", "2");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            final JSONObject params = json;

            // The future serves as both the success listener and the error listener. A network
            // error or a timeout makes get throw, and the catch below leaves isSent false.
            RequestFuture<JSONObject> mInfoMediaResponse = RequestFuture.newFuture();
            ApiRequest mInfoMediaRequest = new ApiRequest(new BaseApiRequest.PrepareRequest() {
                @Override
                public String getUrl() {

                    String url = null;

                    // mediaType is the kind of the record being sent (1 photo, 2 video).
                    if (mediaType == 1){
                        url = new IpGenerator(UploadService.this).getIp() + getString(R.string.api_post_info_save_photo);
                    } else if (mediaType == 2){
                        url = new IpGenerator(UploadService.this).getIp() + getString(R.string.api_post_info_save_video);
                    }

                    return url;
                }

                @Override
                public JSONObject getJsonRequest() {
                    return params;
                }

                @Override
                public Response.Listener<JSONObject> getListener() {
                    return mInfoMediaResponse;
                }

                @Override
                public Response.ErrorListener getErrorListener() {
                    return mInfoMediaResponse;
                }

                @Override
                public Object getTag() {

                    com.gallador.api.volley.ApiRequest.APILIST tag = null;

                    if (mediaType == 1){
                        tag = com.gallador.api.volley.ApiRequest.APILIST.INFO_SAVE_PHOTO;
                    } else if (mediaType == 2){
                        tag = com.gallador.api.volley.ApiRequest.APILIST.INFO_SAVE_VIDEO;
                    }

                    return tag;
                }
            });

            // Volley runs the request on its own threads while this background thread waits in
            // get.
            VolleyUtil.getInstance(getApplicationContext()).addToRequestQueue(mInfoMediaRequest);

            try {
                // Waits at most one minute for each record, on the AsyncTask thread rather than
                // the main thread.
                JSONObject jsonObject = mInfoMediaResponse.get(1, TimeUnit.MINUTES);
                boolean status = jsonObject.getBoolean("success");
                if (status) {
                    mCounterPhotoInfoSuccess++;
                    isSent = true;

                    // The remaining records are sent by recursion, one call per record, all on the
                    // same background thread. The flag returned is that of the last record sent,
                    // so a failed later record reports failure too.
                    if (mCounterPhotoInfo < mPhotoMaps.size()-1){
                        mCounterPhotoInfo++;
                        isSent = uploadInformationMediaDataVolley(idInfo);
                    }

                } else if (!status) {
                    // If the reply has no "error" key, getString throws a JSONException, which the
                    // outer catch turns into false.
                    String msgError = jsonObject.getString("error");
                    if (msgError != null){
                        // A reply whose error contains "Duplicate" counts as success, so a retry
                        // after a partial upload moves past records the server already stored.
                        if (msgError.contains("Duplicate")){
                            mCounterPhotoInfoSuccess++;
                            isSent = true;

                            if (mCounterPhotoInfo < mPhotoMaps.size() - 1) {
                                mCounterPhotoInfo++;
                                isSent = uploadInformationMediaDataVolley(idInfo);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return isSent;
        }
    }

    /**
     * Posts the information record itself, then either starts the media step or, for a draft
     * without media, finishes the upload.
     */
    public class UploadInfoTask extends AsyncTask<String, Integer, Boolean> {

        String mIdInfo;
        UploadInfoTask(String idInfo) {
            mIdInfo = idInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            notificationBuilder
                    .setSmallIcon(android.R.drawable.stat_sys_upload)
                    .setContentTitle(getString(R.string.upload_info_progress))
                    .setContentText("")
                    .setProgress(100, 0, true);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }


        @Override
        protected Boolean doInBackground(String... strings) {
            boolean isSent = false;

            try {
                // Only mIdInfo is read; every caller passes the same id to execute as well.
                isSent = uploadInformationDataVolley(mIdInfo);
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, e.toString());
            }

            return isSent;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            int percent = values[0];
        }

        @Override
        protected void onPostExecute(Boolean isSent) {
            super.onPostExecute(isSent);

            if (isSent) {
                Log.d(TAG, "UploadInfoTask finished");

                // Fills the bar to mark this step done before the media step's onPreExecute resets
                // it.
                notificationBuilder.setProgress(100, 100, true);
                notificationManager.notify(notificationId, notificationBuilder.build());

                if (mPhotoMaps.size() > 0) {
                    UploadInfoMediaTask infoMediaTask = new UploadInfoMediaTask(mIdInfo);
                    infoMediaTask.execute(mIdInfo);
                } else {
                    deleteDraft(mIdInfo);
                    notificationBuilder = new NotificationCompat.Builder(UploadService.this)
                            .setSmallIcon(android.R.drawable.stat_sys_upload_done)
                            .setContentTitle(getString(R.string.upload_done))
                            .setOngoing(false);
                    notificationManager.notify(notificationId, notificationBuilder.build());

                    // Stopping the service does not unregister the retry and cancel receivers,
                    // because they are registered on the application context.
                    stopSelf();
                }
            } else {
                Log.d(TAG, "UploadInfoTask failed");
                setUploadFailedNotification(getString(R.string.gagal_unggah_video), METHOD_UPLOAD_INFO);
                stopSelf();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Sends the draft's fields and waits up to a minute for the reply; the result is true only
         * when the reply has success set to true.
         */
        private boolean uploadInformationDataVolley(String idInfo) throws IOException {
            boolean isSent = false;

            // object info
            JSONObject jsonObjectInfoData = new JSONObject();
            try {
                jsonObjectInfoData.put("id", information.getInfoId());
                jsonObjectInfoData.put("source_id", information.getSourceId());
                jsonObjectInfoData.put("category_id", information.getCategoryId());
                jsonObjectInfoData.put("title", information.getTitle());
                jsonObjectInfoData.put("contents", information.getContents());
                jsonObjectInfoData.put("location_lat", information.getLocationLat());
                jsonObjectInfoData.put("location_lng", information.getLocationLng());
                jsonObjectInfoData.put("report_by", information.getReportBy());
                // Sent in seconds, not the draft's own time: for example, 1700000000123 ms becomes
                // 1700000000.
                jsonObjectInfoData.put("reported_time", System.currentTimeMillis()/1000);
                jsonObjectInfoData.put("type", information.getType());
                jsonObjectInfoData.put("published", information.getPublished());
                jsonObjectInfoData.put("publish_by", information.getPublishBy());
                jsonObjectInfoData.put("publish_date", information.getPublishDate());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // param send
            JSONObject paramObject = new JSONObject();
            try {
                // The record goes out as a JSON string under "data" rather than as a nested
                // object, in the form {"data":"{\"id\":...}"}.
                paramObject.put("data", jsonObjectInfoData.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestFuture<JSONObject> mSaveInfoResponse = RequestFuture.newFuture();
            ApiRequest mSaveInfoRequest = new ApiRequest(new BaseApiRequest.PrepareRequest() {
                @Override
                public String getUrl() {
                    return new IpGenerator(UploadService.this).getIp() + getString(R.string.api_post_info_save);
                }

                @Override
                public JSONObject getJsonRequest() {
                    return paramObject;
                }

                @Override
                public Response.Listener<JSONObject> getListener() {
                    return mSaveInfoResponse;
                }

                @Override
                public Response.ErrorListener getErrorListener() {
                    return mSaveInfoResponse;
                }

                @Override
                public Object getTag() {
                    return com.gallador.api.volley.ApiRequest.APILIST.INFO_SAVE;
                }
            });
            VolleyUtil.getInstance(UploadService.this.getApplicationContext()).getRequestQueue().add(mSaveInfoRequest);

            try {
                // Blocks until the reply arrives or one minute passes. A Volley error, a timeout
                // or a missing "success" key ends in the catch below.
                JSONObject jsonObject = mSaveInfoResponse.get(1, TimeUnit.MINUTES);
                final boolean isSuccess = jsonObject.getBoolean("success");
                if (isSuccess) {
                    Log.d(TAG, "Uploading Information Data onSuccess(): " + isSuccess);

                    // onProgressUpdate runs on the main thread but only reads the value.
                    publishProgress(100);
                    isSent = true;

                } else  {
                    Log.d(TAG, "Uploading Information Data NOT Success: " + jsonObject.toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
                isSent = false;
            }

            return isSent;
        }
    }

    /**
     * Not an AsyncTask: its methods only mirror those names, and the Uploader callbacks call them
     * directly. All of its work begins in the constructor.
     */
    private class UploadVideoTask {
        String mIdInfo;
        private boolean mIsUploadIng = true;


        UploadVideoTask(String idInfo){
            mIdInfo = idInfo;
            mIsUploadIng = true;

            // Runs on the caller's thread, which is the main thread from doUpload and from the
            // receiver; the Uploader carries out the transfer.
            doInBackground();
        }

        /**
         * Called from onUploadStart once per file; it resets the bar to 0, makes it determinate
         * and makes the notification dismissible.
         */
        protected void onPreExecute() {
            notificationBuilder
                    .setContentTitle(getString(R.string.upload_video))
                    .setSmallIcon(android.R.drawable.stat_sys_upload)
                    .setProgress(100, 0, false)
                    .setOngoing(false)
                    .setAutoCancel(true);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }

        protected Boolean doInBackground() {

            Log.d(TAG, "doInBackground: "+mIdInfo);

            // The upload runs asynchronously, so this only reflects the state at start
            Boolean isSent = uploadVideoAsyn(mIdInfo);

            Log.d(TAG, "return uploadVideo isSent :"+isSent);
            return isSent;

        }

        /**
         * Receives the result of the last file attempted. On success the chain moves to the info
         * step; on failure it posts a retry naming the video step.
         */
        protected void onPostExecute(Boolean isSent) {

            if (isSent) {
                Log.d(TAG, "UploadVideoTask finished");
                UploadInfoTask uploadInfoTask = new UploadInfoTask(mIdInfo);
                uploadInfoTask.execute(mIdInfo);

            } else{
                Log.d(TAG, "UploadVideoTask failed");
                setUploadFailedNotification(getString(R.string.gagal_unggah_video), METHOD_UPLOAD_VIDEO);
            }
        }

        /**
         * Values are percent, position and total in that order; for example, (66, 2, 3) shows a
         * bar at 66 and the resource text filled with 2 and 3.
         */
        protected void onProgressUpdate(Integer... values) {
            int percent = values[0];
            int position = values[1];
            int total = values[2];
            String text = getString(R.string.upload_video_progress, position, total);
            notificationBuilder.setContentText(text).setProgress(100, percent, false);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }

        /**
         * Sends one file per call. onUploadFinished calls it again for the next file, and each
         * call gets a fresh isSent array.
         */
        private Boolean uploadVideoAsyn(final String idInfo) {


            // A one-element array, so the anonymous listener can write the result into a variable
            // that must be effectively final.
            final boolean[] isSent = {false};

            // mCounter is the media entry to upload; it moves on after each success. doUpload
            // never starts this for a draft without media.
            String path = mPhotoMaps.get(mCounter).get("file_path");

            // Unlike the other requests, this endpoint path is written here rather than read from
            // string resources.
            String url = new IpGenerator(getApplicationContext(),false).getIp()+
                    "/api/information/upload/video";

            Log.d(TAG, "uploadVideoAsyn: path="+path);
            Log.d(TAG, "uploadVideoAsyn: url="+url);

            // The Uploader is given the key "video", this file and, in execute, one parameter
            // id_info holding the draft id.
            File rawFile = new File(path);
            Uploader uploader = new Uploader(url, new Uploader.UploadListener() {
                @Override
                public void onUploadFinished() {
                    UploadVideoTask.this.mIsUploadIng = false;
                    // Files left: the next one is uploaded before the chain goes on.
                    if (isSent[0] && mCounter < mPhotoMaps.size()) {
                        uploadVideoAsyn(idInfo);
                        return;
                    }
                    UploadVideoTask.this.onPostExecute(isSent[0]);
                }

                @Override
                public void onUploadStart() {
                    UploadVideoTask.this.onPreExecute();
                }

                @Override
                public void onUploadSuccess(String rawResponse) {

                    try {
                        JSONObject jsonObject = new JSONObject(rawResponse);
                        Log.d(TAG, "result: "+jsonObject.toString());
                        final boolean isSuccess = jsonObject.getBoolean("success");
                        // "info" is read before success is checked, so a reply without it throws
                        // and sets isSent false even when the upload succeeded.
                        final String msg = jsonObject.getString("info");
                        // When success is false, isSent[0] keeps its initial false, so
                        // onUploadFinished stops the chain and reports failure.
                        if(isSuccess){
                            String thumbPath = jsonObject.getString("path");
                            String orig_file_name = jsonObject.getString("file_name");

                            Log.d("upload file", "path:"+thumbPath+" | "+orig_file_name);
                            Log.d(TAG, "Success Uploading File");

                            // The server's path and name replace the local ones; the media-record
                            // step sends these values.
                            mPhotoMaps.get(mCounter).put("file_path", thumbPath);
                            mPhotoMaps.get(mCounter).put("file_name", orig_file_name);


                            mCounterSuccess++;
                            Log.d(TAG, "mCounterSuccess = mPhotoMaps.size() -> "+mCounterSuccess+" = "+mPhotoMaps.size());
                            // Integer percent: with one of three files done, 100 * 1 / 3 gives 33.
                            UploadVideoTask.this.onProgressUpdate(100 * mCounterSuccess / mPhotoMaps.size(), mCounterSuccess, mPhotoMaps.size());

                            // On to the next file; the counters start again at 0 with the next
                            // draft (getRecordInformationMedia).
                            mCounter++;

                            isSent[0] = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isSent[0] = false;
                    }
                    UploadVideoTask.this.mIsUploadIng = false;

                }

                @Override
                public void onUploadFailed(String exception) {
                    // mCounter is not advanced here, so a retry of the video step sends this same
                    // file again.
                    UploadVideoTask.this.mIsUploadIng = false;
                    isSent[0] = false;
                    setUploadFailedNotification(getString(R.string.gagal_unggah_video), METHOD_UPLOAD_VIDEO);
                }

                @Override
                public void onUploadCanceled() {
                }
            }, "video", rawFile);
            // Starts the transfer; the listener above drives everything that follows.
            uploader.execute(new Uploader.Param() {
                @Override
                public String getKey() {
                    return "id_info";
                }

                @Override
                public String getValue() {
                    return idInfo;
                }
            });
            return isSent[0];
        }
    }

    /**
     * Deletes both the information row and its media rows by info id; mPhotoMaps and the counters
     * are left unchanged.
     */
    private void deleteDraft(String infoId){
        InformationDraftContract informationDraftContract = new InformationDraftContract();
        InformationMediaDraftContract informationMediaDraftContract = new InformationMediaDraftContract();

        informationDraftContract.deleteRow(db, infoId);
        informationMediaDraftContract.deleteRow(db, infoId);
    }

}
