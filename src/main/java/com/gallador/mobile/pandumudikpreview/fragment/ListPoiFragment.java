/*
 * Lets the user pick a search origin, either a city from a database-backed autocomplete or the
 * device location obtained through the host activity, then pick a place category from a grid and
 * open ResultCariTempatActivity with both. The host calls initCity or init before the view is
 * built, since onCreateView reads mCity and mLastLocation. onAttach binds the host as the
 * listener, and onCreate opens the database that onCreateView and the autocomplete adapter read.
 * mCity and mLastLocation are the shared state: the focus, toggle and grid listeners read or reset
 * them, and a grid tap needs mLastLocation to be non-null.
 */
package com.gallador.mobile.pandumudikpreview.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ToggleButton;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.CityContract;
import com.gallador.db.contract.TempatContract;
import com.gallador.db.model.City;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.pandumudikpreview.OnListPoiFragmentInteractionListener;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.ResultCariTempatActivity;
import com.gallador.mobile.pandumudikpreview.adapter.LocationAdapter;
import com.gallador.mobile.pandumudikpreview.adapter.PoiListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ListPoiFragment extends Fragment {

    /**
     * Set in onAttach from the host activity; the toggle, the city-row tap and autocomplete picks
     * all call it, so they only work after attachment.
     */
    private OnListPoiFragmentInteractionListener mListener;

    private AppCompatAutoCompleteTextView mAutoComplete;
    private TempatLocationAdapter mLocationAdapter;
    private ToggleButton mToggleLocation;

    /**
     * The chosen city, or null when the origin is the device location or nothing is chosen; when
     * set, onCreateView derives mLastLocation from its centre coordinates.
     */
    private City mCity;
    /**
     * Coordinates sent with a search; a grid tap refuses to search while this is null.
     */
    private Location mLastLocation;

    private Context mContext;
    private SQLiteDatabase db;
    private TempatContract tempatContract;

    /**
     * Must run before onCreateView, which fills the text field and the coordinates from this city.
     */
    public void initCity(Context context, City city) {
        mContext = context;
        setCity(city);
    }

    /**
     * Starting location for the device-location path; if no city is set either, onCreateView shows
     * "Lokasi Sekitar" and checks the toggle when this is non-null.
     */
    public void init(Context context, Location location) {
        mContext = context;
        mLastLocation = location;
    }

    private void setCity(City city) {
        mCity = city;
    }

    public ListPoiFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_poi_list, container, false);

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);

        rootView.findViewById(R.id.layout_lokasi_berita).setOnClickListener(mChangeCity);

        mAutoComplete = (AppCompatAutoCompleteTextView) rootView.findViewById(R.id.lokasi_cari_tempat);

        mLocationAdapter = new TempatLocationAdapter(getActivity(), R.layout.list_item_locations);
        mAutoComplete.setAdapter(mLocationAdapter);
        mAutoComplete.setOnItemClickListener(new OnClickItemAutoCompleteLocation());

        // Gaining focus discards the current origin so the user starts a fresh city search;
        // unchecking the toggle here also runs its listener, which leaves the text empty because
        // mCity is now null.
        mAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mCity = null;
                    mLastLocation = null;
                    mAutoComplete.setText("");
                    mToggleLocation.setChecked(false);
                }
            }
        });

        // The field starts unfocusable, so focus and the reset above only happen after the user
        // taps it and the click listener below makes it focusable.
        mAutoComplete.setFocusable(false);
        mAutoComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAutoComplete.setFocusable(true);
                mAutoComplete.setFocusableInTouchMode(true);
            }
        });

        mToggleLocation = (ToggleButton) rootView.findViewById(R.id.toggleButton);

        if (mLastLocation == null)
            mToggleLocation.setChecked(false);

        // Checking asks the host for a device location; a null reply flips the toggle back off,
        // otherwise the location replaces any city. Unchecking restores the city name, or clears
        // the text when there is no city, but keeps mLastLocation.
        mToggleLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Location latLng = mListener.onLocationSelected();
                    if (latLng == null) {
                        mToggleLocation.setChecked(false);
                    } else {
                        mAutoComplete.setText("Lokasi Sekitar");
                        mCity = null;
                        mLastLocation = latLng;
                        imm.hideSoftInputFromWindow(mAutoComplete.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } else {
                    if (mCity == null) {
                        mAutoComplete.setText("");
                    } else
                        mAutoComplete.setText(mCity.getName());
                }
            }
        });

        // A null mCity makes getName throw, so the catch branch handles the no-city case; with a
        // city, its centre, parsed from strings, overwrites the coordinates, reusing an existing
        // Location or creating one with provider "NETWORK".
        try {
            mAutoComplete.setText(mCity.getName());

            if (mLastLocation == null) {
                mLastLocation = new Location("NETWORK");
            }

            mLastLocation.setLatitude(Double.parseDouble(mCity.getCenterLat()));
            mLastLocation.setLongitude(Double.parseDouble(mCity.getCenterLng()));
            mToggleLocation.setChecked(false);
        } catch (NullPointerException e) {
            mAutoComplete.setText("Lokasi Sekitar");
            if (mLastLocation != null) {
                mToggleLocation.setChecked(true);
            }
        }

        // Relies on db and tempatContract from onCreate, which the fragment lifecycle runs before
        // onCreateView.
        String[] myStringArray = tempatContract.getListTempatName(db);
        final ArrayList<HashMap<String, String>> menuList = new ArrayList<>();

        // Names containing "toilet umum" in any letter case are left out, so grid positions index
        // menuList, not the raw array; for names A, Toilet Umum, B the grid shows A at 0 and B at
        // 1.
        for (String aMyStringArray : myStringArray) {
            if (!aMyStringArray.toLowerCase().contains("toilet umum")) {
                HashMap<String, String> map = new HashMap<>();
                map.put("poi", aMyStringArray);
                menuList.add(map);
            }
        }

        PoiListAdapter poiListAdapter = new PoiListAdapter(getActivity(), menuList);

        GridView gridView = (GridView) rootView.findViewById(R.id.gridview_poi);
        gridView.setAdapter(poiListAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Without a city and without a device location there are no coordinates, so only a
                // prompt is shown.
                if (mLastLocation == null) {
                    new AlertDialog.Builder(getActivity(), R.style.DialogWindowTitle)
                            .setIcon(R.mipmap.ic_toolbar_petamudik)
                            .setMessage("Mohon pilih kota atau nyalakan GPS perangkat anda")
                            .setPositiveButton("OK", null)
                            .show();
                } else {
                    final Intent intent = new Intent(getActivity(), ResultCariTempatActivity.class);
                    final Bundle extra = new Bundle();
                    // Without a city only an empty city name is sent, and the province, city id
                    // and level keys are absent from the extras.
                    if (mCity == null) {
                        extra.putString("city", "");
                    } else {
                        extra.putString("province_id", mCity.getProvinceId());
                        extra.putString("city_id", mCity.getId());
                        extra.putString("city", mCity.getName());
                        extra.putString("level", mCity.getLevel()); // Level of city
                    }
                    // Coordinates travel as decimal strings built by string concatenation.
                    extra.putString("latitude", "" + mLastLocation.getLatitude());
                    extra.putString("longitude", "" + mLastLocation.getLongitude());
                    // i is the grid position, which matches menuList because the adapter was built
                    // from that same list.
                    extra.putString("category", menuList.get(i).get("poi"));
                    intent.putExtras(extra);
                    startActivity(intent);
                }
            }
        });

        // Keeps the keyboard closed when the view first appears.
        imm.hideSoftInputFromWindow(mAutoComplete.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here, before onCreateView, because the view setup and the autocomplete adapter
        // both read db.
        db = DatabaseHelper.getInstance(getActivity(), RegisterTable.getInstance().getContracts()).getWritableDatabase();
        tempatContract = new TempatContract();
    }

    /**
     * Tapping the location row only delegates to the host; mCity is not changed here.
     */
    private View.OnClickListener mChangeCity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.onSelectLocationButton();
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // mAutoComplete is null if the view was never created, so the keyboard is hidden only when
        // the field exists.
        if (mAutoComplete != null) {
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mAutoComplete.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time with a message
            // naming it, rather than on first use.
            mListener = (OnListPoiFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnListPoiFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Shows the picked city's name and hands the city to the host; mCity and mLastLocation are
     * left unchanged here.
     */
    private class OnClickItemAutoCompleteLocation implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            City location = mLocationAdapter.getLocation(i);
            mAutoComplete.setText(location.getName());
            mListener.onSelectLocation(location);
        }
    }

    /**
     * Supplies autocomplete suggestions by querying cities through CityContract on the fragment's
     * database.
     */
    private class TempatLocationAdapter extends LocationAdapter {

        public TempatLocationAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        protected ArrayList<City> getLocationAutoComplete(String cityName) {
            // A new contract per query; it reads the db opened in onCreate.
            CityContract cityContract = new CityContract();
            return cityContract.getListAllCity(db, cityName);
        }
    }
}
