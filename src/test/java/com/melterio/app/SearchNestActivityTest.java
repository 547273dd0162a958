/*
 * Checks nest search in god mode. It turns the mode on, opens search from the Discover tab's
 * button, and types a query. A result click opens SpyPlaceActivity, and the visited nest then
 * shows up under the history header, where a click opens it the same way again.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchNestActivityTest extends TestSupport {
    /** The first view of the given type in the tree. */
    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, parent before children: a ViewGroup that matches the type is returned
        // itself, and null means nothing in the tree matched.
        if (type.isInstance(view)) return type.cast(view);
        // The instanceof test in the loop condition gives a plain view zero iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static void assertOpensRiverside(Intent spy) {
        // These are the same extras SpyPlaceActivityTest puts into its intent by hand.
        assertEquals(SpyPlaceActivity.class.getName(), spy.getComponent().getClassName());
        assertEquals("Riverside Tech Park", spy.getStringExtra("nest_name"));
        assertEquals("riverside-tech-park", spy.getStringExtra("place_id"));
        assertEquals("/nest/flaps/", spy.getStringExtra("url"));
    }

    @Test
    public void inGodModeSearchFindsNestsAndKeepsThemInHistory() throws Exception {
        // Committed before MainActivity launches so the launch reads it; the search button is then
        // expected to be visible.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("god_mode", true).commit();
        ActivityController<MainActivity> main = DiscoverTest.launch();
        View fab = DiscoverTest.tab(main.get(), 1).findViewById(R.id.fab_search_nest);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Main is torn down before the search screen is built from the captured intent, so only
        // one activity stays live.
        main.pause().stop().destroy();
        SearchNestActivity search = Robolectric.buildActivity(SearchNestActivity.class, intent).setup().get();
        View box = search.findViewById(R.id.searchbox);
        final ListView results = find(box, ListView.class);

        // Two letters ask nothing; a third asks the server.
        find(box, EditText.class).setText("hi");
        // A "nothing happens" check has no condition to wait on, so it idles for a fixed 20 × 10
        // ms and then expects the list still empty.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, results.getCount());
        find(box, EditText.class).setText("riv");
        // It waits for the laid-out child as well as the adapter count, because performItemClick
        // needs a real row view.
        TestSupport.idleUntil(() -> results.getCount() == 1 && results.getChildCount() == 1);
        results.performItemClick(results.getChildAt(0), 0, 0);
        assertOpensRiverside(shadowOf(search).getNextStartedActivity());

        final ListView history = find(search.findViewById(R.id.list), ListView.class);
        // Two rows: the header at 0 and the nest just opened at 1.
        TestSupport.idleUntil(() -> history.getChildCount() == 2);
        assertEquals("Nests Perched in Past", ChannelActivityTest.text(history.getChildAt(0)).trim());
        history.performItemClick(history.getChildAt(1), 1, 0);
        assertOpensRiverside(shadowOf(search).getNextStartedActivity());
    }
}
