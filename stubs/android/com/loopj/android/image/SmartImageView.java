/*
 * Stand-in for loopj's SmartImageView library (not served by any registry here: see README).
 * An ImageView that downloads the image at a URL off the main thread and shows it; recent images stay in memory.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike loopj's SmartImageView, this stub has only the XML-inflation constructor and a single
 * setImageUrl(String), with no fallback or loading-image overloads.
 */
public class SmartImageView extends ImageView {

    private static final String TAG = "SmartImageView";
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(4);
    /**
     * loopj's library also keeps downloaded images on disk; this stub keeps them only in a 4 MB
     * in-memory cache that lives as long as the process.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The URL this view shows last asked for; a late download for an older URL is dropped. */
    private volatile String mUrl;

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(final String url) {
        mUrl = url;
        if (url == null) return;
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) return;
                CACHE.put(url, bitmap);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(mUrl)) setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "can't load " + url, e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
