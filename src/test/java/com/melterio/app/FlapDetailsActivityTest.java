/*
 * Checks that the flap details screen lists a flap with its existing flapbacks and posts a new
 * one. The test joins a nest on the test server, picks a flap that already has flapbacks, opens
 * FlapDetailsActivity on it with an Intent, and waits on the list's item count before and after
 * sending a flapback.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.melterio.app.Adapter.FlapDetailsAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlapDetailsActivityTest extends TestSupport {
    @Test
    public void showsTheFlapsFlapbacksAndPostsOne() throws Exception {
        server.call(Common.userId, "/nest/join/", "{\"place_id\": \"hill-valley-college\"}");
        JSONArray flaps = new JSONArray(server.call(Common.userId, "/flaps/", "{}"));
        JSONObject flap = flaps.getJSONObject(0);
        // Walks the flap list until it reaches a flap with at least one flapback; if none has any,
        // getJSONObject runs past the end and throws JSONException.
        for (int i = 0; flap.getInt("back_flaps") == 0; i++) flap = flaps.getJSONObject(i);
        int backFlaps = flap.getInt("back_flaps");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlapDetailsActivity.class)
                .putExtra("flap_id", flap.getInt("flap_id")).putExtra("isMutable", true).putExtra("nestName", "HVC");
        final FlapDetailsActivity activity = Robolectric.buildActivity(FlapDetailsActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // The expected count is the flap's own row plus one row per flapback, so a flap with 2
        // flapbacks shows 3 items.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == backFlaps + 1);
        assertEquals("HVC", activity.getSupportActionBar().getTitle());

        ((EditText) activity.findViewById(R.id.new_flapback_text)).setText("Count me in");
        activity.findViewById(R.id.btn_send_flapback).performClick();
        // Sending adds exactly one row, so the count moves from backFlaps + 1 to backFlaps + 2.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == backFlaps + 2);
        // The assertion expects getItem to count flapbacks from zero without the flap row, so
        // index backFlaps is the one just sent.
        assertEquals("Count me in", ((FlapDetailsAdapter) list.getAdapter()).getItem(backFlaps).getMessage());
    }
}
