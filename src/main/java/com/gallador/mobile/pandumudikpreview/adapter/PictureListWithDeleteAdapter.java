package com.gallador.mobile.pandumudikpreview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The pictures of a report, one row each, for the picture strip
 * (ui.CenterLockHorizontalScrollviewWithDelete). In this code it is only the type of a field of
 * DetailKejadianActivity, which never fills it, so it starts with no pictures.
 */
public class PictureListWithDeleteAdapter extends BaseAdapter {

    private final List<HashMap<String, String>> mPictures = new ArrayList<>();

    @Override
    public int getCount() {
        return mPictures.size();
    }

    @Override
    public Object getItem(int position) {
        return mPictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView != null ? convertView : new ImageView(parent.getContext());
    }
}
