/*
 * Lets the user pick a news location from a list of provinces and their cities, and passes the
 * pick to the host activity through OnFragmentInteractionListener.onClickCity. onAttach binds the
 * listener. onCreate opens the database and the timeline preferences file and restores the last
 * chosen location. onCreateView builds the two cards and an empty expandable list, and onStart
 * runs FetchLocationTask, which loads provinces from the database and swaps in a filled
 * LocationListAdapter. In news mode, picking a city row, a tapped province or the current-location
 * card writes the location's fields to the preferences file before calling the listener, and row
 * and province picks also store list positions used later to reselect and expand the group.
 */
package com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.CityContract;
import com.gallador.db.model.City;
import com.gallador.db.model.Province;
import com.gallador.db.model.Provinces;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.pandumudikpreview.R;

public class LokasiBeritaFragment extends Fragment
{
    private static final String TAG = LokasiBeritaFragment.class.getSimpleName();

    /**
     * These keys serve both as SharedPreferences keys and as Bundle keys in onCreate, so one set
     * of names describes a stored location in both places.
     */
    private static final String LOCATION_NAME = "com.gallador.mobile.pandumudikpreview.LOCATION_NAME";
    private static final String LOCATION_ID = "com.gallador.mobile.pandumudikpreview.LOCATION_ID";
    private static final String LOCATION_CENTERLAT = "com.gallador.mobile.pandumudikpreview.LOCATION_CENTERLAT";
    private static final String LOCATION_CENTERLNG = "com.gallador.mobile.pandumudikpreview.LOCATION_CENTERLNG";
    private static final String LOCATION_LEVEL = "com.gallador.mobile.pandumudikpreview.LOCATION_LEVEL";
    private static final String LOCATION_ISSHOWEDONNEWS = "com.gallador.mobile.pandumudikpreview.LOCATION_ISSHOWEDONNEWS";

    private int mGroupSelected = -1;

    /**
     * Read from the timeline preferences in onCreate and only logged in the shown code.
     */
    private static String sIdCity;
    /**
     * Application context captured in onAttach; FetchLocationTask uses it both as the adapter's
     * context and as the condition for querying at all.
     */
    private static Context sContext;
    private String mStringAllLocation;

    private View mCurrentLocation, mAllLocation;
    private ExpandableListView mExpandableListView;

    /**
     * setCity assigns both from the same argument, but in news mode onCreate replaces mCity with
     * the stored selection while mCurrentCity keeps the city given to newInstance.
     */
    private City mCity, mCurrentCity;
    private boolean mIsShowedOnNews;
    /**
     * Static because the static LocationListAdapter cannot reach instance fields yet its row click
     * handler writes here; it is assigned in onCreate, so every handler that edits it depends on
     * onCreate having run.
     */
    private static SharedPreferences sSpTimelineBerita;
    private SQLiteDatabase db;

    /**
     * Set by any group tap so the collapse listener treats the following collapse as a province
     * selection.
     */
    private boolean mIsGroupClicked = false;

    private OnFragmentInteractionListener mListener;
    /**
     * Assigned only in FetchLocationTask.onPostExecute; the collapse listener reads group data
     * through this field.
     */
    private LocationListAdapter mLocationListAdapter;

    /**
     * Leaves mIsShowedOnNews false, giving the plain picker: the current-location card is shown,
     * all cities are loaded and only the all-locations card writes to the timeline preferences.
     */
    public static LokasiBeritaFragment newInstance( City city )
    {
        LokasiBeritaFragment fragment = new LokasiBeritaFragment();

        fragment.setCity( city );

        return fragment;
    }

    /**
     * News-mode variant when isShowedOnNews is true: the all-locations card replaces the
     * current-location card, only news cities load, and selections are persisted and restored.
     */
    public static LokasiBeritaFragment newInstance( City city, boolean isShowedOnNews )
    {
        LokasiBeritaFragment fragment = new LokasiBeritaFragment();

        fragment.setCity( city );
        fragment.setIsShowedOnNews( isShowedOnNews );

        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment; callers
     * should use newInstance so the city and mode are set.
     */
    public LokasiBeritaFragment()
    {

    }

    private void setCity( City city )
    {
        mCity = city;

        mCurrentCity = city;
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

    }

    @Override
    public void onStop()
    {
        SharedPreferences.Editor editorTimeline = sSpTimelineBerita.edit();

        if( mIsShowedOnNews )
        {

        }

        super.onStop();
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // The database handle is opened here, before onStart, because FetchLocationTask queries it
        // in the background.
        db = DatabaseHelper.getInstance( getActivity(), RegisterTable.getInstance()
                .getContracts() ).getWritableDatabase();

        mStringAllLocation = getString( R.string.all_location );

        // Opened before any click handler or onPostExecute reads or edits it, since all of them go
        // through this static field.
        sSpTimelineBerita = getActivity().getSharedPreferences( "pref_name_timeline_berita", Context.MODE_PRIVATE );
        if( mIsShowedOnNews )
        {
            // A saved state Bundle, when present, takes priority over the stored preferences as
            // the source of the restored location.
            if( savedInstanceState != null )
            {
                String name = savedInstanceState.getString( LOCATION_NAME );
                String id = savedInstanceState.getString( LOCATION_ID );
                String centerLat = savedInstanceState.getString( LOCATION_CENTERLAT );
                String centerLng = savedInstanceState.getString( LOCATION_CENTERLNG );
                String level = savedInstanceState.getString( LOCATION_LEVEL );
                boolean isShowedOnNews = savedInstanceState.getBoolean( LOCATION_ISSHOWEDONNEWS );

                mCity = new City( name, id, centerLat, centerLng, level, isShowedOnNews );
            }
            else
            {
                // With nothing stored yet, this yields a City named "Indonesia" with id "0", both
                // coordinates "0", a null level and isShowedOnNews false.
                String name = sSpTimelineBerita.getString( LOCATION_NAME, "Indonesia" );
                String id = sSpTimelineBerita.getString( LOCATION_ID, "0" );
                String centerLat = sSpTimelineBerita.getString( LOCATION_CENTERLAT, "0" );
                String centerLng = sSpTimelineBerita.getString( LOCATION_CENTERLNG, "0" );
                String level = sSpTimelineBerita.getString( LOCATION_LEVEL, null );
                boolean isShowedOnNews = sSpTimelineBerita.getBoolean( LOCATION_ISSHOWEDONNEWS, false );

                mCity = new City( name, id, centerLat, centerLng, level, isShowedOnNews );
            }
        }

        // Logged for diagnostics only.
        sIdCity = sSpTimelineBerita.getString( "pref_key_timeline_berita_id_city",
                null );
        Log.d( TAG, "Id city:" + sIdCity );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.fragment_lokasi_berita, container, false );

        mCurrentLocation = view.findViewById( R.id.cardViewCurrentLocation );
        // The current-location card reports mCurrentCity; the all-locations card below reports the
        // whole country placeholder.
        mCurrentLocation.setOnClickListener( mOnSelectCity );

        mAllLocation = view.findViewById( R.id.cardViewAllLocation );
        mAllLocation.setOnClickListener( mOnSelectAll );

        TextView textView = (TextView) view.findViewById( R.id.textViewCurrentLocation );

        // When no city was given, mCity is null, getName throws, and the label falls back to
        // "Pilih lokasi".
        try
        {
            textView.setText( "Lokasi sekarang : " + mCity.getName() );
        }
        catch( NullPointerException e )
        {
            textView.setText( "Pilih lokasi" );
        }

        mExpandableListView = (ExpandableListView) view.findViewById( R.id.expandableListLocation );

        // Empty placeholder so the list has an adapter until FetchLocationTask delivers the real
        // provinces.
        Provinces provinces = new Provinces();

        // This placeholder adapter is not kept in mLocationListAdapter; that field is set only
        // once the task finishes.
        LocationListAdapter listAdapter = new LocationListAdapter(
                getActivity().getApplicationContext(),
                provinces, mListener, mIsShowedOnNews );

        mExpandableListView.setAdapter( listAdapter );

        mExpandableListView.setOnGroupClickListener( new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick( ExpandableListView parent, View v, int groupPosition, long id )
            {
                Log.d( TAG, "onGroupClick groupPosition:" + groupPosition + " id:" + id );
                mIsGroupClicked = true;


                // Returning false lets ExpandableListView perform its normal expand or collapse,
                // so the collapse listener below still fires.
                return false;
            }
        } );

        mExpandableListView.setOnGroupCollapseListener( new ExpandableListView.OnGroupCollapseListener()
        {
            @Override
            public void onGroupCollapse( int groupPosition )
            {
                // Only a collapse that follows a group tap is taken as choosing the province
                // itself.
                if( mIsGroupClicked )
                {
                    if( mLocationListAdapter.getGroup( groupPosition ) != null )
                    {
                        String name = mLocationListAdapter.getGroup( groupPosition ).getName();
                        String id = mLocationListAdapter.getGroup( groupPosition ).getId();
                        String lat = mLocationListAdapter.getGroup( groupPosition ).getCenterLat();
                        String lng = mLocationListAdapter.getGroup( groupPosition ).getCenterLng();
                        String level = mLocationListAdapter.getGroup( groupPosition ).getLevel();
                        boolean isShowedOnNews = mLocationListAdapter.getGroup( groupPosition ).isShowedOnNews();

                        // The province is reported as a City built from the same six fields, so
                        // the listener handles province and city picks alike.
                        City city = new City( name, id, lat, lng, level, isShowedOnNews );

                        if( mIsShowedOnNews )
                        {
                            SharedPreferences.Editor edit = sSpTimelineBerita.edit();

                            // Child -1 marks a province-level pick, so onPostExecute later scrolls
                            // to this group without expanding it.
                            edit.putInt( "pref_key_timeline_berita_id_city_group", groupPosition )
                                    .putInt( "pref_key_timeline_berita_id_city_child", -1 );

                            edit.putString( LOCATION_NAME, city.getName() );
                            edit.putString( LOCATION_ID, city.getId() );
                            edit.putString( LOCATION_CENTERLAT, city.getCenterLat() );
                            edit.putString( LOCATION_CENTERLNG, city.getCenterLng() );
                            edit.putString( LOCATION_LEVEL, city.getLevel() );
                            edit.putBoolean( LOCATION_ISSHOWEDONNEWS, city.isShowedOnNews() );

                            // commit writes before onClickCity runs, so the host sees the new
                            // location if it reads the same preferences file.
                            edit.commit();
                        }

                        mListener.onClickCity( city );
                    }
                }
            }
        } );

        mExpandableListView.setOnGroupExpandListener( new ExpandableListView.OnGroupExpandListener()
        {
            @Override
            public void onGroupExpand( int groupPosition )
            {
            }
        } );

        // News mode offers the all-locations choice instead of the current city; plain mode does
        // the reverse.
        if( mIsShowedOnNews )
        {
            mCurrentLocation.setVisibility( View.GONE );
            mAllLocation.setVisibility( View.VISIBLE );
        }
        else
        {
            mCurrentLocation.setVisibility( View.VISIBLE );
            mAllLocation.setVisibility( View.GONE );
        }

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The provinces come from the local database, so the task runs whether or not a
        // connection is reported.
        if( getActivity() != null )
        {
            // Runs on every onStart, so returning to the fragment reloads the list from the
            // database and reapplies the stored selection.
            new FetchLocationTask().execute();
        }
    }

    @Override
    public void onAttach( Activity activity )
    {
        super.onAttach( activity );

        // The application context is kept rather than the activity, so the static field does not
        // hold the activity itself.
        sContext = activity.getApplicationContext();

        try
        {
            // The host must implement the interface; otherwise attaching fails at once with a
            // ClassCastException naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        }
        catch( ClassCastException e )
        {
            throw new ClassCastException( activity.toString() + " must implement OnListPoiFragmentInteractionListener" );
        }


    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Cleared so nothing calls back into a detached activity through this field.
        mListener = null;
    }

    private void setIsShowedOnNews( boolean isShowedOnNews )
    {
        mIsShowedOnNews = isShowedOnNews;
    }

    /**
     * Reports mCurrentCity, the city given to newInstance, not the location restored into mCity in
     * onCreate.
     */
    private View.OnClickListener mOnSelectCity = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            if( mIsShowedOnNews )
            {
                SharedPreferences.Editor editorTimeline = sSpTimelineBerita.edit();

                editorTimeline.putString( LOCATION_NAME, mCurrentCity.getName() );
                editorTimeline.putString( LOCATION_ID, mCurrentCity.getId() );
                editorTimeline.putString( LOCATION_CENTERLAT, mCurrentCity.getCenterLat() );
                editorTimeline.putString( LOCATION_CENTERLNG, mCurrentCity.getCenterLng() );
                editorTimeline.putString( LOCATION_LEVEL, mCurrentCity.getLevel() );
                editorTimeline.putBoolean( LOCATION_ISSHOWEDONNEWS, mCurrentCity.isShowedOnNews() );

                editorTimeline.commit();

                mListener.onClickCity( mCurrentCity );
            }
            else
            {
                mListener.onClickCity( mCurrentCity );
            }
        }
    };

    private View.OnClickListener mOnSelectAll = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            // The placeholder for all of Indonesia: the localized all-locations label, id "0",
            // coordinates "0" and "0", a null level and the news flag true, stored and reported as
            // one City.
            String name = mStringAllLocation;
            String id = "0";
            String centerLat = "0";
            String centerLng = "0";
            String level = null;
            boolean isShowedOnNews = true;

            SharedPreferences.Editor editorTimeline = sSpTimelineBerita.edit();

            editorTimeline.putString( LOCATION_NAME, name );
            editorTimeline.putString( LOCATION_ID, id );
            editorTimeline.putString( LOCATION_CENTERLAT, centerLat );
            editorTimeline.putString( LOCATION_CENTERLNG, centerLng );
            editorTimeline.putString( LOCATION_LEVEL, level );
            // Written in both modes, unlike the other selection paths; the stored group and child
            // positions are left unchanged.
            editorTimeline.putBoolean( LOCATION_ISSHOWEDONNEWS, isShowedOnNews );

            editorTimeline.commit();

            mListener.onClickCity( new City( name, id, centerLat, centerLng, level, isShowedOnNews ) );
        }
    };

    /**
     * Loads provinces with their cities off the main thread, then installs the adapter and
     * restores the stored selection on the main thread.
     */
    private class FetchLocationTask extends AsyncTask<Void, Void, Provinces>
    {
        private final String mTag = FetchLocationTask.class.getSimpleName();

        String dummyData = "[{\"provinsi\":\"Jawa Barat\",\"kota\":[{\"kota\":\"Bandung\"},{\"kota\":\"Bogor\"},{\"kota\":\"Karawang\"}]},{\"provinsi\":\"Jawa Tengah\",\"kota\":[{\"kota\":\"Cilacap\"},{\"kota\":\"Pekalongan\"},{\"kota\":\"Purbalingga\"}]}]";

        @Override
        protected Provinces doInBackground( Void... params )
        {
            // Without a context, null is returned and onPostExecute does nothing, leaving the
            // empty placeholder list.
            if( sContext != null )
            {
                CityContract cityContract = new CityContract();
                // News mode queries only cities flagged for news; plain mode queries every city.
                return mIsShowedOnNews ? cityContract.getListCityIsShowedOnNews( db ) : cityContract.getAllListCity( db );
            }
            else
            {
                return null;
            }
        }

        @Override
        protected void onPostExecute( Provinces provinces )
        {
            if( provinces != null )
            {
                try
                {
                    // The fragment's listener and mode are handed to the adapter because it is a
                    // static class and cannot reach them itself.
                    mLocationListAdapter = new LocationListAdapter( sContext,
                            provinces, mListener, mIsShowedOnNews );
                }
                catch( NullPointerException e )
                {

                }

                if( mLocationListAdapter != null )
                {
                    mExpandableListView.setAdapter( mLocationListAdapter );
                }

                // Outside news mode both stay -1, so no stored selection is restored.
                int group = -1;
                int child = -1;

                if( mIsShowedOnNews )
                {
                    // For example, after tapping the fifth city in the third province the stored
                    // values are group 2 and child 4, so the list scrolls to group 2 and expands
                    // it; after a province pick child is -1 and the group stays collapsed.
                    group = sSpTimelineBerita.getInt( "pref_key_timeline_berita_id_city_group", 0 );
                    child = sSpTimelineBerita.getInt( "pref_key_timeline_berita_id_city_child", -1 );
                }

                mExpandableListView.setSelection( group );

                if( child != -1 )
                {
                    mExpandableListView.expandGroup( group );
                }
            }
        }
    }

    /**
     * Static nested class, so it reaches only static members of the fragment, such as TAG, the key
     * constants and sSpTimelineBerita, and gets everything else through its constructor.
     */
    private static class LocationListAdapter extends BaseExpandableListAdapter
    {
        private Provinces mProvinces;

        private Context mContext;
        private OnFragmentInteractionListener mListener;
        /**
         * Slide-in animation from the support library, applied to every group and child row each
         * time it is bound.
         */
        private int mAnimation = R.anim.abc_slide_in_bottom;

        private boolean mIsShowedOnNews;

        private LocationListAdapter( Context context, Provinces provinces, OnFragmentInteractionListener listener,
                                     boolean isShowedOnNews )
        {
            mContext = context;
            mProvinces = provinces;
            mListener = listener;

            mIsShowedOnNews = isShowedOnNews;
        }

        @Override
        public int getGroupCount()
        {
            // One group per province.
            return mProvinces.getProvinces().size();
        }

        @Override
        public int getChildrenCount( int groupPosition )
        {
            // Counting zero children when getGroup returns null keeps an empty province list from
            // being indexed.
            return getGroup( groupPosition ) != null ? getGroup( groupPosition ).getCities().size() : 0;
        }

        @Override
        public Province getGroup( int groupPosition )
        {
            // Returns null when there are no provinces, otherwise the element at that position
            // cast to Province.
            return mProvinces.getProvinces().size() != 0 ? (Province) mProvinces.getProvinces().get( groupPosition ) : null;
        }

        @Override
        public City getChild( int groupPosition, int childPosition )
        {
            City myCity = null;

            if( getGroup( groupPosition ) != null )
            {
                myCity = (City) getGroup( groupPosition ).getCities().get( childPosition );
            }

            return myCity;
        }

        @Override
        public long getGroupId( int groupPosition )
        {
            // Ids are just positions, which is why hasStableIds reports false.
            return groupPosition;
        }

        @Override
        public long getChildId( int groupPosition, int childPosition )
        {
            return childPosition;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent )
        {
            // View holder pattern: a new row is inflated and tagged with its holder once, and
            // recycled rows reuse the tagged TextView.
            if( convertView == null )
            {
                LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

                ViewHolderGroup viewHolderGroup = new ViewHolderGroup();

                convertView = infalInflater.inflate( R.layout.list_group_lokasi, null );
                viewHolderGroup.textProvince = (TextView) convertView.findViewById( R.id.textViewProvince );

                convertView.setTag( viewHolderGroup );
            }

            ViewHolderGroup viewHolderGroup = (ViewHolderGroup) convertView.getTag();

            if( getGroup( groupPosition ) != null )
                viewHolderGroup.textProvince.setText( getGroup( groupPosition ).getName() );

            convertView.setAnimation( AnimationUtils.loadAnimation( mContext, mAnimation ) );
            return convertView;
        }

        @Override
        public View getChildView( final int groupPosition, final int childPosition,
                                  boolean isLastChild, View convertView, ViewGroup parent )
        {
            if( convertView == null )
            {
                LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                convertView = infalInflater.inflate( R.layout.list_child_lokasi, null );

                ViewHolderChild viewHolderChild = new ViewHolderChild();
                viewHolderChild.textCity = (TextView) convertView.findViewById( R.id.textViewCity );

                convertView.setTag( viewHolderChild );
            }

            ViewHolderChild viewHolderChild = (ViewHolderChild) convertView.getTag();

            // Text and click listener are bound only when a city exists at this position.
            final City city = getChild( groupPosition, childPosition );
            if( city != null )
            {
                viewHolderChild.textCity.setText( city.getName() );

                // A fresh listener is set on every bind, so the captured positions and city always
                // match the row currently shown in this recycled view.
                convertView.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        Log.d( TAG, "groupPosition:" + groupPosition + " childposition:" + childPosition );
                        if( mIsShowedOnNews )
                        {
                            SharedPreferences.Editor edit = sSpTimelineBerita.edit();

                            // Storing both positions lets onPostExecute scroll to the group and
                            // expand it on the next load.
                            edit.putInt( "pref_key_timeline_berita_id_city_group", groupPosition )
                                    .putInt( "pref_key_timeline_berita_id_city_child", childPosition );

                            edit.putString( LOCATION_NAME, city.getName() );
                            edit.putString( LOCATION_ID, city.getId() );
                            edit.putString( LOCATION_CENTERLAT, city.getCenterLat() );
                            edit.putString( LOCATION_CENTERLNG, city.getCenterLng() );
                            edit.putString( LOCATION_LEVEL, city.getLevel() );
                            edit.putBoolean( LOCATION_ISSHOWEDONNEWS, city.isShowedOnNews() );

                            edit.commit();
                        }

                        mListener.onClickCity( city );
                    }
                } );
            }

            convertView.setAnimation( AnimationUtils.loadAnimation( mContext, mAnimation ) );

            return convertView;
        }

        @Override
        public boolean isChildSelectable( int groupPosition, int childPosition )
        {
            // Children must be selectable for row clicks to reach the listener set in
            // getChildView.
            return true;
        }

        static class ViewHolderGroup
        {
            public TextView textProvince;
        }

        static class ViewHolderChild
        {
            public TextView textCity;
        }
    }

    /**
     * Implemented by the host activity, which receives each chosen province, city or all-locations
     * placeholder as a City.
     */
    public interface OnFragmentInteractionListener
    {
        public void onClickCity( City city );
    }

}
