package com.gallador.mobile.pandumudikpreview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.util.IconSelector;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One statistics tab of a city (StatisticActivity): a row per sub-category with its icon, name,
 * count and share of the category's total. Rows come from MapAPIServices.getStatisticPOI as
 * "&lt;subCategory&gt; &lt;count&gt;" texts. For "news" the sub-categories are the incident
 * categories themselves, for "emotion" the emotions.
 */
public class StatistikAdapter extends BaseAdapter {

    private final Context mContext;
    private final String mCategory;
    private final ArrayList<String> mData = new ArrayList<>();
    private int mTotal;

    public StatistikAdapter(Context context, String category, int total) {
        mContext = context;
        mCategory = category;
        mTotal = total;
    }

    /** Shows a new list (null: none) and the total its shares are taken of. */
    public void refreshData(ArrayList<String> data, int total) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        mTotal = total;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.adapter_statistik, parent, false);
        String item = mData.get(position);
        int space = item.lastIndexOf(' ');
        String subCategory = space < 0 ? item : item.substring(0, space);
        int count = 0;
        try {
            count = Integer.parseInt(item.substring(space + 1));
        } catch (NumberFormatException e) {
            // a row without a count shows 0
        }

        ((ImageView) row.findViewById(R.id.imageview_icon_statistik)).setImageResource(icon(subCategory));
        ((TextView) row.findViewById(R.id.textview_name_statistik)).setText(subCategory.replace('_', ' '));
        ((TextView) row.findViewById(R.id.textview_count_statistik)).setText(String.valueOf(count));
        String share = mTotal > 0 ? String.format(Locale.US, "%d%%", Math.round(count * 100f / mTotal)) : "";
        ((TextView) row.findViewById(R.id.textview_percent_statistik)).setText(share);
        return row;
    }

    private int icon(String subCategory) {
        switch (mCategory) {
            case "news":
                return IconSelector.getIconKejadian(subCategory);
            case "emotion":
                return IconSelector.getEmotion(subCategory);
            default:
                return IconSelector.getIconKejadian(mCategory, subCategory);
        }
    }
}
