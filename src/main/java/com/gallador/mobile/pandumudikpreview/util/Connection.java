/*
 * Checks whether the device has an active Wi-Fi or mobile data connection and records which kind
 * in static flags.
 */
package com.gallador.mobile.pandumudikpreview.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connection {
    public static final String WIFI = "Wi-Fi";
    public static final String ANY = "Any";

    public static String sPref = null;
    public static boolean sWifiConnected = false;
    public static boolean sMobileConnected = false;
    public static boolean sRefreshDisplay = true;

    /**
     * Counts only Wi-Fi and mobile; any other active network type returns false. Each call
     * overwrites sWifiConnected and sMobileConnected, so they reflect the latest check.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);

        if (networkInfo != null && networkInfo.isConnected()) {
            sWifiConnected = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            sMobileConnected = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        } else {
            sWifiConnected = false;
            sMobileConnected = false;
        }
        return (sWifiConnected || sMobileConnected);
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, and isConnected treats
     * that as offline.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return networkInfo;
    }
}
