/*
 * Builds Volley string requests for a fixed set of backend endpoints. The static factory maps an
 * APILIST value to an HTTP method and a URL. The URL is the host prefix from IpGenerator, then a
 * path from string resources, then an optional "AddParams" suffix, and the whole string is
 * URL-decoded. The caller's map is kept on the request and returned from getParams, so Volley
 * sends it as the form body of POST requests. Every request gets the same retry policy and uses
 * its enum name as its tag.
 */
package com.gallador.api.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.gallador.api.R;
import com.gallador.api.util.IpGenerator;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ApiRequest extends StringRequest {

	private static final String TAG									= ApiRequest.class.getSimpleName();

	/**
	 * Keys that instance turns into a method and URL; each name becomes the request tag, so a
	 * queue can cancel by endpoint. A constant with no case in instance keeps GET and an empty
	 * URL, so a new constant needs its own case.
	 */
	public enum APILIST {
		ARCHIVE_DELETE,
		ARCHIVE_DETAIL,
		ARCHIVE_DETAIL_NEW,
		ARCHIVE_EDIT,
		BERITA_BYTYPE,
		BERITA_PREVIEW,
		CEK_LOGIN,
		CEK_VERSION,
		IKLAN,
		IKLAN_POI,
		INFO_SAVE,
		INFO_SAVE_VIDEO,
		INFO_SAVE_PHOTO,
		KIRIM_KOMENTAR,
		LIST_KOMENTAR,
		LIST_CITY,
		LIST_BAGAN,
		LOGIN_FACEBOOK,
		LOGIN_FACEBOOK_CEK,
		LOGIN_MUDIK,
		M_LOGIN,
		M_LOGIN_ACTIVATE,
		REQUEST_ARCHIVE,
		ROMBONGAN_ADD,
		ROMBONGAN_DELETE,
		ROMBONGAN_EDIT,
		ROMBONGAN_INFO,
		ROMBONGAN_INFO_UPDATE,
		ROMBONGAN_REQUEST,
		ROMBONGAN_MEMBER_ADD,
		ROMBONGAN_MEMBER_COUNT,
		ROMBONGAN_MEMBER_STAT,
		ROMBONGAN_MEMBER_DELETE,
		REGISTER_TO_BACKEND,
		SHORT_LINK,
		UPDATE_PROFILE,
		USER_PROFILE,
		SEND_GCM,
		
		GET_LIST_TEMPAT,
		GET_GOOGLE_POI1,
		GET_NEXT_POIS1,
		GET_POI_WISATA,
		GET_SERVER_POI1,
		USER_DELETE_AVATAR,
		WA_PETA_MUDIK,
		
		MENUADS,
		TOPADS,
		VERSION_CHECK,
		
		CEKKONEKI,
	}
	
	/**
	 * May be null. Besides form fields it carries the "AddParams", "ExtraParams" and profile keys
	 * read by instance, and those keys stay in the map that getParams returns.
	 */
	private HashMap<String, String> mParams;

	/**
	 * Protected, so requests come from instance, which supplies the resolved method and URL.
	 */
	protected ApiRequest(int method, String url,
			Response.Listener<String> listener, Response.ErrorListener errorListener, String tag, HashMap<String, String> mParams) {
		super(method, url, listener, errorListener);
		
		// 10,000 ms initial timeout and 3 retries; with backoff multiplier 1.0 Volley adds the
		// full current timeout on each retry: 10 s, 20 s, 40 s, 80 s across up to four attempts.
		setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 3, 1.0f));
		setTag(tag);
		this.mParams = mParams;
	}
	
	/**
	 * Reads the suffix, resolves the host once, picks the method and URL by endpoint, decodes the
	 * URL and wraps it all in a new request; context is needed for both resources and IpGenerator.
	 */
	public static ApiRequest instance(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener, APILIST api, HashMap<String, String> mParams){
		int method = Method.GET;
		
		String apiUrl		= "";
		String addParams 	= "";
		// When mParams is null or lacks "AddParams", the suffix stays empty.
		if(mParams != null && mParams.get("AddParams") != null)
			addParams 	+= mParams.get("AddParams");
		
		// Every case except CEKKONEKI starts its URL with this prefix.
		String ipAddress = new IpGenerator(context).getIp();
		// Method starts as GET, and each case sets it again together with the URL.
		switch (api) {
			case CEK_LOGIN:
				method = Method.POST;
				apiUrl = ipAddress+context.getString(R.string.api_cek_login);
				break;
			case LOGIN_FACEBOOK:
				method = Method.POST;
				apiUrl = ipAddress+context.getString(R.string.api_post_login_facebook);
				break;
			case LOGIN_FACEBOOK_CEK:
				method = Method.POST;
				apiUrl = ipAddress+context.getString(R.string.api_post_login_facebook_cek);
				break;
			case INFO_SAVE:
				method = Method.POST;
				apiUrl = ipAddress+context.getString(R.string.api_post_info_save)+addParams;
				break;
			case INFO_SAVE_VIDEO:
				method = Method.POST;
				apiUrl = ipAddress+context.getString(R.string.api_post_info_save_video)+addParams;
				break;
			case INFO_SAVE_PHOTO:
				method = Method.POST;
				apiUrl = ipAddress+context.getString(R.string.api_post_info_save_photo)+addParams;
				break;	
			case IKLAN:
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_get_iklan)+addParams;
				break;
			case IKLAN_POI:
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_get_iklan_poi)+addParams;
				break;
			case KIRIM_KOMENTAR:
				method = Method.POST;
				apiUrl = ipAddress+context.getString(R.string.api_post_comments)+addParams;
				break;
			case LIST_KOMENTAR:
				method = Method.GET;
				// With a map, the URL is prefix, path, AddParams, "/comments?" and then
				// ExtraParams; for example, AddParams "42" and ExtraParams "page=1" give the path
				// followed by "42/comments?page=1". A missing ExtraParams key is concatenated as
				// the text "null". Without a map the URL is only the host.
				if(mParams != null){
					String extraParams 	= mParams.get("ExtraParams");
					apiUrl = ipAddress+context.getString(R.string.api_get_comments)+addParams+"/comments?"+extraParams;
				} else
					apiUrl = ipAddress;
				break;
			case LIST_CITY:
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_get_list_city)+addParams;
				break;
			case LIST_BAGAN:
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_get_list_bagan)+addParams;
				break;
			case BERITA_PREVIEW:
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_get_berita_preview)+addParams;
				break;
			case BERITA_BYTYPE:
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_get_berita_bytype)+addParams;
				break;
			case CEK_VERSION:
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_get_cek_version)+addParams;
				break;
			case SHORT_LINK:
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_get_short_link)+addParams;
				break;
			case UPDATE_PROFILE:
				method = Method.GET;
				// Replaces any AddParams with a query from three map values, concatenated without
				// encoding; user_id 7, Ana, Lee gives "user_id=7&first_name=Ana&last_name=Lee",
				// and a missing key is written as "null".
				if(mParams != null)
					addParams = "user_id="+mParams.get("user_id")+"&first_name="+mParams.get("first_name")+"&last_name="+mParams.get("last_name");
				apiUrl = ipAddress+context.getString(R.string.api_post_update_profile)+addParams;
				break;
			case USER_PROFILE:
				method = Method.GET;
				// Same pattern as above with one key: id 5 gives "id=5" after the path.
				if(mParams != null)
					addParams = "id="+mParams.get("id");
				apiUrl = ipAddress+context.getString(R.string.api_get_user_profile)+addParams;
				break;
			case USER_DELETE_AVATAR:
				method = Method.POST;
				apiUrl = ipAddress+context.getString(R.string.api_post_user_delete_avatar);
				break;
			case ARCHIVE_DETAIL_NEW:
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_get_archive_info_detail_new)+addParams;
				break;
			case ARCHIVE_DETAIL:
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_get_archive_info_detail)+addParams;
				break;
			case ROMBONGAN_MEMBER_ADD:
				method = Method.POST;
				apiUrl = ipAddress+context.getString(R.string.api_post_rombongan_member_add)+addParams;
				break;	
			case ROMBONGAN_MEMBER_DELETE:
				method = Method.POST;
				apiUrl = ipAddress+context.getString(R.string.api_post_rombongan_member_delete)+addParams;
				break;		
			case ROMBONGAN_MEMBER_COUNT:
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_post_rombongan_member_count)+addParams;
				break;
			case ROMBONGAN_MEMBER_STAT:
				method = Method.POST;
				apiUrl = ipAddress+context.getString(R.string.api_post_rombongan_member_stat)+addParams;
				break;	
			case ROMBONGAN_INFO_UPDATE:
				method = Method.POST;
				apiUrl = ipAddress+context.getString(R.string.api_post_rombongan_info_update)+addParams;
				break;
			case ROMBONGAN_INFO:
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_get_rombongan_info)+addParams;
				break;
			case ROMBONGAN_EDIT:
				method = Method.POST;
				apiUrl = ipAddress+context.getString(R.string.api_post_rombongan_edit)+addParams;
				break;
			case ROMBONGAN_ADD:
				method = Method.POST;
				apiUrl = ipAddress+context.getString(R.string.api_post_rombongan_add)+addParams;		
				break;
			case ROMBONGAN_DELETE:
				method = Method.POST;
				apiUrl = ipAddress+context.getString(R.string.api_post_rombongan_delete)+addParams;
				break;
			case ARCHIVE_EDIT:
				method = Method.POST;
				apiUrl = ipAddress+context.getString(R.string.api_post_archive_info_edit)+addParams;
				break;
			case ARCHIVE_DELETE:
				method = Method.POST;
				apiUrl = ipAddress+context.getString(R.string.api_post_archive_info_delete)+addParams;
				break;
			case REQUEST_ARCHIVE:
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_get_archive_info)+addParams;
				break;
			case ROMBONGAN_REQUEST:
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_get_rombongan_request)+addParams;
				break;
			case LOGIN_MUDIK:
				method = Method.POST;
				apiUrl = ipAddress+context.getString(R.string.api_post_login_mudik)+addParams;		
				break;
			case REGISTER_TO_BACKEND:		
				method = Method.POST;
				apiUrl = ipAddress+context.getString(R.string.api_post_registertobackend)+addParams;
				break;
			case M_LOGIN:		
				method = Method.POST;
				apiUrl = ipAddress+context.getString(R.string.api_mobile_login);
				break;
			case M_LOGIN_ACTIVATE:		
				method = Method.POST;
				apiUrl = ipAddress+context.getString(R.string.api_mobile_login_activate);
				break;
			case SEND_GCM:		
				method = Method.POST;
				apiUrl = ipAddress+context.getString(R.string.api_send_gcm);
				break;
			case GET_LIST_TEMPAT:		
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_get_list_tempat);
				break;
			case GET_GOOGLE_POI1:		
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_get_google_poi1)+addParams;
				break;
			case GET_NEXT_POIS1:		
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_get_next_pois1)+addParams;
				break;
			case GET_POI_WISATA:		
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_get_poi_wisata)+addParams;
				break;
			case GET_SERVER_POI1:		
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_get_server_poi)+addParams;
				break;
			case WA_PETA_MUDIK:		
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_get_WAPetaMudik);
				break;	
			case MENUADS:		
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_com_menuads)+addParams;
				break;
			case TOPADS:		
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_com_topads)+addParams;
				break;
			case VERSION_CHECK:		
				method = Method.GET;
				apiUrl = ipAddress+context.getString(R.string.api_get_cek_version)+addParams;
				break;	
			// The suffix is used as the entire URL with no host prefix, so the caller passes an
			// absolute address in "AddParams"; without it the URL is empty.
			case CEKKONEKI:		
				method 	= Method.GET;
				apiUrl 	= addParams;
				break;
		}
		
		// Logs the endpoint and the URL to standard output before decoding.
		System.out.println("isi TAG "+api.toString());
		System.out.println("isi apiAddress "+apiUrl);
		
		try {
			// Percent escapes and "+" are decoded before Volley sees the URL, so "%20" and "+"
			// both become spaces. A malformed escape such as a lone "%" throws
			// IllegalArgumentException, which this try does not catch.
			apiUrl = URLDecoder.decode(apiUrl,"utf-8");
			
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a standard charset on Java, so this branch is not expected; if it runs, the
			// undecoded URL is kept.
			Log.e(TAG, "instance: ", e);
		}
		// The enum name is passed as the tag, matching the cancel key described on APILIST.
		return new ApiRequest(method, apiUrl, listener, errorListener, api.toString(), mParams);
	}
	
	/**
	 * Returns the caller's map itself, helper keys included. Volley calls this for the body of
	 * POST requests and not for GET, and a null map means an empty body.
	 */
	@Override
    protected Map<String, String> getParams() throws AuthFailureError {
		return mParams;
	}
	
}
