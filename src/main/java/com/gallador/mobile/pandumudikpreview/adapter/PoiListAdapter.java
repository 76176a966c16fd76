/*
 * Shows a list of maps in a grid, one cell per map, and reads only the "poi" value, both for the
 * cell's text and, through IconSelector.getPermanentResource, for its icon.
 */
package com.gallador.mobile.pandumudikpreview.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.util.IconSelector;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The cells of the place-category grid: each holds a category name under the key "poi" and shows
 * it with its icon. A position indexes the list it was given.
 */
public class PoiListAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final ArrayList<HashMap<String, String>> mList;

    public PoiListAdapter(Activity activity, ArrayList<HashMap<String, String>> list) {
        mActivity = activity;
        // The list is kept as given; the grid shows changes to it after notifyDataSetChanged.
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused; both the icon and the text are set again below.
        if (convertView == null) {
            // Inflated with the activity's inflater, so the activity's theme applies.
            convertView = mActivity.getLayoutInflater().inflate(R.layout.adapter_poi_list, parent, false);
        }
        String name = mList.get(position).get("poi");
        ((ImageView) convertView.findViewById(R.id.imageview_poi_list)).setImageResource(IconSelector.getPermanentResource(name));
        ((TextView) convertView.findViewById(R.id.textview_poi_list)).setText(name);
        return convertView;
    }
}
