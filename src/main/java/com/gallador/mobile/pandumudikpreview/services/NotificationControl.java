/*
 * Turns incoming push data bundles into local records and system notifications. Each public
 * handler reads its string extras and, in most cases, writes rows through a contract class into
 * the one writable database opened in the constructor, then calls sendNotification.
 * sendNotification uses user preferences and the type code to build the notification and to choose
 * the screen it opens. Group removals also unsubscribe the device from the group's topic on a
 * separate thread. updateContent applies pushed changes to reference tables. A detail path fetches
 * one information item over Volley, parses it and saves it to temp tables on an AsyncTask.
 */
package com.gallador.mobile.pandumudikpreview.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.BaganContract;
import com.gallador.db.contract.CityContract;
import com.gallador.db.contract.InformationMediaTempContract;
import com.gallador.db.contract.InformationTempContract;
import com.gallador.db.contract.MapLegendContract;
import com.gallador.db.contract.NotificationContract;
import com.gallador.db.contract.RombonganContract;
import com.gallador.db.contract.RombonganMemberContract;
import com.gallador.db.contract.TempatContract;
import com.gallador.db.contract.TrackingContract;
import com.gallador.db.model.Information;
import com.gallador.db.model.InformationMedia;
import com.gallador.db.model.MapLagenda;
import com.gallador.db.model.Notification;
import com.gallador.db.model.RombonganMember;
import com.gallador.db.model.RombonganTracking;
import com.gallador.db.model.Tempat;
import com.gallador.db.model.UserAvatar;
import com.gallador.db.util.RegisterTable;
import com.gallador.login.session.Session;
import com.gallador.mobile.chat.util.SessionChat;
import com.gallador.mobile.pandumudikpreview.MainActivity;
import com.gallador.mobile.pandumudikpreview.NotificationActivity;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.RombonganNotificationList;
import com.google.android.gms.gcm.GcmPubSub;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handlers are independent and can run in any order after construction. sendNotification and its
 * download helper share the instance fields load and icon, so the image hand-off is per instance.
 */
public class NotificationControl {

    /**
     * Kept for system services, preferences, Session, resources and starting the location service.
     */
    private Context context;
    /**
     * Opened once in the constructor and used by every handler that stores data.
     */
    private SQLiteDatabase db;
    NotificationCompat.Builder builder;
    /**
     * Reassigned at the start of each sendNotification call.
     */
    private NotificationManager mNotificationManager;

    //request type of gcm POIN
    public final static int UPDATE_POIN = 0;

    //request type of gcm ROMBONGAN
    public final static int REQUEST_ROMBONGAN = 1;
    /**
     * These codes become both the notification id and the PendingIntent request code in
     * sendNotification. A new notification with the same code therefore replaces the one already
     * on screen.
     */
    public final static int ACCEPT_ROMBONGAN = 2;
    public final static int DECLINE_ROMBONGAN = 3;
    public final static int NEW_MEMBER = 4;
    public final static int EXIT_ROMBONGAN = 5;
    public final static int DELETE_ROMBONGAN = 6;

    /**
     * REQUEST_LOCATION starts a location send and shows nothing. RESPONSE_LOCATION stores a
     * member's position.
     */
    public final static int REQUEST_LOCATION = 7;
    public final static int RESPONSE_LOCATION = 8;
    public final static int DELETED_FROM_ROMBONGAN = 9;
    public final static int DELETED_FROM_ROMBONGAN_2 = 10;
    /**
     * MESSAGE is one of the three codes that sendNotification routes specially; it opens
     * RombonganNotificationList and sends the NEW_NOTIF broadcast.
     */
    public final static int MESSAGE = 22;
    public final static int CONTENT_UPDATE = 98;

    /**
     * BANNED is the only code whose notification opens MainActivity and sends no broadcast.
     */
    public final static int BANNED = 99;

    public final static int EVOUCHER = 12;

    /**
     * Like every code that has no case of its own, KOMEN_DITERIMA takes sendNotification's default
     * route.
     */
    public final static int KOMEN_DITERIMA = 101;

    //constructor
    public NotificationControl(Context context){
        Log.e("notif control", "create notif control");
        // The context is kept as given, and the application context is taken from it where Session
        // or preferences need it.
        this.context = context;
        //open writeable database
        db = DatabaseHelper.getInstance(context, RegisterTable.getInstance().getContracts()).getWritableDatabase();
    }

    /**
     * Stores a "point" notification and adds the received points to the session total. The point
     * extra arrives as text, as every push's data does, and is parsed.
     */
    public void updatePoin(Bundle extras) throws Exception{

        String timestamp = extras.getString("timestamp"); //mandatory
        String subject = extras.getString("subject"); //mandatory
        String message = extras.getString("message"); //mandatory
        // Integer.parseInt throws NumberFormatException when point is missing or not numeric, so
        // the method exits before anything is stored or added.
        int point = Integer.parseInt(extras.getString("point")); //mandatory

        Notification myNotification = new Notification();
        myNotification.setNotifSender("system");
        myNotification.setNotifSubject(subject);
        myNotification.setNotifType("point");
        myNotification.setNotifMessage(message);
        // The point count is stored as text, e.g. 25 becomes "25".
        myNotification.setNotifContent(point+"");
        myNotification.setNotifTime(timestamp);

        NotificationContract notificationContract = new NotificationContract();
        notificationContract.insertNotification(db,myNotification);

        // The total is read just before it is written back, so the increment relies on no other
        // write happening between these two calls.
        int totalPoint = Session.getInstance(context.getApplicationContext()).getTotalPoin();

        // The new total is the old total plus the received points, e.g. 100 + 25 = 125. The string
        // concatenation and Integer.valueOf turn the sum into an Integer for setValue.
        Session.getInstance(context.getApplicationContext()).setValue(Session.Field.TOTAL_POIN, Integer.valueOf(totalPoint + point + ""));

        // The empty icon makes sendNotification use the bundled app icon without downloading
        // anything.
        sendNotification(subject, message, "", UPDATE_POIN);
    }

    /**
     * Records a group invitation as a rombongan_request notification whose content is the group
     * id, then shows it with code REQUEST_ROMBONGAN. No group or member row is written here.
     */
    public void receiveInvitation(Bundle extras) throws Exception{

        String rombonganId = extras.getString("group_id"); //mandatory
        String timestamp = extras.getString("timestamp"); //mandatory
        String subject = extras.getString("subject"); //mandatory
        String message = extras.getString("message"); //mandatory

        Notification myNotification = new Notification();
        myNotification.setNotifSender("system");
        myNotification.setNotifSubject(subject);
        myNotification.setNotifType("rombongan_request");
        myNotification.setNotifMessage(message);
        myNotification.setNotifContent(rombonganId);
        myNotification.setNotifTime(timestamp);

        NotificationContract notificationContract = new NotificationContract();
        notificationContract.insertNotification(db, myNotification);

        sendNotification(subject, message, "", REQUEST_ROMBONGAN);

    }

    /**
     * Stores a comment push with the information id in the subject field rather than the content
     * field. The stored message is a fixed Indonesian sentence that starts with the commenter's
     * name. The shown notification uses that sentence as its title and the comment text as its
     * body.
     */
    public void komentarMasuk(Bundle extras) throws Exception{

        String infoID = extras.getString("information_id");
        String timestamp = extras.getString("created_time");
        String konten = extras.getString("content");
        // If created_by_name is missing, string concatenation puts the text null at the front of
        // both sentences.
        String owner = extras.getString("created_by_name");

        Notification myNotification = new Notification();
        myNotification.setNotifSender("system");
        myNotification.setNotifSubject(infoID);
        myNotification.setNotifMessage(owner+" menulis komentar pada berita yang anda ikuti");
        myNotification.setNotifTime(timestamp);
        myNotification.setNotifType("rombongan_komentar");

        NotificationContract notificationContract = new NotificationContract();
        notificationContract.insertNotification(db,myNotification);

        sendNotification(""+owner+" menulis komentar pada berita yang anda ikuti", konten, "", KOMEN_DITERIMA);
    }

    /**
     * Handles both answers to an invitation. The caller's code is passed straight on as the
     * notification id, and any code other than ACCEPT_ROMBONGAN is stored with type
     * rombongan_reject.
     */
    public void responseInvitation(Bundle extras, int code) throws Exception{

        String rombonganId = extras.getString("group_id"); //mandatory
        String timestamp = extras.getString("timestamp"); //mandatory
        String subject = extras.getString("subject"); //mandatory
        String message = extras.getString("message"); //mandatory

        Notification myNotification = new Notification();
        myNotification.setNotifSender("system");
        myNotification.setNotifSubject(subject);
        myNotification.setNotifMessage(message);
        myNotification.setNotifContent(rombonganId);
        myNotification.setNotifTime(timestamp);

        // For example, code 2 gives rombongan_accept, while 3 or any other value gives
        // rombongan_reject.
        if (code==ACCEPT_ROMBONGAN){
            myNotification.setNotifType("rombongan_accept");
        }else{
            myNotification.setNotifType("rombongan_reject");
        }

        NotificationContract notificationContract = new NotificationContract();
        notificationContract.insertNotification(db, myNotification);

        sendNotification(subject, message, "", code);

    }

    /**
     * Stores a group push (group_id, timestamp, subject, message) as a system notification of the
     * given type.
     */
    private void storeGroupNotification(Bundle extras, String type) {
        // The extras are copied as they are, so a missing key is stored as null. The sender is
        // always system.
        Notification myNotification = new Notification();
        myNotification.setNotifSender("system");
        myNotification.setNotifSubject(extras.getString("subject"));
        myNotification.setNotifMessage(extras.getString("message"));
        myNotification.setNotifContent(extras.getString("group_id"));
        myNotification.setNotifTime(extras.getString("timestamp"));
        myNotification.setNotifType(type);
        new NotificationContract().insertNotification(db, myNotification);
    }

    /**
     * Stores the member the push names (the group call's member fields), updating the row when
     * this user is already listed in the group.
     */
    public void addNewMember(Bundle extras) throws Exception{

        // Only the group id and timestamp feed the member row. Subject and message go to the
        // notification.
        String rombonganId = extras.getString("group_id"); //mandatory
        String timestamp = extras.getString("timestamp"); //mandatory
        String subject = extras.getString("subject"); //mandatory
        String message = extras.getString("message"); //mandatory

        RombonganMember member = new RombonganMember();
        member.setRombonganId(rombonganId);
        member.setUserId(extras.getString("user_id"));
        // The name is first and last name joined by a space; a missing part appears as the text
        // null.
        member.setName(extras.getString("first_name") + " " + extras.getString("last_name"));
        member.setProfPic(extras.getString("photo_profile"));
        // status must be numeric text. Otherwise parseInt throws before either the member row or
        // the notification is written.
        member.setStatus(Integer.parseInt(extras.getString("status")));
        member.setDateAdd(timestamp);
        RombonganMemberContract rombonganMemberContract = new RombonganMemberContract();
        // The result of update decides the path: when it reports false the member is inserted
        // instead. A repeated push for the same member therefore refreshes the member rather than
        // adding a second one.
        if (!rombonganMemberContract.update(db, member)) {
            rombonganMemberContract.insert(db, member);
        }

        // Written after the member row, so a failure while storing the member leaves no
        // notification behind.
        storeGroupNotification(extras, "rombongan_newmember");

        sendNotification(subject, message, "", NEW_MEMBER);
    }

    /**
     * Removes only the named user's row, keyed by group_id plus user_id, then records
     * rombongan_exit and shows EXIT_ROMBONGAN. The group itself stays.
     */
    public void removeMember(Bundle extras) throws Exception{

        String rombonganId = extras.getString("group_id"); //mandatory
        String subject = extras.getString("subject"); //mandatory
        String message = extras.getString("message"); //mandatory

        new RombonganMemberContract().deleteRow(db, rombonganId, extras.getString("user_id"));

        storeGroupNotification(extras, "rombongan_exit");

        sendNotification(subject, message, "", EXIT_ROMBONGAN);
    }

    /**
     * Drops the group and its members and leaves its topic, as kicked does.
     */
    public void deleteRombongan(Bundle extras) throws Exception{

        String rombonganId = extras.getString("group_id"); //mandatory
        String subject = extras.getString("subject"); //mandatory
        String message = extras.getString("message"); //mandatory

        // Both deletes use group_id alone, so the group row and all of its member rows go before
        // the notification is recorded.
        new RombonganContract().deleteRow(db, rombonganId);
        new RombonganMemberContract().deleteRow(db, rombonganId);

        storeGroupNotification(extras, "rombongan_delete");

        // GcmPubSub unsubscribe does blocking network work, so it runs on its own thread. The
        // notification below is shown without waiting for it.
        new LeaveRombonganHelper(context, rombonganId).start();

        sendNotification(subject, message, "", DELETE_ROMBONGAN);
    }

    /**
     * Ignores the extras, starts a single location send, and stores or shows nothing.
     */
    public void requestLocation(Bundle extras) throws Exception{
        //do start and send location service
        CurrentLocationService.startOnce(context.getApplicationContext());
    }

    /**
     * Replaces the member's stored position with the one sent (the tracking call's fields); the
     * time is the push's timestamp.
     */
    public void responseLocation(Bundle extras) throws Exception{

        String rombonganId = extras.getString("group_id"); //mandatory
        String timestamp = extras.getString("timestamp"); //mandatory
        String subject = extras.getString("subject"); //mandatory
        String message = extras.getString("message"); //mandatory

        RombonganTracking tracking = new RombonganTracking();
        tracking.setRombonganId(rombonganId);
        tracking.setUserId(extras.getString("user_id"));
        tracking.setName(extras.getString("first_name") + " " + extras.getString("last_name"));
        tracking.setLat(extras.getString("latitude"));
        tracking.setLng(extras.getString("longitude"));
        tracking.setLocationProvider(extras.getString("location_provider"));
        tracking.setTrackingTime(timestamp);
        TrackingContract trackingContract = new TrackingContract();
        // Delete then insert keeps only the newest position for this group and user, whatever was
        // stored before.
        trackingContract.deleteRow(db, rombonganId, tracking.getUserId());
        trackingContract.insert(db, tracking);

        // The notification's content is the group id, the same as for the other group pushes.
        storeGroupNotification(extras, "rombongan_location");

        sendNotification(subject, message, "", RESPONSE_LOCATION);
    }

    /**
     * Acts only when the group is still stored on this device: it records rombongan_kicked,
     * unsubscribes from the group topic and shows DELETED_FROM_ROMBONGAN. If the group is unknown,
     * it shows nothing and deletes the stored group notifications for that id instead. Neither
     * path deletes the group or member rows.
     */
    public void kicked(Bundle extras) throws Exception{

        String subject = extras.getString("subject"); //mandatory
        String timestamp = extras.getString("timestamp"); //mandatory
        String message = extras.getString("message"); //mandatory
        String rombonganId = extras.getString("group_id"); //mandatory

        RombonganContract rombonganContract = new RombonganContract();
        // The result is a row count, and zero means no local group with this id.
        int size = rombonganContract.checkRowRombongan(db,rombonganId);
        if (size>0){

            Notification myNotification = new Notification();
            myNotification.setNotifSender("system");
            myNotification.setNotifSubject(subject);
            myNotification.setNotifMessage(message);
            myNotification.setNotifContent(rombonganId);
            myNotification.setNotifTime(timestamp);
            myNotification.setNotifType("rombongan_kicked");

            NotificationContract notificationContract = new NotificationContract();
            notificationContract.insertNotification(db, myNotification);

            // Started before the notification is shown, and runs in parallel with it.
            LeaveRombonganHelper leaveHelper = new LeaveRombonganHelper(context,rombonganId);
            leaveHelper.start();

            sendNotification(subject, message, "", DELETED_FROM_ROMBONGAN);

        }else{
            //delete notification rombongan.
            NotificationContract notificationContract = new NotificationContract();
            // Cleans up notifications that still refer to a group this device no longer holds.
            notificationContract.deleteNotifRombonganByGroup(db,rombonganId);
        }



    }

    /**
     * Stores a rombongan_someonekicked notification with no content, so nothing in it names the
     * group, and removes no member row.
     */
    public void someoneKicked(Bundle extras) throws Exception{

        String subject = extras.getString("subject"); //mandatory
        String timestamp = extras.getString("timestamp"); //mandatory
        String message = extras.getString("message"); //mandatory

        Notification myNotification = new Notification();
        myNotification.setNotifSender("system");
        myNotification.setNotifSubject(subject);
        myNotification.setNotifMessage(message);
        myNotification.setNotifTime(timestamp);
        myNotification.setNotifType("rombongan_someonekicked");

        NotificationContract notificationContract = new NotificationContract();
        notificationContract.insertNotification(db, myNotification);

        sendNotification(subject, message, "", DELETED_FROM_ROMBONGAN_2);

    }

    public void receiveMessage(Bundle extras) throws Exception{

        // Messages use created_time, where most other pushes use timestamp.
        String timestamp = extras.getString("created_time"); //mandatory
        String sender = extras.getString("sender"); //mandatory
        String subject = extras.getString("subject"); //mandatory
        String message = extras.getString("message"); //mandatory

        Notification myNotification = new Notification();
        // Unlike the other handlers, the sender comes from the push instead of being system.
        myNotification.setNotifSender(sender);
        myNotification.setNotifSubject(subject);
        myNotification.setNotifType("rombongan_message");
        myNotification.setNotifMessage(message);
        myNotification.setNotifTime(timestamp);
        // Content is the empty string rather than null, so it holds no group id.
        myNotification.setNotifContent("");

        NotificationContract notificationContract = new NotificationContract();
        notificationContract.insertNotification(db,myNotification);

        sendNotification(subject, message, "", MESSAGE);

    }

    /**
     * Shows the voucher push without storing anything. EVOUCHER has no case of its own in
     * sendNotification, so tapping it opens RombonganNotificationList.
     */
    public void receiveVoucher(Bundle extras) throws Exception{

        extras.getString("timestamp"); //mandatory
        extras.getString("sender"); //mandatory
        String subject = extras.getString("subject"); //mandatory
        String message = extras.getString("message"); //mandatory

        sendNotification(subject, message, "", EVOUCHER);
    }

    /**
     * Applies one pushed content change chosen by type and mode. For bagan and kejadian, any mode
     * other than delete inserts or updates depending on whether the row exists. For tempat and
     * area, only mode insert inserts, and any other mode updates. kejadian_poi, tempat_poi,
     * commercial and unknown types change nothing. No notification is shown.
     */
    public void updateContent(Bundle extras) throws Exception{

        String type = extras.getString("type"); //mandatory

        // Both extras are required. A switch on a null String throws NullPointerException, and so
        // does mode.equals when mode is null.
        String mode = extras.getString("mode"); //mandatory

        switch (type){

            case "bagan":

                String id = extras.getString("id");

                BaganContract baganContract = new BaganContract();
                if (mode.equals("delete")){

                    // Deletion only sets the active flag to 0; the bagan row is kept.
                    int status_active = 0;
                    baganContract.setBaganActive(db, id, status_active);

                }else{

                    String parent_id = extras.getString("parent_id");
                    String route_name = extras.getString("route_name");
                    String image_url = extras.getString("image_url");

                    // For example, an unknown id with mode update is inserted, and a known id with
                    // mode insert is updated.
                    boolean ada = baganContract.checkBagan(db, id);
                    if (ada){

                        baganContract.update(db, id, parent_id, route_name, image_url);

                    }else{

                        baganContract.insert(db, id, parent_id, route_name, image_url);
                    }

                }

                break;

            case "tempat":

                String tempat_id = extras.getString("id");

                TempatContract tempatContract = new TempatContract();

                if (mode.equals("delete")){

                    int status_active = 0;
                    tempatContract.setTempatActive(db, tempat_id, status_active);

                }else{

                    // The place category list's fields; its "type" comes as "tempat_type", as "type"
                    // names the update.
                    Tempat tempat = new Tempat(tempat_id, extras.getString("name"), extras.getString("icon"),
                            Integer.valueOf(extras.getString("tempat_type")));

                    // Any mode other than delete or insert, such as update, takes the updateTempat
                    // branch. Integer.valueOf above throws when tempat_type is missing or not
                    // numeric.
                    if (mode.equals("insert")){

                        tempatContract.insertTempat(db, tempat);

                    }else{

                        tempatContract.updateTempat(db, tempat);

                    }

                }

                break;

            // These POI types and commercial are accepted and ignored.
            case "kejadian_poi":

                break;

            case "tempat_poi":

                break;

            case "kejadian":

                // Events are keyed by "kejadian_id", not "id" as for bagan and tempat. They are the
                // information map's legends, kept where the map reads them (map_legend).
                String kejadian_id = extras.getString("kejadian_id");

                // Event legends live in the map legend table, so kejadian updates go through
                // MapLegendContract.
                MapLegendContract mapLegendContract = new MapLegendContract();

                if (mode.equals("delete")){

                    int status_active = 0;
                    mapLegendContract.setLagendaActive(db, kejadian_id, status_active);

                }else{

                    // Named as the map's place call names them: category_name the legend,
                    // category_detail its institution.
                    MapLagenda lagendaModel = new MapLagenda(kejadian_id, extras.getString("category_name"),
                            extras.getString("icon"), extras.getString("institution_id"), extras.getString("category_detail"));
                    // The existence check uses both kejadian_id and the institution id.
                    boolean ada = mapLegendContract.checkLagenda(db, kejadian_id, lagendaModel.getInstitutionId());

                    if (ada){

                        mapLegendContract.updateLageda(db, lagendaModel);

                    }else{

                        mapLegendContract.insertLageda(db, lagendaModel);
                    }

                }

                break;

            case "commercial":

                break;

            // Cities are keyed by city_id, and the parent city, level and center coordinates come
            // as text.
            case "area":

                String city_id = extras.getString("city_id");
                CityContract cityContract = new CityContract();

                if (mode.equals("delete")){

                    // Unlike the other types, an area delete removes the row instead of clearing
                    // an active flag.
                    cityContract.delete(db, city_id);

                }else{

                    String city_parent_id = extras.getString("city_parent_id");
                    String city_name = extras.getString("city_name");
                    String level = extras.getString("level");
                    String center_latitude = extras.getString("center_latitude");
                    String center_longitude = extras.getString("center_longitude");
                    // Cities that arrive by push never carry a born value; null is stored for both
                    // insert and update.
                    String born = null;

                    if (mode.equals("insert")){

                        cityContract.insert(db, city_id, city_parent_id, city_name, level, center_latitude, center_longitude, born);

                    }else {
                        cityContract.update(db, city_id, city_parent_id, city_name, level, center_latitude, center_longitude, born);
                    }

                }

                break;

            default:break;
        }

    }

    /**
     * Closes the account session first and then shows the notification. BANNED is the only code
     * that opens MainActivity and sends no NEW_NOTIF broadcast.
     */
    public void bannedUser(Bundle extras) throws Exception{

        String subject = extras.getString("subject"); //mandatory
        String message = extras.getString("message"); //mandatory

        // Closing happens even if notifications are switched off, because that preference only
        // controls whether the notification is posted.
        Session.getInstance(context).close(Session.CloseType.Account);

        sendNotification(subject, message, "", BANNED);


    }

    /**
     * Builds a notification with subject as the title and msg as the body, and uses id as both the
     * notification id and the request code. If notifications are switched off in preferences, the
     * notification is built but never posted. The NEW_NOTIF broadcast for the chosen route is
     * still sent in that case.
     */
    public void sendNotification(String subject, String msg, String icon, int id) {

        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // The defaults apply when a key has never been saved. Notifications and vibration start
        // on, and the ringtone starts empty, which means the default sound.
        boolean isNotifOn = sp.getBoolean("notifications_new_message",true);
        String stringUriRingtone = sp.getString("notifications_new_message_ringtone", "");
        boolean isVibrateOn = sp.getBoolean("notifications_new_message_vibrate", true);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context).setSmallIcon(R.mipmap.ic_toolbar_petamudik)
                .setContentTitle(subject)
                .setAutoCancel(true);
        // The system default notification sound, used whenever the chosen ringtone can't be used.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if(isNotifOn){
            Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(stringUriRingtone));
            // The chosen ringtone is used only when its URI is non-empty and RingtoneManager
            // resolves it. For example, a stored empty string falls through to the default sound.
            if(ringtone!=null && !stringUriRingtone.equals("")) {
                mBuilder.setSound(Uri.parse(stringUriRingtone));
                Log.d(getClass().getSimpleName(), "ringtone is NOT null");
            }else{
                mBuilder.setSound(soundUri);
                Log.d(getClass().getSimpleName(), "ringtone is null - override: " + soundUri.toString());
            }

            // The pattern means wait 0 ms, vibrate 500 ms, pause 500 ms, then vibrate 500 ms.
            // Vibration is added only when notifications are on.
            if (isVibrateOn)
                mBuilder.setVibrate(new long[] { 0, 500, 500, 500 });
        }

        Bitmap icon2;

        // A non-empty icon is treated as an image URL. getImage downloads it on a new thread, and
        // this thread loops until load turns true. The helper sets load on success and in every
        // catch.
        if (!icon.equals("")){

            // Resetting load before the download starts stops a true value left by an earlier call
            // from ending the wait at once.
            load = false;

            getImage(icon);

            // wait until the download thread has finished
            while (!load){

            }

            // icon is null after a failed download or an image that can't be decoded. In that case
            // the app icon bitmap is used and also kept in the field.
            if (this.icon!=null){
                mBuilder.setLargeIcon(this.icon);
            }else{
                icon2 = ((BitmapDrawable)context.getResources().getDrawable(R.mipmap.ic_toolbar_petamudik)).getBitmap();
                this.icon = icon2;
                mBuilder.setLargeIcon(this.icon);
            }



        }else{

            // Every call in this class passes an empty icon, so this branch sets the app icon as
            // the large icon.
            icon2 = ((BitmapDrawable)context.getResources().getDrawable(R.mipmap.ic_toolbar_petamudik)).getBitmap();
            mBuilder.setLargeIcon(icon2);
        }

        mBuilder.setContentText(msg);
        // BigTextStyle lets the expanded notification show the whole message, while the collapsed
        // form shows one line of content text.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

        Intent notifIntent = new Intent();
        // Sent to receivers registered for this action for every code except BANNED, whether or
        // not the notification is posted.
        notifIntent.setAction("com.gallador.mobile.pandumudikpreview.GCMIntentService.NEW_NOTIF");

        Intent myIntent = null;
        switch (id){

            // UPDATE_POIN opens the points tab of NotificationActivity.
            case UPDATE_POIN:

                myIntent = new Intent(context, NotificationActivity.class);
                myIntent.putExtra("tab",0);
                context.sendBroadcast(notifIntent);
                break;

            // Chat-style messages open the group notification list, the same screen as the default
            // route.
            case MESSAGE:

                myIntent = new Intent(context, RombonganNotificationList.class);
                context.sendBroadcast(notifIntent);
                break;

            case BANNED:
                myIntent = new Intent(context, MainActivity.class);
                break;

            // This covers the group codes, comments, vouchers and any code without a case of its
            // own.
            default:
                myIntent = new Intent(context, RombonganNotificationList.class);
                context.sendBroadcast(notifIntent);
                break;

        }

        // Each type uses its own code as the request code. FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id,
                myIntent, PendingIntent.FLAG_ONE_SHOT);

        mBuilder.setContentIntent(contentIntent);

        // The broadcast in the switch has already gone out by this point, so switching
        // notifications off suppresses only what the user sees.
        if(isNotifOn)
            mNotificationManager.notify(id, mBuilder.build());
    }

    /**
     * Hand-off between getImage's thread and sendNotification. load is set false before a download
     * and true when the download ends, and icon holds the decoded bitmap or null.
     */
    private boolean load = false;
    private Bitmap icon;
    /**
     * Opens the connection, reads the whole response body into a bitmap, and closes the stream and
     * connection. It returns at once; callers learn the result only through load and icon.
     */
    private void getImage(final String imageURL){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(imageURL);
                    // The choice of connection class follows a substring test on the URL text.
                    if (imageURL.contains("https")){
                        HttpsURLConnection connection = (HttpsURLConnection) url
                                .openConnection();

                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        // decodeStream returns null for data it can't decode, and sendNotification
                        // then falls back to the app icon.
                        icon = BitmapFactory.decodeStream(input);
                        input.close();
                        connection.disconnect();
                        load = true;

                    }else{
                        HttpURLConnection connection = (HttpURLConnection) url
                                .openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        icon = BitmapFactory.decodeStream(input);
                        input.close();
                        connection.disconnect();
                        load = true;
                    }


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    icon = null;
                    load = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    icon = null;
                    load = true;
                } catch (Exception e){
                    e.printStackTrace();
                    icon = null;
                    load = true;
                }

            }
        });

        thread.start();

    }

    /**
     * Thread that removes this device's token from the group's topic. The topic name is a fixed
     * prefix followed by the group id.
     */
    private class LeaveRombonganHelper extends Thread{

        Context context;
        String rombonganIDHelper;
        public LeaveRombonganHelper(Context context, String rombonganID){
            this.context = context;
            this.rombonganIDHelper = rombonganID;
        }

        @Override
        public void run() {
            GcmPubSub pubSub = GcmPubSub.getInstance(context);
            //unsubscribe for grouping notification
            try {
                // The token is the one saved for chat, so the unsubscribe targets the registration
                // this device is using.
                String token = SessionChat.getTokenMobile(context);
                pubSub.unsubscribe(token,"/topics/rombonganPETAMUDIK"+rombonganIDHelper);
            } catch (IOException e) {
                // A network failure is only logged; nothing retries it, and the local group data
                // is already gone.
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests one information item's detail, passing the id as AddParams. When the response's
     * status is true, it parses the item, its author and its photos, then saves them to the temp
     * tables through SaveInfo. Error responses, status false and parse failures leave nothing
     * stored.
     */
    private void doRequestDetailSaveVolley(String infoID) {

        List<NameValuePair> param = new LinkedList<NameValuePair> ();

        final HashMap<String, String> params = new HashMap<>();

        // Filled inside the response callback and handed to SaveInfo once parsing ends.
        final ArrayList<InformationMedia> informationMediaList = new ArrayList<>();

        param.add(new BasicNameValuePair("info_id", infoID));
        String addParams = infoID;

        params.put("AddParams", addParams);

        Response.Listener<String> mArchiveDetailResponse = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                     JSONObject jsonObject = new JSONObject(response);
                    // A missing status or malformed JSON throws JSONException, which the outer
                    // catch handles by logging.
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");

                        String infoId = jsonObjectData.getString("id");
                        String volleyVarQuantity = jsonObjectData.getString("total_comment");
                        String sourceID = jsonObjectData.getString("source_id");
                        String title = jsonObjectData.getString("title");
                        String contents  = jsonObjectData.getString("contents");
                        String location_lat = jsonObjectData.getString("location_lat");
                        String location_lng = jsonObjectData.getString("location_lng");
                        String report_by = jsonObjectData.getString("report_by");
                        // reported_time becomes seconds since the epoch as text; see
                        // createTimestampFromDate for the "0" result on bad input.
                        String reported_time = createTimestampFromDate(jsonObjectData.getString("reported_time"));
                        String type = jsonObjectData.getString("type");
                        System.out.println("RESULT TYPE BERITA "+type);
                        // The optional fields get defaults. category, emotion, address, publish_by
                        // and source_url default to empty text, and published defaults to "1".
                        // publish_date defaults to empty text when absent and becomes "0" when it
                        // can't be parsed.
                        String categoryID = "";
                        try{
                            categoryID = jsonObjectData.getString("category");
                        }catch (JSONException e){

                        }
                        String emotion = null;
                        String address = null;
                        try {
                            emotion = "";
                            emotion = jsonObjectData.getString("emotion");
                        }catch (JSONException e){

                        }

                        try {
                            address = "";
                            address = jsonObjectData.getString("address");
                        }catch (JSONException e){

                        }

                        String published="1";
                        try {
                            published = jsonObjectData.getString("published");
                        }catch (JSONException e){

                        }
                        String published_by = null;
                        try {
                            published_by= "";
                            published_by = jsonObjectData.getString("publish_by");
                        }catch (JSONException e){

                        }
                        String published_date = null;
                        try {
                            published_date = "";
                            published_date = createTimestampFromDate(jsonObjectData.getString("publish_date"));
                        }catch (JSONException e){

                        }

                        // A coordinate that is absent, empty or the text null becomes 0. For
                        // example, location_lat "null" gives 0.0. Other non-numeric text throws
                        // NumberFormatException, a subclass of IllegalArgumentException, so the
                        // outer catch drops the whole item.
                        double latitude=0, longitude=0;
                        if(location_lat!=null && !location_lat.equals("") && !location_lat.equals("null")) {
                            latitude = Double.parseDouble(location_lat);
                        }

                        if(location_lng!=null && !location_lng.equals("") && !location_lng.equals("null")) {
                            longitude = Double.parseDouble(location_lng);
                        }

                        String link = null;
                        try {
                            link = "";
                            link = jsonObjectData.getString("source_url");
                        }catch (JSONException e){

                        }

                        final Information information = new Information();
                        information.setInfoId(infoId);
                        information.setSourceId(sourceID);
                        information.setTitle(title);
                        information.setContents(contents);
                        information.setLocationLat(latitude);
                        information.setLocationLng(longitude);
                        information.setReportBy(report_by);
                        information.setReportedTime(reported_time);
                        information.setCategoryId(categoryID);
                        information.setEmoticon(emotion);
                        information.setJumlahKomen(volleyVarQuantity);

                        // valueOf throws IllegalArgumentException for a type name the enum lacks,
                        // so such items are never saved.
                        switch (Information.Type.valueOf(type)){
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

                        // A non-numeric published value also throws NumberFormatException and
                        // drops the item.
                        information.setPublished(Integer.parseInt(published));
                        information.setPublishBy(published_by);
                        information.setPublishDate(published_date);
                        information.setLink(link);
                        // Author fields are all or nothing. If screen_name, full_name or
                        // profile_picture is missing, the item is saved with a null avatar.
                        UserAvatar userAvatar = new UserAvatar();
                        try {
                            switch (Information.Type.valueOf(type)){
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
                        }catch (JSONException e){
                            userAvatar = null;
                        }
                        information.setUserAvatar(userAvatar);
                        information.setAddress(address);

                        // A missing photos array leaves the media list empty. A photo with a
                        // missing field or a non-numeric type is skipped on its own, and the rest
                        // are kept.
                        try {
                            JSONArray jsonArrayMedia = jsonObjectData.getJSONArray("photos");
                            for (int j=0;j<jsonArrayMedia.length();j++){
                                try {
                                    JSONObject objectMedia = jsonArrayMedia.getJSONObject(j);
                                    // The id and type keys carry a table prefix in the response,
                                    // unlike the other photo fields.
                                    String infoMediaId = objectMedia.getString("verified_information_media.id");
                                    String caption = objectMedia.getString("caption");
                                    String desc = objectMedia.getString("description");
                                    String fileName = objectMedia.getString("file_name");
                                    String filePath = objectMedia.getString("file_path");
                                    String fileThumb = objectMedia.getString("file_thumb");
                                    String typeMedia = objectMedia.getString("verified_information_media.type");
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
                                }catch (JSONException | NumberFormatException e){

                                }
                            }
                        }catch (JSONException e){

                        }

                        // Any failure to start the task is ignored, so the parsed item is simply
                        // not saved.
                        try {
                            new SaveInfo(NotificationControl.this.context.getApplicationContext(),information,informationMediaList).execute();
                        }catch (Exception e){
                            //do for nothing
                        }
                    }
                } catch (JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        };

        // Network and server errors are ignored: nothing is stored or shown.
        Response.ErrorListener mArchiveDetailError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        // The request goes on the shared Volley queue, so the response listener runs later, after
        // this method has returned.
        ApiRequest mArchiveDetailRequest = ApiRequest.instance(context, mArchiveDetailResponse, mArchiveDetailError, ApiRequest.APILIST.ARCHIVE_DETAIL_NEW, params);
        VolleyUtil.getInstance(context).addToRequestQueue(mArchiveDetailRequest);

    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss in the device's default time zone and returns whole seconds since
     * the epoch as text. Integer division drops the milliseconds, e.g. 10,999 ms gives "10". Text
     * that can't be parsed returns "0".
     */
    public String createTimestampFromDate(String dateFromServer){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timeStamp = 0;
        try {
            Date mDate = formatter.parse(dateFromServer);
            timeStamp = mDate.getTime()/1000;
        } catch (ParseException e){
            e.printStackTrace();
        }
        return String.valueOf(timeStamp);
    }

    /**
     * Writes the item and its media to the temp tables off the main thread. An item or media row
     * is skipped when its id already has a row, so fetching the same detail twice adds no
     * duplicates.
     */
    private class SaveInfo extends AsyncTask<Void,Void,Void>{

        private Context activity;
        private InformationTempContract informationTempContract;
        private InformationMediaTempContract informationMediaTempContract;
        private Information information;
        private ArrayList<InformationMedia> informationMedia;
        private SQLiteDatabase database;


        public SaveInfo(Context activity, Information information, ArrayList<InformationMedia> informationMedia) {
            System.out.println("KE SAVE DI NOTIFIKASI CONTROL DATANYA");
            this.activity = activity;
            this.information = information;
            this.informationMedia = informationMedia;
            // Opens its own writable handle from the same DatabaseHelper instance that the outer
            // class uses.
            database = DatabaseHelper.getInstance(activity, RegisterTable.getInstance().getContracts()).getWritableDatabase();
            informationTempContract = new InformationTempContract();
            informationMediaTempContract = new InformationMediaTempContract();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The item row and each media row are checked separately, so a known item can still
            // gain media it did not have.
            int rowInfoSize = informationTempContract.checkRowInformation(database,information.getInfoId());
            if (rowInfoSize==0){
                informationTempContract.insert(database,information) ;
            }
            // An empty media list skips the loop, leaving only the item row.
            if (informationMedia.size()>0){
                for (int i=0;i<informationMedia.size();i++){
                    int rowInfoMediaSize = informationMediaTempContract.checkRowInformationMedia(database,informationMedia.get(i).getInfoMediaId());
                    if (rowInfoMediaSize==0){
                        informationMediaTempContract.insert(database,informationMedia.get(i)) ;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Nothing is reported back to the caller when the save finishes.
            super.onPostExecute(aVoid);
        }
    }

}
