package com.gallador.mobile.pandumudikpreview.util;

import android.content.Context;

import com.android.volley.toolbox.NetworkImageView;
import com.gallador.api.volley.util.VolleyUtil;

public class ImageLoadVolley {

    /**
     * A non-null ip_url is used as the complete URL and fileName is ignored. Otherwise fileName is
     * appended to the fixed host.
     */
    public void loadImage(Context context, String fileName, NetworkImageView nimageView, String ip_url) {

        String ip = "http://203.0.113.10/" + fileName;

        if (ip_url != null) {
            ip = ip_url;
        }

        nimageView.setImageUrl(ip, VolleyUtil.getInstance(context).getImageLoader());
    }

}
