/*
 * Builds a base server address from the host saved in a private SharedPreferences file, or a
 * string-resource default when none is saved, prefixed with a scheme. The value is computed once
 * in the constructor and returned unchanged by getIp().
 */
package com.gallador.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallador.api.R;

public class IpGenerator {

    private String ipAddress="";
    private static final boolean secure = false;

    public IpGenerator(Context mContext){

        SharedPreferences sharedPreferencesConfig = mContext.getSharedPreferences(PreferencesSettings.PREF_NAME_IP_ADDRESS, 0);

        String stringConfig = sharedPreferencesConfig.getString(PreferencesSettings.PREF_KEY_IP_ADDRESS,
                mContext.getResources().getString(R.string.ip_address_default));

        ipAddress="http://"+stringConfig;
    }

    public IpGenerator(Context mContext, boolean secure){

        if(secure) {
            SharedPreferences sharedPreferencesConfig = mContext.getSharedPreferences(PreferencesSettings.PREF_NAME_IP_ADDRESS, 0);

            String stringConfig = sharedPreferencesConfig.getString(PreferencesSettings.PREF_KEY_IP_ADDRESS,
                    mContext.getResources().getString(R.string.ip_address_default_https));

            ipAddress = "https://" + stringConfig;
        } else {
            SharedPreferences sharedPreferencesConfig = mContext.getSharedPreferences(PreferencesSettings.PREF_NAME_IP_ADDRESS, 0);

            String stringConfig = sharedPreferencesConfig.getString(PreferencesSettings.PREF_KEY_IP_ADDRESS,
                    mContext.getResources().getString(R.string.ip_address_default));

            ipAddress="http://"+stringConfig;
        }
    }

    public String getIp(){
        return ipAddress;
    }
}
