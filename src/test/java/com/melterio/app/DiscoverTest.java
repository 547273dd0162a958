/*
 * Tests the Discover tab, page 1 of MainActivity's pager. launch goes through the splash screen as
 * the launcher does, and tab fetches a page's fragment from the pager adapter to reach its view.
 * The tests cover channel and nest tiles, paged trending flaps with refresh, an empty later page,
 * tiles opening channels and nests, a server that cannot be reached, and a nest change reported by
 * the server. Tests that need another server point the app there through the melterio.server.url
 * system property and restore it in finally. Each launched MainActivity is kept in main so the
 * @After hook can destroy it.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.melterio.server.AppServer;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The Discover tab, opened from the launcher as MainActivityTest does. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest extends TestSupport {
    /**
     * JUnit creates a new instance for each test, so this starts null and is set only by tests
     * that launch.
     */
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void seed() {
        // 21 flaps in the nests in all: three pages of trending flaps.
        for (int i = 0; i < 15; i++) server.call("seed-ben", "/post/flap/", "{\"message\": \"Flap " + i + "\"}");
    }

    @After
    public void closeMain() {
        // Skips tests that never launched. Destroying the activity ends it before the next test
        // starts.
        if (main != null) main.pause().stop().destroy();
    }

    /** The launcher's way to MainActivity: the splash screen starts it. */
    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // MainActivity is built from the intent the splash screen starts, so it gets whatever
        // extras the splash passes.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    static View tab(MainActivity activity, int position) {
        // Asks the pager's adapter for the fragment at that position and returns its view.
        return ((Fragment) activity.getMPager().getAdapter().instantiateItem(activity.getMPager(), position)).getView();
    }

    @Test
    public void fillsChannelsNestsAndPagedFlaps() throws Exception {
        main = launch();
        View discover = tab(main.get(), 1);
        final GridView channels = (GridView) discover.findViewById(R.id.channel_grid);
        // Nest tiles are the children of perch_list's first child, so that group is the one
        // counted and clicked.
        final ViewGroup perches = (ViewGroup) ((ViewGroup) discover.findViewById(R.id.perch_list)).getChildAt(0);
        final SuperRecyclerView list = (SuperRecyclerView) discover.findViewById(R.id.list);
        // The first load is expected as 11 items, and the test treats row position 1 as a flap.
        TestSupport.idleUntil(() -> channels.getChildCount() == 4 && list.getAdapter() != null && list.getAdapter().getItemCount() == 11);
        assertEquals(3, perches.getChildCount());
        // The server's channels, last first, each with its unread dot.
        assertEquals("Campus Stories", ((TextView) channels.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, channels.getChildAt(0).findViewById(R.id.read_dot_channel).getVisibility());
        RecyclerView rows = list.getRecyclerView();
        // A holder is created and bound by hand for position 1, so its nest name can be checked
        // without it being on screen.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(rows, 1);
        list.getAdapter().bindViewHolder(row, 1);
        assertFalse(((TextView) row.itemView.findViewById(R.id.nest_name)).getText().toString().isEmpty());

        // Near the end the next pages come from /discover/trending/, until no flaps remain.
        rows.scrollToPosition(10);
        // With 21 flaps, the two scrolls add ten rows and then one, giving 11, 21 and 22 items:
        // one item more than the flaps loaded.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 21);
        rows.scrollToPosition(20);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 22);

        // A pull starts again from the first page.
        SwipyRefreshLayout swipy = (SwipyRefreshLayout) discover.findViewById(R.id.swipyrefreshlayout);
        ((SwipyRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipy, "mListener")).onRefresh(SwipyRefreshLayoutDirection.TOP);
        // The refresh listener, fired by reflection as a pull from the top, must bring the list
        // back to the first page's 11 items.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 11);
    }

    @Test
    public void anEmptyLaterPageKeepsTheFlapsShown() throws Exception {
        // A separate AppServer keeps this test's data apart from the shared one. The property
        // points the app at it before launch.
        AppServer own = AppServer.start();
        System.setProperty("melterio.server.url", own.url());
        try {
            // 11 flaps in the nests: one is left for page 2.
            for (int i = 0; i < 5; i++) own.call("seed-ben", "/post/flap/", "{\"message\": \"Flap " + i + "\"}");
            main = launch();
            final Fragment discover = (Fragment) main.get().getMPager().getAdapter().instantiateItem(main.get().getMPager(), 1);
            final SuperRecyclerView list = (SuperRecyclerView) discover.getView().findViewById(R.id.list);
            TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11);
            // That flap is struck off meanwhile, so page 2 comes back empty.
            JSONObject last = new JSONObject(own.call("seed-ben", "/discover/trending/", "{\"page\": 2}")).getJSONArray("flaps").getJSONObject(0);
            // Three readers join that flap's nest and report it, which is what leaves page 2
            // empty.
            for (int i = 0; i < 3; i++) {
                own.call("reader-" + i, "/nest/join/", "{\"place_id\": \"" + last.getString("place_id") + "\"}");
                own.call("reader-" + i, "/report/flap/", "{\"item_id\": " + last.getInt("flap_id") + "}");
            }
            // The adapter is kept so the test can show that the empty page neither replaced nor
            // shrank it.
            RecyclerView.Adapter<?> shown = list.getAdapter();
            list.getRecyclerView().scrollToPosition(10);
            // Nothing on screen changes, so the fragment's private currentPage is polled by
            // reflection. The test takes 3 as the sign that the page 2 reply has been handled.
            TestSupport.idleUntil(() -> ReflectionHelpers.<Integer>getField(discover, "currentPage") == 3);
            assertSame(shown, list.getAdapter());
            assertEquals(11, shown.getItemCount());
        } finally {
            // Restores the shared server's URL even when an assertion fails, so later tests reach
            // it.
            System.setProperty("melterio.server.url", server.url());
            own.stop();
        }
    }

    @Test
    public void tilesOpenTheirChannelAndNests() throws Exception {
        // The user is placed in Oakwood before launch, so Oakwood's tile is the user's own nest.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("place_id", "oakwood-high-school").putString("place_name", "Oakwood").commit();
        main = launch();
        View discover = tab(main.get(), 1);
        final GridView channels = (GridView) discover.findViewById(R.id.channel_grid);
        final ViewGroup perches = (ViewGroup) ((ViewGroup) discover.findViewById(R.id.perch_list)).getChildAt(0);
        TestSupport.idleUntil(() -> channels.getChildCount() == 4 && perches.getChildCount() == 3);

        View tile = channels.getChildAt(1);
        tile.performClick();
        Intent channel = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("Photo Poll", channel.getStringExtra("title"));
        assertEquals(2, channel.getIntExtra("type", -1));
        assertEquals(3, channel.getIntExtra("channel_id", -1));
        // Opening a channel hides its unread dot and clears its first-click flag, keyed
        // channel_id_3.
        assertEquals(View.GONE, tile.findViewById(R.id.read_dot_channel).getVisibility());
        assertFalse(Common.getFirstClick("channel_id_3"));

        // Nests come most flaps first: Hill Valley, Riverside, then the user's own Oakwood.
        perches.getChildAt(1).performClick();
        Intent spy = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SpyPlaceActivity.class.getName(), spy.getComponent().getClassName());
        assertEquals("Riverside Tech Park", spy.getStringExtra("nest_name"));
        assertEquals("riverside-tech-park", spy.getStringExtra("place_id"));
        assertEquals("/nest/flaps/", spy.getStringExtra("url"));
        // Tapping the user's own nest switches the pager to tab 0 instead of starting an activity.
        perches.getChildAt(2).performClick();
        assertEquals(0, main.get().getMPager().getCurrentItem());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void withNoConnectionTheTabSaysSo() throws Exception {
        // Starting and then stopping a server gives a URL where nothing listens, so every request
        // fails to connect.
        AppServer gone = AppServer.start();
        gone.stop();
        System.setProperty("melterio.server.url", gone.url());
        try {
            main = launch();
            final TextView message = (TextView) tab(main.get(), 1).findViewById(R.id.emptyLayoutMessage);
            TestSupport.idleUntil(() -> message.getText().toString().startsWith("Could not connect to the internet."));
        } finally {
            System.setProperty("melterio.server.url", server.url());
        }
    }

    @Test
    public void aNestUpdateFromTheServerSwitchesTheNest() throws Exception {
        // On the server the user joins Hill Valley, then changes nest and joins Oakwood, while the
        // stored preferences still name hill-valley-college. The launched app must take the
        // server's nest and rewrite both the stored id and the name.
        server.call(Common.userId, "/nest/join/", "{\"place_id\": \"hill-valley-college\"}");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("place_id", "hill-valley-college").putString("place_name", "HVC").commit();
        // Elsewhere the user moves to another nest.
        server.call(Common.userId, "/nest-change/", "{}");
        server.call(Common.userId, "/nest/join/", "{\"place_id\": \"oakwood-high-school\"}");

        main = launch();
        TestSupport.idleUntil(() -> Common.getPlaceID().equals("oakwood-high-school"));
        assertEquals("Oakwood", Common.getPlaceName());
    }
}
