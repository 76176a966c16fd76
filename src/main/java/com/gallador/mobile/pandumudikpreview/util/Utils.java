package com.gallador.mobile.pandumudikpreview.util;

import android.os.Build;

/**
 * Platform version checks.
 */
public class Utils {

    private Utils() {
    }

    /**
     * True from Android 3.0 on, where bitmaps live on the Java heap and need no manual recycling.
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
