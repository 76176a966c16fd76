/*
 * Checks the detail broadcast with the NOTIF_DETAIL action. For an item not yet stored, the
 * receiver must fetch it, store the item and its two media rows, and start DetailBeritaActivity
 * with the id. A second broadcast for the same id must open the activity after a single idle of
 * the main looper, without waiting on the server. When the server is stopped, a failDetail
 * broadcast must go out and no activity may start.
 */
package com.gallador.mobile.pandumudikpreview.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.InformationMediaTempContract;
import com.gallador.db.contract.InformationTempContract;
import com.gallador.db.util.RegisterTable;
import com.gallador.mobile.pandumudikpreview.DetailBeritaActivity;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.testing.Backends;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The detail asked for by broadcast, as chat, maps and notifications do. */
@RunWith(RobolectricTestRunner.class)
public class DetailBeritaReceiverTest {

    @Rule public final Backends backends = new Backends();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the broadcast: the NOTIF_DETAIL action with the id under "infoID".
     */
    private static Intent ask(String infoId) {
        return new Intent(DetailBeritaReceiver.NOTIF_DETAIL).putExtra("infoID", infoId);
    }

    @Test
    public void anItemNotYetFetchedIsFetchedKeptAndOpened() {
        app.sendBroadcast(ask("4"));
        final Intent[] opened = new Intent[1];
        // getNextStartedActivity hands each intent out once, so the first one seen is kept in
        // opened[0]. The wait also requires both media rows for "4" to be stored.
        assertTrue(Backends.idleUntil(() -> (opened[0] != null || (opened[0] = shadowOf(app).getNextStartedActivity()) != null)
                && new InformationMediaTempContract().getAllInformationMedia(DatabaseHelper.getInstance(app,
                        RegisterTable.getInstance().getContracts()).getReadableDatabase(), "4").size() == 2, 10000));
        assertEquals(DetailBeritaActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("4", opened[0].getStringExtra("id_info"));
        // checkRowInformation must report one stored information row for "4".
        assertEquals(1, (int) new InformationTempContract().checkRowInformation(DatabaseHelper.getInstance(app,
                RegisterTable.getInstance().getContracts()).getReadableDatabase(), "4"));

        final DetailBeritaActivity detail = Robolectric.buildActivity(DetailBeritaActivity.class, opened[0]).setup().get();
        // The detail screen loads its media asynchronously, so the test waits for two children.
        assertTrue(Backends.idleUntil(() -> ((LinearLayout) detail.findViewById(R.id.detail_berita_media)).getChildCount() == 2, 10000));
        assertEquals("Budi Santoso", ((TextView) detail.findViewById(R.id.detail_berita_username)).getText().toString());

        app.sendBroadcast(ask("4")); // kept: opened at once
        // A single idle of the main looper is enough for the second request, because the item is
        // already stored.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("4", shadowOf(app).getNextStartedActivity().getStringExtra("id_info"));
    }

    @Test
    public void anUnreachableServerIsReportedToTheChat() {
        // With the server stopped, the wait passes only once a broadcast with the failDetail
        // action has been sent.
        backends.server().stop();
        app.sendBroadcast(ask("4"));
        assertTrue(Backends.idleUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> "com.gallador.mobile.pandumudikpreview.chat.MainActivityFragment.failDetail".equals(i.getAction())), 20000));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
