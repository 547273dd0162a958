package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.melterio.app.Events.FlapPosted;
import com.melterio.server.AppServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class NewPostAcitvityTest {
    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    public static class Feed {
        public FlapPosted posted;

        public void onEvent(FlapPosted flap) {
            posted = flap;
        }
    }

    @Test
    public void postsAMessageWithAMemeToTheNest() throws Exception {
        server.call(Common.userId, "/nest/join/", "{\"place_id\": \"hill-valley-college\"}");
        final Feed feed = new Feed();
        EventBus.getDefault().register(feed);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPostAcitvity.class)
                .putExtra("post_url", "/post/flap/").putExtra("title", "Hill Valley College");
        NewPostAcitvity activity = Robolectric.buildActivity(NewPostAcitvity.class, intent).setup().get();
        assertEquals("Hill Valley College", activity.getSupportActionBar().getTitle());

        File meme = File.createTempFile("meme", ".png");
        Files.write(meme.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        activity.findViewById(R.id.btn_attach_meme).performClick();
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(meme)));
        ((EditText) activity.findViewById(R.id.new_post_text)).setText("Hello nest");
        activity.findViewById(R.id.btn_send).performClick();
        TestSupport.idleUntil(() -> feed.posted != null);
        EventBus.getDefault().unregister(feed);

        JSONObject flap = feed.posted.getFlapJson();
        assertEquals("Hello nest", flap.getString("message"));
        assertEquals("hill-valley-college", flap.getString("place_id"));
        assertTrue(flap.getBoolean("is_creator"));
        assertTrue(flap.getString("image_url").startsWith(server.url() + "/i/"));
        assertTrue(activity.isFinishing());
    }
}
