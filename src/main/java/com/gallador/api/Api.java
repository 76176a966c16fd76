/*
 * Supplies the request URLs for the account, login, profile, avatar and location endpoints by
 * reading each one from the app's string resources through the Context held by BaseApi. Each
 * getter resolves its resource again on every call, so the endpoints change with the resource
 * values without touching this class. The one-argument overloads fetch the matching base URL from
 * the plain getter and append a caller-supplied suffix. Outside this package and its subclasses,
 * objects come from instances(), since the constructor is protected.
 */
package com.gallador.api;

import android.content.Context;

public class Api extends BaseApi {

    protected Api(Context context) {
        super(context);
    }

    public String getRegisterHost() {
        String apiRegisterHost = getContext().getString(R.string.api_register_host);
        return apiRegisterHost;
    }

    public String getRegisterFacebook() {
        String apiRegisterFacebook = getContext().getString(R.string.api_register_facebook);
        return apiRegisterFacebook;
    }

    public String getRegisterGcm() {
        String apiRegisterGcm = getContext().getString(R.string.api_register_gcm);
        return apiRegisterGcm;
    }

    /**
     * The throws clause names an unchecked exception, so callers are not forced to catch it; a
     * null Context would surface here as that exception.
     */
    public String getLoginHost() throws NullPointerException {
        String apiLoginHost = getContext().getString(R.string.api_login_host);
        return apiLoginHost;
    }

    public String getLogoutHost() {
        String apiLogoutHost = getContext().getString(R.string.api_logout_host);
        return apiLogoutHost;
    }

    public String getCheckLogin() {
        String apiCheckLogin = getContext().getString(R.string.api_check_login);
        return apiCheckLogin;
    }

    /**
     * Builds a new Api on every call with nothing cached, so each caller gets its own object bound
     * to the Context it passed.
     */
    public static Api instances(Context context){
        Api api = new Api(context);
        return api;
    }

    public String getLoginFacebook() throws NullPointerException {
        String apiLoginFacebook = getContext().getString(R.string.api_login_facebook);
        return apiLoginFacebook;
    }

    public String getSaveLocation() {
        String saveLocation = getContext().getString(R.string.api_save_location);
        return saveLocation;
    }

    public String getChangePassword() {
        String apiChangePassword = getContext().getString(R.string.api_change_password);
        return apiChangePassword;
    }

    public String getEditProfile() {
        String apiEditProfile = getContext().getString(R.string.api_edit_profile);
        return apiEditProfile;
    }

    /**
     * The suffix is concatenated verbatim with no separator, so any slash or query mark must
     * already be in the resource or in the argument; a null argument is appended as the text
     * "null".
     */
    public String getEditProfile(String paramEditProfile){

        String apiEditProfile = getEditProfile();

        apiEditProfile = apiEditProfile + paramEditProfile;

        return apiEditProfile;
    }

    public String getDeleteAvatar() {
        String apiDeleteAvatar = getContext().getString(R.string.api_delete_avatar);
        return apiDeleteAvatar;
    }

    public String getUpdateAvatar() {
        String apiUpdateAvatar = getContext().getString(R.string.api_update_avatar);
        return apiUpdateAvatar;
    }

    public String getProfile(){
        String apiGetProfile = getContext().getString(R.string.api_get_profile);
        return apiGetProfile;
    }

    /**
     * Same verbatim append as the edit-profile overload.
     */
    public String getUpdateAvatar(String avatarParam){

        String apiUpdateAvatar = getUpdateAvatar();

        apiUpdateAvatar = apiUpdateAvatar + avatarParam;

        return apiUpdateAvatar;
    }

    /**
     * Same verbatim append as the edit-profile overload.
     */
    public String getChangePassword(String paramChangePassword){

        String apiChangePassword = getChangePassword();

        apiChangePassword = apiChangePassword + paramChangePassword;

        return apiChangePassword;
    }

}
