/*
 * Keeps a list of string maps that reports its new size to a listener after each single add,
 * remove or removeAll, and signals when the size reaches the limit or drops below it. addAll,
 * clear and set are not overridden, so they send no callbacks.
 */
package com.gallador.mobile.pandumudikpreview.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class CustomArrayList extends ArrayList<HashMap<String, String>>{
    private int mLimitTotal;
    private OnSizeChange mOnSizeChange;

    public interface OnSizeChange {
        void onChangeSize(int size);
        void setOnLimit(boolean limit);
    }

    /**
     * The listener is called without a null check, so it must be non-null.
     */
    public CustomArrayList(int limit, OnSizeChange onSizeChange) {
        mLimitTotal = limit;
        mOnSizeChange = onSizeChange;
    }

    @Override
    public boolean add(HashMap<String, String> object) {
        boolean result = super.add(object);

        int total = size();

        mOnSizeChange.onChangeSize(total);
        // Fires only when the size equals the limit exactly: with limit 3, the third add reports
        // true and a fourth add reports only size 4.
        if(total == mLimitTotal) {
            mOnSizeChange.setOnLimit(true);
        }

        return result;
    }

    @Override
    public void add(int index, HashMap<String, String> object) {
        super.add(index, object);
        int total = size();
        mOnSizeChange.onChangeSize(total);

        if(total == mLimitTotal) {
            mOnSizeChange.setOnLimit(true);
        }
    }

    @Override
    public HashMap<String, String> remove(int index) {
        HashMap<String, String> result = super.remove(index);

        int total = size();

        mOnSizeChange.onChangeSize(total);

        // Any size below the limit reports false, even when the list was already below it.
        if(total < mLimitTotal) {
            mOnSizeChange.setOnLimit(false);
        }

        return result;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        // Callbacks fire even when nothing was removed.
        boolean result = super.removeAll(collection);

        int total = size();

        mOnSizeChange.onChangeSize(total);

        if(total < mLimitTotal) {
            mOnSizeChange.setOnLimit(false);
        }

        return result;
    }

    @Override
    public boolean remove(Object object) {
        boolean result = super.remove(object);

        int total = size();

        mOnSizeChange.onChangeSize(total);

        if(total < mLimitTotal) {
            mOnSizeChange.setOnLimit(false);
        }

        return result;
    }

    /**
     * Changes the threshold without firing any callback.
     */
    public void setLimit(int limit) {
        this.mLimitTotal = limit;
    }

    private static final long serialVersionUID = -3058840844728199504L;

}
