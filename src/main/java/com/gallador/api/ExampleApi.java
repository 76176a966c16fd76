/*
 * Implements every BaseApi endpoint getter by returning null, giving a compiling skeleton of the
 * full contract with no URLs configured. A caller building requests from it receives null for each
 * endpoint. Unlike Api, its constructor is public, so it can be created directly.
 */
package com.gallador.api;

import android.content.Context;

public class ExampleApi extends BaseApi {
    public ExampleApi(Context context) {
        super(context);
    }

    @Override
    public String getRegisterHost() {
        return null;
    }

    @Override
    public String getRegisterFacebook() {
        return null;
    }

    @Override
    public String getRegisterGcm() {
        return null;
    }

    @Override
    public String getLoginHost() {
        return null;
    }

    @Override
    public String getLogoutHost() {
        return null;
    }

    @Override
    public String getCheckLogin() {
        return null;
    }

    @Override
    public String getSaveLocation() {
        return null;
    }

    @Override
    public String getChangePassword() {
        return null;
    }

    @Override
    public String getEditProfile() {
        return null;
    }

    @Override
    public String getDeleteAvatar() {
        return null;
    }

    @Override
    public String getUpdateAvatar() {
        return null;
    }

    @Override
    public String getProfile() {
        return null;
    }

    @Override
    public String getLoginFacebook() {
        return null;
    }
}
