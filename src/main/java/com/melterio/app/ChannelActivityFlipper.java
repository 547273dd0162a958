/*
 * Shows a channel's flaps in a vertically paging list, opened either by an intent with extras or
 * by one of the deep links declared on the class. onCreate reads the channel id and title, builds
 * the toolbar, progress dialog and header view, then requests the first page. The page listener
 * requests more when the last item is reached and the server reported remaining flaps. Each
 * successful response advances currentPage; the first response, or a refresh, builds the header
 * from the returned channel and creates the adapter that later pages append to. A failed request
 * dismisses the dialog and closes the screen.
 */
package com.melterio.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melterio.app.Adapter.ChannelFlapsAdapter;
import com.melterio.app.AsyncTasks.MiscellaneousTasks;
import com.melterio.app.Utils.BitmapUtils;
import com.melterio.app.models.Channel;
import com.melterio.app.models.Flap;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@DeepLink({"melterio://social.example/channel/{id}/{title}/flip", "http://social.example/channel/{id}/{title}/flip",
        "http://www.social.example/channel/{id}/{title}/flip"})
public class ChannelActivityFlipper extends AppCompatActivity {

    private ProgressDialog progress;
    private Toolbar toolbar;

    private RecyclerViewPager recyclerView;

    private AppBarLayout appBarLayout;
    private String title;
    private int channelId;
    // Set from total_remaining in each response; it stays 0 until the first response arrives, so
    // no further page is requested before then.
    private int remainingFlaps;
    private String CHANNEL_PLACE_ID = "JQFbjLIkLsMXrYVQXXNl";

    private View header;
    // Null until the first successful response in getFlaps creates it.
    private ChannelFlapsAdapter mAdapter;
    private ImageView imgChannel;
    // Page number sent with each request; it starts at 1 and grows by one after every successful
    // response.
    private int currentPage = 1;
    private int lastPage = -1;

    public static String nestName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_channel_activity_flipper);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        title = getIntent().getStringExtra("title");
        channelId = getIntent().getIntExtra("channel_id", 0);

        // Deep links carry the id as a string, so "id" must be a decimal integer. A missing or
        // non-numeric value closes the screen.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            // Parse intent data
            Bundle parameters = getIntent().getExtras();
            try {
                channelId = Integer.parseInt(parameters.getString("id"));
            } catch (NumberFormatException e) {
                finish();
                return;
            }
            // The title comes from the {title} segment of the matched deep link.
            title = parameters.getString("title");
        } else {
            title = getIntent().getStringExtra("title");
            // channel_id falls back to 0 when the extra is absent.
            channelId = getIntent().getIntExtra("channel_id", 0);
        }

        // Must run after title is set, because the dialog message embeds it, and before getFlaps,
        // which shows the dialog.
        setProgressBar();

        getSupportActionBar().setSubtitle(title);
        getSupportActionBar().setTitle("Channel");
        recyclerView = (RecyclerViewPager) findViewById(R.id.list);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Inflated against the list for its layout params but not attached; it is handed to the
        // adapter once the first response arrives.
        header = getLayoutInflater().inflate(R.layout.channel_header, recyclerView, false);
        setEmptyView();
        appBarLayout = (AppBarLayout) findViewById(R.id.appBar);

        // The first request sends -1 as last_flap; the adapter is still null, so its response
        // builds the header and adapter.
        getFlaps(-1, false);
        // Reaching the last page asks for the next one while the server reports more.
        recyclerView.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                // For example, with 10 items, settling on position 9 while remainingFlaps is 3
                // requests the flaps after the adapter's last one.
                if (remainingFlaps >= 1 && newPosition == mAdapter.getItemCount() - 1)
                    getFlaps(mAdapter.getLastFlap(), false);
            }
        });

        Tracker mTracker = Common.getGATracker();

        // Logs one analytics event per screen open, with the channel title as the action.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Channel").setAction(title).build());
    }

    // Creates the dialog without showing it; getFlaps shows it and both response handlers dismiss
    // it.
    private void setProgressBar() {
        // Construct progress bar
        progress = new ProgressDialog(this);
        progress.setTitle("Just a sec bro..");
        progress.setMessage("Loading items for " + title);
    }

    private void setEmptyView() {
    }

    // Fills the header with the channel's name, description, icon and banner, and wires the follow
    // button to the channel's is_follow flag.
    private void prepChannelHeader(final Channel channel) {
        ((TextView) header.findViewById(R.id.channel_title)).setText(channel.channel_name);
        ((TextView) header.findViewById(R.id.channel_description)).setText(channel.channel_description);

        imgChannel = (ImageView) header.findViewById(R.id.channel_image);
        ImageView imgIconImage = (ImageView) header.findViewById(R.id.icon_channel);
        // The icon and the banner go through the same helper, differing only in the last flag.
        BitmapUtils.downloadImageOrNot(channel.channel_icon_url, imgIconImage, this, channel.channel_name, false);
        BitmapUtils.downloadImageOrNot(channel.channel_image_url, imgChannel, this, channel.channel_name, true);

        imgIconImage.setClickable(false);
        imgChannel.setVisibility(View.VISIBLE);
        imgIconImage.setVisibility(View.VISIBLE);

        final FancyButton followButton = (FancyButton) header.findViewById(R.id.follow_button);
        // Sets the button's starting look from the server's is_follow value.
        ChannelActivity.followUnfollowButton(followButton, channel.is_follow);
        // The button and channel.is_follow flip before the subscribe request is sent; a failed
        // request flips them back.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channel.is_follow) {
                    ChannelActivity.followUnfollowButton((FancyButton) v, false);
                    channel.is_follow = false;

                    // Unfollow sends false to the same endpoint that following uses with true.
                    MiscellaneousTasks.subscribeChannel(ChannelActivityFlipper.this, "/channel/subscribe/", channelId, false, new MiscellaneousTasks.ChannelSubscriptionCallback() {
                        @Override
                        public void onSuccess(Boolean result) {

                        }

                        @Override
                        public void onFailure() {
                            // Restores the followed state shown before the tap.
                            channel.is_follow = true;
                            ChannelActivity.followUnfollowButton(followButton, true);
                        }
                    });
                } else {
                    channel.is_follow = true;
                    ChannelActivity.followUnfollowButton((FancyButton) v, true);
                    // Follow sends true for the same channel id.
                    MiscellaneousTasks.subscribeChannel(ChannelActivityFlipper.this, "/channel/subscribe/", channelId, true, new MiscellaneousTasks.ChannelSubscriptionCallback() {
                        @Override
                        public void onSuccess(Boolean result) {

                        }

                        @Override
                        public void onFailure() {
                            // Restores the unfollowed state shown before the tap.
                            channel.is_follow = false;
                            ChannelActivity.followUnfollowButton(followButton, false);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Posts one page request for this channel; lastFlap tells the server where the previous page
    // ended, and isRefresh forces a new header and adapter.
    private void getFlaps(int lastFlap, final Boolean isRefresh) {

        progress.show();

        JSONObject send = new JSONObject();

        try {

            // mode is always 0 from this screen; page is the counter advanced by each successful
            // response.
            send.put("last_flap", lastFlap)
                    .put("channel_id", channelId)
                    .put("page", currentPage)
            .put("mode", 0);

        }
        catch (JSONException e) {
            // A failed put only logs, so the request still goes out with whatever fields were
            // added.
            e.printStackTrace();
        }

        String TAG = "Channel Flaps";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Common.getServerUrl() + "/channel/flaps/", send,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Channel Acitvity", response.toString());

                        try {
                            // A missing total_remaining throws here and skips the rest of the
                            // parsing, while the dialog is still dismissed below.
                            remainingFlaps = response.getInt("total_remaining");

                            // The page advances before the flaps are parsed, so a later parse
                            // error still moves to the next page.
                            currentPage = currentPage + 1;

                            Gson gson = Common.getGson();

                            // Gson maps the flaps array into Flap[], which is wrapped in a mutable
                            // list for the adapter.
                            ArrayList<Flap> data = new ArrayList<Flap>(
                                    Arrays.asList(gson.fromJson(response.getJSONArray(
                                            "flaps").toString(), Flap[].class)));

                            // Only the first response, or a refresh, reads the channel object;
                            // later pages reuse the existing adapter and header.
                            if(recyclerView.getAdapter()==null || isRefresh) {
                                Channel channel = gson.fromJson(
                                        response.getJSONObject("channel").toString(),
                                        Channel.class);

                                prepChannelHeader(channel);

                                // The adapter starts empty, and the page's flaps are added just
                                // below, the same way as for later pages.
                                mAdapter = new ChannelFlapsAdapter(
                                        ChannelActivityFlipper.this, new ArrayList<Flap>(), channel.channel_type, header, channel.view_type);
                                recyclerView.setAdapter(mAdapter);
                            }

                            Log.i("Channel Flap", "Size is:" + data);

                            // Appends this page's flaps after any already shown.
                            mAdapter.addFromJson(data);
                            mAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Outside the try, so the dialog closes whether or not parsing succeeded.
                        progress.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Flap Fragment", "Error: " + error.getMessage() + error.toString());

                progress.dismiss();
                // Any request error, for the first page or a later one, closes the screen.
                finish();
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries the shared headers from Common.
                return Common.getHeaders();
            }

        };

        // Uses Common's short retry policy; the tag lets queued requests for this screen be
        // identified by name.
        jsonObjReq.setRetryPolicy(Common.getRetryPolicyShort());
        // Adding request to request queue
        Common.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        boolean result = false;
        switch (menuItem.getItemId()) {

            case android.R.id.home:
                // The home arrow behaves like the back button, which here only defers to the
                // default.
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }

        return result;
    }

    // Makes the text before the last '#' bold and 1.28 times larger, changing the passed string in
    // place and returning it.
    public static Spannable getSliderText(SpannableString spannableString) {

        // For "Title #tag", the last '#' is at 6, so length is 5 and the spans cover "Title",
        // leaving out the space before the tag.
        int length = spannableString.toString().lastIndexOf("#") - 1;

        // With no '#' (lastIndexOf gives -1, so length is -2), or with '#' at index 0 or 1, the
        // spans cover the whole string.
        if (length <= 0) {
            length = spannableString.length();
        }
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(span, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        RelativeSizeSpan span1 = new RelativeSizeSpan(1.28f);

        spannableString.setSpan(span1, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }


}
