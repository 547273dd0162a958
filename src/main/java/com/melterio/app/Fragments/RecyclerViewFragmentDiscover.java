/*
 * Builds a discover screen: a header holding a grid of channels and a horizontal list of suggested
 * places, above a paged list of flaps in a SuperRecyclerView wrapped by a pull-to-refresh layout.
 * onCreateView wires the views in a fixed order and then calls getDiscoverElements, which POSTs to
 * /discover/, fills both header adapters and hands the "display_flaps" object to
 * processIncomingFlaps. Later pages come from getTrendingFlaps, which the recycler's more-listener
 * calls while remainingFlaps is at least 1. currentPage, remainingFlaps and mAdapter are shared by
 * both requests, and a pull-to-refresh resets the page and reloads everything.
 */
package com.melterio.app.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melterio.app.Adapter.FlapListAdapter;
import com.melterio.app.Adapter.JSONAdapter;
import com.melterio.app.Adapter.SimpleRecyclerAdapter;
import com.melterio.app.ChannelActivity;
import com.melterio.app.Channels.AllChannels;
import com.melterio.app.Common;
import com.melterio.app.ImageUtils.ColorGenerator;
import com.melterio.app.MainActivity;
import com.melterio.app.R;
import com.melterio.app.SearchNestActivity;
import com.melterio.app.SlidingTab.ExpandableHeightGridView;
import com.melterio.app.SpyPlaceActivity;
import com.melterio.app.Utils.ArrayAdapterSearchView;
import com.melterio.app.Utils.HidingScrollListener;
import com.melterio.app.Utils.NestedListView;
import com.melterio.app.models.Channel;
import com.melterio.app.models.Place;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.melnykov.fab.FloatingActionButton;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import de.greenrobot.event.EventBus;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewFragmentDiscover extends BaseFragment {


    /**
     * Values written into the "type" key of each merged discover item: 0 marks entries from
     * "all_melterio" and 3 marks entries from "places".
     */
    public int TYPE_CHANNEL = 0;
    public int TYPE_PERCH = 1;
    public int TYPE_PLACE_SUGGEST = 3;
    public float maxScrollX;
    /**
     * Private constants kept beside the state; the requests in this class use request code 500
     * instead.
     */
    private static final int CODE_NEST_VISITED = 501;
    private static final String VISITED_PLACES_LIST = "visited_places_list";
    private JSONAdapter mPastVisitedAdapter;
    private FloatingActionButton fabSearchNest;
    private ViewGroup header;
    private SwipyRefreshLayout mSwipyRefreshLayout;
    View view;
    private FlapListAdapter mAdapter;
    private JSONAdapter channels_adapter;
    private JSONAdapter generic_listview_adapter;
    private View discover_header;
    private LayoutInflater inflater;
    private NestedListView listView_generic;
    private ExpandableHeightGridView listView_channels;
    private HListView listView_perch;
    private Place[] perch_suggestions;
    private Channel[] channels;
    private SuperRecyclerView recyclerView;
    private SimpleRecyclerAdapter empty_adapter;
    private LinearLayout empty_view;
    /**
     * Next page number to send as "page" in getTrendingFlaps. It starts at 1, is reset to 1 by
     * pull-to-refresh, and grows by one per parsed flap response. For example, after the first
     * discover response it is 2, so the first trending request asks for page 2.
     */
    private int currentPage = 1;
    private LinearLayout errorView;
    /**
     * Copied from "total_remaining" in each flap response; onMoreAsked fetches another page only
     * while this is 1 or more.
     */
    private int remainingFlaps;
    private LinearLayout secondaryToolBarContainer;
    /**
     * Raw channel array from the last successful discover response, passed as a string to
     * AllChannels; it stays null until that response arrives.
     */
    private JSONArray completeChannelsList;
    private int lastPage = -1;
    private ArrayAdapterSearchView search;
    private ProgressBar pSearch;

    private static final String TAG_AUTOCOMPLETE = "autocomplete";
    private JSONAdapter mChannels;



    /**
     * Disables swipe-to-refresh while the horizontal list is being touched
     */
    private View.OnTouchListener mSuppressInterceptListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Down and move events disable refresh so a sideways drag on the place list cannot
            // start it; returning false lets the list still handle the touch.
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                mSwipyRefreshLayout.setEnabled(false);
            } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                // On release or cancel, refresh comes back only near the top of the recycler,
                // using the same 5 pixel rule as onScrolled.
                if (recyclerView.getRecyclerView().computeVerticalScrollOffset() <= 5) {
                    mSwipyRefreshLayout.setEnabled(true);
                }
            }
            return false;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_discover, container, false);

        fabSearchNest = (FloatingActionButton) view
                .findViewById(R.id.fab_search_nest);
        fabSearchNest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started through the activity, so the result with request code 500 goes to the
                // activity rather than to this fragment.
                getActivity().startActivityForResult(
                        new Intent(getActivity(),
                                SearchNestActivity.class), 500);
            }
        });

        // The search button is shown only in god mode; the scroll listener also hides and shows it
        // only in that mode.
        if(!Common.getGodModeSetting()){
            fabSearchNest.setVisibility(View.GONE);
        }

        // Must run before the recycler is set up because it builds discover_header, which
        // processIncomingFlaps later passes to each new FlapListAdapter.
        setNestedListViews();

        recyclerView = (SuperRecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        empty_adapter = new SimpleRecyclerAdapter(getActivity(), new ArrayList<String>());

        // Assigns secondaryToolBarContainer, so the next lines depend on it; setSwipeToRefresh
        // must also come before getDiscoverElements, which posts to mSwipyRefreshLayout.
        setScrollProperties();
        setSwipeToRefresh(view);
        // The secondary toolbar stays invisible until a discover response succeeds, and an error
        // hides it again.
        secondaryToolBarContainer.setVisibility(View.INVISIBLE);

        // The first load counts as a refresh, so a fresh FlapListAdapter is created and an empty
        // result shows the empty message.
        getDiscoverElements(true);

        Tracker mTracker = Common.getGATracker();
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Discover").setAction("Opened").build());

        return view;
    }


    /**
     * Swaps in an adapter with no items so the recycler shows its empty layout, then sets that
     * layout's text and icon. Because getAdapter is then non-null, only a refresh makes
     * processIncomingFlaps create a new FlapListAdapter.
     */
    public void setEmptyList() {
        recyclerView.setAdapter(new SimpleRecyclerAdapter(getActivity(), new ArrayList<String>()));
        ((TextView) view.findViewById(R.id.emptyLayoutMessage)).setText("Shhhh! \nFlappers are sleeping. \n We'll let you know when they're awake.");
        ((ImageView) view.findViewById(R.id.empty_layout_icon)).setImageResource(R.drawable.ic_empty_list);
    }

    /**
     * Same empty-adapter swap as setEmptyList, but with the no-connection text and icon; it is
     * called when the discover request fails.
     */
    public void setError() {
        recyclerView.setAdapter(new SimpleRecyclerAdapter(getActivity(), new ArrayList<String>()));
        ((TextView) view.findViewById(R.id.emptyLayoutMessage)).setText("Could not connect to the internet. \nCheck your connection and pull down to try again. ");
        ((ImageView) view.findViewById(R.id.empty_layout_icon)).setImageResource(R.drawable.ic_no_internet);
    }

    private void setScrollProperties() {
        secondaryToolBarContainer = (LinearLayout) view.findViewById(R.id.secondaryToolbarContainer);
        recyclerView.setOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHide() {
                // Moving the bar up by its own bottom edge takes it fully off the top of the
                // screen.
                secondaryToolBarContainer.animate().translationY(-secondaryToolBarContainer.getBottom()).setInterpolator(new AccelerateInterpolator()).start();

                ((MainActivity) getActivity()).slideOutPostButton();
                if (Common.getGodModeSetting())
                    fabSearchNest.hide();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is allowed only when the list is within 5 pixels of its top, so
                // an upward drag in the middle of the list just scrolls.
                if (recyclerView.computeVerticalScrollOffset() <= 5) {
                    mSwipyRefreshLayout.setEnabled(true);
                } else {
                    mSwipyRefreshLayout.setEnabled(false);
                }
                // The super call is kept so HidingScrollListener can still detect scrolling and
                // call onHide and onShow.
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onShow() {
                ((MainActivity) getActivity()).slideInPostButton();
                if (Common.getGodModeSetting())
                    fabSearchNest.show();
            }

        });

        // Load more flaps when the end of the list is reached
        recyclerView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                // A next page is fetched from the id of the last flap shown; when none remain,
                // only the loading spinner is hidden.
                if(remainingFlaps >= 1) {
                    getTrendingFlaps(mAdapter.getLastFlap());
                }
                else {
                    recyclerView.hideMoreProgress();
                }

            }
        }, 5);

    }


    private void setSwipeToRefresh(View view) {
        // Set Swipe to refresh
        mSwipyRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        mSwipyRefreshLayout.setColorScheme(R.color.refresh_color_1, R.color.refresh_color_3, R.color.refresh_color_4);
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                // Resetting the page before reloading makes the next trending request start again
                // from page 2 once the refreshed response is parsed.
                currentPage = 1;
                recyclerView.hideMoreProgress();
                getDiscoverElements(true);
            }
        });
        // Sets how far the user must pull down before a refresh starts.
        mSwipyRefreshLayout.setDistanceToTriggerSync(100);
    }

    private void getDiscoverElements(final boolean isRefresh) {
        // Shows the recycler's progress view while the request runs; setting a new adapter in
        // processIncomingFlaps or in setEmptyList or setError replaces it.
        recyclerView.showProgress();
        // setRefreshing is posted to the view's message queue, so it runs on the UI thread after
        // any work already queued there.
        mSwipyRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipyRefreshLayout.setRefreshing(true);
            }
        });
        // The discover request sends an empty JSON body; the server URL and headers come from
        // Common.
        JSONObject data = new JSONObject();

        String url = Common.getServerUrl() + "/discover/";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url,
                data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Got Flaps, update our essentials
                        mSwipyRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                mSwipyRefreshLayout.setRefreshing(false);
                            }
                        });

                        try {
                            Gson gson = Common.getGson();

                            // getJSONArray and the other getters throw when a key is missing. The
                            // catch below then skips every later step, but the toolbar is still
                            // shown.
                            JSONArray perchDestinations = response.getJSONArray("places");
                            JSONArray all_flutter = response.getJSONArray("all_melterio");
                            Log.i("Discover", String.valueOf(all_flutter.length()));

                            int all_flutter_length = all_flutter.length();
                            int perch_length = perchDestinations.length();
                            // The empty message appears only when both arrays are empty; for
                            // example, 0 flutter entries and 2 places still counts as content.
                            if ((all_flutter_length + perch_length) == 0) {
                                setEmptyList();
                            }
                            // JSONObject.put returns the same object, so tagging also adds
                            // "section" and "type" to the objects inside all_flutter and
                            // perchDestinations themselves.
                            JSONArray data_spinner_discover = new JSONArray();
                            for (int i = 0; i < all_flutter.length(); i++) {
                                data_spinner_discover.put(all_flutter.getJSONObject(i).put("section", "All of Melterio").put("type", TYPE_CHANNEL));
                            }
                            for (int i = 0; i < perchDestinations.length(); i++) {
                                data_spinner_discover.put(perchDestinations.getJSONObject(i).put("section", "Top Perch Locations").put("type", TYPE_PLACE_SUGGEST));
                            }

                            // Also check if update required
                            if (response.getBoolean("update_required")) {
                                Place place = gson.fromJson(response.getJSONObject("nest_update").toString(), Place.class);
                                EventBus.getDefault().post(place);
                            }

                            // The raw array is kept for the AllChannels screen, while the parsed
                            // copy feeds the grid.
                            completeChannelsList = response.getJSONArray("channels");
                            channels = gson.fromJson(response.getJSONArray("channels").toString(), Channel[].class);
                            // Arrays.asList is backed by the array, so this reverses channels in
                            // place. For example, [A, B, C] becomes [C, B, A] in the grid, while
                            // completeChannelsList keeps the server order.
                            Collections.reverse(Arrays.asList(channels));
                            perch_suggestions = gson.fromJson(perchDestinations.toString(), Place[].class);

                            // Both header adapters are rebuilt on every successful discover
                            // response, replacing the previous ones.
                            ChannelAdapter channelAdapter = new ChannelAdapter(getActivity(), channels);
                            listView_channels.setAdapter(channelAdapter);
                            listView_channels.setClickable(true);

                            PerchAdapter perchAdapter = new PerchAdapter(getActivity(), perch_suggestions);
                            listView_perch.setAdapter(perchAdapter);
                            listView_perch.setClickable(true);

                            // Process real flaps in listView
                            processIncomingFlaps(response.getJSONObject("display_flaps"), isRefresh);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        secondaryToolBarContainer.setVisibility(View.VISIBLE);
                        // Stopping the indicator again here, after parsing, means it is off even
                        // when the parsing above threw.
                        mSwipyRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                mSwipyRefreshLayout.setRefreshing(false);
                            }
                        });

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the toolbar is hidden and the error layout shown; any exception from
                // setError is only printed.
                secondaryToolBarContainer.setVisibility(View.INVISIBLE);
                mSwipyRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipyRefreshLayout.setRefreshing(false);
                    }
                });
                VolleyLog.d("Flap Fragment", "Error: " + error.getMessage() + error.toString());

                try {
                    setError();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            // Each request sends the shared headers returned by Common.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Common.getHeaders();
            }
        };
        // Uses the short retry policy and queues the request under the tag "Discover".
        jsonObjReq.setRetryPolicy(Common.getRetryPolicyShort());
        Common.getInstance().addToRequestQueue(jsonObjReq, "Discover");
    }

    private void setNestedListViews() {
        inflater = getActivity().getLayoutInflater();
        // The header is inflated with the fragment view as parent only for layout params; it is
        // not attached here but handed to FlapListAdapter later.
        discover_header = inflater.inflate(R.layout.nested_list_view, (ViewGroup) view, false);

        // Opens AllChannels with the raw channel JSON. This uses the fragment's own
        // startActivityForResult, unlike the other launches, which go through the activity.
        FancyButton all_channels = (FancyButton) discover_header.findViewById(R.id.btn_all_channels);
        all_channels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AllChannels.class);
                intent.putExtra("channels", completeChannelsList.toString());
                startActivityForResult(intent, 500);
            }
        });
        // The all-channels button, like the search button, is shown only in god mode.
        if(Common.getGodModeSetting() == false){
            all_channels.setVisibility(View.GONE);
        }

        listView_channels = (ExpandableHeightGridView) discover_header.findViewById(R.id.channel_grid);
        listView_channels.setExpanded(true);
        listView_perch = (HListView) discover_header.findViewById(R.id.perch_list);
        // Attaches the touch listener that stops pull-to-refresh while the place list is being
        // dragged.
        listView_perch.setOnTouchListener(mSuppressInterceptListener);

    }


    /**
     * Fetches one more page of flaps after lastFlap and appends it through processIncomingFlaps.
     */
    private void getTrendingFlaps(int lastFlap) {
        final String TAG = "Nest Flaps";
        JSONObject request = new JSONObject();
        try {
            // The body pairs the last flap id with currentPage. If building it throws, the error
            // is printed and the request is still sent with whatever fields were added.
            request.put("last_flap", lastFlap).put("page", currentPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = Common.getServerUrl() + "/discover/trending/";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url,
                request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Got flaps, update the content page
                        processIncomingFlaps(response, false);
                        mSwipyRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                mSwipyRefreshLayout.setRefreshing(false);
                            }
                        });
                        recyclerView.hideMoreProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Common reports the failure with the activity as context; both loading indicators
                // are then turned off so another attempt can run.
                Common.handleVolleyError(error, getActivity());
                recyclerView.hideMoreProgress();
                mSwipyRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipyRefreshLayout.setRefreshing(false);
                    }
                });
                VolleyLog.d("Flap Fragment", "Error: " + error.getMessage() + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Common.getHeaders();
            }
        };
        jsonObjReq.setRetryPolicy(Common.getRetryPolicyShort());
        Common.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Shared by the discover and trending responses: it updates paging state, then creates or
     * reuses the adapter and appends the flaps.
     */
    private void processIncomingFlaps(JSONObject response, boolean isRefresh) {

        try{
            // A missing "flaps" array throws at this point, so paging state and the adapter stay
            // unchanged.
            int length_of_flaps = response.getJSONArray("flaps").length();
            // An empty page shows the empty message only on a refresh; an empty later page just
            // adds nothing.
            if(length_of_flaps == 0 && isRefresh){
                setEmptyList();
            }
            remainingFlaps = response.getInt("total_remaining");
            // Incremented once per parsed response, whether or not it held any flaps.
            currentPage = currentPage + 1;


            // Now create the objects
            if (recyclerView.getAdapter() == null || isRefresh == true) {
                mAdapter = new FlapListAdapter(getActivity(), new JSONArray(), response.getBoolean("isMutable"), true, discover_header);
                recyclerView.setAdapter(mAdapter);
            }
            // Items are appended to the adapter's current contents, then the whole list is told
            // that its data changed.
            mAdapter.addFromJson(response.getJSONArray("flaps"));
            mAdapter.notifyDataSetChanged();

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Grid adapter for channels. The -1 resource is unused because getView inflates its own
     * layout. Clicking a cell clears its unread dot and opens that channel.
     */
    public class ChannelAdapter extends ArrayAdapter<Channel> {

        private final Context context;
        private final Channel[] channels;
        private final int size;
        ColorGenerator generator = ColorGenerator.MATERIAL;


        public ChannelAdapter(Context context, Channel[] channels) {
            super(context, -1, channels);
            this.context = context;
            this.channels = channels;
            // The cast requires the context to be an Activity. size is one third of the screen
            // width, for example 360 pixels on a 1080-pixel-wide display.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            this.size = (dm.widthPixels) / 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new cell is inflated on every call; convertView is not reused.
            View rowView = inflater.inflate(R.layout.channel_grid_item, parent, false);
            TextView title = (TextView) rowView.findViewById(R.id.title);
            final TextView isRead = (TextView) rowView.findViewById(R.id.read_dot_channel);
            final ImageView img = (ImageView) rowView.findViewById(R.id.item_channel_discover_image);
            // The background colour is derived from the channel name, so it shows while the image
            // loads or when there is no image.
            img.setBackgroundColor(generator.getColor(channels[position].channel_name));
            title.setText(channels[position].channel_name);
            String image_url = channels[position].channel_image_url;

            // No image is loaded for a null URL, an empty URL or the literal text "null".
            if (image_url != null && !(TextUtils.isEmpty(image_url)) && !TextUtils.equals(image_url, "null")) {
                // The image is fetched as a 200 by 200 centre-cropped bitmap and shown only when
                // it is ready.
                Glide.with(context).load(image_url).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>(200, 200) {
                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {
                        // Darken the channel image with a translucent overlay
                        Drawable[] layers = new Drawable[2];
                        layers[0] = new BitmapDrawable(context.getResources(), resource);
                        // A black layer with alpha 101 out of 255 darkens the picture by about 40
                        // percent, so the title stays readable.
                        layers[1] = new ColorDrawable(Color.argb(101,0,0,0));
                        LayerDrawable layerDrawable = new LayerDrawable(layers);
                        img.setImageDrawable(layerDrawable);
                    }
                });
            }
            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i("Channels", channels[position].channel_name);
                    // Marks the channel as opened under the key "channel_id_" plus its pk, so the
                    // dot stays hidden when the cell is rebuilt.
                    Common.setFirstClick("channel_id_" + String.valueOf(channels[position].pk), false);
                    isRead.setVisibility(View.GONE);


                    Intent myIntent = new Intent(getActivity(),
                            ChannelActivity.class);
                    myIntent.putExtra("title", channels[position].channel_name);
                    myIntent.putExtra("type", channels[position].channel_type);
                    myIntent.putExtra("channel_id", channels[position].pk);
                    // Launched through the activity with request code 500, passing the channel's
                    // title, type and pk.
                    getActivity().startActivityForResult(
                            myIntent, 500);
                }
            });
            // The unread dot is shown only while Common still reports a first click for the key;
            // for example, pk 42 uses "channel_id_42".
            if (Common.getFirstClick("channel_id_" + String.valueOf(channels[position].pk))) {
                isRead.setVisibility(View.VISIBLE);
            }


            return rowView;
        }
    }

    /**
     * Horizontal list adapter for suggested places. Each cell shows the short nest name on a
     * colour derived from that name.
     */
    public class PerchAdapter extends ArrayAdapter<Place> {

        private final Context context;
        private final Place[] places;
        ColorGenerator generator = ColorGenerator.MATERIAL;

        public PerchAdapter(Context context, Place[] places) {
            super(context, -1, places);
            this.context = context;
            this.places = places;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.circular_row_layout, parent, false);
            TextView title = (TextView) rowView.findViewById(R.id.title);
            title.setBackgroundColor(generator.getColor(places[position].getNest_name_short()));
            title.setText(places[position].getNest_name_short());
            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click reads the fragment's perch_suggestions field, not this adapter's
                    // places array. Tapping the current place switches the main pager to its first
                    // page instead of opening a new screen.
                    if (perch_suggestions[position].getPlace_id().equals(Common.getPlaceID())) {
                        ((MainActivity) getActivity()).getMPager().setCurrentItem(0);
                    } else {
                        Intent myIntent = new Intent(getActivity(),
                                SpyPlaceActivity.class);
                        myIntent.putExtra("nest_name", perch_suggestions[position].getNest_name());
                        myIntent.putExtra("place_id", perch_suggestions[position].getPlace_id());
                        // Together with the nest name and place id, this path tells
                        // SpyPlaceActivity which flaps to load for the place.
                        myIntent.putExtra("url", "/nest/flaps/");
                        getActivity().startActivityForResult(
                                myIntent, 500);
                    }
                    return;
                }

            });
            return rowView;
        }
    }

}
