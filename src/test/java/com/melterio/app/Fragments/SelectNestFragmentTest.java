/*
 * Checks that tapping a nest in SelectNestFragment joins it on the server and posts the chosen
 * Place on the default EventBus. The fragment runs in a bare FragmentActivity, a local listener
 * catches the event, and a second join request then confirms that the server already holds a nest
 * for the user.
 */
package com.melterio.app.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.melterio.app.Common;
import com.melterio.app.R;
import com.melterio.app.TestSupport;
import com.melterio.app.models.Place;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectNestFragmentTest extends TestSupport {
    /** Stands where MainActivity.onEvent(Place) listens. */
    public static class Listener {
        /**
         * Stays null until a Place arrives; the test polls for that change.
         */
        Place place;

        public void onEvent(Place place) {
            this.place = place;
        }
    }

    @Test
    public void tappingANestJoinsItAndPostsThePlace() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its list view can be looked up on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SelectNestFragment()).commitNow();
        final ListView list = (ListView) activity.findViewById(R.id.list);
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        final Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        try {
            // Position 1 of the three nests is the one the assertion below expects,
            // riverside-tech-park.
            list.performItemClick(null, 1, 1);
            TestSupport.idleUntil(() -> listener.place != null);
        } finally {
            // The default bus is shared by the whole process, so unregistering in finally keeps
            // the listener out of later tests even when the wait fails.
            EventBus.getDefault().unregister(listener);
        }
        assertEquals("riverside-tech-park", listener.place.getPlace_id());
        // The server now holds that nest for the user, who cannot join another.
        assertTrue(server.call(Common.userId, "/nest/join/", "{\"place_id\": \"hill-valley-college\"}").contains("\"status\":false"));
    }
}
