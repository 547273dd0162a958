/*
 * Lists the nests the server offers and lets the user join one. onCreateView inflates the list,
 * sends taps to joinNest and posts to /nest/list/, and the reply fills the list later. joinNest
 * posts the chosen place_id to /nest/join/ and puts the Place from the reply on EventBus. Both
 * requests go through post, which adds the shared headers, the short retry policy and the "Select
 * Nest" tag before queueing them on the common request queue.
 */
package com.melterio.app.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melterio.app.Common;
import com.melterio.app.R;
import com.melterio.app.Utils.Boast;
import com.melterio.app.models.Place;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab 0 until a nest is chosen: lists the nests the server offers. A tap joins one, and the nest
 * the server then holds for the user is posted on EventBus for MainActivity.onEvent(Place).
 */
public class SelectNestFragment extends BaseFragment {

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_nest, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        // The cast to Place holds because the only adapter set on this list is an
        // ArrayAdapter<Place>. Before the list reply arrives the list has no rows, so no tap can
        // reach joinNest.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                joinNest((Place) parent.getItemAtPosition(position));
            }
        });
        // The list is requested each time the view is created, so a recreated view fetches the
        // nests again. Volley delivers replies on the main thread, so the adapter can be set
        // straight from the listener.
        post("/nest/list/", new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Place.toString() is the nest's name, which is what each row shows.
                    Place[] places = Common.getGson().fromJson(response.getJSONArray("place_list").toString(), Place[].class);
                    listView.setAdapter(new ArrayAdapter<Place>(getActivity(), android.R.layout.simple_list_item_1, places));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    private void joinNest(Place place) {
        JSONObject request = new JSONObject();
        try {
            // A failing put is only logged, and the join request is still sent.
            request.put("place_id", place.getPlace_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("/nest/join/", request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Without status the user already has another nest, and the reply carries it.
                    Place joined = Common.getGson().fromJson(response.getJSONObject("place").toString(), Place.class);
                    if (!response.getBoolean("status"))
                        Boast.makeText(getActivity(), "Your nest is " + joined.getNest_name()).show();
                    // The Place is posted whether or not status is true, so the subscriber gets
                    // the user's current nest either way: the one just joined, or the one they
                    // already had.
                    EventBus.getDefault().post(joined);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared POST helper. Errors go to Common.handleVolleyError with the host activity. getHeaders
     * is overridden so each request carries Common.getHeaders().
     */
    private void post(String path, JSONObject request, Response.Listener<JSONObject> listener) {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Common.getServerUrl() + path, request, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Common.handleVolleyError(error, getActivity());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Common.getHeaders();
            }
        };
        // Both nest requests use the short retry policy.
        jsonObjReq.setRetryPolicy(Common.getRetryPolicyShort());
        Common.getInstance().addToRequestQueue(jsonObjReq, "Select Nest");
    }
}
