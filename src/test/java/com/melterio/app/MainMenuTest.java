/*
 * Drives the main toolbar menu items: the mute toggle and the storage that keeps it across
 * launches, the invite share dialog, the chat item that opens a messaging app or asks for it to be
 * installed, and the feedback dialog. The feedback test checks what the test server stored by
 * reading its private fields through reflection. Each test launches through ProfileTest, and the
 * @After step finishes whatever was started.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyveria.SdkJobsTest;
import com.melterio.server.AppServer;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends TestSupport {
    @After
    public void finishStarted() {
        ProfileTest.finishAll();
    }

    /**
     * The menu is filled in after the activity starts, so the test waits for the item to exist
     * before it reads its checked state.
     */
    private static boolean muted(MainActivity main) throws Exception {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        TestSupport.idleUntil(() -> toolbar.getMenu().findItem(R.id.action_mute_notifications) != null);
        return toolbar.getMenu().findItem(R.id.action_mute_notifications).isChecked();
    }

    @Test
    public void muteNotificationsTogglesAndIsKept() throws Exception {
        MainActivity main = ProfileTest.launch();
        assertFalse(muted(main));
        ProfileTest.menu(main, R.id.action_mute_notifications);
        assertTrue(muted(main));
        // Muting stores false under the "notfications_on" key; unmuting below stores true again.
        // The key is used as spelled.
        assertFalse(Common.getFirstClick("notfications_on"));

        // A fresh launch must read the muted state back from storage, not from the first activity.
        MainActivity again = ProfileTest.launch();
        assertTrue(muted(again));
        ProfileTest.menu(again, R.id.action_mute_notifications);
        assertFalse(muted(again));
        assertTrue(Common.getFirstClick("notfications_on"));
    }

    @Test
    public void inviteFriendsOpensTheSdksShareScreen() throws Exception {
        MainActivity main = ProfileTest.launch();
        ProfileTest.menu(main, R.id.action_invite_friends);
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && SdkJobsTest.find(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Invite your friends to Melterio") != null);
    }

    @Test
    public void chatOpensMessengerOrAsksToInstallIt() throws Exception {
        MainActivity main = ProfileTest.launch();
        // With this set, starting an activity that nothing resolves throws, so the first tap takes
        // the path for a missing app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ProfileTest.menu(main, R.id.action_chat);
        assertEquals("Please install Facebook Messenger", ShadowToast.getTextOfLatestToast());

        // Registers a handler for the exact VIEW intent the chat item builds, so the second tap
        // finds an app to open.
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.facebook.orca";
        messenger.activityInfo.name = "com.facebook.orca.Chat";
        Uri makers = Uri.parse("fb-messenger://user/100000000000000");
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, makers), messenger);
        ProfileTest.menu(main, R.id.action_chat);
        // Once a handler exists, the toast changes and the intent carries a prefilled message in
        // EXTRA_TEXT.
        assertEquals("Starting your session...", ShadowToast.getTextOfLatestToast());
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(makers, chat.getData());
        assertEquals("Dear makers, I need help with something.", chat.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackSendsTheTypeAndTextAndRefusesEmptyText() throws Exception {
        MainActivity main = ProfileTest.launch();
        ProfileTest.menu(main, R.id.action_feedback);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.feedback_text)).setText("   ");
        // Text of spaces only counts as empty, so a toast appears and the dialog stays open.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Enter text to submit.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((Spinner) dialog.getCustomView().findViewById(R.id.viewSpin)).setSelection(2);
        ((EditText) dialog.getCustomView().findViewById(R.id.feedback_text)).setText("The feed froze");
        // Spinner position 2 is what reaches the server as type 2.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // The reply arrives asynchronously, so the test polls for the thanks toast; String.valueOf
        // guards against a null toast text while waiting.
        TestSupport.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Thanks! Feedback #"));
        // What the server stored.
        Field store = AppServer.class.getDeclaredField("store");
        // The store and its feedback list are private, so both are read through reflection; the
        // last entry is this submission.
        store.setAccessible(true);
        Object stored = store.get(server);
        Field feedback = stored.getClass().getDeclaredField("feedback");
        feedback.setAccessible(true);
        List<?> received = (List<?>) feedback.get(stored);
        // The entry prints as JSON holding the spinner index as type and the text exactly as
        // typed.
        assertEquals("{\"type\":2,\"text\":\"The feed froze\"}", received.get(received.size() - 1).toString());
    }
}
