/*
 * Binds a JSON array of flap objects to RecyclerView rows, with an optional header view placed
 * before them at position 0. getItem, getItemCount and getItemViewType all shift by one when a
 * header is present, so adapter positions map to array indexes. Each bound row fills its counters,
 * text, nest name, relative timestamp, image and link preview from the flap's JSON. Tapping a row
 * stores the flap in Realm and opens its details screen, while the share button opens a share
 * screen. New flaps can be appended or prepended, and the last flap's id is exposed to the caller.
 */
package com.melterio.app.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melterio.app.FlapDetailsActivity;
import com.melterio.app.ImageUtils.ColorGenerator;
import com.melterio.app.R;
import com.melterio.app.ShareImageActivity;
import com.melterio.app.Utils.BitmapUtils;
import com.melterio.app.Utils.Boast;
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

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class FlapListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private static final int ACTIVITY_FLAP = 0;
    private static final int ACTIVITY_FLAP_BACK = 1;

    /**
     * Highest adapter position animated so far; starting at -1 lets position 0 animate.
     */
    private int lastPosition = -1;
    public final Context mContext;
    private final PrettyTime prettyTime;
    /**
     * Colour source handed to the tag-linking task for each message.
     */
    private ColorGenerator colorGen = ColorGenerator.MATERIAL;
    public final Boolean showNestNames;
    private final Boolean isMutable;
    /**
     * Null means the list has no header row.
     */
    private View mHeader = null;

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private final LayoutInflater inflater;
    /**
     * Flap objects in display order; getItem reads from here, shifted by one when a header exists.
     */
    JSONArray data;

    /**
     * Builds an adapter without a header, so array index and adapter position match.
     */
    public FlapListAdapter(Context mcontext, JSONArray data,Boolean isMutable, Boolean showNestNames) {
        this.mContext = mcontext;
        this.data = data;
        this.inflater = LayoutInflater.from(mContext);
        prettyTime = new PrettyTime();
        this.isMutable = isMutable;
        this.showNestNames = showNestNames;
    }

    /**
     * Same as the other constructor but keeps a header view that occupies position 0 and pushes
     * every flap down one position.
     */
    public FlapListAdapter(Context mcontext, JSONArray data,Boolean isMutable, Boolean showNestNames, View header) {
        this.mContext = mcontext;
        this.data = data;
        this.inflater = LayoutInflater.from(mContext);
        prettyTime = new PrettyTime();
        this.isMutable = isMutable;
        this.showNestNames = showNestNames;
        mHeader = header;
    }

    /**
     * Appends each flap to the end of the current array, keeping their order; the first object
     * that fails getJSONObject throws and leaves earlier ones added.
     */
    public void addFromJson(JSONArray flaps) throws JSONException {
        for (int i =0; i<flaps.length(); i++) {
            data.put(flaps.getJSONObject(i));
        }
    }

    /**
     * Prepends one flap by copying it and then every existing entry into a new array, because
     * JSONArray has no insert-at-front. For example, [A, B] plus C becomes [C, A, B].
     */
    public void addFromJSON(JSONObject flapJson) throws JSONException {
        JSONArray newData = new JSONArray();
        newData.put(flapJson);
        for (int i = 0; i < data.length(); i++) {
            newData.put(data.get(i));
        }
        this.data = newData;
    }

    /**
     * Maps an adapter position to a flap: with a header, position 3 reads index 2. A position
     * outside the array, including the header's own position 0, logs the JSONException and returns
     * null.
     */
    public JSONObject getItem(int position) {
        JSONObject object = null;
        try {
            if (mHeader==null) {
                object = data.getJSONObject(position);
            } else {
                object = data.getJSONObject(position - 1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns the flap_id of the last array entry, or -1 when it can't be read.
     */
    public int getLastFlap() {
        int i = -1;
        try {
            // The last entry, with or without a header. Any JSON error returns -1.
            i = data.getJSONObject(data.length()-1).getInt("flap_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return i;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // getItemViewType reports position 0 as a header even without one, so the null check lets
        // row 0 fall back to a normal flap row when there is no header.
        if (viewType == VIEW_TYPE_HEADER && mHeader != null) {
            holder = new HeaderViewHolder(mHeader);
        } else {
            // Inflated against the parent without attaching; RecyclerView attaches it itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.perch_list_item, parent, false);
            holder = new ViewHolder(v);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is ever a header type; every later position is an item.
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position) {
        // Header holders need no binding; only flap rows are filled.
        if (holder instanceof ViewHolder) {
            final ViewHolder hold = (ViewHolder) holder;
            try {
                // The shown count adds the user's own vote to the total, e.g. votes 10 and
                // user_vote 1 show "11".
                hold.voteCounter.setText(String.valueOf(getItem(position).getInt("votes") + getItem(position).getInt("user_vote")));
                hold.backflapCounter.setText(String.valueOf(getItem(position).getInt("back_flaps")));
                hold.flapText.setText(getItem(position).getString("message"));
                // Runs in the background after the plain text is set, to decorate tags in the same
                // message.
                new StringUtils.TagLinkAsync(hold.flapText, getItem(position).getString("message"), mContext, true, colorGen).execute();
                hold.creatorHandle.setText(getItem(position).getString("creator"));
                // When names are shown, the text is set but the container's visibility is not
                // changed here.
                if (showNestNames) {
                    hold.nestName.setText(getItem(position).getString("nest_name_short"));
                } else {
                    hold.nestNameContainer.setVisibility(View.GONE);
                }

                DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();
                // Parses an ISO-8601 timestamp so PrettyTime can render it relative to now.
                Calendar dateTime = parser.parseDateTime(getItem(position).getString("timestamp")).toCalendar(Locale.ENGLISH);
                hold.timeStamp.setText(prettyTime.format(dateTime));
                // Replaces any listener from an earlier bind of this recycled holder.
                hold.setClickListener(new ViewHolder.ClickListener() {
                    @Override
                    public void onClick(View v, int pos, boolean isLongClick) {
                        // Long clicks reach this listener too but do nothing here.
                        if (!isLongClick) {
                            try {
                                // The flap is written to Realm before the details screen opens;
                                // the instance is closed after the commit.
                                Realm realm = Realm.getInstance(mContext);
                                realm.beginTransaction();
                                // Reads the flap at the position captured when the row was bound,
                                // not the pos argument.
                                realm.createOrUpdateObjectFromJson(Flap.class, getItem(position));
                                realm.commitTransaction();
                                realm.close();
                                Intent myIntent = new Intent(mContext, FlapDetailsActivity.class);
                                myIntent.putExtra("flap_id", getItem(position).getInt("flap_id"));
                                myIntent.putExtra("isMutable", isMutable);
                                myIntent.putExtra("place_id", getItem(position).getString("place_id"));
                                myIntent.putExtra("nestName", getItem(position).getString("nest_name_short"));
                                ((Activity) mContext).startActivityForResult(myIntent, 500);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                BitmapUtils.downloadImageOrNot(getItem(position).getString("image_url"), hold.flapImageView, mContext, getItem(position).getString("nest_name_short"), false);
                StringUtils.showLinkBoxOrNot(mContext, getItem(position).getString("link_meta"),
                        hold.linkMetaContainer, hold.linkImageView, hold.linkTitle, hold.linkDesc, hold.linkSource);

                // Both branches are needed because a recycled holder may still hide the counter
                // from a previous flap.
                if (getItem(position).getInt("back_flaps")==0){
                    hold.linearLayoutFlapBackCounter.setVisibility(View.GONE);
                }else {
                    hold.linearLayoutFlapBackCounter.setVisibility(View.VISIBLE);
                }
                hold.btn_share_flap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent sharingIntent = new Intent(mContext, ShareImageActivity.class);
                        try {
                            sharingIntent.putExtra("message", getItem(position).getString("message"));
                            // The image URL is passed only when flapHasImage accepts it, so the
                            // share screen gets text alone otherwise.
                            if (BitmapUtils.flapHasImage(getItem(position).getString("image_url"))) {
                                sharingIntent.putExtra("image_url", getItem(position).getString("image_url"));
                            }
                            mContext.startActivity(sharingIntent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Slides a view in from the bottom only the first time its position is reached while scrolling
     * down; scrolling back to lower positions does not replay it.
     */
    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Shows a two-column grid dialog of four actions for one flap; titles and icons line up by
     * index.
     */
    private void showLongHoldMenu(final int position)
    {
        String[] titles = {
                "Send to Friend",
                "Share Image",
                "Report",
                "Share Link"};

        ContextMenuAdapter adapter = new ContextMenuAdapter(mContext, true, titles, new int[]{
                R.drawable.ic_messenger,
                R.drawable.ic_share_material,
                R.drawable.ic_flag,
                R.drawable.ic_hyperlink
        });

        final DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setAdapter(adapter)
                .setContentHolder(new GridHolder(2))
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int clickPos) {
                        // Index 2 is the "Report" entry, which here only shows a read-only notice
                        // instead of sharing.
                        if (clickPos == 2) {
                            Boast.makeText(mContext, "This is read-only. You can report only from your nest.", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                // The menu index picks which share action the task performs, along
                                // with the flap's id, text, report path, URL and image.
                                new BitmapUtils.ShareBitmapAsync(mContext, clickPos,
                                        getItem(position).getInt("flap_id"),
                                        getItem(position).getString("message"),
                                        "/report/flap/",
                                        getItem(position).getString("flap_url"),
                                        getItem(position).getString("image_url")).execute();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Closes the dialog after either branch.
                        dialog.dismiss();
                    }
                })
                .setExpanded(false)
                .setGravity(Gravity.CENTER)
                .setHeader(R.layout.alert_dialog_header)
                .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        dialog.show();
    }

    @Override
    public int getItemCount() {
        // The header adds one row, so two flaps with a header give a count of 3.
        return (mHeader==null)? data.length():data.length()+1;
    }

    public boolean isEmpty() {
        // Checks only the flaps, so a list with just a header still counts as empty.
        return (data==null || data.length()==0);
    }

    /**
     * Wraps the header view supplied to the constructor; it is never bound.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View view){
            super(view);
        }
    }

    /**
     * Caches the views of one flap row and forwards taps and long presses to a listener set per
     * bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener,
            View.OnLongClickListener {

        public EmojiconTextView flapText;
        public TextView timeStamp;
        public TextView backflapCounter;
        public TextView creatorHandle;
        public RadioGroup votesButtons;
        public Button share;
        public TextView nestName;
        public LinearLayout nestNameContainer;
        public TextView voteCounter;
        public ImageView flapImageView;
        public ImageView linkImageView;
        public TextView linkTitle;
        public TextView linkDesc;
        public TextView linkSource;
        public LinearLayout linkMetaContainer;
        private final LinearLayout linearLayoutFlapBackCounter;
        LinearLayout container;
        private ClickListener clickListener;
        public View btn_share_flap;

        /**
         * Looks up every child view once so binding doesn't search the layout for each flap.
         */
        public ViewHolder(View v) {
            super(v);

            flapText = (EmojiconTextView) v.findViewById(R.id.flap_text);
            voteCounter = (TextView) v.findViewById(R.id.flap_vote_counter);
            timeStamp = (TextView) v.findViewById(R.id.flap_timestamp);
            backflapCounter = (TextView) v.findViewById(R.id.flap_back_counter);
            creatorHandle = (TextView) v.findViewById(R.id.creator_handle);
            container = (LinearLayout) v.findViewById(R.id.container);
            votesButtons = (RadioGroup) v.findViewById(R.id.flap_vote_radiogroup);
            nestName = (TextView) v.findViewById(R.id.nest_name);
            nestNameContainer = (LinearLayout) v.findViewById(R.id.nest_name_container);
            flapImageView = (ImageView) v.findViewById(R.id.flap_image);
            linkImageView = (ImageView) v.findViewById(R.id.link_thumbnail);
            linkTitle = (TextView) v.findViewById(R.id.link_title);
            linkDesc = (TextView) v.findViewById(R.id.link_description);
            linkSource = (TextView) v.findViewById(R.id.link_source);
            linkMetaContainer = (LinearLayout) v.findViewById(R.id.link_container);
            linearLayoutFlapBackCounter = (LinearLayout) v.findViewById(R.id.lin_layout_flapback_counter);
            btn_share_flap = v.findViewById(R.id.share_button);

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

            // The vote buttons can't change a vote here: any check is undone at once and a notice
            // is shown.
            votesButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The listener is detached while clearing, since clearCheck would otherwise
                    // call it again with no selection and show the notice twice.
                    group.setOnCheckedChangeListener(null);
                    group.clearCheck();
                    Boast.makeText(group.getContext(), "Umm, this is read-only.", Toast.LENGTH_SHORT).show();
                    // Re-attaches this same listener so the next tap is caught again.
                    group.setOnCheckedChangeListener(this);
                }
            });
        }

        /**
         * Must be called before the row can be tapped, since both click handlers call this
         * listener without a null check.
         */
        public void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            // Passes the holder's current position as a normal click.
            clickListener.onClick(v, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onClick(v, getPosition(), true);
            // Returning true consumes the long press so it isn't also treated as a plain click.
            return true;
        }

        /**
         * Receives both click kinds, with isLongClick telling them apart.
         */
        public static interface ClickListener {
            public void onClick(View v, int position, boolean isLongClick);

        }
    }
}
