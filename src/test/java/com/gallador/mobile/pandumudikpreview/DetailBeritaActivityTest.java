package com.gallador.mobile.pandumudikpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallador.login.session.Session;
import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.gallador.testing.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The news detail, opened from the preview: the item, its media and its comments. */
@RunWith(RobolectricTestRunner.class)
public class DetailBeritaActivityTest {

    @Rule public final Backends backends = new Backends();

    @Test
    public void anItemItsTableDoesNotHoldIsAskedOfTheServer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailBeritaActivity.class)
                .putExtra("id_info", "6").putExtra("isFromSQLite", false).putExtra("isTemp", true);
        final DetailBeritaActivity detail = Robolectric.buildActivity(DetailBeritaActivity.class, intent).setup().get();
        assertTrue(Backends.idleUntil(() -> ((TextView) detail.findViewById(R.id.detail_berita_username)).length() > 0, 10000));
        assertEquals("Andi Pratama", ((TextView) detail.findViewById(R.id.detail_berita_username)).getText().toString());
        assertEquals("Peta Mudik", detail.getSupportActionBar().getTitle().toString());

        intent.putExtra("id_info", "99");
        final DetailBeritaActivity unknown = Robolectric.buildActivity(DetailBeritaActivity.class, intent).setup().get();
        assertTrue(Backends.idleUntil(() -> unknown.getString(R.string.detail_berita_gagal).equals(
                ((TextView) unknown.findViewById(R.id.detail_berita_content)).getText().toString()), 10000));
    }
}
