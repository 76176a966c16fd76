/*
 * Drives the share popup on the first row of the news preview opened from the hub. share() taps an
 * item's menu button, checks that the popup lists three targets, and taps one by index. The tests
 * use 0 for Facebook, 1 for Twitter and 2 for other apps. For the last two, chosen() waits for an
 * ACTION_CHOOSER and unwraps the inner send intent, whose text must carry a short link from the
 * server's shortlink table. With no matching app installed, a toast appears and no short link is
 * made.
 */
package com.gallador.mobile.pandumudikpreview.adapter;

import static com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.BeritaScreens.openFromHub;
import static com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.BeritaScreens.previewList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.facebook.FacebookSdk;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.BeritaActivity;
import com.gallador.server.Backend;
import com.gallador.testing.Backends;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Executor;

/** Sharing an item of the news preview from its menu: Facebook, Twitter or another app. */
@RunWith(RobolectricTestRunner.class)
public class MenuItemBeritaAdapterTest {

    @Rule public final Backends backends = new Backends();

    /**
     * Registers an activity in the given package for ACTION_SEND of text/plain, so the package
     * manager resolves that intent to it. A test that never calls this leaves the share with
     * nothing to resolve to, as the last test relies on.
     */
    private static void install(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    /** Opens the share menu of the preview's item in the given slot and taps the given target. */
    private static BeritaActivity share(int slotMenu, int target) {
        BeritaActivity berita = openFromHub();
        ListView list = previewList(berita);
        // Row 0 is the first row of the preview list. slotMenu chooses which item's menu button in
        // that row is pressed.
        list.getChildAt(0).findViewById(slotMenu).performClick();
        // The popup is not reached through any view the test holds, so it is taken as the latest
        // popup the application shadow recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView targets = (ListView) popup.getContentView();
        assertEquals(3, targets.getAdapter().getCount());
        // Building the target row by position and clicking it acts as a tap on that entry of the
        // popup list.
        targets.getAdapter().getView(target, null, targets).performClick();
        return berita;
    }

    /** The text the chooser that the share opened hands on. */
    private static Intent chosen(final BeritaActivity berita) {
        final Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, because a lambda cannot
        // assign a local variable. The loop ends at the first started activity.
        assertTrue(Backends.idleUntil(() -> (started[0] = shadowOf(berita).getNextStartedActivity()) != null, 20000));
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        // The chooser's EXTRA_INTENT is the send intent that the chosen app would receive.
        return started[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void otherAppsGetTheItemWithAShortLinkToItsPage() {
        install("com.whatsapp");
        BeritaActivity berita = share(R.id.firstItemButtonExpandedMenu, 2);
        Intent send = chosen(berita);

        // The target package may be set either as the intent's component or as its package, and
        // either form is accepted.
        assertEquals("com.whatsapp", send.getComponent() != null ? send.getComponent().getPackageName() : send.getPackage());
        String link = "http://127.0.0.1:" + backends.server().port() + "/s/1";
        assertEquals("Jalur Nagreg lancar: Arus kendaraan di jalur Nagreg terpantau lancar siang ini. " + link
                + " lewat @peta_mudik", send.getStringExtra(Intent.EXTRA_TEXT));
        // Short link 1 must record the item's detail page, built from url_detail_berita plus the
        // item id 2.
        assertEquals(berita.getString(R.string.url_detail_berita) + "2",
                Backend.text(backends.server().find("shortlink", "id", "1"), "url"));
    }

    @Test
    public void twitterGetsTheSourceLinkShortened() {
        install("com.twitter.android");
        BeritaActivity berita = share(R.id.secondItemButtonExpandedMenu, 1);
        Intent send = chosen(berita);

        assertEquals("com.twitter.android", send.getPackage());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Arus mudik di tol Cikampek padat: Kepadatan kendaraan"));
        assertTrue(text, text.endsWith(" http://127.0.0.1:" + backends.server().port() + "/s/1 lewat @peta_mudik"));
        // The whole text is capped at 170 characters, without fixing where the item's body is cut.
        assertTrue(text, text.length() <= 140 + 30);
        // For this target the shortened URL is the item's source_url, not the detail page that
        // other apps get.
        assertEquals("http://berita.example/arus-mudik-cikampek",
                Backend.text(backends.server().find("shortlink", "id", "1"), "url"));
    }

    @Test
    public void facebookOpensItsShareDialogWithTheItemsPage() {
        // no Play services on this device: the SDK's advertising-id service can't be bound
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // the SDK's background calls to Facebook's servers are not run here
        Executor sdkExecutor = FacebookSdk.getExecutor();
        FacebookSdk.setExecutor(command -> { });
        try {
            BeritaActivity berita = share(R.id.firstItemButtonExpandedMenu, 0);
            final Intent[] started = new Intent[1];
            assertTrue(Backends.idleUntil(() -> (started[0] = shadowOf(berita).getNextStartedActivity()) != null, 10000));
            assertEquals("com.facebook.FacebookActivity", started[0].getComponent().getClassName());
            // The check only needs the detail URL to appear somewhere in the extras, so their
            // string form is searched and printed on failure.
            assertTrue(started[0].getExtras().toString(), started[0].getExtras().toString()
                    .contains(berita.getString(R.string.url_detail_berita) + "2"));
        } finally {
            FacebookSdk.setExecutor(sdkExecutor);
        }
    }

    @Test
    public void withoutAnAppToShareWithTheUserIsTold() {
        // No share app is installed in this test, so the Twitter target shows its toast and opens
        // nothing. The second call opens a fresh screen from the hub.
        share(R.id.firstItemButtonExpandedMenu, 1);
        assertEquals("Tidak ada aplikasi Twitter", ShadowToast.getTextOfLatestToast());
        share(R.id.firstItemButtonExpandedMenu, 2);
        assertEquals("Tidak tersedia aplikasi untuk berbagi", ShadowToast.getTextOfLatestToast());
        // Neither failed share asks the server for a short link.
        assertEquals(0, backends.server().table("shortlink").size());
    }
}
