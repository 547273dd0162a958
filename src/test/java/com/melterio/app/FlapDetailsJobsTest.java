/*
 * Drives the flap details screen end to end against the test server, starting either from the
 * launched app's feed or from a hand-built Intent. Each test first has two seeded users post a
 * flap and an image flapback, then acts through rows, overflow menus and dialogs. It checks both
 * the views and what the server records afterwards. Static helpers for launching, opening a feed,
 * finding a row and tapping a menu item share one launched MainActivity controller, which tearDown
 * destroys. Every step that waits on network or background work polls with TestSupport.idleUntil
 * rather than idling once.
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
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melterio.app.ImageUtils.ImageFullScreen;
import com.melterio.app.models.GCMNotifications;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;
import io.realm.Realm;

/** Opening a flap, its flapbacks (post, vote, delete, read-only), their menus and images. */
@RunWith(RobolectricTestRunner.class)
public class FlapDetailsJobsTest extends TestSupport {
    /**
     * Request body for joining the nest that details() names in its place_id extra.
     */
    private static final String HVC = "{\"place_id\": \"hill-valley-college\"}";
    /**
     * Static so the static launch helper and destroyLaunched reach the same controller; it holds
     * at most one launched MainActivity at a time.
     */
    private static ActivityController<MainActivity> launched;
    /**
     * Ids the server returned in anotherUserFlaps, reused by every test to build intents and query
     * votes, visibility and reports.
     */
    private int flapId, othersFlapBack;

    /** Another user of the first nest posts a flap, and a third one a flapback with an image. */
    @Before
    public void anotherUserFlaps() throws Exception {
        // A different user posts the flapback, so the flap's creator and the flapback's author
        // differ; the image URL points at the test server.
        flapId = new JSONObject(server.call("seed-ben", "/post/flap/", "{\"message\": \"Quiz night at the canteen\"}")).getInt("flap_id");
        othersFlapBack = new JSONObject(server.call("seed-eva", "/post/flapback/", "{\"flap_id\": " + flapId
                + ", \"message\": \"Our team\", \"image_url\": \"" + server.url() + "/i/red.png\"}")).getInt("flap_back_id");
    }

    /** Starts the app from the launcher; destroyLaunched() ends it, with its EventBus subscribers. */
    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // MainActivity is built from the Intent the splash screen started, so it gets whatever
        // extras the splash put there rather than a bare Intent.
        launched = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        return launched.get();
    }

    static void destroyLaunched() {
        // The null check lets tearDown run after tests that never called launch(), and clearing
        // the field keeps a later launch from reusing a destroyed controller.
        if (launched != null) launched.destroy();
        launched = null;
    }

    @After
    public void tearDown() {
        destroyLaunched();
    }

    /** Picks the first nest on the launched MainActivity's tab 0 and waits for its feed. */
    static RecyclerView openFeed(MainActivity main) throws Exception {
        // instantiateItem returns the fragment the pager already holds for tab 0, which gives
        // access to its view without changing pages.
        Fragment tab0 = (Fragment) main.getMPager().getAdapter().instantiateItem(main.getMPager(), 0);
        final ListView nests = (ListView) tab0.getView().findViewById(R.id.list);
        // Waits for the three nests the test server offers before tapping the first.
        TestSupport.idleUntil(() -> nests.getCount() == 3);
        nests.performItemClick(null, 0, 0);
        // A one-element array lets the polling lambda hand its result out, since captured locals
        // must be effectively final.
        final RecyclerView[] feed = new RecyclerView[1];
        TestSupport.idleUntil(() -> {
            // Tab 0 is looked up again on each poll instead of reusing tab0, because after the tap
            // its view may be null or lack the scroll list; the wait ends once the feed shows more
            // than one child.
            View home = ((Fragment) main.getMPager().getAdapter().instantiateItem(main.getMPager(), 0)).getView();
            feed[0] = home == null ? null : (RecyclerView) home.findViewById(R.id.scroll);
            return feed[0] != null && feed[0].getChildCount() > 1;
        });
        return feed[0];
    }

    /** The feed's row of the newest flap with that message, once shown. */
    static View flapRow(RecyclerView feed, String message) throws Exception {
        final View[] row = new View[1];
        TestSupport.idleUntil(() -> {
            // Scans from the last child up and overwrites on each match, so the match with the
            // lowest child index wins. row[0] is never reset, but the wait stops at the first poll
            // that finds one.
            for (int i = feed.getChildCount() - 1; i >= 0; i--) {
                TextView text = (TextView) feed.getChildAt(i).findViewById(R.id.flap_text);
                if (text != null && message.equals(text.getText().toString())) row[0] = feed.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** FlapDetailsActivity as the feed opens it: flap_id, isMutable, place_id and nestName. */
    private FlapDetailsActivity details(boolean isMutable) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlapDetailsActivity.class).putExtra("flap_id", flapId)
                .putExtra("isMutable", isMutable).putExtra("place_id", "hill-valley-college").putExtra("nestName", "HVC");
        FlapDetailsActivity activity = Robolectric.buildActivity(FlapDetailsActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // More than one child means the flap row and at least one flapback row are laid out.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 1);
        return activity;
    }

    private static View row(Activity activity, int position) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // RecyclerView binds only the positions it lays out, so the test scrolls first and then
        // waits for the holder to exist before reading its view.
        list.scrollToPosition(position);
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps an item of the DialogPlus menu the overflow button shows. */
    static void menu(Activity activity, int item) throws Exception {
        // The menu's list is looked up in the activity's views by DialogPlus's own id, and the
        // item is tapped by position; the test only works while exactly that menu is showing.
        TestSupport.idleUntil(() -> activity.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_list) != null);
        ((AbsListView) activity.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_list)).performItemClick(null, item, item);
        // Advancing the main looper by one second lets the menu's delayed close and the work the
        // tapped item starts run before the caller checks results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The flapback as the server shows it to user. */
    private JSONObject flapBack(String user, int id) throws Exception {
        // Asks the server as the given user, since what a flapback shows (votes, visibility) is
        // read from that user's listing.
        JSONArray all = new JSONObject(server.call(user, "/flapbacks/", "{\"flap_id\": " + flapId + "}")).getJSONArray("flapbacks");
        // The loop has no end test: an id missing from the listing makes getJSONObject throw once
        // the index passes the end.
        for (int i = 0; ; i++) if (all.getJSONObject(i).getInt("flap_back_id") == id) return all.getJSONObject(i);
    }

    @Test
    public void openingAFlapFromTheFeedShowsItsFlapbacksAndReadsItsPushes() throws Exception {
        // Two notifications are stored before launch: one for this flap and one for an id 100
        // higher, which belongs to no flap the test opens. Only the first should be marked read.
        Realm realm = Realm.getInstance(RuntimeEnvironment.getApplication());
        realm.beginTransaction();
        for (int id : new int[]{flapId, flapId + 100}) {
            GCMNotifications notif = new GCMNotifications();
            notif.setNotif_id("n" + id);
            notif.setFlap_id(id);
            realm.copyToRealmOrUpdate(notif);
        }
        realm.commitTransaction();

        MainActivity main = launch();
        RecyclerView feed = openFeed(main);
        flapRow(feed, "Quiz night at the canteen").performClick();
        // The feed starts the details screen for a result; Robolectric records the Intent but does
        // not run the activity, so the test builds it from that same Intent.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        FlapDetailsActivity details = Robolectric.buildActivity(FlapDetailsActivity.class, opened).setup().get();
        final RecyclerView list = (RecyclerView) details.findViewById(R.id.list);
        // Two items: the flap and the seeded flapback with an image.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        assertEquals("HVC", details.getSupportActionBar().getTitle());
        assertEquals("Quiz night at the canteen", ((TextView) row(details, 0).findViewById(R.id.flap_text)).getText().toString());
        assertEquals("Our team", ((TextView) row(details, 1).findViewById(R.id.flapback_text)).getText().toString());
        // Someone other than the flap's creator gets a letter avatar.
        Canvas canvas = new Canvas(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        row(details, 1).findViewById(R.id.handle_image_view).draw(canvas);
        assertEquals(1, shadowOf(canvas).getTextHistoryCount());
        assertTrue(realm.where(GCMNotifications.class).equalTo("flap_id", flapId).findFirst().isRead());
        assertFalse(realm.where(GCMNotifications.class).equalTo("flap_id", flapId + 100).findFirst().isRead());
        // The instance opened at the start of the test is closed here, after the read flags have
        // been checked.
        realm.close();
    }

    @Test
    public void votesAreSentAndYourOwnFlapbackIsDeletedAfterConfirming() throws Exception {
        // Joining the nest as the app's user lets them post a flapback and makes this a nest of
        // their own.
        server.call(Common.userId, "/nest/join/", HVC);
        int mine = new JSONObject(server.call(Common.userId, "/post/flapback/", "{\"flap_id\": " + flapId + ", \"message\": \"Mine\"}")).getInt("flap_back_id");
        FlapDetailsActivity activity = details(true);
        // Three items: the flap, the seeded flapback at position 1, and this user's flapback at
        // position 2.
        TestSupport.idleUntil(() -> ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount() == 3);

        row(activity, 1).findViewById(R.id.backflap_radioMale).performClick();
        // The counter shows the vote as soon as it is tapped; the next wait checks that the server
        // also counts it.
        assertEquals("1", ((TextView) row(activity, 1).findViewById(R.id.flapback_vote_counter)).getText().toString());
        TestSupport.idleUntil(() -> flapBack("seed-ana", othersFlapBack).getInt("votes") == 1);

        // Your own flapback's menu has Delete first, then Report and Share.
        row(activity, 2).findViewById(R.id.btn_flapback_overflow).performClick();
        menu(activity, 1);
        TestSupport.idleUntil(() -> "Thanks for reporting.".equals(ShadowToast.getTextOfLatestToast()));
        row(activity, 2).findViewById(R.id.btn_flapback_overflow).performClick();
        menu(activity, 0);
        // Deleting goes through a SweetAlert confirmation, and nothing is sent until its confirm
        // button is tapped.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Deletion hides the flapback on the server rather than removing it from the listing, so
        // flapBack still finds it with visible false.
        TestSupport.idleUntil(() -> !flapBack("seed-ana", mine).getBoolean("visible"));
        TestSupport.idleUntil(() -> "[Deleted]".equals(((TextView) row(activity, 2).findViewById(R.id.flapback_text)).getText().toString()));
        // A deleted row keeps its place but shows "[Deleted]" and loses its vote group and
        // overflow button, so it can no longer be voted on or reported.
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.flapback_vote_radiogroup).getVisibility());
        assertEquals(View.INVISIBLE, row(activity, 2).findViewById(R.id.btn_flapback_overflow).getVisibility());
    }

    @Test
    public void aReadOnlyFlapTakesNoFlapbacksOrVotes() throws Exception {
        // The user never joins the nest here, and isMutable is false.
        FlapDetailsActivity activity = details(false);
        assertEquals(View.GONE, activity.findViewById(R.id.lin_layout_new_flapback).getVisibility());
        row(activity, 1).findViewById(R.id.backflap_radioMale).performClick();
        assertEquals("Hey, this is read-only.", ShadowToast.getTextOfLatestToast());
        // -1 is RadioGroup's value for no checked button, so the tap left no vote selected.
        assertEquals(-1, ((RadioGroup) row(activity, 1).findViewById(R.id.flapback_vote_radiogroup)).getCheckedRadioButtonId());
        // A second of looper time gives any vote request the chance to reach the server before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, flapBack("seed-ana", othersFlapBack).getInt("votes"));
        // Reports are taken only from your own nest.
        row(activity, 1).findViewById(R.id.btn_flapback_overflow).performClick();
        // On someone else's flapback, item 0 is Report.
        menu(activity, 0);
        TestSupport.idleUntil(() -> "Connection error. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reportingAndSharingFromTheMenus() throws Exception {
        // Joined so that reports from the user are accepted by the server.
        server.call(Common.userId, "/nest/join/", HVC);
        FlapDetailsActivity activity = details(true);
        ShadowActivity shadow = shadowOf(activity);

        // A flapback: a report with no link ends with thanks; Share sends its image.
        row(activity, 1).findViewById(R.id.btn_flapback_overflow).performClick();
        menu(activity, 0);
        // The report's dialog comes from a background task, which may end after the menu has closed.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        TestSupport.idleUntil(() -> "Thanks for reporting.".equals(ShadowToast.getTextOfLatestToast()));
        // Reporting again as another user returns a count of 2, which shows that the app's report
        // was recorded first.
        assertTrue(server.call("seed-ana", "/report/flapback/", "{\"item_id\": " + othersFlapBack + "}").contains("\"reports\":2"));
        row(activity, 1).findViewById(R.id.btn_flapback_overflow).performClick();
        menu(activity, 1);
        TestSupport.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        // The started activity is a chooser; the actual send Intent travels as its EXTRA_INTENT.
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        // The image is shared as a file written on the device, so a non-empty file shows the
        // download and the write both happened.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        // The flap has a link: its report offers to ask friends, who get the link.
        shadow.clickMenuItem(R.id.action_report);
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        menu(activity, 0);
        Intent messenger = shadow.getNextStartedActivity();
        assertEquals("com.facebook.orca", messenger.getPackage());
        assertTrue(messenger.getStringExtra(Intent.EXTRA_TEXT).endsWith(" share.example/flap/" + flapId));
        shadow.clickMenuItem(R.id.action_share);
        menu(activity, 1);
        // Item 1 of the flap's share menu sends the message followed by the flap's link as plain
        // text.
        assertEquals("Quiz night at the canteen share.example/flap/" + flapId, shadow.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Share Link from a row's menu opens the share list once the menu is gone; a pick sends the link. */
    static void sharesTheLinkFromTheRowMenu(Activity activity, View row, String message, int id) throws Exception {
        row.findViewById(R.id.btn_flap_overflow).performClick();
        // The first tap picks Share Link in the row menu. The second tap picks entry 1 of the
        // share list that replaces it, which the assertions below expect to be WhatsApp.
        menu(activity, 1);
        menu(activity, 1);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        // The text is the flap's message, a space, then the share link ending in its id, for
        // example "Quiz night at the canteen share.example/flap/7" for id 7.
        assertEquals(message + " share.example/flap/" + id, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theFeedsShareLinkOffersTheShareApps() throws Exception {
        MainActivity main = launch();
        // Reuses the static row-menu helper on the launched feed so the feed's own menu is checked
        // the same way.
        sharesTheLinkFromTheRowMenu(main, flapRow(openFeed(main), "Quiz night at the canteen"), "Quiz night at the canteen", flapId);
    }

    @Test
    public void tappingAFlapbacksImageOpensItFullScreen() throws Exception {
        FlapDetailsActivity activity = details(true);
        row(activity, 1).findViewById(R.id.image).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The full-screen viewer receives the seeded image URL unchanged as a Uri extra.
        assertEquals(Uri.parse(server.url() + "/i/red.png"), intent.getParcelableExtra("image_uri"));
        ImageFullScreen full = Robolectric.buildActivity(ImageFullScreen.class, intent).setup().get();
        // The title shows the flapback's creator as the server names them, and the wait below ends
        // once the image has loaded into the view.
        assertEquals(flapBack("seed-eva", othersFlapBack).getString("creator"),
                ((TextView) full.findViewById(R.id.image_full_screen_title)).getText().toString());
        TestSupport.idleUntil(() -> ((ImageView) full.findViewById(R.id.image_full_screen_image)).getDrawable() != null);
    }
}
