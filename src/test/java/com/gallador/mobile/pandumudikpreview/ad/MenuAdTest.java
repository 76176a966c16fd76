/*
 * Checks the hub's menu banner strip against the test server. The commercial fetch service is run
 * until the local commercial_poi table has as many rows as the server's iklan_poi table, then
 * MainActivity is built and its menu_ads container must hold one AdView. The first test waits for
 * the banner's drawable to change from its placeholder to the 16 px server image, taps it, and
 * checks both the ACTION_VIEW page opened and the click row the server records. The second test
 * points ad 2 at a missing image and expects the placeholder to stay and no page to open.
 */
package com.gallador.mobile.pandumudikpreview.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.pandumudikpreview.MainActivity;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.services.CommercialIntentService;
import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.gallador.testing.Screens;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The menu banners on the hub: an AdView for each menu position's ad, its click counted. */
@RunWith(RobolectricTestRunner.class)
public class MenuAdTest {

    /**
     * The rule supplies the server whose port and tables every assertion here reads.
     */
    @Rule public final Backends backends = new Backends();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> hub;

    /** Fetches the server's ads as the start does, then opens the hub; returns its only banner. */
    private AdView openTheHub() {
        // The time argument is the current epoch time in whole seconds, written as a decimal
        // string.
        CommercialIntentService.startActionFetchCommercial(app, String.valueOf(System.currentTimeMillis() / 1000));
        // The row counts must match before the hub opens, or the activity could read a half-filled
        // table and the child count below would not hold. The 20 s limit turns a stalled fetch
        // into a failed assertTrue.
        assertTrue(Backends.idleUntil(() -> {
            Screens.runStartedServices();
            return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(app, RegisterTable.getInstance().getContracts())
                    .getReadableDatabase(), "commercial_poi") == backends.server().table("iklan_poi").size();
        }, 20000));

        // setup() runs create, start and resume, so the banners are laid out by the time they are
        // queried.
        hub = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup banners = (ViewGroup) hub.get().findViewById(R.id.menu_ads);
        // of the seeded ads, only the one at G1 is at a menu position and running now
        assertEquals(1, banners.getChildCount());
        return (AdView) banners.getChildAt(0);
    }

    @After
    public void closeTheHub() {
        // There is a controller to tear down only when openTheHub reached the build step. Ending
        // its lifecycle here keeps one test's activity from running on into the next.
        if (hub != null) hub.pause().stop().destroy();
    }

    @Test
    public void theActiveMenuAdIsShownAndItsClickCounted() {
        AdView banner = openTheHub();
        assertEquals("Bengkel Siaga 24 Jam", banner.getContentDescription());
        Drawable placeholder = banner.getAdDrawable();
        // The drawable read first is the placeholder, so comparing references shows when the
        // loaded image has replaced it.
        assertTrue(Backends.idleUntil(() -> banner.getAdDrawable() != placeholder, 10000));
        // A width of 16 tells the server's image apart from any resource drawable.
        assertEquals(16, ((BitmapDrawable) banner.getAdDrawable()).getBitmap().getWidth());

        banner.performClick();
        Backend server = backends.server();
        Intent page = shadowOf(hub.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page URL is built from the server's port, so a page on any other host fails here.
        assertEquals("http://127.0.0.1:" + server.port() + "/menuads/2", page.getDataString());
        List<JsonObject> clicks = server.table("iklan_click");
        // The click is reported in the background. The list fetched once is polled, so it must
        // reflect rows the server adds later.
        assertTrue(Backends.idleUntil(() -> clicks.size() == 1, 10000));
        assertEquals("2", Backend.text(clicks.get(0), "iklan_id"));
        assertEquals("menuads", Backend.text(clicks.get(0), "banner"));
        assertEquals("g1", Backend.text(clicks.get(0), "position"));
        assertEquals("a1b2c3d4e5f60718", Backend.text(clicks.get(0), "device_id"));
    }

    @Test
    public void aBannerWhoseImageCannotBeHadOpensNoPage() {
        // The seeded ad row is changed before the fetch, so the stored banner URL names a file the
        // server does not have.
        backends.server().find("iklan", "id", "2").addProperty("banner_menu_url", "upload/iklan/missing.png");
        AdView banner = openTheHub();
        Drawable placeholder = banner.getAdDrawable();
        // With a condition that never holds, idleUntil only gives the failed image load one second
        // to settle, and its result is ignored.
        Backends.idleUntil(() -> false, 1000);

        banner.performClick();
        // The same reference means no image was ever set, and the tap that follows starts nothing.
        assertSame(placeholder, banner.getAdDrawable());
        assertNull(shadowOf(hub.get()).getNextStartedActivity());
    }
}
