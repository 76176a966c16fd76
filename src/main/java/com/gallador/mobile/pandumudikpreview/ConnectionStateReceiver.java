/*
 * On each broadcast, sets the shared Connection.sRefreshDisplay flag from the current network
 * info: true for Wi-Fi or any other connected type, and false with a short lost-connection toast
 * when there is no network.
 */
package com.gallador.mobile.pandumudikpreview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.gallador.mobile.pandumudikpreview.util.Connection;

public class ConnectionStateReceiver extends BroadcastReceiver {
	public ConnectionStateReceiver(){}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info = Connection.getNetworkInfo(context);
		
		// Wi-Fi and other network types currently set the same value.
		if(info != null && info.getType() == ConnectivityManager.TYPE_WIFI){
			Connection.sRefreshDisplay = true;
			
		}else if(info != null){
			
			Connection.sRefreshDisplay = true;
			
		}else{
			Connection.sRefreshDisplay = false;
			Toast.makeText(context, R.string.lost_connection, Toast.LENGTH_SHORT).show();
		}
	}
}
