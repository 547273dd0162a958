/*
 * Shows another nest's flaps in a list, fetched from the server one page at a time. onCreate sets
 * up the toolbar, the header with its empty message and the load-more listener, then fetches the
 * first page with -1 as the last flap. Each successful response advances currentPage, records how
 * many flaps remain, creates the adapter on the first reply and appends the flaps. A further page
 * is asked for only while remainingFlaps is at least 1. Errors go to Common.handleVolleyError, and
 * both paths hide the progress indicators.
 */
package com.melterio.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melterio.app.Adapter.FlapListAdapter;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Another nest's flaps, read-only, page by page. Extras: nest_name (the title), place_id (may be
 * absent; the server then finds the nest by its name) and url, the path to ask.
 */
public class SpyPlaceActivity extends BaseActivity {

    private SuperRecyclerView recyclerView;
    private FlapListAdapter mAdapter;
    private View header;
    private View emptyLayout;
    /**
     * Starts at 1 and is sent with each request. It is advanced only after a reply carries
     * total_remaining, so a failed page is asked for again with the same number.
     */
    private int currentPage = 1;
    /**
     * Zero until the first reply, so a load-more before then only hides the progress.
     */
    private int remainingFlaps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setContentView(R.layout.activity_spy_place);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("nest_name"));

        recyclerView = (SuperRecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The header holds the empty message and is handed to the adapter with the list.
        header = getLayoutInflater().inflate(R.layout.spy_place_header, recyclerView, false);
        emptyLayout = header.findViewById(R.id.lin_layout_empty_list);
        ((TextView) emptyLayout.findViewById(R.id.emptyLayoutMessage)).setText("No flaps in this nest yet.");
        // The next page is asked for within 5 items of the end, after the last flap shown.
        recyclerView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                // The id of the last flap shown tells the server where to continue.
                if (remainingFlaps >= 1)
                    getFlaps(mAdapter.getLastFlap());
                else
                    recyclerView.hideMoreProgress();
            }
        }, 5);
        // The first page is asked for with -1 as last_flap.
        getFlaps(-1);
    }

    private void getFlaps(int lastFlapId) {
        JSONObject request = new JSONObject();
        try {
            // A null place_id leaves that key out of the request, because org.json's put removes a
            // key given null.
            request.put("place_id", getIntent().getStringExtra("place_id"))
                    .put("nest_name", getIntent().getStringExtra("nest_name"))
                    .put("last_flap", lastFlapId).put("page", currentPage);
        } catch (JSONException e) {
            // If a put fails, the request is still sent with the fields set before it.
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Common.getServerUrl() + getIntent().getStringExtra("url"), request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing total_remaining throws before the page counter or the list
                            // changes.
                            remainingFlaps = response.getInt("total_remaining");
                            currentPage += 1;
                            // The server says whether the nest is the user's own, which the flap
                            // details screen is told in turn.
                            if (mAdapter == null) {
                                // isMutable is read only from the first reply; later replies
                                // cannot change it.
                                mAdapter = new FlapListAdapter(SpyPlaceActivity.this, new JSONArray(),
                                        response.getBoolean("isMutable"), false, header);
                                recyclerView.setAdapter(mAdapter);
                            }
                            mAdapter.addFromJson(response.getJSONArray("flaps"));
                            // After appending, the empty message shows only when no page has
                            // brought any flap.
                            emptyLayout.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the JSON error path as well, so a malformed reply does not
                        // leave a spinner showing.
                        recyclerView.hideMoreProgress();
                        recyclerView.hideProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Common.handleVolleyError(error, SpyPlaceActivity.this);
                recyclerView.hideMoreProgress();
                recyclerView.hideProgress();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request carries the headers that Common builds.
                return Common.getHeaders();
            }
        };
        jsonObjReq.setRetryPolicy(Common.getRetryPolicyShort());
        Common.getInstance().addToRequestQueue(jsonObjReq, "Spy Place");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so that Calligraphy's fonts apply to the views this screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
