/*
 * These tests cover the page that EvoucherActivity shows, opened from the hub's menu entry.
 * openFromTheHub taps the entry, waits for the hub to start the page after a server check, and
 * returns that intent with its code, url and coordinates. The tests build the page from the
 * intent, then check which city URL its WebView loads and how a number chooser turns a picked
 * entry into a dial intent. When the server cannot be reached, the intent carries 404 and the page
 * shows a fixed list of important numbers instead.
 */
package com.gallador.mobile.pandumudikpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;

import com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.AreaGeocoder;
import com.gallador.testing.Backends;
import com.gallador.testing.Screens;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The Imsakiyah page (EvoucherActivity) opened from the hub, and its list of important numbers. */
@RunWith(RobolectricTestRunner.class)
public class EvoucherActivityTest {

    @Rule public final Backends backends = new Backends();

    /**
     * The application whose location manager is set and whose backend address pointAt changes.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps the hub's entry; returns the intent the page is opened with once the check is done. */
    private static Intent openFromTheHub() {
        // A fresh hub is built for each call. It is torn down once the started intent is captured.
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        hub.get().findViewById(R.id.menu_evoucher).performClick();
        // A one-slot array lets the lambda store the intent it finds.
        Intent[] page = {null};
        // The idleUntil result is ignored, so page[0] stays null if nothing starts within 10 s.
        Backends.idleUntil(() -> (page[0] = shadowOf(hub.get()).getNextStartedActivity()) != null, 10000);
        hub.pause().stop().destroy();
        return page[0];
    }

    /** Picks an item of the number chooser the page shows; returns the dial intent. */
    private static Intent pick(EvoucherActivity page, int which) {
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the entry at position which in the chooser's list.
        choice.getListView().performItemClick(null, which, which);
        return shadowOf(page).getNextStartedActivity();
    }

    private void deviceAt(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // Sets the GPS last known location. The hub puts these coordinates into the intent as lat
        // and lng.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void thePageOfTheDevicesCityOpensFromTheHubAndDialsWhatItAlerts() {
        deviceAt(-6.2615, 106.8106);

        Intent intent = openFromTheHub();
        String url = "http://127.0.0.1:" + backends.server().port() + "/imsakiyah";
        assertEquals(EvoucherActivity.class.getName(), intent.getComponent().getClassName());
        // Code 200 means the server check succeeded.
        assertEquals(200, intent.getIntExtra("code", 0));
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals(-6.2615, intent.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(106.8106, intent.getDoubleExtra("lng", 0), 1e-9);

        EvoucherActivity page = Robolectric.buildActivity(EvoucherActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        // Robolectric's geocoder knows no address there, so the page takes Jakarta
        assertEquals(url + "/Jakarta?_d=a1b2c3d4e5f60718", shadowOf(web).getLastLoadedUrl());

        // the page's posko link alerts its numbers; the user picks the one to dial
        shadowOf(web).getWebChromeClient().onJsAlert(web, url, "0215551234,112", new JsResult(result -> { }));
        // The alert text "0215551234,112" splits into two numbers, so index 1 dials tel:112.
        Intent dial = pick(page, 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:112", dial.getDataString());
    }

    @Test
    @Config(shadows = AreaGeocoder.class)
    public void aKotaOpensThePageOfTheCityByItsName() throws Exception {
        deviceAt(-6.9175, 107.6191);
        // The shadow geocoder reports "Kota Bandung", and the page URL below uses just "Bandung".
        AreaGeocoder.setArea("Kota Bandung");
        EvoucherActivity page = Robolectric.buildActivity(EvoucherActivity.class, openFromTheHub()).setup().get();
        String loaded = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:" + backends.server().port() + "/imsakiyah/Bandung?_d=a1b2c3d4e5f60718", loaded);
        // The loaded URL is actually served by the local backend with status 200.
        assertEquals(200, ((HttpURLConnection) new URL(loaded).openConnection()).getResponseCode());
    }

    @Test
    public void withoutThePageTheImportantNumbersAreListedAndDialled() throws Exception {
        int closed;
        // Binding port 0 on loopback yields a free port. Closing the socket leaves nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        Backends.pointAt(app, closed);

        Intent intent = openFromTheHub();
        // Pointing the app at the closed port makes the hub's check fail, and the intent carries
        // 404.
        assertEquals(404, intent.getIntExtra("code", 0));

        EvoucherActivity page = Robolectric.buildActivity(EvoucherActivity.class, intent).setup().get();
        // Idling the main looper lets the page fill its list before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.findViewById(R.id.info_text).getVisibility());
        ListView numbers = (ListView) page.findViewById(R.id.list_info_penting);
        // The list holds six entries. The first two show their names and numbers.
        assertEquals(6, numbers.getAdapter().getCount());
        assertEquals(Arrays.asList("Polisi", "Nomor : 110", "Ambulans", "Nomor : 118 / 119"),
                Screens.texts(numbers).subList(0, 4));

        numbers.performItemClick(null, 0, 0);
        // Entry 0 has one number and dials it directly.
        assertEquals("tel:110", shadowOf(page).getNextStartedActivity().getDataString());
        numbers.performItemClick(null, 1, 0);
        // Entry 1 has "118 / 119" and shows a chooser, where index 1 gives tel:119.
        Intent dial = pick(page, 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:119", dial.getDataString());
    }
}
