/*
 * Shows a scrolling timeline of news items of one kind, chosen by the action string stored in the
 * fragment arguments, and lets the user share an item. onStart calls loadAll, which hands this
 * fragment to a helper thread; handleMessage then gets a list of Information rows from the temp
 * tables, saves the reported times of the first and last rows as paging cursors in shared
 * preferences, and runs FetchNewsList to build a filtered NewsList for the adapter. When that list
 * is empty, or when the user pulls to refresh, loadDataVolley sends a paged request built from
 * those cursors. SaveInfo writes the parsed rows into the temp tables and calls loadAll again, so
 * new data always reaches the screen through the same handleMessage path.
 */
package com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.library21.custom.SwipeRefreshLayoutBottom;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.InformationMediaTempContract;
import com.gallador.db.contract.InformationTempContract;
import com.gallador.db.model.City;
import com.gallador.db.model.Information;
import com.gallador.db.model.InformationMedia;
import com.gallador.db.model.UserAvatar;
import com.gallador.db.util.RegisterTable;
import com.gallador.login.session.Session;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.adapter.BeritaTimelineAdapter;
import com.gallador.mobile.pandumudikpreview.adapter.MenuItemBeritaAdapter;
import com.gallador.mobile.pandumudikpreview.constant.Category;
import com.gallador.mobile.pandumudikpreview.constant.PetaMudikAction;
import com.gallador.mobile.pandumudikpreview.constant.PetaMudikMessage;
import com.gallador.mobile.pandumudikpreview.ui.EmptyRecyclerView;
import com.gallador.mobile.pandumudikpreview.util.Commercial;
import com.gallador.mobile.pandumudikpreview.util.Connection;
import com.gallador.mobile.pandumudikpreview.util.HelperViewMoreBeritaThread;
import com.gallador.mobile.pandumudikpreview.util.ImageFetcher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list adapter's callback, the popup menu's callback, the Handler.Callback for loaded
 * lists and share text, and the refresh listener for all three swipe layouts.
 */
public class ViewBeritaListFragment extends Fragment implements
		BeritaTimelineAdapter.OnInteractionAdapterListener,
		MenuItemBeritaAdapter.OnInteractionAdapterListener, Handler.Callback,
		PetaMudikAction.ViewTimelineAction, PetaMudikMessage.ViewTimelineMessage,
		SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayoutBottom.OnRefreshListener {

	private static final String TAG = ViewBeritaListFragment.class
			.getSimpleName();

	private static final String LOCATION = "location_dialog";
	private static final String LOCATION_ID = "com.gallador.mobile.pandumudikpreview.LOCATION_ID";
	private static final String LOCATION_NAME = "com.gallador.mobile.pandumudikpreview.LOCATION_NAME";
	private static final String LOCATION_LEVEL = "com.gallador.mobile.pandumudikpreview.LOCATION_LEVEL";
	private static final String LOCATION_CENTERLAT = "com.gallador.mobile.pandumudikpreview.LOCATION_CENTERLAT";
	private static final String LOCATION_CENTERLNG = "com.gallador.mobile.pandumudikpreview.LOCATION_CENTERLNG";
	private static final String LOCATION_ISSHOWEDONNEWS = "com.gallador.mobile.pandumudikpreview.LOCATION_ISSHOWEDONNEWS";
	private static final String CATEGORY = "category_dialog";

	/**
	 * Static JSON arrays whose objects each carry username, picture, content and time fields.
	 */
	public static final String DUMMY_METROTVNEWSCOM = "[{\"username\":\"metrotvnews.com\",\"picture\":\"https://pbs.twimg.com/profile_images/546145104121970688/dun9Psbx_400x400.png\",\"content\":\"Hujan deras mengakibatkan banjir di sejumlah ruas jalan di Bandung, Jawa Barat, Minggu (25/1/2015).. Arus lalu lintas dalam kota macet total. http://news.metrotvnews.com/read/2015/01/25/349698/bandung-banjir-arus-lalu-lintas-pun-macet-total\",\"time\":\"25/1/2015\"},"
			+ "{\"username\":\"metrotvnews.com\",\"picture\":\"https://pbs.twimg.com/profile_images/546145104121970688/dun9Psbx_400x400.png\",\"content\":\"Kabupaten Sumedang, Jawa Barat, kebanjiran usai diterjang hujan terus-menerus selama lima jam. Salah satu titik yang tergenang adalah Jalan Raya Bandung-Garut depan Pabrik Kahatex. Akibatnya, arus lalu lintas dari Bandung menuju Garut macet total.\",\"time\":\"18 Desember 2014\"}]";
	public static final String DUMMY_NTMC_POLRI = "[{\"username\":\"NTMC POLRI\",\"picture\":\"https://pbs.twimg.com/profile_images/575842528978579456/pHqsbOnh_400x400.jpeg\",\"content\":\"12.55 Wib Tol  Pd Indah - Fatmawati PADAT, kepadatan vol lalin. Menjelang Cikunir dari arah TMII PADAT\",\"time\":\"4h\"},"
			+ "{\"username\":\"NTMC POLRI\",\"picture\":\"https://pbs.twimg.com/profile_images/575842528978579456/pHqsbOnh_400x400.jpeg\",\"content\":\"12.54 Wib Situasi arus lalin simpang pancoran lalin terpantau ramai namun masih lancar cuaca cerah\",\"time\":\"4h\"},"
			+ "{\"username\":\"NTMC POLRI\",\"picture\":\"https://pbs.twimg.com/profile_images/575842528978579456/pHqsbOnh_400x400.jpeg\",\"content\":\"12.53 Wib Situasi arus lalin  Cibubur - Bogor - Ciawi LANCAR.\",\"time\":\"4h\"},"
			+ "{\"username\":\"NTMC POLRI\",\"picture\":\"https://pbs.twimg.com/profile_images/575842528978579456/pHqsbOnh_400x400.jpeg\",\"content\":\"12.49 Wib Terpantau situasi arus lalin ps minggu lalin ramai namun masih lancar cuaca cerah\",\"time\":\"4h\"}]";
	public static final String DUMMY_TWITTER = "[{\"username\":\"All About Bandung @infobdg\",\"picture\":\"https://pbs.twimg.com/profile_images/571720118447505408/evd3VWUe_400x400.png\",\"content\":\"#cuacaBDG 16.14 : Jalan suci hujan deraass! pic.twitter.com/XZtVoQMfDt | @pengguna_a\",\"time\":\"39s\"},"
			+ "{\"username\":\"All About Bandung @infobdg\",\"picture\":\"https://pbs.twimg.com/profile_images/571720118447505408/evd3VWUe_400x400.png\",\"content\":\"#cuacaBDG 16.15 : Di Jl Braga pendek sdh hujan, langit mendung lalin masih lancar  | @pengguna_b\",\"time\":\"3m\"},"
			+ "{\"username\":\"All About Bandung @infobdg\",\"picture\":\"https://pbs.twimg.com/profile_images/571720118447505408/evd3VWUe_400x400.png\",\"content\":\"#cuacaBDG 16.13 : Cibiru hujan besaaar | @pengguna_c \",\"time\":\"7m\"},"
			+ "{\"username\":\"All About Bandung @infobdg\",\"picture\":\"https://pbs.twimg.com/profile_images/571720118447505408/evd3VWUe_400x400.png\",\"content\":\"#cuacaBDG 15.45 : Wilayah holis dan sekitarnya tos mendung!  | @pengguna_d\",\"time\":\"34m\"}]";

	// constant intent action
	public static final String ACTION_VIEW_BERBAGI_INFO = "com.gallador.pandumudikpreview.VIEW_BERBAGI_INFO";
	public static final String ACTION_VIEW_TWITTER = "com.gallador.pandumudikpreview.VIEW_TWITTER";
	public static final String ACTION_VIEW_PETAMUDIK = "com.gallador.pandumudikpreview.VIEW_PETAMUDIK";
	public static final String ACTION_VIEW_BERITA = "com.gallador.pandumudikpreview.VIEW_BERITA";
	/**
	 * Argument key holding one of the ACTION_VIEW_ values, which picks the title, the type request
	 * parameter and the NewsList filter code. When the arguments or this key are missing, the
	 * comparisons in onCreate, loadDataVolley and FetchNewsList throw and are caught, so that step
	 * is skipped.
	 */
	public static final String KEY_ACTION = "action_view";

	// navigating view get
	static final int GET_TOP = 1, GET_DOWN = 2;

	// params
	private boolean loadingMore = false;
	private String device_id;

	// database activity
	private SQLiteDatabase db;

	// shared pref
	private SharedPreferences sp_berita_timeline;

	/**
	 * Paging cursors read from shared preferences at the start of each loadDataVolley call and
	 * then widened before they go into the request.
	 */
	private String mMax_id = "";
	private String mSince_id = "";
	private int mDirection;

	private int visibleItemCount; // Number of items being displayed on screen
	private int totalItemCount; // Total number of items in the dataset
	private int pastVisiblesItems; // The items that are
									// scrolled-by/out-of-view

	private TextView mEmptyTextView;
	private EmptyRecyclerView recyclerView;
	private LinearLayoutManager mLayoutManager;
	private SwipeRefreshLayout swipeContent;
	private SwipeRefreshLayoutBottom swipeContentBottom;
	private SwipeRefreshLayout swipeEmpty;

	/**
	 * Latest list delivered to handleMessage. The response and error listeners check its size, not
	 * the response, to choose between resetting the swipe layouts and showing the empty text.
	 */
	private ArrayList<Information> mBeritaListInformation;

	// adapter
	private BeritaTimelineAdapter mBeritaTimelineAdapter;

	// interaction container
	private BeritaTimelineAdapter.OnInteractionAdapterListener mOnShowMenuListener;
	/**
	 * Host activity callbacks; set in onAttach and cleared in onDetach, so every use checks for
	 * null first.
	 */
	private OnFragmentInteractionListener mListener;
	/**
	 * Popup created by shareContent; onStart dismisses it so it does not stay open after the
	 * fragment returns.
	 */
	private ListPopupWindow mListPopupWindow;

	// image loaders
	private ImageFetcher mImageFetcher;
	/**
	 * Second image loader that shows the content_picture drawable as its placeholder; this one is
	 * passed to the timeline adapter.
	 */
	private ImageFetcher mImageFetcherBerita;

	/**
	 * Writes the action into the caller's Bundle and uses that same Bundle as the arguments. The
	 * city goes into a field, and lat and lng stay 0.0, so requests send "0.0" for both.
	 */
	public static ViewBeritaListFragment newInstance(Bundle params,
			String intentFilter, City mCity) {
		ViewBeritaListFragment fragment = new ViewBeritaListFragment();
		params.putString(KEY_ACTION, intentFilter);
		fragment.setArguments(params);
		fragment.setCity(mCity);
		return fragment;
	}

	/**
	 * Same as the other overload, but also stores the coordinates that loadDataVolley sends as the
	 * lat and lng parameters.
	 */
	public static ViewBeritaListFragment newInstance(Bundle params,
			String intentFilter, City mCity, double lat, double lng) {
		ViewBeritaListFragment fragment = new ViewBeritaListFragment();
		params.putString(KEY_ACTION, intentFilter);
		fragment.setArguments(params);
		fragment.setCity(mCity);
		fragment.setLat(lat);
		fragment.setLng(lng);
		return fragment;
	}

	View view;

	/**
	 * Scroll position from the list listener. onRefresh reads mFirstVisibleItem to tell a pull at
	 * the top from one at the end.
	 */
	private int mFirstVisibleItem, mScrollState, mTotalItemCount;

	private ListView mListView;
	private BeritaTimelineAdapter.NewsList mNewsList;
	private City mCity;
	private double mLat, mLng;

	private void setLat(double lat) {
		mLat = lat;
	}

	private void setLng(double lng) {
		mLng = lng;
	}

	private void setCity(City mCity) {
		this.mCity = mCity;
	}

	/**
	 * The host hides its refresh action only when a city is set and the device is connected. With
	 * no city or no connection it shows the action, so the user can retry by hand.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (mCity != null
				&& Connection.isConnected(getActivity().getApplicationContext())) {
			if (mListener != null) {
				mListener.hideRefreshMenu();
			}
		} else {
			if (mListener != null) {
				mListener.showRefreshMenu();
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * A manual refresh always asks for newer items (GET_TOP), then asks the host to hide the
	 * refresh action again.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {
			Log.d(TAG, "onOptionsItemSelected:action_refresh");
			loadDataVolley(GET_TOP);
			if (mListener != null) {
				mListener.hideRefreshMenu();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Cleared in onStart and set in onStop; it keeps the share chooser from opening while the
	 * fragment is stopped. Because it is static, every instance of this fragment shares it.
	 */
	private static boolean sIsStoped = false;

	@Override
	public void onStop() {
		super.onStop();
		sIsStoped = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// SaveInfo writes to this handle from a background task, so it is opened once here for the
		// fragment's whole life.
		db = DatabaseHelper.getInstance(getActivity(),
				RegisterTable.getInstance().getContracts())
				.getWritableDatabase();

		sp_berita_timeline = getActivity().getSharedPreferences(
				"pref_name_timeline_berita",
				Context.MODE_PRIVATE);

		final int mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);

		device_id = Session.getInstance(
				getContext().getApplicationContext()).getDeviceId();

		// Both loaders use the thumbnail dimension; they differ only in the placeholder drawable.
		mImageFetcher = Commercial.instanceImageFetcher(getActivity(), mImageThumbSize, getFragmentManager());
		mImageFetcherBerita = Commercial.instanceImageFetcher(getActivity(),
				mImageThumbSize, getFragmentManager(),
				R.drawable.content_picture);

		mBeritaListInformation = new ArrayList<Information>();

		// Sets the action bar title from the action. BERBAGI_INFO gets a title here, even though
		// loadDataVolley and FetchNewsList have no case for it. Any failure, such as missing
		// arguments or no action bar, is printed and ignored.
		try {
			if (getArguments().getString(KEY_ACTION).equals(
					ACTION_VIEW_BERBAGI_INFO)) {
				((AppCompatActivity) getActivity()).getSupportActionBar()
						.setTitle(R.string.judul_type_berbagi_info);
			} else if (getArguments().getString(KEY_ACTION).equals(
					ACTION_VIEW_TWITTER)) {
				((AppCompatActivity) getActivity()).getSupportActionBar()
						.setTitle(R.string.judul_type_twitter);
			} else if (getArguments().getString(KEY_ACTION).equals(
					ACTION_VIEW_PETAMUDIK)) {
				((AppCompatActivity) getActivity()).getSupportActionBar()
						.setTitle(R.string.judul_type_peta_mudik);
			} else if (getArguments().getString(KEY_ACTION).equals(
					ACTION_VIEW_BERITA)) {
				((AppCompatActivity) getActivity()).getSupportActionBar()
						.setTitle(R.string.judul_type_berita);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_view_berita_list, container,
				false);
		mEmptyTextView = (TextView) view
				.findViewById(R.id.textViewEmptyText);
		swipeContent = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container_berita_list);
		swipeContentBottom = (SwipeRefreshLayoutBottom) view
				.findViewById(R.id.swipe_container_berita_list_bottom);
		swipeEmpty = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_emptyview_berita_list);

		// One listener serves all three layouts; onRefresh uses their refreshing state to work out
		// which one was pulled.
		swipeContent.setOnRefreshListener(this);
		swipeEmpty.setOnRefreshListener(this);
		swipeContentBottom.setOnRefreshListener(this);

		mLayoutManager = new LinearLayoutManager(getActivity());

		mListView = (ListView) view.findViewById(R.id.listViewBerita);

		mNewsList = new BeritaTimelineAdapter.NewsList();

		// mOnShowMenuListener is already this fragment here, because onAttach runs before
		// onCreateView.
		mBeritaTimelineAdapter = new BeritaTimelineAdapter(getActivity()
				.getApplicationContext(), mImageFetcherBerita,
				mOnShowMenuListener, mNewsList);

		mListView.setAdapter(mBeritaTimelineAdapter);

		// Turns the top and bottom swipe layouts on and off from the scroll position, so only one
		// pull direction works at a time.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d(TAG, "scroll state=" + scrollState);
				mScrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				pastVisiblesItems = firstVisibleItem;
				mFirstVisibleItem = firstVisibleItem;
				mTotalItemCount = totalItemCount;

				Log.d(TAG, "firstVisibleItem=" + firstVisibleItem
						+ " visibleItemCount=" + visibleItemCount
						+ " totalItemCount=" + totalItemCount);

				// The end counts as reached when first visible plus visible count is not below the
				// total. For example, first 5, visible 7 and total 12 gives 12, which is not below
				// 12, so the else branch enables the bottom pull. An empty list is always treated
				// as not at the end.
				if ((pastVisiblesItems + visibleItemCount) < totalItemCount
						|| totalItemCount == 0) {
					// last item not reached: only the top refresh is allowed at the head of the list
					if (mFirstVisibleItem == 0) {
						swipeContentBottom.setEnabled(false);
						swipeContent.setEnabled(true);
					}
					else {
						swipeContent.setEnabled(false);
						swipeContent.setRefreshing(false);
						swipeContentBottom.setEnabled(false);
						swipeContentBottom.setRefreshing(false);
					}
				} else {
					// Marks that the end is reached; the response listener clears it again when a
					// load finishes.
					loadingMore = true;
					Log.d(TAG, "Last Item Reached");
					swipeContentBottom.setEnabled(true);
					swipeContent.setEnabled(false);

					switch (mScrollState) {
                        case SCROLL_STATE_FLING:      // 2

                            break;
                        case SCROLL_STATE_IDLE:       // 0 No Scroll
                            break;
                        case SCROLL_STATE_TOUCH_SCROLL: // 1
                            break;
                    }
				}
			}
		});

		return view;
	}

	/**
	 * Runs on every start, so the list is reloaded from the temp tables each time the fragment
	 * becomes visible again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		sIsStoped = false;

		try {
			loadAll(getArguments().getString(KEY_ACTION));
			Log.d(TAG, "onStart()" + ":" + getArguments().getString(KEY_ACTION));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// A popup left open from before the stop is dismissed here.
		if (mListPopupWindow != null) {
			mListPopupWindow.dismiss();
		}

	}

	/**
	 * The host must implement OnFragmentInteractionListener; otherwise attaching fails with a
	 * ClassCastException carrying the host's name.
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
			mOnShowMenuListener = this;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnListPoiFragmentInteractionListener");
		}
	}

	/**
	 * Cancels queued requests with the BERITA_BYTYPE name, so a response does not arrive after the
	 * fragment has left its activity.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
		mOnShowMenuListener = null;
		VolleyUtil.getInstance(getActivity().getApplicationContext())
				.getRequestQueue().cancelAll(ApiRequest.APILIST.BERITA_BYTYPE.toString());
	}

	/**
	 * Closes both image caches, then cancels pending BERITA_BYTYPE requests the same way onPause
	 * and onDetach do.
	 */
	@Override
	public void onDestroy() {
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
		if(mImageFetcherBerita!=null){
			mImageFetcherBerita.closeCache();
		}
		super.onDestroy();
		VolleyUtil.getInstance(getActivity().getApplicationContext())
				.getRequestQueue().cancelAll(ApiRequest.APILIST.BERITA_BYTYPE.toString());
	}

	/**
	 * Lets image work stop early and flushes both caches to storage; onResume turns early exit off
	 * again. Pending list requests are cancelled on every pause.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mImageFetcher != null) {
			mImageFetcher.setPauseWork(false);
			mImageFetcher.setExitTasksEarly(true);
			mImageFetcher.flushCache();
		}
		if(mImageFetcherBerita!=null){
			mImageFetcherBerita.setPauseWork(false);
			mImageFetcherBerita.setExitTasksEarly(true);
			mImageFetcherBerita.flushCache();
		}
		VolleyUtil.getInstance(getActivity().getApplicationContext())
				.getRequestQueue().cancelAll(ApiRequest.APILIST.BERITA_BYTYPE.toString());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mImageFetcher != null) {
			mImageFetcher.setExitTasksEarly(false);
		}
		if(mImageFetcherBerita!=null){
			mImageFetcherBerita.setExitTasksEarly(false);
		}
	}

	// /*
	// * -------------------------------- interface implementation --------
	// * --------------------------------
	// */

	@Override
	public void shareContent(View view, final BeritaTimelineAdapter.News content) {
		// click show more information
		mListPopupWindow = new ListPopupWindow(getActivity());
		// Modal popup anchored at the tapped view, listing share targets through a MEDIA_LIST
		// adapter that reports choices back to onClickShare.
		mListPopupWindow.setAnchorView(view);
		mListPopupWindow.setModal(true);
		mListPopupWindow
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						mListPopupWindow.dismiss();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		System.out.println("MEDIA THUMB ADAPTER di fragment "
				+ content.getMediaThumb());

		mListPopupWindow
				.setAdapter(new MenuItemBeritaAdapter(getActivity(),
						mListPopupWindow, ViewBeritaListFragment.this,
						MenuItemBeritaAdapter.MEDIA_LIST, content));

		mListPopupWindow
				.setWidth(getResources()
						.getDimensionPixelSize(
								R.dimen.list_popup_window_share_width));
		mListPopupWindow.setHeight(getResources().getDimensionPixelSize(
				R.dimen.list_popup_window_share_height));

		// The popup is first shown with the dimension sizes; it is then resized to its list view's
		// size, which exists only once the popup is showing.
		mListPopupWindow.show();
		mListPopupWindow.setWidth(mListPopupWindow.getListView().getWidth());
		mListPopupWindow.setHeight(mListPopupWindow.getListView().getHeight());

	}

	/**
	 * Each of these show methods needs the view from onCreateView and does nothing once the
	 * fragment is detached.
	 */
	@Override
	public void showLocation(String location) {
		if (getActivity() != null) {
			Snackbar.make(view, location, Snackbar.LENGTH_LONG).show();
		}
	}

	/**
	 * Underscores in the enum name become spaces, so a constant named SOME_NAME is shown as "SOME
	 * NAME".
	 */
	@Override
	public void showCategory(Category category) {
		if (getActivity() != null) {
			Snackbar.make(view, category.name().replace("_", " "), Snackbar.LENGTH_LONG).show();
		}
	}

	@Override
	public void showEmoticon(String emoticon) {
		if (getActivity() != null) {
			Snackbar.make(view, emoticon, Snackbar.LENGTH_LONG).show();
		}
	}

	/*
	 * ------------------- interface implementation: for more information--------
	 * -------------
	 */

	@Override
	public void onClickShare(int index, ListPopupWindow listPopupWindow,
			BeritaTimelineAdapter.News content) {

		// Indexes 0, 1 and 2 pick feed dialog, twitter share and other apps. The last two receive
		// this fragment, and handleMessage handles their FETCH_CONTENT_ messages. Other indexes do
		// nothing.
		switch (index) {
		case 0:
			MenuItemBeritaAdapter.publishFeedDialog(getActivity(), content);
			break;
		case 1:
			MenuItemBeritaAdapter.shareToTwitter(getActivity(), content, this);
			break;
		case 2:
			Snackbar.make(view, R.string.wait_for_second, Snackbar.LENGTH_LONG).show();
			MenuItemBeritaAdapter.shareToOther(getActivity(), content, this);
			break;
		default:
			break;
		}
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns whole epoch
	 * seconds as a string. With a UTC default zone, "1970-01-01 00:01:40" gives "100". Text that
	 * fails to parse gives "0".
	 */
	public String createTimestampFromDate(String reportTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long timestamp = 0;
		try {
			Date date = formatter.parse(reportTime);
			timestamp = date.getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return String.valueOf(timestamp);
	}

	
	/**
	 * Builds the paged query from the stored cursors and the direction, then queues one
	 * BERITA_BYTYPE request. A successful, non-empty response is saved by SaveInfo, which reloads
	 * the list through loadAll and handleMessage.
	 */
	private void loadDataVolley(int direction) {

		mDirection = direction;

		StringBuilder paramBuilder = null;

		List<NameValuePair> param = new LinkedList<NameValuePair>();
		HashMap<String, String> params = new HashMap<String, String>();

		mMax_id = sp_berita_timeline.getString(
				"pref_key_timeline_max_id_berita", "");
		mSince_id = sp_berita_timeline.getString(
				"pref_key_timeline_since_id_berita", "");

		// Cursors are epoch seconds written by handleMessage. The request widens the window by
		// 1000 seconds each way, so a stored max id of 1000000 is sent as 1001000 and a stored
		// since id of 1000000 as 999000. A value that is not a number is left unchanged.
		try {
			mMax_id = Long.toString(Long.parseLong(mMax_id) + 1000);
		} catch (NumberFormatException e) {
		}
		try {
			mSince_id = Long.toString(Long.parseLong(mSince_id) - 1000);
		} catch (NumberFormatException e) {
		}
		// Current time in epoch seconds, used as max_id when no cursor has been saved yet.
		String max_id_temp = String.valueOf(System.currentTimeMillis() / 1000);

		paramBuilder = new StringBuilder();

		// An empty stored cursor stays empty after the widening above, because parsing it fails.
		// So this check still finds the first request, which asks for since_id 0 up to now in both
		// directions.
		if (mMax_id.equals("")) {
			Log.d(TAG + "test", "pertama kali request");
			if (direction == GET_TOP) {
				param.add(new BasicNameValuePair("since_id", "0"));
				param.add(new BasicNameValuePair("max_id", max_id_temp));

				paramBuilder.append("since_id").append("=").append("0");
				paramBuilder.append("&max_id").append("=")
						.append(max_id_temp);

				Log.d(TAG + "test", "get top since_id=0 max_id="
						+ max_id_temp);
			} else if (direction == GET_DOWN) {
				param.add(new BasicNameValuePair("since_id", "0"));
				param.add(new BasicNameValuePair("max_id", max_id_temp));

				paramBuilder.append("since_id").append("=").append("0");
				paramBuilder.append("&max_id").append("=")
						.append(max_id_temp);
				Log.d(TAG + "test", "get down since_id=0 max_id="
						+ max_id_temp);
			}
		} else {
			Log.d(TAG + "test", "BUKAN pertama kali request");
			// Later requests send only one bound. GET_TOP sends the widened since cursor with
			// max_id 0, and GET_DOWN sends since_id 0 with the widened max cursor.
			if (direction == GET_TOP) {
				Log.d(TAG, "ngambil terbaru");
				param.add(new BasicNameValuePair("since_id", mSince_id));
				param.add(new BasicNameValuePair("max_id", "0"));

				paramBuilder.append("since_id").append("=").append(mSince_id);
				paramBuilder.append("&max_id").append("=").append("0");

				Log.d(TAG + "test", "get top since_id=" + mSince_id
						+ " max_id=0");
			} else if (direction == GET_DOWN) {
				Log.d(TAG, "ngambil terlama");
				param.add(new BasicNameValuePair("since_id", "0"));
				param.add(new BasicNameValuePair("max_id", mMax_id));

				paramBuilder.append("since_id").append("=").append("0");
				paramBuilder.append("&max_id").append("=").append(mMax_id);

				Log.d(TAG + "test", "get down since_id=0 max_id="
						+ mMax_id);
			}
		}

		// Each request asks for at most 12 items.
		param.add(new BasicNameValuePair("page_size", "12"));
		paramBuilder.append("&page_size").append("=").append("12");

		try {
			param.add(new BasicNameValuePair("_d",
					device_id));
		} catch (NullPointerException e) {
		}

		// The type value follows the action: 3 twitter, 2 peta mudik, 1 berita. Any other action
		// adds no type to the query string.
		try {
			if (getArguments().getString(KEY_ACTION).equals(ACTION_VIEW_TWITTER)) {
				param.add(new BasicNameValuePair("type", "3"));
				paramBuilder.append("&type").append("=").append("3");
			} else if (getArguments().getString(KEY_ACTION).equals(
					ACTION_VIEW_PETAMUDIK)) {
				param.add(new BasicNameValuePair("type", "2"));
				paramBuilder.append("&type").append("=").append("2");
			} else if (getArguments().getString(KEY_ACTION).equals(
					ACTION_VIEW_BERITA)) {
				param.add(new BasicNameValuePair("type", "1"));
				paramBuilder.append("&type").append("=").append("1");
			}
		} catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException", e);
			param.add(new BasicNameValuePair("type", ""));
		}

		// adm_2 carries the city id. It is sent empty when there is no city or the city has no id.
		if(mCity!=null){
			if (mCity.getId() != null){
				paramBuilder.append("&adm_2").append("=").append(mCity.getId());
				param.add(new BasicNameValuePair("adm_2", mCity.getId()));
			}
			else {
				param.add(new BasicNameValuePair("adm_2", ""));
				paramBuilder.append("&adm_2").append("=").append("");
			}
		}else {
			param.add(new BasicNameValuePair("adm_2", ""));
			paramBuilder.append("&adm_2").append("=").append("");
		}

		// The coordinates are always sent, as 0.0 when the one without lat and lng made the
		// fragment.
		param.add(new BasicNameValuePair("lat", Double.toString(mLat)));
		paramBuilder.append("&lat").append("=").append(Double.toString(mLat));
		param.add(new BasicNameValuePair("lng", Double
				.toString(mLng)));
		paramBuilder.append("&lng").append("=").append(Double.toString(mLng));

        final ArrayList<Information> informationList = new ArrayList<Information>();
        final ArrayList<InformationMedia> informationMediaList = new ArrayList<InformationMedia>();

		// For a first GET_TOP berita request with no city, the string is
		// "since_id=0&max_id=<now>&page_size=12&type=1&adm_2=&lat=0.0&lng=0.0". It is sent under
		// the AddParams key.
		String paramString = paramBuilder.toString();
		params.put("AddParams", paramString);

		Response.Listener<String> mBeritaListResponse = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					Log.d(TAG, "result: " + response);
					JSONObject jo = new JSONObject(response);

					// A false status returns early, but the finally block below still resets the
					// swipe layouts.
					boolean status = jo.getBoolean("status");
					if (!status) {
						return;
					}

					JSONArray ja = jo.getJSONArray("data");
					// A missing required field, or a photos entry without a required key, throws
					// JSONException and stops the whole page. SaveInfo is then not started, so
					// nothing from that response is saved.
					for (int i = 0; i < ja.length(); i++) {
						JSONObject objInfo = ja.getJSONObject(i);

						String id = objInfo.getString("id");
						String source_id = objInfo.getString("source_id");
						String category = "";
						String emotion = "";
						String address = "";

						// Both reads share one try, so when category is missing, emotion is left
						// empty as well, even if present.
						try {
							category = objInfo.getString("category");
							emotion = objInfo.getString("emotion");
						} catch (JSONException e) {
						}

						try {
							address = objInfo.getString("address");
						} catch (JSONException e) {
						}

						String total_comment = objInfo
								.getString("total_comment");
						String title = objInfo.getString("title");
						String content = objInfo.getString("contents");
						String loc_lat = objInfo.getString("location_lat");
						String loc_lng = objInfo.getString("location_lng");
						String report_by = objInfo.getString("report_by");
						String report_time = objInfo.getString("reported_time");
						String type = objInfo.getString("type");
						String published = "1";
						String publish_by = "";
						String publish_date = null;
						// Optional fields keep their defaults when absent: published "1",
						// publish_by empty and publish_date null.
						try {
							published = objInfo.getString("published");
						} catch (JSONException e) {
						}
						try {
							publish_by = objInfo.getString("publish_by");
						} catch (JSONException e) {
						}
						try {
							publish_date = objInfo.getString("publish_date");
						} catch (JSONException e) {
						}

						double loc_lat_db = 0;
						double loc_lng_db = 0;
						loc_lat_db = 0;
						loc_lng_db = 0;
						// Coordinates given as missing, the text "null" or empty are stored as 0.
						// Other non-numeric text throws NumberFormatException, which ends the page
						// through the catch below.
						if (loc_lat != null && !loc_lat.equals("null")
								&& !loc_lat.equals(""))
							loc_lat_db = Double.parseDouble(loc_lat);
						if (loc_lng != null && !loc_lng.equals("null")
								&& !loc_lng.equals(""))
							loc_lng_db = Double.parseDouble(loc_lng);

						// Dates become epoch-second strings here. These values later serve as the
						// paging cursors in handleMessage.
						report_time = createTimestampFromDate(report_time);
						if (publish_date != null) {
							publish_date = createTimestampFromDate(publish_date);
						} else {
							publish_date = "";
						}
						
						String link = "";
						try {
							link = objInfo.getString("source_url");
						} catch (JSONException e) {
						}

						Information information = new Information();
						information.setInfoId(id);
						information.setSourceId(source_id);
						information.setTitle(title);
						information.setContents(content);
						information.setLocationLat(loc_lat_db);
						information.setLocationLng(loc_lng_db);
						information.setReportBy(report_by);
						information.setReportedTime(report_time);
						information.setCategoryId(category);
						information.setEmoticon(emotion);
						information.setJumlahKomen(total_comment);
						// valueOf throws IllegalArgumentException for a type outside news,
						// peta_mudik and twitter; the catch below handles it, and the page is
						// dropped.
						switch (Information.Type.valueOf(type)) {
						case news:
							Log.d(TAG, "news"
									+ Information.Type.news.getCode());
							information
									.setType(Information.Type.news.getCode());
							break;
						case peta_mudik:
							Log.d(TAG, "peta_mudik"
									+ Information.Type.peta_mudik.getCode());
							information.setType(Information.Type.peta_mudik
									.getCode());
							break;
						case twitter:
							Log.d(TAG, "twitter"
									+ Information.Type.twitter.getCode());
							information.setType(Information.Type.twitter
									.getCode());
							break;
						}
						// A published value that is not an integer throws NumberFormatException,
						// which the IllegalArgumentException catch also handles.
						information.setPublished(Integer.parseInt(published));
						information.setPublishBy(publish_by);
						information.setPublishDate(publish_date);
						information.setLink(link);
						
						// the avatar is dropped when any of its fields is missing
						UserAvatar userAvatar = new UserAvatar();
						try {
							switch (Information.Type.valueOf(type)) {
							case news:
								userAvatar.setUserId(objInfo.getString("screen_name"));
								break;
							case peta_mudik:
								userAvatar.setUserId(objInfo.getString("screen_name"));
								break;
							case twitter:
								userAvatar.setUserId(objInfo.getString("screen_name"));
								break;
							}
							userAvatar.setName(objInfo.getString("full_name"));
							userAvatar.setProfPic(objInfo.getString("profile_picture"));
						} catch (JSONException e) {
							userAvatar = null;
						}
						
						information.setUserAvatar(userAvatar);
						information.setAddress(address);
						informationList.add(information);

						// "photos" is required on every item. Each media row is linked to its
						// parent through the item's own id and keeps the media's own id.
						JSONArray jaMedia = objInfo.getJSONArray("photos");
						for (int j = 0; j < jaMedia.length(); j++) {
							JSONObject objMedia = jaMedia.getJSONObject(j);

							String info_id_media = objMedia.getString("verified_information_media.id");
							String caption = objMedia.getString("caption");
							String description = objMedia
									.getString("description");
							String file_name = objMedia.getString("file_name");
							String file_path = objMedia.getString("file_path");
							String file_thumb = objMedia.getString("file_thumb");
							String type_media = objMedia.getString("verified_information_media.type");
							String upload_by = objMedia.getString("upload_by");
							String uploaded_time = objMedia
									.getString("uploaded_time");

							InformationMedia informationMedia = new InformationMedia();
							informationMedia.setInfoId(id);
							informationMedia.setInfoMediaId(info_id_media);
							informationMedia.setCaption(caption);
							informationMedia.setDescription(description);
							informationMedia.setFilePath(file_path);
							informationMedia.setFileName(file_name);
							informationMedia.setFileThumb(file_thumb);
							informationMedia.setType(Integer.parseInt(type_media));
							informationMedia.setUploadBy(upload_by);
							informationMedia.setUploadTime(uploaded_time);
							informationMediaList.add(informationMedia);
						}
					}
					// An empty data array skips the save, so no reload follows and the list stays
					// as it was.
					if (ja.length() > 0) {
						// ------ Save Items --------
						new SaveInfo(getActivity(), informationList,
								informationMediaList).execute();
					}
				} catch (JSONException | IllegalArgumentException e) {
					e.printStackTrace();
				} finally {
					Log.d(TAG, "finished");
					if (mBeritaListInformation.size() > 0) {
						swipeContent.setEnabled(false);
						swipeContent.setRefreshing(false);
						swipeContentBottom.setEnabled(false);
						swipeContentBottom.setRefreshing(false);
					} else {
						mEmptyTextView
								.setText(R.string.empty_view_berita_list);
						swipeEmpty.setRefreshing(false);
					}
					loadingMore = false;
				}

			}
		};

		// Same reset as the finally block, but an empty list shows the failure text instead.
		// loadingMore is not changed here.
		Response.ErrorListener mBeritaListError = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "error 1: " + error.toString());
				if (mBeritaListInformation.size() > 0) {
					swipeContent.setEnabled(false);
					swipeContent.setRefreshing(false);
					swipeContentBottom.setEnabled(false);
					swipeContentBottom.setRefreshing(false);
				} else {
					mEmptyTextView
							.setText(R.string.empty_view_berita_list_failure);
					swipeEmpty.setRefreshing(false);
				}
			}
		};

		// When the fragment is detached, the request is not queued.
		if (getActivity() != null) {
			ApiRequest mBeritaListRequest = ApiRequest.instance(getActivity()
					.getApplicationContext(), mBeritaListResponse,
					mBeritaListError, ApiRequest.APILIST.BERITA_BYTYPE,
					params);
			VolleyUtil
					.getInstance(getActivity().getApplicationContext())
					.addToRequestQueue(mBeritaListRequest);
		}
	}

	/**
	 * Background save of one parsed page into the temp tables through the fragment's writable
	 * database, followed by a reload through loadAll.
	 */
	private class SaveInfo extends
			com.gallador.mobile.pandumudikpreview.util.AsyncTask<Void, Void, Void> {
		InformationTempContract informationTempContract;
		InformationMediaTempContract informationMediaTempContract;
		private Activity activity;
		private ArrayList<Information> information;
		private ArrayList<InformationMedia> informationMedia;

		public SaveInfo(Activity activity, ArrayList<Information> information,
				ArrayList<InformationMedia> informationMedia) {
			this.activity = activity;
			this.information = information;
			this.informationMedia = informationMedia;
			try {
				informationTempContract = new InformationTempContract();
				informationMediaTempContract = new InformationMediaTempContract();
				Log.d(TAG, "saving info");
			} catch (NullPointerException e) {
			}
		}

		/**
		 * Each item and each media row is inserted only when its id has no row yet. Refetching
		 * overlapping pages, which the 1000-second widening causes, therefore adds no duplicates.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (information.size() > 0) {
					for (int i = 0; i < information.size(); i++) {
						int rowInfoSize = informationTempContract
								.checkRowInformation(db,
										information.get(i).getInfoId());
						if (rowInfoSize == 0) {
							Log.d(TAG, "inserting info");
							informationTempContract.insert(db,
									information.get(i));
						}
					}
				}
				if (informationMedia.size() > 0) {
					for (int i = 0; i < informationMedia.size(); i++) {
						int rowInfoMediaSize = informationMediaTempContract
								.checkRowInformationMedia(db,
										informationMedia.get(i)
												.getInfoMediaId());
						if (rowInfoMediaSize == 0) {
							Log.d(TAG, "inserting info media");
							informationMediaTempContract.insert(db,
									informationMedia.get(i));
						}
					}
				}
			} catch (NullPointerException e) {
			}

			return null;
		}

		/**
		 * Runs after the save; loadAll rereads the temp tables, and the new list reaches
		 * handleMessage.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				loadAll(getArguments().getString(KEY_ACTION));
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Handles two kinds of messages. Any of the what codes 4, 5, 6 or 7 carries an ArrayList of
	 * Information in obj. FETCH_CONTENT_ codes carry share text in obj. Returns true for every
	 * message.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// information list loaded from the temp tables
		if (msg.what == 4 || msg.what == 5
				|| msg.what == 7 || msg.what == 6) {
			Log.d(TAG, "Callback: LOAD_INFO_TEMP");
			ArrayList<Information> result = (ArrayList<Information>) msg.obj;

			Log.d(TAG, "Result size=" + result.size());

			// A non-empty result replaces the in-memory list, and its first and last reported
			// times become the since and max cursors for the next request.
			if (result.size() > 0) {
				mBeritaListInformation.clear();
				for (Information information : result) {
					mBeritaListInformation.add(information);
				}

				SharedPreferences.Editor editorTimeline = sp_berita_timeline.edit();
				String since_id = mBeritaListInformation.get(0)
						.getReportedTime();
				editorTimeline
						.putString(
								"pref_key_timeline_since_id_berita",
								since_id);
				String max_id = mBeritaListInformation.get(
						mBeritaListInformation.size() - 1).getReportedTime();
				editorTimeline.putString(
						"pref_key_timeline_max_id_berita",
						max_id);

				Log.d(TAG, "since_id=" + since_id + " max_id=" + max_id);

				// commit writes the cursors at once, so the next loadDataVolley call reads the new
				// values.
				editorTimeline.commit();

				// Built after the list is replaced, so its snapshot holds this result.
				FetchNewsList fetchNewsList = new FetchNewsList();
				fetchNewsList.execute();
				
			} else {
				// No stored rows triggers a network fetch of the newest page; when that returns
				// items, SaveInfo and loadAll bring the flow back here with data.
				mBeritaListInformation.clear();

				loadDataVolley(GET_TOP);
			}
		}

		// FETCH_CONTENT_OTHER shares plain text through an app chooser limited to the packages in
		// OTHER_MEDIA, and FETCH_CONTENT_TWITTER shares through the twitter package.
		switch (msg.what) {
		case MenuItemBeritaAdapter.FETCH_CONTENT_OTHER: // share to other apps
			if (getActivity() != null) {
				List<Intent> targetedShareIntentsOther = new ArrayList<Intent>();

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				List<ResolveInfo> resInfo = getActivity().getPackageManager()
						.queryIntentActivities(shareIntent, 0);
				List<String> otherMedia = Arrays
						.asList(MenuItemBeritaAdapter.OTHER_MEDIA);
				// Each text handler found whose package is in OTHER_MEDIA gets its own intent
				// carrying the share text; all others are left out.
				if (!resInfo.isEmpty()) {
					for (ResolveInfo info : resInfo) {
						String packageName = info.activityInfo.packageName;
						Intent targetedShareIntentOther = new Intent(
								android.content.Intent.ACTION_SEND);
						targetedShareIntentOther.setType("text/plain");
						if (otherMedia.contains(packageName)) {
							targetedShareIntentOther.putExtra(
									android.content.Intent.EXTRA_TEXT,
									(String) msg.obj);
							Log.d(TAG, "package:" + packageName);
							targetedShareIntentOther.setPackage(packageName);
							targetedShareIntentsOther
									.add(targetedShareIntentOther);
						}
					}

					// The first match becomes the chooser's main intent and the rest are added as
					// initial intents. With three matches, one is the target and two are extras.
					// With none, no chooser opens.
					if (!targetedShareIntentsOther.isEmpty()) {
						Intent chooserIntentOther = Intent.createChooser(
								targetedShareIntentsOther.remove(0), "Bagikan ke");
						chooserIntentOther
								.putExtra(
										Intent.EXTRA_INITIAL_INTENTS,
										targetedShareIntentsOther
												.toArray(new Parcelable[] {}));

						// The chooser is skipped while sIsStoped is set.
						if (!sIsStoped) {
							getActivity().startActivity(chooserIntentOther);
						}
					}
				}
			}
			break;
		// Targets the package set on the intent. After remove(0), the initial intent list is
		// empty, so the chooser holds only that one intent.
		case MenuItemBeritaAdapter.FETCH_CONTENT_TWITTER: // share to Twitter
			List<Intent> targetedShareIntents = new ArrayList<Intent>();

			Intent targetedShareIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			targetedShareIntent.setType("*/*");
			targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					(String) msg.obj);
			targetedShareIntent.setPackage("com.twitter.android");
			targetedShareIntents.add(targetedShareIntent);
			Intent chooserIntent = Intent.createChooser(
					targetedShareIntents.remove(0), "Bagikan ke");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					targetedShareIntents.toArray(new Parcelable[] {}));
			if (getActivity() != null) {
				getActivity().startActivity(chooserIntent);
			}
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Callbacks from this fragment to the hosting activity.
	 */
	public interface OnFragmentInteractionListener {
		/**
		 * Called by the host's own code; this fragment calls only hideRefreshMenu and
		 * showRefreshMenu.
		 */
		void onSelectNews();
		void hideRefreshMenu();
		void showRefreshMenu();
	}

	/**
	 * Shared by the top, bottom and empty swipe layouts. With an empty list it always loads
	 * GET_TOP. Otherwise the bottom layout's refreshing state is checked first and chooses
	 * GET_DOWN, and the top one chooses GET_TOP.
	 */
	@Override
	public void onRefresh() {
		Log.d(TAG, "on refresh gan");
		// At the head of the list the top spinner is forced on so the check below picks GET_TOP.
		// Lower down, a stray top spinner is cleared.
		if (mFirstVisibleItem == 0) {
			swipeContent.setRefreshing(true);
		}
		else {
			if (swipeContent.isRefreshing())
				swipeContent.setRefreshing(false);
		}

		if (mBeritaListInformation.size() > 0) {
			if (swipeContentBottom.isRefreshing()) {
				swipeContentBottom.setRefreshing(true);
				swipeContent.setRefreshing(false);
				Log.d(TAG, "down");
				loadDataVolley(GET_DOWN);
			} else if (swipeContent.isRefreshing()) {
				swipeContent.setRefreshing(true);
				swipeContentBottom.setRefreshing(false);
				Log.d(TAG, "up");
				loadDataVolley(GET_TOP);
			}
		} else {
			loadDataVolley(GET_TOP);
		}

	}

	/**
	 * Turns a snapshot of the current list into a NewsList filtered by the type code of the
	 * action, and gives it to the adapter on the main thread.
	 */
	private class FetchNewsList extends
			AsyncTask<Void, Void, BeritaTimelineAdapter.NewsList> {
		private final String TAG = FetchNewsList.class.getSimpleName();
		/**
		 * Copied when the task is created, on the thread that calls handleMessage, so the
		 * background work reads a fixed list even if mBeritaListInformation is cleared later.
		 */
		private final ArrayList<Information> mSnapshot = new ArrayList<Information>(
				mBeritaListInformation);

		@Override
		protected BeritaTimelineAdapter.NewsList doInBackground(Void... args) {
			Log.d(TAG, "mBeritaListInformation="
					+ mSnapshot.size());

			// Stays null for BERBAGI_INFO or missing arguments, and onPostExecute then leaves the
			// adapter unchanged.
			BeritaTimelineAdapter.NewsList newsList = null;
			try {
				// filter mode: 3 twitter, 2 peta mudik, 1 berita
				if (getArguments().getString(KEY_ACTION).equals(
						ACTION_VIEW_TWITTER)) {
					newsList = new BeritaTimelineAdapter.NewsList(
							mSnapshot, 3);
				} else if (getArguments().getString(KEY_ACTION).equals(
						ACTION_VIEW_PETAMUDIK)) {
					newsList = new BeritaTimelineAdapter.NewsList(
							mSnapshot, 2);
				} else if (getArguments().getString(KEY_ACTION).equals(
						ACTION_VIEW_BERITA)) {
					newsList = new BeritaTimelineAdapter.NewsList(
							mSnapshot, 1);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return newsList;
		}

		/**
		 * A built list hides the empty view and replaces the adapter data.
		 */
		@Override
		protected void onPostExecute(BeritaTimelineAdapter.NewsList newsList) {
			if (newsList != null) {
				mNewsList = newsList;
				try {
					Log.d(TAG,"newslist tidak null=" + newsList.getNewsList().size());
					swipeEmpty.setVisibility(View.GONE);
					mBeritaTimelineAdapter.setData(mNewsList);
					mBeritaTimelineAdapter.notifyDataSetChanged();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	}



	/**
	 * Starts a new helper thread on each call with this fragment as its callback, so repeated
	 * calls from onStart and SaveInfo each trigger a separate load.
	 */
	private void loadAll(String intentFilter){
		HelperViewMoreBeritaThread helperPreiviewBerita = new HelperViewMoreBeritaThread(getActivity(), ViewBeritaListFragment.this, intentFilter);
		helperPreiviewBerita.start();
	}
}
