/*
 * Tests ChannelActivityFlipper, which shows a channel's flaps as swipeable pages. The screen is
 * opened either through a deep link resolved by DeepLinkTest.follow or by a direct intent carrying
 * title and channel_id. The tests check the subtitle, toolbar and pager layout, the latest dialog,
 * following, closing on an unknown channel, and fetching more when the last page is reached.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityFlipperTest extends TestSupport {
    @BeforeClass
    public static void seed() {
        // Adds one more flap to channel 1 once for the class. The first test expects three pages
        // from that channel.
        server.call("seed-ben", "/channel/post/", "{\"channel_id\": 1, \"message\": \"Second confession\"}");
    }

    @Test
    public void itsLinkShowsTheChannelsFlapsAsPagesWithFollow() throws Exception {
        Intent link = DeepLinkTest.follow("melterio://social.example/channel/1/Confessions/flip");
        assertEquals(ChannelActivityFlipper.class.getName(), link.getComponent().getClassName());
        ChannelActivityFlipper flipper = Robolectric.buildActivity(ChannelActivityFlipper.class, link).setup().get();
        assertEquals("Confessions", flipper.getSupportActionBar().getSubtitle());
        final RecyclerViewPager pages = (RecyclerViewPager) flipper.findViewById(R.id.list);
        TestSupport.idleUntil(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 3);
        ChannelActivityTest.assertBarShowsWhole(flipper);
        // The pager must begin at or below the app bar's bottom edge, not under it.
        assertTrue(pages.getTop() >= flipper.findViewById(R.id.appBar).getBottom());
        // Once pages have arrived, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        final View follow = flipper.findViewById(R.id.follow_button);
        follow.performClick();
        assertTrue(ChannelActivityTest.text(follow).contains("Following"));
        TestSupport.idleUntil(() -> server.call(Common.userId, "/channel/all/", "{}").contains("\"is_follow\":true"));
    }

    @Test
    public void anUnknownChannelClosesTheFlipperAndItsDialog() throws Exception {
        final ChannelActivityFlipper flipper = Robolectric.buildActivity(ChannelActivityFlipper.class,
                DeepLinkTest.follow("melterio://social.example/channel/99/Nothing/flip")).setup().get();
        // The activity finishes itself only after the server answers, so isFinishing is polled
        // rather than checked once.
        TestSupport.idleUntil(flipper::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reachingTheLastPageLoadsTheNextOne() throws Exception {
        // Eleven stories go to channel 4, which the test expects as the first load before more
        // arrive.
        for (int i = 0; i < 11; i++)
            server.call("seed-ana", "/channel/post/", "{\"channel_id\": 4, \"message\": \"Story " + i + "\"}");
        ChannelActivityFlipper flipper = Robolectric.buildActivity(ChannelActivityFlipper.class, new Intent(RuntimeEnvironment.getApplication(),
                ChannelActivityFlipper.class).putExtra("title", "Campus Stories").putExtra("channel_id", 4)).setup().get();
        final RecyclerViewPager pages = (RecyclerViewPager) flipper.findViewById(R.id.list);
        TestSupport.idleUntil(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 11);
        // Moving to index 10, the last loaded page, is what triggers the next fetch, taking the
        // count from 11 to 13.
        pages.smoothScrollToPosition(10);
        // The pager settles on its animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.idleUntil(() -> pages.getAdapter().getItemCount() == 13);
    }
}
