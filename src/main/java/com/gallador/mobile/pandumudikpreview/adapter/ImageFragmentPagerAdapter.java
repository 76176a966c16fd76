/*
 * Shows a list of image URLs as pages in a ViewPager, one page per URL. For each position the
 * adapter inflates the slider layout and loads the URL into a NetworkImageView through the shared
 * Volley image loader. It then adds the page to the container, and destroyItem later removes that
 * same view. Tapping an image opens PreviewMediaOnlyActivity, passing the page's URL as both the
 * thumbnail path and the media path, with the type set to PHOTO.
 */
package com.gallador.mobile.pandumudikpreview.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.gallador.api.volley.util.VolleyUtil;
import com.gallador.mobile.pandumudikpreview.PreviewMediaOnlyActivity;
import com.gallador.mobile.pandumudikpreview.R;

import java.util.ArrayList;

public class ImageFragmentPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;

    String before = "https://maps.googleapis.com/maps/api/place/photo?maxheight=400&photoreference=";
    String after = "&key=YOUR_GOOGLE_API_KEY";
    String urlTry = "https://maps.googleapis.com/maps/api/place/photo?maxheight=400&photoreference=CoQBcwAAAD-7G6B-v02IlV3N2sOLaT1yegNcZH6RkOD_mgWhtpOrMzj6Tkf1g4zCkfwNVlkOLCmnQdN5_oDcQ87T_ES1VaXB9NCCmTvUMZvYpYE9U9LCDFBQTCQNM5Ej3C5bKDYAWaMg4izccuDFzShHpuFbWTRLAYg_HgJpLqDHihNTr1czEhD8G3M9eTmLw7SxyEoO8R05GhTqe-jctmWgpSsjFib-2wAE4IzciA&key=YOUR_GOOGLE_API_KEY";
    String urlDirect = "https://lh4.googleusercontent.com/-kzuSZ201Zng/U-zPF3nPkVI/AAAAAAACX5M/qLSIsBKyZ483q3__hPqnYbvxYMYdEv6IQ/s1600-h400/";

    ArrayList<String> listUrlImage = new ArrayList<String>();

    public ImageFragmentPagerAdapter(Context context, ArrayList<String> mListUrlImage) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Keeps a reference to the caller's list without copying it, so getCount, page creation
        // and the click handlers all read that same list.
        this.listUrlImage = mListUrlImage;
    }

    @Override
    public int getCount() {
        return listUrlImage.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object is the page view that instantiateItem returned, so a page matches its key
        // only by identity; the cast assumes the slider layout's root is a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.slider_adapter, container, false);
        NetworkImageView imageView = (NetworkImageView) itemView.findViewById(R.id.imageInfo);
        // The same placeholder is shown while the image loads and stays if the download fails.
        imageView.setDefaultImageResId(R.drawable.content_picture);
        imageView.setErrorImageResId(R.drawable.content_picture);
        imageView.setImageUrl(listUrlImage.get(position), VolleyUtil.getInstance(mContext).getImageLoader());
        container.addView(itemView);
        // The handler reads the list by the captured position when it is clicked, so the list must
        // still hold an entry at that index.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, PreviewMediaOnlyActivity.class);

                intent.putExtra("thumb_path", listUrlImage.get(position));
                intent.putExtra("media_path", listUrlImage.get(position));
                intent.putExtra("type", "PHOTO");

                mContext.startActivity(intent);

            }
        });
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view created for this position; the same RelativeLayout cast applies
        // here.
        container.removeView((RelativeLayout) object);
    }
}
