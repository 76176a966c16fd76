/*
 * Shows one image full screen in a fixed landscape orientation. It reads the image reference from
 * the "image" intent extra and hands it to an ImageZoomFragment placed in the activity's frame
 * layout.
 */
package com.gallador.mobile.pandumudikpreview;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.gallador.mobile.pandumudikpreview.view.ImageZoomFragment;

public class ImageZoomActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_zoom_image);
        String baganName = getIntent().getStringExtra("image");
        Log.d("cekSound", "urlImage "+baganName);
        // replace() swaps out any fragment already in the container, so a recreated activity ends
        // up with a single zoom fragment rather than a stacked copy.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_activity_zoom, ImageZoomFragment.newInstance(ImageZoomActivity.this, baganName))
                .commit();
    }
}
