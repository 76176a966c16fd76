/*
 * Keeps one lazily built Volley request queue and one image loader per process. Synchronized
 * getters make sure concurrent first calls create only one of each. getInstance keeps the
 * application context of its first caller and ignores the context of later calls. The image loader
 * shares the same queue and keeps decoded bitmaps in a memory cache keyed by URL.
 */
package com.gallador.api.volley.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley RequestQueue and ImageLoader. Callers on any thread ask for it with any
 * context; it keeps the application context so no activity is held.
 */
public class VolleyUtil {

    private static VolleyUtil sInstance;

    private final Context mContext;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VolleyUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized VolleyUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VolleyUtil(context);
        }
        return sInstance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    /**
     * Builds the queue first if no earlier call has done so.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // An eighth of the memory this process may use, counted in kilobytes.
            final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // The cache limit and sizeOf are both in kilobytes, so the limit counts memory,
                // not bitmaps. With 256 MB max memory the limit is 32768 KB, and a 1000×1000
                // ARGB_8888 bitmap of 4,000,000 bytes weighs 3906. Least recently used entries are
                // evicted first.
                private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(cacheSize) {
                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        return bitmap.getByteCount() / 1024;
                    }
                };

                @Override
                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }
}
