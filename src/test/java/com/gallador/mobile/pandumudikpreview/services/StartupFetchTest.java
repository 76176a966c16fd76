/*
 * Starts each start-up fetch service, runs the started services while waiting, and compares row
 * counts in app tables with the test backend's data. rows() keeps polling a table until it holds
 * exactly the expected count, and returns false if the limit passes first.
 */
package com.gallador.mobile.pandumudikpreview.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.TempatContract;
import com.gallador.db.model.Tempat;
import com.gallador.db.util.RegisterTable;
import com.gallador.mdx.db.MdxDbHelper;
import com.gallador.mdx.service.MdxService;
import com.gallador.mobile.pandumudikpreview.menubagan.fragment.BaganFragment;
import com.gallador.testing.Backends;
import com.gallador.testing.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start-up fetches, each through its service and the backend replacement into its table. */
@RunWith(RobolectricTestRunner.class)
public class StartupFetchTest {

    @Rule public final Backends backends = new Backends();

    private final Application app = RuntimeEnvironment.getApplication();

    private SQLiteDatabase db() {
        return DatabaseHelper.getInstance(app, RegisterTable.getInstance().getContracts()).getWritableDatabase();
    }

    /**
     * Each poll runs the started services and then counts with queryNumEntries. A table holding
     * more rows than expected never satisfies it.
     */
    private boolean rows(final String table, final long count) {
        return Backends.idleUntil(() -> {
            Screens.runStartedServices();
            return DatabaseUtils.queryNumEntries(db(), table) == count;
        }, 20000);
    }

    @Test
    public void citiesAreStoredAndTheFetchIsTimedByTheMonitor() {
        // MdxService is created before the city fetch, which is expected to leave one trx_report
        // row in the mdx database.
        Robolectric.buildService(MdxService.class).create();
        CityIntentService.startActionFetch(app);

        assertTrue(rows("list_city", 8));
        SQLiteDatabase mdx = MdxDbHelper.getHelper(app).getReadableDatabase();
        assertTrue(Backends.idleUntil(() -> DatabaseUtils.queryNumEntries(mdx, "trx_report") == 1, 5000));
    }

    @Test
    public void routeChartsAreStoredOnceAndAnnounced() {
        BaganIntentService.startActionFetch(app);
        assertTrue(rows("bagan", 3));
        // A second fetch must leave three rows, not six, and must still send the NEW_BAGAN
        // broadcast, so two are counted in all.
        BaganIntentService.startActionFetch(app);
        assertTrue(Backends.idleUntil(() -> {
            Screens.runStartedServices();
            return shadowOf(app).getBroadcastIntents().stream()
                    .filter(i -> BaganFragment.NEW_BAGAN.equals(i.getAction())).count() == 2;
        }, 20000));
        assertEquals(3, DatabaseUtils.queryNumEntries(db(), "bagan"));
    }

    @Test
    public void adsWithTheirPlacesAreStored() {
        // Passes the current time in seconds, as text.
        CommercialIntentService.startActionFetchCommercial(app, String.valueOf(System.currentTimeMillis() / 1000));
        assertTrue(rows("commercial", 3));
        // The expected ad-place count is the size of the backend's iklan_poi table.
        assertTrue(rows("commercial_poi", backends.server().table("iklan_poi").size()));
    }

    @Test
    public void placeCategoriesFollowTheServersList() {
        // A local place with id 99 is not on the server, so it must be gone after the fetch, with
        // the count matching the backend's tempat table.
        new TempatContract().insertTempat(db(), new Tempat("99", "Dropped", "x.png", 1));
        CariTempatServices.startService(app, CariTempatServices.Action.GetListTempat);

        assertTrue(Backends.idleUntil(() -> {
            Screens.runStartedServices();
            java.util.List<Tempat> list = new TempatContract().getListTempat(db());
            return list.size() == backends.server().table("tempat").size() && !list.stream().anyMatch(t -> "99".equals(t.getTempatId()));
        }, 20000));
    }
}
