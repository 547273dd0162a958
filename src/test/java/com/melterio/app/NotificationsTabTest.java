/*
 * Tests the notifications tab, page 2 of MainActivity's pager. It covers rows built from flapbacks
 * and votes that another user leaves on the user's flap, the unread badge on the tab, marking a
 * notice seen when its row is tapped, and the empty view with pull-to-refresh. Server state is
 * arranged before the app launches through its splash screen, and the helpers reach the tab's
 * fragment and inner ListView through the pager. Two helpers stand in for what Robolectric does
 * not run by itself: drawing frames so view animations progress, and calling the refresh listener
 * that a finished pull would call.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melterio.app.Fragments.ListViewFragmentNotif;
import com.melterio.app.models.Notif;
import com.melterio.server.AppServer;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.raltaren.superlistview.SuperListview;


import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTabTest extends TestSupport {
    private static final String NEST = "{\"place_id\": \"hill-valley-college\"}";

    /** The user's own flap in the test nest, with someone else in that nest too; returns its id. */
    static int myFlap(AppServer server, String message) throws Exception {
        // Both users join first; the second user is the one whose flapback and vote produce the
        // notices.
        server.call(Common.userId, "/nest/join/", NEST);
        server.call("someone-else", "/nest/join/", NEST);
        // The message is put into the JSON without escaping, so it must not contain quotes or
        // backslashes.
        return new JSONObject(server.call(Common.userId, "/post/flap/", "{\"message\": \"" + message + "\"}")).getInt("flap_id");
    }

    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // MainActivity is built from the intent the splash screen started, the way a launch from
        // the home screen reaches it.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    private static ListViewFragmentNotif tab(MainActivity main) {
        // Asks the pager's adapter for its page at position 2, cast to the notifications fragment.
        return (ListViewFragmentNotif) main.getMPager().getAdapter().instantiateItem(main.getMPager(), 2);
    }

    private static ListView list(MainActivity main) {
        // The SuperListview with id scroll wraps the ListView whose adapter the tests read.
        return (ListView) ((SuperListview) tab(main).getView().findViewById(R.id.scroll)).getList();
    }

    @Test
    public void listsNewestFirstBadgesTheTabAndATapMarksSeenAndOpensTheFlap() throws Exception {
        // Longer than 60 characters, so the row's cut to 60 characters plus "..." shows.
        String longText = "A very long flap that goes on and on past the sixty characters shown in a row";
        int flap = myFlap(server, longText);
        server.call("someone-else", "/post/flapback/", "{\"flap_id\": " + flap + ", \"message\": \"Me too\"}");
        // A flapback and then a vote give two notices, and the vote, being newer, is expected
        // first.
        server.call("someone-else", "/vote/flap/", "{\"flap_id\": " + flap + ", \"vote\": 1}");

        MainActivity main = launch();
        ListView rows = list(main);
        TestSupport.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // Rows are built straight from the adapter: position 0 is the vote notice and position 1
        // is the flapback notice.
        View vote = rows.getAdapter().getView(0, null, rows), comment = rows.getAdapter().getView(1, null, rows);
        assertEquals("1 vote on your flap \"" + longText.substring(0, 60) + "...\"",
                ((TextView) vote.findViewById(R.id.notif_message)).getText().toString());
        assertEquals(R.drawable.ic_vote_notif_2, shadowOf(((ImageView) vote.findViewById(R.id.ic_notif)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_comment_notif_2, shadowOf(((ImageView) comment.findViewById(R.id.ic_notif)).getDrawable()).getCreatedFromResId());
        // The row background is checked while the notice is still unseen.
        assertEquals(Color.parseColor("#F0F0F0"), ((ColorDrawable) vote.getBackground()).getColor());
        assertTrue(tab(main).badge.isShowBadge());
        // The badge counts both unseen notices.
        assertEquals("2", tab(main).badge.getBadgeViewHelper().getBadgeText());

        ((ViewGroup) main.slidingTabLayout.getChildAt(0)).getChildAt(2).performClick();
        // The badge hides through an animation, so frames are drawn before it is checked.
        frames(main);
        assertFalse(tab(main).badge.isShowBadge());

        vote.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(FlapDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(flap, opened.getIntExtra("flap_id", 0));
        // The tapped vote row is marked seen while the flapback notice stays unseen, which shows
        // that a vote notice's group id is "1:" plus the flap id and a flapback's is "0:" plus it.
        assertTrue(main.getRealm().where(Notif.class).equalTo("notif_group_id", "1:" + flap).findFirst().isSeen());
        assertFalse(main.getRealm().where(Notif.class).equalTo("notif_group_id", "0:" + flap).findFirst().isSeen());
    }

    @Test
    public void anEmptyListShowsTheEmptyViewAndAPullAsksAgain() throws Exception {
        int flap = myFlap(server, "Anyone up?");
        MainActivity main = launch();
        View empty = tab(main).getView().findViewById(R.id.lin_layout_empty_list);
        // The first load must finish before the empty view is judged.
        TestSupport.idleUntil(() -> !tab(main).mSwipyRefreshLayout.isRefreshing());
        assertEquals(View.VISIBLE, empty.getVisibility());

        server.call("someone-else", "/post/flapback/", "{\"flap_id\": " + flap + ", \"message\": \"Me\"}");
        // The flapback is made after the first load, so only a new request can show it.
        pull(tab(main).mSwipyRefreshLayout);
        ListView rows = list(main);
        TestSupport.idleUntil(() -> rows.getAdapter().getCount() == 1);
        // Once there is a row, the empty view is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, empty.getVisibility());
    }

    /** Draws the screen frame by frame for a second, as Android does while views animate. */
    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out, since Bitmap.createBitmap rejects a zero width or
        // height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 steps of 16 ms make 960 ms, close to one second at about 60 frames a second.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /**
     * A pull ends in the layout's view animation, which Robolectric does not run to its end, so
     * this calls the listener the layout calls then.
     */
    private static void pull(SwipyRefreshLayout layout) throws Exception {
        // Read by reflection because the layout keeps its listener in a private field.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh(SwipyRefreshLayoutDirection.TOP);
    }
}
