/*
 * Shows the current place's flaps in a list that reads from a local Realm store and can be sorted
 * by newest or by popularity. On creation it builds an optional growth hack header, wires the sort
 * control and pull-to-refresh, draws whatever is already stored, then asks the server for flaps
 * changed since the last fetch. Server replies and posted-flap events are written into the
 * activity's Realm, and a change listener on that Realm redraws the adapters. Each redraw makes a
 * new HomeFragmentAdapter that wraps a RealmHomeFragmentAdapter over the query sorted for the
 * chosen tab. Choosing the popular tab starts a background task that recomputes popularity before
 * the list is sorted on it a second time.
 */
package com.melterio.app.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melterio.app.Adapter.HomeFragmentAdapter;
import com.melterio.app.Adapter.RealmHomeFragmentAdapter;
import com.melterio.app.Common;
import com.melterio.app.Events.FlapPosted;
import com.melterio.app.MainActivity;
import com.melterio.app.R;
import com.melterio.app.Utils.HidingScrollListener;
import com.melterio.app.Utils.SavedTooltips;
import com.melterio.app.Utils.ShareUtils;
import com.melterio.app.Utils.StringUtils;
import com.melterio.app.models.Flap;
import com.melterio.app.models.GrowthHackHome;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import de.greenrobot.event.EventBus;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Retained across configuration changes, so fields such as the saved list state and the header
 * outlive a rebuilt view.
 */
public class RecyclerViewFragmentHome extends BaseFragment {

    /**
     * Public so code outside this class can reach the refresh spinner; getFlaps turns it on and
     * its callbacks turn it off again.
     */
    public SwipyRefreshLayout mSwipyRefreshLayout;
    private HomeFragmentAdapter mAdapter;
    /**
     * Adapter over the unsorted query, attached once in setScrollProperties before the first
     * sorted redraw replaces it.
     */
    private RealmHomeFragmentAdapter mAdapterNew;
    private RealmHomeFragmentAdapter mAdapterPopular;
    private SegmentedGroup segmented;
    private static int prevCount;
    private int prevScroll;
    /**
     * Flaps that are visible and belong to the current place; set in onCreateView before
     * setScrollProperties and reused for every sort order.
     */
    private RealmQuery<Flap> realmQuery;
    RecyclerView recyclerView;
    View view;
    private View mHeader;

    private LinearLayoutManager mLayoutManager;

    /**
     * Last saved scroll state of the layout manager, written on pause and on save and applied on
     * resume and in onCreateView.
     */
    Parcelable state;
    private String LIST_STATE_KEY = "recycler_state";
    private SuperActivityToast superActivityToast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.scroll);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Kept so the scroll position can be saved and restored without casting again later.
        mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.setHasFixedSize(false);
        setRetainInstance(true);

        // We might need to add growth hack header on the top of listview items
        // when all condition satisfies
        prepareHeader();

        // Must run before getFlaps, which shows and hides this spinner.
        setSwipeToRefresh(view);

        realmQuery = getRealm().where(Flap.class).equalTo("visible", true)
                .equalTo("place_id", Common.getPlaceID());

        // The header from prepareHeader is passed in here, so it must already be built at this
        // point.
        mAdapter = new HomeFragmentAdapter(getActivity(), mHeader);
        recyclerView.setAdapter(mAdapter);
        // Needs an adapter, because the listener refreshes mAdapter each time the Realm changes.
        setDataChangeListener();
        // Assigns segmented and draws the stored flaps, so the list shows before the network reply
        // arrives.
        setScrollProperties();

        // Starts the network fetch last, after the adapter, sort control and spinner all exist.
        getFlaps();

        // The retained instance is still registered when its view is built again after a rotation.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setToastForNewFlaps();

        // Because the instance is retained, a state saved before a rotation is still in this field
        // when the new view is built.
        if (state != null) {
            Log.d("savelist", "trying to restore listview state..");
            mLayoutManager.onRestoreInstanceState(state);
        }

        prevScroll = -320;

        // Sends one analytics event per view build, with "Nest" as category and the current place
        // name as action.
        Tracker mTracker = Common.getGATracker();
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Nest").setAction(Common.getPlaceName()).build());

        return view;
    }

    /**
     * Sets mHeader in two phases: first at once from the cached growth hack JSON, then again when
     * the POST reply arrives, with the reply cached for later builds. The header appears only
     * while count is below required_count; for example count 3 with required_count 5 shows the
     * progress header, while count 5 with required_count 5 sets mHeader to null.
     */
    private void prepareHeader() {
        // Build the header from the cached growth hack data, if any
        if(Common.getHomeGrowthHack() != null ) {
            GrowthHackHome growthHackHome
                    = Common.getGson().fromJson(Common.getHomeGrowthHack(), GrowthHackHome.class);
            if (growthHackHome.count >= growthHackHome.required_count) {
                mHeader = null;
                upDateUIFromDb();
                return;
            }
            // The decor view serves only to give the inflated header layout parameters;
            // attachToRoot is false, so the adapter places it and not the window.
            mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.flappers_progress_number_bar,
                    (ViewGroup) getActivity().getWindow().getDecorView(), false);

            FancyButton button = (FancyButton) mHeader.findViewById(R.id.btn_growth_hack_home_close);
            // Closing drops the header and redraws, because each new HomeFragmentAdapter reads
            // mHeader when it is made.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mHeader = null;
                    upDateUIFromDb();
                }
            });
            ShareUtils.setHeaderWithData(mHeader, growthHackHome, getActivity());
        }

        // Tag for the request queue
        String TAG = "Home Fragment Growth hack";

        JSONObject request = new JSONObject();

        // Posts an empty JSON body and gets back the growth hack state for this user.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Common.getServerUrl() + "/growth-hack/home/",
                request,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Growth Hack", response.toString());
                        // Cached before the detach check, so the reply is kept even when no view
                        // exists to show it.
                        Common.setHomeGrowthHack(response.toString());
                        // Detached (a rotation, or the pager built anew for another nest): the next
                        // onCreateView builds the header from this cached copy.
                        if (getActivity() == null) {
                            return;
                        }
                        GrowthHackHome growthHackHome
                                = Common.getGson().fromJson(Common.getHomeGrowthHack(), GrowthHackHome.class);

                        if (growthHackHome.count >= growthHackHome.required_count) {
                            mHeader = null;
                            upDateUIFromDb();
                        } else {
                            mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.flappers_progress_number_bar,
                                    (ViewGroup) getActivity().getWindow().getDecorView(), false);

                            FancyButton button = (FancyButton) mHeader.findViewById(R.id.btn_growth_hack_home_close);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mHeader = null;
                                    upDateUIFromDb();
                                }
                            });
                            ShareUtils.setHeaderWithData(mHeader, growthHackHome, getActivity());
                            // Redraws so the newly built header reaches a fresh
                            // HomeFragmentAdapter; only setting mHeader would leave the current
                            // adapter without it.
                            upDateUIFromDb();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Flap Fragment", "Error: " + error.getMessage() + error.toString());
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Common.getHeaders();
            }
        };

        // Uses its own tag, so the cancel in onDestroy, which targets "Home Fragment", leaves this
        // request running; the detach check in onResponse covers that case.
        Common.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Registers on the activity's shared Realm, so every commit made here in getFlaps and onEvent,
     * as well as commits made by other code through that Realm, refreshes the inner Realm adapter
     * and then the wrapping adapter.
     */
    private void setDataChangeListener() {
        try {
            getRealm().addChangeListener(new RealmChangeListener() {
            @Override
            public void onChange() {
                // called once the realm is updated
                if (mAdapter != null) {
                    // The inner adapter is refreshed before the outer one, so the outer count
                    // reflects the updated results.
                    mAdapter.getRealmAdapter().notifyDataSetChanged();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the toast once per view; onEvent shows it when another user's flap arrives, and it
     * stays up for 4500 ms.
     */
    private void setToastForNewFlaps() {
        superActivityToast = new SuperActivityToast(getActivity(), SuperToast.Type.BUTTON);
        superActivityToast.setDuration(4500);
        superActivityToast.setText("New Flaps. Click to see");
        superActivityToast.setButtonIcon(SuperToast.Icon.Dark.INFO, "TOP");

        superActivityToast.setOnClickWrapper((new OnClickWrapper("superactivitytoast",
                new SuperToast.OnClickListener() {

                    @Override
                    public void onClick(View view, Parcelable token) {
                        // Redraws from the store before scrolling, so the new flaps are in the
                        // list that position 0 points to.
                        upDateUIFromDb();
                        recyclerView.smoothScrollToPosition(0);
                        superActivityToast.dismiss();
                    }
                })));
    }

    /**
     * Rebuilds the outer adapter with the current mHeader and a Realm adapter whose sort follows
     * the checked tab: flap_id descending for newest, votes descending for popular, with
     * popularity applied later by ComputePopularity. Any exception, including one from a view that
     * has not yet been set, is caught and printed, so a failed redraw leaves the previous adapter
     * in place.
     */
    private void upDateUIFromDb() {
        try {
            mAdapter = new HomeFragmentAdapter(getActivity(), mHeader);
            switch (segmented.getCheckedRadioButtonId()) {
                // Any id other than button22, including no checked button, falls back to newest
                // first and marks the newest tab as checked.
                default:
                    mAdapter.setRealmAdapter(new RealmHomeFragmentAdapter(
                            getActivity().getApplicationContext(),
                            realmQuery.findAllSorted("flap_id", false),
                            true));
                    segmented.check(R.id.button21);
                    break;
                case R.id.button22:
                    mAdapter.setRealmAdapter(new RealmHomeFragmentAdapter(
                            getActivity().getApplicationContext(),
                            realmQuery.findAllSorted("votes", false),
                            true));
                    // Votes give an order at once; the background task then re-sorts by the
                    // recomputed popularity.
                    new ComputePopularity().execute();
                    break;
            }
            // A new adapter is attached on every redraw, which is why the scroll position can
            // reset and is restored elsewhere.
            recyclerView.setAdapter(mAdapter);
            mAdapter.notifyRealmDataChanged();
            Log.i("Flaps:", " New Count" + String.valueOf(mAdapter.getItemCount()));
            mAdapter.getRealmAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Must run after realmQuery and mAdapter are set in onCreateView, since it reads both and ends
     * with the first redraw.
     */
    private void setScrollProperties() {

        segmented = (SegmentedGroup) view.findViewById(R.id.segmented_button);
        segmented.setTintColor(getResources().getColor(R.color.primary));
        final LinearLayout containerSegmented = (LinearLayout) view.findViewById(R.id.lin_layout_segment_control);
        // Hide the segment control while scrolling down, show it again on scrolling up
        recyclerView.setOnScrollListener(new HidingScrollListener() {

            @Override
            public void onHide() {
                // Moves the control down by its own bottom coordinate, which pushes it off screen
                // while the list scrolls down.
                containerSegmented.animate().translationY(containerSegmented.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
            }

            @Override
            public void onShow() {
                containerSegmented.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
            }
        });

        RealmResults<Flap> flaps = realmQuery.findAll();
        mAdapterNew = new RealmHomeFragmentAdapter(getActivity().getApplicationContext(),
                flaps,
                true);

        // Each tab change builds a fresh outer adapter so the current header stays at the top of
        // the re-sorted list.
        segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (segmented.getCheckedRadioButtonId()) {

                    case R.id.button21:
                        mAdapter = new HomeFragmentAdapter(getActivity(), mHeader);
                        mAdapter.setRealmAdapter(new RealmHomeFragmentAdapter(
                                getActivity().getApplicationContext(),
                                realmQuery.findAllSorted("flap_id", false),
                                true));
                        recyclerView.setAdapter(mAdapter);
                        mAdapter.notifyRealmDataChanged();
                        break;

                    case R.id.button22:
                        mAdapter = new HomeFragmentAdapter(getActivity(), mHeader);
                        mAdapter.setRealmAdapter(new RealmHomeFragmentAdapter(
                                getActivity().getApplicationContext(),
                                realmQuery.findAllSorted("votes", false),
                                true));
                        recyclerView.setAdapter(mAdapter);
                        mAdapter.notifyRealmDataChanged();

                        // Same two-step sort as in upDateUIFromDb: votes first, then popularity
                        // once the task finishes.
                        new ComputePopularity().execute();

                        break;

                    default:
                        break;
                }
            }
        });

        // Sets an unsorted list first, then the redraw right after replaces it with the list
        // sorted for the checked tab.
        mAdapter.setRealmAdapter(mAdapterNew);
        mAdapter.notifyDataSetChanged();

        // If the db already has records, the content is shown
        // before the network request finishes.
        upDateUIFromDb();
    }

    /**
     * Recomputes popularity for every visible flap on a worker thread, using its own Realm
     * instance because a Realm instance is bound to the thread that opened it.
     */
    private class ComputePopularity extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {


            Realm realm = Realm.getInstance(getActivity());
            // Filters only on visible, so flaps from every place get new scores, not just those
            // shown here.
            RealmResults<Flap> toBeSorted = realm.where(Flap.class).equalTo("visible", true).findAll();

            // save the updated items to realm
            DateTime dateTime = new DateTime();
            // All scores are written in one transaction, so the UI thread sees either none or all
            // of them once the commit lands.
            realm.beginTransaction();
            for (int i=0;i<toBeSorted.size();i++) {
                Flap p = toBeSorted.get(i);
                p.setPopularity(StringUtils.computePopularity(p.getTimestamp(), p.getVotes(), p.getBack_flaps(), dateTime));
            }
            realm.commitTransaction();
            // Closes the worker instance; the Realm objects read through it are not used after
            // this.
            realm.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Nothing to show once the fragment is detached or the newest tab is chosen meanwhile.
            if (getActivity() == null || segmented.getCheckedRadioButtonId() != R.id.button22) {
                return;
            }
            // Re-queries on the UI thread after the commit, so the list is sorted on the fresh
            // popularity values.
            mAdapter.setRealmAdapter(new RealmHomeFragmentAdapter(
                    getActivity(),
                    realmQuery.findAllSorted("popularity", false),
                    true));
            recyclerView.setAdapter(mAdapter);
            mAdapter.getRealmAdapter().notifyDataSetChanged();
        }
    }

    public interface GrowthHackHomeCallback {
        public void hideHeader();
    }

    /**
     * Both swipe directions trigger the same full fetch; the direction is only logged.
     */
    private void setSwipeToRefresh(View view) {

        mSwipyRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        mSwipyRefreshLayout.setColorScheme(R.color.refresh_color_1,
                R.color.refresh_color_3,
                R.color.refresh_color_4);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                Log.d("MainActivity", "Refresh triggered at "
                        + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
                getFlaps();
            }
        });
    }

    /**
     * Fetches only the flaps changed since the stored timestamp, upserts them by primary key into
     * Realm, redraws, then moves the stored timestamp to now. A non-empty reply that fails to
     * parse or save rolls back its transaction but still redraws from what is stored. On a network
     * error the timestamp stays the same, so the next refresh asks for the same window again.
     */
    private void getFlaps() {

        // Posted so the spinner starts after the layout has been measured, also when this runs
        // during onCreateView.
        mSwipyRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipyRefreshLayout.setRefreshing(true);
            }
        });


        String TAG = "Home Fragment";
        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.POST,
                Common.getServerUrl() + "/flaps/",
                "{ \"last_timestamp\" : \"" + Common.getLastModifiedNest() + "\"}",
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty array means nothing changed, so there is no write and no
                        // redraw.
                        if (response.length() != 0) {
                            try {
                                getRealm().beginTransaction();
                                Flap[] flapArray = Common.getGson().fromJson(response.toString(), Flap[].class);
                                List<Flap> flapList = Arrays.asList(flapArray);
                                // copyToRealmOrUpdate replaces stored flaps that share a primary
                                // key, so repeated fetches do not duplicate rows.
                                getRealm().copyToRealmOrUpdate(flapList);
                                getRealm().commitTransaction();
                            } catch (Exception e) {
                                getRealm().cancelTransaction();
                                Log.e("Realm Error", "error" + e);
                            }
                            // Runs on success and after a rollback alike, so the list always shows
                            // the current stored data.
                            upDateUIFromDb();
                        }

                        mSwipyRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                mSwipyRefreshLayout.setRefreshing(false);
                            }
                        });

                        // The timestamp comes from the device clock, in ISO 8601 form with
                        // milliseconds and zone offset.
                        DateTime dt = new DateTime();
                        DateTimeFormatter fmt = ISODateTimeFormat.dateTime();
                        Common.setLastModifiedNest(fmt.print(dt));
                        // launch the coachmark after the flaps are loaded
                        showCoachMark();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shared error handling gets the activity, which is null if the fragment has
                // detached.
                Common.handleVolleyError(error, RecyclerViewFragmentHome.this.getActivity());
                mSwipyRefreshLayout.setRefreshing(false);
                VolleyLog.d("Flap Fragment", "Error: " + error.getMessage() + error.toString());
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Common.getHeaders();
            }
        };
        // The long retry policy suits a reply that may hold many flaps.
        jsonObjReq.setRetryPolicy(Common.getRetryPolicyLong());
        Common.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }



    /**
     * Unregisters and cancels here, not in onDestroyView, because the retained instance keeps
     * listening across view rebuilds.
     */
    @Override
    public void onDestroy() {
        // Unregister from the EventBus to avoid leaking this fragment.
        EventBus.getDefault().unregister(this);
        // A reply that comes after the fragment is gone (the pager rebuilt for a new nest) is dropped.
        Common.getInstance().cancelPendingRequests("Home Fragment");
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called by EventBus for each posted FlapPosted event, since the bus finds handlers by the
     * onEvent name. The flap is upserted at once; the author's own flap redraws the list straight
     * away, while anyone else's shows a toast and waits for a tap to redraw.
     */
    public void onEvent(FlapPosted flap) {
        try {
            Log.i("Flap Post Event", flap.getFlapJson().toString());
            Flap flap_new = Common.getGson().fromJson(flap.getFlapJson().toString(), Flap.class);

            getRealm().beginTransaction();
            getRealm().copyToRealmOrUpdate(flap_new);
            getRealm().commitTransaction();

            if(!flap_new.isIs_creator()) {
                superActivityToast.show();
            } else {
                upDateUIFromDb();
            }
        } catch (Exception e) {
            // When parsing or saving the flap fails, the saved scroll position is applied and the
            // list reloads from the store anyway.
            if(state != null) {
                mLayoutManager.onRestoreInstanceState(state);
            }
            Log.i("Flap Post Event", "No Posts, Plainly reloading");
            upDateUIFromDb();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Captured here so onResume and a rebuilt view can go back to the same spot in the list.
        state = mLayoutManager.onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (state != null) {
            mLayoutManager.onRestoreInstanceState(state);
        }
    }

    /**
     * Shares the host activity's Realm, so this fragment works only inside MainActivity and only
     * while attached; a null activity gives a NullPointerException.
     */
    private Realm getRealm() {
        return ((MainActivity)getActivity()).getRealm();
    }

    private void showCoachMark() {
        // The add-post tooltip is anchored to the activity's addSSup view and only shows while its
        // first-click flag is set.
        if (Common.getFirstClick("new_post")) {
            SavedTooltips.showAddFlapTooltip(getActivity(), ((MainActivity) getActivity()).addSSup);
        } else if (Common.getFirstClick("long_press_post")) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written to the field as well as to the bundle, so the retained instance can restore from
        // the field alone.
        state = mLayoutManager.onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, state);
    }
}
