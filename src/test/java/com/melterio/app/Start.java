/*
 * Runs the app from its launcher intent under Robolectric and prints what the final screen shows.
 * It follows each activity start to the last screen and gives the looper about three seconds. It
 * then prints the title, MainActivity's tab count and current tab, and every visible text by
 * depth, and saves a PNG screenshot. It does not extend TestSupport, so it starts the servers
 * itself and stops the app server at the end.
 */
package com.melterio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melterio.server.AppServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (see README): runs the app as Android would, under Robolectric, against the replacement
 * servers of the app and of the SDK, and prints what the screen shows. Not a test: run it with
 * -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Common.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Set once for the class and used to stop the app server when run finishes.
     */
    private static AppServer server;

    @BeforeClass
    public static void startServers() throws Exception {
        server = TestSupport.startServer();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(launch);
        Intent next;
        // Each screen that starts another is replaced by it, so only the last activity in the
        // chain is printed.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = launch(next);
        }
        for (int i = 0; i < 300; i++) {
            // Advances looper time 10 ms and also sleeps 10 ms, so replies from background threads
            // can arrive. Over 300 rounds that is about three seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        CharSequence title = activity.getTitle();
        // When an AppCompat action bar exists, its title is printed instead of the window title.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            title = ((AppCompatActivity) activity).getSupportActionBar().getTitle();
        }
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + title);
        if (activity instanceof MainActivity) {
            ViewPager pager = ((MainActivity) activity).getMPager();
            System.out.println("== tabs: " + pager.getAdapter().getCount() + ", showing tab " + pager.getCurrentItem());
        }
        print(activity.getWindow().getDecorView(), "");
        View root = activity.getWindow().getDecorView();
        try {
            // Any failure, such as a zero-sized decor view that createBitmap rejects, is caught
            // below so the text still prints and the server still stops.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: target/start.png");
        } catch (Throwable e) {
            System.out.println("== no screenshot: " + e);
        }
        server.stop();
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, because the class is loaded from its name.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Prints the visible texts of the view tree, indented by depth. */
    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Blank texts are skipped, and newlines become spaces so each text stays on one line.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }
}
