/*
 * Custom view that draws one drawable stretched over its padded area and rotates through ad images
 * on a background thread. setAds starts a LoadAdsThread that loads each media URL of each ad
 * through Volley, swaps the drawable, remembers the ad and asks for a redraw, pausing five seconds
 * between images. The loadAdsThread field acts as the stop signal: a thread keeps going only while
 * it is the one stored there, so another setAds call or detaching from the window ends it. A click
 * opens the direct link of the ad being shown.
 */
package com.gallador.mobile.pandumudikpreview.ad;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.mobile.pandumudikpreview.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AdView extends View {

    private static final String TAG = AdView.class.getSimpleName();

    private Drawable mAdDrawable;
    private ArrayList<Ad> ads = new ArrayList<>();
    private Ad ad;
    /**
     * volatile because it is written on the UI thread and read in each loop check of the loader
     * thread, which must see a replacement or null.
     */
    private volatile LoadAdsThread loadAdsThread;

    public AdView(Context context) {
        super(context);
        init(null, 0);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray atTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AdView
                , defStyle, 0);

        // Index 0 is the first attribute of the AdView styleable; when set, its drawable is used
        // until an ad image arrives.
        if (atTypedArray.hasValue(0)) {
            mAdDrawable = atTypedArray.getDrawable(0);
            if (mAdDrawable != null) {
                // The callback lets the drawable ask this view to redraw.
                mAdDrawable.setCallback(this);
            }
        }

        // A TypedArray must be recycled after use.
        atTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();

        // Example: width 300 with left and right padding 10 gives 280, so the drawable fills
        // bounds 10 to 290 horizontally, stretched whatever its own size.
        final int contentWidth = getWidth() - paddingLeft - paddingRight;
        final int contentHeight = getHeight() - paddingTop - paddingBottom;

        if (mAdDrawable != null) {
            mAdDrawable.setBounds(paddingLeft, paddingTop, paddingLeft + contentWidth, paddingTop
                    + contentHeight);
            mAdDrawable.draw(canvas);
        }
    }

    public Drawable getAdDrawable() {
        return mAdDrawable;
    }

    /**
     * Does not ask for a redraw; the new drawable shows at the next draw.
     */
    public void setAdDrawable(Drawable adDrawable) {
        this.mAdDrawable = adDrawable;
    }

    public void setAds(@NonNull ArrayList<Ad> ads) {
        // Each call starts another thread and ends the previous one. With an empty list the thread
        // ends at once; otherwise it keeps cycling until the next call or until the view is
        // detached.
        this.ads = ads;
        loadAdsThread = new LoadAdsThread();
        loadAdsThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With the field null, the running thread fails its next check and stops, after at most
        // the current 30 s wait and 5 s pause.
        loadAdsThread = null;
    }

    @Override
    public boolean performClick() {
        // ad is the ad whose image is shown. Until the first image has arrived, a click only does
        // the default handling.
        if (ad != null) {
            int colorPrimary = ContextCompat.getColor(getContext(), R.color.colorPrimary);
            Util.openAd(getContext(), colorPrimary, ad.getDirectLink());
        }
        return super.performClick();
    }


    class LoadAdsThread extends Thread {

        /**
         * Copy of the reference taken when the thread is created, so a later setAds does not
         * change the list this thread walks.
         */
        private final ArrayList<Ad> ads = AdView.this.ads;

        @Override
        public void run() {
            // Without this flag a list whose ads have no media would reset i forever; example: two
            // ads with no media, i reaches 1, the flag is false, and the loop ends.
            boolean anyMedia = false;
            for (int i = 0; i < ads.size() && loadAdsThread == this; i++) {
                Log.d(TAG, "run: i=" + i);

                for (int j = 0; j < ads.get(i).getMedia().size() && loadAdsThread == this; j++) {
                    anyMedia = true;
                    String url = ads.get(i).getMedia().get(j).getUrl();
                    RequestFuture<Bitmap> futrueBitmap = RequestFuture.newFuture();
                    // The future serves as both success and error listener, and the image is sized
                    // to the view's current width and height.
                    ImageRequest request = new ImageRequest(
                            url,
                            futrueBitmap,
                            getWidth(), getHeight(),
                            ImageView.ScaleType.FIT_XY,
                            Bitmap.Config.ARGB_8888,
                            futrueBitmap);
                    VolleyUtil.getInstance(getContext()).addToRequestQueue(request);

                    try {
                        // Waits up to 30 s for each image. On failure the previous drawable and ad
                        // stay.
                        Bitmap bitmap = futrueBitmap.get(30, TimeUnit.SECONDS);
                        // Checked again after the blocking wait, since setAds or detaching may
                        // have happened during it.
                        if (loadAdsThread != this) {
                            break;
                        }
                        // Written from the background thread; postInvalidate is used because
                        // invalidate may only be called on the UI thread.
                        mAdDrawable = new BitmapDrawable(getResources(), bitmap);
                        ad = ads.get(i);
                        postInvalidate();
                    } catch (InterruptedException | ExecutionException | TimeoutException e) {
                        Log.e(TAG, "run: ", e);
                    }
                    try {
                        // The five-second pause also follows a failed load.
                        sleep(1000 * 5);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "run: ", e);
                    }
                }
                // Restart from the first ad after the last one
                if (i==(ads.size() -1) && anyMedia){
                    // -1 becomes 0 after the loop's i++, so the cycle goes on while some ad has
                    // media and this thread is the view's current one.
                    i=-1;
                }
            }
        }
    }
}
