/*
 * Shows a list of activity entries fetched from the server's user-activity endpoint, with
 * pull-to-refresh and load-more, and opens an entry's flap details on a tap. onCreateView builds
 * the list and the empty view and loads offset 0. getActivities POSTs an offset and merges the
 * reply into ActivityListAdapter's JSONArray. totalActivities, set from each reply, is what the
 * load-more listener checks before asking for the next offset. The adapter draws each JSON entry
 * by its type, with a relative timestamp, and reuses row views through a ViewHolder.
 */
package com.melterio.app.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melterio.app.Common;
import com.melterio.app.FlapDetailsActivity;
import com.melterio.app.R;
import com.melterio.app.Utils.Makeup;
import com.raltaren.superlistview.OnMoreListener;
import com.raltaren.superlistview.SuperListview;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class ActivityFragment extends Fragment {
    private View view;
    private SuperListview listView;
    private ActivityListAdapter mAdapter;
    /**
     * Total entries reported by the last reply. It stays -1 until a reply arrives, so the
     * load-more check cannot pass before then.
     */
    private int totalActivities = -1;
    private LinearLayout emptyListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_acitvity_list, container, false);


        listView = (SuperListview) view.findViewById(R.id.list);
        // The adapter starts with an empty array and is attached to the list only when the first
        // reply arrives.
        mAdapter = new ActivityListAdapter(getActivity(), new JSONArray());

        setUpListView();
        emptyListView = (LinearLayout) view.findViewById(R.id.lin_layout_empty_list);

        TextView emptyLayoutText = (TextView) view.findViewById(R.id.emptyLayoutMessage);
        String emptyMessage = "Nothing to see. \nMingle with your nest to see all your activities here. ";
        emptyLayoutText.setText(emptyMessage);

        ImageView emptyLayoutIcon = (ImageView) view.findViewById(R.id.empty_layout_icon);
        emptyLayoutIcon.setImageResource(R.drawable.ic_empty_list);

        getActivities(0);

        return view;

    }

    private void setUpListView() {

        listView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks for the first page again, which replaces the entries loaded.
                getActivities(0);
            }
        });

        listView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                // Asks for more only when more than five rows are loaded and fewer than the
                // server's total, and uses the loaded count as the next offset. With 20 of 30
                // loaded, getActivities(20) runs. With 30 of 30, or before any reply while the
                // total is -1, the more-progress is just hidden.
                if (overallItemsCount > 5 && overallItemsCount < totalActivities) {

                    getActivities(overallItemsCount);
                } else {
                    listView.hideMoreProgress();
                }
            }
        }, 5);

    }

    /**
     * currLength is the offset sent to the server. A successful reply carries "total" and
     * "activity_list", and the list is appended to the adapter, or replaces its entries at 0.
     */
    private void getActivities(final int currLength) {
        final String TAG = "Activity Fragment";
        JsonObjectRequest jsonObjReq;

        // The body is a hand-built JSON string that sends current_length as a string, for example
        // {"current_length" : "20"} for offset 20.
        jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.POST,
                Common.getServerUrl() + "/user-activity/",
                "{ \"current_length\" : \"" + String.valueOf(currLength) + "\"}",

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Acitvities Fragment", response.toString());
                        try {
                            // The total is stored before the entries, so the next load-more check
                            // uses this reply's count.
                            totalActivities = response.getInt("total");
                            // At offset 0 the old array is dropped first, so a refresh replaces
                            // the entries and does not duplicate them.
                            if (currLength == 0) {
                                mAdapter.data = new JSONArray();
                            }
                            mAdapter.addFromJson(response.getJSONArray("activity_list"));
                            // Attaching the adapter only once keeps the list bound to the same
                            // adapter across pages.
                            if (listView.getAdapter() == null) {
                                listView.setAdapter(mAdapter);
                            }
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //hide the progress bar
                        listView.hideMoreProgress();
                        listView.hideProgress();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Both indicators are hidden on failure as well, so neither a refresh nor a
                // load-more stays spinning.
                Common.handleVolleyError(error, getActivity());
                listView.hideMoreProgress();
                listView.hideProgress();

                VolleyLog.d("Flap Fragment", "Error: " + error.getMessage() + error.toString());
            }
        }


        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Each request carries the headers that Common.getHeaders returns.
                return Common.getHeaders();

            }
        };
        // Uses Common's long retry policy. TAG goes with the request into the shared queue.
        jsonObjReq.setRetryPolicy(Common.getRetryPolicyLong());
        // Adding request to request queue
        Common.getInstance().addToRequestQueue(jsonObjReq, TAG);

    }

    /**
     * Backs the list with a JSONArray of activity objects. data is package-visible so
     * getActivities can swap in a new array on a refresh.
     */
    private class ActivityListAdapter extends BaseAdapter {

        /**
         * Values of an entry's type field that getView knows how to draw.
         */
        private static final int ACTIVITY_FLAP = 0;
        private static final int ACTIVITY_FLAP_BACK = 1;
        private final LayoutInflater inflater;
        JSONArray data;
        Context context;
        /**
         * One PrettyTime instance is shared by all rows to format relative times.
         */
        private final PrettyTime prettyTime;

        public ActivityListAdapter(Context context, JSONArray data) {
            this.context = context;
            this.data = data;
            this.inflater = LayoutInflater.from(context);
            this.prettyTime = new PrettyTime();
        }

        @Override
        public int getCount() {
            return data.length();
        }

        /**
         * Appends the reply's objects in order. A non-object element throws JSONException partway,
         * and the elements before it stay appended.
         */
        public void addFromJson(JSONArray activities) throws JSONException {
            for (int i = 0; i < activities.length(); i++) {
                data.put(activities.getJSONObject(i));
            }
        }

        @Override
        public JSONObject getItem(int position) {
            // Returns null when the position holds no JSON object, since the exception is caught
            // and logged.
            JSONObject jsonObject = null;
            try {
                jsonObject = data.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids. Entries are only appended, or all replaced by a refresh.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isEmpty() {
            // A null array counts as empty, as does a zero-length one.
            return (data == null || data.length() == 0);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;

            // Only a new row is inflated and gets its child views cached in a ViewHolder. A
            // recycled row gets its holder back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.my_activity_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.timeStamp = (TextView) convertView.findViewById(R.id.activity_timestamp);
                viewHolder.activityMessage = (EmojiconTextView) convertView.findViewById(R.id.activity_message);
                viewHolder.activityIcon = (ImageView) convertView.findViewById(R.id.ic_activity);
                viewHolder.container = (LinearLayout) convertView.findViewById(R.id.activity_container);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A lenient ISO-8601 parser. The timestamp becomes a Calendar, which PrettyTime
            // formats relative to now.
            DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();

            try {
                Calendar d = parser.parseDateTime(data.getJSONObject(position).getString("timestamp")).toCalendar(Locale.ENGLISH);
                viewHolder.timeStamp.setText(prettyTime.format(d));

                String message = "";
                // The icon and text are set only for the two known types. Any other type leaves
                // what a recycled row already showed.
                switch (data.getJSONObject(position).getInt("type")) {
                    case ACTIVITY_FLAP:
                        viewHolder.activityIcon.setImageResource(R.drawable.ic_pen_activity);
                        // For a body of hello this yields Flap: "hello", and Makeup is given the
                        // range 1 to 4 of that text.
                        message = "Flap: " + '"' + data.getJSONObject(position).getString("message_body") + '"';
                        viewHolder.activityMessage.setText(new Makeup(message).boldify(1, 4).apply());
                        break;
                    case ACTIVITY_FLAP_BACK:
                        viewHolder.activityIcon.setImageResource(R.drawable.ic_comment_notif_2);
                        message = data.getJSONObject(position).getString("message_head") + ":" + '\n' + '"' +
                                data.getJSONObject(position).getString("message_body") + '"';
                        // The shown text is Flapback: followed by the quoted body, for example
                        // Flapback: "nice", and Makeup is given the range 1 to 8.
                        message = "Flapback: " + '"' + data.getJSONObject(position).getString("message_body") + '"';
                        viewHolder.activityMessage.setText(new Makeup(message).boldify(1, 8).apply());
                        break;
                    default:
                        break;
                }


                // A new listener is set on each bind, so a recycled row opens the entry it now
                // shows. That is why position is captured as final.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(context, FlapDetailsActivity.class);
                        try {
                            // The entry's activity_id is sent as flap_id. If it is missing, the
                            // details screen starts without that extra.
                            myIntent.putExtra("flap_id", data.getJSONObject(position).getInt("activity_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Starts the details screen as mutable for Common's current place name,
                        // with request code 500. It casts the context to Activity, which works
                        // because the fragment passed getActivity() as that context.
                        myIntent.putExtra("isMutable", true);
                        myIntent.putExtra("nestName", Common.getPlaceName());
                        ((Activity) context).startActivityForResult(myIntent, 500);
                    }
                });


            } catch (JSONException e) {
                // A row missing a field keeps what was set before the failure and is still
                // returned.
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Holds a row's child views so getView looks them up only once for each inflated row.
         */
        private class ViewHolder {
            LinearLayout container;
            TextView timeStamp;
            EmojiconTextView activityMessage;
            ImageView activityIcon;
        }
    }
}
