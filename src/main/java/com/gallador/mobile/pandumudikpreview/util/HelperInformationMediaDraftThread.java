/*
 * Runs one database operation on the draft information tables in a background thread and posts the
 * result to a Handler built from the caller's callback. The action string passed to the
 * constructor picks the operation. The constructor opens the writable database through the shared
 * DatabaseHelper and reads the current user id from Session. For the actions that read infoId
 * (detail, media and single delete), setInfoId must be called before start(). Results arrive as
 * message codes 0, 2, 8, 9, 10 or 15, with the list, the avatar or nothing as obj.
 */
package com.gallador.mobile.pandumudikpreview.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.InformationDraftContract;
import com.gallador.db.contract.InformationMediaDraftContract;
import com.gallador.db.contract.UserAvatarContract;
import com.gallador.db.model.Information;
import com.gallador.db.model.InformationMedia;
import com.gallador.db.model.UserAvatar;
import com.gallador.db.util.RegisterTable;
import com.gallador.login.session.Session;

import java.util.ArrayList;

public class HelperInformationMediaDraftThread extends Thread {
    private static final String TAG = HelperInformationMediaDraftThread.class.getSimpleName();
    private Handler mHandler;
    private String mAction;
    private SQLiteDatabase db;
    private ArrayList<Information> mDataInformation;
    private InformationDraftContract informationDraftContract;
    private InformationMediaDraftContract informationMediaDraftContract;
    private UserAvatarContract userAvatarContract;
    private ArrayList<InformationMedia> mDataMedia;
    private String infoId;
    private Context context;
    private String userId;

    protected final String getAction() {
        return mAction;
    }

    protected final Handler getHandler() {
        return mHandler;
    }

    public HelperInformationMediaDraftThread(Context mContext, Handler.Callback callback, String action) {
        // Handler(Callback) binds to the Looper of the thread that runs the constructor, so
        // results are delivered there and not on this worker thread. Constructing on a thread
        // without a Looper throws.
        mHandler = new Handler(callback);
        this.mAction = action;
        // The application context is passed so the shared helper is not handed a shorter-lived
        // context; the database is opened here, on the constructing thread, before run.
        db = DatabaseHelper.getInstance(mContext.getApplicationContext(), RegisterTable.getInstance().getContracts()).getWritableDatabase();
        informationDraftContract = new InformationDraftContract();
        informationMediaDraftContract = new InformationMediaDraftContract();
        userAvatarContract = new UserAvatarContract();

        this.context = mContext;
        Session session = Session.getInstance(mContext.getApplicationContext());
        // The user id is read once at construction, so a session change after that is not seen by
        // run. Only LOAD_ARSIP_INFO and LOAD_USER_AVATAR use it.
        userId = session.getUserId();
    }



    protected final InformationDraftContract getDbHelperInformation() {
        return informationDraftContract;
    }

    /**
     * Must be called before start(), because run reads infoId on the worker thread; if it is left
     * unset, null goes to the queries.
     */
    public void setInfoId(String infoId) {
        this.infoId=infoId;
    }

    public String getInfoId() {
        return infoId;
    }

    // Runs the query for the given action and posts the result to the handler under its message code
    @Override
    public void run() {
        // A null action makes the string switch throw NullPointerException. An action with no
        // matching case posts no message, so the callback never hears back.
        switch (mAction) {
            case "com.gallador.mobile.pandumudikpreview.LOAD_ARSIP_INFO": {
                ArrayList<Information> arrData = informationDraftContract.getAllArchiveInfoWithOneMedia (db,userId);

                mHandler.obtainMessage(0, arrData).sendToTarget();
                break;
            }

            case "com.gallador.mobile.pandumudikpreview.DELETE_ALL_ARSIP_INFO": {
                // Draft info rows and their media rows are both cleared before code 2 is posted;
                // that message carries no obj and only signals completion.
                informationDraftContract.deleteAll(db);
                informationMediaDraftContract.deleteAll(db);
                mHandler.obtainMessage(2).sendToTarget();
                break;
            }


            case "com.gallador.mobile.pandumudikpreview.LOAD_DETAIL_INFO": {
                ArrayList<Information> arrData = informationDraftContract.getInformationDetail(db, infoId);

                mHandler.obtainMessage(8, arrData).sendToTarget();
                break;
            }

            case "com.gallador.mobile.pandumudikpreview.LOAD_DETAIL_INFO_MEDIA": {
                ArrayList<InformationMedia> arrData = informationMediaDraftContract.getAllInformationMedia(db, infoId);

                mHandler.obtainMessage(9, arrData).sendToTarget();
                break;
            }

            case "com.gallador.mobile.pandumudikpreview.LOAD_USER_AVATAR": {
                // The avatar is looked up by the session user id taken at construction and posted
                // as a single object under code 10.
                UserAvatar userInfo = userAvatarContract.getUser(db, userId);
                mHandler.obtainMessage(10, userInfo).sendToTarget();
                break;
            }

            case "com.gallador.mobile.pandumudikpreview.DELETE_ARSIP_INFO": {
                // The info row is removed before its media rows, both keyed by infoId; code 15
                // only reports that the deletes ran.
                informationDraftContract.deleteRow(db, infoId);
                informationMediaDraftContract.deleteRow(db, infoId);
                mHandler.obtainMessage(15).sendToTarget();
                break;
            }

        }
    }
}
