/*
 * Shows one flap and its flapbacks with Realm as the store the list draws from. onCreate opens the
 * activity's Realm, marks the flap's notifications read, draws whatever is already stored, then
 * asks the server for fresh data. Each server reply is written into Realm inside a transaction and
 * followed by showFlap, which builds the header and adapter the first time the flap is present and
 * otherwise refreshes. Posting a flapback goes through the same post helper and storage path, and
 * the Realm is closed in onDestroy.
 */
package com.melterio.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melterio.app.Adapter.FlapDetailsAdapter;
import com.melterio.app.Adapter.RealmFlapDetailsAdapter;
import com.melterio.app.ImageUtils.ColorGenerator;
import com.melterio.app.Utils.BitmapUtils;
import com.melterio.app.Utils.StringUtils;
import com.melterio.app.models.Flap;
import com.melterio.app.models.FlapBack;
import com.melterio.app.models.GCMNotifications;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import io.realm.Realm;

import java.util.Locale;
import java.util.Map;

import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * One flap as the list's header with its flapbacks, read from Realm after they are fetched from
 * /flapbacks/. Extras: flap_id, isMutable (flapbacks may be posted and voted on), nestName (the
 * title).
 */
public class FlapDetailsActivity extends BaseActivity {

    /**
     * Falls back to 0 when the flap_id extra is missing; every Realm query and request here uses
     * it.
     */
    private int flapId;
    /**
     * Defaults to false, so a screen opened without the extra hides the compose row.
     */
    private boolean isMutable;
    /**
     * Opened in onCreate and closed in onDestroy; it serves the queries, the transactions and the
     * adapter's results.
     */
    private Realm realm;
    private RecyclerView recyclerView;
    /**
     * Null until the flap is first found in Realm, which is why later code checks it before use.
     */
    private FlapDetailsAdapter mAdapter;
    private EditText newFlapBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setContentView(R.layout.activity_flap_details);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("nestName"));
        flapId = getIntent().getIntExtra("flap_id", 0);
        isMutable = getIntent().getBooleanExtra("isMutable", false);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        newFlapBack = (EditText) findViewById(R.id.new_flapback_text);
        findViewById(R.id.lin_layout_new_flapback).setVisibility(isMutable ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_send_flapback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is ignored and the text is trimmed before sending, so "  hi " is
                // posted as "hi".
                if (!newFlapBack.getText().toString().trim().isEmpty())
                    postFlapBack(newFlapBack.getText().toString().trim());
            }
        });

        realm = Realm.getInstance(this);
        // Opening the flap reads its push notifications, so they are no longer stacked as unread.
        realm.beginTransaction();
        for (GCMNotifications notif : realm.where(GCMNotifications.class).equalTo("flap_id", flapId).findAll())
            notif.setRead(true);
        realm.commitTransaction();

        // Drawing the stored copy first gives a list at once when the flap was kept from before;
        // if it was not, showFlap returns and the /flapbacks/ reply builds the list.
        showFlap();
        getFlapBacks();
    }

    /**
     * Builds the list once the flap is stored; later calls only refresh it.
     */
    private void showFlap() {
        Flap flap = realm.where(Flap.class).equalTo("flap_id", flapId).findFirst();
        if (flap == null)
            return;
        if (mAdapter == null) {
            // Inflated against the list for its layout params but not attached, because the
            // adapter places the header itself.
            View header = getLayoutInflater().inflate(R.layout.flap_details_header, recyclerView, false);
            ((TextView) header.findViewById(R.id.creator_handle)).setText(flap.getCreator());
            ((TextView) header.findViewById(R.id.flap_timestamp)).setText(new PrettyTime().format(
                    ISODateTimeFormat.dateTimeParser().parseDateTime(flap.getTimestamp()).toCalendar(Locale.ENGLISH)));
            EmojiconTextView flapText = (EmojiconTextView) header.findViewById(R.id.flap_text);
            flapText.setText(flap.getMessage());
            new StringUtils.TagLinkAsync(flapText, flap.getMessage(), this, true, ColorGenerator.MATERIAL).execute();
            BitmapUtils.downloadImageOrNot(flap.getImage_url(), (ImageView) header.findViewById(R.id.flap_image), this, flap.getCreator(), false);

            mAdapter = new FlapDetailsAdapter(this, header, flap.getCreator(), isMutable);
            // Results are sorted by flap_back_id with automatic updates on, so flapbacks stored
            // later appear in that order.
            mAdapter.setRealmAdapter(new RealmFlapDetailsAdapter(this,
                    realm.where(FlapBack.class).equalTo("flap_id", flapId).findAllSorted("flap_back_id"), true));
            recyclerView.setAdapter(mAdapter);
        }
        // Runs on every call, so flapbacks stored after the first build are drawn too.
        mAdapter.notifyDataSetChanged();
    }

    private void getFlapBacks() {
        JSONObject request = new JSONObject();
        try {
            request.put("flap_id", flapId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("/flapbacks/", request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                realm.beginTransaction();
                // A JSONException stops the writes, but the commit below still runs, so anything
                // stored before the bad entry is kept; for example, a reply without "flapbacks"
                // still saves the flap.
                try {
                    realm.createOrUpdateObjectFromJson(Flap.class, response.getJSONObject("flap"));
                    JSONArray flapBacks = response.getJSONArray("flapbacks");
                    for (int i = 0; i < flapBacks.length(); i++)
                        realm.createOrUpdateObjectFromJson(FlapBack.class, flapBacks.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                realm.commitTransaction();
                showFlap();
            }
        });
    }

    private void postFlapBack(String message) {
        JSONObject request = new JSONObject();
        try {
            request.put("flap_id", flapId).put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("/post/flapback/", request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared only after the server accepts the post; on an error the text stays in
                // the box.
                newFlapBack.setText("");
                realm.beginTransaction();
                // The reply is the new flapback itself, merged by its key like the entries from
                // /flapbacks/.
                realm.createOrUpdateObjectFromJson(FlapBack.class, response);
                realm.commitTransaction();
                showFlap();
                // Scrolls to the last position so the new flapback is in view; the adapter is
                // still null if the flap was never stored.
                if (mAdapter != null)
                    recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
            }
        });
    }

    /**
     * Shared by both requests: it posts to the server root plus path with Common's headers and
     * short retry policy, hands errors to Common.handleVolleyError, and queues under the "Flap
     * Details" tag.
     */
    private void post(String path, JSONObject request, Response.Listener<JSONObject> listener) {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Common.getServerUrl() + path, request, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Common.handleVolleyError(error, FlapDetailsActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Common.getHeaders();
            }
        };
        jsonObjReq.setRetryPolicy(Common.getRetryPolicyShort());
        Common.getInstance().addToRequestQueue(jsonObjReq, "Flap Details");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_flap_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The flap is looked up on each tap; until it is stored, report and share fall through to
        // the base class, which still handles the Up button.
        Flap flap = realm.where(Flap.class).equalTo("flap_id", flapId).findFirst();
        if (flap != null && (item.getItemId() == R.id.action_report || item.getItemId() == R.id.action_share)) {
            // Report and share use the same task and differ only in the mode constant;
            // "/report/flap/" is passed in both cases.
            new BitmapUtils.ShareBitmapAsync(this, item.getItemId() == R.id.action_report
                    ? BitmapUtils.ShareBitmapAsync.REPORT : BitmapUtils.ShareBitmapAsync.SHARE,
                    flapId, flap.getMessage(), "/report/flap/", flap.getFlap_url(), flap.getImage_url()).execute();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so the screen's views use its configured fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
