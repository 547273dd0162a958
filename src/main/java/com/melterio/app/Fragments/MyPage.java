/*
 * Profile page. It builds a static info list that opens a rules dialog or web pages, shows a
 * loading dialog, and POSTs to the user-stat endpoint. The reply fills a stats grid, the nest name
 * and size, and a segmented holiness bar, and then the scroll container hidden at start is shown.
 * A nest-change button, shown only when the god-mode setting is on, asks for confirmation and then
 * POSTs to nest-change. Approval clears preferences, the Realm file and app data, then restarts at
 * the splash screen. Both requests go through makeRequest, whose requestCode picks the handler.
 * All flows share the pDialog field, and the reply handlers restyle whichever dialog it holds at
 * that moment.
 */
package com.melterio.app.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melterio.app.Common;
import com.melterio.app.R;
import com.melterio.app.SlidingTab.ExpandableHeightGridView;
import com.melterio.app.SplashScreenActivity;
import com.melterio.app.Utils.Boast;
import com.melterio.app.Utils.NestedListView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import mobi.gspd.segmentedbarview.Segment;
import mobi.gspd.segmentedbarview.SegmentedBarView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPage extends Fragment {


    private String mParam1;
    private String mParam2;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request codes pass through makeRequest to pick the handler for the response.
     */
    private static final int REQUEST_NEST_CHANGE = 0;
    private static final int PROFILE_DETAILS = 1;
    private View view;
    private NestedListView listView_info;
    private StatsAdapter mAdapter;
    private ExpandableHeightGridView gridView;
    /**
     * Shared by every flow. Each flow may assign a new dialog here, and the reply handlers change
     * the title, type and buttons of whatever dialog this field holds when the reply arrives.
     */
    private SweetAlertDialog pDialog;
    //stat variables
    private JSONArray dummyData;
    private SegmentedBarView holinessBar;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my_page, container, false);
        // Stays hidden until a user-stat reply has been handled in makeRequest's PROFILE_DETAILS
        // branch.
        view.findViewById(R.id.scroll).setVisibility(View.INVISIBLE);

        gridView = (ExpandableHeightGridView)view.findViewById(R.id.stat_grid);


        listView_info = (NestedListView)view.findViewById(R.id.first_lv);
        // Inflated against listView_info with attachToRoot false, so it gets the list's layout
        // params but is added only through addHeaderView.
        TextView header_lv_generic =  (TextView)inflater.inflate(R.layout.mypage_section_header, listView_info, false);
        header_lv_generic.setText("IMPORTANT INFO");
        listView_info.addHeaderView(header_lv_generic);
        // The header takes position 0, so these entries answer to click positions 1 to 4 in order.
        String[] generic_array = { "Post Rules", "What is Holiness?", "Privacy  Policy","Daily awesome stuff"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.list_item_mypage, generic_array);
        listView_info.setAdapter(adapter);
        listView_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position,
                                    long l) {
                // Position 0 is the header view
                switch (position) {

                    // "Post Rules" opens a dialog built from the post_rules string resource.
                    case 1:
                        new MaterialDialog.Builder(getActivity())
                                .title("Rules of Melterio")
                                .content(R.string.post_rules)
                                .positiveText("UNDERSTOOD")
                                .positiveColorRes(R.color.primary_dark)
                                .show();
                        break;

                    // Cases 2 to 4 open the matching web page with an ACTION_VIEW intent, which
                    // the system hands to a browser.
                    case 2:
                        String url1 = "http://app.example/holiness";
                        Intent i1 = new Intent(Intent.ACTION_VIEW);
                        i1.setData(Uri.parse(url1));
                        startActivity(i1);
                        break;

                    case 3:
                        String url2 = "http://app.example/privacy";
                        Intent i2 = new Intent(Intent.ACTION_VIEW);
                        i2.setData(Uri.parse(url2));
                        startActivity(i2);
                        break;

                    case 4:
                        String url3 = "http://app.example/social";
                        Intent i3 = new Intent(Intent.ACTION_VIEW);
                        i3.setData(Uri.parse(url3));
                        startActivity(i3);
                        break;



                }

            }
        });

        // Loading dialog for the stats request. setProfileDetails dismisses it, or the error
        // listener turns it into an error dialog.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(true);
        pDialog.setTitleText("Loading geeky stats...").show();


        FancyButton nestChangeButton = (FancyButton)view.findViewById(R.id.nest_change_button);
        nestChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the shared pDialog, so the nest-change reply later updates this dialog
                // and not the loading one.
                pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                pDialog.setTitleText("Are you sure?");
                pDialog.setContentText("You may change your nest only once. Your personal data will also be deleted.");
                pDialog.setConfirmText("Yes")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // On "Yes" the warning closes and a progress dialog that cannot be
                        // cancelled takes its place before the request is sent.
                        pDialog.dismissWithAnimation();
                        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        pDialog.setCancelable(false);
                        pDialog.setTitleText("Requesting Nest Overwrite...");
                        pDialog.show();
                        makeRequest("/nest-change/",REQUEST_NEST_CHANGE);
                    }
                })
                    .setCancelText("No")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {

                            sDialog.dismissWithAnimation();
                        }
                    })
                    .show();
            }
        });

        // Without the god-mode setting the button is removed from the layout.
        if (!Common.getGodModeSetting()){nestChangeButton.setVisibility(View.GONE);}

        holinessBar = (SegmentedBarView)view.findViewById(R.id.bar_view);
        holinessBar.setSideStyle(1);

        // Starts the stats load. Its reply hides the loading dialog and shows the page.
        makeRequest("/user-stat/",PROFILE_DETAILS);
        return view;
    }


    /**
     * Both endpoints get the same last_timestamp body and the short retry policy. requestCode
     * chooses the handler for the reply.
     */
    private void makeRequest(String url,final int requestCode) {
        // Tag used to cancel the request
        String TAG = "Profile";
        // The reply is logged and sent to a handler by requestCode. An unknown code does nothing.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                (Common.getServerUrl() + url), "{ \"last_timestamp\" : \""+ Common.getLastModifiedNest()+"\"}", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("Notif Fragment", response.toString());
                try {

                    switch (requestCode){
                        case REQUEST_NEST_CHANGE: requestNestChange(response);
                            break;
                        case PROFILE_DETAILS: setProfileDetails(response);
                            // The page is revealed only after setProfileDetails has filled the
                            // views.
                            view.findViewById(R.id.scroll).setVisibility(View.VISIBLE);
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Flap Fragment", "Error: " + error.getMessage()+error.toString());
                // For either endpoint, the current pDialog becomes an error dialog whose "Okay"
                // button finishes the hosting activity.
                Common.handleVolleyError(error,getActivity());

                // The dialog calls are wrapped so that any exception they throw is only logged.
                try {
                    pDialog.setTitleText("Woah!");
                    pDialog.setContentText("Something went wrong.\n Check your connection & try again later.");
                    pDialog.setConfirmText("Okay").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            getActivity().finish();
                        }
                    });
                    pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    pDialog.show();

                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Common.getHeaders();
            }

        };
        // Set Retry Policy
        jsonObjReq.setRetryPolicy(Common.getRetryPolicyShort());
        // Adding request to request queue
        Common.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * A true "status" means the server accepted the nest change, and false means the limit has
     * been reached.
     */
    private void requestNestChange(JSONObject response) throws JSONException{
        if(response.getBoolean("status")){
            // Clears every default shared preference, and commit writes this synchronously before
            // the restart.
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .edit()
                    .clear()
                    .commit();

            // Realm refuses to delete a file while instances are still open, so they are closed
            // before deleteRealmFile.
            Realm yourRealm = Realm.getInstance(getActivity());
            yourRealm.close();
            yourRealm.close();
            Realm.deleteRealmFile(getActivity());
            Common.getInstance().clearApplicationData();
            pDialog.setTitleText("Approved");
            pDialog.setContentText("Melterio will now restart to let you reselect your nest.");
            pDialog.setConfirmText("Go ahead!").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    // With CLEAR_TOP and SINGLE_TOP, an existing splash screen instance in the
                    // task is reused and the activities above it are removed. The current activity
                    // is then finished.
                    Intent myIntent = new Intent(getActivity(), SplashScreenActivity.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(myIntent);
                    getActivity().finish();
                }
            });
            pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            pDialog.show();
        }
        else{
            // A refused change leaves all local data in place and only restyles the dialog.
            pDialog.setTitleText("Woah!");
            pDialog.setContentText("You've changed your nest too many times.");
            pDialog.setConfirmText("Okay").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();

                }
            });
            pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
            pDialog.show();
        }

    }

    /**
     * Fills the page from the user-stat reply. Any missing key is logged and stops the rest of
     * this method.
     */
    private void setProfileDetails(JSONObject response){

        // The loading dialog closes before parsing, so it is gone even when parsing fails.
        pDialog.dismissWithAnimation();
        try {


            mAdapter = new StatsAdapter(getActivity(),(response.getJSONArray("user_stat")));
            gridView.setAdapter(mAdapter);
            gridView.setExpanded(true);
            ((TextView)view.findViewById(R.id.nest_name)).setText(response.getString("nest_name"));
            ((TextView)view.findViewById(R.id.nest_size)).setText(response.getString("nest_size"));

            JSONArray labels = response.getJSONArray("achievement_labels");
            JSONArray  levels = response.getJSONArray("achievement_indexes");
            JSONArray colors = response.getJSONArray("segment_colors");
            // The holiness value is read as an int and then used as a float position on the bar.
            float scaledHoliness = response.getInt("scaled_holiness");

            List<Segment> segments = new ArrayList<>();

            // Segments at index level or above are greyed out. With level 2, segments 0 and 1 keep
            // their colours and segment 2 turns grey.
            int level = response.getInt("holiness_level");
            // The levels array needs one more entry than labels, because each segment runs from
            // levels[i] to levels[i+1]. For example, labels of length 3 with levels [0,10,25,50]
            // give the ranges 0–10, 10–25 and 25–50. The colors array needs at least as many
            // entries as labels.
            for (int i = 0; i < labels.length(); i++) {
                Segment segment = new Segment(levels.getInt(i), levels.getInt(i+1), labels.getString(i), Color.parseColor(colors.getString(i)));
                // Grey out the segments above the user's current level
                if((i) >level-1){
                    segment.setColor(Color.parseColor("#bdbdbd"));
                }
                segments.add(segment);
            }

            holinessBar.setSegments(segments);
            // Puts the "You're here" marker at the scaled holiness value on the bar.
            holinessBar.setValueWithUnit(scaledHoliness, "You're here");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Grid adapter over a JSONArray. Each element supplies stat_label, stat_count and
     * stat_explanation, and it is read by position when its cell is drawn.
     */
    public class StatsAdapter extends BaseAdapter {
        private Context context;
        private final JSONArray stats;

        public StatsAdapter(Context context, JSONArray stats) {
            this.context = context;
            this.stats = stats;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View gridView = convertView;
            // A recycled cell is reused, and only a cell without one is inflated, with no parent.
            if (convertView == null) {

                // get layout from stat_item.xml
                gridView = inflater.inflate(R.layout.stat_item, null);
            }

            // set value into textview
            TextView label = (TextView) gridView
                    .findViewById(R.id.label);
            final TextView count = (TextView) gridView
                    .findViewById(R.id.count);
            try {
                label.setText(stats.getJSONObject(position).getString("stat_label"));
                count.setText(stats.getJSONObject(position).getString("stat_count"));

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Tapping the count shows that stat's explanation in a long Boast toast. A missing key
            // is logged and nothing is shown.
            count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String explanation = null;
                    try {
                        explanation = stats.getJSONObject(position).getString("stat_explanation");

                        Boast.makeText(context, explanation, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            return gridView;
        }

        @Override
        public int getCount() {
            // One cell for each element of the stats array.
            return stats.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item, since getView reads its data straight from stats by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


    }
}
