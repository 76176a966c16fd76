/*
 * Keeps the login state and some cached device data in the app's default SharedPreferences, using
 * each Field constant's toString() as the key. One shared instance is created lazily by
 * getInstance or either newInstance overload, and both overloads also store the session type and
 * mark the user as logged in. The Intent overload also copies the user id and persist code from
 * extras built by createIntent. Typed getters read each key with their own default, getValue
 * dispatches to them by Field, and close clears the login keys before notifying the registered
 * SessionListener.
 */
package com.gallador.login.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.util.Date;

public class Session {
	private static final String TAG = Session.class.getSimpleName();
	private final Context mContext;
	
	
	/**
	 * Only close() uses this; when it is null, close just logs and notifies no one.
	 */
	private SessionListener mListener;
	
	/**
	 * Each constant doubles as a preference key through toString(), so renaming a constant changes
	 * the key and orphans previously stored values.
	 */
	public enum Field {
		IS_LOGGED_IN, USER_ID, DEVICE_ID, TYPE, GCM, IS_GCM_REGISTERED, IS_INITIAL,TOTAL_POIN,
		CURRENT_LAT, CURRENT_LNG, 
		LOCATION_PROVIDER, LOCATION_TIME,
		PERSIST_CODE, MOBILE_PHONE, 
		HASH, 
		SINCE_ID_COMMERCIAL_POI, 
		OLD_DB_VERSION, 
		PHOTO_PROFILE, 
		DISPLAY_NAME, 
		WA_PETAMUDIK_PHONENUMBER, WA_PETAMUDIK_DISPLAYNAME;
		
		@Override
		public String toString() {
			// Keys are the lowercased constant name, e.g. TOTAL_POIN becomes "total_poin", except
			// SINCE_ID_COMMERCIAL_POI, which maps to the shorter "since_id".
			return (this == SINCE_ID_COMMERCIAL_POI)?"since_id":name().toLowerCase();
		}
	}
	
	/**
	 * Stored by name and read back with valueOf in getType, so renaming a constant makes getType
	 * throw IllegalArgumentException for values saved under the old name.
	 */
	public enum Type {
		facebook,
		host,
		undefined;
		
	}
	
	public enum CloseType{
		Account,GCM;
	}
	
	/**
	 * Holds the Context from the first call that creates it; contexts passed to later getInstance
	 * or newInstance calls are ignored.
	 */
	private static Session sSession;
	
	public static Session getInstance(Context context) {
		if(sSession == null) {
			sSession = new Session(context);
		}
		return sSession;
	}
	
	/**
	 * Writes through a fresh editor and apply(), so the in-memory value changes at once and the
	 * disk write happens in the background. Type values are stored as their name. A value of any
	 * other class, such as a Long, matches no branch, so nothing is written.
	 */
	public void setValue(Field field , Object value) throws ClassCastException{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		
		if(value == null){
			// A null string removes the key, so later reads fall back to each getter's default,
			// e.g. "" from getPersistCode.
			editor.putString(field.toString(), null);
		}else if(value instanceof Boolean){
			editor = editor.putBoolean(field.toString(), (Boolean)value);
		}else if(value instanceof String){
			editor = editor.putString(field.toString(), (String)value);
		}else if(value instanceof Integer){
			editor = editor.putInt(field.toString(), (Integer)value);
		}else if(value instanceof Type){
			editor = editor.putString(field.toString(), value.toString());
		}
		editor.apply();
		
	}
	
	/**
	 * Returns boxed getter results; PHOTO_PROFILE and DISPLAY_NAME fall through to default and
	 * yield null here, so callers must use getPhotoProfile or getDisplayName for those.
	 */
	public Object getValue(Field field){
		Object obj = null;
		
		switch (field) {
		case USER_ID:
			obj = getUserId();
			break;
		case DEVICE_ID:
			obj = getDeviceId();
			break;
		case TYPE:
			obj = getType();
			break;
		case GCM:
			obj = getGCMId();
			break;
		case IS_GCM_REGISTERED:
			obj = isGCMRegistered();
			break;
		case IS_LOGGED_IN:
			obj = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(field.toString(), Boolean.FALSE);
			break;
		case IS_INITIAL:
			obj = isInitial();
			break;
		case TOTAL_POIN:
			obj = getTotalPoin();
			break;
		case CURRENT_LAT:
			obj = getCurrentLat();
			break;
		case CURRENT_LNG:
			obj = getCurrentLng();
			break;
		case LOCATION_PROVIDER:
			obj = getLocationProvider();
			break;
		case LOCATION_TIME:
			obj = getLocationTime();
			break;
		case PERSIST_CODE:
			obj = getPersistCode();
			break;
		case MOBILE_PHONE:
			obj =  getMobilePhone();
			break;
		case HASH:
			obj =  getHash();
			break;
		case SINCE_ID_COMMERCIAL_POI:
			obj = getSinceId();
			break;
		case OLD_DB_VERSION:
			obj = getDBVersion();
			break;
		case WA_PETAMUDIK_DISPLAYNAME:
			obj = getWAPetaName();
			break;
		case WA_PETAMUDIK_PHONENUMBER:
			obj = getWAPetaNumber();
			break;
		default:
			break;
		}
		
		return obj;
	}
	
	public String getPhotoProfile(){
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString(Field.PHOTO_PROFILE.toString(),	null);
	}
	
	public String getDisplayName(){
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString(Field.DISPLAY_NAME.toString(),	null);
	}
	
	public Integer getDBVersion(){
		// Returns 1 when no version has been stored yet.
		return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(Field.OLD_DB_VERSION.toString(),	1);
	}
	
	public String getWAPetaName(){
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString(Field.WA_PETAMUDIK_DISPLAYNAME.toString(),	null);
	}
	
	public String getWAPetaNumber(){
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString(Field.WA_PETAMUDIK_PHONENUMBER.toString(),	null);
	}
	
	private Session(Context context) {
		mContext = context;
	}
	
	/**
	 * Creates the shared instance if needed, then records the given type and sets IS_LOGGED_IN to
	 * true, overwriting any earlier session type.
	 */
	public static Session newInstance (Context c,Type t) {
		if(sSession == null) {
			sSession = new Session(c);
		}
		
		sSession.setValue(Field.TYPE, t);
		sSession.setValue(Field.IS_LOGGED_IN, Boolean.TRUE);
		return sSession;
	}
	
	/**
	 * Always records Type.host. When data is null or lacks an extra, null is stored, which removes
	 * USER_ID or PERSIST_CODE from preferences.
	 */
	public static Session newInstance (Context c, Intent data) {
		if(sSession == null) {
			sSession = new Session(c);
		}
		
		sSession.setValue(Field.TYPE, Type.host);
		sSession.setValue(Field.IS_LOGGED_IN, Boolean.TRUE);
		
		try {
			String userId = data == null ? null : data.getStringExtra(Field.USER_ID.toString());
			String persist_code = data == null ? null : data.getStringExtra(Field.PERSIST_CODE.toString());
			sSession.setValue(Field.USER_ID, userId);
			sSession.setValue(Field.PERSIST_CODE, persist_code);
		}catch(NullPointerException e) {}
		
		return sSession;
	}
	
	/**
	 * Extra keys match those read by newInstance(Context, Intent), so an Intent from here
	 * round-trips into the session.
	 */
	public static Intent createIntent(String userId) {
		Intent i = new Intent();
		i.putExtra(Field.USER_ID.toString(), userId);
		
		return i;
	}
	
	public static Intent createIntent(String userId, String persistCode) {
		Intent i = new Intent();
		i.putExtra(Field.USER_ID.toString(), userId);
		i.putExtra(Field.PERSIST_CODE.toString(), persistCode);
		return i;
	}
	
	/**
	 * SharedPreferences has no double type, so coordinates are stored as Double.toString text to
	 * keep full precision. The date is stored as epoch milliseconds text. Both arguments must be
	 * non-null.
	 */
	public void setCurrentLocation(Location location,Date currentDate) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
			.putString(Field.CURRENT_LAT.toString(),  Double.toString(location.getLatitude()))
			.apply();
		
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
			.putString(Field.CURRENT_LNG.toString(),  Double.toString(location.getLongitude()))
			.apply();
		
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
			.putString(Field.LOCATION_PROVIDER.toString(), location.getProvider())
			.apply();
		
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
			.putString(Field.LOCATION_TIME.toString(), Long.toString(currentDate.getTime()))
			.apply();
	}
	
	/**
	 * Yields 0 when nothing is stored, which cannot be told apart from a real latitude of 0.
	 */
	public double getCurrentLat() {
		String coordinate = PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(Field.CURRENT_LAT.toString(), null);
		double currentLat = 0;
		
		if(coordinate != null)
			currentLat = Double.parseDouble(coordinate);
		
		return currentLat;
	}
	
	public double getCurrentLng() {
		String coordinate = PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(Field.CURRENT_LNG.toString(), null);
		double currentLng = 0;
		
		if(coordinate != null)
			currentLng = Double.parseDouble(coordinate);
		
		return currentLng;
	}
	
	public String getLocationProvider() {
		String locationProvider = PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(Field.LOCATION_PROVIDER.toString(), null);
		
		if(locationProvider ==  null) {
			locationProvider = null;
		}
		
		return locationProvider;
	}
	
	/**
	 * Null when no time is stored; a stored "1000" becomes a Date 1000 ms after the epoch.
	 */
	public Date getLocationTime() {
		String time = PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(Field.LOCATION_TIME.toString(), null);
		
		Date date = null;
		if(time != null) {
			date = new Date(Long.parseLong(time));
		}
		
		return date;
	}
	
	public String getUserId() {
		String userId = PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(Field.USER_ID.toString(), null);
		
		if(userId ==  null) {
			userId = null;
		}
		
		return userId;
	}
	
	/**
	 * Reads ANDROID_ID from Settings.Secure on every call; the DEVICE_ID preference key is never
	 * consulted.
	 */
	public String getDeviceId(){
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public String getHash() {
		String hash = PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(Field.HASH.toString(), null);
		
		if(hash == null) {
			hash = null;
		}
		
		return hash;
	}
	
	/**
	 * Returns "" instead of null when absent, so callers can append it without a null check.
	 */
	public String getPersistCode() {
		String persistCode = PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(Field.PERSIST_CODE.toString(), null);
		
		if(persistCode ==  null) {
			persistCode = "";
		}
		
		return persistCode;
	}
	
	public String getMobilePhone() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(Field.MOBILE_PHONE.toString(), null);
	}
	
	public boolean isLogin() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(Field.IS_LOGGED_IN.toString(), false);
	}
	
	public String getGCMId() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(Field.GCM.toString(), "");
	}
	
	/**
	 * Integer flag stored through setValue(Integer), 0 when never set.
	 */
	public int isGCMRegistered() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getInt(Field.IS_GCM_REGISTERED.toString(), 0);
	}
	
	/**
	 * Defaults to true until something stores false.
	 */
	public boolean isInitial() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(Field.IS_INITIAL.toString(), true);
	}
	
	public Integer getTotalPoin() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getInt(Field.TOTAL_POIN.toString(), 0);
	}
	
	/**
	 * Default is the string "0", not null.
	 */
	public String getSinceId() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(Field.SINCE_ID_COMMERCIAL_POI.toString(),"0");
	}
	
	public void setSessionListener(SessionListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * The type argument is not used. MOBILE_PHONE, GCM and the location keys survive. Because
	 * apply() updates memory immediately, onClose already sees the logged-out values.
	 */
	public void close(CloseType type) {
		setValue(Field.IS_LOGGED_IN, Boolean.FALSE);
		setValue(Field.TYPE, Type.undefined);
		setValue(Field.USER_ID, null);
		setValue(Field.HASH, null);
		setValue(Field.PERSIST_CODE, null);
		Log.d(TAG, "close: mobile_phone="+getMobilePhone());
		Log.e(TAG, "Session close");
		if(mListener != null) {
			mListener.onClose();
		}else {
			Log.d(TAG,"listener null");
		}
	}
	
	
	/**
	 * Falls back to undefined when no type is stored.
	 */
	public Type  getType() {
		return Type.valueOf(
				PreferenceManager
				.getDefaultSharedPreferences(mContext)
				.getString(Field.TYPE.toString(),Type.undefined.name()));
	}
	
}
