/*
 * Screen that fetches the active channels from the server and shows them in a grid where each tile
 * can be followed, unfollowed or opened. onCreate binds the views and requests the list at once.
 * The response is parsed with Gson into Channel objects and handed to ChannelAdapter, and then the
 * progress bar is hidden and the add-channel button shown. Follow taps flip the local
 * Channel.is_follow flag and the button immediately, then send a subscription request with no
 * callback. A tile tap clears that channel's first-click flag in Common and opens ChannelActivity
 * for a result.
 */
package com.melterio.app.Channels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melterio.app.AsyncTasks.MiscellaneousTasks;
import com.melterio.app.ChannelActivity;
import com.melterio.app.Common;
import com.melterio.app.ImageUtils.CircularImageView;
import com.melterio.app.ImageUtils.ColorGenerator;
import com.melterio.app.R;
import com.melterio.app.SlidingTab.ExpandableHeightGridView;
import com.melterio.app.Utils.Boast;
import com.melterio.app.Utils.ShareUtils;
import com.melterio.app.models.Channel;

import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AllChannels extends AppCompatActivity {
    /**
     * Visible while the list loads and hidden once the grid has an adapter.
     */
    private ProgressBar progress;
    /**
     * Made visible only after a successful load, then passed to ShareUtils.addChannelGrowthHack
     * along with the server's is_god flag.
     */
    private FancyButton addChannel;
    private ExpandableHeightGridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // animation
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setContentView(R.layout.activity_all_channels);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setSubtitle("All Channels");
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        gridView = (ExpandableHeightGridView) findViewById(R.id.channel_grid);
        gridView.setExpanded(true);
        addChannel = (FancyButton) findViewById(R.id.btn_add_channel);

        progress = (ProgressBar) findViewById(R.id.progress_gif_item);
        // The list is requested in every onCreate, so a recreated activity fetches it again.
        getActiveChannelList();
    }

    private void getActiveChannelList() {
        String tag_json_obj = "All Channels";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Common.getServerUrl() + "/channel/all/",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The "channels" array is turned back into text so Gson can map it to
                    // Channel[]. A missing "channels" key throws a JSONException, which is handled
                    // below.
                    Channel[] channels = Common.getGson().fromJson(response.getJSONArray("channels").toString(), Channel[].class);
                    // A new adapter is built for each response. It holds the same array, so follow
                    // changes live in these Channel objects.
                    ChannelAdapter modeAdapter = new ChannelAdapter(AllChannels.this, channels);
                    gridView.setAdapter(modeAdapter);
                    gridView.setClickable(true);
                    progress.setVisibility(View.INVISIBLE);
                    addChannel.setVisibility(View.VISIBLE);
                    // is_god is read after the grid is shown. A response without it fills the
                    // grid, and then the JSONException sends the user back.
                    ShareUtils.addChannelGrowthHack(response.getBoolean("is_god"),AllChannels.this,addChannel);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a JSON error the screen is left instead of staying on a half-loaded grid.
                    onBackPressed();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Review", "Error: " + error.getMessage() + error.toString());
                Boast.makeText(AllChannels.this, "Connection error. Please try again later.", Toast.LENGTH_LONG).show();
                // On a network error the toast is shown first, then the screen closes.
                onBackPressed();
            }
        }) {
            /**
             * Passing some request headers * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Common.getHeaders();
            }
        };

        Common.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // toolbar home button
        if (item.getItemId() == android.R.id.home) {

            // The toolbar's up arrow behaves exactly like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Binds each Channel to a grid tile with a title, image, unread dot and follow button. Follow
     * taps change the shared Channel objects, so the state survives row recycling within this
     * adapter.
     */
    public static class ChannelAdapter extends ArrayAdapter<Channel> {
        ColorGenerator generator = ColorGenerator.MATERIAL;

        /**
         * Cached on each row view through setTag, so a recycled row skips findViewById. It also
         * keeps the row's current Glide target so a stale image load can be cancelled.
         */
        static class ViewHolder {
            private TextView title;
            private TextView isRead;
            private CircularImageView img;
            private FancyButton followButton;
            private SimpleTarget<Bitmap> target;
        }

        private final Channel[] channels;
        /**
         * Must be an Activity. The constructor and the tile click both cast it, and any other
         * Context throws ClassCastException.
         */
        private final Context context;
        private final LayoutInflater inflater;
        private final int size;

        public ChannelAdapter(Context context, Channel[] channels) {
            // Passes -1 as the layout because getView inflates its own layout and never uses
            // ArrayAdapter's default view creation.
            super(context, -1, channels);
            this.context = context;
            this.channels = channels;
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            // One third of the screen width in whole pixels. For example, 1080 px gives 360, and
            // 1000 px gives 333 after integer division.
            size = dm.widthPixels / 3;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holderRef;
            if (convertView == null) {
                holderRef = new ViewHolder();
                // Inflated against parent for correct layout params but not attached, because the
                // grid attaches the row itself.
                convertView = inflater.inflate(R.layout.channel_grid_item_detail,
                        parent, false);
                holderRef.title =
                        (TextView) convertView.findViewById(R.id.title);
                holderRef.isRead = (TextView) convertView.findViewById(R.id.read_dot_channel);
                holderRef.img = (CircularImageView) convertView.findViewById(R.id.item_channel_discover_image);
                holderRef.followButton = (FancyButton) convertView.findViewById(R.id.btn_follow_channel);

                convertView.setTag(holderRef);
            } else {
                holderRef = (ViewHolder) convertView.getTag();
            }
            // The button is restyled from the model on every bind, so a recycled row never keeps
            // the previous channel's follow state.
            followUnfollowButton(holderRef.followButton, channels[position].is_follow);
            // A new listener replaces the old one on each bind. It captures this bind's position
            // and holder, so it always acts on the channel now shown.
            holderRef.followButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The update is optimistic: the model and button change before the request.
                    // With a null callback, a failed request shows only the connection-error
                    // toast.
                    if (channels[position].is_follow) {
                        followUnfollowButton(holderRef.followButton, false);
                        channels[position].is_follow = false;
                        MiscellaneousTasks.subscribeChannel(context, "/channel/subscribe/", channels[position].pk,false,null);

                    } else {
                        // Here the model is set before the button. The order does not matter
                        // because the button takes the value directly.
                        channels[position].is_follow = true;
                        followUnfollowButton(holderRef.followButton, true);
                        MiscellaneousTasks.subscribeChannel(context, "/channel/subscribe/", channels[position].pk,true,null);
                    }
                }
            });
            holderRef.title.setText(channels[position].channel_name);

            String image_url = channels[position].channel_image_url;
            // A recycled row drops the previous channel's picture and cancels its pending load.
            if (holderRef.target != null)
                Glide.clear(holderRef.target);
            // Cleared before any new load, so rows without a usable URL show no image.
            holderRef.img.setImageDrawable(null);
            // Skips null, empty and the literal text "null"; those rows show no picture.
            if (image_url != null && !TextUtils.isEmpty(image_url) && !TextUtils.equals(image_url, "null")) {
                // Loaded asynchronously as a 200x200 px center-cropped bitmap.
                holderRef.target = Glide
                        .with(context)
                        .load(image_url)
                        .asBitmap()
                        .centerCrop()
                        .into(new SimpleTarget<Bitmap>(200, 200) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                // As an ARGB int, 0 has alpha 0, so the image background becomes
                                // fully transparent behind the bitmap.
                                int blackRgb = 0;
                                holderRef.img.setBackgroundColor(blackRgb);

                                //set the bitmap to the image view
                                holderRef.img.setImageBitmap(resource);

                            }
                        });
            }
            // A tile tap marks the channel as seen and opens it.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("Channels", channels[position].channel_name);
                    // The key is "channel_id_" plus pk, so pk 42 gives "channel_id_42". Setting it
                    // to false keeps the dot hidden on every later bind.
                    Common.setFirstClick("channel_id_" + String.valueOf(channels[position].pk), false);
                    // Hidden immediately, because the grid does not rebind this row after the tap.
                    holderRef.isRead.setVisibility(View.GONE);
                    // ChannelActivity receives the channel's name, type and pk as the extras
                    // "title", "type" and "channel_id".
                    Intent myIntent = new Intent(context, ChannelActivity.class);
                    myIntent.putExtra("title", channels[position].channel_name);
                    myIntent.putExtra("type", channels[position].channel_type);
                    myIntent.putExtra("channel_id", channels[position].pk);
                    ((Activity) context).startActivityForResult(myIntent, 500);


                }
            });

            // This must use the same key format as the click handler.
            if (Common.getFirstClick("channel_id_" + String.valueOf(channels[position].pk))) {
                // The unread dot shows for as long as Common reports the channel's first-click
                // flag as true, which stops once the tile is tapped.
                holderRef.isRead.setVisibility(View.VISIBLE);
            } else {
                holderRef.isRead.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * "Following" is drawn filled in the primary color with white text and icon. "Follow" is
         * drawn on a transparent background with primary-colored text and icon. Each state uses
         * its own icon-font glyph.
         */
        private void followUnfollowButton(FancyButton followButton, boolean is_follow) {

            if (is_follow) {
                followButton.setText("Following");
                followButton.setBackgroundColor(context.getResources().getColor(R.color.primary));
                followButton.setIconResource("\uf00c");
                followButton.setTextColor(context.getResources().getColor(R.color.white));
                followButton.setIconColor(context.getResources().getColor(R.color.white));

            } else {
                followButton.setText("Follow");
                followButton.setBackgroundColor(context.getResources().getColor(R.color.float_transparent));
                followButton.setIconResource("\uf09e");
                followButton.setTextColor(context.getResources().getColor(R.color.primary));
                followButton.setIconColor(context.getResources().getColor(R.color.primary));


            }
        }
    }
}
