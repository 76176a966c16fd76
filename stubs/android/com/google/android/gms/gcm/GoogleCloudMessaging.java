/*
 * Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm can't be had here: see README).
 * register() hands out the device's InstanceID token for the senders, in GCM's scope.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public final class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("no sender ids");
        }
        return InstanceID.getInstance(mContext).getToken(TextUtils.join(",", senderIds), INSTANCE_ID_SCOPE, null);
    }
}
