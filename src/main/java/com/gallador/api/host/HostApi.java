/*
 * Extends Api with two more endpoints, the city list and the bagan list, read from string
 * resources like the inherited ones.
 */
package com.gallador.api.host;

import android.content.Context;

import com.gallador.api.Api;
import com.gallador.api.R;

public class HostApi extends Api {

    public static HostApi instances(Context context){
        HostApi apiCulinary = new HostApi(context);
        return apiCulinary;
    }

    /**
     * Private, so the static instances() here, which hides Api.instances() and returns the
     * subclass type, is the only way to create one.
     */
    private HostApi(Context context) {
        super(context);
    }

    public String getListCity() {
        String getListCityApi = getContext().getString(R.string.api_get_list_city);
        return getListCityApi;
    }

    public String getListBagan() {
        String getListBaganApi = getContext().getString(R.string.api_get_list_bagan);
        return getListBaganApi;
    }
}
