/*
 * Drives the nest feed with simulated new-flap pushes and checks where each one lands. A flap the
 * user posted goes straight to the top of the list. Another user's flap that arrives while the
 * list is scrolled down raises a "New Flaps" toast instead of moving the list, and the toast's TOP
 * control scrolls back to the newest. Pushes go through the app's own broadcast receiver, and the
 * main looper is drained after each one, so the assertions that follow already see its effects.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.melterio.app.Fragments.RecyclerViewFragmentHome;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewFlapsTest extends TestSupport {
    @After
    public void finish() {
        // Cancels any toast left from this test so none carries into the next, then runs
        // ChooseNestTest's teardown, since the launch and join helpers come from there.
        SuperActivityToast.cancelAllSuperActivityToasts();
        new ChooseNestTest().finish();
    }

    /** A new-flap push as the push service delivers it to the app's receiver. */
    static void push(String flapJson) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("gcm_code", "1").putExtra("gcm_item", flapJson).putExtra("place_id", "hill-valley-college"));
        // Runs the receiver's queued work on the main looper before returning, so callers can
        // assert at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // Depth-first search with an exact, case-sensitive text match; the first match in child
        // order wins, and null means no view in the tree shows that text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void ownFlapShowsAtOnceAndOthersComeWithAToastWhoseTopShowsTheNewest() throws Exception {
        MainActivity main = ChooseNestTest.launch();
        RecyclerViewFragmentHome feed = ChooseNestTest.join(main, 0);
        final RecyclerView list = NestFeedTest.list(feed);
        TestSupport.idleUntil(() -> NestFeedTest.messages(list).size() == 3);

        push(server.call(Common.userId, "/post/flap/", "{\"message\": \"Mine\"}"));
        assertEquals("Mine", NestFeedTest.messages(list).get(0));
        // Together with the previous check, this shows that the first message is drawn in adapter
        // position 1.
        assertEquals("Mine", NestFeedTest.text(NestFeedTest.row(list, 1), R.id.flap_text));

        // Someone else's flap, as this user sees it, while the list is scrolled to the oldest.
        NestFeedTest.row(list, list.getAdapter().getItemCount() - 1);
        int theirs = NestFeedTest.flapId(server.call("seed-ben", "/post/flap/", "{\"message\": \"Theirs\"}"));
        // Read back through /flapbacks/ as this user, so the pushed JSON is this user's view of
        // the other user's flap.
        push(new JSONObject(server.call(Common.userId, "/flapbacks/", "{\"flap_id\": " + theirs + "}")).getJSONObject("flap").toString());
        View decor = main.getWindow().getDecorView();
        assertTrue(find(decor, "New Flaps. Click to see") != null);
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        assertTrue(rows.findFirstVisibleItemPosition() > 1);

        find(decor, "TOP").performClick();
        // The TOP click scrolls with an animation, so two seconds of looper time pass before the
        // position is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Theirs", NestFeedTest.messages(list).get(0));
        assertEquals(0, rows.findFirstVisibleItemPosition());
    }
}
