package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.melterio.app.Fragments.RecyclerViewFragmentHome;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class ChooseNestTest extends TestSupport {
    private static ActivityController<MainActivity> started;

    /** Launches the app as the launcher does and follows the splash screen to MainActivity. */
    static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        started = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        return started.get();
    }

    /** Ends the app's MainActivity, so its EventBus subscribers and Realm leave with the test. */
    @After
    public void finish() {
        started.pause().stop().destroy();
    }

    /** Shows tab 0 as a user would and lets the pager settle. */
    static Fragment showTab0(MainActivity main) {
        // Without drawing, a smooth scroll never moves; a jump dispatches onPageScrolled as a drag does.
        main.getMPager().setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (Fragment) main.getMPager().getAdapter().instantiateItem(main.getMPager(), 0);
    }

    /** On the first run, taps the nest at position in the picker on tab 0 and returns the feed that replaces it. */
    static RecyclerViewFragmentHome join(MainActivity main, int position) throws Exception {
        final ListView nests = (ListView) showTab0(main).getView().findViewById(R.id.list);
        TestSupport.idleUntil(() -> nests.getAdapter() != null && nests.getCount() == 3);
        nests.performItemClick(null, position, position);
        TestSupport.idleUntil(() -> !Common.getPlaceID().isEmpty());
        return (RecyclerViewFragmentHome) showTab0(main);
    }

    @Test
    public void joiningANestTurnsTab0IntoItsFeedAndCompletesTheReferral() throws Exception {
        server.call("someone-else", "/referral/send/", "{\"referral_codes\": [\"code-1\"]}");
        Common.setInviteID("code-1");
        MainActivity main = launch();
        showTab0(main);
        assertEquals("Nest", main.getSupportActionBar().getTitle());
        assertFalse(main.addSSup.isVisible());

        join(main, 1);
        assertEquals("riverside-tech-park", Common.getPlaceID());
        assertEquals("Riverside", Common.getPlaceName());
        assertEquals("Riverside", main.getSupportActionBar().getTitle());
        assertTrue(main.addSSup.isVisible());
        TestSupport.idleUntil(() -> server.call("someone-else", "/growth-hack/home/", "{}").contains("\"count\":1"));
    }
}
