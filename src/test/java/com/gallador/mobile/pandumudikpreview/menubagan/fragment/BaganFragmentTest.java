/*
 * Tests the route-chart fragment on the hub. With a chart row inserted into the local bagan table
 * before MainActivity is built, the NetworkImageView must be given the server URL of its path, and
 * a tap must open ImageZoomActivity with the chart's name. With the table empty, the spinner
 * starts disabled and a retry dialog appears. The dialog's positive button starts a fetch that,
 * once run, fills the spinner with three charts and hides the progress bar.
 */
package com.gallador.mobile.pandumudikpreview.menubagan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.BaganContract;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.pandumudikpreview.ImageZoomActivity;
import com.gallador.mobile.pandumudikpreview.MainActivity;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.testing.Backends;
import com.gallador.testing.Screens;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The route charts on the hub. */
@RunWith(RobolectricTestRunner.class)
public class BaganFragmentTest {

    @Rule public final Backends backends = new Backends();

    @Test
    public void showsTheChosenChartFromTheServerAndZoomsIt() throws Exception {
        // The row is written straight into the database the app opens, so the fragment finds a
        // chart without fetching one.
        new BaganContract().insert(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication(),
                RegisterTable.getInstance().getContracts()).getWritableDatabase(), "1", "0", "Jalur Pantura", "upload/bagan/pantura.png");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This 200 ms pause lets the fragment bind the chart, and its result is ignored.
        Backends.idleUntil(() -> false, 200);

        NetworkImageView chart = (NetworkImageView) main.findViewById(R.id.imageview_bagan);
        // mUrl is private in NetworkImageView and has no getter, so it is read by reflection.
        Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        // The stored relative path is joined to the test server's base URL.
        assertEquals("http://127.0.0.1:" + backends.server().port() + "/upload/bagan/pantura.png", url.get(chart));
        chart.performClick();
        Intent zoom = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
        // The zoom screen receives the chart's name under the image extra, not its URL.
        assertEquals("Jalur Pantura", zoom.getStringExtra("image"));
    }

    @Test
    public void anEmptyTableIsReloadedOnRequest() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppCompatSpinner spinner = (AppCompatSpinner) main.findViewById(R.id.spinner_bagan);
        // With no rows, the spinner stays disabled until data arrives.
        assertFalse(spinner.isEnabled());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Data gagal di muat, muat ulang?", shadowOf(dialog).getMessage().toString());
        // The retry starts the fetch service, but the service only runs when the poll below runs
        // it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Each poll runs the services the retry started, then checks whether the spinner has been
        // enabled.
        assertTrue(Backends.idleUntil(() -> {
            Screens.runStartedServices();
            return spinner.isEnabled();
        }, 20000));
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.progressBarFetchBagan).getVisibility());
    }
}
