/*
 * Builds the rows of a map legend for incident categories, one row per data entry, where each row
 * toggles a marker preference. Every row uses the same point-of-interest layout, labelled with its
 * entry's poi_name. Positions 0 to 5 are tied to the fixed keys statistik, lalin, bencana, umum,
 * cuaca and emotion, and that key selects both the stored preference and the icon. Checking the
 * box or tapping the row saves the state under the key, and the starting state is read back from
 * it.
 */
package com.gallador.mobile.pandumudikpreview.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallador.db.model.MarkerPreference;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.util.IconSelector;

import java.util.ArrayList;
import java.util.HashMap;

public class LegendaJalurAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Only poi_name is read from each entry, for the row label; the preference key comes from the
     * position, so the labels must be listed in the same order as the keys in the switch.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * The inflater belongs to this adapter instance.
     */
    private LayoutInflater inflater = null;

    public LegendaJalurAdapter(Activity act, ArrayList<HashMap<String, String>> d) {
        activity = act;
        data = d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must read the data list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // preferences
        final MarkerPreference myPref = new MarkerPreference(activity.getApplicationContext());

        // convertView is ignored, so each call inflates a new row and attaches new listeners to
        // it.
        View vi = inflater.inflate(R.layout.adapter_lagenda_poi, null);

        ImageView imageViewIcon = (ImageView) vi.findViewById(R.id.imageview_icon_legenda_poi);
        // The 2-pixel padding is set before the switch, so it applies to every row, including rows
        // with no icon.
        imageViewIcon.setPadding(2, 2, 2, 2);

        TextView textViewTitle = (TextView) vi.findViewById(R.id.textview_legenda_poi);

        // The label comes from the data and the key from the position. For example, at position 2
        // the row shows its entry's poi_name but saves and restores under bencana.
        final String poiName = data.get(position).get("poi_name");

        textViewTitle.setText(poiName);

        final CheckBox checkBox = (CheckBox) vi.findViewById(R.id.checkbox_legenda_poi);

        // Positions above 5 fall through to default: the row shows its label and the grey
        // background but gets no listener, no restored state and no icon, so its checkbox stores
        // nothing.
        switch (position) {

            case 0 :

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        myPref.setValue("statistik" ,isChecked);
                    }
                });


                // Flipping the box fires the change listener, which saves the new state; the
                // setValue that follows writes the same value again.
                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBox.setChecked( !checkBox.isChecked() );
                        myPref.setValue("statistik" ,checkBox.isChecked());
                    }
                });

                // The saved state is applied after the listener is attached, so a saved true fires
                // the listener once and writes true back.
                checkBox.setChecked(myPref.getMarkerPref("statistik"));

                imageViewIcon.setImageDrawable(getBitmapDrawable("statistik"));

                break;

            // Cases 1 to 5 repeat case 0 step for step and differ only in the key string used by
            // the listener, the click handler, the restored state and the icon.
            case 1 :

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        myPref.setValue("lalin", isChecked);
                    }
                });

                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBox.setChecked(!checkBox.isChecked());
                        myPref.setValue("lalin", checkBox.isChecked());
                    }
                });

                checkBox.setChecked(myPref.getMarkerPref("lalin"));

                imageViewIcon.setImageDrawable(getBitmapDrawable("lalin"));

                break;

            case 2 :

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        myPref.setValue("bencana", isChecked);
                    }
                });

                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBox.setChecked(!checkBox.isChecked());
                        myPref.setValue("bencana", checkBox.isChecked());
                    }
                });

                checkBox.setChecked(myPref.getMarkerPref("bencana"));

                imageViewIcon.setImageDrawable(getBitmapDrawable("bencana"));

                break;

            case 3 :

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        myPref.setValue("umum", isChecked);
                    }
                });

                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBox.setChecked(!checkBox.isChecked());
                        myPref.setValue("umum", checkBox.isChecked());
                    }
                });

                checkBox.setChecked(myPref.getMarkerPref("umum"));

                imageViewIcon.setImageDrawable(getBitmapDrawable("umum"));

                break;

            case 4 :
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        myPref.setValue("cuaca", isChecked);
                    }
                });

                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBox.setChecked(!checkBox.isChecked());
                        myPref.setValue("cuaca", checkBox.isChecked());
                    }
                });

                checkBox.setChecked(myPref.getMarkerPref("cuaca"));

                imageViewIcon.setImageDrawable(getBitmapDrawable("cuaca"));

                break;

            case 5 :
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        myPref.setValue("emotion", isChecked);
                    }
                });

                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBox.setChecked(!checkBox.isChecked());
                        myPref.setValue("emotion", checkBox.isChecked());
                    }
                });

                checkBox.setChecked(myPref.getMarkerPref("emotion"));

                imageViewIcon.setImageDrawable(getBitmapDrawable("emotion"));

                break;

            default :
                break;

        }


        // The grey icon background is applied at every position, whether or not the switch set an
        // icon.
        imageViewIcon.setBackgroundColor(activity.getResources().getColor(R.color.grey_opaque));

        return vi;
    }

    /**
     * Maps a category key to a drawable id through IconSelector.getIconKejadian and loads it from
     * the activity's resources; if the id names no drawable, getDrawable throws.
     */
    private Drawable getBitmapDrawable(String mode) {
        int res = IconSelector.getIconKejadian(mode);

        Drawable drawable = activity.getResources().getDrawable(res);

        return drawable;
    }

}
