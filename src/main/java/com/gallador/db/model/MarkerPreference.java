/*
 * Wraps one private SharedPreferences file that stores the screen density name and on/off flags
 * for map marker categories. Creating an instance writes the current density at once; setValue and
 * getMarkerPref then write and read boolean flags by key, and clearMarkerPreference empties the
 * whole file. Each method opens the file through the stored context, so that context must stay
 * non-null for the object's life.
 */
package com.gallador.db.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

public class MarkerPreference {
	
	private Context mContext;
	private static final String MARKER_PREF = "marker_pref";
	public static final String DENSITY = "density";
	public static final String PREF_BENCANA = "bencana";
	public static final String PREF_IKLAN = "sponsor";
	public static final String PREF_JALUR = "jalur";
	public static final String PREF_UMUM = "umum";
	public static final String PREF_CUACA = "cuaca";
	public static final String PREF_STATISTIC = "statistik";
	public static final String PREF_EMOTION = "emotion";
	public static final String PREF_LALIN = "lalin";
	public static final String PREF_TRAFFIC = "lalu lintas";
	
	/**
	 * Maps density times 160 (the dpi value) to a bucket name by exact float comparison, so
	 * density 1.5 gives 240 and "hdpi"; any value outside the six listed, such as 420, returns an
	 * empty string.
	 */
	private String getScreenDensity(){
		
		String density = "";
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
    	
    	if ((dm.density * 160f) == 120f){
    		density = "ldpi";
    	}
    	else if ((dm.density * 160f) == 160f){
    		density = "mdpi";
    	}
    	else if ((dm.density * 160f) == 240){
    		density = "hdpi";
    	}
    	else if ((dm.density * 160f) == 320){
    		density = "xhdpi";
    	}
    	else if ((dm.density * 160f) == 480){
    		density = "xxhdpi";
    	}
    	else if ((dm.density * 160f) == 640){
    		density = "xxxhdpi";
    	}
		
    	return density;
	}
	
	/**
	 * Simpan density layar ke shared preferences.
	 */
	public MarkerPreference(Context context){
		
		mContext = context;
        
        SharedPreferences contentPreferences = mContext.getSharedPreferences(MARKER_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor contentEditor = contentPreferences.edit();
        
        // Rewritten on every construction; apply writes in the background without waiting.
        contentEditor.putString(DENSITY, getScreenDensity());
        contentEditor.apply();
	}
	
	/**
	 * Set shared preferences
	 */
	public void setValue(String pref, boolean value){
		
		SharedPreferences contentPreferences = mContext.getSharedPreferences(MARKER_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor contentEditor = contentPreferences.edit();
        
        contentEditor.putBoolean(pref, value);
        contentEditor.apply();
	}
	
	/**
	 * Get shared preferences, jika nilai "jalur" dan 
	 * "statistik"  tidak diketahui akan bernilai false.
	 */
	public boolean getMarkerPref(String key){
		
		boolean markerPreference;
		SharedPreferences contentPreferences = mContext.getSharedPreferences(MARKER_PREF, Context.MODE_PRIVATE);
		
		// A null key throws NullPointerException here; every unset key other than these two reads
		// as true.
		if (key.equals(PREF_JALUR) || key.equals(PREF_STATISTIC)){
			
			markerPreference = contentPreferences.getBoolean(key, false);
		}else{
			
			markerPreference = contentPreferences.getBoolean(key, true);
		}
		
		return markerPreference;
	}
	
	public void clearMarkerPreference(){
		
		SharedPreferences contentPreferences = mContext.getSharedPreferences(MARKER_PREF, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor contentEditor = contentPreferences.edit();
		
		// Also removes the density entry, which stays absent until another MarkerPreference is
		// constructed.
		contentEditor.clear();
		contentEditor.apply();
	}
}
