/*
 * Turns MarkerPOI items into Google Maps markers through the maps-utils clustering renderer:
 * groups of two or more become one cluster marker, and a single item gets its own marker. Each
 * kind of marker is drawn by filling one shared inflated view (single_profile or multi_profile)
 * and then snapshotting that view to a bitmap with an IconGenerator. The view is filled with the
 * icon, the comment badge and the color strip. Because the view is shared, every render must
 * rewrite all the parts it uses before calling makeIcon. Icons come from IconSelector, and each
 * camera change asks the owning MapsActivity to update.
 */
package com.gallador.mobile.pandumudikpreview.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallador.db.model.MarkerPOI;
import com.gallador.mobile.pandumudikpreview.MapsActivity;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.ui.MultiDrawable;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;

public class MarkerPOIRenderer extends DefaultClusterRenderer<MarkerPOI> implements
        GoogleMap.OnCameraChangeListener {

    Context mContext;
    private final IconGenerator mIconGenerator;
    private int mDimension;
    private ImageView mClusterImageView, mImageView;
    /**
     * The field is static, so creating another renderer replaces the fetcher for every other user
     * of this field.
     */
    public static ImageFetcher mImageFetcher;
    /**
     * Cache directory name passed to ImageCache.ImageCacheParams in the constructor.
     */
    private static final String IMAGE_CACHE_DIR = "marker";
    private final IconGenerator mClusterIconGenerator;
    private final TextView tvCountNotif;
    private final RelativeLayout rlNotifMaps;
    private int color;
    private View viewColorItem, viewColorCluster;
    MapsActivity act;


    /**
     * activity is cast to MapsActivity, so any other Activity throws ClassCastException; it also
     * supplies the LayoutInflater. fragmentManager is used only for the image fetcher's cache
     * setup.
     */
    public MarkerPOIRenderer(Activity activity, Context context, GoogleMap map, ClusterManager<MarkerPOI> clusterManager, FragmentManager fragmentManager) {
        super(context, map, clusterManager);

        this.mContext = context;
        this.act = (MapsActivity) activity;
        mIconGenerator = new IconGenerator(context);
        mClusterIconGenerator = new IconGenerator(context);

        // Marker image size in pixels, truncated to int. It sizes the image fetcher and sets the
        // bounds of every drawable combined into a cluster icon.
        mDimension = (int) context.getResources().getDimension(R.dimen.custom_profile_image);

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext, IMAGE_CACHE_DIR);
        // The fetcher's cache is configured with a 0.25 memory-cache percent before it is attached
        // below.
        cacheParams.setMemCacheSizePercent(0.25f);

        mImageFetcher = new ImageFetcher(mContext, mDimension);
        mImageFetcher.setLoadingImage(R.drawable.content_picture);
        mImageFetcher.addImageCache(fragmentManager, cacheParams);

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent and kept for the renderer's lifetime; every cluster icon is
        // drawn from this one view.
        View multiProfile = inflater.inflate(R.layout.multi_profile, null);
        mClusterIconGenerator.setContentView(multiProfile);
        mClusterImageView = (ImageView) multiProfile.findViewById(R.id.image);
        viewColorCluster = multiProfile.findViewById(R.id.view_color_status_marker);

        View singleProfile = inflater.inflate(R.layout.single_profile, null);
        mIconGenerator.setContentView(singleProfile);
        mImageView = (ImageView) singleProfile.findViewById(R.id.image);
        viewColorItem = singleProfile.findViewById(R.id.view_color_status_marker);
        tvCountNotif = (TextView) singleProfile.findViewById(R.id.badge_notification);
        rlNotifMaps = (RelativeLayout) singleProfile.findViewById(R.id.rlNotifMaps);
        // The badge starts hidden. Because the single-item view is shared,
        // onBeforeClusterItemRendered sets the badge's visibility on every call.
        rlNotifMaps.setVisibility(View.GONE);

    }

    /**
     * Runs before a single item's marker is added. The "emotion" category takes its icon from
     * getEmotion(subCategory); every other category goes to getIconKejadian(category,
     * subCategory). A null category throws NullPointerException at equals.
     */
    @Override
    protected void onBeforeClusterItemRendered(MarkerPOI item, MarkerOptions markerOptions) {

        String category = item.getCategory();
        String subCategory = item.getSubCategory();
        Log.e("subcat", subCategory);

        if (category.equals("emotion")) {
            mImageView.setImageDrawable(mContext.getResources().getDrawable(IconSelector.getEmotion(subCategory)));
        } else {
            mImageView.setImageDrawable(mContext.getResources().getDrawable(IconSelector.getIconKejadian(category,subCategory)));
        }

        // The comment badge shows only for a positive count; a count of 3 displays "3". Zero or a
        // negative count hides the badge, so the previous item's count does not carry over.
        if (item.getTotalCommets() > 0) {
            rlNotifMaps.setVisibility(View.VISIBLE);
            tvCountNotif.setText(Integer.toString(item.getTotalCommets()));
        } else {
            rlNotifMaps.setVisibility(View.GONE);
        }

        // makeIcon snapshots the shared view as it stands, so the icon, the badge and the strip
        // must all be set before it is called.
        viewColorItem.setBackgroundColor(mContext.getResources().getColor(R.color.grey_opaque));
        Bitmap icon = mIconGenerator.makeIcon();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon))
                .title(item.getName())
                .snippet(item.getDescription());
    }

    /**
     * Builds a cluster icon by combining the icons of at most four members into a MultiDrawable,
     * each sized mDimension square, and labels the marker with the member count. For example, a
     * cluster of 10 shows the first four members in iteration order, the text "10" and the title
     * "10 berita".
     */
    @Override
    protected void onBeforeClusterRendered(Cluster<MarkerPOI> cluster, MarkerOptions markerOptions) {

        ArrayList<Drawable> profilePhotos = new ArrayList<Drawable>(Math.min(4, cluster.getSize()));
        int width = mDimension;
        int height = mDimension;

        Drawable bm = null;
        String category;
        String subCategory;
        for (MarkerPOI p : cluster.getItems()) {

            // Stops at four members; the list was presized to min(4, size).
            if (profilePhotos.size() == 4) break;

            category = p.getCategory();
            subCategory = p.getSubCategory();

            if (category.equals("emotion")) {
                bm = mContext.getResources().getDrawable(IconSelector.getEmotion(subCategory));
            } else {
                bm = mContext.getResources().getDrawable(IconSelector.getIconKejadian(category,subCategory));
            }

            // Bounds are set before the drawable is added, giving each member icon the same square
            // size as the cluster icon.
            bm.setBounds(0, 0, width, height);
            profilePhotos.add(bm);

        }

        viewColorCluster.setBackgroundColor(mContext.getResources().getColor(R.color.grey_opaque));
        MultiDrawable multiDrawable = new MultiDrawable(profilePhotos);
        multiDrawable.setBounds(0, 0, width, height);

        mClusterImageView.setImageDrawable(multiDrawable);
        Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        markerOptions.title(cluster.getSize() + " berita");
    }

    /**
     * Two or more items form a cluster; a single item is always drawn through
     * onBeforeClusterItemRendered.
     */
    @Override
    protected boolean shouldRenderAsCluster(Cluster<MarkerPOI> cluster) {
        return cluster.getSize() > 1;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

        // This check is always true because the class implements OnCameraChangeListener, so every
        // camera change reaching this method calls updateNow.
        if (this instanceof GoogleMap.OnCameraChangeListener) {
            act.updateNow();
        }
    }
}
