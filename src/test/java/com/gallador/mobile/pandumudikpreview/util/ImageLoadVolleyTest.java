/*
 * Checks that ImageLoadVolley fetches a relative path from the server in the app's server setting.
 * The Backends rule starts a local backend and points that setting at it. The test then loads one
 * image into a NetworkImageView and runs the main looper until a bitmap arrives.
 */
package com.gallador.mobile.pandumudikpreview.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.gallador.testing.Backends;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadVolleyTest {

    @Rule public final Backends backends = new Backends();

    @Test
    public void loadsAServerPathFromTheServerSetting() {
        Context context = RuntimeEnvironment.getApplication();
        final NetworkImageView view = new NetworkImageView(context);
        // A view that was never laid out has zero size, and NetworkImageView only fetches at zero
        // size when both of its dimensions wrap content.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        new ImageLoadVolley().loadImage(context, "upload/bagan/pantura.png", view, null);

        // Volley delivers its answer on the paused main looper, so idleUntil runs it in 10 ms
        // steps for up to 10 seconds.
        assertTrue(Backends.idleUntil(() -> view.getDrawable() instanceof BitmapDrawable, 10000));
        // The decoded bitmap's width must match the image the backend serves for that path.
        assertEquals(24, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }
}
