/*
 * Drives the referral SDK end to end under Robolectric against one local server from TestSupport,
 * checking both what the UI shows and what lands in the server's store (users, stats, rewards,
 * socialactions, requests). The server starts once for the class. Before the first test and after
 * each one, settle waits for the AsyncTask pool to go quiet and reset clears the SDK's static
 * fields, so each test meets process-wide state as a new process would. Asynchronous results are
 * awaited by idling the main looper, and server rows are read through the user, rows and str
 * helpers. Most tests call campaign() first, because it is what waits for init's registration and
 * fetch.
 */
package com.cyveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveria.android.AVEnums;
import com.cyveria.android.CampaignDetails;
import com.cyveria.android.CampaignLauncher;
import com.cyveria.android.CampaignManager;
import com.cyveria.android.CampaignUtils;
import com.cyveria.android.CouponDetails;
import com.cyveria.android.CyveriaAPI;
import com.cyveria.android.CyveriaApiClient;
import com.cyveria.android.SdkUtils;
import com.cyveria.android.SocialActions;
import com.cyveria.android.UserPrefs;
import com.cyveria.android.UserRewardDetails;
import com.cyveria.android.UserSession;
import com.cyveria.server.SdkServer;
import com.melterio.app.TestSupport;
import com.cyveria.wom.Items;
import com.cyveria.wom.ShareHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melterio.app.Gcm.GcmBroadcastReceiver;
import com.melterio.app.Gcm.ManyInstallReferrerReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * The SDK's jobs against its replacement server. Every test starts as the app does: Common.onCreate
 * has called CyveriaAPI.init, which registers this device's user and fetches its campaign.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

    /**
     * Shared by all tests, and its store keeps rows from earlier tests, so the row helpers filter
     * by userkey and tests use fresh random keys for other users.
     */
    static SdkServer server;
    /**
     * An instance field, so each test reads the application Robolectric set up for that test.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // The server must exist before settling, because init's first calls may already be running
        // against it.
        server = TestSupport.sdkServer();
        // Waits without idling the main looper, so only pool tasks finish here, then reset clears
        // whatever they stored before the first test runs.
        settle(false);
        reset();
    }

    @After
    public void settleAndReset() throws Exception {
        // Settling first lets late tasks and their main-thread callbacks finish; clearing the
        // statics while tasks still ran would let them write fields back afterwards.
        settle(true);
        reset();
    }

    @Test
    public void initRegistersTheUserAndFetchesItsCampaign() {
        // Blocks until init has stored the campaign, so the user row below already exists on the
        // server.
        CampaignDetails campaign = campaign();
        JsonObject user = user(UserSession.getUserKey());
        // The deviceId registered for this user is the secure ANDROID_ID of the Robolectric
        // device.
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), str(user, "deviceId"));
        assertEquals(UserSession.getUserKey(), new CyveriaAPI().getUserKey());
        // The share URL is built as the server URL, then "/s/", then the user's shortcode from the
        // server row.
        assertEquals(server.url() + "/s/" + str(user, "shortcode"), campaign.ShareUrl);
        assertEquals(str(user, "referralcode"), campaign.ReferralCode);
        assertEquals("Invite your friends to Melterio", campaign.OfferTitle);
        assertEquals("Points are credited once your friend signs up. One reward per friend.", campaign.CampaignTerms);
        assertNotNull(campaign.CampaignImage);
    }

    @Test
    public void shareScreenStartsTheShareAndRecordsItsActionAsDoesCopyLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CampaignDetails campaign = campaign();
        // Installed before the stored campaign is read again, so the share screen lists this app.
        installShareApp("com.whatsapp", "WhatsApp");
        // the installed share apps are looked up when the stored campaign is first read in a process
        CampaignLauncher.CampaignStore.womDetails = null;
        CyveriaUI.showGrowthHack(activity, AVEnums.GH.Word_of_Mouth);
        // The share screen is built asynchronously; await idles the main looper until a dialog
        // shows the app's label.
        await("the share screen", () -> text(ShadowDialog.getLatestDialog(), "WhatsApp") != null);
        assertNotNull(text(ShadowDialog.getLatestDialog(), campaign.OfferTitle));

        // Tapping the app's label in the dialog is what starts the share intent checked below.
        text(ShadowDialog.getLatestDialog(), "WhatsApp").performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getComponent().getPackageName());
        assertEquals("Join me on Melterio: " + campaign.ShareUrl + "/1 code " + campaign.ReferralCode + " ", share.getStringExtra(Intent.EXTRA_TEXT));
        await("the share recorded", () -> actions().size() == 1);
        assertEquals("1", str(actions().get(0), "socialActionId"));
        // a user pauses: the share's task has handled its reply and emptied the SDK's one pending slot
        await("the share's task done", () -> SdkUtils.ShareState.pendingAction == null);

        CyveriaAPI.copiedToClipBoard(activity);
        await("the copy recorded", () -> actions().size() == 2);
        assertEquals("4", str(actions().get(1), "socialActionId"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void launchPopupRecordsItsImpressionAndItsButtonTheClickAndOpensTheShareScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CampaignDetails campaign = campaign();
        CyveriaUI.showLaunchPopup(activity, AVEnums.GH.Word_of_Mouth);
        // The popup's text is matched whole, so a change in the popup copy fails this await.
        await("the popup", () -> text(ShadowDialog.getLatestDialog(), "Enjoying Melterio? Invite your friends and earn points.") != null);
        // Showing the popup alone writes one stats row for this user.
        await("the impression", () -> rows("stats").size() == 1);

        // The launch button is found by the campaign's LaunchButtonText rather than a fixed
        // string.
        text(ShadowDialog.getLatestDialog(), campaign.LaunchButtonText).performClick();
        await("the click", () -> "true".equals(str(rows("stats").get(0), "click")));
        // The click updates the impression's row instead of adding a second one, so the count
        // stays at one with both flags set.
        assertEquals(1, rows("stats").size());
        assertEquals("true", str(rows("stats").get(0), "impression"));
        await("the share screen", () -> text(ShadowDialog.getLatestDialog(), campaign.OfferTitle) != null);
    }

    @Test
    public void launchPopupIsWithheldAfterRemindLaterAndWithoutCampaign() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CampaignDetails campaign = campaign();
        CyveriaUI.showLaunchPopup(activity, AVEnums.GH.Word_of_Mouth);
        await("the popup", () -> text(ShadowDialog.getLatestDialog(), "Later") != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        // Choosing "Later" stores a remind-later entry starting with the campaign id and "&3&".
        text(popup, "Later").performClick();
        assertTrue(new UserPrefs(app).getString("remindlatercampaigndetails").startsWith(campaign.CampaignId + "&3&"));
        CyveriaUI.showLaunchPopup(activity, AVEnums.GH.Word_of_Mouth);
        settle(true);
        // No new dialog appeared, so the latest dialog is still the dismissed popup.
        assertSame(popup, ShadowDialog.getLatestDialog());

        // the campaign ends; the app is installed afresh and started again
        server.setCampaignActive(campaign.CampaignId, false);
        try {
            // LogOut, reset and init together stand for a fresh install: no stored session, no
            // static state, a new user registered.
            CyveriaAPI.LogOut(app);
            reset();
            CyveriaAPI.init(app);
            settle(true);
            // init still registers a user although the campaign is inactive.
            assertNotNull(UserSession.getUserKey());
            CyveriaUI.showLaunchPopup(activity, AVEnums.GH.Word_of_Mouth);
            settle(true);
            // With no active campaign the popup is withheld, so again no new dialog appears.
            assertSame(popup, ShadowDialog.getLatestDialog());
        } finally {
            // Restored in finally because later tests share the server and need the campaign
            // active.
            server.setCampaignActive(campaign.CampaignId, true);
        }
    }

    @Test
    public void remindLaterAndImpressionsAreKeptBesideAnotherCampaigns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Also waits for init, so the preferences written next are not overwritten by init's own
        // writes.
        CampaignDetails campaign = campaign();
        // another campaign was shown and put off earlier today
        UserPrefs prefs = new UserPrefs(app);
        // The other campaign's entry is its id, "&3&" and the current UTC time to the second with
        // the 'T' replaced by a space.
        String earlier = "99&3&" + LocalDateTime.now(ZoneOffset.UTC).withNano(0).toString().replace('T', ' ');
        // Written straight to the preferences file; the test expects UserPrefs to read the same
        // file, as the assertions below show.
        app.getSharedPreferences("cyveria_userdetails", 0).edit().putString("remindlatercampaigndetails", earlier)
                .putString("campaignsprevious", "99-1-1").commit();
        CyveriaUI.showLaunchPopup(activity, AVEnums.GH.Word_of_Mouth);
        await("the popup", () -> text(ShadowDialog.getLatestDialog(), "Later") != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        text(popup, "Later").performClick();
        // Entries in campaignsprevious are joined by ':', each as the campaign id followed by
        // "-1-1", and the older entry is kept first.
        assertEquals("99-1-1:" + campaign.CampaignId + "-1-1", prefs.getString("campaignsprevious"));
        // Remind-later entries are joined by ';', so the new campaign's entry is appended after
        // the earlier one.
        assertTrue(prefs.getString("remindlatercampaigndetails").startsWith(earlier + ";" + campaign.CampaignId + "&3&"));
        CyveriaUI.showLaunchPopup(activity, AVEnums.GH.Word_of_Mouth);
        settle(true);
        // The other campaign's entry does not stop this campaign's own remind-later from
        // withholding the popup.
        assertSame(popup, ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareTargetsListTheCampaignChannelsFirstPastAnUnknownChannel() {
        CampaignDetails campaign = campaign();
        // A copy, so inserting the unknown channel leaves the stored campaign's list unchanged.
        List<SocialActions> actions = new ArrayList<>(campaign.CampaignSocialActions);
        SocialActions unknown = new SocialActions();
        unknown.socialActionName = "Line";
        // Placed first with a name no installed app matches, to show it adds no target and does
        // not block the channels after it.
        actions.add(0, unknown);
        // many share apps, those outside the campaign at one order; Twitter has two share screens, and
        // Mail and its GMail twin share an order, so equal orders keep the installed apps' order
        String[] apps = new String[32];
        // Index 7 is installed before index 10, and the assertions check that campaign order, not
        // install order, decides which comes first.
        apps[7] = "com.whatsapp";
        // The same package at two indexes stands for one app with two share screens; both are
        // expected in the list.
        apps[10] = apps[22] = "com.twitter.android";
        apps[30] = "com.android.email";
        apps[31] = "com.google.android.gm";
        // Unnamed slots get generic packages, so 32 apps are installed in index order and that
        // order is what equal campaign orders fall back to.
        for (int i = 0; i < apps.length; i++) installShareApp(apps[i] != null ? apps[i] : "com.example.share" + i, "App " + i);
        List<String> order = new ArrayList<>();
        // Only actions, the campaign id and the context drive this build; the other arguments are
        // left null or zero.
        for (Items item : ShareHelper.buildShareTargets(actions, campaign.CampaignId, null, null, 0, app, true, null, null, null)) {
            order.add(item.packagename);
        }
        // Every installed app is listed once per share screen, 32 in all, and the unknown channel
        // contributes nothing.
        assertEquals(32, order.size());
        // The first five are the campaign's channels in campaign order, both share screens of one
        // app, then the two mail apps in their installed order.
        assertEquals(List.of("com.whatsapp", "com.twitter.android", "com.twitter.android", "com.android.email", "com.google.android.gm"), order.subList(0, 5));
    }

    @Test
    public void referralCodeSubmittedThenSignupEarnsItsReward() {
        campaign();
        // A random key keeps this other user's rows apart from earlier tests on the shared server.
        String friendOf = UUID.randomUUID().toString();
        String code = str(other(friendOf), "referralcode");
        // Lambdas cannot assign local variables, so answers go into array slots; a slot stays null
        // until its callback has run.
        Object[] got = new Object[2];
        CyveriaAPI.SubmitReferralCode(code, ok -> got[0] = ok);
        await("the referral code's answer", () -> got[0] != null);
        assertEquals(true, got[0]);
        // The server records the referrer as the key of the user who owns the submitted code.
        assertEquals(friendOf, str(user(UserSession.getUserKey()), "referrer"));
        assertTrue(new CyveriaAPI().hasReferrer());
        assertEquals(code, CyveriaAPI.getFriendReferralCode());

        CyveriaAPI.claimRewardOnSignUp(app, (ok, message) -> { got[0] = ok; got[1] = message; });
        // Waits on the message slot because ok and the message arrive in the same callback.
        await("the sign-up reward", () -> got[1] != null);
        assertEquals(true, got[0]);
        assertEquals(SdkUtils.rewardMessage, got[1]);
        List<JsonObject> rewards = rows("rewards");
        assertEquals(1, rewards.size());
        // The signing-up user gets a reward of 20 for the Signup event, and the referrer
        // separately gets one of 100.
        assertEquals("20", str(rewards.get(0), "reward"));
        assertEquals("Signup", str(rewards.get(0), "event"));
        assertEquals(1, rows("rewards", friendOf).size());
        assertEquals("100", str(rows("rewards", friendOf).get(0), "reward"));
    }

    @Test
    public void installReferrerFromASharedLinkClaimsTheInstallReward() throws Exception {
        campaign();
        String sharer = UUID.randomUUID().toString();
        // Redirects are not followed so the 302 and its Location header can be read directly.
        HttpURLConnection link = (HttpURLConnection) new URL(server.url() + "/s/" + str(other(sharer), "shortcode") + "/1").openConnection();
        link.setInstanceFollowRedirects(false);
        assertEquals(302, link.getResponseCode());
        // The referrer string handed to the install broadcast is taken from the redirect's query
        // parameter.
        String referrer = Uri.parse(link.getHeaderField("Location")).getQueryParameter("referrer");

        // Delivers the install-referrer broadcast to the app's receiver directly, as the store
        // would.
        new ManyInstallReferrerReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Waits until the server ties this user to the sharer, after which the referrer is also
        // known locally.
        await("the click id's referrer", () -> sharer.equals(str(user(UserSession.getUserKey()), "referrer")));
        // Lets the receiver's remaining tasks finish before the claim, so they cannot interleave
        // with it.
        settle(true);
        assertTrue(new CyveriaAPI().hasReferrer());
        Object[] got = new Object[2];
        CyveriaAPI.claimRewardOnInstall(app, referrer, (ok, message) -> { got[0] = ok; got[1] = message; });
        await("the install reward", () -> got[1] != null);
        assertEquals(true, got[0]);
        assertEquals(SdkUtils.rewardMessage, got[1]);
        assertEquals(1, rows("rewards").size());
        // The install event earns a reward of 50, distinct from the sign-up's 20.
        assertEquals("50", str(rows("rewards").get(0), "reward"));
        assertEquals("Install", str(rows("rewards").get(0), "event"));
    }

    @Test
    public void referrersEarningsRewardsAcceptRedeemAndCoupons() throws Exception {
        CampaignDetails campaign = campaign();
        String friend = UUID.randomUUID().toString();
        other(friend);
        // These three calls act as the friend through the server directly: an email, this user's
        // referral code, then a sign-up event that rewards this user 100.
        server.call("updateappuserinfo", body(friend, "EmailId", "friend@example.com"));
        server.call("setreferrercode", body(friend, "ReferrerCode", campaign.ReferralCode));
        server.call("saveconversionevent", body(friend, "eventName", "Signup", "tskey", "1"));

        Object[] got = new Object[5];
        // The three requests run concurrently; each fills its own slot and the await waits for all
        // of them.
        CyveriaAPI.getUserEarnings(campaign, earnings -> got[0] = earnings);
        CyveriaAPI.GetUserRewardDetails(details -> got[1] = details, campaign.CampaignId);
        CyveriaAPI.getUserRewardDetails(rewards -> got[2] = rewards);
        await("earnings and rewards", () -> got[0] != null && got[1] != null && got[2] != null);
        assertEquals("100 points", got[0]);
        UserRewardDetails details = (UserRewardDetails) got[1];
        assertEquals("100", details.TotalRewarded);
        assertEquals("100", details.TotalPending);
        // Nothing has been redeemed yet, so PendingToRedeem is null while both totals are 100.
        assertNull(details.PendingToRedeem);
        assertEquals("friend@example.com", details.ReferredUsers.get(0).UserEmailID);

        // The first reward id from the rewards response is used for both accept and redeem.
        String rewardId = ((JSONObject) got[2]).getJSONArray("rewards").getJSONObject(0).getString("rewardid");
        JSONObject request = new JSONObject().put("rewards", new JSONArray().put(rewardId));
        // acceptReward takes no callback, so the test does not wait for it before redeeming.
        CyveriaAPI.acceptReward(request);
        CyveriaAPI.Redeem(request, ok -> got[3] = ok);
        CyveriaAPI.getUserCoupons((ok, coupons) -> got[4] = ok ? coupons : null);
        await("redeem and coupons", () -> got[3] != null && got[4] != null);
        assertEquals(true, got[3]);
        CouponDetails coupon = ((List<CouponDetails>) got[4]).get(0);
        assertEquals("100", coupon.couponValue);
        assertEquals("Invite friends", coupon.campaignName);
        // After redeeming, the server marks this user's reward row as redeemed.
        assertEquals("redeemed", str(rows("rewards").get(0), "status"));
    }

    @Test
    public void campaignTermsCustomLinkUserDetailsAndLogout() throws Exception {
        CampaignDetails campaign = campaign();
        String key = UserSession.getUserKey();
        Object[] got = new Object[4];
        // A failed answer is stored as "failed" so the await still ends and the equality check
        // reports it.
        CyveriaAPI.getCampaignTerms(campaign.CampaignId, (ok, terms) -> got[0] = ok ? terms : "failed");
        // The user key makes the custom link unique on the shared server.
        CyveriaAPI.setCustomLink("ann-" + key, ok -> got[1] = ok);
        CyveriaAPI.UserDetails.setInstance(app).setUserEmail("ann@example.com").setUserName("Ann Lee").setCity("Pune").Update(ok -> got[2] = ok);
        await("terms, link and details", () -> got[0] != null && got[1] != null && got[2] != null);
        assertEquals("Points are credited once your friend signs up. One reward per friend.", got[0]);
        assertEquals(true, got[1]);
        assertEquals("ann-" + key, str(user(key), "customurl"));
        // The new link is also written into the stored campaign, not only on the server.
        assertEquals("ann-" + key, CampaignLauncher.CampaignStore.womDetails.UserCustomLink);
        assertEquals(true, got[2]);
        assertEquals("ann@example.com", str(user(key), "EmailId"));
        // The name reaches the server form-encoded, so its space is stored as '+'.
        assertEquals("Ann+Lee", str(user(key), "AppUserName"));
        assertEquals("Pune", str(user(key), "city"));

        CyveriaAPI.LogOut(app);
        // LogOut clears the session, so the key reads null until init registers again.
        assertNull(new CyveriaAPI().getUserKey());
        CyveriaAPI.init(app);
        await("a new user", () -> UserSession.getUserKey() != null);
        // A fresh init registers a different user rather than reusing the old key.
        assertNotEquals(key, UserSession.getUserKey());
    }

    @Test
    public void pushShowsItsNotification() {
        // the app's receiver hands a push it cannot read (no gcm_item) to the SDK's GCMReceiver
        new GcmBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "Sam joined with your link").putExtra("title", "You earned 100 points"));
        // Robolectric records every notification posted, so the count proves exactly one was
        // shown.
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        // The push's "title" extra becomes the notification title and "message" its text.
        assertEquals("You earned 100 points", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Sam joined with your link", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void socialActionMadeOfflineIsQueuedAndSentLater() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CampaignDetails campaign = campaign();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored after the offline step.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline to the SDK.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CyveriaAPI.copiedToClipBoard(activity);
        settle(true);
        // Offline, the action is stored under "oldsocialactions" instead of being sent.
        assertNotNull(new UserPrefs(app).getString("oldsocialactions"));
        assertEquals(0, actions().size());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Any callback will do; the test relies on this later API call, made online, to send the
        // queued action.
        CyveriaAPI.getCampaignTerms(campaign.CampaignId, (ok, terms) -> { });
        await("the queued action sent", () -> actions().size() == 1);
        settle(true);
        // Once sent, the queue entry is removed.
        assertNull(new UserPrefs(app).getString("oldsocialactions"));
    }

    @Test
    public void refusedSessionHandshakeSendsNoPost() throws Exception {
        campaign();
        // Clearing state removes the session init created, so the handshake below starts from
        // none.
        reset();
        // The request log is shared, so only requests made after this point are compared.
        int before = requests().size();
        Object[] got = new Object[1];
        // The session handshake with this app key is expected to answer false.
        CyveriaAPI.initWithAppKey(app, "0000feedbeef0000", new JSONObject().put("emailid", "ann@example.com"), (ok, data) -> got[0] = ok);
        await("init's answer", () -> got[0] != null);
        assertEquals(false, got[0]);
        settle(true);
        // The only new request is the handshake GET; no POST follows a refused handshake.
        assertEquals(List.of("GET /ri/RI/0000feedbeef0000"), requests().subList(before, requests().size()));
    }

    // ---- helpers

    /** The campaign that init fetched, once init's calls are done. */
    CampaignDetails campaign() {
        // Waits for init to store the campaign, then settles so its remaining calls do not overlap
        // the test.
        await("init", () -> CampaignLauncher.CampaignStore.womDetails != null);
        settle(true);
        return CampaignLauncher.CampaignStore.womDetails;
    }

    /** Another device's user, registered through the server: its campaign, with its referralcode and shortcode. */
    static JsonObject other(String userkey) {
        // getuser registers the key on the server; getcampaign then returns its campaign, from
        // which the first campaigndata entry is taken.
        server.call("getuser", body(userkey));
        return new JsonParser().parse(server.call("getcampaign", body(userkey))).getAsJsonObject()
                .getAsJsonArray("campaigndata").get(0).getAsJsonObject();
    }

    /**
     * Builds a request body for another user: the session's API key, the given key, then
     * alternating field names and values; body("k", "EmailId", "x") gives apikey, userkey "k" and
     * EmailId "x". An odd count of field arguments throws.
     */
    static String body(String userkey, String... fieldsAndValues) {
        JsonObject body = new JsonObject();
        body.addProperty("apikey", UserSession.getApiKey());
        body.addProperty("userkey", userkey);
        for (int i = 0; i < fieldsAndValues.length; i += 2) body.addProperty(fieldsAndValues[i], fieldsAndValues[i + 1]);
        return body.toString();
    }

    /**
     * Registers a fake activity that answers a plain-text ACTION_SEND, so the SDK lists it as a
     * share app; calls are listed in the order made.
     */
    void installShareApp(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    static JsonObject user(String key) {
        // Null when the server has no user under that key.
        return server.store().getAsJsonObject("users").getAsJsonObject(key);
    }

    /**
     * Rows of a table that belong to the current session's user.
     */
    static List<JsonObject> rows(String table) {
        return rows(table, UserSession.getUserKey());
    }

    /**
     * A new list each call, so the results reflect the store at the moment of the call.
     */
    static List<JsonObject> rows(String table, String userkey) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : server.store().getAsJsonArray(table)) {
            if (userkey.equals(str(e.getAsJsonObject(), "userkey"))) rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    static List<JsonObject> actions() {
        return rows("socialactions");
    }

    static List<String> requests() {
        List<String> requests = new ArrayList<>();
        // Each entry is a request line such as "GET /ri/RI/" followed by the key.
        for (JsonElement e : server.store().getAsJsonArray("requests")) requests.add(e.getAsString());
        return requests;
    }

    static String str(JsonObject o, String key) {
        // Null when the field is missing, so tests can compare absent fields with assertNull.
        return o.has(key) ? o.get(key).getAsString() : null;
    }

    static TextView text(Dialog dialog, String text) {
        // Null unless the dialog exists and is still showing, so a dismissed popup never matches.
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
    }

    public static TextView find(View view, String text) {
        // Depth first, in child order; only a TextView whose whole text equals the given text
        // matches, and the first match wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Idles the main looper until the condition holds. */
    static void await(String what, BooleanSupplier condition) {
        // Ten seconds before the assertion fails with the name of what was awaited.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Runs pending main-thread callbacks, where the SDK delivers its results, before
            // checking again.
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    /** Waits until the SDK's tasks have been done for a while (idling the main looper when asked). */
    static void settle(boolean idle) {
        // AsyncTask's default pool is a ThreadPoolExecutor, so its active count and queue can be
        // read.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long quietSince = System.currentTimeMillis(), end = quietSince + 20000;
        // Ends after 300 ms with no active or queued task, or after 20 seconds without failing; a
        // task seen at 250 ms restarts the 300 ms count.
        while (System.currentTimeMillis() - quietSince < 300 && System.currentTimeMillis() < end) {
            if (idle) shadowOf(Looper.getMainLooper()).idle();
            if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) quietSince = System.currentTimeMillis();
            sleep();
        }
    }

    static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupted wait fails the test rather than being ignored.
            throw new AssertionError(e);
        }
    }

    /**
     * Field names reset leaves untouched in every class it sweeps.
     */
    private static final Set<String> KEPT = Set.of("isPremiumUser", "instance", "userDetails", "imageCacheDir",
            "internalCampaignReadyListener", "retryCampaignListener", "referrerDetailsListener");

    /** The SDK's process-wide state as in a new process: listeners, session, stored campaign, queued work. */
    static void reset() throws Exception {
        // Only these classes are swept; fields of SdkUtils itself are not, apart from the two set
        // at the end.
        for (Class<?> c : new Class<?>[] {CyveriaAPI.class, CyveriaAPI.UserDetails.class, CampaignLauncher.class, CampaignLauncher.CampaignStore.class,
                CyveriaApiClient.class, CampaignManager.class, CampaignUtils.class, UserSession.class, ShareHelper.class,
                SdkUtils.ShareState.class, SdkUtils.Popups.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Static non-final fields only: booleans become false and references null; other
                // primitives such as int keep their values.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !KEPT.contains(f.getName()) && (f.getType() == boolean.class || !f.getType().isPrimitive())) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? false : null);
                }
            }
        }
        // These two SdkUtils fields are cleared by hand, since the sweep leaves that class's other
        // statics, such as rewardMessage, as they are.
        SdkUtils.pendingSessionKey = null;
        SdkUtils.existingUserJson = null;
    }
}
