/*
 * AsyncHttpClient subclass that adds only the constant IS_HTTPS, set to false.
 */
package com.gallador.mobile.pandumudikpreview.util;

import com.loopj.android.http.AsyncHttpClient;

public class MyAsyncHttpClient extends AsyncHttpClient {

    public final static  boolean IS_HTTPS = false;

}
