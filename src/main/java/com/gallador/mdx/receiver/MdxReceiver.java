/*
 * Starts MdxService on a boot-completed or connectivity-change broadcast and stops it on shutdown,
 * in each case only when MdxService.isConnected returns true for the application context. The
 * static sContext is overwritten on every broadcast received.
 */
package com.gallador.mdx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.gallador.mdx.service.MdxService;

public class MdxReceiver extends BroadcastReceiver {
	private static final String TAG = "AutoStartMdxReceiver";

	public static Context sContext;
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	// The application context is kept rather than the receiver's own context; sContext stays
    	// null until the first broadcast arrives.
    	sContext = context.getApplicationContext();
    	
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BOOT_COMPLETED) ||
				action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (MdxService.isConnected(sContext)) {
				startService(sContext);
			}
		} else if(action.equals(Intent.ACTION_SHUTDOWN)) {
			Log.d(TAG, Intent.ACTION_SHUTDOWN.toString());
			if (MdxService.isConnected(sContext)) {
				stopService(sContext);
			}
		}
    }
    
    private void stopService(Context context) {
		Intent i = new Intent(context, MdxService.class);
		context.stopService(i);
	}
	
	private void startService(Context context) {
		Intent i = new Intent(context, MdxService.class);
		context.startService(i);
	}
}
