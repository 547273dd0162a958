/*
 * Tests the app's deep links. follow builds a browsable VIEW intent, checks that the package
 * manager resolves it to DeepLinkActivity, runs that activity, and returns the intent it starts
 * next; other tests use it to open screens by link. The test checks that three forms of a channel
 * URL land on ChannelActivity with the id and the deep-link flag, then that the opened screen
 * loads the channel's name from the server.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends TestSupport {
    /** A link as Android hands it to the app: the activity its filter names, then where that sends it. */
    static Intent follow(String link) {
        // Android matches a browsable intent only against filters that list CATEGORY_BROWSABLE, so
        // adding it tests the filter that links from a browser would hit.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(DeepLinkActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // resolveActivity only names the target, so the component is set explicitly before the
        // activity is built with this intent.
        view.setClassName(RuntimeEnvironment.getApplication(), DeepLinkActivity.class.getName());
        return shadowOf(Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get()).getNextStartedActivity();
    }

    @Test
    public void channelLinksOpenThatChannel() throws Exception {
        for (String host : new String[]{"melterio://social.example", "http://social.example", "http://www.social.example"}) {
            Intent channel = follow(host + "/channel/4/Stories");
            assertEquals(ChannelActivity.class.getName(), channel.getComponent().getClassName());
            // The id arrives as the string "4" under "id", unlike the integer channel_id that
            // Discover's tiles send.
            assertEquals("4", channel.getStringExtra("id"));
            assertTrue(channel.getBooleanExtra("is_deep_link_flag", false));
        }
        ActivityController<ChannelActivity> activity = Robolectric.buildActivity(ChannelActivity.class, follow("melterio://social.example/channel/4/Stories")).setup();
        assertEquals("Stories", activity.get().getSupportActionBar().getSubtitle());
        final TextView title = (TextView) activity.get().findViewById(R.id.channel_title);
        // The subtitle comes from the link's own Stories segment, while channel_title waits for
        // the server's name, Campus Stories.
        TestSupport.idleUntil(() -> title.getText().toString().equals("Campus Stories"));
        activity.pause().stop().destroy();
    }
}
