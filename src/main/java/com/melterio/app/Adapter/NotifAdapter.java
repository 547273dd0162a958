/*
 * Shows Realm Notif records in a ListView, one row per notification with a message, relative time,
 * type icon and seen/unseen background. getView assembles the message from the count, head and
 * body, and tapping a row posts the Notif on the default EventBus and opens its flap in
 * FlapDetailsActivity. The Realm results, inflater and context come from RealmBaseAdapter.
 */
package com.melterio.app.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melterio.app.Common;
import com.melterio.app.FlapDetailsActivity;
import com.melterio.app.R;
import com.melterio.app.models.Notif;

import de.greenrobot.event.EventBus;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import io.realm.RealmBaseAdapter;
import io.realm.RealmResults;

import java.util.Calendar;
import java.util.Locale;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.ocpsoft.prettytime.PrettyTime;

public class NotifAdapter extends RealmBaseAdapter<Notif> implements ListAdapter {

    private PrettyTime  prettyTime = new PrettyTime();

    /**
     * Values of Notif's type field; they select the icon and whether the message starts with the
     * count or with "A".
     */
    private static final int COMMENT = 0;
    private static final int VOTE_FLAP = 1;
    private static final int VOTE_FLAPBACK = 2;
    private static final int STRIKE_OFF = 3;

    public NotifAdapter(Context context, RealmResults<Notif> realmResults, boolean automaticUpdate) {
        super(context, realmResults, automaticUpdate);
    }

    /**
     * Cached child views for one row, kept in the row's tag.
     */
    private static class ViewHolder {

        TextView timeStamp;
        EmojiconTextView notifMessage;
        ImageView notifIcon;
        LinearLayout container;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.notif_item, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.timeStamp = (TextView) convertView.findViewById(R.id.notif_timestamp);
            viewHolder.notifMessage = (EmojiconTextView) convertView.findViewById(R.id.notif_message);
            viewHolder.notifIcon = (ImageView) convertView.findViewById(R.id.ic_notif);
            viewHolder.container = (LinearLayout)convertView.findViewById(R.id.notif_container);

            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        
        
        Notif item = realmResults.get(position);
        // Built as count, head, quote, body, e.g. count 3, head H and body B give 3H"B"; a body of
        // 60 or more characters gets "..." before the closing quote.
        String message = item.getNotif_head() + "\"" + item.getNotif_body();
        // A strike-off starts with "A" instead of the count.
        if(item.getNotif_type() == STRIKE_OFF){
            message = "A" + message;
        }else{
            message = String.valueOf(item.getCount()) + message;
        }
        if (item.getNotif_body().length() >= 60)
            message += "...";
        message += "\"";
        viewHolder.notifMessage.setText(message);

            DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();
            // Joda parses the ISO timestamp and throws on a string it cannot read.
            Calendar dateTime = parser.parseDateTime(item.getTimestamp()).toCalendar(Locale.ENGLISH);
            viewHolder.timeStamp.setText(prettyTime.format(dateTime));


        // VOTE_FLAP and VOTE_FLAPBACK share the same icon.
        switch (item.getNotif_type()){

            case COMMENT:
                viewHolder.notifIcon.setImageResource(R.drawable.ic_comment_notif_2);
                break;
            case VOTE_FLAP:
                viewHolder.notifIcon.setImageResource(R.drawable.ic_vote_notif_2);
                break;
            case VOTE_FLAPBACK:
                viewHolder.notifIcon.setImageResource(R.drawable.ic_vote_notif_2);
                break;
            case STRIKE_OFF:
                viewHolder.notifIcon.setImageResource(R.drawable.ic_cross_notif_2);
                break;
        }

        // Unseen notifications get a light grey background and seen ones white; both are set
        // because rows are recycled.
        if(!item.isSeen())
                viewHolder.container.setBackgroundColor(Color.parseColor("#F0F0F0"));
        else viewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.white));


        // Final copy so the click handler can recolor this row.
        final ViewHolder holder = viewHolder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //start a new Activity FlapDetailsActivity
                EventBus.getDefault().post(getItem(position));
                // The tapped Notif has just been posted to the EventBus; the row is tinted with
                // white_overlay at once.
                holder.container.setBackgroundColor(context.getResources().getColor(R.color.white_overlay));
                Intent myIntent = new Intent(context, FlapDetailsActivity.class);
                //pass a lot of params first a flap_id
                myIntent.putExtra("flap_id", getItem(position).getFlap_id());
                // Opened for result with request code 500, so context must be an Activity.
                myIntent.putExtra("isMutable", true);
                myIntent.putExtra("nestName", Common.getPlaceName());
                ((Activity) context).startActivityForResult(myIntent, 500);
            }
        });

        return convertView;
    }
    
    
    /**
     * Exposes the Realm results backing this adapter.
     */
    public RealmResults<Notif> getRealmResults() {
        return realmResults;
    }

}
