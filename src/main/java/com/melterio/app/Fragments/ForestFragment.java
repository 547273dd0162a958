/*
 * Shows the flaps stored in the local Realm database in a reverse-laid-out recycler list, with two
 * segments: one ordered by flap_id, the other by votes and then by popularity. upDateUIFromDb
 * rebuilds the adapter from realmQuery for the checked segment and shows a toast when the count
 * grows. The popularity segment also starts ComputePopularity, which rescores every visible flap
 * on a background Realm and then reorders the list. New flaps enter the database through getFlaps'
 * server reply or an EventBus FlapPosted event, and both paths redraw through upDateUIFromDb.
 * Scrolling hides and shows the segment bar and the host MainActivity's post button.
 */
package com.melterio.app.Fragments;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.melterio.app.Adapter.HomeFragmentAdapter;
import com.melterio.app.Adapter.RealmHomeFragmentAdapter;
import com.melterio.app.Adapter.SimpleRecyclerAdapter;
import com.melterio.app.Common;
import com.melterio.app.Events.FlapPosted;
import com.melterio.app.MainActivity;
import com.melterio.app.R;
import com.melterio.app.Utils.HidingScrollListener;
import com.melterio.app.Utils.StringUtils;
import com.melterio.app.models.Flap;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import de.greenrobot.event.EventBus;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;

public class ForestFragment extends BaseFragment {

    /**
     * Item count after the last redraw. It is static, so it is shared by all instances and
     * survives a rebuilt view. Zero means there is no count yet, which suppresses the toast.
     */
    private static int prevCount;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    Parcelable state;
    SuperRecyclerView recyclerView;
    View view;

    private HomeFragmentAdapter mAdapter;
    private RealmHomeFragmentAdapter mAdapterPopular;
    private SimpleRecyclerAdapter empty_adapter;

    private LinearLayout emptyListView;
    private SegmentedGroup segmented;
    private RealmQuery<Flap> realmQuery;
    private RealmHomeFragmentAdapter mAdapterNew;
    public String forestName;
    private Location locationPerson;
    private SuperActivityToast superActivityToast;
    private int prevScroll;


    public ForestFragment() {
        this.forestName = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_forest, container, false);

        recyclerView = (SuperRecyclerView) view.findViewById(R.id.list);
        // With the reverse layout, each ascending sort below shows its largest values at the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((LinearLayoutManager) recyclerView.getRecyclerView().getLayoutManager()).setReverseLayout(true);
        ((LinearLayoutManager) recyclerView.getRecyclerView().getLayoutManager()).setStackFromEnd(true);
        // The empty adapter that showEmptyList and showLocationOff swap in.
        empty_adapter = new SimpleRecyclerAdapter(getActivity(), new ArrayList<Integer>());
        setSwipeToRefresh(view);
        // Visible flaps, as ComputePopularity scores them. setScrollProperties() sets mAdapter's
        // Realm adapter and the segments that upDateUIFromDb() reads.
        realmQuery = getRealm().where(Flap.class).equalTo("visible", true);
        // Must exist before setScrollProperties, which hands it mAdapterNew before upDateUIFromDb
        // replaces it.
        mAdapter = new HomeFragmentAdapter(getActivity(), null);
        setScrollProperties();
        // Paired with the unregister in onDestroy; the instance is still registered when its view
        // is built again from the back stack. onEvent(FlapPosted) is the handler.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Built after setScrollProperties. On a first creation, the redraw made there finds the
        // toast still null and cannot show it.
        setToastForNewFlaps();
        findLocationAndGetFlaps();
        prevScroll = -320;
        return view;
    }

    private void findLocationAndGetFlaps() {
    }

    private void setToastForNewFlaps() {

        // A button toast shown for 4500 ms. Its click scrolls to the top and dismisses it.
        superActivityToast = new SuperActivityToast(getActivity(), SuperToast.Type.BUTTON);
        superActivityToast.setDuration(4500);

        superActivityToast.setText("New Flaps. Click to see");
        superActivityToast.setButtonIcon(SuperToast.Icon.Dark.INFO, "TOP");
        OnClickWrapper onClickWrapper = new OnClickWrapper("superactivitytoast", new SuperToast.OnClickListener() {

            @Override
            public void onClick(View view, Parcelable token) {
                // The reverse layout draws the newest, last position at the top.
                recyclerView.getRecyclerView().smoothScrollToPosition(mAdapter.getItemCount() - 1);
                superActivityToast.dismiss();
            }
        });
        superActivityToast.setOnClickWrapper(onClickWrapper);

    }

    private void upDateUIFromDb() {
        // A fresh adapter on each call, bound to a new sorted Realm result for the checked
        // segment.
        mAdapter = new HomeFragmentAdapter(getActivity(), null);

        switch (segmented.getCheckedRadioButtonId()) {
            // The votes order shows first. ComputePopularity then rescores in the background and
            // reorders by popularity if this segment is still checked.
            case R.id.button22:

                mAdapter.setRealmAdapter(
                        new RealmHomeFragmentAdapter(getActivity().getApplicationContext(), realmQuery.findAllSorted("votes"), true)
                );

                new ComputePopularity().execute();

                break;
            case R.id.button21:

            // Covers the flap_id segment and also no selection, which is -1 on the first redraw.
            // Checking button21 then fires the segment listener, because the selection changes.
            default:


                mAdapter.setRealmAdapter(new RealmHomeFragmentAdapter(getActivity().getApplicationContext(), realmQuery.findAllSorted("flap_id"), true));
                segmented.check(R.id.button21);
                break;

        }
        recyclerView.setAdapter(mAdapter);

        mAdapter.notifyRealmDataChanged();

        Log.i("Flaps:", " New Count" + String.valueOf(mAdapter.getItemCount()));
        mAdapter.getRealmAdapter().notifyDataSetChanged();
        // Shows the toast only when the count grew from a non-zero earlier count. A change from 10
        // to 12 shows it. A change from 0 to 12, or from 12 to 12, does not.
        if (prevCount < mAdapter.getItemCount() && prevCount != 0 && superActivityToast != null) {
            superActivityToast.show();
        }
        prevCount = mAdapter.getItemCount();
    }

    private void setScrollProperties() {
        segmented = (SegmentedGroup) view.findViewById(R.id.segmented_button);
        segmented.setTintColor(getResources().getColor(R.color.primary));
        final LinearLayout containerSegmented = (LinearLayout) view.findViewById(R.id.lin_layout_segment_control);

        // Slides the segment bar down by its bottom coordinate and the post button out when the
        // listener calls onHide, and brings both back on onShow. The host must be a MainActivity.
        recyclerView.setOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHide() {
                containerSegmented.animate().translationY(containerSegmented.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
                ((MainActivity) getActivity()).slideOutPostButton();

            }

            @Override
            public void onShow() {
                containerSegmented.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
                ((MainActivity) getActivity()).slideInPostButton();

            }
        });


        // An unsorted adapter over all visible flaps. It is replaced by the sorted one that
        // upDateUIFromDb installs at the end of this method.
        RealmResults<Flap> flaps = realmQuery.findAll();
        mAdapterNew = new RealmHomeFragmentAdapter(getActivity().getApplicationContext(), flaps, true);
        segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each segment change builds a new adapter over a freshly sorted result rather
                // than reusing the current one.
                switch (segmented.getCheckedRadioButtonId()) {
                    case R.id.button22:
                        mAdapter = new HomeFragmentAdapter(getActivity(), null);

                        mAdapter.setRealmAdapter(new RealmHomeFragmentAdapter(getActivity().getApplicationContext(), realmQuery.findAllSorted("votes"), true));
                        recyclerView.setAdapter(mAdapter);
                        mAdapter.notifyRealmDataChanged();

                        new ComputePopularity().execute();
                        break;
                    case R.id.button21:
                        mAdapter = new HomeFragmentAdapter(getActivity(), null);

                        mAdapter.setRealmAdapter(new RealmHomeFragmentAdapter(getActivity().getApplicationContext(), realmQuery.findAllSorted("flap_id"), true));
                        recyclerView.setAdapter(mAdapter);
                        mAdapter.notifyRealmDataChanged();
                        break;
                }

            }
        });

        mAdapter.setRealmAdapter(mAdapterNew);
        mAdapter.notifyDataSetChanged();
        // The redraw reads segmented and relies on the listener set above, so it runs last.
        upDateUIFromDb();

    }

    private void setSwipeToRefresh(View view) {
        mSwipeRefreshLayout = recyclerView.getSwipeToRefresh();
        recyclerView.getSwipeToRefresh().setColorScheme(R.color.refresh_color_1, R.color.refresh_color_3, R.color.refresh_color_4);

        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
    }


    /**
     * POSTs the last sync time kept by Common to the forest flaps endpoint and upserts the
     * returned flaps into Realm. It then redraws and records the current time for the next
     * request's last_timestamp.
     */
    private void getFlaps() {
        // showing refresh animation before making http call
        mSwipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });

        final String TAG = "Forest Fragment";
        JsonArrayRequest jsonObjReq;

        jsonObjReq = new JsonArrayRequest(com.android.volley.Request.Method.POST,
                Common.getServerUrl() + "/forest/flaps/",
                "{ \"last_timestamp\" : \"" + Common.getLastModifiedNest() + "\"}",
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d("Forest Fragment Fragment", response.toString());

                        // An empty array skips the database and the redraw, but the spinner still
                        // stops and the timestamp still moves.
                        if (response.length() != 0) {
                            try {

                                // Begun first, so the commit below always has a transaction.
                                getRealm().beginTransaction();
                                // Gson maps the whole array to Flap objects in one call.
                                List<Flap> flaps = Arrays.asList(Common.getGson().fromJson(response.toString(), Flap[].class));

                                // Inserts new flaps and overwrites stored ones that share a
                                // primary key, so a repeated flap is not duplicated.
                                getRealm().copyToRealmOrUpdate(flaps);


                            } catch (Exception e) {
                                Log.e("Realm Error", "error" + e);
                            } finally {
                                // Always remember commit transaction
                                getRealm().commitTransaction();
                            }

                            upDateUIFromDb();
                        }
                        mSwipeRefreshLayout.post(new Runnable() {

                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        });
                        // The device's current time, formatted as ISO-8601, becomes the next
                        // request's last_timestamp, even when nothing new came.
                        DateTime dt = new DateTime();
                        DateTimeFormatter fmt = ISODateTimeFormat.dateTime();

                        Common.setLastModifiedNest(fmt.print(dt));


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the success path, this stops the spinner directly rather than through
                // post.
                Common.handleVolleyError(error, getActivity());
                // hide the progress dialog
                mSwipeRefreshLayout.setRefreshing(false);
                VolleyLog.d("Forest Fragment", "Error: " + error.getMessage() + error.toString());
            }
        }

                /**
                 * Passing some request headers
                 * */
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Common.getHeaders();

            }

        };
        jsonObjReq.setRetryPolicy(Common.getRetryPolicyLong());
        // Adding request to request queue
        Common.getInstance().addToRequestQueue(jsonObjReq, TAG);


    }

    @Override
    public void onDestroy() {

        // Matches the register in onCreateView. Without it, the bus would keep a reference to the
        // destroyed fragment and keep delivering to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Parses the event's JSON into a Flap and upserts it. The redraw that follows may show the
     * toast, since the count can grow.
     */
    public void onEvent(FlapPosted flap) {
        Flap flap_new = null;
        try {
            getRealm().beginTransaction();
            Log.i("Flap Post Event", flap.getFlapJson().toString());
            // A payload Gson can't map is only logged and its transaction cancelled. The list is
            // redrawn from the database either way.
            flap_new = Common.getGson().fromJson(flap.getFlapJson().toString(), Flap.class);
            getRealm().copyToRealmOrUpdate((flap_new));
            getRealm().commitTransaction();
        } catch (Exception e) {
            getRealm().cancelTransaction();
            Log.i("Flap Post Event", "No Posts, Plainly reloading");

        }
        upDateUIFromDb();
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        if (state != null) {
        }
    }

    /**
     * The host activity's Realm. This needs the fragment attached to a MainActivity.
     */
    private Realm getRealm() {
        return ((MainActivity) getActivity()).getRealm();
    }


    private void showEmptyList() {

        // Swaps in the empty adapter and fills the shared empty-layout views with the
        // sleeping-forest message and icon.
        recyclerView.setAdapter(empty_adapter);

        emptyListView = (LinearLayout) view.findViewById(R.id.lin_layout_empty_list);

        TextView emptyLayoutText = (TextView) view.findViewById(R.id.emptyLayoutMessage);
        String emptyMessage = "Nothing to see. \nYour forest is sleeping. ";
        emptyLayoutText.setText(emptyMessage);

        ImageView emptyLayoutIcon = (ImageView) view.findViewById(R.id.empty_layout_icon);
        emptyLayoutIcon.setImageResource(R.drawable.ic_empty_list);


    }

    private void showLocationOff() {

        // Uses the same empty layout, with the location-off message and icon.
        recyclerView.setAdapter(empty_adapter);

        emptyListView = (LinearLayout) view.findViewById(R.id.lin_layout_empty_list);

        TextView emptyLayoutText = (TextView) view.findViewById(R.id.emptyLayoutMessage);
        String emptyMessage = "Can't locate you. \nTurn the location on & pull to try again. ";
        emptyLayoutText.setText(emptyMessage);

        ImageView emptyLayoutIcon = (ImageView) view.findViewById(R.id.empty_layout_icon);
        emptyLayoutIcon.setImageResource(R.drawable.ic_location_off);


    }


    /**
     * Recomputes the popularity of every visible flap off the main thread and then re-sorts the
     * popularity segment.
     */
    private class ComputePopularity extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Opens its own Realm for this thread, because a Realm instance is confined to the
            // thread that opened it. It is closed after the commit.
            Realm realm = Realm.getInstance(getActivity());
            RealmResults<Flap> toBeSorted = realm.where(Flap.class).equalTo("visible", true).findAll();

            // One time snapshot is used for every flap, so all scores are measured against the
            // same moment.
            DateTime dateTime = new DateTime();


            realm.beginTransaction();
            // All updates go into a single transaction, which is committed once after the loop.
            for (int i = 0; i < toBeSorted.size(); i++) {
                Flap p = toBeSorted.get(i);
                p.setPopularity(
                        StringUtils.computePopularity(p.getTimestamp(), p.getVotes(), p.getBack_flaps(), dateTime)
                );

            }

            realm.commitTransaction();
            realm.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


            // Runs on the main thread, after the commit, so the main-thread query sees the new
            // popularity values. Nothing to show once the fragment is detached or the newest tab
            // is chosen meanwhile.
            if (getActivity() == null || segmented.getCheckedRadioButtonId() != R.id.button22) {
                return;
            }
            // Sorted ascending by popularity, so the reverse layout draws the highest score at the
            // top.
            mAdapter.setRealmAdapter(new RealmHomeFragmentAdapter(getActivity(), realmQuery.findAllSorted("popularity"), true));
            recyclerView.setAdapter(mAdapter);
            mAdapter.getRealmAdapter().notifyDataSetChanged();

        }

    }


}
