package com.gallador.mobile.pandumudikpreview.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

/**
 * Memory cache of loaded images, keyed by the image's address. One cache per name and screen: a
 * headless retained fragment in the screen's FragmentManager keeps it, so it outlives a rotation
 * and goes away with the screen.
 */
public class ImageCache {

    private static final String TAG_PREFIX = "ImageCache:";

    private final LruCache<String, BitmapDrawable> mMemoryCache;

    private ImageCache(ImageCacheParams params) {
        int kilobytes = Math.max(1, Math.round(params.memCacheSizePercent
                * Runtime.getRuntime().maxMemory() / 1024));
        mMemoryCache = new LruCache<String, BitmapDrawable>(kilobytes) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /**
     * The cache kept under params' name in fragmentManager, made and kept there the first time.
     * Without a FragmentManager the cache lives as long as its fetcher.
     */
    static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
        if (fragmentManager == null) {
            return new ImageCache(params);
        }
        String tag = TAG_PREFIX + params.diskCacheDirName;
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(tag);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            fragmentManager.beginTransaction().add(retainFragment, tag).commitAllowingStateLoss();
        }
        if (retainFragment.cache == null) {
            retainFragment.cache = new ImageCache(params);
        }
        return retainFragment.cache;
    }

    void addBitmapToCache(String key, BitmapDrawable drawable) {
        if (key != null && drawable != null) {
            mMemoryCache.put(key, drawable);
        }
    }

    BitmapDrawable getBitmapFromMemCache(String key) {
        return key == null ? null : mMemoryCache.get(key);
    }

    void clearCache() {
        mMemoryCache.evictAll();
    }

    /**
     * What a cache is made with: its name (the caller's cache directory name, which tells caches
     * apart) and its share of the app's memory.
     */
    public static class ImageCacheParams {
        private final String diskCacheDirName;
        private float memCacheSizePercent = 0.1f;

        public ImageCacheParams(Context context, String diskCacheDirName) {
            this.diskCacheDirName = diskCacheDirName;
        }

        /**
         * The share of the app's maximum memory the cache may hold, e.g. 0.25f for a quarter.
         */
        public void setMemCacheSizePercent(float percent) {
            memCacheSizePercent = percent;
        }
    }

    /**
     * Holds a cache across configuration changes; it has no view.
     */
    public static class RetainFragment extends Fragment {
        ImageCache cache;

        public RetainFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
