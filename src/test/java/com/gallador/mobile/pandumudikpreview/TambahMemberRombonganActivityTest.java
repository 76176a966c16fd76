/*
 * Exercises the add-member screen for group 1, logged in as user 1, against the backend. A search
 * is typed into the field and submitted with the search action; results come in pages of ten, and
 * the next page is fetched when the list comes to rest at its last row. scrollToEnd forces that
 * rest by calling the list's scroll listener directly through reflection. An invitation goes
 * through a confirmation dialog, after which the tests check the server's rombongan_member table
 * and the row's button text and state.
 */
package com.gallador.mobile.pandumudikpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Adding members: the paged user search and the invitation, at most five in a group. */
@RunWith(RobolectricTestRunner.class)
public class TambahMemberRombonganActivityTest {

    @Rule public final Backends backends = new Backends();

    private TambahMemberRombonganActivity screen;
    private ListView results;

    @Before
    public void openSearch() throws Exception {
        Rombongans.logIn(backends.server(), "1");
        Intent intent = new Intent(Rombongans.app(), TambahMemberRombonganActivity.class).putExtra("idRombongan", "1");
        screen = Robolectric.buildActivity(TambahMemberRombonganActivity.class, intent).setup().get();
        results = (ListView) screen.findViewById(R.id.listViewResultSearchMember);
    }

    private void search(String words, int rows) {
        EditText field = (EditText) screen.findViewById(R.id.editTextSearchUser);
        field.setText(words);
        // Submits the search as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Done means the expected row count and the progress indicator hidden, so a page that is
        // still loading does not count.
        assertTrue(Backends.idleUntil(() -> results.getAdapter().getCount() == rows
                && screen.findViewById(R.id.progressSearchMember).getVisibility() == View.GONE, 10000));
    }

    /** Scrolls to the last row and lets the list come to rest there, as a fling would. */
    private void scrollToEnd() throws Exception {
        // Moves to the last row, the one the screen's end-of-list check looks for.
        results.setSelection(results.getAdapter().getCount() - 1);
        // Lets the list lay out at the new selection before the idle report.
        Rombongans.settle(50);
        // The listener is held in a private AbsListView field, so reflection reaches it to report
        // the idle state that a real fling ends in.
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(results)).onScrollStateChanged(results, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            // Names come from the adapter's UserAvatar items, not the rows, so rows that are off
            // screen count too.
            names.add(((com.gallador.db.model.UserAvatar) results.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private Button inviteButton(String name) {
        // Searches visible rows only, so a name scrolled off screen fails the test.
        for (int i = 0; i < results.getChildCount(); i++) {
            if (Rombongans.texts(results.getChildAt(i)).contains(name)) return (Button) results.getChildAt(i).findViewById(R.id.buttonAddMember);
        }
        throw new AssertionError(name);
    }

    private void addUsers(int n) {
        for (int i = 1; i <= n; i++) {
            // Adds users with ids from 101 upward, named with a zero-padded number, so text order
            // matches number order: Warga 01 through Warga 12 for twelve users.
            backends.server().table("user").add(Backend.obj("id", String.valueOf(100 + i), "first_name", "Warga",
                    "last_name", String.format("%02d", i), "photo_profile", "/upload/user/user6.png"));
        }
    }

    @Test
    public void searchesUsersAPageAtATime() throws Exception {
        addUsers(12);
        // Twelve users match, but the first page holds only ten.
        search("warga", 10);
        assertEquals("Warga 01", names().get(0));

        scrollToEnd();

        // The second page adds the remaining two.
        assertTrue(Backends.idleUntil(() -> results.getAdapter().getCount() == 12, 10000));
        assertEquals("Warga 12", names().get(11));
    }

    @Test
    public void aSecondRestAtTheEndWhileAPageLoadsFetchesItOnce() throws Exception {
        addUsers(12);
        search("warga", 10);

        synchronized (backends.server()) { // the next page is on its way
            scrollToEnd();
            scrollToEnd();
        }

        // Both rests happened while the page was pending. A second fetch of the same page would
        // push the count past 12, so 12 proves it was fetched once.
        Rombongans.settle(1500);
        assertEquals(12, results.getAdapter().getCount());
    }

    @Test
    public void invitesAUserWhoThenShowsAsInvited() {
        // Two users match: one is already a member of group 1 and the other is not.
        search("budi", 2);
        Rombongans.settle(100);
        Button member = inviteButton("Budi Santoso");
        // Ditambah marks an existing member, whose button is disabled.
        assertEquals("Ditambah", member.getText().toString());
        assertFalse(member.isEnabled());
        Button other = inviteButton("Budi Prasetyo");
        assertTrue(other.isEnabled());

        other.performClick();
        Rombongans.settle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The screen sets RESULT_OK after the server takes the invitation.
        assertTrue(Backends.idleUntil(() -> shadowOf(screen).getResultCode() == Activity.RESULT_OK, 10000));
        JsonObject invited = backends.server().find("rombongan_member", "user_id", "7");
        assertEquals("1", invited.get("group_id").getAsString());
        // A new invitation has status 0 until it is answered.
        assertEquals(0, invited.get("status").getAsInt());
        // The list is refreshed, and the invited user's button then reads Diundang.
        assertTrue(Backends.idleUntil(() -> results.getChildCount() == 2 && inviteButton("Budi Prasetyo").getText().toString().equals("Diundang"), 10000));
        assertFalse(inviteButton("Budi Prasetyo").isEnabled());
    }

    @Test
    public void aGroupOfFiveTakesNoInvitation() {
        // One more member row for group 1 brings it to the five-member limit, so the invitation
        // below must be refused.
        backends.server().table("rombongan_member").add(Backend.obj("group_id", "1", "user_id", "5", "status", 0,
                "is_moderator", 0, "date_add", "2024-04-09 08:00:00"));
        search("budi prasetyo", 1);
        Rombongans.settle(100);

        inviteButton("Budi Prasetyo").performClick();
        Rombongans.settle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TextView[] snackbar = {null};
        // The assignment inside the condition keeps the found snackbar view for the text check.
        assertTrue(Backends.idleUntil(() -> (snackbar[0] = (TextView) screen.getWindow().getDecorView()
                .findViewById(android.support.design.R.id.snackbar_text)) != null, 10000));
        assertEquals(screen.getString(R.string.max_member_notice), snackbar[0].getText().toString());
        // No member row was created for the refused user.
        assertEquals(null, backends.server().find("rombongan_member", "user_id", "7"));
    }
}
