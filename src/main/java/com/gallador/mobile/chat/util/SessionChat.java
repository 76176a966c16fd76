/*
 * Saves and reads the device id, username and token as strings in one private SharedPreferences
 * file named by R.string.MY_PREFS_NAME. Each setter commits its single key at once. Getters return
 * null for a key that was never set.
 */
package com.gallador.mobile.chat.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallador.mobile.chat.R;

public class SessionChat {

    /**
     * This holds the editor from the latest setter call, and each setter replaces it before use.
     */
    public static SharedPreferences.Editor editor;
    /**
     * The stored key text differs from the constant's name, so renaming the text would orphan
     * values already saved.
     */
    public static final String TOKEN_CHAT = "TOKEN_MOBILE";
    public static final String DEVICE_ID_CHAT = "DEVICE_ID";
    public static final String USERNAME_MOBILE_CHAT = "USERNAME_MOBILE";

    public static void setIdMobile(Context context, String idMobile){
        // The prefs file name is the string's value, which stays the same when resource ids shift.
        editor = context.getSharedPreferences(context.getString(R.string.MY_PREFS_NAME), Context.MODE_PRIVATE).edit();
        // The id is stored uppercased, so "a1b2" reads back as "A1B2", and a null idMobile throws
        // here.
        editor.putString(DEVICE_ID_CHAT, idMobile.toUpperCase());
        // commit writes synchronously, so a getter called right after sees the new value.
        editor.commit();
    }

    public static void setUsernameMobile(Context context, String usernameMobile){
        editor = context.getSharedPreferences(context.getString(R.string.MY_PREFS_NAME), Context.MODE_PRIVATE).edit();
        editor.putString(USERNAME_MOBILE_CHAT, usernameMobile);
        editor.commit();
    }

    public static void setTokenMobile(Context context, String tokenMobile){
        editor = context.getSharedPreferences(context.getString(R.string.MY_PREFS_NAME), Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN_CHAT, tokenMobile);
        editor.commit();
    }

    public static String getIdMobile(Context context){
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.MY_PREFS_NAME), Context.MODE_PRIVATE);
        // This returns null when no id was ever stored.
        String deviceID = prefs.getString(DEVICE_ID_CHAT, null);
        return deviceID;
    }

    public static String getUsernameMobile(Context context){
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.MY_PREFS_NAME), Context.MODE_PRIVATE);
        String usernameMobile = prefs.getString(USERNAME_MOBILE_CHAT, null);
        return usernameMobile;
    }

    public static String getTokenMobile(Context context){
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.MY_PREFS_NAME), Context.MODE_PRIVATE);
        String tokenMobile = prefs.getString(TOKEN_CHAT, null);
        return tokenMobile;
    }

}
