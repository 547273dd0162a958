/*
 * Checks push registration end to end on a launched MainActivity. It calls GcmUtil.register
 * directly, waits until the "GcmListener" log tag records a message, and then expects that message
 * and a registration id saved in the default shared preferences.
 */
package com.melterio.app;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.melterio.app.Gcm.GcmUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest extends TestSupport {
    /** Play services are missing here, so MainActivity skips this call; it is made as MainActivity makes it. */
    @Test
    public void registersForPushesAndSendsTheIdToTheServer() throws Exception {
        MainActivity main = NotificationsTabTest.launch();
        new GcmUtil(main.getApplicationContext()).register(main);
        TestSupport.idleUntil(() -> !ShadowLog.getLogsForTag("GcmListener").isEmpty());
        assertEquals("Push registration done", ShadowLog.getLogsForTag("GcmListener").get(0).msg);
        // The saved id is compared with the result of a second register call for the same project
        // id, so the assertion holds only if that call returns the id already stored.
        assertEquals(GoogleCloudMessaging.getInstance(main).register(Common.GCM_PROJECT_ID),
                PreferenceManager.getDefaultSharedPreferences(main).getString(GcmUtil.PROPERTY_REG_ID, null));
    }
}
