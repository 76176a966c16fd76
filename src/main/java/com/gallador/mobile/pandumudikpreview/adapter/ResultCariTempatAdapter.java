/*
 * Binds each TempatPOI of the current list to a recycled row: IconSelector.getMarkerTempat picks
 * the icon from the category, and the name and street fill the two text views. refreshData swaps
 * in a list and redraws.
 */
package com.gallador.mobile.pandumudikpreview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallador.db.model.TempatPOI;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.util.IconSelector;

import java.util.ArrayList;

/**
 * The rows of a place search's results: name, street address and the category's marker icon.
 */
public class ResultCariTempatAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Not final, because refreshData may swap it.
     */
    private ArrayList<TempatPOI> mList;

    public ResultCariTempatAdapter(Context context, ArrayList<TempatPOI> list) {
        mContext = context;
        mList = list;
    }

    /** Shows the given list from now on; the caller may pass the same list after adding to it. */
    public void refreshData(ArrayList<TempatPOI> list) {
        // Passing the same list after adding to it still needs this call: notifyDataSetChanged is
        // what makes the list redraw with the new rows.
        mList = list;
        notifyDataSetChanged();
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
        // Ids are positions, not place ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; the icon, name and address are all set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_result_cari_tempat, parent, false);
        }
        TempatPOI poi = mList.get(position);
        ((ImageView) convertView.findViewById(R.id.imageview_result_cari_tempat))
                .setImageResource(IconSelector.getMarkerTempat(poi.getTempatCategory()));
        ((TextView) convertView.findViewById(R.id.textview_name_result_cari_tempat)).setText(poi.getTempatName());
        ((TextView) convertView.findViewById(R.id.textview_address_result_cari_tempat)).setText(poi.getStreetName());
        return convertView;
    }
}
