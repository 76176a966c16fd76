/*
 * Returns the Settings.Secure ANDROID_ID string read through the given context's content resolver,
 * unchanged.
 */
package com.gallador.mobile.chat.util;

import android.content.Context;
import android.provider.Settings;

public class GlobalUtil {

    public static String getDeviceId(Context context){
        String device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return device_id;
    }

}
