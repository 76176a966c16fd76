/*
 * Shows one image in a zoomable view with zoom-in and zoom-out buttons. The image is either a
 * Drawable handed to newInstance or a file loaded by ImageFetcher from a URL that a BaganContract
 * database lookup returns for the stored string. Both newInstance overloads write static fields
 * that onCreateView later reads, so whichever overload ran last decides what a new view shows. The
 * pause, resume and destroy callbacks steer the fetcher's work and cache, and only when a fetcher
 * was created.
 */
package com.gallador.mobile.pandumudikpreview.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import com.gallador.api.util.IpGenerator;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.BaganContract;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.util.ImageFetcher;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ImageZoomFragment extends Fragment {

	private ImageViewTouch touchIV;
    private ImageFetcher mImageFetcher;
	private static String images;
    private static Drawable drawableImageZoom;

    private static Context mContext;
    
    private SQLiteDatabase db;

    private  String url = "";

	/**
	 * Keeps the string in a static field for the database lookup in onCreateView, and clears any
	 * Drawable so the view takes the remote-load path.
	 */
	public static ImageZoomFragment newInstance(Context context, String src_images) {
		mContext = context;
		images = src_images;
		drawableImageZoom = null;
		return new ImageZoomFragment();
	}

    /**
     * A non-null Drawable here makes onCreateView show it directly, and no ImageFetcher is
     * created.
     */
    public static ImageZoomFragment newInstance(Context context, Drawable src_images) {
        mContext = context;
        drawableImageZoom = src_images;
        return new ImageZoomFragment();
    }

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_zoom_image, container, false);
        // The lookup below runs on every view creation, including when a Drawable will be shown
        // instead.
        db = DatabaseHelper.getInstance(mContext, RegisterTable.getInstance().getContracts()).getWritableDatabase();
        BaganContract baganContract = new BaganContract();
        url= baganContract.getBaganImage(db,images );
         System.out.println("URL IMAGE di bagan"+url);
		touchIV = (ImageViewTouch) rootView.findViewById(R.id.zoom_iv);


        // A null Drawable means the string overload ran last, so the image is fetched from the URL
        // found above.
        if (drawableImageZoom == null){
            mImageFetcher = new ImageFetcher(mContext, 600, 300);
            // getEncodedAuthority yields the host and optional port of the configured server
            // address, which is passed to loadImage along with the URL.
            String nip = Uri.parse(new IpGenerator(mContext).getIp()).getEncodedAuthority();
            mImageFetcher.loadImage(url, touchIV, nip);
        }else {
            touchIV.setImageDrawable(drawableImageZoom);
        }


        ZoomControls controls = (ZoomControls) rootView.findViewById( R.id.zoomControls);
        controls.setIsZoomInEnabled(true);
        controls.setIsZoomOutEnabled(true);

        controls.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap raises the scale by one whole unit, animated over 100 ms: a scale of
                // 1.5 becomes 2.5.
                touchIV.zoomTo(touchIV.getScale()+1, 100);
            }
        });
        controls.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zoom-out does nothing once the minimum is reached and clamps to it otherwise;
                // with a minimum of 1.0, a scale of 1.5 goes to 1.0 and a scale of 3.0 goes to
                // 2.0.
                if(touchIV.getMinScale() < touchIV.getScale())
                {
                    if(touchIV.getScale()-1 < touchIV.getMinScale())
                        touchIV.zoomTo(touchIV.getMinScale(), 100);
                    else
                        touchIV.zoomTo(touchIV.getScale()-1, 100);
                }
            }
        });

		return rootView;
	}

    @Override
    public void onPause() {
        super.onPause();
        // The fetcher exists only when the image came by URL, hence the null checks in all three
        // lifecycle methods.
        if (mImageFetcher != null) {
            mImageFetcher.setPauseWork(false);
            // Pending loads are told to exit early while paused; onResume clears the flag again so
            // later loads run.
            mImageFetcher.setExitTasksEarly(true);
            mImageFetcher.flushCache();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mImageFetcher != null) {
            mImageFetcher.setExitTasksEarly(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImageFetcher != null) {
            mImageFetcher.closeCache();
        }
    }
}
