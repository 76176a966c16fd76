package com.gallador.mobile.pandumudikpreview.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images into ImageViews off the main thread: a hit in the memory cache is shown at once,
 * anything else shows the loading image while a worker thread makes the bitmap (processBitmap),
 * which then goes into the cache and, if the view still wants it, into the view.
 */
public abstract class ImageWorker {

    private static final String TAG = "ImageWorker";

    private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    protected final Resources mResources;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** What each view waits for; touched on the main thread only. */
    private final Map<ImageView, String> mPending = new WeakHashMap<>();
    private ImageCache mImageCache;
    private int mLoadingImage;
    private volatile boolean mExitTasksEarly = false;
    private boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();

    protected ImageWorker(Context context) {
        mResources = context.getResources();
    }

    /**
     * Shows data in imageView. data is an address (String) or a drawable resource id (Integer).
     * A non-empty host makes a server-relative path an address on that host:
     * "http://" + host + "/" + path; with a null or empty host, or a full address, data is used
     * as it is. Null or empty data loads nothing.
     */
    public void loadImage(final Object data, final ImageView imageView, final String host) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadImage(data, imageView, host);
                }
            });
            return;
        }
        if (data == null || imageView == null) {
            return;
        }
        final Object source = withHost(data, host);
        final String key = String.valueOf(source);
        if (key.isEmpty()) {
            mPending.remove(imageView);
            return;
        }
        BitmapDrawable cached = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
        if (cached != null) {
            mPending.remove(imageView);
            imageView.setImageDrawable(cached);
            return;
        }
        if (key.equals(mPending.get(imageView))) {
            return;
        }
        mPending.put(imageView, key);
        if (mLoadingImage != 0) {
            imageView.setImageResource(mLoadingImage);
        } else {
            imageView.setImageDrawable(null);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable drawable = fetch(source, key);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(mPending.get(imageView))) {
                            mPending.remove(imageView);
                            if (drawable != null && !mExitTasksEarly) {
                                imageView.setImageDrawable(drawable);
                            }
                        }
                    }
                });
            }
        });
    }

    private BitmapDrawable fetch(Object source, String key) {
        synchronized (mPauseWorkLock) {
            while (mPauseWork && !mExitTasksEarly) {
                try {
                    mPauseWorkLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
        if (mExitTasksEarly) {
            return null;
        }
        ImageCache cache = mImageCache;
        BitmapDrawable drawable = cache == null ? null : cache.getBitmapFromMemCache(key);
        if (drawable != null) {
            return drawable;
        }
        Bitmap bitmap = null;
        try {
            bitmap = processBitmap(source);
        } catch (RuntimeException e) {
            Log.e(TAG, "Can't load " + key, e);
        }
        if (bitmap == null) {
            return null;
        }
        drawable = new BitmapDrawable(mResources, bitmap);
        if (cache != null) {
            cache.addBitmapToCache(key, drawable);
        }
        return drawable;
    }

    private static Object withHost(Object data, String host) {
        if (!(data instanceof String) || host == null || host.isEmpty()) {
            return data;
        }
        String path = (String) data;
        if (path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return "http://" + host + "/" + (path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * The bitmap for data (an address or a resource id), or null when there is none. Runs on a
     * worker thread.
     */
    protected abstract Bitmap processBitmap(Object data);

    /**
     * The memory-cached image for an address, or null.
     */
    protected BitmapDrawable getCachedDrawable(String key) {
        return mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
    }

    /**
     * The image shown while a load runs.
     */
    public void setLoadingImage(int resId) {
        mLoadingImage = resId;
    }

    /**
     * Keeps loaded images in memory, in the cache that fragmentManager holds under params' name.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
    }

    /**
     * While true (the screen is going away) pending loads stop and set no view.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        if (exitTasksEarly) {
            mPending.clear();
        }
        setPauseWork(false);
    }

    /**
     * While true (e.g. during a fling) worker threads wait before loading.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!pauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    public void clearCache() {
        if (mImageCache != null) {
            mImageCache.clearCache();
        }
    }

    /**
     * The cache is in memory only and stays with its screen: nothing to write out.
     */
    public void flushCache() {
    }

    /**
     * The cache is in memory only and stays with its screen: nothing to close.
     */
    public void closeCache() {
    }
}
