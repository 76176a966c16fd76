/*
 * Keeps a map marker together with the image view of an inflated multi_profile layout, for callers
 * to fill with a cluster bitmap. The cluster argument is accepted but not stored.
 */
package com.gallador.mobile.pandumudikpreview.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.gallador.db.model.TempatPOI;
import com.gallador.mobile.pandumudikpreview.R;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;

public class ClusterMarkerTarget {
    public Marker myMarker;
    public  ImageView myClusterImageView;
    public Bitmap myIcon_cluster;
    Activity activity;

    public ClusterMarkerTarget(Marker marker, Cluster<TempatPOI> cluster, Activity activity) {
        this.activity = activity;

        LayoutInflater inflater = (LayoutInflater) activity.getLayoutInflater();
        // With a null parent, the root's layout parameters are not applied and the view is not
        // attached to any hierarchy. Only the image child is kept.
        View view = inflater.inflate(R.layout.multi_profile, null);
        myClusterImageView = (ImageView) view.findViewById(R.id.image);

        myMarker = marker;
    }
}
