/*
 * Shows one channel: a header with its name, images and follow button, above a paged list of its
 * flaps fetched by POST from the server in "recent" or "hot" order. onCreate reads the channel id
 * and title from a normal intent or a deep link, builds the views and asks for the first page
 * through getFlaps. The first response, and every refresh or order change, builds the header and a
 * new adapter; later pages are appended to the same adapter. currentPage, remainingFlaps and
 * mAdapter are shared by the refresh, load-more, order and network listeners. While the list
 * scrolls, the toolbar fades, the channel image moves at half speed and the order bar and add
 * button slide away or back; flaps posted elsewhere arrive through EventBus and may be added to
 * the list.
 */
package com.melterio.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melterio.app.Adapter.ChannelFlapsAdapter;
import com.melterio.app.AsyncTasks.MiscellaneousTasks;
import com.melterio.app.Events.FlapPosted;
import com.melterio.app.Utils.BitmapUtils;
import com.melterio.app.Utils.HidingScrollListener;
import com.melterio.app.models.Channel;
import com.melterio.app.models.Flap;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.melnykov.fab.FloatingActionButton;

import de.greenrobot.event.EventBus;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Each pattern's {id} and {title} placeholders reach the activity as string extras, which onCreate
 * reads when the deep-link flag extra is set.
 */
@DeepLink({"melterio://social.example/channel/{id}/{title}", "http://social.example/channel/{id}/{title}",
        "http://www.social.example/channel/{id}/{title}"})
public class ChannelActivity extends AppCompatActivity {

    public static String nestName;
    private Toolbar toolbar;
    // Background of the toolbar; onScrolled changes only its alpha, so the toolbar fades without
    // its colour being replaced.
    private ColorDrawable mActionBarDrawable;
    private FloatingActionButton fabAddFlap;
    private String title;
    private int channelId;
    private LinearLayout emptyLayout;
    private AppBarLayout appBarLayout;


    private SegmentedGroup segmentedButtons;

    private SuperRecyclerView recyclerView;
    // Inflated once in onCreate and handed to every adapter built later, so the channel info,
    // follow button and empty message live inside the list and scroll with it.
    private View header;
    private ChannelFlapsAdapter mAdapter;
    // Page sent with the next request: it starts at 1, goes up by one after each successful
    // response and is reset to 1 on a pull-to-refresh or an order change.
    private int currentPage = 1;
    private int lastPage = -1;

    // Count from the last response's "total_remaining"; load-more asks the server again only while
    // it is at least 1.
    private int remainingFlaps;
    // Place id that a flap from an EventBus post must carry to be added to this list.
    private String CHANNEL_PLACE_ID = "JQFbjLIkLsMXrYVQXXNl";
    // Set only when a response fills the header; the scroll listener moves it for the parallax
    // effect.
    private ImageView imgChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the opening slide applies to this screen.
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Lato-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_channel);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        fabAddFlap = (FloatingActionButton) findViewById(R.id.fab_add_flap);
        // The add button opens the post screen with the channel post endpoint, a title and the
        // channel id; it stays hidden until a response shows that the channel type allows posting.
        fabAddFlap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newFlapIntent = new Intent(ChannelActivity.this, NewPostAcitvity.class);
                newFlapIntent.putExtra("post_url", "/channel/post/");
                newFlapIntent.putExtra("title", "Channel: " + title);
                newFlapIntent.putExtra("channel_id", channelId);
                startActivity(newFlapIntent);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Registered before any request is sent, so posts made while the first page loads still
        // reach onEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // Deep links carry the id as a path string, which is parsed here; a non-numeric id closes
        // the screen. A normal launch without "channel_id" falls back to 0.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {

            Bundle parameters = getIntent().getExtras();

            try {
                channelId = Integer.parseInt(parameters.getString("id"));
            } catch (NumberFormatException e) {
                finish();
                return;
            }
            title = parameters.getString("title");
        } else {
            title = getIntent().getStringExtra("title");
            channelId = getIntent().getIntExtra("channel_id", 0);

        }
        Log.i("Channel Detials", title + ":" + String.valueOf(channelId));
        getSupportActionBar().setSubtitle(title);
        getSupportActionBar().setTitle("Channel");
        recyclerView = (SuperRecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Inflated against the list for its layout params but not attached to it; the adapter
        // places it in the list.
        header = getLayoutInflater().inflate(R.layout.channel_header, recyclerView, false);

        segmentedButtons = (SegmentedGroup) findViewById(R.id.segmented_button);

        emptyLayout = (LinearLayout) header.findViewById(R.id.lin_layout_empty_list);
        setEmptyView();


        // Both buttons start the same reload; the order actually sent comes from getOrderMode
        // reading the checked button. Passing true rebuilds the adapter so old items from the
        // other order are dropped.
        segmentedButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                currentPage = 1;
                recyclerView.showProgress();
                switch (segmentedButtons.getCheckedRadioButtonId()) {
                    case R.id.button21:
                        getFlaps(-1, true);
                        break;
                    case R.id.button22:
                        getFlaps(-1, true);
                        break;
                }

            }
        });


        // Hidden until the first response gives the channel type.
        fabAddFlap.hide();
        mActionBarDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.primary));
        toolbar.setBackgroundDrawable(mActionBarDrawable);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
        // Fully opaque at first; the first scroll event recomputes the alpha from the offset.
        mActionBarDrawable.setAlpha(0xff);
        setRecycleViewOperators();
        // First load: lastFlapId is -1 and isRefresh false, but the adapter is still built because
        // the list has none yet.
        getFlaps(-1, false);
        // Sends an analytics event with the category "Channel" and the channel title as the
        // action.
        Tracker mTracker = Common.getGATracker();
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Channel").setAction(title).build());

    }

    private void setEmptyView() {
        ((TextView) emptyLayout.findViewById(R.id.emptyLayoutMessage)).setText("No flaps. \nWhy don't you get things started in this channel!");
    }

    // Runs on every first load or refresh, so the follow button gets a new listener each time. The
    // Channel object is captured by that listener, and its is_follow flag, changed in the
    // callbacks, decides whether the next tap follows or unfollows.
    private void prepChannelHeader(final Channel channel) {
        TextView channelTitle = (TextView) header.findViewById(R.id.channel_title);
        channelTitle.setText(channel.channel_name);
        TextView channelDescription = (TextView) header.findViewById(R.id.channel_description);
        channelDescription.setText(channel.channel_description);
        imgChannel = (ImageView) header.findViewById(R.id.channel_image);
        ImageView imgIconImage = (ImageView) header.findViewById(R.id.icon_channel);
        BitmapUtils.downloadImageOrNot(channel.channel_icon_url, imgIconImage, this, channel.channel_name, false);
        BitmapUtils.downloadImageOrNot(channel.channel_image_url, imgChannel, this, channel.channel_name, true);
        imgIconImage.setClickable(false);
        imgChannel.setVisibility(View.VISIBLE);
        imgIconImage.setVisibility(View.VISIBLE);
        final FancyButton followButton = (FancyButton) header.findViewById(R.id.follow_button);
        // Shows the server's follow state before any tap.
        followUnfollowButton(followButton, channel.is_follow);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A modal, non-cancelable progress dialog blocks further taps until the
                // subscription call answers.
                final SweetAlertDialog pDialog = new SweetAlertDialog(ChannelActivity.this, SweetAlertDialog.PROGRESS_TYPE);

                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                pDialog.setCancelable(false);

                // The action comes from channel.is_follow, not from the button text.
                if (channel.is_follow == true) {
                    pDialog.setTitleText("Unfollowing");
                    pDialog.show();
                    MiscellaneousTasks.subscribeChannel(ChannelActivity.this, "/channel/subscribe/", channelId, false,
                            new MiscellaneousTasks.ChannelSubscriptionCallback() {
                                @Override
                                public void onSuccess(Boolean isSubscribed) {
                                    // The button shows the isSubscribed value the callback passes,
                                    // while is_follow, which picks the next action, is set to
                                    // false here.
                                    channel.is_follow = false;
                                    pDialog.dismissWithAnimation();
                                    followUnfollowButton(followButton, isSubscribed);
                                }

                                @Override
                                public void onFailure() {
                                    // On failure only the dialog closes; the flag and the button
                                    // keep their old state, so a new tap tries the same action
                                    // again.
                                    pDialog.dismissWithAnimation();
                                }
                            });

                } else {
                    pDialog.setTitleText("Following");
                    pDialog.show();

                    MiscellaneousTasks.subscribeChannel(ChannelActivity.this, "/channel/subscribe/", channelId, true,
                            new MiscellaneousTasks.ChannelSubscriptionCallback() {
                                @Override
                                public void onSuccess(Boolean isSubscribed) {
                                    pDialog.dismissWithAnimation();
                                    channel.is_follow = true;
                                    followUnfollowButton(followButton, isSubscribed);
                                }

                                @Override
                                public void onFailure() {
                                    pDialog.dismissWithAnimation();

                                }
                            });

                }

            }
        });
    }

    // button22 maps to "hot"; button21, any other id, or no checked button gives "recent".
    private String getOrderMode() {
        String mode;
        switch (segmentedButtons.getCheckedRadioButtonId()) {
            case R.id.button22:
                mode = "hot";
                break;
            default:
                mode = "recent";
        }
        return mode;
    }

    private void setRecycleViewOperators() {
        // Pull-to-refresh starts again from page 1 and rebuilds the adapter.
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                getFlaps(-1, true);
            }
        });

        recyclerView.getSwipeToRefresh().setColorSchemeResources(R.color.refresh_color_1,
                R.color.refresh_color_3,
                R.color.refresh_color_4);
        // Load-more uses the adapter's last flap id as the cursor together with currentPage. When
        // the server reported nothing left, only the bottom spinner is hidden and no request is
        // sent.
        recyclerView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                if (remainingFlaps >= 1)
                    getFlaps(mAdapter.getLastFlap(), false);
                else
                    recyclerView.hideMoreProgress();
            }
        }, 5);
        final LinearLayout secondaryToolBarContainer = (LinearLayout) findViewById(R.id.lin_layout_segment_control);


        recyclerView.setOnScrollListener(new HidingScrollListener() {
            // Kept across scroll events so each call works from the newest computed alpha.
            int fadingAlpha = 0;

            @Override
            public void onHide() {
                // The order bar moves down by its own bottom coordinate and the add button right
                // by its right coordinate, which puts both out of view.
                secondaryToolBarContainer.animate().translationY(secondaryToolBarContainer.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
                fabAddFlap.animate().translationX(fabAddFlap.getRight()).setInterpolator(new AccelerateInterpolator()).start();

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The image moves at half the scroll distance: 200 px of scrolling shifts it 100
                // px down, so it appears to scroll slower than the list.
                int scrollY = recyclerView.computeVerticalScrollOffset();
                imgChannel.setTranslationY(scrollY * 0.5f);


                // Pull-to-refresh is enabled only within 5 px of the top, so a downward drag in
                // the middle of the list scrolls instead of refreshing.
                if (recyclerView.computeVerticalScrollOffset() <= 5)
                    ChannelActivity.this.recyclerView.getSwipeToRefresh().setEnabled(true);
                else
                    ChannelActivity.this.recyclerView.getSwipeToRefresh().setEnabled(false);
                // Example: a 600 px header with a 150 px toolbar gives 450; a 225 px offset gives
                // 0.5 + 0.3137 = 0.8137, so alpha is 207; at 450 px or more the ratio is 1.3137
                // and alpha 335, which is capped to 255 below.
                int headerHeight = header.getHeight() - toolbar.getHeight();
                // The toolbar never fades below an alpha of about 80
                float ratio = (float) Math.min(Math.max(scrollY, 0), headerHeight) / headerHeight + 0.3137255f;
                fadingAlpha = (int) (ratio * 255.0f);

                // Alpha above 255 is clamped since the ratio can exceed 1.
                if (fadingAlpha < 255)
                    mActionBarDrawable.setAlpha(fadingAlpha);
                else
                    mActionBarDrawable.setAlpha(255);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window w = getWindow();
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    // With the example alpha of 207 the status bar takes the dark primary colour;
                    // near the top, where alpha is about 80, it stays black.
                    if (fadingAlpha >= 200)
                        w.setStatusBarColor(ContextCompat.getColor(ChannelActivity.this, R.color.primary_dark));
                    else
                        w.setStatusBarColor(Color.BLACK);

                }
                // Keeps the base listener's own handling of each scroll.
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onShow() {
                // Undoes onHide by returning both views to their laid-out positions.
                secondaryToolBarContainer.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
                fabAddFlap.animate().translationX(0).setInterpolator(new DecelerateInterpolator()).start();

            }
        });


        // List content may draw into the padding area, so items scroll under the overlaid bars;
        // the refresh spinner travels from 0 to 160 px down.
        recyclerView.getRecyclerView().setClipToPadding(false);
        recyclerView.getSwipeToRefresh().setProgressViewOffset(false, 0, 160);
        recyclerView.getSwipeToRefresh().setClipToPadding(false);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    // Required for the Calligraphy default font set in onCreate to apply to this screen's views.
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Sends last_flap, channel_id, page and mode as a JSON body. lastFlapId is -1 for a first or
    // reloaded page and the adapter's last flap id for load-more; isRefresh makes the response
    // replace the adapter instead of appending.
    private void getFlaps(int lastFlapId, final Boolean isRefresh) {
        JSONObject request = new JSONObject();
        try {
            request.put("last_flap", lastFlapId).put("channel_id", channelId).put("page", currentPage).put("mode", getOrderMode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Tag used to cancel the request
        String tag_json_obj = "Channel Flaps";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Common.getServerUrl() + "/channel/flaps/", request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Stored before parsing the flaps, so a parse failure after this line
                            // still changes whether load-more will ask again.
                            remainingFlaps = response.getInt("total_remaining");

                            // Advanced only on a successful response; a failed request leaves the
                            // page number as it was.
                            currentPage += 1;
                            Gson gson = Common.getGson();
                            ArrayList<Flap> data = new ArrayList<Flap>(Arrays.asList(gson.fromJson(response.getJSONArray("flaps").toString(), Flap[].class)));
                            // The header, add button, adapter and empty message are set only here;
                            // on appended pages the empty message is not touched.
                            if ((recyclerView.getAdapter() == null) || isRefresh) {
                                Channel channel = gson.fromJson(response.getJSONObject("channel").toString(), Channel.class);
                                prepChannelHeader(channel);
                                int channelType = channel.channel_type;
                                if (channelType == ChannelFlapsAdapter.FLAP_COMMENTS || channelType == ChannelFlapsAdapter.VOTES_COMMENTS_FLAP)
                                    fabAddFlap.show();
                                // Built empty with the header and the channel's type and view
                                // type; the flaps are added just below, as on any other page.
                                mAdapter = new ChannelFlapsAdapter(ChannelActivity.this, new ArrayList<>(), channel.channel_type, header, channel.view_type);
                                recyclerView.setAdapter(mAdapter);

                                if (data.size() == 0)
                                    emptyLayout.setVisibility(View.VISIBLE);
                                else
                                    emptyLayout.setVisibility(View.GONE);
                            }
                            Log.i("Channel Flap", "Size is:" + data);
                            mAdapter.addFromJson(data);
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Both spinners are hidden whether parsing succeeded or not.
                        recyclerView.hideMoreProgress();
                        recyclerView.hideProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network error, including one during load-more or refresh, is reported
                // through Common and then closes the screen.
                Common.handleVolleyError(error, ChannelActivity.this);
                recyclerView.hideMoreProgress();
                recyclerView.hideProgress();
                VolleyLog.d("Flap Fragment", "Error: " + error.getMessage() + error.toString());
                finish();
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request carries the headers Common supplies.
                return Common.getHeaders();
            }
        };

        // Set the retry policy for this request
        jsonObjReq.setRetryPolicy(Common.getRetryPolicyShort());

        // Adding request to request queue
        Common.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    // This is called through EventBus for every posted flap while the activity lives, between
    // the register in onCreate and the unregister in onDestroy. A flap is added only when its
    // place id equals CHANNEL_PLACE_ID. Any exception while parsing or comparing is logged and
    // the flap is skipped.
    public void onEvent(FlapPosted flap) {
        try {
            Log.i("Flap Post Event", flap.getFlapJson().toString());
            Flap flap_new = Common.getGson().fromJson(flap.getFlapJson().toString(), Flap.class);

            // A flap without a place id throws here and is skipped by the catch below, like any
            // other parse error.
            if (flap_new.getPlace_id().equals(CHANNEL_PLACE_ID)) {
                mAdapter.addFromJSON(flap.getFlapJson());
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.i("Flap Post Event", "No Posts, Plainly reloading");
        }
        // This check runs even when the flap was skipped, and hides the empty message once the
        // adapter reports more than one item. Before the first page has come there is no adapter.
        if (mAdapter != null && mAdapter.getItemCount() > 1)
            emptyLayout.setVisibility(View.GONE);

    }

    @Override
    protected void onDestroy() {
        // Unregistered before the activity goes away so EventBus stops calling onEvent on a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Static so other screens can reuse it: true gives a green "Following" button with white text
    // and icon, false a white "Follow" button with dark grey text and icon.
    public static void followUnfollowButton(FancyButton followButton, boolean status) {

        if (status == true) {
            followButton.setText("Following");
            followButton.setBackgroundColor(Color.parseColor("#388E3C"));
            followButton.setIconResource("\uF00C");
            followButton.setTextColor(Color.parseColor("#ffffff"));
            followButton.setIconColor(Color.parseColor("#ffffff"));
        } else {
            followButton.setText("Follow");
            followButton.setBackgroundColor(Color.parseColor("#ffffff"));
            followButton.setIconResource("\uF09E");
            followButton.setTextColor(Color.parseColor("#414141"));
            followButton.setIconColor(Color.parseColor("#414141"));
        }
    }


}
