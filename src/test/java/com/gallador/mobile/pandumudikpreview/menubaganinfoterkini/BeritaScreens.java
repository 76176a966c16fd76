package com.gallador.mobile.pandumudikpreview.menubaganinfoterkini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.mobile.pandumudikpreview.MainActivity;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.testing.Backends;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Test support for the news screens: the hub entry, and what the preview shows. */
public final class BeritaScreens {

    private static final int[][] SLOTS = {
            {R.id.firstItemList, R.id.firstItemTimeLineBeritaContent},
            {R.id.secondItemList, R.id.secondItemTimeLineBeritaContent},
            {R.id.thirdItemList, R.id.thirdItemTimeLineBeritaContent}};

    private BeritaScreens() {
    }

    /** Opens "Info Terkini" from the hub. */
    public static BeritaActivity openFromHub() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_info_terkini).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BeritaActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BeritaActivity.class, intent).setup().get();
    }

    /** The preview's list once loaded: its adapter has sections and the progress is gone. */
    public static ListView previewList(final BeritaActivity activity) {
        assertTrue("preview loaded", Backends.idleUntil(() -> {
            ListView list = (ListView) activity.findViewById(R.id.listViewHeaderResourceBerita);
            View progress = activity.findViewById(R.id.progressLoadingBerita);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0
                    && progress.getVisibility() == View.GONE;
        }, 20000));
        return (ListView) activity.findViewById(R.id.listViewHeaderResourceBerita);
    }

    /** A section of the preview, bound as the list binds it. */
    public static View section(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Each section's header with the texts of the items it shows. */
    public static Map<String, List<String>> sections(ListView list) {
        Map<String, List<String>> sections = new LinkedHashMap<String, List<String>>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = section(list, i);
            List<String> items = new ArrayList<String>();
            for (int[] slot : SLOTS) {
                if (row.findViewById(slot[0]).getVisibility() == View.VISIBLE) {
                    items.add(((TextView) row.findViewById(slot[1])).getText().toString());
                }
            }
            sections.put(((TextView) row.findViewById(R.id.textViewHeaderResourceBerita)).getText().toString(), items);
        }
        return sections;
    }

    /** The view with this id once the screen shows it. */
    public static View found(final android.app.Activity activity, final int id) {
        assertTrue("shown: " + id, Backends.idleUntil(() -> activity.findViewById(id) != null, 10000));
        return activity.findViewById(id);
    }
}
