/*
 * Checks the launch counter kept in the "RateThisApp" preferences and the invite screen it gates.
 * Tests write launch counts, install dates and the opt-out flag straight into that file, then
 * either run a full launch or call LaunchCounter's static methods. A full launch lets five seconds
 * of main-looper time pass and then reads which activity, if any, was started. The @After step
 * finishes the started activities and clears the static current-activity field, so no test sees an
 * activity left over from the one before.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.androidsx.core.invitefriends.InviteFriendsActivity;
import com.cyveria.android.CampaignLauncher;
import com.melterio.app.Utils.LaunchCounter;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InvitesTest extends TestSupport {
    @After
    public void finishStarted() {
        ProfileTest.finishAll();
        // The field is static and outlives the test; clearing it keeps the assertNotSame in
        // launchAndWait meaningful for the next launch.
        CampaignLauncher.currentActivity = null;
    }

    private static SharedPreferences counter() {
        // Mode 0 is Context.MODE_PRIVATE; the tests read and write this same file, so values
        // edited here are what the counter sees.
        return RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", 0);
    }

    /** Starts the app and lets five seconds pass; returns the activity it opened then, if any. */
    private Intent launchAndWait() throws Exception {
        // Snapshot taken before the launch, so the check below shows that creating the activity
        // alone does not bump the count.
        int launches = counter().getInt("rta_launch_times", 0);
        MainActivity main = ProfileTest.launch();
        // Nothing has been started yet, so any intent returned at the end comes from work that
        // runs during the delay.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotSame(main, CampaignLauncher.currentActivity);
        assertEquals(launches, counter().getInt("rta_launch_times", 0));
        // Advances the main looper's clock by five seconds, so delayed posts run without any real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The SDK was asked for its launch popup over this activity.
        assertSame(main, CampaignLauncher.currentActivity);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theFifthLaunchOpensTheInviteScreenOnce() throws Exception {
        // Trace: 3 stored, so the first launch raises it to 4 and stays silent; the second reaches
        // 5, opens the invite screen and sets the opt-out flag.
        counter().edit().putInt("rta_launch_times", 3).commit();
        assertNull(launchAndWait());
        assertEquals(4, counter().getInt("rta_launch_times", 0));

        Intent invite = launchAndWait();
        assertEquals(InviteFriendsActivity.class.getName(), invite.getComponent().getClassName());
        assertTrue(counter().getBoolean("rta_opt_out", false));

        // 9 is past the limit of 5, so a silent launch here can only come from the opt-out flag
        // set above.
        counter().edit().putInt("rta_launch_times", 9).commit();
        assertNull(launchAndWait());
    }

    @Test
    public void threeDaysAfterTheFirstLaunchAlsoCount() {
        // Milliseconds in one day.
        long day = 24 * 60 * 60 * 1000L;
        // Two days since install with few launches is not enough; three days is, which shows the 3
        // passed below is the day limit.
        counter().edit().putLong("rta_install_date", System.currentTimeMillis() - 2 * day).commit();
        LaunchCounter.onStart(RuntimeEnvironment.getApplication());
        assertFalse(LaunchCounter.shouldShowRateDialog(RuntimeEnvironment.getApplication(), 3, 5));
        counter().edit().putLong("rta_install_date", System.currentTimeMillis() - 3 * day).commit();
        LaunchCounter.onStart(RuntimeEnvironment.getApplication());
        assertTrue(LaunchCounter.shouldShowRateDialog(RuntimeEnvironment.getApplication(), 3, 5));
        // Showing starts the count anew.
        assertEquals(0, counter().getInt("rta_launch_times", 0));
    }

    @Test
    public void onceShownOrOptedOutTheDialogStaysAwayWithoutAnotherLaunch() {
        counter().edit().putInt("rta_launch_times", 5).commit();
        LaunchCounter.onStart(RuntimeEnvironment.getApplication());
        // A count of 5 meets the launch limit, so the first call shows the dialog; the second
        // call, with no onStart between, returns false.
        assertTrue(LaunchCounter.shouldShowRateDialog(RuntimeEnvironment.getApplication(), 3, 5));
        assertFalse(LaunchCounter.shouldShowRateDialog(RuntimeEnvironment.getApplication(), 3, 5));

        counter().edit().putInt("rta_launch_times", 5).commit();
        LaunchCounter.onStart(RuntimeEnvironment.getApplication());
        // Opting out after onStart is enough to block the dialog, even with the count at the
        // limit.
        LaunchCounter.setOptOut(RuntimeEnvironment.getApplication(), true);
        assertFalse(LaunchCounter.shouldShowRateDialog(RuntimeEnvironment.getApplication(), 3, 5));
    }
}
