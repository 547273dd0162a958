/*
 * Binds a list of Flap posts into a RecyclerView, with an optional header view as the first row.
 * Each row shows the message with tags linked in the background, the vote count, the creator, a
 * relative time, an optional image and a link preview. The row layout is picked once per adapter
 * from the view type passed in. When a header exists, every row position is one past its list
 * index, and getItem applies that offset for all lookups. Voting in a row updates the Flap in
 * memory and posts the vote with Volley; tapping a row saves the flap in Realm and opens its
 * details screen, except on VOTES channels.
 */
package com.melterio.app.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.melterio.app.ChannelActivityFlipper;
import com.melterio.app.Common;
import com.melterio.app.FlapDetailsActivity;
import com.melterio.app.ImageUtils.ColorGenerator;
import com.melterio.app.R;
import com.melterio.app.ShareImageActivity;
import com.melterio.app.Utils.BitmapUtils;
import com.melterio.app.Utils.Boast;
import com.melterio.app.Utils.ContextMenuAdapter;
import com.melterio.app.Utils.StringUtils;
import com.melterio.app.models.Flap;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.OnItemClickListener;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class ChannelFlapsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Channel kinds compared against channelType; only VOTES changes behaviour here, blocking
     * flap-backs and also feeding tagged text to the slider.
     */
    public static int VOTES_COMMENTS_FLAP = 0;
    public static int VOTES_COMMENTS = 1;
    public static int VOTES = 2;
    public static int FLAP_COMMENTS = 3;
    /**
     * Row kinds returned by getItemViewType; these are separate from the layout kinds below, which
     * are compared against the constructor's view_type.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_REGULAR = 0;
    private static final int VIEW_TYPE_BIG_IMAGE = 1;
    private final View header;
    /**
     * Compared with VOTES on each bind and on each row tap.
     */
    private final int channelType;
    /**
     * Selects news_list_item when equal to VIEW_TYPE_BIG_IMAGE, otherwise home_list_item, for
     * every item row.
     */
    private final int viewType;
    Context mContext;
    PrettyTime prettyTime;
    /**
     * The constructor keeps the caller's list itself, so addFromJson appends to that shared list;
     * addFromJSON swaps in a new list, after which the caller's list is no longer used.
     */
    private ArrayList<Flap> data;
    private final LayoutInflater inflater;
    private int lastPosition = -1;
    /**
     * Handed to each TagLinkAsync call when tag links are built.
     */
    private ColorGenerator colorGen = ColorGenerator.MATERIAL;

    public ChannelFlapsAdapter(Context mcontext, ArrayList<Flap> data, int type, View header, int view_type)
    {
        this.mContext = mcontext;
        this.data = data;
        this.inflater = LayoutInflater.from(this.mContext);
        this.prettyTime = new PrettyTime();
        this.channelType = type;
        this.header = header;
        this.viewType = view_type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemViewType) {
        RecyclerView.ViewHolder holder;

            // getItemViewType reports the header type for position 0 even when header is null, so
            // the null check makes that first row fall back to an item layout.
            if (itemViewType == VIEW_TYPE_HEADER && header != null) {
                holder = new HeaderViewHolder(header);
            } else {

                View v;
                if (this.viewType == VIEW_TYPE_BIG_IMAGE) {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item, parent, false);
                } else {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_item, parent, false);
                }
                holder = new ViewHolder(v);
            }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            if (holder instanceof ViewHolder) {
                final ViewHolder hold = (ViewHolder) holder;
                final Flap flap = getItem(position);

                // The shown count is the server count plus the user's own vote, e.g. 10 votes with
                // user_vote -1 shows 9.
                hold.voteCounter.setText(String.valueOf(flap.getVotes() + flap.getUser_vote()));
                hold.backflapCounter.setText(String.valueOf(flap.getBack_flaps()));
                // Removing the listener first keeps the check and clearCheck calls below from
                // firing the voting listener and posting a vote while a recycled row is only being
                // refilled.
                hold.votesButtons.setOnCheckedChangeListener(null);

                hold.flapText.setText(flap.getMessage());
                // Both branches link tags in the background; on VOTES channels the finished text
                // is also passed to ChannelActivityFlipper before the default post-execute step
                // runs.
                if (channelType == VOTES) {

                    new StringUtils.TagLinkAsync(hold.flapText, flap.getMessage(), mContext, true, colorGen) {
                        @Override
                        protected void onPostExecute(SpannableString spannable) {
                            ChannelActivityFlipper.getSliderText(spannable);
                            super.onPostExecute(spannable);
                        }
                    }.execute();


                } else {

                    new StringUtils.TagLinkAsync(hold.flapText, flap.getMessage(), mContext, true, colorGen).execute();
                }

                // Only -1, 0 and 1 are handled; any other stored vote leaves the radio group as it
                // was.
                switch (flap.getUser_vote()) {
                    case -1:
                        hold.votesButtons.check(R.id.radioFemale);
                        break;
                    case 0:
                        hold.votesButtons.clearCheck();
                        break;
                    case 1:
                        hold.votesButtons.check(R.id.radioMale);
                        break;
                }


                // Reattached only after the radio state matches the model, so from here on only
                // user taps cause a vote.
                hold.votesButtons.setOnCheckedChangeListener(getVotingListener(position, hold.voteCounter));

                hold.creatorHandle.setText(flap.getCreator());

                DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();

                // Parses an ISO 8601 timestamp string, then PrettyTime turns it into text relative
                // to now.
                Calendar dateTime = parser.parseDateTime(flap.getTimestamp()).toCalendar(Locale.ENGLISH);

                hold.timeStamp.setText(prettyTime.format(dateTime));

                hold.setClickListener(new ChannelFlapsAdapter.ViewHolder.ClickListener() {
                    @Override
                    public void onClick(View v, int pos, boolean isLongClick) {

                        // Long clicks reach this listener too but do nothing here.
                        if (!isLongClick) {
                            if (channelType == VOTES) {

                                Boast.makeText(mContext, "Flap-backs not allowed on this channel.").show();
                            } else {
                                // The flap is saved or updated inside one transaction and the
                                // Realm closed before the details screen starts.
                                Realm realm = Realm.getInstance(mContext);

                                realm.beginTransaction();

                                realm.copyToRealmOrUpdate(flap);
                                realm.commitTransaction();
                                realm.close();


                                // Extras use the position captured at bind time; mContext must be
                                // an Activity, since it is cast to start the details screen for
                                // result code 500.
                                Intent myIntent = new Intent(mContext, FlapDetailsActivity.class);

                                myIntent.putExtra("flap_id", getItem(position).getFlap_id());

                                myIntent.putExtra("isMutable", true);
                                myIntent.putExtra("place_id", getItem(position).getPlace_id());
                                myIntent.putExtra("nestName", Common.getPlaceName());

                                ((Activity) mContext).startActivityForResult(myIntent, 500);
                            }
                        }
                    }
                });


                // The placeholder is set first so that a recycled row does not show the previous
                // flap's image while the new one loads.
                hold.flapImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_container));
                BitmapUtils.downloadImageOrNot(flap.getImage_url(), hold.flapImageView, mContext, flap.getNest_name_short(), true);

                StringUtils.showLinkBoxOrNot(mContext, flap.getLink_meta(), hold.linkMetaContainer, hold.linkImageView, hold.linkTitle, hold.linkDesc, hold.linkSource);

                // The flap-back counter is shown only when there is at least one flap-back.
                if (flap.getBack_flaps() == 0) {
                    hold.linearLayoutFlapBackCounter.setVisibility(View.GONE);
                } else {
                    hold.linearLayoutFlapBackCounter.setVisibility(View.VISIBLE);
                }


                // Passes the flap id and bound adapter position, which showLongHoldMenu turns back
                // into a list item through getItem.
                hold.btn_overflow_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLongHoldMenu(view, flap.getFlap_id(), position);
                    }
                });

                hold.btn_share_flap.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        Intent sharingIntent = new Intent(mContext, ShareImageActivity.class);

                        sharingIntent.putExtra("message", flap.getMessage());

                        // image_url is added only when the flap has an image, so the share screen
                        // gets just the message otherwise.
                        if (BitmapUtils.flapHasImage(flap.getImage_url())) {
                            sharingIntent.putExtra("image_url", flap.getImage_url());
                        }

                        mContext.startActivity(sharingIntent);
                    }
                });
            }



    }

    private void showLongHoldMenu(View flapView, final int flap_id, final int flapPosition) {
        // Titles and icons are paired by index, and GridHolder(2) lays the two choices out in two
        // columns.
        final String[] titles = {"Report", "Share Link"};

        final ContextMenuAdapter adapter = new ContextMenuAdapter(mContext, true, titles, new int[]{R.drawable.ic_flag, R.drawable.ic_hyperlink});

        final com.orhanobut.dialogplus.DialogPlus dialog = com.orhanobut.dialogplus.DialogPlus.newDialog(mContext)
                .setAdapter(adapter)
                .setContentHolder(new GridHolder(2))
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(com.orhanobut.dialogplus.DialogPlus dialog, Object item, View view, int position) {

                        // The dialog position picks the action in titles order: 0 is Report, 1 is
                        // Share Link. flapPosition is an adapter position, so getItem applies the
                        // header offset.
                        new BitmapUtils.ShareBitmapAsync(mContext, position, flap_id, getItem(flapPosition).getMessage(), "/report/flap/", getItem(flapPosition).getFlap_url(), getItem(flapPosition).getImage_url()).execute();
                        dialog.dismiss();
                    }
                })
                .setExpanded(false)
                .setGravity(Gravity.CENTER)
                .setHeader(R.layout.alert_dialog_header)
                .create();
        dialog.show();
    }

    @Override
    public int getItemCount() {
        // The header takes one extra row, e.g. 5 flaps with a header give 6 rows.
        return header == null ? data.size() : data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always reported as the header type; onCreateViewHolder checks for a null
        // header.
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    /**
     * True for a null list or a list with no flaps; the header row is not counted.
     */
    public boolean isEmpty() {
        return data==null || data.size()==0;
    }


    /**
     * Returns a listener that works on the Flap at the given adapter position and redraws the
     * given counter after each change.
     */
    private RadioGroup.OnCheckedChangeListener getVotingListener(final int position, final TextView counter)
    {
        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck reports no checked id, so the default branch records a cleared vote
                // as 0.
                switch (checkedId) {
                    case R.id.radioMale: {
                        // Up-vote is checked
                        getItem(position).setUser_vote(1);
                        // The model is updated before the request is sent; a failed request leaves
                        // the local vote as set.
                        postVote(1,getItem(position).getFlap_id());
                        break;
                    }
                    case R.id.radioFemale: {
                        // Down-vote is checked
                        getItem(position).setUser_vote(-1);
                        postVote(-1,getItem(position).getFlap_id());
                        break;
                    }
                    default: {
                        // nothing is checked
                        getItem(position).setUser_vote(0);
                        postVote(0,getItem(position).getFlap_id());
                    }
                }

                // Recomputed from the updated model, e.g. 10 votes and an up-vote shows 11.
                counter.setText(String.valueOf(getItem(position).getVotes()+getItem(position).getUser_vote()));
            }
        };
    }

    /**
     * The body is, for example, {"flap_id":42,"vote":1}, where 0 means the vote was cleared.
     */
    private void postVote(int vote, int flapId) {

        String TAG = "New Vote";
        JSONObject voteJson = new JSONObject();

        try {
            // A JSONException is only logged, and the request is still sent with whatever body was
            // built.
            voteJson.put("flap_id",flapId).put("vote",vote);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Vote Sending", voteJson.toString());

        // Posts to the server's vote path; a success is only logged, and an error goes to
        // Common.handleVolleyError with this adapter's context.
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
                Common.handleVolleyError(error, mContext);
            }

        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each attempt uses the shared headers from Common.
                return Common.getHeaders();

            }

        };


        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                1.0f));
        // The retry policy allows a 30 second timeout, 3 retries and a backoff multiplier of 1.0,
        // so each retry waits the same 30 seconds; the tag lets queued vote requests be found by
        // tag in the shared queue.
        Common.getInstance().addToRequestQueue(jsonObjReq, TAG);

    }

    /**
     * Appends the given flaps in order at the end of the list; the view is not refreshed here.
     */
    public void addFromJson(ArrayList<Flap> flaps) throws JSONException {
        for (int i =0; i<flaps.size();i++)
        {
            data.add(flaps.get(i));
        }
    }

    /**
     * Parses one flap with the shared Gson and puts it ahead of all current flaps, e.g. [B, C]
     * becomes [A, B, C].
     */
    public void addFromJSON(JSONObject flapJson) throws JSONException {

        ArrayList<Flap> newData = new ArrayList<>();

        newData.add(Common.getGson().fromJson(flapJson.toString(), Flap.class));


        for (int i = 0; i < data.size(); i++)
        {
            newData.add(data.get(i));
        }

        data = newData;
    }

    /**
     * Maps an adapter position to a list index, e.g. position 3 with a header reads index 2; with
     * a header, position 0 has no item.
     */
    public Flap getItem(int position)
    {
        return header == null ?
                data.get(position) :
                data.get(position -  1);
    }

    /**
     * Returns the id of the last flap in the list, or -1 when the list is empty, since the failed
     * lookup is caught and only logged.
     */
    public int getLastFlap()
    {
        int flap_id=-1;

        try
        {
            flap_id = data.get(data.size()-1).getFlap_id();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        return flap_id;
    }

    /**
     * Holds the header view given to the adapter, as is, with no binding.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Looks up all row views once and sends both plain and long clicks to one ClickListener,
     * flagged by isLongClick.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
        private final LinearLayout linearLayoutFlapBackCounter;
        public EmojiconTextView flapText;
        public TextView voteCounter;
        public TextView backflapCounter;
        public TextView timeStamp;
        public TextView creatorHandle;
        public LinearLayout container;
        public RadioGroup votesButtons;
        public ImageView flapImageView;
        public ImageButton btn_overflow_menu;
        public Button share;
        private final ImageButton btn_share_flap;
        public ImageView linkImageView;
        public TextView linkTitle;
        public TextView linkDesc;
        public TextView linkSource;
        public LinearLayout linkMetaContainer;
        private ClickListener clickListener;

        public ViewHolder(View v)
        {
            super(v);
            flapText = (EmojiconTextView) v.findViewById(R.id.flap_text);
            voteCounter = (TextView) v.findViewById(R.id.flap_vote_counter);
            timeStamp = (TextView) v.findViewById(R.id.flap_timestamp);
            backflapCounter = (TextView) v.findViewById(R.id.flap_back_counter);
            creatorHandle = (TextView)v.findViewById(R.id.creator_handle);
            container = (LinearLayout)v.findViewById(R.id.container);
            votesButtons = (RadioGroup)v.findViewById(R.id.flap_vote_radiogroup);
            flapImageView = (ImageView)v.findViewById(R.id.flap_image);
            linkImageView = (ImageView)v.findViewById(R.id.link_thumbnail);
            linkTitle = (TextView)v.findViewById(R.id.link_title);
            linkDesc = (TextView)v.findViewById(R.id.link_description);
            linkSource = (TextView)v.findViewById(R.id.link_source);
            linkMetaContainer = (LinearLayout)v.findViewById(R.id.link_container);
            linearLayoutFlapBackCounter = (LinearLayout) v.findViewById(R.id.lin_layout_flapback_counter);
            btn_share_flap = (ImageButton) v.findViewById(R.id.share_button);
            btn_overflow_menu = (ImageButton) v.findViewById(R.id.btn_flap_overflow);
            // The holder handles its own row clicks; setClickListener must run before any click,
            // which onBindViewHolder does on each bind.
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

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
            // Returning true consumes the long press, so it is not also delivered as a plain
            // click.
            clickListener.onClick(v, getPosition(), true);
            return true;
        }

        /* Receives click and long-click events of a list item.
         */
        public interface ClickListener {
            /**
             * pos is the holder's position when clicked, and isLongClick tells a long press apart
             * from a tap.
             */
            public void onClick(View v, int pos, boolean isLongClick);
        }
    }
}
