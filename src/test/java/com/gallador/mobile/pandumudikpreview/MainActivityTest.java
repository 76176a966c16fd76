/*
 * Clicks each of the hub's menu entries in turn and checks that it starts its paired screen, read
 * from the next intent the hub started.
 */
package com.gallador.mobile.pandumudikpreview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.gallador.mobile.pandumudikpreview.menubaganinfoterkini.BeritaActivity;
import com.gallador.testing.Backends;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The hub: each menu entry opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule public final Backends backends = new Backends();

    @Test
    public void eachMenuEntryOpensItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pairs of menu view id and expected activity class, kept as Object rows and cast back in
        // the loop.
        Object[][] entries = {
                {R.id.menu_info_terkini, BeritaActivity.class},
                {R.id.menu_information_maps, InformationMapsActivity.class},
                {R.id.menu_profil, UserProfileActivity.class},
                {R.id.menu_reset_password, ResetPasswordActivity.class},
                {R.id.menu_arsip_info, ArsipInfoActivity.class},
                {R.id.menu_rombongan, MainRombonganActivity.class},
                {R.id.menu_notifikasi, RombonganNotificationList.class},
        };
        // Each click records one intent and getNextStartedActivity consumes it, so every pass
        // reads the intent of its own click.
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
