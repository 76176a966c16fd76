/*
 * Builds the rows of a map legend in which each row toggles one marker preference. Position 0 is a
 * route row stored under the key jalur, and position 1 is a sponsor row stored under sponsor.
 * Every later position is a point-of-interest row whose label and key are the poi_name of that
 * data entry. Each row's checkbox saves its state to MarkerPreference when it changes, tapping
 * anywhere on the row flips the box, and the box starts from the state saved under the same key.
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

public class LegendaInformationAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Only entries from position 2 onward are read, for poi_name; the first two entries still
     * count toward getCount, but their contents are not used.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * The inflater belongs to this adapter instance.
     */
    private LayoutInflater inflater = null;

    public LegendaInformationAdapter(Activity act, ArrayList<HashMap<String, String>> d) {
        activity = act;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // preferences
        final MarkerPreference myPref = new MarkerPreference(activity.getApplicationContext());

        // Every branch below replaces vi with a fresh inflation, so convertView is never reused,
        // and each call attaches new listeners.
        View vi = convertView;

        if (position == 0) {

            vi = inflater.inflate(R.layout.adapter_legenda_jalur, null);

            final CheckBox checkBox = (CheckBox) vi.findViewById(R.id.checkbox_legenda_jalur);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    myPref.setValue("jalur", isChecked );
                }
            });

            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping the box already fires the change listener, which saves the new
                    // state; the setValue that follows writes the same value a second time.
                    checkBox.setChecked(!checkBox.isChecked());
                    myPref.setValue("jalur", checkBox.isChecked());
                }
            });

            // The saved state is applied after the listener is attached, so a saved true fires the
            // listener once and writes true back.
            checkBox.setChecked(myPref.getMarkerPref("jalur"));

        } else if ( position == 1 ) {

            vi = inflater.inflate(R.layout.adapter_lagenda_poi, null);

            final CheckBox checkBox = (CheckBox) vi.findViewById(R.id.checkbox_legenda_poi);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    myPref.setValue("sponsor", isChecked);
                }
            });

            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                    myPref.setValue("sponsor", checkBox.isChecked());
                }
            });

            checkBox.setChecked(myPref.getMarkerPref("sponsor"));

            TextView textViewTitle = (TextView) vi.findViewById(R.id.textview_legenda_poi);
            textViewTitle.setText("Sponsor");

            ImageView imageViewIcon = (ImageView) vi.findViewById(R.id.imageview_icon_legenda_poi);
            imageViewIcon.setBackgroundColor(activity.getResources().getColor(R.color.grey_opaque));

            // The sponsor row's icon is found by the same sponsor key that stores its preference.
            imageViewIcon.setImageDrawable(getBitmapDrawable("sponsor"));

        } else {

            vi = inflater.inflate(R.layout.adapter_lagenda_poi, null);

            ImageView imageViewIcon = (ImageView) vi.findViewById(R.id.imageview_icon_legenda_poi);
            // Only point-of-interest rows get the 2-pixel padding around the icon.
            imageViewIcon.setPadding(2, 2, 2, 2);

            TextView textViewTitle = (TextView) vi.findViewById(R.id.textview_legenda_poi);

            // An entry without poi_name yields null here, and that null is then used as both the
            // label and the preference key.
            final String poiName = data.get(position).get("poi_name");

            textViewTitle.setText(poiName);

            final CheckBox checkBox = (CheckBox) vi.findViewById(R.id.checkbox_legenda_poi);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    myPref.setValue(poiName, isChecked);
                }
            });

            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                    myPref.setValue(poiName, checkBox.isChecked());
                }
            });

            // As in the first two rows, the state is restored after the listener is attached, so a
            // saved true writes itself back once.
            checkBox.setChecked(myPref.getMarkerPref(poiName));

            imageViewIcon.setBackgroundColor(activity.getResources().getColor(R.color.grey_opaque));

            imageViewIcon.setImageDrawable(getBitmapDrawable(poiName));
        }
        


        return vi;
    }


    /**
     * Resolves a legend key to a drawable id through IconSelector.getIconInformation and loads it
     * from the activity's resources; if the id names no drawable, getDrawable throws.
     */
    private Drawable getBitmapDrawable(String mode) {
        int res = IconSelector.getIconInformation(mode);

        Drawable drawable = activity.getResources().getDrawable(res);

        return drawable;
    }

}
