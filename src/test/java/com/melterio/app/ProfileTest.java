/*
 * Covers opening the profile from MainActivity's toolbar menu. Without a nest, the app shows a
 * warning whose confirm button returns to the nest picker; after a nest is joined, the profile
 * opens with its two pages. MainActivities are created through start, which keeps their
 * controllers in a shared list, and finishAll walks them through pause, stop and destroy after
 * each test. The other static helpers join a nest, pick menu items and reach profile pages, and
 * each works on an activity the caller has already launched.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melterio.app.Fragments.ActivityFragment;
import com.melterio.app.Fragments.MyPage;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends TestSupport {
    /**
     * Static so the helpers and finishAll share it; it grows with each start until finishAll
     * clears it.
     */
    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /** Opens the app from its launcher, as MainActivityTest does. */
    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // The splash screen's started intent goes through start, so this MainActivity is also
        // destroyed after the test.
        return start(shadowOf(splash).getNextStartedActivity());
    }

    static MainActivity start(Intent intent) {
        // The controller is kept after setup so the activity can be torn down later.
        started.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        return started.get(started.size() - 1).get();
    }

    /** Destroys the MainActivities a test started: they leave EventBus and close their Realm. */
    @After
    public void finishStarted() {
        finishAll();
    }

    static void finishAll() {
        // Runs pause, stop and destroy in lifecycle order, then clears the list so no activity is
        // destroyed a second time by the next test.
        for (ActivityController<MainActivity> main : started) main.pause().stop().destroy();
        started.clear();
    }

    /** Taps the first nest of the picker on tab 0 and waits until MainActivity has stored it. */
    static void joinNest(MainActivity main) throws Exception {
        Fragment picker = (Fragment) main.getMPager().getAdapter().instantiateItem(main.getMPager(), 0);
        final ListView nests = (ListView) picker.getView().findViewById(R.id.list);
        // The picker fills its list asynchronously, so the test waits until all three expected
        // nests are in it.
        TestSupport.idleUntil(() -> nests.getCount() == 3);
        nests.performItemClick(null, 0, 0);
        // An empty place id means no nest yet, so a non-empty one shows the choice was stored.
        TestSupport.idleUntil(() -> !Common.getPlaceID().isEmpty());
    }

    /** Picks a menu item of the activity's toolbar. */
    static void menu(Activity activity, int id) throws Exception {
        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The item may appear in the menu only after setup, so it is awaited before being
        // performed.
        TestSupport.idleUntil(() -> toolbar.getMenu().findItem(id) != null);
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    /** Opens the profile from the menu of a MainActivity whose user has a nest. */
    static ProfileViewActivity openProfile(MainActivity main) throws Exception {
        menu(main, R.id.action_profile);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Fails at once if the menu item started something other than the profile.
        assertEquals(ProfileViewActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ProfileViewActivity.class, next).setup().get();
    }

    static Fragment page(ProfileViewActivity profile, int position) {
        ViewPager pager = (ViewPager) profile.findViewById(R.id.profile_viewpager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    @Test
    public void withoutANestTheMenuOffersThePickerThenOpensMeAndMyActivity() throws Exception {
        MainActivity main = launch();
        menu(main, R.id.action_profile);
        // Without a nest, nothing is started and the warning dialog shows instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        SweetAlertDialog warning = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        warning.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming the warning switches the pager to page 0, the nest picker.
        assertEquals(0, main.getMPager().getCurrentItem());

        joinNest(main);
        ProfileViewActivity profile = openProfile(main);
        ViewPager pager = (ViewPager) profile.findViewById(R.id.profile_viewpager);
        assertEquals("ME", pager.getAdapter().getPageTitle(0));
        assertEquals("MY ACTIVITY", pager.getAdapter().getPageTitle(1));
        // The tab strip leaves its labels room to show.
        TextView me = (TextView) ((ViewGroup) profile.findViewById(R.id.profile_viewpager_tab)).getChildAt(0);
        // The label's content area, its height less top and bottom padding, must fit at least one
        // line of text.
        assertTrue(me.getHeight() - me.getTotalPaddingTop() - me.getTotalPaddingBottom() >= me.getLineHeight());
        assertTrue(page(profile, 0) instanceof MyPage);
        assertTrue(page(profile, 1) instanceof ActivityFragment);
        // Pressing back on the profile closes it.
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
    }
}
