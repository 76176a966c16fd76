package com.gallador.mobile.pandumudikpreview.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The bitmap drawable used before Android 3.0 (see Utils.hasHoneycomb), where a bitmap's pixels
 * had to be given back by hand once no view showed it any more.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
