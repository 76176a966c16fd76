/*
 * Shows the share targets for one news item in a ListPopupWindow and turns that item into share
 * content for Facebook, Twitter or a messaging app. Each row only reports the click, with its
 * position, the popup and the item, to the listener. The static helpers then do the work. Facebook
 * content is built on the calling thread and opened in ShareDialog. Twitter and other shares start
 * a thread running MakeShortLinkTask, which calls makeContent and makeShortLinkVolley (a blocking
 * network call) and posts the finished text back through a Handler under FETCH_CONTENT_TWITTER or
 * FETCH_CONTENT_OTHER. All three paths pick the shared link the same way: the item's link, else
 * the first link in its content, else the detail URL plus the item id.
 */
package com.gallador.mobile.pandumudikpreview.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.ListPopupWindow;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.IconTextView;
import android.widget.Toast;

import com.android.volley.toolbox.RequestFuture;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.ApiRequest;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.db.model.Information;
import com.gallador.mobile.pandumudikpreview.R;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Adapter state is fixed at construction: one item, one popup and one listener serve every row.
 */
public class MenuItemBeritaAdapter extends BaseAdapter{

	private static final String TAG = MenuItemBeritaAdapter.class.getSimpleName();

	/**
	 * Package names matched against the activities that accept a text/plain ACTION_SEND;
	 * isOtherInstalled returns true as soon as one of them is found.
	 */
	public static final String[] OTHER_MEDIA = 
		{"jp.naver.line.android",
		"com.bbm",
		"com.path",
		"com.path.paperboy",
		"com.google.android.apps.plus",
		"com.google.android.talk",
		"com.facebook.orca",
		"com.whatsapp"};

	/**
	 * Row labels; the braced tokens are passed unchanged to IconTextView.setText, so the list
	 * order is the position reported to onClickShare.
	 */
	public static final String[] MEDIA_LIST = {"{fa-facebook-official} Facebook","{fa-twitter} Twitter","{fa-share-alt} Lainnya"};
	private String[] mData;
	private LayoutInflater inflater;
	private final Context mContext;
	private Activity mActivity;
	/**
	 * Receives every row click; it decides which static share helper runs for the given position.
	 */
	private final OnInteractionAdapterListener mListener;
	private ListPopupWindow mListPopup;
	private BeritaTimelineAdapter.News mNews;
	/**
	 * Message what codes that MakeShortLinkTask uses when posting the built text, so one
	 * Handler.Callback can tell the Twitter result from the other-apps result.
	 */
	public static final int FETCH_CONTENT_TWITTER = 0x000081F4;
	public static final int FETCH_CONTENT_OTHER = 0x000081F2;
	
	public MenuItemBeritaAdapter(Activity context,ListPopupWindow listPopupWindow,OnInteractionAdapterListener onInteractionAdapterListener
			, String[] data, BeritaTimelineAdapter.News content) {
		// The same Activity is stored both as Context, used for inflation, and as Activity.
		this.mContext = mActivity = context;
		this.mListener = onInteractionAdapterListener;
		this.mData = data;
		this.mNews = content;
		this.mListPopup = listPopupWindow;
	}
	
	/**
	 * Implemented by the screen hosting the popup; the adapter itself never shares anything.
	 */
	public static interface OnInteractionAdapterListener{
		public void onClickShare(int position, ListPopupWindow listPopupWindow, BeritaTimelineAdapter.News news);
	}

	@Override
	public int getCount() {
		return mData.length;
	}
	
	@Override
	public String getItem(int position) {
		return mData[position];
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows may be recycled; the inflater is looked up lazily once and reused.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (inflater == null) {
			inflater =	 (LayoutInflater) mContext.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}
		
		if (convertView == null) {
			// Inflated without a parent, so layout params from the row's root are not applied by a
			// parent.
			convertView = inflater.inflate(R.layout.menu_item_berita, null);
		}
		IconTextView textView = (IconTextView) convertView.findViewById(
					R.id.textViewMenuItemBerita);
			textView.setText(getItem(position));
			
			// The listener is set again on every bind, because a recycled row would otherwise
			// report the position it was first bound to.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mListener.onClickShare(position, mListPopup, mNews);
				}
			});
		return convertView;
	}
	
	
	/**
	 * Builds the Facebook share fields from the item and hands them to shareViaFacebook; the
	 * Bundle only collects values, and only name, description and picture are read back from it.
	 */
	public static void publishFeedDialog(Activity context,
			BeritaTimelineAdapter.News news) {

		Bundle params = new Bundle();
		System.out.println(" PICTURE DARI LIST ADAPTER "+news.getMediaThumb());

		String nama = "";

		String link = "";

		// getType() is treated as 1-based: 1 selects the first Information.Type constant, and 0 or
		// a value past the last constant throws ArrayIndexOutOfBoundsException.
		Information.Type mType = Information.Type.values()[news.getType() - 1];
		switch (mType) {
		case news:
			String titleNews = "";
			// The literal text "null" is treated like a missing title, leaving the name empty.
			if (news.getTitle() != null && !news.getTitle().equals("null")) {
				titleNews = (news.getTitle());
			}
			nama = (titleNews );
			params.putString("name", nama);
			break;
		case peta_mudik:
			try {
				String nameMudik = "";

				if (news.getUserAvatar().getName() != null
						&& !news.getUserAvatar().getName().equals("null"))
					nameMudik = (news.getUserAvatar().getName());

				nama = (nameMudik );
				params.putString("name", nama);
			} catch (NullPointerException e) {
				// content has no user avatar
			}
			break;
		case twitter:
			try {
				StringBuilder nameTwitter = new StringBuilder();

				// Twitter items get "@id " before the display name, e.g. id "abc" and name "Abc"
				// give "@abc Abc"; a null avatar throws and is caught, leaving no name.
				if (news.getUserAvatar().getUserId() != null
						&& !news.getUserAvatar().getUserId().equals("null")
						&& !news.getUserAvatar().getUserId().equals("")) {
					String userId = news.getUserAvatar().getUserId();

					nameTwitter.append("@" + userId + " ");
				}

				if (news.getUserAvatar().getName() != null
						&& !news.getUserAvatar().getName().equals("null"))
					nameTwitter.append(news.getUserAvatar().getName());

				nama = (nameTwitter.toString());
				params.putString("name", nama);
				params.putString("caption", nama);
			} catch (NullPointerException e) {
				// content has no user avatar
			}

			break;
		default:
			break;
		}
		params.putString("description", news.getContent());
		link = news.getLink();
		Log.d(TAG, "link1=" + link);
		// A null link makes link.isEmpty() throw, and the catch block repeats the same first-link
		// extraction; either way the content must be non-null when the item has no link.
		try {
			if (link.isEmpty() || link == null
					|| link.equals("null") || link.equals("")) {
				ArrayList<String> arr = pullLinks(news.getContent());
				if (arr.size() > 0) {
					link = arr.get(0);
					Log.d(TAG, "link2=" + link);
				}
			}
		} catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException", e);
			ArrayList<String> arr = pullLinks(news.getContent());
			if (arr.size() > 0) {
				link = arr.get(0);
				Log.d(TAG, "link4=" + link);
			}
		}
		Log.d(TAG, "link3=" + link);
		if (link != null && !link.equals("null") && !link.equals("")) {
			String url = link;
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			params.putString("link", url);
			link = url;
		} else {
			// When no link is found, the shared URL is the R.string.url_detail_berita text with
			// the item id appended; it goes only into the local link, not into the Bundle.
			link = context.getString(R.string.url_detail_berita) + news.getId();
		}

		// Picture order: media thumbnail, then picture, then avatar profile picture. A value
		// without a protocol fails new URL(), e.g. "img/a.jpg", and is retried as the IpGenerator
		// address plus "/" plus the path. If that also fails, the two are joined with no slash and
		// stored unchecked.
		if (news.getMediaThumb() != null && !news.getMediaThumb().equals("")) {
			try {
				URL uri = new URL(news.getMediaThumb());
				params.putString("picture", uri.toString());
			} catch (MalformedURLException e) {
				try {
					URL uri = new URL(new IpGenerator(context).getIp() + "/" + news.getMediaThumb());
					params.putString("picture", uri.toString());
				} catch (MalformedURLException e1) {
					params.putString("picture", new IpGenerator(context).getIp() + news.getMediaThumb());
				}
			}
		}else{
			if (news.getPicture() != null) {
				try {
					URL uri = new URL(news.getPicture());
					params.putString("picture", news.getPicture());
				} catch (MalformedURLException e) {

					try {
						URL uri2 = new URL(new IpGenerator(context).getIp() + "/" + news.getPicture());
						params.putString("picture", new IpGenerator(context).getIp() + "/" + news.getPicture());
					} catch (MalformedURLException e1) {
						params.putString("picture", new IpGenerator(context).getIp() + news.getPicture());
					}

				}
			} else if (news.getUserAvatar() != null) {
				try {
					URL uri2 = new URL(news.getUserAvatar().getProfPic());
					params.putString("picture", news.getUserAvatar().getProfPic());
				} catch (MalformedURLException e1) {
					try {
						URL uri = new URL(new IpGenerator(context).getIp() + "/" + news.getUserAvatar().getProfPic());
						params.putString("picture", new IpGenerator(context).getIp() + "/" + news.getUserAvatar().getProfPic());
					} catch (MalformedURLException e) {
						params.putString("picture", new IpGenerator(context).getIp() + news.getUserAvatar().getProfPic());
					}
				}

			}
		}

		Log.d(TAG,
				"link=" + news.getLink() + " type=" + news.getType()
				+ " title=" + news.getTitle() + " content="
				+ news.getContent() + " id=" + news.getId()
				+ " picture=" + news.getPicture() + " or "
				+ (news.getUserAvatar() != null ? news.getUserAvatar().getProfPic() : null) + " time="
				+ news.getTime());		
		// The link is passed from the local variable, so the detail-URL fallback is shared too;
		// for the default type no name was set, so the title arrives as null and is left out.
		shareViaFacebook(
				context, 
				params.getString("name"), 
				params.getString("description"), 
				link, 
				params.getString("picture"));
	}

	/**
	 * Null values and the literal "null" are skipped field by field, so the dialog opens with
	 * whatever subset is present.
	 */
	public static void shareViaFacebook(
			Activity activity, 
			String title, 
			String description, 
			String shortLink, 
			String photo
		){
		
		Log.d(TAG, "shareViaFacebook: before");
		// The SDK is initialised before canShow; if no share dialog can be shown, the method only
		// logs and returns.
		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			try{
				ShareLinkContent.Builder shareLinkContent = new ShareLinkContent.Builder();
				if (title != null){
					shareLinkContent.setContentTitle(title);
				}
				if (description != null){
					shareLinkContent.setContentDescription(description);
				}
				if (shortLink != null && !shortLink.equals("null")){
					Uri content = Uri.parse(shortLink);
					shareLinkContent.setContentUrl(content);
				}
				
				Log.d(TAG, "shareViaFacebook: before getting photo");
				
				if (photo != null && !photo.equals("null")){
					Log.d(TAG, "shareViaFacebook: before getting photo from data");
					
					Uri image = Uri.parse(photo);
					shareLinkContent.setImageUrl(image);
				}
				
				Log.d(TAG, "shareViaFacebook: after getting photo");
				
				// Any exception from building or showing the content is printed and not rethrown,
				// so callers cannot see a failure.
				ShareDialog.show(activity, shareLinkContent.build());
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		Log.d(TAG, "shareViaFacebook: after");
		
	}

	// Collects every http:// or www. link found in the text, dropping surrounding parentheses.
	private static ArrayList pullLinks(String text)
	{
		// Raw list; callers assign it to ArrayList<String>, which holds because only matched
		// strings are added.
		ArrayList links = new ArrayList();

		String regex = "\\(?\\b(http://|www[.])[-A-Za-z0-9+&amp;@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&amp;@#/%=~_()|]";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(text);
		while(m.find()) {
			String urlStr = m.group();
			if (urlStr.startsWith("(") && urlStr.endsWith(")"))
			{
				urlStr = urlStr.substring(1, urlStr.length() - 1);
			}
			links.add(urlStr);
		}
		return links;
	}

	/**
	 * True only when an activity answering a text/plain ACTION_SEND belongs to the Twitter
	 * package; merely having Twitter installed without such an activity gives false.
	 */
	public static boolean isTwitterInstalled(Context context) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		List<ResolveInfo> resInfo = context.getPackageManager()
				.queryIntentActivities(shareIntent, 0);
		String twitterPkg = "com.twitter.android";
		if (!resInfo.isEmpty()) {
			for (ResolveInfo resolveInfo : resInfo) {
				String packageName = resolveInfo.activityInfo.packageName;
				if (twitterPkg.equals(packageName)) {
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * Works like publishFeedDialog, but the text goes through MakeShortLinkTask and comes back
	 * asynchronously in the callback with FETCH_CONTENT_TWITTER. When Twitter is not found, only a
	 * toast is shown and the callback is never called.
	 */
	public static void shareToTwitter(final Context context,
			final BeritaTimelineAdapter.News news, final Handler.Callback callback) {

		if (isTwitterInstalled(context)) {
			String content = news.getContent();

			String username = "";
			String link = "";
			String uriMedia = "";

			// Same 1-based type lookup and name rules as in publishFeedDialog; here the name
			// becomes the prefix of the built text.
			Information.Type mType = Information.Type.values()[news.getType() - 1];
			switch (mType) {
			case news:
				String titleNews = "";
				if (news.getTitle() != null && !news.getTitle().equals("null")) {
					titleNews = (news.getTitle());
				}
				username = (titleNews );
				break;
			case peta_mudik:
				try {
					String nameMudik = "";

					if (news.getUserAvatar().getName() != null
							&& !news.getUserAvatar().getName().equals("null"))
						nameMudik = (news.getUserAvatar().getName());

					username = (nameMudik );
				} catch (NullPointerException e) {
					// content has no user avatar
				}
				break;
			case twitter:
				try {
					StringBuilder nameTwitter = new StringBuilder();

					if (news.getUserAvatar().getUserId() != null
							&& !news.getUserAvatar().getUserId().equals("null")
							&& !news.getUserAvatar().getUserId().equals("")) {
						String userId = news.getUserAvatar().getUserId();

						nameTwitter.append("@" + userId + " ");
					}

					if (news.getUserAvatar().getName() != null
							&& !news.getUserAvatar().getName().equals("null"))
						nameTwitter.append(news.getUserAvatar().getName());

					username = (nameTwitter.toString());
				} catch (NullPointerException e) {
					// content has no user avatar
				}

				break;
			default:
				break;
			}

			link = news.getLink();
			Log.d(TAG, "link1=" + link);
			try {
				if (link.isEmpty() || link == null
						|| link.equals("null") || link.equals("")) {
					ArrayList<String> arr = pullLinks(news.getContent());
					if (arr.size() > 0) {
						link = arr.get(0);
						// The first link is removed from the text so it is not repeated next to
						// the shortened link.
						content = content.replace(link, "");
						Log.d(TAG, "link2=" + link);
					}
				}
			} catch (NullPointerException e) {
				Log.e(TAG, "NullPointerException", e);
				ArrayList<String> arr = pullLinks(news.getContent());
				if (arr.size() > 0) {
					link = arr.get(0);
					content = content.replace(link, "");
					Log.d(TAG, "link4=" + link);
				}
			}
			Log.d(TAG, "link3=" + link);
			// Unlike publishFeedDialog, the fallback detail URL also goes to MakeShortLinkTask, so
			// it is shortened like any other link.
			if (link != null && !link.equals("null") && !link.equals("")) {
				if (!link.startsWith("http://") && !link.startsWith("https://")) {
					link = "http://" + link;
				}
			} else {
				link = context.getString(R.string.url_detail_berita) + news.getId();
			}

			// Twitter media tries the thumbnail, then the picture, with the same IpGenerator
			// retries; there is no avatar fallback here. The result only reaches makeContent,
			// which counts any media as one character.
			if (news.getMediaThumb() != null && !news.getMediaThumb().equals("")) {
				try {
					URL uri = new URL(news.getMediaThumb());
					uriMedia = uri.toString();
				} catch (MalformedURLException e) {
					try {
						URL uri = new URL(new IpGenerator(context).getIp() + "/" + news.getMediaThumb());
						uriMedia = uri.toString();
					} catch (MalformedURLException e1) {
						uriMedia = new IpGenerator(context).getIp() + news.getMediaThumb();
					}
				}
			}else{
				if (news.getPicture() != null) {
					try {
						URL uri = new URL(news.getPicture());
						uriMedia = (news.getPicture());
						Log.d("link", uriMedia);
					} catch (MalformedURLException e) {

						try {
							URL uri2 = new URL(new IpGenerator(context).getIp() + "/" + news.getPicture());
							uriMedia = new IpGenerator(context).getIp() + "/" + news.getPicture();
						} catch (MalformedURLException e1) {
							uriMedia = new IpGenerator(context).getIp() + news.getPicture();
						}
						Log.d("link", uriMedia);

					}
				}
			}
			if (!uriMedia.equals("")) {
				Uri uri = Uri.parse(uriMedia);
				Log.d("link", uriMedia);
			}
			// The limit is 140 characters; the thread is started on every call with no
			// cancellation, so each tap runs its own network request.
			Thread thread = new Thread(new MakeShortLinkTask(context, username, link, content, uriMedia, 140, callback, FETCH_CONTENT_TWITTER));
			thread.start();

		} else {
			// The toast text is shown as written in the code, not loaded from resources.
			if (context != null) {
				Toast toastTwitter = Toast.makeText(
						context.getApplicationContext(),
						"Tidak ada aplikasi Twitter",
						Toast.LENGTH_SHORT);
				toastTwitter.show();
			}
		}
	}

	/**
	 * Blocks for up to 30 seconds on a RequestFuture, so it runs on the worker thread from
	 * MakeShortLinkTask and must not be called from the main thread. It returns the short link,
	 * the long link when the server answers "ERROR", or null on timeout or any other exception.
	 */
	private static String makeShortLinkVolley(Context context, String longLink) {
		String shortLink = longLink;
		Log.d(TAG, "makeShortLinkVolley: masuk sini " + longLink);
		List<NameValuePair> param = new LinkedList<NameValuePair>();
		HashMap<String, String> params = new HashMap<String, String>();
		param.add(new BasicNameValuePair("url", longLink));

		String paramString = null;
		try {
			paramString = URLEncoder.encode("url=" + longLink, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.put("AddParams", paramString);

		RequestFuture<String> mShortLinkResponse = RequestFuture.newFuture();

		// The future is both the success and the error listener, so a Volley error makes get()
		// throw instead of waiting for the full timeout.
		ApiRequest mShortLinkRequest = ApiRequest.instance(context, mShortLinkResponse, mShortLinkResponse, ApiRequest.APILIST.SHORT_LINK, params);

		VolleyUtil.getInstance(context).addToRequestQueue(mShortLinkRequest);

		try {

			String jsonStringResponse = mShortLinkResponse.get(30, TimeUnit.SECONDS);

			Log.d(TAG, jsonStringResponse );
			// The raw response body is used as the short link with no parsing; only the exact text
			// "ERROR" is rejected.
			if (jsonStringResponse.equals("ERROR")) {
				System.out.println("ERROR");
			} else {
				System.out.println("GA ERROR");

				shortLink = jsonStringResponse;
			}

		} catch (Exception e) {
			e.printStackTrace();
			shortLink = null;
		}
		return shortLink;
	}

	// Builds the share text "name: content shortlink lewat @peta_mudik", trimming the content to fit limitLenght.
	private static String makeContent(Context context, String nama, String link, String content, String uriMedia, int limitLenght) {
		int urlLenght = 0;
		int mediaLenght = 0;

		System.out.println("INI URL DAN LINK YANG MW D SHARE "+link+" medianya "+uriMedia);

		String space = " ";
		String titik2 = ":";
		String petaMudik = "";

		String profilPeta = "lewat @peta_mudik";

		petaMudik = profilPeta;

		// The lengths are measured with the long link, but the shortened link is appended later,
		// so the final text can differ from the estimate.
		int namaLenght = (nama + titik2 + space).length();
		urlLenght = (link + space).length();
		mediaLenght = 1;
		int kontenLenght = (content + space).length();
		int profilLenght = (petaMudik).length();
		StringBuilder sb = new StringBuilder();
		sb.append(nama + titik2 + space);
		// Example with limit 140, name "Budi" (6 with ": "), a 15-character link (16), media 1,
		// the 17-character "lewat @peta_mudik" and 200 characters of content (201). The total of
		// 241 is over the limit, so index = 140 - 40 = 100 and content.substring(0, 99) plus a
		// space is appended.
		if ((namaLenght + kontenLenght + profilLenght + urlLenght + mediaLenght) < limitLenght) {
			sb.append(content + space);
		} else {
			int index = limitLenght - (namaLenght + profilLenght + urlLenght + mediaLenght);
			if (index >= kontenLenght) {
				sb.append(content + space);
			} else {
				// When the name and link alone use up the limit, index is 1 or less and the
				// content is dropped entirely; the name, link and signature are still added.
				if (index > 1) {
				sb.append(content.substring(0, (index - 1)) + space);
				}
			}
		}
		try {
			// A null link throws on isEmpty() and is caught, so no link is added and the text goes
			// straight to the signature.
			if (!link.isEmpty() && link != null && !link.equals("null") && !link.equals("")) {
				String shortLink = makeShortLinkVolley(context, link);
				if (shortLink != null) {
					sb.append(shortLink + space);
				} else {
					sb.append(link + space);
				}
			}
		} catch (NullPointerException e) {
		}
		sb.append(profilPeta);
		return sb.toString();
	}

	/**
	 * Works like isTwitterInstalled, but accepts any package listed in OTHER_MEDIA.
	 */
	public static boolean isOtherInstalled(Context context) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		List<ResolveInfo> resInfo = context.getPackageManager()
				.queryIntentActivities(shareIntent, 0);
		List<String> otherMedia = Arrays.asList(OTHER_MEDIA);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo resolveInfo : resInfo) {
				String packageName = resolveInfo.activityInfo.packageName;
				if (otherMedia.contains(packageName)) {
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * Same flow as shareToTwitter, reported with FETCH_CONTENT_OTHER; its media order is picture,
	 * then avatar profile picture, and it never uses the thumbnail.
	 */
	public static void shareToOther(final Context context, final BeritaTimelineAdapter.News news,
			final Handler.Callback callback) {

		if (isOtherInstalled(context)) {
			String username = "";

			String content = news.getContent();
			String link = "";

			Information.Type mType = Information.Type.values()[news.getType() - 1];
			String uriMedia = "";
			switch (mType) {
			case news:
				String titleNews = "";
				if (news.getTitle() != null && !news.getTitle().equals("null")) {
					titleNews = (news.getTitle());
				}
				username = (titleNews );
				break;
			case peta_mudik:
				try {
					String nameMudik = "";

					if (news.getUserAvatar().getName() != null
							&& !news.getUserAvatar().getName().equals("null"))
						nameMudik = (news.getUserAvatar().getName());

					username = (nameMudik );
				} catch (NullPointerException e) {
					// content has no user avatar
				}
				break;
			case twitter:
				try {
					StringBuilder nameTwitter = new StringBuilder();

					if (news.getUserAvatar().getUserId() != null
							&& !news.getUserAvatar().getUserId().equals("null")
							&& !news.getUserAvatar().getUserId().equals("")) {
						String userId = news.getUserAvatar().getUserId();

						nameTwitter.append("@" + userId + " ");
					}

					if (news.getUserAvatar().getName() != null
							&& !news.getUserAvatar().getName().equals("null"))
						nameTwitter.append(news.getUserAvatar().getName());

					username = (nameTwitter.toString());
				} catch (NullPointerException e) {
					// content has no user avatar
				}

				break;
			default:
				break;
			}
			link = news.getLink();
			Log.d(TAG, "link1=" + link);
			try {
				if (link.isEmpty() || link == null
						|| link.equals("null") || link.equals("")) {
					ArrayList<String> arr = pullLinks(news.getContent());
					if (arr.size() > 0) {
						link = arr.get(0);
						// The extracted link is removed from the body everywhere it appears, so it
						// is not repeated next to the shortened link.
						content = content.replace(link, "");
						Log.d(TAG, "link2=" + link);
					}
				}
			} catch (NullPointerException e) {
				Log.e(TAG, "NullPointerException", e);
				ArrayList<String> arr = pullLinks(news.getContent());
				if (arr.size() > 0) {
					link = arr.get(0);
					content = content.replace(link, "");
					Log.d(TAG, "link4=" + link);
				}
			}
			Log.d(TAG, "link3=" + link);
			if (link != null && !link.equals("null") && !link.equals("")) {
				if (!link.startsWith("http://") && !link.startsWith("https://")) {
					link = "http://" + link;
				}
			} else {
				// The fallback detail URL is built the same way as for Twitter and is shortened on
				// the worker thread.
				link = context.getString(R.string.url_detail_berita) + news.getId();
			}

			if (news.getPicture() != null) {
				try {
					URL uri = new URL(news.getPicture());
					uriMedia = (news.getPicture());
					Log.d("link", uriMedia);
				} catch (MalformedURLException e) {

					try {
						URL uri2 = new URL(new IpGenerator(context).getIp() + "/" + news.getPicture());
						uriMedia = new IpGenerator(context).getIp() + "/" + news.getPicture();
					} catch (MalformedURLException e1) {
						uriMedia = new IpGenerator(context).getIp() + news.getPicture();
					}
					Log.d("link", uriMedia);

				}
			} else if (news.getUserAvatar() != null) {
				try {
					URL uri2 = new URL(news.getUserAvatar().getProfPic());
					uriMedia = (news.getUserAvatar().getProfPic());
					Log.d("link", uriMedia);
				} catch (MalformedURLException e1) {
					try {
						URL uri = new URL(new IpGenerator(context).getIp() + "/" + news.getUserAvatar().getProfPic());
						uriMedia = new IpGenerator(context).getIp() + "/" + news.getUserAvatar().getProfPic();
					} catch (MalformedURLException e) {
						uriMedia = new IpGenerator(context).getIp() + news.getUserAvatar().getProfPic();
					}
					Log.d("link", uriMedia);

				}

			}
			if (!uriMedia.equals("")) {
				Log.d("link", "uriMedia:" + uriMedia);
				Uri uri = Uri.parse(uriMedia);
			}
			// The same 140-character limit applies to every messaging app.
			Thread thread = new Thread(new MakeShortLinkTask(context, username, link, content, uriMedia, 140, callback, FETCH_CONTENT_OTHER));
			thread.start();
		} else {
			if (context != null) {
				Toast.makeText(context,
						"Tidak tersedia aplikasi untuk berbagi",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Carries one share request from the calling thread to a worker thread and posts the finished
	 * text back.
	 */
	public static class MakeShortLinkTask implements Runnable {
		private String mUsername;
		private String mLink;
		private String mContent;
		private String mUriMedia;
		private int mLength;
		private Handler mHandler;
		private int mWhat;
		private Context mContext;

		public MakeShortLinkTask(Context context, String username, String link,
				String content, String uriMedia, int length,
				Handler.Callback callback, int what) {
			super();
			this.mContext = context;
			this.mUsername = username;
			this.mLink = link;
			this.mContent = content;
			this.mUriMedia = uriMedia;
			this.mLength = length;

			// The Handler is created in the constructor, so it binds to the Looper of the thread
			// that builds the task, and the callback runs there. Building the task on a thread
			// without a Looper throws.
			this.mHandler = new Handler(callback);
			this.mWhat = what;
		}

		@Override
		public void run() {
			// Runs makeContent on the worker thread, so the blocking short-link request is made
			// here.
			final String content = makeContent(mContext, mUsername, mLink, mContent, mUriMedia, mLength);
			// The text is the message obj and mWhat tells the callback which share path produced
			// it.
			mHandler.obtainMessage(mWhat, content).sendToTarget();
		}
	}

}
