/*
 * Hosts ImageFragmentPagerAdapter in a bare ViewPager on a plain Activity, with two server photo
 * URLs. It checks that the second page's NetworkImageView was given the second URL. It then checks
 * that tapping that view starts PreviewMediaOnlyActivity with type PHOTO, and that the preview
 * shows the same URL.
 */
package com.gallador.mobile.pandumudikpreview.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.gallador.mobile.pandumudikpreview.PreviewMediaOnlyActivity;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.testing.Backends;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/** The photo slider of a place: one page per photo, a tap previews that photo. */
@RunWith(RobolectricTestRunner.class)
public class ImageFragmentPagerAdapterTest {

    @Rule public final Backends backends = new Backends();

    @Test
    public void eachPageShowsItsPhotoAndATapPreviewsIt() throws Exception {
        Activity place = Robolectric.buildActivity(Activity.class).setup().get();
        String base = "http://127.0.0.1:" + backends.server().port() + "/upload/iklan/";
        ViewPager pager = new ViewPager(place);
        place.setContentView(pager);
        pager.setAdapter(new ImageFragmentPagerAdapter(place,
                new ArrayList<String>(Arrays.asList(base + "poi1.png", base + "poi2.png"))));
        // The pager adds its page views during layout. The result is not asserted, so a missing
        // page shows up as a failure at getChildAt below.
        Backends.idleUntil(() -> pager.getChildCount() == 2, 2000);

        View second = pager.getChildAt(1);
        NetworkImageView photo = (NetworkImageView) second.findViewById(R.id.imageInfo);
        // NetworkImageView keeps its URL in a private field with no getter, so reflection reads
        // it. Renaming that field in the library breaks this test and the check at the end.
        Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        assertEquals(base + "poi2.png", url.get(photo));

        photo.performClick();
        Intent preview = shadowOf(place).getNextStartedActivity();
        assertEquals(PreviewMediaOnlyActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("PHOTO", preview.getStringExtra("type"));
        // Building the preview from the captured intent shows that its extras alone are enough for
        // the preview to load the same photo.
        PreviewMediaOnlyActivity shown = Robolectric.buildActivity(PreviewMediaOnlyActivity.class, preview).setup().get();
        assertEquals(base + "poi2.png", url.get(shown.findViewById(R.id.image_preview_media)));
    }
}
