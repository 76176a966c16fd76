/*
 * Shows the notification preferences full screen under an action bar whose Up button just closes
 * the screen.
 */
package com.gallador.mobile.pandumudikpreview;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Notification settings, kept in the default preferences that NotificationControl reads when it
 * posts a notification: notifications_new_message (on/off), notifications_new_message_ringtone
 * (the sound's URI, "" = the default sound) and notifications_new_message_vibrate.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_pengaturan);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Only on first creation; after a recreation the framework restores the fragment it
        // already holds.
        if (savedInstanceState == null) {
            // Uses the framework fragment manager, because PreferenceFragment is a platform
            // fragment and not a support one; it replaces whatever is in the activity's content
            // view.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new NotificationPreferenceFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The preference screen of res/xml/pref_notification.xml.
     */
    public static class NotificationPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Each preference in the XML reads and writes its key in the default shared
            // preferences.
            addPreferencesFromResource(R.xml.pref_notification);
        }
    }
}
