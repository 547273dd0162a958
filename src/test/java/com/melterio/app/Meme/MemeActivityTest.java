/*
 * Covers the meme editor. A picture comes either from the template list or from the user's own
 * image via a picker result. The top and bottom captions are set through a dialog, the font size
 * is cycled, and Save finishes with the image as the result. One test hands that result back to
 * the new-post screen and checks the posted flap's image on the test server. Another leaves the
 * screen while Save is held back and checks that the file still reaches the media scanner.
 */
package com.melterio.app.Meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.melterio.app.Common;
import com.melterio.app.NewPostAcitvity;
import com.melterio.app.NewPostAcitvityTest;
import com.melterio.app.R;
import com.melterio.app.TestSupport;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MemeActivityTest extends TestSupport {
    @Test
    public void savingACaptionedTemplateReturnsTheMemeImage() throws Exception {
        final MemeActivity activity = Robolectric.buildActivity(MemeActivity.class).setup().get();
        final RecyclerView list = ((SuperRecyclerView) activity.findViewById(R.id.list)).getRecyclerView();
        // Templates load asynchronously, so the test waits for the first row to be laid out.
        TestSupport.idleUntil(() -> list.getChildCount() > 0);
        assertEquals(3, list.getAdapter().getItemCount());
        View save = activity.findViewById(R.id.btn_save);
        // Save starts hidden; in this run it shows once the font-size button has been pressed.
        assertEquals(View.GONE, save.getVisibility());

        list.getChildAt(0).findViewById(R.id.gif_view).performClick();
        // The caption views exist only after a template has been picked.
        TestSupport.idleUntil(() -> activity.findViewById(R.id.topText) != null);
        activity.findViewById(R.id.topText).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.memeCaption)).setText("Top caption");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the caption has reached the text view before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Top caption", ((TextView) activity.findViewById(R.id.topText)).getText().toString());
        activity.findViewById(R.id.btn_font_size).performClick();
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // Saving runs in the background and then finishes the activity, so the test polls for the
        // finish.
        TestSupport.idleUntil(activity::isFinishing);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result intent carries a file URI, and the file behind it must hold data.
        assertTrue(new File(shadow.getResultIntent().getData().getPath()).length() > 0);
    }

    /**
     * Taps the caption view with the given id, types into the dialog and confirms. Idling
     * afterwards lets the new text reach the view before the caller reads it.
     */
    private static void caption(Activity activity, int text, String caption) {
        activity.findViewById(text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.memeCaption)).setText(caption);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMemeOfYourOwnImageGoesBackToTheNewPost() throws Exception {
        NewPostAcitvityTest.fakeMediaProvider();
        server.call(Common.userId, "/nest/join/", "{\"place_id\": \"hill-valley-college\"}");
        Intent compose = new Intent(RuntimeEnvironment.getApplication(), NewPostAcitvity.class).putExtra("post_url", "/post/flap/");
        NewPostAcitvity post = Robolectric.buildActivity(NewPostAcitvity.class, compose).setup().get();
        post.findViewById(R.id.btn_attach_meme).performClick();
        // The meme screen is started for a result; its intent builds MemeActivity here and is used
        // again later to deliver the result back.
        Intent memeRequest = shadowOf(post).getNextStartedActivityForResult().intent;
        final MemeActivity activity = Robolectric.buildActivity(MemeActivity.class, memeRequest).setup().get();

        File own = File.createTempFile("own", ".png");
        // A small file with a few bytes, so it is not empty.
        Files.write(own.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        activity.findViewById(R.id.btn_drive).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Answers the picker request with the temporary file, as if the user had chosen it.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(own)));
        TestSupport.idleUntil(() -> activity.findViewById(R.id.bottomText) != null);
        caption(activity, R.id.topText, "Me at 9");
        caption(activity, R.id.bottomText, "Me at 5");
        TextView bottom = (TextView) activity.findViewById(R.id.bottomText);
        assertEquals("Me at 5", bottom.getText().toString());
        assertEquals("Me at 9", ((TextView) activity.findViewById(R.id.topText)).getText().toString());
        // Caption sizes cycle 30, 34, 22 from the first tap.
        for (int size : new int[]{30, 34, 22}) {
            activity.findViewById(R.id.btn_font_size).performClick();
            // applyDimension turns sp into pixels at the current density; 0.01 allows for float
            // rounding.
            assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, activity.getResources().getDisplayMetrics()), bottom.getTextSize(), 0.01);
        }
        activity.findViewById(R.id.btn_save).performClick();
        TestSupport.idleUntil(activity::isFinishing);

        // Delivers the meme's result code and intent to the post under the original request
        // intent, as the system would.
        shadowOf(post).receiveResult(memeRequest, shadow.getResultCode(), shadow.getResultIntent());
        ((EditText) post.findViewById(R.id.new_post_text)).setText("Mondays");
        post.findViewById(R.id.btn_send).performClick();
        TestSupport.idleUntil(post::isFinishing);
        JSONArray flaps = new JSONArray(server.call(Common.userId, "/flaps/", "{}"));
        // The server stores the upload under a path ending in /i/u, then digits, then .jpg; the
        // last flap is the one just sent.
        assertTrue(flaps.getJSONObject(flaps.length() - 1).getString("image_url").matches(".*/i/u\\d+\\.jpg"));
    }

    @Test
    public void leavingWhileTheMemeIsSavedStillKeepsIt() throws Exception {
        ActivityController<MemeActivity> controller = Robolectric.buildActivity(MemeActivity.class).setup();
        final MemeActivity activity = controller.get();
        final RecyclerView list = ((SuperRecyclerView) activity.findViewById(R.id.list)).getRecyclerView();
        TestSupport.idleUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.gif_view).performClick();
        TestSupport.idleUntil(() -> activity.findViewById(R.id.topText) != null);
        // Other background work holds the save back until the screen is gone.
        final CountDownLatch busy = new CountDownLatch(1);
        // AsyncTask.execute(Runnable) queues on the default serial executor, so tasks queued after
        // this one wait until the latch opens.
        AsyncTask.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                // Puts the interrupt flag back so the pool thread still sees it.
                Thread.currentThread().interrupt();
            }
        });
        activity.findViewById(R.id.btn_save).performClick();
        // The activity is destroyed while the save is still queued, before the latch is released.
        controller.pause().stop().destroy();
        busy.countDown();
        // The scan broadcast shows the save finished even though its activity was already gone.
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(scan -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(scan.getAction())));
    }
}
