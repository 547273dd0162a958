/*
 * Tests the nest's home feed: the order of recent and hot flaps, what each row shows, and
 * pull-to-refresh. The row details checked are the handle, timestamp, votes, flapback count, and
 * an image or link preview. Before launch, extra data is seeded on the test server by calls made
 * as other users. Then the app joins a nest through ChooseNestTest. The static helpers read the
 * list through its adapter and lay out single rows.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melterio.app.Adapter.HomeFragmentAdapter;
import com.melterio.app.Fragments.RecyclerViewFragmentHome;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NestFeedTest extends TestSupport {
    /**
     * Messages of flaps in the test data; the tests compare the feed's order against them.
     */
    static final String UMBRELLA = "Lost a blue umbrella near the main gate";
    static final String BAND = "Who else heard the band practising behind the canteen?";
    static final String LIBRARY = "Library is open till midnight during exams #studymode";
    @After
    public void finish() {
        // Uses ChooseNestTest's cleanup for the activities these tests start.
        new ChooseNestTest().finish();
    }

    static RecyclerView list(RecyclerViewFragmentHome feed) {
        return (RecyclerView) feed.getView().findViewById(R.id.scroll);
    }

    /** The messages of the flaps the list shows, in its order. */
    static List<String> messages(RecyclerView list) {
        HomeFragmentAdapter adapter = (HomeFragmentAdapter) list.getAdapter();
        List<String> out = new ArrayList<>();
        // Gives an empty list while the adapter has no data yet; the index counts data items only,
        // so the header row is not included.
        for (int i = 0; adapter.getRealmAdapter() != null && i < adapter.getItemCountRealm(); i++) {
            out.add(adapter.getItem(i).getMessage());
        }
        return out;
    }

    /** Scrolls the list to an adapter position and returns the row laid out there. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Lets the layout bind the row after scrolling; without it the view holder lookup below
        // can come back null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int flapId(String flapJson) throws Exception {
        return new JSONObject(flapJson).getInt("flap_id");
    }

    /** What the layout calls at the end of a pull: its own animation would, but nothing is drawn here. */
    static void pull(RecyclerViewFragmentHome feed) throws Exception {
        // The layout's listener is private, so it is read through reflection and called as a pull
        // from the top.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(feed.mSwipyRefreshLayout)).onRefresh(SwipyRefreshLayoutDirection.TOP);
    }

    @Test
    public void feedShowsTheNestsVisibleFlapsRecentOrHotAndAsksAgainOnPull() throws Exception {
        String link = "Band photos are up";
        // link_meta is itself a JSON string inside the JSON body, hence the doubled escaping.
        int linked = flapId(server.call("seed-ben", "/post/flap/", "{\"message\": \"" + link
                + "\", \"link_meta\": \"{\\\"url\\\": \\\"http://example.org/band\\\", \\\"title\\\": \\\"Band night\\\"}\"}"));
        // One vote on the linked flap, shown as "1" on its row.
        server.call("seed-ana", "/vote/flap/", "{\"flap_id\": " + linked + ", \"vote\": 1}");
        MainActivity main = ChooseNestTest.launch();
        final RecyclerViewFragmentHome feed = ChooseNestTest.join(main, 0);
        final RecyclerView list = list(feed);
        // Four flaps once loaded; the linked one, posted just now, comes first.
        TestSupport.idleUntil(() -> messages(list).size() == 4);
        assertEquals(Arrays.asList(link, UMBRELLA, BAND, LIBRARY), messages(list));

        // Position 0 is the growth-hack header.
        View row = row(list, 1);
        assertEquals(link, text(row, R.id.flap_text));
        assertEquals("QuietFox", text(row, R.id.creator_handle));
        // Posted moments before, so the relative time reads "moments ago".
        assertEquals("moments ago", text(row, R.id.flap_timestamp));
        assertEquals("1", text(row, R.id.flap_vote_counter));
        assertEquals(View.GONE, row.findViewById(R.id.lin_layout_flapback_counter).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.flap_image).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.link_container).getVisibility());
        assertEquals("Band night", text(row, R.id.link_title));
        row = row(list, 2);
        // The second row shows an image and no link preview, the reverse of the first.
        assertEquals(View.VISIBLE, row.findViewById(R.id.flap_image).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.link_container).getVisibility());
        row = row(list, 3);
        // The third row has one flapback, so its counter is shown.
        assertEquals("3 hours ago", text(row, R.id.flap_timestamp));
        assertEquals("1", text(row, R.id.flap_back_counter));
        assertEquals(View.VISIBLE, row.findViewById(R.id.lin_layout_flapback_counter).getVisibility());

        // Hot: by votes at once, then by the popularity computed in the background.
        feed.getView().findViewById(R.id.button22).performClick();
        // The linked flap, the only one with a vote, leads; the order of the rest comes from the
        // popularity worked out in the background.
        TestSupport.idleUntil(() -> messages(list).equals(Arrays.asList(link, LIBRARY, BAND, UMBRELLA)));

        // A pull asks for what changed since the last reply: a new flap, and one struck off.
        server.call("seed-eva", "/post/flap/", "{\"message\": \"Fire drill at noon\"}");
        // Position 3 in hot order holds the umbrella flap, as the order checked above shows.
        int umbrella = ((HomeFragmentAdapter) list.getAdapter()).getItem(3).getFlap_id();
        for (String user : new String[]{"seed-ana", "seed-ben", "seed-eva"}) {
            // Three reports from different users strike the flap off.
            server.call(user, "/report/flap/", "{\"item_id\": " + umbrella + "}");
        }
        pull(feed);
        // Still four: one flap added and one removed.
        TestSupport.idleUntil(() -> messages(list).size() == 4 && messages(list).contains("Fire drill at noon")
                && !messages(list).contains(UMBRELLA));
    }
}
