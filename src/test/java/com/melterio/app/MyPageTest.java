/*
 * Tests the ME page of the profile: the stats grid, the nest name and size, the holiness bar, the
 * info list and its links, and the nest change flow in god mode (approved, refused, or failed to
 * reach the server). openMe sets each test's shared fields. It sets the god_mode preference,
 * launches, joins a nest, posts one flap, opens the profile and waits until the page is visible.
 * changeNest and the field reads depend on openMe having run first. An approved change wipes local
 * data and restarts through the splash into the nest picker.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melterio.app.Fragments.MyPage;
import com.melterio.app.Fragments.SelectNestFragment;
import com.melterio.app.models.Flap;
import com.melterio.server.AppServer;

import cn.pedant.SweetAlert.SweetAlertDialog;

import io.realm.Realm;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import mobi.gspd.segmentedbarview.Segment;
import mobi.gspd.segmentedbarview.SegmentedBarView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyPageTest extends TestSupport {
    /**
     * Set by openMe; the helpers and assertions read these.
     */
    private MainActivity main;
    private ProfileViewActivity profile;
    private View me;

    @After
    public void finishStarted() {
        ProfileTest.finishAll();
    }

    /** A user with a nest and one flap, on the ME page of the profile opened from the menu. */
    private void openMe(boolean godMode) throws Exception {
        // Written before the launch; with it off, the nest change button stays hidden.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("god_mode", godMode).commit();
        main = ProfileTest.launch();
        ProfileTest.joinNest(main);
        server.call(Common.userId, "/post/flap/", "{\"message\": \"Hello nest\"}");
        profile = ProfileTest.openProfile(main);
        me = ((MyPage) ProfileTest.page(profile, 0)).getView();
        // The scroll view turns visible once the page has loaded, so waiting on it means the page
        // is filled.
        TestSupport.idleUntil(() -> me.findViewById(R.id.scroll).getVisibility() == View.VISIBLE);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static SweetAlertDialog sweet() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm(SweetAlertDialog dialog) {
        // The confirm button's id comes from the dialog library's own R class, not the app's.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    /** Asks for the nest change and confirms; returns the dialog that the reply turns into. */
    private SweetAlertDialog changeNest(String title) throws Exception {
        // The latest dialog first asks for confirmation; after confirm, that dialog is retitled
        // with the reply, which the loop below waits for.
        me.findViewById(R.id.nest_change_button).performClick();
        assertEquals("Are you sure?", text(sweet(), cn.pedant.SweetAlert.R.id.title_text));
        confirm(sweet());
        TestSupport.idleUntil(() -> title.equals(text(sweet(), cn.pedant.SweetAlert.R.id.title_text)));
        return sweet();
    }

    @Test
    public void meShowsTheStatsTheNestAndTheHolinessBar() throws Exception {
        openMe(false);
        // Values are compared against what the server reports rather than fixed numbers.
        JSONObject stat = new JSONObject(server.call(Common.userId, "/user-stat/", "{}"));
        assertEquals("Hill Valley College", text(me, R.id.nest_name));
        assertEquals(stat.getString("nest_size"), text(me, R.id.nest_size));
        assertEquals(View.GONE, me.findViewById(R.id.nest_change_button).getVisibility());

        GridView grid = (GridView) me.findViewById(R.id.stat_grid);
        JSONArray stats = stat.getJSONArray("user_stat");
        assertEquals(stats.length(), grid.getCount());
        // Passing null as the old view makes the adapter build a fresh cell for position 0.
        View flaps = grid.getAdapter().getView(0, null, grid);
        assertEquals("Flaps", text(flaps, R.id.label));
        assertEquals("1", text(flaps, R.id.count));
        flaps.findViewById(R.id.count).performClick();
        assertEquals("Flaps you posted", ShadowToast.getTextOfLatestToast());
        // A cell handed back for reuse shows the stat of its new position.
        View reused = grid.getAdapter().getView(1, flaps, grid);
        assertEquals("Flapbacks", text(reused, R.id.label));
        reused.findViewById(R.id.count).performClick();
        assertEquals("Flapbacks you posted", ShadowToast.getTextOfLatestToast());

        // One flap gives level 1: the first segment keeps its colour, the others are greyed.
        Field field = SegmentedBarView.class.getDeclaredField("mSegments");
        // The segment list and its colours are private, so they are read through reflection.
        field.setAccessible(true);
        List<?> segments = (List<?>) field.get(me.findViewById(R.id.bar_view));
        // Four segments; the two checks below compare the first against its own colour and the
        // second against the grey.
        assertEquals(4, segments.size());
        Field color = Segment.class.getDeclaredField("color");
        color.setAccessible(true);
        assertEquals(0xff90caf9, color.getInt(segments.get(0)));
        assertEquals(0xffbdbdbd, color.getInt(segments.get(1)));
    }

    @Test
    public void theInfoListShowsTheRulesAndOpensTheThreeLinks() throws Exception {
        openMe(false);
        ListView info = (ListView) me.findViewById(R.id.first_lv);
        // Row 1 opens the rules dialog; rows 2 to 4 each start a VIEW intent for one link, in
        // order.
        info.performItemClick(null, 1, 1);
        assertEquals("Rules of Melterio", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText());
        String[] links = {"http://app.example/holiness", "http://app.example/privacy", "http://app.example/social"};
        for (int i = 0; i < links.length; i++) {
            // i + 2 maps link index 0, 1, 2 to rows 2, 3, 4.
            info.performItemClick(null, i + 2, i + 2);
            Intent view = shadowOf(profile).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(links[i], view.getDataString());
        }
    }

    @Test
    public void inGodModeAnApprovedNestChangeWipesTheAppAndRestartsIntoThePicker() throws Exception {
        openMe(true);
        String user = Common.userId;
        Realm realm = Realm.getInstance(profile);
        // Waits until at least one flap is stored locally, so the wipe has data to clear; the
        // instance is closed right away.
        TestSupport.idleUntil(() -> realm.where(Flap.class).findAll().size() > 0);
        realm.close();
        // A file in the app's private files dir; its removal shows the wipe reaches those files
        // too.
        File data = new File(profile.getFilesDir(), "kept.txt");
        assertTrue(data.createNewFile());

        SweetAlertDialog approved = changeNest("Approved");
        // After approval the place id is empty and god mode is off.
        assertEquals("", Common.getPlaceID());
        assertFalse(Common.getGodModeSetting());
        assertFalse(data.exists());
        // The id that the next cold start reads outlasts the wipe.
        File saved = new File(profile.getDataDir(), "shared_prefs/com.melterio.app_preferences.xml");
        // The user id must appear as an element value in the default preferences XML on disk.
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains(">" + user + "<"));
        Realm wiped = Realm.getInstance(profile);
        assertEquals(0, wiped.where(Flap.class).findAll().size());
        wiped.close();
        // Without a nest, back does not leave the profile.
        profile.onBackPressed();
        assertFalse(profile.isFinishing());

        // Confirming the approved dialog finishes the profile and starts the splash with clear-top
        // and single-top.
        confirm(approved);
        assertTrue(profile.isFinishing());
        Intent restart = shadowOf(profile).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, restart.getFlags());
        SplashScreenActivity splash = org.robolectric.Robolectric.buildActivity(SplashScreenActivity.class, restart).setup().get();
        // Started with that intent, the splash finishes at once and hands on to MainActivity.
        assertTrue(splash.isFinishing());
        // MainActivity starts alone in its task: the old one, under the profile, is cleared away.
        Intent alone = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, alone.getFlags());
        MainActivity again = ProfileTest.start(alone);
        Object picker = again.getMPager().getAdapter().instantiateItem(again.getMPager(), 0);
        assertTrue(picker instanceof SelectNestFragment);

        // Another nest: the server still knows the user, with its flap and its one change spent.
        ListView nests = (ListView) ((SelectNestFragment) picker).getView().findViewById(R.id.list);
        TestSupport.idleUntil(() -> nests.getCount() == 3);
        // Row 1 of the picker; the join is done once a place id is stored again.
        nests.performItemClick(null, 1, 1);
        TestSupport.idleUntil(() -> !Common.getPlaceID().isEmpty());
        JSONObject stat = new JSONObject(server.call(user, "/user-stat/", "{}"));
        assertEquals("Riverside Tech Park", stat.getString("nest_name"));
        // The flap count is still 1: the wipe was local only.
        assertEquals(1, stat.getJSONArray("user_stat").getJSONObject(0).getInt("stat_count"));
        // The server now refuses another change because the single allowed change is spent.
        assertFalse(new JSONObject(server.call(user, "/nest-change/", "{}")).getBoolean("status"));
        // With nothing under it, Back finishes the new MainActivity and leaves the app.
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aRefusedOrFailedNestChangeSaysSo() throws Exception {
        openMe(true);
        // Spends the change on the server first, so the app's request is refused.
        server.call(Common.userId, "/nest-change/", "{}");
        SweetAlertDialog refused = changeNest("Woah!");
        assertEquals("You've changed your nest too many times.", text(refused, cn.pedant.SweetAlert.R.id.content_text));
        confirm(refused);
        // After a refusal, confirming leaves the profile open.
        assertFalse(profile.isFinishing());

        // Starts and then stops a server, so its address has nothing listening and the app's
        // request fails.
        AppServer gone = AppServer.start();
        System.setProperty("melterio.server.url", gone.url());
        gone.stop();
        try {
            SweetAlertDialog failed = changeNest("Woah!");
            assertTrue(text(failed, cn.pedant.SweetAlert.R.id.content_text).startsWith("Something went wrong."));
            confirm(failed);
            // After a failure, confirming finishes the profile, unlike after a refusal.
            assertTrue(profile.isFinishing());
        } finally {
            // Restores the real address for later tests even if an assertion above fails.
            System.setProperty("melterio.server.url", server.url());
        }
    }
}
