/*
 * Binds news entries to timeline rows for an AdapterView. NewsList wraps Information records as
 * News objects and filters them by type. getView fills each recycled row through a ViewHolder:
 * avatar, media thumbnail, author line, body, relative time, and the category, emoticon,
 * comment-count and location icons. Taps on the menu button and icons go to an
 * OnInteractionAdapterListener, and releasing a touch on the row opens DetailBeritaActivity with
 * the entry's id. Sorting reads a static order flag shared by every News, so setOrder must run
 * before the sort that depends on it. A share dialog fragment and a background bitmap loader are
 * bundled alongside.
 */
package com.gallador.mobile.pandumudikpreview.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.model.Information;
import com.gallador.db.model.UserAvatar;
import com.gallador.mobile.pandumudikpreview.DetailBeritaActivity;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.constant.Category;
import com.gallador.mobile.pandumudikpreview.util.CustomDateUtils;
import com.gallador.mobile.pandumudikpreview.util.IconSelector;
import com.gallador.mobile.pandumudikpreview.util.ImageFetcher;
import com.gallador.mobile.pandumudikpreview.util.ImageWorker;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

/**
 * An adapter showing a timeline of news items.
 *
 */
public class BeritaTimelineAdapter extends BaseAdapter {

	private static final String TAG = BeritaTimelineAdapter.class.getSimpleName();
	/**
	 * Must be non-null before the adapter is attached, since getCount and getItem dereference it
	 * without a check.
	 */
	private NewsList data;
	private ImageWorker mImageFetcher;
	/**
	 * Static, so one inflater is shared by every instance of this adapter, and each constructor
	 * replaces it with one from its own context.
	 */
	private static LayoutInflater inflater = null;
	private Context mContext;
	/**
	 * Stays 0 when the first constructor is used, which getCount treats as "show every entry".
	 */
	private int mTotalView;
	/**
	 * Called from click handlers without a null check, so a listener is required whenever rows can
	 * be tapped.
	 */
	private OnInteractionAdapterListener mListener;

	private int mAnimation = R.anim.abc_slide_in_bottom;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param imageFetcher
	 * @param listener
	 * @param result
	 */
	public BeritaTimelineAdapter(Context context, ImageFetcher imageFetcher, OnInteractionAdapterListener listener,
			NewsList result) {
		// The caller supplies the fetcher here, so its image size and cache settings decide how
		// row media is loaded.
		mContext = context;
		data = result;
		mImageFetcher = imageFetcher;

		mListener = listener;

		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Constructor with a fixed number of shown items
	 * 
	 * @param applicationContext
	 * @param listener
	 * @param data
	 * @param totalView
	 */
	public BeritaTimelineAdapter(Context applicationContext, OnInteractionAdapterListener listener, NewsList data,
			int totalView) {
		mContext = applicationContext;
		this.data = data;

		mListener = listener;

		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTotalView = totalView;
		// No fetcher is handed in here, so the rows' pictures get one at the thumbnail size.
		mImageFetcher = new ImageFetcher(mContext, mContext.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size));
	}

	/**
	 * Only swaps the reference and does not notify observers, so the caller must call
	 * notifyDataSetChanged for visible rows to refresh.
	 */
	public void setData(NewsList data) {
		this.data = data;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Adapter methods
	// ////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public int getCount() {
		// A non-positive mTotalView shows the whole list. A positive one is capped at the list
		// size, so getItem is never asked for a position past the end.
		return (mTotalView <= 0) ? data.getNewsList().size() : Math.min(mTotalView, data.getNewsList().size());
	}

	@Override
	public News getItem(int position) {
		// An empty list yields null instead of an exception, but a non-empty list still throws
		// IndexOutOfBoundsException for a position at or past its size.
		if (data.getNewsList().size() > 0) {
			return (News) data.getNewsList().get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell items apart.
		return 0;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Views
	// ////////////////////////////////////////////////////////////////////////////////////////
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (inflater == null)
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			// Inflating with a null parent means the root's layout_ attributes are not applied.
			// The lint warning is suppressed above for that reason.
			view = inflater.inflate(R.layout.adapter_timeline_berita, null);

			final ViewHolder viewHolder = new ViewHolder();

			viewHolder.imageViewAvatar = (NetworkImageView) view.findViewById(R.id.imageview_avatar_timeline_berita);
			viewHolder.cardViewMedia = (CardView) view.findViewById(R.id.cardview_media_timeline_berita);
			viewHolder.imageViewMedia = (ImageView) view.findViewById(R.id.imageview_media_timeline_berita);
			viewHolder.imageViewMediaPlayer = (ImageView) view
					.findViewById(R.id.imageview_media_timeline_berita_player);
			viewHolder.textViewUsername = (TextView) view.findViewById(R.id.textview_username_timeline_berita);
			viewHolder.textViewBody = (TextView) view.findViewById(R.id.textview_body_timeline_berita);
			viewHolder.textViewTimestamp = (TextView) view.findViewById(R.id.textview_timestamp_timeline_berita);

			// category, emoticon, comment count, location
			viewHolder.imageCategory = (ImageView) view.findViewById(R.id.imageCategory);
			viewHolder.imageLocation = (ImageView) view.findViewById(R.id.imageLocation);
			viewHolder.imageEmoticon = (ImageView) view.findViewById(R.id.imageEmoticon);
			viewHolder.textViewJumlahKomen = (TextView) view.findViewById(R.id.TVJumlahKomen);
			viewHolder.imageJumlahKomen = (ImageView) view.findViewById(R.id.imageJumlahKomen);

			viewHolder.menu = view.findViewById(R.id.buttonExpandedMenu);

			view.setTag(viewHolder);
		}

		// The holder comes from the tag whether the row is new or recycled. That is why several
		// widgets are first forced visible and then hidden again: they clear state left over from
		// whichever item the recycled row showed before.
		final ViewHolder viewHolder = (ViewHolder) view.getTag();

		final News feed = getItem(position);

		// Re-attached on every bind so that the closure captures this position's entry rather than
		// the one the recycled row last showed.
		viewHolder.menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.shareContent(v, feed);
			}
		});

		String username = "";
		// Type values are 1-based: a feed type n selects the n-th constant, so type 1 maps to
		// index 0. A type of 0 or one above the constant count throws
		// ArrayIndexOutOfBoundsException. Types the switch does not list leave username empty.
		Information.Type type = Information.Type.values()[(int) feed.getType() - 1];
		switch (type) {
		case news:
			// Both a Java null and the literal text "null" count as having no title.
			if (feed.getTitle() != null && !"null".equals(feed.getTitle()))
				username = feed.getTitle();

			Log.d("cekkk", "isiUser " + username);
			break;
		case peta_mudik:
			try {

				// When the entry has no UserAvatar, the NullPointerException is swallowed and
				// username stays empty, which hides the name line further down.
				if (feed.getUserAvatar().getName() != null && !"null".equals(feed.getUserAvatar().getName()))
					username = feed.getUserAvatar().getName();
			} catch (NullPointerException e) {
			}
			break;
		case twitter:
			try {
				// Builds "@id " followed by the display name. For example, id "abc" and name "Abc"
				// give "@abc Abc", and an id with a null name gives "@abc " with its trailing
				// space.
				StringBuilder builder = new StringBuilder();

				if (feed.getUserAvatar().getUserId() != null && !"null".equals(feed.getUserAvatar().getUserId())
						&& !"".equals(feed.getUserAvatar().getUserId())) {

					builder.append("@" + feed.getUserAvatar().getUserId() + " ");
				}

				if (feed.getUserAvatar().getName() != null && !"null".equals(feed.getUserAvatar().getName()))
					builder.append(feed.getUserAvatar().getName());
				username = builder.toString();
			} catch (NullPointerException e) {
			}

			break;
		}

		String url;
		viewHolder.imageViewAvatar.setVisibility(View.VISIBLE);
		try {
			// A missing UserAvatar throws here and is caught below, hiding the avatar. A null,
			// empty or "null" URL hides it as well.
			url = feed.getUserAvatar().getProfPic();

			Log.d(TAG, "propic:" + url + " pos:" + position);
			if (url != null && !url.equals("null") && !url.equals("")) {
				String setUrl;

				Log.d("cekkk", "tipeBung " + feed.getType());
				// type 3 carries an absolute avatar URL, the others a server-relative path
				if (feed.getType() == 3)
					setUrl = url;
				else
					setUrl = new IpGenerator(mContext).getIp() + url;

				// Loads through the shared Volley ImageLoader, which also cancels any earlier
				// request the recycled view had in flight. The default and error images fall back
				// to a grey person icon.
				viewHolder.imageViewAvatar.setImageUrl(setUrl, VolleyUtil.getInstance(mContext).getImageLoader());
				viewHolder.imageViewAvatar.setDefaultImageResId(R.mipmap.ic_person_grey600_48dp);
				viewHolder.imageViewAvatar.setErrorImageResId(R.mipmap.ic_person_grey600_48dp);
			} else {
				viewHolder.imageViewAvatar.setVisibility(View.GONE);
			}
		} catch (NullPointerException e) {
			viewHolder.imageViewAvatar.setVisibility(View.GONE);
		}

		viewHolder.cardViewMedia.setVisibility(View.VISIBLE);
		viewHolder.imageViewMedia.setVisibility(View.VISIBLE);
		try {
			// media type 2 shows its thumbnail with a player overlay
			if (feed.getTypeMedia() == 2) {
				url = feed.getMediaThumb();
			} else {
				url = feed.getPicture();
			}

			// Only null hides the media card. An empty string is still passed to the fetcher, and
			// the player overlay is shown only for media type 2.
			if (url != null) {
				mImageFetcher.loadImage(url, viewHolder.imageViewMedia, null);
				if (feed.getTypeMedia() == 2) {
					viewHolder.imageViewMediaPlayer.setVisibility(View.VISIBLE);
				} else {
					viewHolder.imageViewMediaPlayer.setVisibility(View.GONE);
				}
			} else {
				viewHolder.imageViewMedia.setVisibility(View.GONE);
				viewHolder.imageViewMediaPlayer.setVisibility(View.GONE);
				viewHolder.cardViewMedia.setVisibility(View.GONE);
			}
		} catch (NullPointerException e) {
			viewHolder.imageViewMedia.setVisibility(View.GONE);
			viewHolder.imageViewMediaPlayer.setVisibility(View.GONE);
			viewHolder.cardViewMedia.setVisibility(View.GONE);
		}

		// The name line is shown only for a non-empty value other than the text "null", so type
		// cases that set nothing collapse the line.
		if (username != null) {
			if (!username.equals("") && !username.equals("null")) {
				viewHolder.textViewUsername.setVisibility(View.VISIBLE);
				viewHolder.textViewUsername.setText(username);
			} else {
				viewHolder.textViewUsername.setVisibility(View.GONE);
			}
		} else {
			viewHolder.textViewUsername.setVisibility(View.GONE);
		}

		viewHolder.textViewBody.setText(feed.getContent());
		String date;
		try {
			// The stored time is taken as seconds since the epoch and scaled to milliseconds:
			// "1500000000" becomes 1500000000000. Non-numeric text, or null, throws
			// NumberFormatException and the raw value is shown instead.
			date = CustomDateUtils.getRelativeDate(Long.parseLong(feed.getTime()) * 1000);
		} catch (NumberFormatException e) {
			date = feed.getTime();
		}

		Log.d(TAG, "date=" + date);
		viewHolder.textViewTimestamp.setText(date);

		// Resets elevation to the resting level in case the recycled row was still raised from an
		// earlier press.
		elevateMenu(view, 0);

		// Returning true for ACTION_DOWN (the break falls through to return true) consumes the
		// gesture, which is what lets this view receive the matching ACTION_UP.
		view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(final View view, MotionEvent motionEvent) {
				switch (motionEvent.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					Log.d(TAG, "ACTION_DOWN on view.");
					elevateMenu(view, 30);

					// lower the card again shortly after the press
					Handler handler = new Handler();
					// new Handler() binds to the looper of the calling thread. Touch events arrive
					// on the main thread, so the 500 ms reset also runs there and can safely touch
					// the view.
					handler.postDelayed(new Runnable() {
						public void run() {
							elevateMenu(view, 0);
						}
					}, 500);

					break;

				// Every ACTION_UP opens the detail screen, including one that ends a drag.
				// isFromSQLite=false and isTemp=true are passed for DetailBeritaActivity to read.
				case MotionEvent.ACTION_UP:
					Log.d(TAG, "ACTION_UP on view.");
					elevateMenu(view, 0);

					Intent detailBerita = new Intent(mContext, DetailBeritaActivity.class);
					detailBerita.putExtra("id_info", feed.getId());

					System.out.println("LINK TWITT MASUK DETAIL" + feed.getLink());

					detailBerita.putExtra("isFromSQLite", false);
					detailBerita.putExtra("isTemp", true);
					// FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity,
					// for example the application context passed to the second constructor.
					detailBerita.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(detailBerita);

					return true;

				// Moves and cancels return false and leave elevation alone, so a cancelled press
				// is lowered only by the delayed reset.
				default:
					return false;
				}

				return true;

			}
		});

		// category
		viewHolder.imageCategory.setVisibility(View.GONE);

		// emotion
		viewHolder.imageEmoticon.setVisibility(View.GONE);

		try {
			if (feed.getCategory() != null && !feed.getCategory().equals("")
					&& !feed.getCategory().equals("null")) {
				final String content = feed.getCategory();
				// Keeps the text after the first comma: "12,ABC" yields "ABC". With no comma,
				// indexOf returns -1 and the whole string is used.
				final String content2 = content.substring(content.indexOf(",") + 1, content.length());
				try {
					// valueOf needs an exact, case-sensitive constant name, and any other value
					// throws IllegalArgumentException, which hides the icon and logs the name.
					final Category category = Category.valueOf(content2);
					viewHolder.imageCategory.setVisibility(View.VISIBLE);
					viewHolder.imageCategory.setImageResource(category.getResouce());

					viewHolder.imageCategory.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							mListener.showCategory(category);
						}
					});
				} catch (IllegalArgumentException e) {
					viewHolder.imageCategory.setVisibility(View.GONE);
					Log.e(TAG, "No category " + content2 + ":", e);
				}
			}

		} catch (NullPointerException e) {
			viewHolder.imageCategory.setVisibility(View.GONE);
			Log.e(TAG, "No category", e);
		}

		// emotion
		try {
			// For an empty or "null" value the icon stays hidden from the reset above, yet its
			// image and click listener are still set. Any exception, including one from
			// IconSelector, hides it.
			final String emo = feed.getEmoticon();
			if (emo == null) {
				viewHolder.imageEmoticon.setVisibility(View.GONE);
			} else {
				if (!emo.isEmpty() && !emo.equals("null")) {
					viewHolder.imageEmoticon.setVisibility(View.VISIBLE);

				}
				viewHolder.imageEmoticon.setImageResource(IconSelector.getEmotion(emo));
				viewHolder.imageEmoticon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						mListener.showEmoticon(emo);
					}
				});

			}
		} catch (Exception e) {
			viewHolder.imageEmoticon.setVisibility(View.GONE);
		}

		// jumlahKomen
		if(feed.getJumlahKomen()!=null){
			if (!feed.getJumlahKomen().equals("0")) {
				viewHolder.textViewJumlahKomen.setVisibility(View.VISIBLE);
				viewHolder.imageJumlahKomen.setVisibility(View.VISIBLE);
				viewHolder.textViewJumlahKomen.setText(feed.getJumlahKomen());
			} else {
				viewHolder.textViewJumlahKomen.setVisibility(View.GONE);
				viewHolder.imageJumlahKomen.setVisibility(View.GONE);
			}

		}else{
			viewHolder.textViewJumlahKomen.setVisibility(View.GONE);
			viewHolder.imageJumlahKomen.setVisibility(View.GONE);
		}


		// imageview location
		viewHolder.imageLocation.setVisibility(View.GONE);
		try {
			// The Double values are unboxed for the 0.0 tests. The icon is hidden when either
			// coordinate is null or exactly zero, so a point at latitude 0 never shows it.
			if (feed.getLocationLat() != null && feed.getLocationLng() != null && feed.getLocationLat() != 0.0
					&& feed.getLocationLng() != 0.0) {
				feed.getCategory();
				viewHolder.imageLocation.setVisibility(View.VISIBLE);

				viewHolder.imageLocation.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the address string reaches the listener, not the coordinates.
						mListener.showLocation(feed.getAddress());
					}

				});
			} else {
				viewHolder.imageLocation.setVisibility(View.GONE);
				Log.e(TAG, "No location");
			}
		} catch (NullPointerException e) {
			viewHolder.imageLocation.setVisibility(View.GONE);
			Log.e(TAG, "No location", e);
		}

		return view;

	}

	/**
	 * On API 21 and later the value is a pixel translationZ added on top of the view's own
	 * elevation. Older versions require the row root to be a CardView, or the cast throws
	 * ClassCastException, and there 0 maps to a resting elevation of 5 while 30 gives 30.
	 */
	private void elevateMenu(View view, int i) {
		if (Build.VERSION.SDK_INT >= 21) {
			view.setTranslationZ(i);
		} else {
			if (i == 0) {
				((CardView) view).setCardElevation(5f);
			} else {
				((CardView) view).setCardElevation(i);
			}
		}
	}

	/**
	 * Shows a title-less dialog whose share button sends the stored text as plain text through
	 * ACTION_SEND.
	 */
	public static class MenuDialogFragment extends DialogFragment {
		private String mContent;

		public static MenuDialogFragment newInstance(String content) {
			MenuDialogFragment menuDialog = new MenuDialogFragment();
			menuDialog.setContent(content);
			return menuDialog;
		}

		private void setContent(String content) {
			mContent = content;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = super.onCreateDialog(savedInstanceState);
			// A window feature must be requested before any content is set. Doing it here comes
			// before the fragment attaches the view returned by onCreateView.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			return dialog;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.menu_dialog_fragment, container, false);
			View share = view.findViewById(R.id.buttonShare);
			share.setOnClickListener(mOnShare);

			return view;
		}

		private OnClickListener mOnShare = new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, mContent);
				sendIntent.setType("text/plain");
				// Sent without a chooser, so if no app handles ACTION_SEND, startActivity throws
				// ActivityNotFoundException.
				startActivity(sendIntent);
			}
		};
	}

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row, not on every
	 * bind.
	 */
	static class ViewHolder {
		public NetworkImageView imageViewAvatar;
		public ImageView imageCategory;
		public ImageView imageEmoticon;
		public ImageView imageLocation;
		public TextView textViewJumlahKomen;
		public ImageView imageJumlahKomen;
		public CardView cardViewMedia;
		public ImageView imageViewMedia;
		public ImageView imageViewMediaPlayer;
		public TextView textViewUsername;
		public TextView textViewBody;
		public TextView textViewTimestamp;
		public View menu;
	}

	public static class NewsList {
		private static final String TAG = NewsList.class.getSimpleName();

		private final static String ID_NEWS = "id_news";
		private final static String USERNAME = "username";
		private final static String CONTENT = "content";
		private final static String PICTURE = "picture";
		private final static String TIME = "time";

		private ArrayList<News> mNewsList = new ArrayList<BeritaTimelineAdapter.News>();

		public NewsList() {

		}

		/**
		 * Keeps only records whose type equals the argument, in their input order, with no limit
		 * on count.
		 */
		public NewsList(ArrayList<Information> beritaListInformation, int type) {

			for (int i = 0; i < beritaListInformation.size(); i++) {

				Information t = beritaListInformation.get(i);

				if (t.getType() == type) {
					mNewsList.add(new News(t));

				}

			}

		}

		/**
		 * Stops once the kept list reaches min(input size, total). The limit counts matches, but
		 * its cap comes from all records: with 10 records and total 4, the scan ends at the fourth
		 * match, and if there are fewer matches it scans to the end.
		 */
		public NewsList(ArrayList<Information> beritaListInformation, int type, int total) {
			int size = (beritaListInformation.size() <= total) ? beritaListInformation.size() : total;
			Log.d(TAG, "size " + size);
			for (Information information : beritaListInformation) {

				if (information.getType() == type) {
					mNewsList.add(new News(information));

				}

				if (mNewsList.size() == size) {
					break;
				}
			}
			// Every kept entry shares one type, so compareTo returns 0 for each pair.
			// Collections.sort is stable, which leaves the order unchanged, but this still sets
			// the shared static order to Ascending.
			mNewsList = sortByType(News.Order.Ascending);

			for (News content : mNewsList) {

				Log.d(TAG, "type=" + content.getType() + "  time:" + content.getTime() + " content:"
						+ content.getContent());
			}
		}

		/**
		 * Sorts a copy and returns it, so mNewsList keeps its order unless the caller assigns the
		 * result back. Equal types keep their relative order because the sort is stable.
		 */
		public ArrayList<News> sortByType(News.Order order) {
			News.setOrder(order);

			@SuppressWarnings("unchecked")
			ArrayList<News> temp = (ArrayList<News>) mNewsList.clone();
			Collections.sort(temp);
			return temp;
		}

		public void addNews(News temp) {
			mNewsList.add(temp);
		}

		public ArrayList<News> getNewsList() {
			return mNewsList;
		}
	}

	/**
	 * Copies id, title, picture, content, time, type, link and avatar at construction. The media,
	 * category, emoticon, comment-count, address and coordinate getters read the wrapped
	 * Information each time, so they reflect later changes to it.
	 */
	public static class News implements Comparable<News> {
		private String mId;
		private String mTitle;
		private String mPicture;
		private String mContent;
		private String mTime;
		private int mType;
		private String mLink;

		private UserAvatar mUserAvatar;

		private Information mInformation;

		/**
		 * Static, so one setOrder call changes how every News compares from then on.
		 */
		private static Order sOrder = Order.Ascending;

		public News(Information information) {

			mId = information.getInfoId();
			mTitle = information.getTitle();
			mPicture = information.getMediaUrl();
			mContent = information.getContents();
			mTime = information.getReportedTime();

			mType = information.getType();

			mLink = information.getLink();


			mUserAvatar = information.getUserAvatar();

			mInformation = information;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getLink() {
			return mLink;
		}


		public String getPicture() {
			return mPicture;
		}

		public String getId() {
			return mId;
		}

		public int getTypeMedia() {
			return mInformation.getMediaType();
		}

		public String getMediaThumb() {
			return mInformation.getMediaUrlThumb();
		}

		public String getCategory() {
			return mInformation.getCategoryId();
		}

		public String getEmoticon() {
			return mInformation.getEmoticon();
		}

		public String getJumlahKomen() {
			return mInformation.getJumlahKomen();
		}

		public String getAddress(){
			return mInformation.getAddress();
		}

		public Double getLocationLat(){
			return mInformation.getLocationLat();
		}

		public Double getLocationLng(){
			return mInformation.getLocationLng();
		}

		public String getContent() {
			return mContent;
		}

		public int getType() {
			return mType;
		}

		public String getTime() {
			return mTime;
		}

		public UserAvatar getUserAvatar() {
			return mUserAvatar;
		}

		public static final void setOrder(Order newOrder) {
			sOrder = newOrder;
		}

		@Override
		public final synchronized int compareTo(News another) {
			switch (sOrder) {
			case Ascending:
				return getType() == another.getType() ? 0 : getType() <= another.getType() ? -1 : 1;
			case Descending:
				return getType() == another.getType() ? 0 : getType() >= another.getType() ? -1 : 1;
			default:
				return getType() == another.getType() ? 0 : getType() > another.getType() ? 1 : -1;
			}

		}

		public enum Order {
			Ascending, Descending;
		}
	}

	/**
	 * Opens the URL on a background thread and decodes the stream into a Bitmap, closing the
	 * stream in finally. onPostExecute runs on the UI thread and sets the image only when decoding
	 * produced a bitmap, so the view keeps its previous image on failure.
	 */
	public static class LoadUserProfileTask extends AsyncTask<Void, Void, Bitmap> {
		private final URL mUrl;
		private final ImageView mImageView;

		public LoadUserProfileTask(ImageView imageView, URL url) {
			mUrl = url;
			mImageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				// The inner catch turns any failure, including a null URL, an I/O error or a bad
				// image, into a null result.
				try {
					InputStream input = mUrl.openStream();
					try {
						Bitmap icon = BitmapFactory.decodeStream(input);
						return icon;
					} finally {
						input.close();
					}
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap icon) {
			if (icon != null) {
				mImageView.setImageBitmap(icon);
			}
		}
	}

	/**
	 * Receives the row's icon and menu taps: the menu button passes its view and entry, the
	 * category icon its parsed Category, the emoticon icon its raw string, and the location icon
	 * the entry's address.
	 */
	public interface OnInteractionAdapterListener {
		void shareContent(View view, News news);

		void showCategory(Category category);

		void showEmoticon(String emoticon);

		void showLocation(String address);
	}

}
