/*
 * Drives the profile's activity page end to end against the server. It seeds 21 flaps and one
 * flapback as the current user, then opens the profile. It checks paging, pull-to-refresh, each
 * row's text with its bold label, and that tapping a flapback row starts flap details for a
 * result. The server's own /user-activity/ replies are the reference each row is compared with, so
 * the list must keep the server's order.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.raltaren.superlistview.SuperListview;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityFragmentTest extends TestSupport {
    @After
    public void finishStarted() {
        // Runs after every test, failed ones included, so activities started through the
        // ProfileTest helpers do not leak into the next test.
        ProfileTest.finishAll();
    }

    /**
     * Requires exactly one StyleSpan, bold, from 0 to end. For a row reading Flap: "Flap 21" the
     * label Flap gives end 4, so only the label is bold and not the colon or the message.
     */
    private static void assertBold(CharSequence text, int end) {
        StyleSpan[] spans = ((Spanned) text).getSpans(0, text.length(), StyleSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        assertEquals(0, ((Spanned) text).getSpanStart(spans[0]));
        assertEquals(end, ((Spanned) text).getSpanEnd(spans[0]));
    }

    @Test
    public void myActivityListsFlapsAndFlapbacksPagesAndOpensTheFlap() throws Exception {
        MainActivity main = ProfileTest.launch();
        ProfileTest.joinNest(main);
        // Ends up holding the id of Flap 21, the last flap posted. The flapbacks answer it, and
        // the details screen must receive it.
        int flapId = 0;
        // Twenty-one flaps and one flapback make 22 activity items, so two pages of ten give 20
        // rows with more still on the server.
        for (int i = 1; i <= 21; i++)
            flapId = new JSONObject(server.call(Common.userId, "/post/flap/", "{\"message\": \"Flap " + i + "\"}")).getInt("flap_id");
        server.call(Common.userId, "/post/flapback/", "{\"flap_id\": " + flapId + ", \"message\": \"Me too\"}");

        ProfileViewActivity profile = ProfileTest.openProfile(main);
        final SuperListview list = (SuperListview) ProfileTest.page(profile, 1).getView().findViewById(R.id.list);
        // The first page of ten, then the next page that the list asks for near its end.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        // The empty state is the list's own, and hides once rows show.
        assertEquals(View.GONE, list.findViewById(R.id.lin_layout_empty_list).getVisibility());
        // Pulling to refresh loads the first page again, with what came since on top.
        server.call(Common.userId, "/post/flapback/", "{\"flap_id\": " + flapId + ", \"message\": \"Me again\"}");
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection and called as a pull would. Child 0 of the SuperListview is
        // used as the refresh layout.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(list.getChildAt(0))).onRefresh();
        // A count of 10 shows the refresh replaced the rows with the first page rather than
        // appending to them.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 10);
        // and the list pages on from there
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 20);

        View flapback = null;
        // For each of the first ten rows, the expected item is element 0 of the /user-activity/
        // reply asked for with current_length i.
        for (int i = 0; i < 10; i++) {
            JSONObject item = new JSONObject(server.call(Common.userId, "/user-activity/", "{\"current_length\": \"" + i + "\"}"))
                    .getJSONArray("activity_list").getJSONObject(0);
            // Type 0 is shown as Flap and any other type as Flapback, and that label is the row's
            // prefix.
            String label = item.getInt("type") == 0 ? "Flap" : "Flapback";
            View row = list.getAdapter().getView(i, null, list.getList());
            CharSequence text = ((TextView) row.findViewById(R.id.activity_message)).getText();
            assertEquals(label + ": \"" + item.getString("message_body") + "\"", text.toString());
            assertBold(text, label.length());
            assertEquals("moments ago", ((TextView) row.findViewById(R.id.activity_timestamp)).getText().toString());
            // Keeps the last flapback row seen. The click below needs at least one flapback among
            // the first ten rows.
            if (item.getInt("type") == 1) flapback = row;
        }

        // A flapback row opens FlapDetailsActivity for a result, with request code 500 and the id
        // of the flap it answers.
        flapback.performClick();
        ShadowActivity.IntentForResult details = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(FlapDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        assertEquals(flapId, details.intent.getIntExtra("flap_id", 0));
        assertEquals(500, details.requestCode);
    }
}
