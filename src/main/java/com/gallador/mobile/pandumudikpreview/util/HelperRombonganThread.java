/*
 * Runs one query about groups, their members or their tracking in a background thread and posts
 * the result to a Handler built from the caller's callback. Unlike the information threads, it
 * uses the database the caller passes in rather than opening one itself. Results come back as
 * message codes 11 to 14. For the detail, member-list and tracking actions, setRombonganId must be
 * called before start(); the list action does not need it.
 */
package com.gallador.mobile.pandumudikpreview.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.gallador.db.contract.RombonganContract;
import com.gallador.db.contract.RombonganMemberContract;
import com.gallador.db.contract.TrackingContract;
import com.gallador.db.model.Rombongan;
import com.gallador.db.model.RombonganMember;
import com.gallador.db.model.RombonganTracking;

import java.util.ArrayList;

public class HelperRombonganThread extends Thread {

    private static final String TAG = "helperRombonganThread";
    private Handler mHandler;
    private String mAction;
    private SQLiteDatabase db;
    private RombonganContract rombonganContract;
    private RombonganMemberContract rombonganMemberContract;
    private TrackingContract trackingContract;
    private ArrayList<RombonganMember> mDataRombonganMember;
    private ArrayList<Rombongan> mDataRombongan;
    private String rombonganId;
    private Context context;

    protected final String getAction() {
        return mAction;
    }

    protected final Handler getHandler() {
        return mHandler;
    }

    SQLiteDatabase sqlRombongan, sqlRombonganMember, sqlTracking;

    public HelperRombonganThread(Context mContext, Handler.Callback callback, String action, SQLiteDatabase dbMain) {
        // The Handler is bound to the constructing thread's Looper, so the callback runs on that
        // thread and not on this worker.
        mHandler = new Handler(callback);
        this.mAction = action;
        // The caller owns this database and must keep it open until run has finished.
        db = dbMain;
        rombonganContract = new RombonganContract();
        rombonganMemberContract = new RombonganMemberContract();
        trackingContract =  new TrackingContract();
        this.context = mContext;
    }

    /**
     * Set before start(); run reads it on the worker thread, and unset means null for the three
     * queries that take it.
     */
    public void setRombonganId(String rombonganId) {
        this.rombonganId = rombonganId;
    }

    // Runs the query for the given action and posts the result to the handler under its message code
    @Override
    public void run() {
        // A null action throws NullPointerException; an unmatched action posts no message.
        switch (mAction) {
            case "com.gallador.mobile.pandumudikpreview.LOAD_ROMBONGAN_LIST": {
                ArrayList<Rombongan> arrData = rombonganContract.getListRombongan(db);
                mHandler.obtainMessage(11, arrData).sendToTarget();
                break;
            }

            case "com.gallador.mobile.pandumudikpreview.LOAD_ROMBONGAN_DETAIL": {
                // A single group object, not a list, is posted under code 12.
                Rombongan data = rombonganContract.getOneRombongan(db,rombonganId);
                mHandler.obtainMessage(12, data).sendToTarget();
                break;
            }

            case "com.gallador.mobile.pandumudikpreview.LOAD_ROMBONGAN_MEMBER_LIST": {
                ArrayList<RombonganMember> arrData = rombonganMemberContract.getListRombonganMember(db,rombonganId);
                mHandler.obtainMessage(13, arrData).sendToTarget();
                break;
            }

            case "com.gallador.mobile.pandumudikpreview.LOAD_ROMBONGAN_INFO": {
                // This action returns tracking rows for the group, posted as a list under code 14.
                ArrayList<RombonganTracking> arrData = trackingContract.getListRombonganTracking(db,rombonganId);
                mHandler.obtainMessage(14, arrData).sendToTarget();
                break;
            }
        }
    }
}
