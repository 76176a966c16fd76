/*
 * Holds one GoogleApiClient given at construction and returns it unchanged; the final field cannot
 * be reassigned.
 */
package com.gallador.mobile.pandumudikpreview.util;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSession {

    private final GoogleApiClient mGoogleApiClient;

    public GoogleSession(GoogleApiClient apiClient) {
        mGoogleApiClient = apiClient;
    }

    public final GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }


}
