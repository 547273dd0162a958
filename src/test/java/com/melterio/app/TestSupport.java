package com.melterio.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melterio.server.AppServer;

import java.util.concurrent.Callable;

/** Shared by the tests: the replacement server and waiting for replies on the main looper. */
public class TestSupport {

    /** Starts the replacement server and points the app and the image service at it. */
    public static AppServer startServer() {
        AppServer server = AppServer.start();
        System.setProperty("melterio.server.url", server.url());
        System.setProperty("melterio.image.url", server.url());
        return server;
    }

    /** Runs the main looper until done is true; fails after ten seconds. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }
}
