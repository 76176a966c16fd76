package com.gallador.mobile.pandumudikpreview.util;

import android.content.Context;

import com.android.volley.toolbox.NetworkImageView;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.util.VolleyUtil;

public class ImageLoadVolley {

    /**
     * A non-null ip_url is used as the complete URL and fileName is ignored. Otherwise fileName is
     * appended to the server address setting.
     */
    public void loadImage(Context context, String fileName, NetworkImageView nimageView, String ip_url) {

        String ip = new IpGenerator(context).getIp() + "/" + fileName;

        if (ip_url != null) {
            ip = ip_url;
        }

        nimageView.setImageUrl(ip, VolleyUtil.getInstance(context).getImageLoader());
    }

}
