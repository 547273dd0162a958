package com.melterio.app.Meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.melterio.app.R;
import com.melterio.app.TestSupport;
import com.melterio.server.AppServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MemeActivityTest {
    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void savingACaptionedTemplateReturnsTheMemeImage() throws Exception {
        final MemeActivity activity = Robolectric.buildActivity(MemeActivity.class).setup().get();
        final RecyclerView list = ((SuperRecyclerView) activity.findViewById(R.id.list)).getRecyclerView();
        TestSupport.idleUntil(() -> list.getChildCount() > 0);
        assertEquals(3, list.getAdapter().getItemCount());
        View save = activity.findViewById(R.id.btn_save);
        assertEquals(View.GONE, save.getVisibility());

        list.getChildAt(0).findViewById(R.id.gif_view).performClick();
        TestSupport.idleUntil(() -> activity.findViewById(R.id.topText) != null);
        activity.findViewById(R.id.topText).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.memeCaption)).setText("Top caption");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Top caption", ((TextView) activity.findViewById(R.id.topText)).getText().toString());
        activity.findViewById(R.id.btn_font_size).performClick();
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        TestSupport.idleUntil(activity::isFinishing);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(new File(shadow.getResultIntent().getData().getPath()).length() > 0);
    }
}
