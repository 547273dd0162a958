/*
 * Shows the nest's notifications: stored Notif rows are drawn from the hosting MainActivity's
 * Realm first, and then a POST to the notifications endpoint fetches new ones. A non-empty reply
 * is parsed with Gson, upserted into Realm in one transaction, and the list is rebuilt from Realm,
 * while the badge on the third tab shows how many items came back. Pull-to-refresh repeats the
 * same request, and it is enabled only while the list sits at its top. Notif events from EventBus
 * mark a notification as seen inside a Realm transaction. The Realm and the badge both come from
 * MainActivity, so the fragment only works when that activity hosts it.
 */
package com.melterio.app.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.melterio.app.Adapter.NotifAdapter;
import com.melterio.app.Common;
import com.melterio.app.MainActivity;
import com.melterio.app.R;
import com.melterio.app.SlidingTab.SlidingTabStrip;
import com.melterio.app.models.Notif;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.raltaren.superlistview.SuperListview;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.internal.IOException;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ListViewFragmentNotif extends BaseFragment {

    View view;
    private NotifAdapter mAdapter;
    private LinearLayout emptyListView;
    private SuperListview listView;
    /**
     * Third child of the activity's tab strip; it stays null until setBadge runs at the end of
     * onCreateView.
     */
    public BGABadgeTextView badge;
    public SwipyRefreshLayout mSwipyRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = (SuperListview) view.findViewById(R.id.scroll);
        emptyListView = (LinearLayout) view.findViewById(R.id.lin_layout_empty_list);

        TextView emptyLayoutMessage = (TextView) view.findViewById(R.id.emptyLayoutMessage);
        emptyLayoutMessage.setText("No notifications. \n"+"You'll get updates on activities of your nest here. ");

        ImageView emptyLayoutIcon = (ImageView)view.findViewById(R.id.empty_layout_icon);
        emptyLayoutIcon.setImageResource(R.drawable.ic_notif_empty_layout);

        // Must run before getNotifications, which calls setRefreshing on mSwipyRefreshLayout
        // straight away.
        setSwipeToRefresh(view);

        setListView();
        // Cached rows appear at once; the network reply rebuilds the list again later.
        updateUiFromDb();
        getNotifications();
        // The guard keeps a second onCreateView on the same instance from registering it with
        // EventBus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Volley delivers responses on the main thread after onCreateView returns, so badge is
        // assigned before processAndStoreNotif can use it.
        setBadge();

        return view;
    }

    private void setBadge(){
        SlidingTabStrip tabStrip = (SlidingTabStrip)((MainActivity)getActivity()).slidingTabLayout.getChildAt(0);
        badge = (BGABadgeTextView)tabStrip.getChildAt(2);
    }

    private void getNotifications(){
        // Starts the spinner; both the success and the error listener switch it off.
        mSwipyRefreshLayout.setRefreshing(true);
        String TAG = "Notif Fragment";
        // The body sends the last-modified timestamp from Common, and the reply is expected to be
        // a JSON array of notifications.
        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.POST,
                (Common.getServerUrl() + "/notifications/"), "{ \"last_timestamp\" : \""+Common.getLastModifiedNest()+"\"}", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    processAndStoreNotif(response);
                    mSwipyRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Flap Fragment", "Error: " + error.getMessage()+error.toString());
                mSwipyRefreshLayout.setRefreshing(false);
            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Common.getHeaders();
            }

        };
        // Set Retry Policy
        jsonObjReq.setRetryPolicy(Common.getRetryPolicyLong());
        // Adding request to request queue
        Common.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * An empty array changes nothing: the list is not rebuilt and the badge keeps its old text.
     */
    private void processAndStoreNotif(JSONArray response){
        if(response.length()!=0){
            try {
                getRealm().beginTransaction();
                // copyToRealmOrUpdate writes by primary key, so a notification sent again replaces
                // its stored row rather than adding a duplicate.
                List<Notif> notifs = Arrays.asList(Common.getGson().fromJson(response.toString(), Notif[].class));
                getRealm().copyToRealmOrUpdate(notifs);
                getRealm().commitTransaction();

            } catch (IOException e) {
                // Cancelling here keeps Realm from staying inside an open write transaction.
                getRealm().cancelTransaction();
            }
            catch (Exception e) {
                e.printStackTrace();
                getRealm().cancelTransaction();
            }

            // Rebuilds the list even when the transaction was cancelled, so the list then shows
            // only what was stored before.
            updateUiFromDb();
            // The badge counts the items in this reply, not all unseen rows. A reply with 3
            // objects shows "3".
            badge.showTextBadge(String.valueOf(response.length()));
        }

    }

    private void setListView() {
        listView.getList().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Pull-to-refresh only while the list is scrolled to the top
                int index = absListView.getFirstVisiblePosition();
                // Only at position 0 can the swipe start a refresh, so swiping down in the middle
                // of the list just scrolls it.
                if(index == 0){
                    mSwipyRefreshLayout.setEnabled(true);
                }
                else{
                    mSwipyRefreshLayout.setEnabled(false);

                }

            }
        });



    }

    private void updateUiFromDb(){
        try {
            // findAllSorted with false sorts on last_notif_id in descending order, so the highest
            // id comes first.
            mAdapter = new NotifAdapter (getActivity(), getRealm().where(Notif.class).findAllSorted("last_notif_id", false), true);

            listView.setAdapter(mAdapter);

            Log.i("Notifications: ", String.valueOf(listView.getList().getCount()));


            // Shows the empty-state layout, whose text and icon were set in onCreateView, when
            // Realm has no notifications.
            if (mAdapter.getCount() == 0) {
                emptyListView.setVisibility(View.VISIBLE);
            } else {
                emptyListView.setVisibility(View.INVISIBLE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void checkEmptyFooter() {

        if (listView.getList().getCount() > 0) {
            emptyListView.setVisibility(View.INVISIBLE);
        }
    }

    private void setSwipeToRefresh(View view) {
        mSwipyRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        mSwipyRefreshLayout.setColorScheme(R.color.refresh_color_1,
                R.color.refresh_color_3,
                R.color.refresh_color_4);
        // A manual refresh sends the same request again with the timestamp current at that time.
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                getNotifications();
            }
        });
    }


    @Override
    public void onDestroy() {
        // Balances the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * EventBus calls this for each Notif that is posted. Realm allows changes to a managed object
     * only inside a write transaction, so setSeen is wrapped in one, and the transaction is
     * cancelled if it fails.
     */
    public void onEvent(Notif notif){
        try{
            Log.i("Mark as read",notif.getNotif_group_id());
            getRealm().beginTransaction();
            notif.setSeen(true);
            getRealm().commitTransaction();
        }
        catch (Exception e) {
            e.printStackTrace();
            getRealm().cancelTransaction();
            Log.i("Flap Post Event", "No Posts, Plainly reloading");
        }
    }

    /**
     * Casts the host to MainActivity; the fragment must be attached to that activity when this is
     * called.
     */
    private Realm getRealm(){

        return (( MainActivity)getActivity()).getRealm();

    }



}
