/*
 * Stand-in for Google Play services' ConnectionResult (play-services-base can't be had here: see README).
 * Result codes; the stand-ins only ever report SUCCESS, so no connection fails.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
