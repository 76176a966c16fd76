/*
 * Shows the details of one place item received as the Parcelable extra "poi": its name,
 * description, source line and a single media view. A path ending in ".mp4" is treated as video,
 * showing a thumbnail or a placeholder with a play overlay, and a tap opens
 * PreviewMediaOnlyActivity with the thumb path, media path and type "VIDEO"; any other path is
 * loaded as an image. onCreate builds an ImageFetcher backed by a "thumbs" image cache, and
 * onResume, onPause and onDestroy then resume, stop and flush, and close that cache in turn.
 */
package com.gallador.mobile.pandumudikpreview;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallador.api.util.IpGenerator;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.model.TempatPOI;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.pandumudikpreview.adapter.PictureListWithDeleteAdapter;
import com.gallador.mobile.pandumudikpreview.ui.CenterLockHorizontalScrollviewWithDelete;
import com.gallador.mobile.pandumudikpreview.util.CustomArrayList;
import com.gallador.mobile.pandumudikpreview.util.ImageCache;
import com.gallador.mobile.pandumudikpreview.util.ImageFetcher;

public class DetailKejadianActivity extends AppCompatActivity {

    private PictureListWithDeleteAdapter mPictureAdapter;
    private static final String IMAGE_CACHE_DIR = "thumbs";
    private ImageFetcher mImageFetcher;
    private int mImageThumbSize;
    private CenterLockHorizontalScrollviewWithDelete mLinearGallery;
    private CustomArrayList mPhotoMaps;
    private boolean isSent = true;
    private SQLiteDatabase db;
    private static boolean sIsSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_information);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        db = DatabaseHelper.getInstance(this, RegisterTable.getInstance().getContracts()).getWritableDatabase();
        // The "poi" extra must be present, since tempatPOI, its image path and its category are
        // dereferenced below without null checks.
        final TempatPOI tempatPOI = getIntent().getParcelableExtra("poi");
        TextView poiJudul = (TextView) findViewById(R.id.textview_judul_detail_info);
        TextView poiDesc = (TextView) findViewById(R.id.textview_description_detail_info);

        TextView poiSumber = (TextView)findViewById(R.id.textview_sumber_detail_info);

        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f);

        // The fetcher is sized to the thumbnail dimension and attached to the cache before any
        // loadImage call; the lifecycle methods below pause, flush and close that same cache.
        mImageFetcher = new ImageFetcher(this, mImageThumbSize);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);


        final String pathMedia = tempatPOI.getImage();
        // The full server address is only logged; loading and the preview intents use the relative
        // pathMedia.
        String mediaUrl = new IpGenerator(this).getIp() + "/" + pathMedia;

        // A case-sensitive ".mp4" suffix selects the video branch: "x/a.mp4" is video, while
        // "x/a.MP4" or "x/a.jpg" is loaded as an image.
        if (pathMedia.endsWith(".mp4")) {
            //video
            Log.e("path video", mediaUrl);
            ImageView iv = (ImageView) findViewById(R.id.imageView_detail_info);
            String thumb = tempatPOI.getThumb();
            // A thumbnail counts only when it is non-null and non-empty.
            if (thumb != null && !thumb.equals("")) {//video tapi ada thumbnailnya
                mImageFetcher.loadImage(tempatPOI.getThumb(), iv, null);
                ((ImageView) findViewById(R.id.imageViewPlayer)).setVisibility(View.VISIBLE);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), PreviewMediaOnlyActivity.class);
                        intent.putExtra("thumb_path", tempatPOI.getThumb());
                        intent.putExtra("media_path", pathMedia);
                        intent.putExtra("type", "VIDEO");
                        startActivity(intent);


                    }
                });

            } else {//video tapi ga ada thumbnailnya
                // Without a thumbnail, a drawable resource is loaded instead of a path, and the
                // preview below gets the video path itself as thumb_path.
                mImageFetcher.loadImage(R.drawable.no_image, iv, null);
                ((ImageView) findViewById(R.id.imageViewPlayer)).setVisibility(View.VISIBLE);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), PreviewMediaOnlyActivity.class);
                        intent.putExtra("thumb_path", pathMedia);
                        intent.putExtra("media_path", pathMedia);
                        intent.putExtra("type", "VIDEO");
                        startActivity(intent);

                    }
                });

            }

        } else {
            //image
            ImageView iv = (ImageView) findViewById(R.id.imageView_detail_info);
            mImageFetcher.loadImage(pathMedia, iv, null);

            // An empty path still reaches loadImage above, and then the view is hidden.
            if (pathMedia.equals("")) iv.setVisibility(View.GONE);


        }
        poiJudul.setText(tempatPOI.getTempatName());
        poiDesc.setText(tempatPOI.getDescription());
        // Category "iklan", in any letter case, hides the source line; every other category shows
        // "Sumber :" followed by the institution.
        if(tempatPOI.getTempatCategory().equalsIgnoreCase("iklan")) {
            poiSumber.setVisibility(View.GONE);
        }else {
            poiSumber.setText("Sumber :"+tempatPOI.getInstitusi());
        }
        // The time field is hidden for every item.
        findViewById(R.id.textview_time_detail_info).setVisibility(View.GONE);

        setTitle("Detail Informasi");
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    //*** MENGHAPUS CACHE ***
    @Override
    protected void onResume() {
        super.onResume();

        if (mImageFetcher != null) {
            // Clears the early-exit flag set in onPause, so loads run again once the activity is
            // back in front.
            mImageFetcher.setExitTasksEarly(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mImageFetcher != null) {
            // Clears any pause, tells running loads to stop early, then flushes the cache while
            // the activity leaves the foreground.
            mImageFetcher.setPauseWork(false);
            mImageFetcher.setExitTasksEarly(true);
            mImageFetcher.flushCache();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mImageFetcher != null) {
            // Closes the cache opened in onCreate; the null check only matters if onCreate failed
            // before the fetcher was created.
            mImageFetcher.closeCache();
        }
    }

    //*** END MENGHAPUS CACHE ***

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this screen; the call still falls through to super.
            finish();

        }

        return super.onOptionsItemSelected(item);
    }
}
