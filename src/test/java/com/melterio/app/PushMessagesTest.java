/*
 * Feeds GCM pushes into the app as ordered broadcasts and checks the notifications and stored
 * flaps that result. Each push carries a gcm_code plus an item taken from the test server's
 * responses, fetched as the current user. Notices about one flap use the flap id as their
 * notification id, so later ones stack onto earlier ones, while down-votes, messages and links get
 * notifications of their own. Counts in the text are differences from the flap stored in Realm, or
 * the full totals when nothing is stored. Further tests cover muting from the menu, the feed's
 * new-flap toast and a push with no gcm_code.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.melterio.app.models.Flap;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest extends TestSupport {
    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        // Set again before each test from the fresh application Robolectric provides.
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a push as Android does: an ordered broadcast of the GCM intent to the app. */
    private void push(String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        // Extras are alternating key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // Ordered and with no permission, the way a GCM delivery arrives; the looper is then
        // drained so the receiver has run.
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject flapAsMine(int flapId) throws Exception {
        // Fetched as the current user so the flap JSON is this user's view of it.
        return new JSONObject(server.call(Common.userId, "/flapbacks/", "{\"flap_id\": " + flapId + "}")).getJSONObject("flap");
    }

    private static String text(Notification n) {
        // Throws NullPointerException if the notification has no text extra.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void newFlapbacksAndVotesUpdateTheStoredFlapNotifyWithTheCountsAndATapOpensIt() throws Exception {
        int flap = NotificationsTabTest.myFlap(server, "Lunch at noon?");
        // Code 1 stores the flap with its counts at that moment: zero opinions and zero votes
        // here.
        push("gcm_code", "1", "gcm_item", flapAsMine(flap).toString());
        server.call("someone-else", "/post/flapback/", "{\"flap_id\": " + flap + ", \"message\": \"Yes\"}");
        server.call("someone-else", "/post/flapback/", "{\"flap_id\": " + flap + ", \"message\": \"Where?\"}");
        server.call("someone-else", "/vote/flap/", "{\"flap_id\": " + flap + ", \"vote\": 1}");
        // Code 3 compares fresh counts with the stored ones: 2 opinions against 0 gives "2 new
        // opinions", and 1 vote against 0 gives "1 more vote".
        push("gcm_code", "3", "gcm_item", flapAsMine(flap).toString(), "notif_id", "n3");

        // Notices about a flap are posted with the flap id as their notification id.
        Notification n = shadowOf(manager).getNotification(flap);
        assertEquals("Melterio", title(n));
        assertEquals("2 new opinions and 1 more vote on your Flap:\n\"Lunch at noon?\"", text(n));
        Flap stored = Realm.getInstance(app).where(Flap.class).equalTo("flap_id", flap).findFirst();
        // The stored flapback count is raised to the new total of 2, so a later push counts from
        // there.
        assertEquals(2, stored.getBack_flaps());

        // Fires the content intent as a tap would.
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FlapDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(flap, opened.getIntExtra("flap_id", 0));
    }

    @Test
    public void mentionsAndFlapbackVotesStackPerFlapWhileDownVotesAndMessagesStandAlone() throws Exception {
        server.call(Common.userId, "/nest/join/", "{\"place_id\": \"hill-valley-college\"}");
        server.call("someone-else", "/nest/join/", "{\"place_id\": \"hill-valley-college\"}");
        server.call("a-third", "/nest/join/", "{\"place_id\": \"hill-valley-college\"}");
        int flap = new JSONObject(server.call("someone-else", "/post/flap/", "{\"message\": \"Who has notes?\"}")).getInt("flap_id");
        // The current user writes the flapback, so votes on it become notices for this user.
        int back = new JSONObject(server.call(Common.userId, "/post/flapback/", "{\"flap_id\": " + flap + ", \"message\": \"I do\"}")).getInt("flap_back_id");
        push("gcm_code", "1", "gcm_item", flapAsMine(flap).toString());
        // Code 7 shows the push's own message text rather than built counts.
        push("gcm_code", "7", "gcm_item", myFlapback(flap).toString(), "notif_id", "n7", "message", "@you: thanks!");
        assertEquals("@you: thanks!", text(shadowOf(manager).getNotification(flap)));

        server.call("someone-else", "/vote/flapback/", "{\"flap_back_id\": " + back + ", \"vote\": 1}");
        server.call("a-third", "/vote/flapback/", "{\"flap_back_id\": " + back + ", \"vote\": 1}");
        // The second notice on the same flap stacks with the mention into one inbox-style
        // notification, still under the flap id.
        push("gcm_code", "5", "gcm_item", myFlapback(flap).toString(), "notif_id", "n5");
        Notification stacked = shadowOf(manager).getNotification(flap);
        assertEquals("2 notifications on this Flap", title(stacked));
        assertEquals("Who has notes?", text(stacked));
        List<CharSequence> lines = Arrays.asList(stacked.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        // The stacked lines keep arrival order, oldest first.
        assertEquals(Arrays.asList("@you: thanks!", "2 more votes on your Flap back:\n\"I do\""), lines);

        push("gcm_code", "4", "gcm_item", flapAsMine(flap).toString(), "notif_id", "n4", "message", "Down-voted");
        // Code 8 needs only a flap_id in its item.
        push("gcm_code", "8", "gcm_item", "{\"flap_id\": " + flap + "}", "notif_id", "n8", "message", "Hello");
        // Codes 4 and 8 use the push's notif_id as tag and the code as id, so they stand beside
        // the stacked notification instead of replacing it.
        assertEquals("Down-voted", text(shadowOf(manager).getNotification("n4", 4)));
        assertEquals("Hello", text(shadowOf(manager).getNotification("n8", 8)));
        // The stacked flap notification plus the two standalone ones.
        assertEquals(3, shadowOf(manager).getAllNotifications().size());
    }

    private static JSONObject myFlapback(int flap) throws Exception {
        // Takes the first flapback in the list; in these tests the user has written only one.
        return new JSONObject(server.call(Common.userId, "/flapbacks/", "{\"flap_id\": " + flap + "}")).getJSONArray("flapbacks").getJSONObject(0);
    }

    @Test
    public void aLinkNotifiesWithItsTitleAndIconAndOpensTheLink() throws Exception {
        // The id extra becomes the notification id, and icon_url points at an image on the test
        // server.
        push("gcm_code", "9", "gcm_item", "{}", "id", "42", "title", "New channel", "message", "Come and see",
                "link", "melterio://social.example/channel/1", "icon_url", server.url() + "/i/red.png");
        // The notification shows up later than the broadcast handling, so the test waits for it.
        TestSupport.idleUntil(() -> shadowOf(manager).getNotification(42) != null);
        Notification n = shadowOf(manager).getNotification(42);
        assertEquals("New channel", title(n));
        assertEquals("Come and see", text(n));
        assertNotNull(n.getLargeIcon());
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        // The last saved intent is the one that opens the link.
        Intent link = opens[opens.length - 1];
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("melterio://social.example/channel/1"), link.getData());
    }

    @Test
    public void withNotificationsMutedFromTheMenuNothingIsShown() throws Exception {
        MainActivity main = NotificationsTabTest.launch();
        // Performing the menu item turns muting on, and the next line confirms the item is
        // checked.
        shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.action_mute_notifications, 0);
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_mute_notifications).isChecked());
        push("gcm_code", "8", "gcm_item", "{\"flap_id\": 1}", "notif_id", "n8", "message", "Hello");
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        // A wake lock was taken for the push and has been released even though nothing was shown;
        // if none had been taken, getLatestWakeLock would return null and this line would fail.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aNewFlapGoesToTheListeningFeed() throws Exception {
        server.call(Common.userId, "/nest/join/", "{\"place_id\": \"hill-valley-college\"}");
        server.call("someone-else", "/nest/join/", "{\"place_id\": \"hill-valley-college\"}");
        // Place id and name are set before launch so MainActivity starts already in this nest.
        Common.setPlaceID("hill-valley-college");
        Common.setPlaceName("HVC");
        MainActivity main = NotificationsTabTest.launch();
        // Lets the launch finish its queued work before the push arrives.
        shadowOf(Looper.getMainLooper()).idle();
        int flap = new JSONObject(server.call("someone-else", "/post/flap/", "{\"message\": \"Fresh\"}")).getInt("flap_id");
        push("gcm_code", "1", "gcm_item", flapAsMine(flap).toString());
        assertNotNull(main.getRealm().where(Flap.class).equalTo("flap_id", flap).findFirst());
        ArrayList<View> toast = new ArrayList<>();
        // The toast is found by its text among all views under the window.
        main.getWindow().getDecorView().findViewsWithText(toast, "New Flaps. Click to see", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, toast.size());
    }

    @Test
    public void aPushThatIsNotTheAppsGoesToTheSdk() {
        push("message", "Invite 3 friends, get a badge", "title", "Offer");
        // A push without a gcm_code is shown under the tag cyveria with id 0, carrying the push's
        // title and message.
        Notification n = shadowOf(manager).getNotification("cyveria", 0);
        assertEquals("Offer", title(n));
        assertEquals("Invite 3 friends, get a badge", text(n));
    }

    @Test
    public void aFlapAndAFlapbackNotStoredHereCountAllTheirOpinionsAndVotesAsNew() throws Exception {
        int flap = NotificationsTabTest.myFlap(server, "Bus at eight?");
        int back = new JSONObject(server.call(Common.userId, "/post/flapback/", "{\"flap_id\": " + flap + ", \"message\": \"Or nine\"}")).getInt("flap_back_id");
        server.call("someone-else", "/vote/flapback/", "{\"flap_back_id\": " + back + ", \"vote\": 1}");
        // No code-1 push came first, so nothing is stored and all of the flap's 1 opinion counts
        // as new, in the singular wording.
        push("gcm_code", "3", "gcm_item", flapAsMine(flap).toString(), "notif_id", "n3");
        assertEquals("1 new opinion on your Flap:\n\"Bus at eight?\"", text(shadowOf(manager).getNotification(flap)));
        // Code 3 stores the flap here with its current count.
        assertEquals(1, Realm.getInstance(app).where(Flap.class).equalTo("flap_id", flap).findFirst().getBack_flaps());

        push("gcm_code", "5", "gcm_item", myFlapback(flap).toString(), "notif_id", "n5");
        CharSequence[] lines = shadowOf(manager).getNotification(flap).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        // Entry 0 is the flap notice above; the flapback's single vote counts as new, again in the
        // singular wording.
        assertEquals("1 more vote on your Flap back:\n\"Or nine\"", lines[1].toString());
    }
}
