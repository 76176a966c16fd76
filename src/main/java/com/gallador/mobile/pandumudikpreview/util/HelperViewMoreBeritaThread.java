/*
 * Sits at the bottom of the thread hierarchy. run first calls the preview thread's run, which
 * itself runs the base information thread's switch. Then it handles three view actions, each
 * loading the latest temp info with one media for a fixed category code and posting it as code 4,
 * 6 or 7. These action strings start with a different prefix from the inherited ones, so they
 * never match a parent case.
 */
package com.gallador.mobile.pandumudikpreview.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.model.Information;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.pandumudikpreview.constant.PetaMudikAction;
import com.gallador.mobile.pandumudikpreview.constant.PetaMudikMessage;

import java.util.ArrayList;

public class HelperViewMoreBeritaThread extends HelperPreviewBeritaThread
		implements PetaMudikMessage.ViewTimelineMessage, PetaMudikAction.ViewTimelineAction {
	
	private SQLiteDatabase db;
	
	public HelperViewMoreBeritaThread(Context mContext, Handler.Callback callback, String action) {
		super(mContext, callback, action);
		// The parent's db is private, so this handle is opened again through the same
		// DatabaseHelper singleton.
		db = DatabaseHelper.getInstance(mContext.getApplicationContext(), RegisterTable.getInstance().getContracts()).getWritableDatabase();
	}

	// Loads the latest information of one category ("1", "3" or "2") for the requested view
	@Override
	public void run() {
		// For a view action both ancestor switches find no match and post nothing, so only the
		// switch below sends a message.
		super.run();
		switch (getAction()) {
			case "com.gallador.pandumudikpreview.VIEW_BERITA":
                ArrayList<Information> arrData = getDbHelperInformationTemp().
						getLatestInfoWithOneMedia(db, "1");
				
				this.getHandler().obtainMessage(4, arrData).sendToTarget();
				break;

            case "com.gallador.pandumudikpreview.VIEW_TWITTER":
                ArrayList<Information> arrData2 = getDbHelperInformationTemp().
						getLatestInfoWithOneMedia(db, "3");
                

                // Twitter results use code 6, not 5; the callback tells the views apart by this
                // code.
                this.getHandler().obtainMessage(6, arrData2).sendToTarget();
                break;

			case "com.gallador.pandumudikpreview.VIEW_PETAMUDIK":
				ArrayList<Information> arrData3 = getDbHelperInformationTemp().
						getLatestInfoWithOneMedia(db, "2");
                

				// Results for the map view are posted under code 7.
				this.getHandler().obtainMessage(7, arrData3).sendToTarget();
				break;

		}
		
	}

}
