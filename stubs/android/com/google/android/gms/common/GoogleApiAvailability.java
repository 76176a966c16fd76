/*
 * Stand-in for Google Play services' GoogleApiAvailability (play-services-base can't be had here: see README).
 * The stand-ins are always there, so availability is SUCCESS and no error needs resolving.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No code is an error that the user could resolve here (there is no Play services app to update). */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /** No dialog: see isUserResolvableError. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return null;
    }
}
