/*
 * Feeds a RecyclerView with Flap rows from a Realm-backed base adapter, optionally preceded by one
 * header view that shifts every adapter position by one. onBindViewHolder fills each row, wires a
 * voting RadioGroup, opens detail and share screens on taps, and shows a report/share dialog from
 * the overflow button. Votes are written to the Realm object inside a transaction and posted to
 * the server through postVote on the shared Volley queue. getItemCount and getItemViewType reserve
 * position 0 for the header, so every item lookup subtracts one when a header exists.
 */
package com.melterio.app.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melterio.app.Common;
import com.melterio.app.FlapDetailsActivity;
import com.melterio.app.ImageUtils.ColorGenerator;
import com.melterio.app.R;
import com.melterio.app.ShareImageActivity;
import com.melterio.app.Utils.BitmapUtils;
import com.melterio.app.Utils.ContextMenuAdapter;
import com.melterio.app.Utils.StringUtils;
import com.melterio.app.models.Flap;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.OnItemClickListener;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import io.realm.Realm;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class HomeFragmentAdapter
        extends RealmRecyclerViewAdapter<Flap> {


    /**
     * Highest position already animated by setAnimation; starting at -1 lets position 0 animate
     * the first time it is reached.
     */
    private int lastPosition = -1;

    /**
     * Optional header shown at adapter position 0; when null, adapter positions map straight to
     * item indexes.
     */
    private View mHeaderView;
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    /**
     * Turns each parsed timestamp into relative text for its row.
     */
    PrettyTime prettyTime;
    /**
     * Used for resources, Realm instances and launching activities; the click handlers cast it to
     * Activity, so it must be one.
     */
    Context context;

    private Random r;

    /**
     * Handed to each TagLinkAsync run together with the message text.
     */
    private ColorGenerator colorGen = ColorGenerator.MATERIAL;

    public HomeFragmentAdapter(Context context, View header) {

        mHeaderView = header;
        this.context = context;
        prettyTime = new PrettyTime();
        r = new Random();
    }

    /**
     * Holds one inflated home_list_item row and forwards plain and long clicks on the whole row to
     * the ClickListener set during binding.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        public EmojiconTextView flapText;
        public TextView voteCounter, timeStamp, backflapCounter, creatorHandle;
        public LinearLayout container, linearLayoutFlapBackCounter, linkMetaContainer;
        public RadioGroup votesButtons;
        public ImageView flapImageView;
        public ImageView linkImageView;
        public TextView linkTitle, linkDesc, linkSource;
        private View btn_share_flap;
        private View btn_overflow_menu;
        public Button share;

        private ClickListener clickListener;

        public ViewHolder(View v) {

            super(v);
            flapText = (EmojiconTextView) v.findViewById(R.id.flap_text);
            voteCounter = (TextView) v.findViewById(R.id.flap_vote_counter);
            timeStamp = (TextView) v.findViewById(R.id.flap_timestamp);
            backflapCounter = (TextView) v.findViewById(R.id.flap_back_counter);
            creatorHandle = (TextView) v.findViewById(R.id.creator_handle);
            container = (LinearLayout) v.findViewById(R.id.container);
            votesButtons = (RadioGroup) v.findViewById(R.id.flap_vote_radiogroup);
            flapImageView = (ImageView) v.findViewById(R.id.flap_image);
            linkImageView = (ImageView) v.findViewById(R.id.link_thumbnail);
            linkTitle = (TextView) v.findViewById(R.id.link_title);
            linkDesc = (TextView) v.findViewById(R.id.link_description);
            linkSource = (TextView) v.findViewById(R.id.link_source);
            linkMetaContainer = (LinearLayout) v.findViewById(R.id.link_container);
            linearLayoutFlapBackCounter = (LinearLayout)v.findViewById(R.id.lin_layout_flapback_counter);

            btn_share_flap = v.findViewById(R.id.share_button);
            btn_overflow_menu = v.findViewById(R.id.btn_flap_overflow);

            // enlarge the touch area of the share button
            final View parentShareBtn = (View) btn_share_flap.getParent();
            // Posting defers the work until after layout, when getHitRect returns the button's
            // real bounds; the rect is widened 50 px to the right and registered on the parent,
            // which routes touches in that area to the button.
            parentShareBtn.post(new Runnable() {

                @Override
                public void run() {

                    final Rect rect = new Rect();
                    btn_share_flap.getHitRect(rect);
                    rect.right += 50;
                    parentShareBtn.setTouchDelegate(
                            new TouchDelegate(rect, btn_share_flap));
                }
            });

            // The holder is its own click and long-click listener; setClickListener must have run,
            // as onBindViewHolder does, before any tap, since both handlers call clickListener
            // directly.
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        /* interface to handle touches on different views of the ViewHolder */
        public interface ClickListener {
            /**
             * position is the holder's adapter position, which counts the header slot when one
             * exists.
             */
            public void onClick(View v, int position, boolean isLongClick);
        }

        public void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            clickListener.onClick(v, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no plain click follows it.
            clickListener.onClick(v, getPosition(), true);
            return true;
        }

    }

    /**
     * The header type with a non-null header reuses the single header view; anything else,
     * including position 0 when no header is set, inflates a new home_list_item row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType==VIEW_TYPE_HEADER && mHeaderView != null) {

            holder = new HeaderViewHolder(mHeaderView);
        }
        else {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_list_item, parent, false);
            holder =  new ViewHolder(v);
        }
        return holder;

    }

    /**
     * Only item rows are bound; HeaderViewHolder instances pass through untouched.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

        if (holder instanceof ViewHolder) {

            final int finalPosition;

            final ViewHolder hold = (ViewHolder)holder;

            int position;

            // With a header, adapter position 3 maps to item 2; finalPosition keeps the same index
            // for the click handlers below.
            if(mHeaderView != null){
                finalPosition = pos - 1;
                position = pos - 1;
            }else{
                position = pos;

                finalPosition = pos;
            }
            Flap flap = getItem(position);
            // The shown count is the server total plus the user's own vote, e.g. 10 votes with a
            // user vote of 1 shows 11.
            hold.voteCounter.setText(String.valueOf(flap.getVotes() + flap.getUser_vote()));
            hold.backflapCounter.setText(String.valueOf(flap.getBack_flaps()));
            // Detaches the previous listener before check() or clearCheck() so that restoring the
            // saved vote on a recycled row does not reach getVotingListener and post a vote.
            hold.votesButtons.setOnCheckedChangeListener(null);
            hold.flapText.setText(flap.getMessage());

            new StringUtils.TagLinkAsync(hold.flapText, flap.getMessage(), context, true, colorGen).execute();

            // Maps the stored vote -1, 1 and 0 to radioFemale, radioMale and no selection.
            switch (flap.getUser_vote()){
                case -1:
                    hold.votesButtons.check(R.id.radioFemale);
                    break;
                case 1:
                    hold.votesButtons.check(R.id.radioMale);
                    break;
                case 0:
                    hold.votesButtons.clearCheck();
                    break;
            }
            // Attached only after the saved state is restored, so only user taps reach it.
            hold.votesButtons.setOnCheckedChangeListener(getVotingListener(position, hold.voteCounter));

            hold.creatorHandle.setText(flap.getCreator());


            // Joda's ISO parser reads the stored timestamp string and throws on one it cannot
            // parse; PrettyTime then renders the result relative to now.
            DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();
            Calendar dateTime = parser.parseDateTime(flap.getTimestamp()).toCalendar(Locale.ENGLISH);

            hold.timeStamp.setText(prettyTime.format(dateTime));

            // The handler ignores its pos argument and reads the item at finalPosition captured
            // for this bind; long clicks do nothing here.
            hold.setClickListener(new ViewHolder.ClickListener(){

                @Override
                public void onClick(View v, int pos, boolean isLongClick) {

                    if (!isLongClick){
                        //start another activity

                        Intent myIntent = new Intent(context, FlapDetailsActivity.class);
                        //pass a lot of params first a flap_id
                        myIntent.putExtra("flap_id", getItem(finalPosition).getFlap_id());
                        // The details screen is opened for result with request code 500 from the
                        // hosting Activity.
                        myIntent.putExtra("isMutable", true);
                        myIntent.putExtra("place_id", getItem(finalPosition).getPlace_id());
                        myIntent.putExtra("nestName", Common.getPlaceName());
                        ((Activity) context).startActivityForResult(myIntent, 500);

                    }
                }
            });

            // Resets the image to the placeholder first so a recycled row does not show the
            // previous flap's picture while downloadImageOrNot runs.
            hold.flapImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.image_container));
            BitmapUtils.downloadImageOrNot(flap.getImage_url(), hold.flapImageView, context, flap.getNest_name_short(),false);

            //check if flap has a link in it
            StringUtils.showLinkBoxOrNot(context, flap.getLink_meta(), hold.linkMetaContainer,
                    hold.linkImageView, hold.linkTitle, hold.linkDesc, hold.linkSource);
            //check if the flap has backFlaps or not
            if (flap.getBack_flaps() == 0){
                // GONE removes the counter's space from the layout; both branches are needed
                // because rows are recycled.
                hold.linearLayoutFlapBackCounter.setVisibility(View.GONE);
            }else hold.linearLayoutFlapBackCounter.setVisibility(View.VISIBLE);

            //set appropriate listeners
            hold.btn_overflow_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Passes the item index without the header offset, which showLongHoldMenu uses
                    // with getItem.
                    showLongHoldMenu(view, getItem(finalPosition).getFlap_id(), finalPosition);
                }
            });

            hold.btn_share_flap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //show the ShareImageActivity with the flap text and image

                    Intent sharingIntent = new Intent(context, ShareImageActivity.class);
                    sharingIntent.putExtra("message", getItem(finalPosition).getMessage());
                    // The image URL extra is added only when flapHasImage accepts it, so
                    // ShareImageActivity can also receive text alone.
                    if (BitmapUtils.flapHasImage(getItem(finalPosition).getImage_url())){
                        sharingIntent.putExtra("image_url", getItem(finalPosition).getImage_url());
                    }
                    context.startActivity(sharingIntent);
                }
            });

        }
    }

    /**
     * The order of titles and icons fixes the click positions: 0 for Report and 1 for Share Link,
     * shown in a centered two-column grid.
     */
    private void showLongHoldMenu(View flapView, final int flap_id, final int flapPosition){

        String[] titles = {"Report", "Share Link"};
        final ContextMenuAdapter adapter =
                new ContextMenuAdapter(context, true, titles, new int[]{R.drawable.ic_flag,
                                        R.drawable.ic_hyperlink});

        final DialogPlus dialog = DialogPlus.newDialog(context)
                .setAdapter(adapter)
                .setContentHolder(new GridHolder(2))
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {


                            // The tapped position, flap id, message, report path, flap URL and
                            // image URL all go to ShareBitmapAsync, which decides what that
                            // position does; the dialog closes right after it starts.
                            new BitmapUtils.ShareBitmapAsync(context, position, flap_id,
                                    getItem(flapPosition).getMessage(), "/report/flap/",
                                    getItem(flapPosition).getFlap_url(),
                                    getItem(flapPosition).getImage_url()).execute();
                        dialog.dismiss();
                    }
                })
                .setExpanded(false)
                .setGravity(Gravity.CENTER)
                .setHeader(R.layout.alert_dialog_header)
                .create();


        dialog.show();
    }

    /**
     * Builds the listener for one row; position is the item index without the header offset.
     */
    private RadioGroup.OnCheckedChangeListener getVotingListener(final int position, final TextView counter) {

        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                //store the user's vote locally and send it to the server
                Realm realm = Realm.getInstance(context);
                realm.beginTransaction();
                switch (checkedId) {
                    case R.id.radioMale:
                        getItem(position).setUser_vote(1);
                        postVote(1, getItem(position).getFlap_id());
                        break;
                    case R.id.radioFemale:
                        getItem(position).setUser_vote(-1);
                        postVote(-1, getItem(position).getFlap_id());
                        break;
                    // clearCheck reports checkedId -1, which lands here and records a neutral vote
                    // of 0.
                    default:
                        getItem(position).setUser_vote(0);
                        postVote(0, getItem(position).getFlap_id());
                        break;
                }
                realm.commitTransaction();
                realm.close();

                // Recomputes the counter from the stored vote, e.g. 10 votes with the user vote
                // going from 1 to -1 changes the text from 11 to 9.
                int votes = getItem(position).getVotes();
                counter.setText(String.valueOf(getItem(position).getUser_vote() + votes));
            }
        };
    }

    /**
     * Sends {"flap_id", "vote"} as a POST to the server's /vote/flap/ path without waiting; the
     * local vote is already committed whatever the response.
     */
    private void postVote(int vote, int flapId) {

        String TAG = "New Vote";
        JSONObject voteJson = new JSONObject();
        try {
            voteJson.put("flap_id", flapId).put("vote", vote);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Vote Sending", voteJson.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Common.getServerUrl() + "/vote/flap/", voteJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Vote Sent", response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("Vote Sent", "Error: " + error.getMessage() + error.toString());
                        // Failures are logged and handed to Common.handleVolleyError with the
                        // adapter's context.
                        Common.handleVolleyError(error, context);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every vote request carries the headers from Common.getHeaders().
                return Common.getHeaders();
            }
        };

        // 30-second timeout, up to 3 retries, and a backoff multiplier of 1.0, so each retry keeps
        // the same timeout.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        // Tagged "New Vote" in the app-wide request queue.
        Common.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is reported as the header type even without a header view; onCreateViewHolder
        // then inflates a normal row for it.
        return (position==0) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }


    @Override
    public int getItemCount() {
        // Adds one slot for the header, e.g. 5 flaps plus a header gives 6.
        return (mHeaderView == null) ? getItemCountRealm() : getItemCountRealm()+1;
    }

    public int getItemCountRealm() {

        // Reports 0 while no Realm adapter is set, so the list shows nothing.
        return (getRealmAdapter() != null) ? getRealmAdapter().getCount() : 0;
    }


    public void notifyRealmDataChanged(){

       // Requires the Realm adapter to be set; it notifies that adapter, not this RecyclerView
       // adapter.
       getRealmAdapter().notifyDataSetChanged();
    }

    /*****************
     * Animations
     ************************/

    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            // Slides each newly reached row in from the bottom; scrolling back to rows already
            // seen does not replay it.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Wraps the caller-supplied header view as is; it is never rebound.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

}
