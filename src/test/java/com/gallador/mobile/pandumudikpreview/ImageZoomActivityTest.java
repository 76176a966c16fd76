/*
 * This test seeds one route chart row in the local database, then opens the zoom activity with
 * that route's name. It checks that the activity asks for landscape, loads the 24-pixel chart from
 * the test server, zooms in above the fitted scale and zooms back out to the minimum.
 */
package com.gallador.mobile.pandumudikpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.BaganContract;
import com.gallador.db.util.RegisterTable;
import com.gallador.testing.Backends;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A route chart opened from the hub (BaganFragment), full screen and zoomable. */
@RunWith(RobolectricTestRunner.class)
public class ImageZoomActivityTest {

    @Rule public final Backends backends = new Backends();

    @Test
    public void showsTheChartFromTheServerInLandscapeAndZoomsInAndOut() {
        // Writes the chart row straight into the app's database, with the route name and the
        // chart's relative path.
        new BaganContract().insert(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication(),
                RegisterTable.getInstance().getContracts()).getWritableDatabase(), "1", "0", "Jalur Pantura", "upload/bagan/pantura.png");

        ImageZoomActivity zoom = Robolectric.buildActivity(ImageZoomActivity.class,
                new Intent().putExtra("image", "Jalur Pantura")).setup().get();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, zoom.getRequestedOrientation());
        ImageViewTouch chart = (ImageViewTouch) zoom.findViewById(R.id.zoom_iv);
        // The drawable becomes a BitmapDrawable only after the download finishes.
        assertTrue(Backends.idleUntil(() -> chart.getDrawable() instanceof BitmapDrawable, 10000));
        // the chart served for that route (static/upload/bagan/pantura.png, 24 px)
        assertEquals(24, chart.getDrawable().getIntrinsicWidth());

        // The scale is recorded once the chart is fitted, as the baseline for zooming in.
        float fitted = chart.getScale();
        // The zoom buttons are found by the platform ids "zoomIn" and "zoomOut" through the system
        // resources.
        zoom.findViewById(Resources.getSystem().getIdentifier("zoomIn", "id", "android")).performClick();
        assertTrue(Backends.idleUntil(() -> chart.getScale() > fitted, 2000));
        zoom.findViewById(Resources.getSystem().getIdentifier("zoomOut", "id", "android")).performClick();
        // Zooming out must land exactly on the minimum scale, not just below the zoomed-in value.
        assertTrue(Backends.idleUntil(() -> chart.getScale() == chart.getMinScale(), 2000));
    }
}
