/*
 * Renders clustered places of interest on a Google Map, turning each item or group into a marker
 * bitmap drawn from inflated profile layouts through IconGenerator. The first constructor builds
 * its own image cache and initialises the ImageLoader singleton for place mode; the second takes
 * an ImageFetcher, opens the database and switches to an information mode with colour strips and
 * ad images. The onBefore methods draw an immediate icon, and the onRendered methods then start
 * asynchronous loads that redraw the same shared views and replace the marker icon when a bitmap
 * arrives. Camera moves in information mode ask the activity to refresh.
 */
package com.gallador.mobile.pandumudikpreview.util;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallador.api.util.IpGenerator;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.NotificationContract;
import com.gallador.db.model.TempatPOI;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.pandumudikpreview.InformationMapsActivity;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.ui.ClusterItemMarkerTarget;
import com.gallador.mobile.pandumudikpreview.ui.ClusterMarkerTarget;
import com.gallador.mobile.pandumudikpreview.ui.MultiDrawable;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The single-profile and multi-profile views are shared by every marker, so each icon is captured
 * by makeIcon right after its image is set; a later call overwrites the view for the next marker.
 */
public class TempatPOIRenderer extends DefaultClusterRenderer<TempatPOI> implements GoogleMap.OnCameraChangeListener {

	private static final String IMAGE_CACHE_DIR = "marker";
	/**
	 * Only the second constructor sets this; it selects the ad and colour-strip branches and
	 * guards every use of act, color, viewColorItem and viewColorCluster, which stay null
	 * otherwise.
	 */
	boolean isInformation = false;
	private final IconGenerator mIconGenerator;
	private final IconGenerator mClusterIconGenerator;
	/**
	 * Static, so every renderer shares the fetcher from whichever constructor ran last.
	 */
	private static ImageFetcher mImageFetcher;
	private ImageView mImageView;
	private ImageView mClusterImageView;
	private int mDimension;
	Activity mAct;
	Context mContext;
	/**
	 * Stays 1 under the second constructor; 2 makes non-WISATA items with an image path load that
	 * image from the server address instead of showing the category marker.
	 */
	private int type = 1;
	private ImageLoader imageLoader;

	/**
	 * Each target is added when an asynchronous load starts and removed in the failure, completion
	 * or cancel callback, keeping it referenced while the load runs.
	 */
	Set<ClusterItemMarkerTarget> myClusterItemMarkerTargets = new HashSet<>();
	Set<ClusterMarkerTarget> myClusterMarkerTargets = new HashSet<>();

	private TextView tvCountNotif;
	private ImageView ivCountNotif;

	private int color;

	private RelativeLayout rlNotifMaps;

	/**
	 * Set only by the second constructor, which casts the activity and so needs an
	 * InformationMapsActivity.
	 */
	InformationMapsActivity act;
	private SQLiteDatabase db;
	private View viewColorCluster;
	private View viewColorItem;

	public TempatPOIRenderer(Activity act, Context context, GoogleMap map,
			ClusterManager<TempatPOI> clusterManager, FragmentManager fm, int type) {
		super(context, map, clusterManager);
		
		mContext = context;
		mAct = act;

		mIconGenerator = new IconGenerator(context);
		mClusterIconGenerator = new IconGenerator(context);
		// Pixel size used for every drawable and MultiDrawable bound in the cluster icons.
		mDimension = (int) context.getResources().getDimension(
				R.dimen.custom_profile_image);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext,
				IMAGE_CACHE_DIR);

		// Set memory cache to 25% of app memory
		cacheParams.setMemCacheSizePercent(0.25f);
		// Unlike the second constructor, this one creates its own fetcher and attaches a
		// memory-limited cache under the "marker" directory.
		mImageFetcher = new ImageFetcher(mContext, mDimension);
		mImageFetcher.setLoadingImage(R.drawable.content_picture);
		mImageFetcher.addImageCache(fm, cacheParams);

		/************** Cluster Marker ************/
		View multiProfile = act.getLayoutInflater().inflate(
				R.layout.multi_profile, null);
		mClusterIconGenerator.setContentView(multiProfile);
		mClusterImageView = (ImageView) multiProfile.findViewById(R.id.image);

		/************* Single Marker *************/
		View singleProfile = act.getLayoutInflater().inflate(
				R.layout.single_profile, null);
		mIconGenerator.setContentView(singleProfile);
		mImageView = (ImageView) singleProfile.findViewById(R.id.image);

		tvCountNotif = (TextView) singleProfile
				.findViewById(R.id.badge_notification);
		ivCountNotif = (ImageView) singleProfile
				.findViewById(R.id.ivBackNotif);

		rlNotifMaps = (RelativeLayout) singleProfile
				.findViewById(R.id.rlNotifMaps);
		// The notification badge container starts hidden on the single-marker layout.
		rlNotifMaps.setVisibility(View.GONE);
		this.type = type;

		// Loads default to a placeholder while loading and a person icon for empty or failed URIs,
		// cached in memory and on disk.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.content_picture)
				.showImageForEmptyUri(R.mipmap.ic_person_grey600_48dp)
				.showImageOnFail(R.mipmap.ic_person_grey600_48dp)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(defaultOptions).build();

		// Only this constructor initialises imageLoader, which the asynchronous branches use only
		// when isInformation is false.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}
	
	
	public TempatPOIRenderer(Activity act, Context context, GoogleMap map,
			ClusterManager<TempatPOI> clusterManager, ImageFetcher imageFetcher, int index) {
		super(context, map, clusterManager);
		
		this.act = (InformationMapsActivity) act;
		mAct = act;
		mContext = context;
		db = DatabaseHelper.getInstance(context,
					RegisterTable.getInstance().getContracts())
					.getWritableDatabase();

		mIconGenerator = new IconGenerator(context);
		mClusterIconGenerator = new IconGenerator(context);
		mDimension = (int) context.getResources().getDimension(
				R.dimen.custom_profile_image);

		mImageFetcher = imageFetcher;

		/************** Cluster Marker ************/
		View multiProfile = act.getLayoutInflater().inflate(
				R.layout.multi_profile, null);
		mClusterIconGenerator.setContentView(multiProfile);
		mClusterImageView = (ImageView) multiProfile.findViewById(R.id.image);
		viewColorCluster = multiProfile.findViewById(R.id.view_color_status_marker);

		/************* Single Marker *************/
		View singleProfile = act.getLayoutInflater().inflate(
				R.layout.single_profile, null);
		mIconGenerator.setContentView(singleProfile);
		mImageView = (ImageView) singleProfile.findViewById(R.id.image);

		NotificationContract nc = new NotificationContract();
		nc.countUnreadNotifByType(db, "rombongan");
		tvCountNotif = (TextView) singleProfile
				.findViewById(R.id.badge_notification);
		ivCountNotif = (ImageView) singleProfile
				.findViewById(R.id.ivBackNotif);

		rlNotifMaps = (RelativeLayout) singleProfile
				.findViewById(R.id.rlNotifMaps);
		rlNotifMaps.setVisibility(View.GONE);

		viewColorItem = singleProfile.findViewById(R.id.view_color_status_marker);
		// The index picks the colour for ad items with an image. Other items are drawn grey.
		color = mContext.getResources().getColor(IconSelector.getMarkerColor(index));

		isInformation = true;
		
	}

	@Override
	protected void onBeforeClusterItemRendered(TempatPOI item,
			MarkerOptions markerOptions) {
		if (isInformation) {
			// Information mode: an item in category "iklan" (any case) with a non-empty image gets
			// its fetched picture and the index colour strip; every other item gets its category
			// icon and a grey strip.
			if (item.getTempatCategory().equalsIgnoreCase("iklan") && !item.getImage().equals("")) {
				mImageFetcher.loadImageClusterItem(item.getImage(), mImageView);
				item.setmImageView(mImageView);
				viewColorItem.setBackgroundColor(color);
			} else {
				mImageView.setImageDrawable(mContext.getResources().getDrawable(IconSelector.getIconInformation(item.getTempatCategory())));
				viewColorItem.setBackgroundColor(mContext.getResources().getColor(R.color.grey_opaque));
			}
			
			// Only ad items carry a description snippet in information mode; other categories show
			// just the title.
			if (item.getTempatCategory().equalsIgnoreCase("iklan")) {
				markerOptions.snippet(item.getDescription());
			}
			
			Bitmap icon;
			// makeIcon renders the shared single-profile view as it stands now, so the image and
			// strip must be set above before this call.
			icon = mIconGenerator.makeIcon();

			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).title(
					item.getTempatName());
		} else {
		
			// Place mode: "WISATA" is matched case-sensitively, while type 2 uses the picture for
			// any category whose image does not start with "no-image"; otherwise the category
			// marker is shown.
			if (item.getTempatCategory().equals("WISATA")) {
				Drawable d = mImageFetcher.loadImageToMarkerDrawable(item.getImage(), mImageView);
				mImageView.setImageDrawable(d);
				item.setmImageView(mImageView);
			} else if (type == 2 && !item.getImage().startsWith("no-image")) {
				Drawable d = mImageFetcher.loadImageToMarkerDrawable(item.getImage(), mImageView);
				mImageView.setImageDrawable(d);
			} else {
				Drawable bitmapCluster = mContext.getResources().getDrawable(IconSelector.getMarkerTempat(item.getTempatCategory()));
				mImageView.setImageDrawable(bitmapCluster);
			}
	
			Bitmap icon;
			icon = mIconGenerator.makeIcon();
	
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).title(
					item.getTempatName()).snippet(item.getDescription());
		}
	}

	@Override
	protected void onBeforeClusterRendered(Cluster<TempatPOI> cluster,
			MarkerOptions markerOptions) {
		final ArrayList<Drawable> profilePhotos;
		// Capacity is at most four, matching the cap below; for a cluster of 7 the list holds 4
		// drawables and the label still reads "7".
		profilePhotos = new ArrayList<Drawable>(Math.min(4, cluster.getSize()));
		
		int width = mDimension;
		int height = mDimension;

		// The break tests collected drawables, not items visited, so an item whose drawable is
		// null is skipped and a later item can still fill the slot.
		for (TempatPOI p : cluster.getItems()) {
			// Draw 4 at most.
			if (profilePhotos.size() == 4) break;
			Drawable bm = null;

			if (isInformation) {
				if (p.getTempatCategory().equalsIgnoreCase("iklan") && !p.getImage().equals("")) {
					bm = mImageFetcher.loadImageToMarkerDrawable(p.getImage(), mClusterImageView);
				} else {
					bm = mContext.getResources().getDrawable(IconSelector.getIconInformation(p.getTempatCategory()));
				}
			} else {
				if (p.getTempatCategory().equals("WISATA")) {
					bm = mImageFetcher.loadImageToMarkerDrawable(p.getImage(), mClusterImageView);
				} else if (type == 2
						&& !p.getImage().startsWith("no-image")) {
					bm = mImageFetcher.loadImageToMarkerDrawable(p.getImage(), mClusterImageView);
				} else {
					bm = mContext.getResources().getDrawable(IconSelector.getMarkerTempat(p.getTempatCategory()));
				}
	
				// In place mode a null fetch result falls back to the category marker; information
				// mode has no such fallback and relies on the catch below.
				if (bm == null) {
					bm = mContext.getResources().getDrawable(IconSelector.getMarkerTempat(p.getTempatCategory()));
				}
			}
			
			// A null drawable throws here and is dropped from the collage without stopping the
			// loop.
			try {
				bm.setBounds(0, 0, width, height);
				profilePhotos.add(bm);
			} catch (NullPointerException e) {
			}
		}
		
		if (isInformation) {
			viewColorCluster.setBackgroundColor(mContext.getResources().getColor(R.color.grey_opaque));
		}
		MultiDrawable multiDrawable = new MultiDrawable(profilePhotos);
		multiDrawable.setBounds(0, 0, width, height);

		mClusterImageView.setImageDrawable(multiDrawable);
		// The cluster size is passed as text, so the icon shows the full item count even though at
		// most four pictures are drawn.
		Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
		// For seven items the title reads "7 info" in information mode or "7 tempat" in place
		// mode.
		if (isInformation) {
			markerOptions.title(cluster.getSize() + " info");
		} else {
			markerOptions.title(cluster.getSize() + " tempat");
		}
	}

	@Override
	protected void onClusterItemRendered(final TempatPOI clusterItem,
			Marker marker) {

		// Runs only in place mode and only for items that also used a fetched picture in
		// onBeforeClusterItemRendered, so the asynchronous load replaces that first icon with the
		// loaded image.
		if (!isInformation && (clusterItem.getTempatCategory().equals("WISATA") || (type == 2 && !clusterItem
				.getImage().startsWith("no-image")))) {
			final ClusterItemMarkerTarget pm_ClusterItem = new ClusterItemMarkerTarget(
					marker, mContext);
			myClusterItemMarkerTargets.add(pm_ClusterItem);

			String uri = clusterItem.getImage();
			// Example: with server address A and image "foto/x.jpg", the request goes to A +
			// "/foto/x.jpg".
			if (type == 2 && !clusterItem.getTempatCategory().equals("WISATA")) {
				// For type 2, non-WISATA images are treated as relative paths on the server.
				// WISATA images are used as complete URIs.
				uri = new IpGenerator(mContext).getIp() + "/" + clusterItem.getImage();
			}

			// The callback runs after this method returns, so the marker is updated later through
			// the target rather than through markerOptions.
			imageLoader.loadImage(uri,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

							myClusterItemMarkerTargets
									.remove(pm_ClusterItem);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {

							// The shared view is refilled with the loaded bitmap and rendered at
							// once, before another marker reuses it.
							mImageView.setImageBitmap(loadedImage);

							pm_ClusterItem.myIcon_clusterItem = mIconGenerator.makeIcon();
							if (pm_ClusterItem.myIcon_clusterItem != null
									&& pm_ClusterItem.mMarker != null) {
								// If setIcon rejects the call with IllegalArgumentException, it is
								// logged and the target is still removed below.
								try {

									pm_ClusterItem.mMarker
											.setIcon(BitmapDescriptorFactory
													.fromBitmap(pm_ClusterItem.myIcon_clusterItem));

								} catch (IllegalArgumentException e) {
									Log.e(getClass().getSimpleName(),
											e.toString());
								}

							}
							myClusterItemMarkerTargets
									.remove(pm_ClusterItem);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							myClusterItemMarkerTargets
									.remove(pm_ClusterItem);

						}
					});
		} else {
			// Other items only reset the shared view to the category marker; the marker's own
			// icon, built before rendering, is left as it was.
			mImageView
					.setImageDrawable(mContext.getResources().getDrawable(
							IconSelector.getMarkerTempat(clusterItem
									.getTempatCategory())));
		}
	}

	@Override
	protected void onClusterRendered(Cluster<TempatPOI> cluster,
			Marker marker) {

		final int clustersize = cluster.getSize();

		// The cluster target holds the marker so callbacks finishing after this method returns can
		// still set its icon.
		final ClusterMarkerTarget pm_Cluster = new ClusterMarkerTarget(
				marker, cluster, mAct);
		myClusterMarkerTargets.add(pm_Cluster);

		final List<Drawable> profilePhotos = new ArrayList<Drawable>(
				Math.min(4, clustersize));

		// i counts items visited, not images loaded, so at most the first four items start a load;
		// in type 1 a non-WISATA item uses up one of those four without loading.
		int i = 0;
		for (TempatPOI r : cluster.getItems()) {
			Log.d(getClass().getSimpleName(), "looping: " + i);
			if (i == 4)
				break;
			// Under type 2 every visited item is requested, whatever its image prefix.
			if (!isInformation && (r.getTempatCategory().equals("WISATA") || type == 2)) {
				String uri = r.getImage();
				if (type == 2 && !r.getTempatCategory().equals("WISATA")) {
					uri = new IpGenerator(mContext).getIp() + "/" + r.getImage();
				}

				imageLoader.loadImage(uri,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								myClusterMarkerTargets
										.remove(pm_Cluster);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

								BitmapDrawable bd = null;
								if (loadedImage != null) {
									if (Utils.hasHoneycomb()) {
										bd = new BitmapDrawable(
												mAct.getResources(),
												loadedImage);
									} else {
										bd = new RecyclingBitmapDrawable(
												mAct.getResources(),
												loadedImage);
									}

								}
								bd.setBounds(0, 0, mDimension,
										mDimension);

								// profilePhotos is shared by all four callbacks, so each
								// completion adds one picture and rebuilds the collage; the icon
								// grows from one to up to four pictures as loads finish, in
								// completion order.
								profilePhotos.add(bd);
								MultiDrawable multiDrawable = new MultiDrawable(
										profilePhotos);
								multiDrawable.setBounds(0, 0,
										mDimension,
										mDimension);

								mClusterImageView
										.setImageDrawable(multiDrawable);

								pm_Cluster.myIcon_cluster = mClusterIconGenerator.makeIcon(String.valueOf(clustersize));
								if (pm_Cluster.myIcon_cluster != null
										&& pm_Cluster.myMarker != null) {
									try {
										pm_Cluster.myMarker
												.setIcon(BitmapDescriptorFactory
														.fromBitmap(pm_Cluster.myIcon_cluster));

									} catch (IllegalArgumentException e) {
										Log.e(getClass()
												.getSimpleName(),
												e.toString());
									}

								}
								myClusterMarkerTargets
										.remove(pm_Cluster);

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								myClusterMarkerTargets
										.remove(pm_Cluster);

							}
						});
			}
			++i;
		}

	}

	@Override
	protected boolean shouldRenderAsCluster(Cluster<TempatPOI> cluster) {
		// A group of two or more items is drawn as a cluster; a lone item is drawn as its own
		// marker.
		return cluster.getSize() > 1;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// The instanceof test holds for every instance because the class implements the listener,
		// so only isInformation decides; that flag is true only when act was set, so updateNow
		// never meets a null act.
		if(this instanceof GoogleMap.OnCameraChangeListener && isInformation){
			act.updateNow();
		}
		
	}

}
