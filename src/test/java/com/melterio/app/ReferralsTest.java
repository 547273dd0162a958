/*
 * Checks the install-referrer path. A Play install broadcast hands its referrer on to the campaign
 * tracking service and fills the invite id and the CyveriaAPI fields. A later nest join then
 * raises the inviter's invite count on the app server.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cyveria.android.CyveriaAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferralsTest extends TestSupport {
    @After
    public void finishStarted() {
        // The CyveriaAPI fields are static and outlive the test, so they are reset here along with
        // the activities the test left open.
        ProfileTest.finishAll();
        CyveriaAPI.avclkID = null;
        CyveriaAPI.referralCode_From_InstallReferrer = null;
    }

    private static int invites(String userId) throws Exception {
        // Takes stat_count from the fourth entry of the "user_stat" array, which this test reads
        // as the inviter's invite count.
        return new JSONObject(server.call(userId, "/user-stat/", "{}")).getJSONArray("user_stat").getJSONObject(3).getInt("stat_count");
    }

    @Test
    public void anInstallReferrerIsHandedOnAndJoiningANestCompletesTheReferral() throws Exception {
        server.call("inviter", "/referral/send/", "{\"referral_codes\": [\"inv-42\"]}");
        Application app = RuntimeEnvironment.getApplication();
        // The referrer is URL-encoded. Its avclk value "ab12-XYZ" is expected to split at the dash
        // into avclkID "ab12" and the referral code "XYZ".
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", Uri.encode("utm_source=invite&avclk=ab12-XYZ&invitation_id=inv-42")));
        // Delivers the broadcast: sendBroadcast only queues it on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("inv-42", Common.getInviteID());
        Intent campaign = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.gms.analytics.CampaignTrackingService", campaign.getComponent().getClassName());
        assertEquals(Uri.encode("utm_source=invite&avclk=ab12-XYZ&invitation_id=inv-42"), campaign.getStringExtra("referrer"));
        assertEquals("ab12", CyveriaAPI.avclkID);
        assertEquals("XYZ", CyveriaAPI.referralCode_From_InstallReferrer);

        assertEquals(0, invites("inviter"));
        ProfileTest.joinNest(ProfileTest.launch());
        // The count starts at 0 and rises to 1 only after the join, so the referral completes on
        // joining, not on install.
        TestSupport.idleUntil(() -> invites("inviter") == 1);
    }
}
