/*
 * Checks SpyPlaceActivity, which shows another nest's flaps. The title is the nest name, and every
 * listed flap carries the given place id. Opening a flap starts FlapDetailsActivity for a result
 * with isMutable false, and voting is refused with a toast. The tests also cover paging past the
 * first page and FlapListAdapter.getLastFlap on a list without a header.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioGroup;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.melterio.app.Adapter.FlapListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpyPlaceActivityTest extends TestSupport {
    @Test
    public void showsAnotherNestsFlapsReadOnly() throws Exception {
        // The same extras SearchNestActivityTest expects a search result to send.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpyPlaceActivity.class)
                .putExtra("nest_name", "Riverside Tech Park").putExtra("place_id", "riverside-tech-park")
                .putExtra("url", "/nest/flaps/");
        SpyPlaceActivity activity = Robolectric.buildActivity(SpyPlaceActivity.class, intent).setup().get();
        final SuperRecyclerView list = (SuperRecyclerView) activity.findViewById(R.id.list);
        // Position 0 is not treated as a flap here, so more than one item is needed before any
        // flap is listed.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        assertEquals("Riverside Tech Park", activity.getSupportActionBar().getTitle());

        FlapListAdapter adapter = (FlapListAdapter) list.getAdapter();
        // The loop starts at 1 because it checks only flap entries.
        for (int i = 1; i < adapter.getItemCount(); i++)
            assertEquals("riverside-tech-park", adapter.getItem(i).getString("place_id"));
        // A flap opened from here is read-only.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list.getRecyclerView(), 1);
        adapter.bindViewHolder(row, 1);
        row.itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(details.getComponent().getClassName().endsWith("FlapDetailsActivity"));
        // The default of true means the assertion fails unless the extra was put explicitly as
        // false.
        assertFalse(details.getBooleanExtra("isMutable", true));
    }

    @Test
    public void pagesAndRefusesVotes() throws Exception {
        // Twelve extra flaps make the nest's feed long enough to need a second page.
        for (int i = 0; i < 12; i++) server.call("seed-cai", "/post/flap/", "{\"message\": \"Riverside " + i + "\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpyPlaceActivity.class)
                .putExtra("nest_name", "Riverside Tech Park").putExtra("place_id", "riverside-tech-park")
                .putExtra("url", "/nest/flaps/");
        SpyPlaceActivity activity = Robolectric.buildActivity(SpyPlaceActivity.class, intent).setup().get();
        final SuperRecyclerView list = (SuperRecyclerView) activity.findViewById(R.id.list);
        // Position 1 needs a laid-out holder before its radio group can be read.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getRecyclerView().getChildCount() > 1);
        RadioGroup votes = (RadioGroup) list.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.flap_vote_radiogroup);
        votes.findViewById(R.id.radioMale).performClick();
        // After the click no button stays checked (-1), and the refusal toast appears.
        assertEquals(-1, votes.getCheckedRadioButtonId());
        assertEquals("Umm, this is read-only.", ShadowToast.getTextOfLatestToast());

        // The first page gives 11 items. Scrolling to position 10 loads more, and the count
        // reaches 15.
        assertEquals(11, list.getAdapter().getItemCount());
        list.getRecyclerView().scrollToPosition(10);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 15);
        assertEquals("Free coffee on the ground floor until it runs out", ((FlapListAdapter) list.getAdapter()).getItem(14).getString("message"));
    }

    @Test
    public void withoutAHeaderTheLastFlapIsTheLastOne() throws Exception {
        JSONArray flaps = new JSONArray().put(new JSONObject().put("flap_id", 7)).put(new JSONObject().put("flap_id", 3));
        // Both flags false, which the test name calls "without a header". The last element's
        // flap_id, 3, is returned, and an empty array gives -1.
        assertEquals(3, new FlapListAdapter(RuntimeEnvironment.getApplication(), flaps, false, false).getLastFlap());
        assertEquals(-1, new FlapListAdapter(RuntimeEnvironment.getApplication(), new JSONArray(), false, false).getLastFlap());
    }
}
