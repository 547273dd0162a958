/*
 * Checks voting from the nest feed and from a channel list. Clicking a vote updates the counter
 * shown in the row and the vote stored in Realm at once. Each vote then reaches the server, read
 * back through "/flapbacks/" as the current user and awaited with idleUntil.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.melterio.app.Adapter.ChannelFlapsAdapter;
import com.melterio.app.Adapter.HomeFragmentAdapter;
import com.melterio.app.models.Flap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VoteFlapTest extends TestSupport {
    /** The user's vote on a flap as the server holds it. */
    static int sentVote(int flapId) throws Exception {
        // Reads "user_vote" from the "flap" object the server returns for this flap as the current
        // user.
        return new JSONObject(server.call(Common.userId, "/flapbacks/", "{\"flap_id\": " + flapId + "}"))
                .getJSONObject("flap").getInt("user_vote");
    }

    @Test
    public void votingInTheFeedStoresSendsAndCountsTheVote() throws Exception {
        MainActivity main = ChooseNestTest.launch();
        final RecyclerView list = NestFeedTest.list(ChooseNestTest.join(main, 0));
        TestSupport.idleUntil(() -> NestFeedTest.messages(list).size() == 3);
        final int id = ((HomeFragmentAdapter) list.getAdapter()).getItem(2).getFlap_id();
        View row = NestFeedTest.row(list, 3);
        // The counter starts at 2.
        assertEquals("2", NestFeedTest.text(row, R.id.flap_vote_counter));

        // Each step is {button, expected vote, expected counter}, with -1 as the button meaning
        // "clear". An up vote takes 2 to 3. Switching down drops the +1 and adds -1, giving 1.
        // Clearing returns to 2.
        int[][] steps = {{R.id.radioMale, 1, 3}, {R.id.radioFemale, -1, 1}, {-1, 0, 2}};
        for (final int[] step : steps) {
            if (step[0] == -1) {
                ((RadioGroup) row.findViewById(R.id.flap_vote_radiogroup)).clearCheck();
            } else {
                row.findViewById(step[0]).performClick();
            }
            // The counter and Realm are checked right after the click, with no idling, so both
            // must change at once. Only the server is awaited.
            assertEquals(String.valueOf(step[2]), NestFeedTest.text(row, R.id.flap_vote_counter));
            assertEquals(step[1], main.getRealm().where(Flap.class).equalTo("flap_id", id).findFirst().getUser_vote());
            // The lambda reads step[1], so each step waits for its own expected vote.
            TestSupport.idleUntil(() -> sentVote(id) == step[1]);
        }
        new ChooseNestTest().finish();
    }

    @Test
    public void votingInAChannelListSendsTheVote() throws Exception {
        // The extras RecyclerViewFragmentDiscover gives when a channel tile is tapped.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class)
                .putExtra("title", "Confessions").putExtra("type", 0).putExtra("channel_id", 1);
        // The controller is kept so the activity can be destroyed at the end.
        ActivityController<ChannelActivity> channel = Robolectric.buildActivity(ChannelActivity.class, open).setup();
        final RecyclerView list = ((SuperRecyclerView) channel.get().findViewById(R.id.list)).getRecyclerView();
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        final int id = ((ChannelFlapsAdapter) list.getAdapter()).getItem(1).getFlap_id();
        View row = NestFeedTest.row(list, 1);

        row.findViewById(R.id.radioMale).performClick();
        // One up vote takes this flap's counter to 3.
        assertEquals("3", NestFeedTest.text(row, R.id.flap_vote_counter));
        TestSupport.idleUntil(() -> sentVote(id) == 1);
        channel.pause().stop().destroy();
    }
}
