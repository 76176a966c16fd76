/*
 * Keeps the shown names and their City rows in step. The Filter queries the database on its worker
 * thread through getLocationAutoComplete, and publishResults replaces both the name items and
 * mLocations on the UI thread. Because the two lists match, getLocation(position) maps a chosen
 * suggestion back to its City.
 */
package com.gallador.mobile.pandumudikpreview.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.CityContract;
import com.gallador.db.model.City;
import com.gallador.db.util.RegisterTable;

import java.util.ArrayList;

/**
 * Suggestions for a city search field: the names of the cities whose name matches what was typed.
 * By default the cities shown on the news; subclasses choose another list.
 */
public class LocationAdapter extends ArrayAdapter<String> {

    private final Context mContext;
    /**
     * Same order as the adapter's name items, so both share positions.
     */
    private ArrayList<City> mLocations = new ArrayList<City>();

    public LocationAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mContext = context;
    }

    /**
     * The position must come from the current suggestions; a position past the end makes get
     * throw.
     */
    public City getLocation(int position) {
        return mLocations.get(position);
    }

    /** Runs on the filter's worker thread. */
    protected ArrayList<City> getLocationAutoComplete(String input) {
        return new CityContract().getListCityIsShowedOnNews(DatabaseHelper.getInstance(mContext,
                RegisterTable.getInstance().getContracts()).getReadableDatabase(), input);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint leaves values null and count 0, which publishResults turns
                // into an empty list.
                if (constraint != null) {
                    ArrayList<City> locations = getLocationAutoComplete(constraint.toString());
                    results.values = locations;
                    results.count = locations.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mLocations = results.values != null ? (ArrayList<City>) results.values : new ArrayList<City>();
                // Off while the names are re-added, so the list is not redrawn for each name;
                // notifyDataSetChanged redraws once at the end.
                setNotifyOnChange(false);
                clear();
                for (City city : mLocations) {
                    add(city.getName());
                }
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The items are the names, so the field gets the city's name.
                return resultValue.toString();
            }
        };
    }
}
