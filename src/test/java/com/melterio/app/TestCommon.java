package com.melterio.app;

import com.android.volley.RequestQueue;
import com.cyveria.android.CampaignLauncher;
import com.github.johnpersano.supertoasts.SuperActivityToast;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import de.greenrobot.event.EventBus;

/**
 * The app as the tests run it (robolectric.properties): after each test it stops what the test left
 * running in the process, so that it cannot reach into the next test.
 */
public class TestCommon extends Common implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            // Volley's threads would deliver this test's late replies into the next one.
            Field queue = Common.class.getDeclaredField("mRequestQueue");
            queue.setAccessible(true);
            if (queue.get(this) != null) {
                // Cancelled, a reply already on its way is dropped when it reaches the main thread.
                ((RequestQueue) queue.get(this)).cancelAll(request -> true);
                ((RequestQueue) queue.get(this)).stop();
            }
            // Screens the test left open are still subscribed.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // The SDK keeps the preferences it first made, on this test's app; the next test starts without, as a new process does.
            Field prefs = CampaignLauncher.class.getDeclaredField("preferences");
            prefs.setAccessible(true);
            prefs.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A toast still queued would hold back the next test's toasts.
        SuperActivityToast.cancelAllSuperActivityToasts();
    }
}
