package com.melterio.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyveria.android.SdkUtils;
import com.cyveria.server.SdkServer;
import com.melterio.server.AppServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Shared by the tests: the replacement servers and waiting for replies on the main looper. A test
 * class that extends it gets a fresh app server for its tests.
 */
public class TestSupport {
    private static SdkServer sdkServer;
    protected static AppServer server;

    @BeforeClass
    public static void startAppServer() {
        server = startServer();
    }

    @AfterClass
    public static void stopAppServer() {
        server.stop();
    }

    /** The SDK's replacement server, started once and kept for the whole run. */
    public static SdkServer sdkServer() {
        if (sdkServer == null) {
            sdkServer = SdkServer.start();
            System.setProperty("cyveria.server.url", sdkServer.url());
            // SdkUtils reads the setting once, when first loaded: an earlier test may have loaded it
            try {
                for (String name : new String[] {"baseUrl", "campaignUrl", "riUrl", "campaignImageBaseUrl", "campaignBGImageBaseUrl", "defaultShareBaseUrl"}) {
                    Field f = SdkUtils.class.getField(name);
                    f.set(null, ((String) f.get(null)).replaceFirst("^http://[^/]+", sdkServer.url()));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return sdkServer;
    }

    /** Starts the app's replacement server and points the app and the image service at it; the SDK's server runs too. */
    public static AppServer startServer() {
        sdkServer();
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
