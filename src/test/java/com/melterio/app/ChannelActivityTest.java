/*
 * Tests ChannelActivity, the screen that lists one channel's flaps. A class-level seed fills
 * channel 1 and votes on one flap. Helpers open the screen with Discover's extras, flatten a
 * view's texts, read a row's flap, find a flap id in raw server JSON, and check that toolbar texts
 * fit; other test classes reuse open, text and assertBarShowsWhole. The tests cover the header,
 * following with its colours, paging, switching the sort, the add button's intent, flaps that
 * arrive on the EventBus only while the screen lives, and how each channel type treats a row tap.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.melnykov.fab.FloatingActionButton;
import com.melterio.app.Adapter.ChannelFlapsAdapter;
import com.melterio.app.Events.FlapPosted;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest extends TestSupport {
    @BeforeClass
    public static void seed() {
        // Confessions (type 0) gets 13 flaps; others vote the oldest new one up to the hottest.
        for (int i = 0; i < 12; i++)
            server.call("seed-ana", "/channel/post/", "{\"channel_id\": 1, \"message\": \"Confession " + i + "\"}");
        // Three distinct voters each give Confession 0 a +1. That flap is looked up on page 2 of
        // channel 1's listing.
        for (String voter : new String[]{"seed-ben", "seed-cai", "seed-dev"})
            server.call(voter, "/vote/flap/", "{\"flap_id\": " + flapId(1, 2, "Confession 0") + ", \"vote\": 1}");
    }

    /**
     * Finds the message text, then the last "flap_id": before it, and reads from 10 characters on
     * (the length of "flap_id": with its quotes) up to the next comma. For
     * …{"flap_id":42,"message":"Confession 0"… it returns 42. It relies on flap_id preceding
     * message in each object and being followed by a comma, and on the message being on that page.
     */
    private static int flapId(int channel, int page, String message) {
        String all = server.call("seed-ana", "/channel/flaps/", "{\"channel_id\": " + channel + ", \"page\": " + page + "}");
        int at = all.lastIndexOf("\"flap_id\":", all.indexOf(message));
        return Integer.parseInt(all.substring(at + 10, all.indexOf(',', at)));
    }

    /** Opens a channel with the extras Discover's tile gives, once its first page has come. */
    static ActivityController<ChannelActivity> open(String title, int type, int id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class)
                .putExtra("title", title).putExtra("type", type).putExtra("channel_id", id);
        // After setup, it waits until the adapter exists and more than one row is laid out, since
        // the tests read flaps from position 1 onward.
        ActivityController<ChannelActivity> channel = Robolectric.buildActivity(ChannelActivity.class, intent).setup();
        final SuperRecyclerView list = (SuperRecyclerView) channel.get().findViewById(R.id.list);
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getRecyclerView().getChildCount() > 1);
        return channel;
    }

    /**
     * A TextView gives its text, a ViewGroup gives its children's texts depth first with a space
     * after each, and any other view gives an empty string. An icon and a Follow label give "
     * Follow ", so checks use "Follow " with its trailing space to tell it from Following.
     */
    static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            all.append(text(((ViewGroup) view).getChildAt(i))).append(' ');
        return all.toString();
    }

    private static String message(SuperRecyclerView list, int position) {
        // Reads the model from the adapter rather than a bound view, so it works for rows that are
        // off screen.
        return ((ChannelFlapsAdapter) list.getAdapter()).getItem(position).getMessage();
    }

    /** The toolbar's title and subtitle show whole. */
    static void assertBarShowsWhole(Activity activity) {
        // Every TextView child of the toolbar must be at least as tall as its laid-out text and
        // end within the toolbar, so no line is clipped.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                TextView text = (TextView) toolbar.getChildAt(i);
                assertTrue(text.getHeight() >= text.getLayout().getHeight() && text.getBottom() <= toolbar.getHeight());
            }
        }
    }

    @Test
    public void showsFollowsSortsPagesAndTakesNewFlaps() throws Exception {
        ActivityController<ChannelActivity> controller = open("Confessions", 0, 1);
        final ChannelActivity channel = controller.get();
        final SuperRecyclerView list = (SuperRecyclerView) channel.findViewById(R.id.list);
        assertEquals("Confessions", channel.getSupportActionBar().getSubtitle());
        assertBarShowsWhole(channel);
        assertEquals("Confessions", ((TextView) channel.findViewById(R.id.channel_title)).getText().toString());
        assertEquals("Say it, vote on it, reply to it", ((TextView) channel.findViewById(R.id.channel_description)).getText().toString());
        // The first load is expected to hold 11 items, with the newest flap, Confession 11, at
        // position 1.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Confession 11", message(list, 1));
        // Reuses FlapDetailsJobsTest's share check on that row, with the flap's id looked up on
        // page 1.
        FlapDetailsJobsTest.sharesTheLinkFromTheRowMenu(channel, list.getRecyclerView().findViewHolderForAdapterPosition(1).itemView,
                "Confession 11", flapId(1, 1, "Confession 11"));

        final View follow = channel.findViewById(R.id.follow_button);
        assertTrue(text(follow).contains("Follow "));
        // The icon shows in the state's colour, grey for Follow and white for Following.
        assertEquals(Color.parseColor("#414141"), ((ColorDrawable) ((ViewGroup) follow).getChildAt(0).getBackground()).getColor());
        // Follow toggles. The first tap shows Following in white and sets is_follow on the server;
        // the second tap below reverts both.
        follow.performClick();
        TestSupport.idleUntil(() -> text(follow).contains("Following"));
        assertEquals(Color.WHITE, ((ColorDrawable) ((ViewGroup) follow).getChildAt(0).getBackground()).getColor());
        assertTrue(server.call(Common.userId, "/channel/all/", "{}").contains("\"is_follow\":true"));
        follow.performClick();
        TestSupport.idleUntil(() -> text(follow).contains("Follow "));
        assertFalse(server.call(Common.userId, "/channel/all/", "{}").contains("\"is_follow\":true"));

        // Reaching the last loaded row fetches the next page, taking the count from 11 to 14.
        list.getRecyclerView().scrollToPosition(10);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 14);

        // button22 reloads the list to 11 items with Confession 0, the flap the seed voted up,
        // first. button21 brings Confession 11 back to the top.
        channel.findViewById(R.id.button22).performClick();
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 11 && message(list, 1).equals("Confession 0"));
        channel.findViewById(R.id.button21).performClick();
        TestSupport.idleUntil(() -> message(list, 1).equals("Confession 11"));

        // The add button posts to this channel.
        FloatingActionButton add = (FloatingActionButton) channel.findViewById(R.id.fab_add_flap);
        assertTrue(add.isVisible());
        add.performClick();
        Intent post = shadowOf(channel).getNextStartedActivity();
        assertEquals(NewPostAcitvity.class.getName(), post.getComponent().getClassName());
        assertEquals("/channel/post/", post.getStringExtra("post_url"));
        assertEquals(1, post.getIntExtra("channel_id", 0));

        // What NewPostAcitvity posts on the bus once the flap is made comes in at the top; after
        // the screen is closed, nothing does.
        String made = server.call(Common.userId, "/channel/post/", "{\"channel_id\": 1, \"message\": \"Fresh one\"}");
        // The assertions follow the post directly with no idling, so the screen must insert the
        // flap at position 1 while it handles the event.
        EventBus.getDefault().post(new FlapPosted(new JSONObject(made)));
        assertEquals("Fresh one", message(list, 1));
        assertEquals(12, list.getAdapter().getItemCount());
        // Once the activity is destroyed, a second identical post must leave the count at 12, so
        // the screen no longer reacts to the bus.
        controller.pause().stop().destroy();
        EventBus.getDefault().post(new FlapPosted(new JSONObject(made)));
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void onlyChannelsThatTakeFlapsHaveTheAddButtonAndVotesOnlyRefusesFlapbacks() throws Exception {
        // Type 2, Photo Poll, hides the add button and answers a row tap with a toast, starting no
        // activity.
        ActivityController<ChannelActivity> votes = open("Photo Poll", 2, 3);
        assertFalse(((FloatingActionButton) votes.get().findViewById(R.id.fab_add_flap)).isVisible());
        RecyclerView rows = ((SuperRecyclerView) votes.get().findViewById(R.id.list)).getRecyclerView();
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Flap-backs not allowed on this channel.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(votes.get()).getNextStartedActivity());
        votes.pause().stop().destroy();

        // Type 1, Daily Debate, also hides the add button, but a row tap opens flap details for
        // that flap.
        ActivityController<ChannelActivity> debate = open("Daily Debate", 1, 2);
        assertFalse(((FloatingActionButton) debate.get().findViewById(R.id.fab_add_flap)).isVisible());
        rows = ((SuperRecyclerView) debate.get().findViewById(R.id.list)).getRecyclerView();
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(debate.get()).getNextStartedActivity();
        assertEquals(FlapDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(flapId(2, 1, "Is working from the library"), details.getIntExtra("flap_id", 0));
        debate.pause().stop().destroy();
    }
}
