/*
 * Shows the details of one place received as the Parcelable extra "poi", with an int extra "type":
 * name, street, description, a button that starts Google Maps navigation to its coordinates, and,
 * for category "WISATA", a button that opens a trip search for the place name. The header image
 * starts as the category icon from IconSelector and is replaced through an ImageFetcher for WISATA
 * places and for type 2. A photo list, taken from the POI or derived from its image path, feeds a
 * ViewPager slider with a circle indicator, or the slider is hidden when the list is empty. The
 * fetcher's cache follows the same resume, pause and destroy steps as in DetailKejadianActivity.
 */
package com.gallador.mobile.pandumudikpreview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallador.api.util.IpGenerator;
import com.gallador.db.model.TempatPOI;
import com.gallador.mobile.pandumudikpreview.adapter.ImageFragmentPagerAdapter;
import com.gallador.mobile.pandumudikpreview.util.IconSelector;
import com.gallador.mobile.pandumudikpreview.util.ImageCache;
import com.gallador.mobile.pandumudikpreview.util.ImageFetcher;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

public class DetailTempatActivity extends AppCompatActivity {
    private static final String IMAGE_CACHE_DIR = "thumbs";
    private int mImageThumbSize;
    private ImageFetcher mImageFetcher;
    private ImageFragmentPagerAdapter mImageFragmentPagerAdapter;
    private ViewPager mViewPager;
    private PageIndicator mIndicator;
    private ImageView tempatIV;
    private CardView imageCardView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_tempat);

        final TempatPOI tempatPOI = getIntent().getParcelableExtra("poi");
        // A missing "type" defaults to 1; only the value 2 changes how the header image is loaded
        // below.
        final int type = getIntent().getIntExtra("type", 1);
        // Joins the coordinates as "lat,lng", e.g. -6.2 and 106.8 give "-6.2,106.8", the form used
        // as the navigation query.
        final String location = tempatPOI.getLatitude()+","+tempatPOI.getLongitude();
        TextView tempatJudul = (TextView) findViewById(R.id.textview_judul_detail_tempat);
        TextView tempatAddress = (TextView) findViewById(R.id.textview_address_detail_tempat);
        TextView tempatDesc = (TextView) findViewById(R.id.textview_description_detail_tempat);
        ImageView gmap = (ImageView) findViewById(R.id.button_direction_detail_tempat);
        ImageButton linkButton = (ImageButton) findViewById(R.id.button_link_detail_tempat);
        tempatIV = (ImageView)findViewById(R.id.imageview_detail_tempat);
        imageCardView = (CardView)findViewById(R.id.cv_image_slider);


        tempatJudul.setText(tempatPOI.getTempatName());
        tempatAddress.setText(tempatPOI.getStreetName());
        tempatDesc.setText(tempatPOI.getDescription());

        gmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The google.navigation scheme with q=lat,lng asks for turn-by-turn navigation to
                // that point.
                Uri gmmIntentUri = Uri.parse("google.navigation:q="+location);

                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Restricts the intent to the Google Maps package; the resolveActivity check below
                // then makes the tap do nothing, rather than throw ActivityNotFoundException, when
                // that app is not installed.
                mapIntent.setPackage("com.google.android.apps.maps");
                // Attempt to start an activity that can handle the Intent
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
            }
        });
        // Only an exact, case-sensitive "WISATA" enables the trip search link; any other category
        // hides the button.
        if (tempatPOI.getTempatCategory().equals("WISATA")) {
            linkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String place = tempatPOI.getTempatName();

                    String placeParse = "";
                    // Encodes each space-separated word and joins them with "+": "Pantai Ancol"
                    // becomes "Pantai+Ancol+", and the trailing "+" is cut on the next line.
                    for(String hasil : place.split(" "))
                        placeParse+=Uri.encode(hasil)+"+";
                    // An empty name yields the single token "", so placeParse is "+" and becomes
                    // empty here; two spaces in a row leave an empty token, giving "a++b".
                    placeParse = placeParse.substring(0,placeParse.length()-1);
                    // The encoded name fills the destination query parameter, while period and
                    // price stay at any.
                    String url = "http://www.triptrus.com/trip/browse?period=any&price=any&destination="+placeParse;
                    Uri tripTrusUri = Uri.parse(url);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, tripTrusUri);
                    // The page opens only if some app can handle the http URL.
                    if (mapIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(mapIntent);
                    }
                }
            });
        }else {
            linkButton.setVisibility(View.GONE);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f);
        mImageFetcher = new ImageFetcher(this, mImageThumbSize);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

        // Sets the category icon first, so it remains as the image whenever none of the branches
        // below calls loadImage.
        tempatIV.setImageDrawable(getResources().getDrawable(IconSelector.getPermanentResource(tempatPOI.getTempatCategory())));

        TextView sumberTV = (TextView) findViewById(R.id.sumberTV);
        if (tempatPOI.getTempatCategory().equals("WISATA")) {
            // A WISATA place loads its image with "" as the third argument and shows the source
            // label instead of the Google label.
            mImageFetcher.loadImage(tempatPOI.getImage(), tempatIV, "");
            sumberTV.setVisibility(View.VISIBLE);
            findViewById(R.id.google_label).setVisibility(View.GONE);

        }else {
            sumberTV.setVisibility(View.GONE);
            if (type == 2) {
                if(!tempatPOI.getImage().startsWith("no-image")) {
                    mImageFetcher.loadImage(tempatPOI.getImage(), tempatIV, new IpGenerator(this).getIp().replace("http://", ""));
                }
                findViewById(R.id.google_label).setVisibility(View.GONE);

            }

        }
        // The slider uses the POI's own list when it is set. Otherwise it gets one entry from the
        // image path: "upload..." paths get the server base and "/" in front (e.g. "upload/a.jpg"
        // becomes base + "/upload/a.jpg"), other paths are used as they are, and "no-image..."
        // paths add nothing.
        ArrayList<String> listFoto = new ArrayList<>();
        if (tempatPOI.getListFoto() != null) {
            listFoto = tempatPOI.getListFoto();
        } else {
            if (tempatPOI.getImage().startsWith("upload")) {
                listFoto.add(new IpGenerator(this).getIp() + "/" + tempatPOI.getImage());
            } else if (!tempatPOI.getImage().startsWith("no-image")) {
                listFoto.add(tempatPOI.getImage());
            }

        }

        // An empty list hides the whole slider card; otherwise the pager and its circle indicator
        // are wired to the adapter.
        if (listFoto.size() != 0) {
            mImageFragmentPagerAdapter = new ImageFragmentPagerAdapter(this, listFoto);
            mViewPager = (ViewPager) findViewById(R.id.slider_image_url);
            mViewPager.setAdapter(mImageFragmentPagerAdapter);

            mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
            // Binding the indicator to the pager lets it follow page changes; with snap on, its
            // mark moves by whole pages.
            mIndicator.setViewPager(mViewPager);
            ((CirclePageIndicator) mIndicator).setSnap(true);
            mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                }
            });
        } else {
            imageCardView.setVisibility(View.GONE);
        }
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
            // Re-enables loads halted by the early-exit flag set in onPause.
            mImageFetcher.setExitTasksEarly(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops in-flight loads early and flushes the cache when the activity leaves the
        // foreground; onResume clears the flag again.
        if (mImageFetcher != null) {
            mImageFetcher.setPauseWork(false);
            mImageFetcher.setExitTasksEarly(true);
            mImageFetcher.flushCache();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mImageFetcher != null) {
            // Releases the image cache opened in onCreate.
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
