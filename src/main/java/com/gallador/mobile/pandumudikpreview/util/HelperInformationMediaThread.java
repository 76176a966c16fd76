/*
 * Runs one database operation on the main information tables in a background thread and returns
 * the result as a Message on a Handler built from the caller's callback. It takes the same action
 * strings and message codes as the draft variant (0, 2, 8, 9, 10, 15), but uses the non-draft
 * contracts. HelperPreviewBeritaThread extends it and reaches its state through getAction,
 * getHandler and getInfoId. Set infoId before start() for the detail, media and single-delete
 * actions.
 */
package com.gallador.mobile.pandumudikpreview.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.InformationContract;
import com.gallador.db.contract.InformationMediaContract;
import com.gallador.db.contract.UserAvatarContract;
import com.gallador.db.model.Information;
import com.gallador.db.model.InformationMedia;
import com.gallador.db.model.UserAvatar;
import com.gallador.db.util.RegisterTable;
import com.gallador.login.session.Session;

import java.util.ArrayList;

public class HelperInformationMediaThread extends Thread {
    private static final String TAG = "helperInfoMediaThread";
    private Handler mHandler;
    private String mAction;
    private SQLiteDatabase db;
    private ArrayList<Information> mDataInformation;
    private InformationContract informationContract;
    private InformationMediaContract informationMediaContract;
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

    public HelperInformationMediaThread(Context mContext, Handler.Callback callback, String action) {
        // The Handler is bound to the constructing thread's Looper, so results reach the creator's
        // thread; a thread with no Looper cannot construct this class.
        mHandler = new Handler(callback);
        this.mAction = action;
        // The writable database comes from the shared DatabaseHelper singleton, so subclasses that
        // open it again get the same helper.
        db = DatabaseHelper.getInstance(mContext.getApplicationContext(), RegisterTable.getInstance().getContracts()).getWritableDatabase();
        informationContract = new InformationContract();
        informationMediaContract = new InformationMediaContract();
        userAvatarContract = new UserAvatarContract();

        this.context = mContext;

        // Session is fetched with the context as given, not its application context. The user id
        // is read only once, here.
        Session session = Session.getInstance(mContext);
        userId = session.getUserId();
    }



    /**
     * Exposed so subclasses can query the information table without reaching the private field.
     */
    protected final InformationContract getDbHelperInformation() {
        return informationContract;
    }

    /**
     * Call before start(); run reads it on the worker thread, and unset means null for every
     * infoId query.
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
        // A null action throws on this switch. Unknown actions fall through silently; subclasses
        // rely on that to handle their own actions after super.run().
        switch (mAction) {
            case "com.gallador.mobile.pandumudikpreview.LOAD_ARSIP_INFO": {
                ArrayList<Information> arrData = informationContract.getAllArchiveInfoWithOneMedia (db,userId);

                mHandler.obtainMessage(0, arrData).sendToTarget();
                break;
            }


            case "com.gallador.mobile.pandumudikpreview.DELETE_ALL_ARSIP_INFO": {
                // Clears the main info and media tables, then posts code 2 with no obj.
                informationContract.deleteAll(db);
                informationMediaContract.deleteAll(db);
                mHandler.obtainMessage(2).sendToTarget();
                break;
            }


            case "com.gallador.mobile.pandumudikpreview.LOAD_DETAIL_INFO": {
                ArrayList<Information> arrData = informationContract.getInformationDetail(db, infoId);

                mHandler.obtainMessage(8, arrData).sendToTarget();
                break;
            }

            case "com.gallador.mobile.pandumudikpreview.LOAD_DETAIL_INFO_MEDIA": {
                // All media rows for infoId are posted as a list under code 9.
                ArrayList<InformationMedia> arrData = informationMediaContract.getAllInformationMedia(db, infoId);

                mHandler.obtainMessage(9, arrData).sendToTarget();
                break;
            }

            case "com.gallador.mobile.pandumudikpreview.LOAD_USER_AVATAR": {
                UserAvatar userInfo = userAvatarContract.getUser(db, userId);
                mHandler.obtainMessage(10, userInfo).sendToTarget();
                break;
            }

            case "com.gallador.mobile.pandumudikpreview.DELETE_ARSIP_INFO": {
                // Deletes the info row and then its media rows for infoId before posting code 15.
                informationContract.deleteRow(db, infoId);
                informationMediaContract.deleteRow(db, infoId);
                mHandler.obtainMessage(15).sendToTarget();
                break;
            }

        }
    }
}
