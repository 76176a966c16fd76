/*
 * Opens a group's TabRombongan screen the way the group list does. Setup logs user 1 in, waits for
 * the list to show the one group, taps it and keeps the intent the tap produced. Each test builds
 * TabRombongan from that intent, sometimes with extras added, and checks one of these: the two
 * action-bar tabs and the pager stay in step, a shared news item reaches the server as a group
 * chat message, or the settings screen writes its preferences.
 */
package com.gallador.mobile.pandumudikpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.widget.ListView;

import com.gallador.mobile.chat.activity.MainActivityFragment;
import com.gallador.mobile.chat.service.SendMessageIntentService;
import com.gallador.testing.Backends;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A group's screen: its two tabs, and the notification settings it opens. */
@RunWith(RobolectricTestRunner.class)
public class TabRombonganTest {

    @Rule public final Backends backends = new Backends();

    /**
     * The intent captured from the group list; tests add extras to it before building the screen.
     */
    private Intent open;

    @Before
    public void openGroup() throws Exception {
        Rombongans.logIn(backends.server(), "1");
        // groupList waits until the list shows exactly this name, so the tap finds its row.
        open = Rombongans.open(Rombongans.groupList("Mudik Keluarga Santoso"), "Mudik Keluarga Santoso");
    }

    @Test
    public void showsTheDetailAndTheChatAsTabs() {
        TabRombongan tab = Robolectric.buildActivity(TabRombongan.class, open).setup().get();
        ActionBar bar = tab.getSupportActionBar();
        ViewPager pager = (ViewPager) tab.findViewById(R.id.pager);

        // Tab navigation with two tabs, detail first and chat second, starting on the detail page.
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        assertEquals(2, bar.getTabCount());
        assertEquals("DETAIL", bar.getTabAt(0).getText().toString());
        assertEquals("PESAN", bar.getTabAt(1).getText().toString());
        assertEquals(0, pager.getCurrentItem());
        // The detail page fills only after a server reply, so the group name appears
        // asynchronously.
        assertTrue(Backends.idleUntil(() -> tab.findViewById(R.id.textViewNamaRombongan).isShown(), 5000));

        // Selecting a tab moves the pager, and the fragment at index 1 is the chat.
        bar.selectTab(bar.getTabAt(1));
        Rombongans.settle(100);

        assertEquals(1, pager.getCurrentItem());
        assertTrue(tab.getSupportFragmentManager().getFragments().get(1) instanceof MainActivityFragment);
        assertTrue(tab.findViewById(R.id.listViewChat).isShown());
    }

    @Test
    public void openedOnTheChatTabTheDetailStillListsTheMembers() {
        // The tab extra, given as the string 1, opens the chat page directly.
        TabRombongan tab = Robolectric.buildActivity(TabRombongan.class, open.putExtra("tab", "1")).setup().get();
        Rombongans.settle(100);
        ViewPager pager = (ViewPager) tab.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, tab.getSupportActionBar().getSelectedNavigationIndex());

        // Starting on the chat page, the detail list must still fill with the group's four member
        // rows once the pager goes back, and the action bar must follow the pager to index 0.
        pager.setCurrentItem(0);

        assertTrue(Backends.idleUntil(() -> ((ListView) tab.findViewById(R.id.listViewDetail)).getAdapter() != null
                && ((ListView) tab.findViewById(R.id.listViewDetail)).getAdapter().getCount() == 4, 10000));
        assertEquals(0, tab.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void aNewsItemChosenForTheGroupIsSentIntoItsChat() throws Exception {
        // These extras describe a news item to share; with them the screen starts a service that
        // sends it into the chat.
        open.putExtra("tab", "1").putExtra("information", "77").putExtra("infoTitle", "Jalur Pantura padat")
                .putExtra("infoAddress", "Brebes").putExtra("infoImage", "");
        Robolectric.buildActivity(TabRombongan.class, open).setup().get();
        Rombongans.settle(100);

        // Started services run only when this is called, and the first one must be the message
        // sender.
        java.util.List<android.app.Service> started = com.gallador.testing.Screens.runStartedServices();
        assertEquals(SendMessageIntentService.class, started.get(0).getClass());
        // Waits until the send reaches the server's chat_message table.
        assertTrue(Backends.idleUntil(() -> !backends.server().table("chat_message").isEmpty(), 10000));
        com.google.gson.JsonObject sent = backends.server().table("chat_message").get(0);
        // The message goes to the topic of group 1, the same topic that accepting an invitation
        // subscribes to.
        assertEquals("/topics/rombonganPETAMUDIK1", sent.get("to").getAsString());
        org.json.JSONObject message = new org.json.JSONObject(sent.get("message").getAsString());
        assertEquals("INFO TERKINI", message.getString("msg_contain"));
        // The shared info is a JSON string nested inside the message JSON, so it is parsed a
        // second time to read the id.
        assertEquals("77", new org.json.JSONObject(message.getString("msg_share_info")).getString("info_id"));
    }

    @Test
    public void settingsTurnTheNotificationVibrationOff() {
        TabRombongan tab = Robolectric.buildActivity(TabRombongan.class, open).setup().get();

        shadowOf(tab).clickMenuItem(R.id.action_settings);
        // The settings menu item starts SettingsActivity instead of acting in place.
        Intent settings = shadowOf(tab).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        Rombongans.settle(100);
        ListView preferences = (ListView) screen.findViewById(android.R.id.list);
        // Three preferences, with vibration third at index 2.
        assertEquals(3, preferences.getAdapter().getCount());
        assertEquals("Getar", Rombongans.texts(preferences.getChildAt(2)).get(0));
        // Clicking the row toggles the vibration preference.
        preferences.performItemClick(preferences.getChildAt(2), 2, 2);

        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen)
                .getBoolean("notifications_new_message_vibrate", true));
        // Only vibration changes; new-message notifications stay on.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("notifications_new_message", false));
    }
}
