/*
 * Declares the endpoint URLs that every API variant must provide, and keeps the Context that
 * subclasses use to resolve them from resources.
 */
package com.gallador.api;

import android.content.Context;

public abstract class BaseApi {

    public abstract String getRegisterHost();

    public abstract String getRegisterFacebook();

    public abstract String getRegisterGcm();

    public abstract String getLoginHost();

    public abstract String getLogoutHost();

    public abstract String getCheckLogin();

    public abstract String getSaveLocation();

    public abstract String getChangePassword();

    public abstract String getEditProfile();

    public abstract String getDeleteAvatar();

    public abstract String getUpdateAvatar();

    public abstract String getProfile();

    public abstract String getLoginFacebook();


    /**
     * Kept for the object's whole life and reachable only by subclasses through getContext().
     */
    private Context mContext;

    public BaseApi(Context context) {
        this.mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }
}
