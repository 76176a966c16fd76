package com.gallador.mobile.pandumudikpreview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.util.RegisterTable;
import com.gallador.login.session.Session;
import com.gallador.mobile.chat.util.SessionChat;
import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.gallador.testing.Screens;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Test support for the travel-group screens: a logged-in user and the way into a group. */
final class Rombongans {

    private Rombongans() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SQLiteDatabase db() {
        return DatabaseHelper.getInstance(app(), RegisterTable.getInstance().getContracts()).getWritableDatabase();
    }

    /**
     * Logs the user in as the account screens would (a session the replacement issued, the profile's
     * display name) with the chat device id the splash screen stores and the GCM token of the
     * registration service.
     */
    static void logIn(Backend server, String userId) throws Exception {
        Application app = app();
        Session session = Session.newInstance(app, Session.createIntent(userId, server.issueSession(userId)));
        JsonObject user = server.find("user", "id", userId);
        session.setValue(Session.Field.DISPLAY_NAME,
                user.get("first_name").getAsString() + " " + user.get("last_name").getAsString());
        SessionChat.setIdMobile(app, Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        SessionChat.setTokenMobile(app, InstanceID.getInstance(app).getToken(app.getString(R.string.project_number), "GCM", null));
    }

    /** The group list, once the server's answer is shown (the rows' names equal expected). */
    static MainRombonganActivity groupList(String... expected) {
        MainRombonganActivity list = Robolectric.buildActivity(MainRombonganActivity.class).setup().get();
        Backends.idleUntil(() -> names(list).equals(java.util.Arrays.asList(expected)), 10000);
        return list;
    }

    static List<String> names(MainRombonganActivity list) {
        ListView listView = (ListView) list.findViewById(R.id.listViewRombongan);
        java.util.ArrayList<String> names = new java.util.ArrayList<String>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            names.add(((com.gallador.db.model.Rombongan) listView.getAdapter().getItem(i)).getRombonganName());
        }
        return names;
    }

    /** Taps the named group in the list; returns the intent of the screen it opens. */
    static Intent open(MainRombonganActivity list, String name) {
        ListView listView = (ListView) list.findViewById(R.id.listViewRombongan);
        int position = names(list).indexOf(name);
        shadowOf(listView).performItemClick(position);
        return shadowOf(list).getNextStartedActivity();
    }

    /** Runs the main looper for a while (threads and Volley deliver meanwhile). */
    static void settle(long ms) {
        Backends.idleUntil(() -> false, ms);
    }

    /** The options menu the action bar shows, once prepared. */
    static android.view.Menu menu(android.app.Activity activity) {
        settle(100);
        android.support.v7.widget.Toolbar bar = (android.support.v7.widget.Toolbar)
                activity.getWindow().getDecorView().findViewById(android.support.v7.appcompat.R.id.action_bar);
        return bar.getMenu();
    }

    static List<String> texts(View view) {
        return Screens.texts(view);
    }
}
