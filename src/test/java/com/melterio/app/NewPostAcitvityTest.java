/*
 * Exercises the new-post screen from each place that opens it: directly with a post URL and a
 * title, from the nest feed's add button after its rules dialog, and from a channel's add button.
 * Each test picks media by answering the screen's started-for-result intent with a file Uri, then
 * types text and presses send. It checks the outcome in the FlapPosted event, in the list that
 * opened the screen, or on the server. The picked-image path needs the stub media provider
 * registered first, and tests that subscribe something to EventBus unsubscribe it once the post is
 * seen.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.melterio.app.Events.FlapPosted;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class NewPostAcitvityTest extends TestSupport {
    @After
    public void tearDown() {
        // Tears down the activities opened through FlapDetailsJobsTest's helpers, as the feed test
        // does.
        FlapDetailsJobsTest.destroyLaunched();
    }

    /**
     * The platform hands the picker's camera file Uri to the media provider's scan, which
     * Robolectric lacks; this one finds nothing, so the Uri stays as it is.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Every method answers with an empty Bundle, null or zero, so a query finds no row and
         * nothing is stored.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    public static void fakeMediaProvider() {
        // Must run before the image is picked, because the pick is what reaches the provider; it
        // registers under the platform's media authority.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * EventBus subscriber that keeps the last FlapPosted it receives; EventBus finds onEvent by
     * its name, so renaming the method stops delivery.
     */
    public static class Feed {
        public FlapPosted posted;

        public void onEvent(FlapPosted flap) {
            posted = flap;
        }
    }

    @Test
    public void postsAMessageWithAMemeToTheNest() throws Exception {
        // The post URL posts to the user's nest, so the user must have joined one; the place_id
        // checked below comes from this join.
        server.call(Common.userId, "/nest/join/", "{\"place_id\": \"hill-valley-college\"}");
        final Feed feed = new Feed();
        // Registered before the screen is built so the FlapPosted event cannot be missed.
        EventBus.getDefault().register(feed);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPostAcitvity.class)
                .putExtra("post_url", "/post/flap/").putExtra("title", "Hill Valley College");
        NewPostAcitvity activity = Robolectric.buildActivity(NewPostAcitvity.class, intent).setup().get();
        assertEquals("Hill Valley College", activity.getSupportActionBar().getTitle());

        File meme = File.createTempFile("meme", ".png");
        // The file only begins like a PNG, yet the post still gets an image_url on the test
        // server, as checked below.
        Files.write(meme.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        activity.findViewById(R.id.btn_attach_meme).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Answers the picker intent that the button started, as if the user had chosen the temp
        // file.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(meme)));
        ((EditText) activity.findViewById(R.id.new_post_text)).setText("Hello nest");
        activity.findViewById(R.id.btn_send).performClick();
        // The event arrives only after the post completes, so the test waits for it rather than
        // asserting at once.
        TestSupport.idleUntil(() -> feed.posted != null);
        // Unsubscribed here so the subscriber does not outlive this test on the shared default
        // bus.
        EventBus.getDefault().unregister(feed);

        JSONObject flap = feed.posted.getFlapJson();
        assertEquals("Hello nest", flap.getString("message"));
        assertEquals("hill-valley-college", flap.getString("place_id"));
        assertTrue(flap.getBoolean("is_creator"));
        // The attached file must end up as an image served under the test server's /i/ path.
        assertTrue(flap.getString("image_url").startsWith(server.url() + "/i/"));
        // A successful send closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFeedsAddButtonShowsTheRulesThenPostsWithAPickedImageToTheFeed() throws Exception {
        MainActivity main = FlapDetailsJobsTest.launch();
        RecyclerView feed = FlapDetailsJobsTest.openFeed(main);
        main.findViewById(R.id.fab_add_ssup).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(Common.getFirstClick("new_post"));
        NewPostAcitvity activity = Robolectric.buildActivity(NewPostAcitvity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("HVC", activity.getSupportActionBar().getTitle());

        // Registered before the pick, for the reason given on MediaProvider.
        fakeMediaProvider();
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40 by 30 JPEG, because this path shows a preview and the test waits until the
            // image view has a drawable.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity.findViewById(R.id.btn_attach_image).performClick();
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The preview appears asynchronously, so the text is typed and sent only after it is set.
        TestSupport.idleUntil(() -> ((ImageView) activity.findViewById(R.id.new_post_image)).getDrawable() != null);
        ((EditText) activity.findViewById(R.id.new_post_text)).setText("Snow on the quad");
        activity.findViewById(R.id.btn_send).performClick();
        TestSupport.idleUntil(activity::isFinishing);
        // Looks up the new flap in the feed that opened the screen, by its text.
        FlapDetailsJobsTest.flapRow(feed, "Snow on the quad");
        JSONArray flaps = new JSONArray(server.call("seed-ben", "/flaps/", "{}"));
        // The newest flap is last in this listing, so the one just posted is read from the end.
        JSONObject flap = flaps.getJSONObject(flaps.length() - 1);
        assertEquals("Snow on the quad", flap.getString("message"));
        // The server stores the upload under /i/ with a u-prefixed, numbered .jpg name.
        assertTrue(flap.getString("image_url").matches(".*/i/u\\d+\\.jpg"));
    }

    @Test
    public void aChannelsAddButtonPostsToTheChannel() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class)
                .putExtra("title", "Confessions").putExtra("type", 0).putExtra("channel_id", 1);
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, open).setup().get();
        final RecyclerView list = ((SuperRecyclerView) channel.findViewById(R.id.list)).getRecyclerView();
        // The channel's list must already hold more than one row before the count is taken;
        // otherwise the growth check below could pass on the first load.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        final int shown = list.getAdapter().getItemCount();
        channel.findViewById(R.id.fab_add_flap).performClick();
        NewPostAcitvity activity = Robolectric.buildActivity(NewPostAcitvity.class, shadowOf(channel).getNextStartedActivity()).setup().get();
        assertEquals("Channel: Confessions", activity.getSupportActionBar().getTitle());
        // Sending with no text is refused by the server: the screen shows the error toast and
        // stays open.
        activity.findViewById(R.id.btn_send).performClick();
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The server could not do that.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        ((EditText) activity.findViewById(R.id.new_post_text)).setText("I sing in the lift");
        activity.findViewById(R.id.btn_send).performClick();
        // The channel list grows by exactly one once the accepted post arrives.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == shown + 1);
        // The ChannelActivity subscribed itself to the bus and this test does not destroy it, so
        // it is unsubscribed here to keep later events away from it.
        EventBus.getDefault().unregister(channel);
        assertTrue(activity.isFinishing());
        // Confirms storage apart from the app by reading the channel's recent flaps as another
        // user.
        assertTrue(server.call("seed-cai", "/channel/flaps/", "{\"channel_id\": 1, \"last_flap\": -1, \"page\": 1, \"mode\": \"recent\"}")
                .contains("\"message\":\"I sing in the lift\""));
    }
}
