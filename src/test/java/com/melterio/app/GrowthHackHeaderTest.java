/*
 * Tests the growth-hack header at the top of a nest's feed: its invite text, progress ring, invite
 * button and close button. Each test first records referrals on the test server, then launches the
 * app and joins the first nest through ChooseNestTest helpers, reading rows through NestFeedTest
 * helpers. The header's data is the server reply that the app stores in Common; the tests wait on
 * that reply before checking views. After each test ChooseNestTest's finish step runs.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyveria.SdkJobsTest;
import com.melterio.app.Fragments.RecyclerViewFragmentHome;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GrowthHackHeaderTest extends TestSupport {
    /**
     * Static, so codes stay unique across tests in the same run and no referral repeats an earlier
     * one.
     */
    private static int codes;

    @After
    public void finish() {
        // A fresh ChooseNestTest instance is created only to run its finish step after each test
        // here.
        new ChooseNestTest().finish();
    }

    /** Friends that came through this user's invites. */
    static void referred(int friends) {
        for (int i = 0; i < friends; i++) {
            String code = "code-" + codes++;
            // The user sends one code, and a friend user named after that code completes it, so
            // each loop pass adds one completed referral.
            server.call(Common.userId, "/referral/send/", "{\"referral_codes\": [\"" + code + "\"]}");
            server.call("friend-" + code, "/referral/complete/", "{\"referral_code\": \"" + code + "\"}");
        }
    }

    static RecyclerView feedOfHillValley() throws Exception {
        final RecyclerView list = NestFeedTest.list(ChooseNestTest.join(ChooseNestTest.launch(), 0));
        // Three messages must be laid out and the growth-hack reply must be stored before the
        // tests read the header.
        TestSupport.idleUntil(() -> Common.getHomeGrowthHack() != null && NestFeedTest.messages(list).size() == 3);
        return list;
    }

    @Test
    public void headerShowsTheNestsProgressInvitesThroughTheSdkAndCloses() throws Exception {
        referred(1);
        RecyclerView list = feedOfHillValley();
        View header = NestFeedTest.row(list, 0);
        // With 1 referral the text asks for 4 more, which implies a required count of 5, matching
        // the test where 5 referrals show no header.
        assertEquals("Invite 4 more friends to grow HVC.", NestFeedTest.text(header, R.id.text_growth_hack_home));
        assertEquals("HVC", NestFeedTest.text(header, R.id.community_name));
        Canvas ring = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        header.findViewById(R.id.progress_growth_hack_home).draw(ring);
        // 1 of 5 is 20 percent, and at 3.6 degrees per percent the second drawn arc sweeps 72
        // degrees.
        assertEquals(20 * 3.6f, shadowOf(ring).getDrawnArc(1).sweepAngle, 0.01f);

        header.findViewById(R.id.btn_growth_hack_home_invite).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && SdkJobsTest.find(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Invite your friends to Melterio") != null);

        header.findViewById(R.id.btn_growth_hack_home_close).performClick();
        // Closing drops the header row, leaving only the three messages.
        assertEquals(3, list.getAdapter().getItemCount());
        assertNull(NestFeedTest.row(list, 0).findViewById(R.id.btn_growth_hack_home_close));
    }

    @Test
    public void headerFollowsTheServersCountOnTheNextStart() throws Exception {
        referred(1);
        feedOfHillValley();
        // Ending the first launch between the two referrals makes the second launch fetch the
        // count again rather than reuse the first view.
        new ChooseNestTest().finish();
        referred(1);
        MainActivity main = ChooseNestTest.launch();
        final RecyclerView list = NestFeedTest.list((RecyclerViewFragmentHome) ChooseNestTest.showTab0(main));
        TestSupport.idleUntil(() -> Common.getHomeGrowthHack().contains("\"count\":2"));
        assertEquals("Invite 3 more friends to grow HVC.", NestFeedTest.text(NestFeedTest.row(list, 0), R.id.text_growth_hack_home));
    }

    @Test
    public void aReplyAfterTheFeedHasLeftIsKeptForItsNextView() throws Exception {
        MainActivity main = ChooseNestTest.launch();
        ChooseNestTest.join(main, 0);
        TestSupport.idleUntil(() -> Common.getHomeGrowthHack() != null);
        // Clearing the stored reply means the wait below passes only if a reply arrives after this
        // point.
        Common.setHomeGrowthHack(null);
        // A feed that leaves before its replies come, as on a rotation or when the pager is built anew.
        FragmentManager fm = main.getSupportFragmentManager();
        RecyclerViewFragmentHome gone = new RecyclerViewFragmentHome();
        // Both commits run synchronously, so the fragment is removed before the looper idles and
        // before any reply it asked for can return.
        fm.beginTransaction().add(gone, "gone").commitNow();
        fm.beginTransaction().remove(gone).commitNow();
        TestSupport.idleUntil(() -> Common.getHomeGrowthHack() != null);
    }

    @Test
    public void noHeaderOnceTheCountReachesTheRequiredCount() throws Exception {
        // Five referrals reach the required count, so the feed holds only its three messages and
        // no header row.
        referred(5);
        RecyclerView list = feedOfHillValley();
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
