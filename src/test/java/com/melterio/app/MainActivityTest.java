/*
 * Runs the real app start, from the launcher intent through the splash into MainActivity, and
 * checks that the pager's tabs fill from the test server. A second test detaches and reattaches
 * fragments so they build their views again while the same instances live on. It then posts a flap
 * event and checks that the forest list grows by one and that a banner appears. Both tests use
 * TestSupport's server and its idleUntil polling.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.GridView;
import android.widget.ListView;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.melterio.app.Events.FlapPosted;
import com.melterio.app.Fragments.ForestFragment;
import com.melterio.app.Fragments.RecyclerViewFragmentDiscover;
import com.melterio.app.Fragments.SelectNestFragment;
import com.melterio.app.models.Flap;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {
    @Test
    public void launcherOpensMainActivityWithTheNestPickerAndDiscover() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest, so the test starts whatever activity is declared as the
        // app's entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash finishes itself once it has started the next activity; that intent is passed
        // unchanged into MainActivity.
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        assertEquals(3, main.getMPager().getAdapter().getCount());
        // Three tabs, with the middle one selected at start.
        assertEquals(1, main.getMPager().getCurrentItem());
        Fragment tab0 = (Fragment) main.getMPager().getAdapter().instantiateItem(main.getMPager(), 0);
        Fragment tab1 = (Fragment) main.getMPager().getAdapter().instantiateItem(main.getMPager(), 1);
        assertTrue(tab0 instanceof SelectNestFragment);
        assertTrue(tab1 instanceof RecyclerViewFragmentDiscover);
        final ListView nests = (ListView) tab0.getView().findViewById(R.id.list);
        final GridView channels = (GridView) tab1.getView().findViewById(R.id.channel_grid);
        // Polls because both lists fill from server replies; 3 nests and 4 channels are the counts
        // the test data must give.
        TestSupport.idleUntil(() -> nests.getCount() == 3 && channels.getAdapter() != null
                && channels.getAdapter().getCount() == 4);
    }

    /** Views built again while their fragments live on: the pager's tabs and the forest from the back stack. */
    @Test
    public void fragmentsBuildTheirViewsAgainAndTheForestShowsANewFlap() throws Exception {
        // Joins the nest on the server and writes the same place into the default preferences, so
        // the app and the server agree on the user's nest.
        server.call(Common.userId, "/nest/join/", "{\"place_id\": \"hill-valley-college\"}");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("place_id", "hill-valley-college").putString("place_name", "HVC").commit();
        ActivityController<MainActivity> controller = DiscoverTest.launch();
        try {
            MainActivity main = controller.get();
            // Waits until three flaps are stored locally before any fragment is touched.
            TestSupport.idleUntil(() -> main.getRealm().where(Flap.class).findAll().size() == 3);
            FragmentManager fm = main.getSupportFragmentManager();
            ForestFragment forest = new ForestFragment();
            // commitNow runs the transaction at once, so the forest fragment has its view before
            // the loop works on it.
            fm.beginTransaction().add(forest, "forest").commitNow();
            for (Fragment f : new Fragment[] {(Fragment) main.getMPager().getAdapter().instantiateItem(main.getMPager(), 0),
                    (Fragment) main.getMPager().getAdapter().instantiateItem(main.getMPager(), 2), forest}) {
                // Detaching destroys a fragment's view but keeps the instance; attaching builds a
                // new view on that same instance, which is the path under test.
                fm.beginTransaction().detach(f).commitNow();
                fm.beginTransaction().attach(f).commitNow();
            }
            // Read after the rebuild, so this is the adapter of the new view.
            SuperRecyclerView list = (SuperRecyclerView) forest.getView().findViewById(R.id.list);
            int shown = list.getAdapter().getItemCount();
            // The reply from the server's post call is wrapped in the event and delivered through
            // the default EventBus.
            EventBus.getDefault().post(new FlapPosted(new JSONObject(server.call(Common.userId, "/post/flap/", "{\"message\": \"Hi\"}"))));
            // Runs the main-thread work the event queued, so the list has been updated before it
            // is counted.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown + 1, list.getAdapter().getItemCount());
            assertTrue(NewFlapsTest.find(main.getWindow().getDecorView(), "New Flaps. Click to see") != null);
        } finally {
            // Cancels the toasts first so none outlive the activity into later tests; the
            // controller then takes the activity down through its normal lifecycle.
            SuperActivityToast.cancelAllSuperActivityToasts();
            controller.pause().stop().destroy();
        }
    }
}
