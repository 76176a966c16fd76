/*
 * Holds a map marker together with a bitmap slot and an ImageView built for it. The view is
 * square, with each side set to the custom_profile_image dimension, and it is padded on all four
 * sides by custom_profile_padding. The marker and bitmap fields are public so callers can set and
 * read them directly.
 */
package com.gallador.mobile.pandumudikpreview.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallador.mobile.pandumudikpreview.R;
import com.google.android.gms.maps.model.Marker;

public class ClusterItemMarkerTarget {
	public Marker mMarker;
	public Bitmap myIcon_clusterItem;
    public  ImageView myClusterItemImageView;
	private final int mDimension;
	private final int mPadding;
	Context context;

	public ClusterItemMarkerTarget(Marker marker,Context context) {
        mMarker = marker;
        this.context = context;

		// getDimension returns pixels as a float, and the cast drops the fraction, so 48.7 becomes
		// 48.
		mDimension = (int) context.getResources().getDimension(R.dimen.custom_profile_image);
		mPadding = (int) context.getResources().getDimension(R.dimen.custom_profile_padding);
        myClusterItemImageView = new ImageView(context);
        myClusterItemImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
        int padding = (int) context.getResources().getDimension(R.dimen.custom_profile_padding);
        myClusterItemImageView.setPadding(padding, padding, padding, padding);
	}

}
