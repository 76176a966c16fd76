/*
 * Adds temp-table queries on top of HelperInformationMediaThread. run first lets the parent handle
 * its shared actions, then checks the action against three temp actions of its own, which post
 * codes 3, 16 and 17. None of these action strings match the parent's cases, so each run does at
 * most one query. The temp detail and media actions use the infoId set on the parent before
 * start().
 */
package com.gallador.mobile.pandumudikpreview.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.InformationMediaTempContract;
import com.gallador.db.contract.InformationTempContract;
import com.gallador.db.model.Information;
import com.gallador.db.model.InformationMedia;
import com.gallador.db.util.RegisterTable;

import java.util.ArrayList;

public class HelperPreviewBeritaThread extends HelperInformationMediaThread {
    private static final String TAG = HelperPreviewBeritaThread.class.getSimpleName();
    private SQLiteDatabase db;
    private InformationTempContract informationTempContract;
    private InformationMediaTempContract informationMediaTempContract;


    public HelperPreviewBeritaThread(Context mContext, Handler.Callback callback, String action) {
        super(mContext, callback, action);
        // The parent's db field is private, so this class opens its own handle through the same
        // DatabaseHelper singleton.
        db = DatabaseHelper.getInstance(mContext.getApplicationContext(), RegisterTable.getInstance().getContracts()).getWritableDatabase();
        informationTempContract = new InformationTempContract();
        informationMediaTempContract = new InformationMediaTempContract();
    }

    public InformationTempContract getDbHelperInformationTemp() { return informationTempContract; }
    public InformationMediaTempContract getDbHelperInformationMediaTemp() { return informationMediaTempContract; }

    // Handles the parent's actions first, then the temp-table actions
    @Override
    public void run() {
        // For a temp action the parent's switch matches nothing and returns without posting, so
        // control reaches the switch below.
        super.run();
        switch (getAction()) {
            case "com.gallador.mobile.pandumudikpreview.LOAD_INFO_TEMP":
                ArrayList<Information> arrData = getDbHelperInformationTemp().getAllInfo(db);
                this.getHandler().obtainMessage(3, arrData).sendToTarget();
                // The count is logged after the message is queued; the list is already handed to
                // the receiving thread at this point.
                Log.d(TAG, "" + arrData.size());
                break;

            case "com.gallador.mobile.pandumudikpreview.LOAD_DETAIL_INFO_TEMP":
                // Uses the infoId stored by the parent's setInfoId, which must be set before
                // start().
                ArrayList<Information> arrData2 = getDbHelperInformationTemp().getInformationDetail(db, getInfoId());
                this.getHandler().obtainMessage(16, arrData2).sendToTarget();
                Log.e(TAG, "" + arrData2.size());
                break;

            case "com.gallador.mobile.pandumudikpreview.LOAD_DETAIL_INFO_MEDIA_TEMP":
                // Media for the temp info row is posted as a list under code 17.
                ArrayList<InformationMedia> arrData3 = getDbHelperInformationMediaTemp().getAllInformationMedia(db, getInfoId());
                System.out.println("JUMLAH GAMBAR "+ arrData3.size());
                this.getHandler().obtainMessage(17, arrData3).sendToTarget();
                break;

        }
    }
}
