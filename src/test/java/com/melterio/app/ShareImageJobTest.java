/*
 * Checks sharing a flap as a picture from the feed and from the deep link. A seeded flap's share
 * button, or a deep link with a message, opens ShareImageActivity with the text. The logo becoming
 * visible marks a loaded background. From there the tests try font size, dragging and the share
 * intent, and a failing image address brings up the fallback toast.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Sharing a flap as a picture (ShareImageActivity), from the feed and from its deep link. */
@RunWith(RobolectricTestRunner.class)
public class ShareImageJobTest extends TestSupport {
    @After
    public void tearDown() {
        // The fallback test points the image address at "/gone". Resetting it here keeps later
        // tests on the working address.
        FlapDetailsJobsTest.destroyLaunched();
        System.setProperty("melterio.image.url", server.url());
    }

    private static void drag(View view, int rawY) {
        // Sends only an ACTION_MOVE at the given raw y with x 0, without a preceding ACTION_DOWN.
        MotionEvent move = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 0, rawY, 0);
        view.dispatchTouchEvent(move);
    }

    private static float sp(int size) {
        // getTextSize reports pixels, so expected sp sizes are converted with the app's display
        // metrics before comparing.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }

    @Test
    public void aFlapFromTheFeedIsSharedAsAPictureOfItsImageAndText() throws Exception {
        // The image URL points at the app server so the share screen has a real image to load.
        server.call("seed-ben", "/post/flap/", "{\"message\": \"Look at this\", \"image_url\": \"" + server.url() + "/i/yellow.png\"}");
        MainActivity main = FlapDetailsJobsTest.launch();
        RecyclerView feed = FlapDetailsJobsTest.openFeed(main);
        FlapDetailsJobsTest.flapRow(feed, "Look at this").findViewById(R.id.share_button).performClick();
        ShareImageActivity activity = Robolectric.buildActivity(ShareImageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView text = (TextView) activity.findViewById(R.id.messageText);
        assertEquals("Look at this", text.getText().toString());
        // The logo turning visible is taken as the signal that the background is in place.
        TestSupport.idleUntil(() -> activity.findViewById(R.id.melterio_logo).getVisibility() == View.VISIBLE);
        assertTrue(((ImageView) activity.findViewById(R.id.image)).getDrawable() != null);
        // No toast here means the fallback path was not taken.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // Font sizes cycle 28, 32, 20 from the first tap.
        for (int size : new int[]{28, 32, 20}) {
            // Each tap moves to the next size, and the 0.01 tolerance allows for float conversion.
            activity.findViewById(R.id.btn_font_size).performClick();
            assertEquals(sp(size), text.getTextSize(), 0.01);
        }
        // Dragging moves the text down, never above the top.
        View container = activity.findViewById(R.id.lin_layout_text_container);
        // Dragging to 700 sets a top margin of 400. Dragging to 100 would put the text above the
        // top, so the margin is held at 0.
        drag(container, 700);
        assertEquals(400, ((FrameLayout.LayoutParams) container.getLayoutParams()).topMargin);
        drag(container, 100);
        assertEquals(0, ((FrameLayout.LayoutParams) container.getLayoutParams()).topMargin);

        activity.findViewById(R.id.btn_share).performClick();
        // The share intent is started after a delay, so the test waits for it instead of reading
        // it at once.
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream Uri's path must name a file that has been written with content.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    /** ShareImageActivity as its deep link opens it, with a message and no image. */
    private static ShareImageActivity openDeepLink() {
        // An ACTION_VIEW link whose message parameter is expected to reach the share screen's
        // text.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("melterio://app-host.example/share/image?message=Hello"));
        // DeepLinkActivity only forwards: the share screen is built from the intent it starts.
        DeepLinkActivity entry = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        Intent opened = shadowOf(entry).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), opened.getComponent().getClassName());
        ShareImageActivity activity = Robolectric.buildActivity(ShareImageActivity.class, opened).setup().get();
        assertEquals("Hello", ((TextView) activity.findViewById(R.id.messageText)).getText().toString());
        return activity;
    }

    @Test
    public void theDeepLinkOpensItOnARandomBackgroundFromTheImageService() throws Exception {
        ShareImageActivity activity = openDeepLink();
        TestSupport.idleUntil(() -> activity.findViewById(R.id.melterio_logo).getVisibility() == View.VISIBLE);
        assertTrue(((ImageView) activity.findViewById(R.id.image)).getDrawable() != null);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void itFallsBackToTheBundledBackgroundWhenNoneCanBeFetched() throws Exception {
        // An address that cannot serve an image makes the background fetch fail.
        System.setProperty("melterio.image.url", server.url() + "/gone");
        ShareImageActivity activity = openDeepLink();
        TestSupport.idleUntil(() -> "Couldn't connect. Using classic Melterio background.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.melterio_logo).getVisibility());
        // The bundled image can land after the toast, so the drawable is awaited separately.
        TestSupport.idleUntil(() -> ((ImageView) activity.findViewById(R.id.image)).getDrawable() != null);
    }
}
