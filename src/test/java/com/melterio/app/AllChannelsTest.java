/*
 * Tests the AllChannels screen, which lays out every channel as grid tiles. open builds the
 * activity from an intent and waits until four tiles exist, so callers can index them. The tests
 * reach the screen from Discover in god mode, follow and open a channel, and try the add-channel
 * button with and without enough completed referrals. They also drive the tile adapter by hand to
 * check that image loads respect view reuse.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.melterio.app.Channels.AllChannels;
import com.melterio.app.models.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AllChannelsTest extends TestSupport {
    /**
     * setup takes the activity through create, start and resume. The looper is then idled until
     * the grid has four laid-out children.
     */
    static AllChannels open(Intent intent) throws Exception {
        AllChannels all = Robolectric.buildActivity(AllChannels.class, intent).setup().get();
        final GridView grid = (GridView) all.findViewById(R.id.channel_grid);
        TestSupport.idleUntil(() -> grid.getChildCount() == 4);
        return all;
    }

    @Test
    public void inGodModeDiscoverOpensAllChannelsToFollowAndOpen() throws Exception {
        // god_mode is committed, synchronously, before MainActivity is launched. The test then
        // expects the Discover tab's all-channels button to start AllChannels.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("god_mode", true).commit();
        ActivityController<MainActivity> main = DiscoverTest.launch();
        final GridView channels = (GridView) DiscoverTest.tab(main.get(), 1).findViewById(R.id.channel_grid);
        TestSupport.idleUntil(() -> channels.getChildCount() == 4);
        DiscoverTest.tab(main.get(), 1).findViewById(R.id.btn_all_channels).performClick();
        // The started intent is captured and MainActivity is destroyed before AllChannels is built
        // from it, so only one screen is alive.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();
        AllChannels all = open(intent);

        // Grid child 1 is Daily Debate, channel 2, as the extras checked below confirm.
        View tile = ((GridView) all.findViewById(R.id.channel_grid)).getChildAt(1);
        final View follow = tile.findViewById(R.id.btn_follow_channel);
        follow.performClick();
        assertTrue(ChannelActivityTest.text(follow).contains("Following"));
        // The follow reaches the server asynchronously, so /channel/all/ is polled until channel 2
        // reports is_follow true.
        TestSupport.idleUntil(() -> server.call(Common.userId, "/channel/all/", "{}").contains("\"is_follow\":true,\"id\":2"));

        tile.performClick();
        Intent channel = shadowOf(all).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("Daily Debate", channel.getStringExtra("title"));
        assertEquals(1, channel.getIntExtra("type", -1));
        assertEquals(2, channel.getIntExtra("channel_id", -1));

        // Not holy enough to ask for a channel.
        all.findViewById(R.id.btn_add_channel).performClick();
        // Without enough referrals, the add button opens a dialog whose positive button reads
        // Refer & Earn.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Refer & Earn", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void aGodUserAsksForAChannelInTheMakersChat() throws Exception {
        // Twenty friends brought in make the user holy enough.
        StringBuilder codes = new StringBuilder("\"c0\"");
        // Builds a JSON list of twenty codes, c0 to c19. Seeding the builder with c0 means every
        // later code is prefixed by a comma, with none leading.
        for (int i = 1; i < 20; i++) codes.append(",\"c").append(i).append('"');
        server.call(Common.userId, "/referral/send/", "{\"referral_codes\": [" + codes + "]}");
        // Twenty distinct users each complete one code, giving the current user twenty completed
        // referrals.
        for (int i = 0; i < 20; i++) server.call("friend" + i, "/referral/complete/", "{\"referral_code\": \"c" + i + "\"}");

        AllChannels all = open(new Intent(RuntimeEnvironment.getApplication(), AllChannels.class));
        all.findViewById(R.id.btn_add_channel).performClick();
        Intent chat = shadowOf(all).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("fb-messenger", chat.getData().getScheme());
        // With enough referrals, the button starts a VIEW intent with the scheme checked here, and
        // a toast appears.
        assertEquals("Starting your session...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReusedTileShowsOnlyItsOwnChannelsPicture() throws Exception {
        AllChannels all = open(new Intent(RuntimeEnvironment.getApplication(), AllChannels.class));
        GridView grid = (GridView) all.findViewById(R.id.channel_grid);
        String image = server.url() + "/i/red.png?";
        // The adapter gets three channels directly: two image URLs on the test server that differ
        // only in their query, and one empty URL. This lets tile reuse be driven one call at a
        // time.
        ListAdapter tiles = new AllChannels.ChannelAdapter(all, Common.getGson().fromJson("[{\"pk\": 1, \"channel_image_url\": \"" + image
                + "first\"}, {\"pk\": 4, \"channel_image_url\": \"\"}, {\"pk\": 2, \"channel_image_url\": \"" + image + "late\"}]", Channel[].class));
        View tile = tiles.getView(0, null, grid);
        final ImageView picture = (ImageView) tile.findViewById(R.id.item_channel_discover_image);
        TestSupport.idleUntil(() -> picture.getDrawable() != null);
        // Rebinding the same tile to the channel with an empty URL must clear the picture channel
        // 1 left there.
        tiles.getView(1, tile, grid);
        assertNull(picture.getDrawable());

        // A picture still on its way when the tile is reused does not land on it.
        tiles.getView(2, tile, grid);
        // Channel 2's load is started, and the tile is rebound to channel 4 at once. A fresh tile
        // for channel 2 is then awaited, which gives the earlier load time to finish; the reused
        // tile must stay empty.
        tiles.getView(1, tile, grid);
        final ImageView other = (ImageView) tiles.getView(2, null, grid).findViewById(R.id.item_channel_discover_image);
        TestSupport.idleUntil(() -> other.getDrawable() != null);
        assertNull(picture.getDrawable());
    }
}
