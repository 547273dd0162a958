// Stand-in for the QG analytics and push SDK: records the sessions in the app's preferences and tells its own push payloads apart.
package com.syleza.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class QG {

    private static final String PREFS = "qg_session";
    // the SDK's own push payloads are JSON objects carrying keys with this prefix
    private static final String PAYLOAD_KEY_PREFIX = "qg";
    private static QG sInstance;

    private final SharedPreferences mPrefs;

    private QG(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized QG getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QG(context.getApplicationContext());
        }
        return sInstance;
    }

    public void onStart(String appId, String senderId) {
        mPrefs.edit()
                .putString("app_id", appId)
                .putString("sender_id", senderId)
                .putLong("session_start", System.currentTimeMillis())
                .putInt("sessions", mPrefs.getInt("sessions", 0) + 1)
                .apply();
    }

    public void sendDeviceId(Activity activity) {
        mPrefs.edit()
                .putString("device_id", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID))
                .apply();
    }

    public void setUserId(String userId) {
        mPrefs.edit().putString("user_id", userId).apply();
    }

    public void onStop() {
        long start = mPrefs.getLong("session_start", 0);
        if (start > 0) {
            mPrefs.edit()
                    .putLong("last_session_ms", System.currentTimeMillis() - start)
                    .remove("session_start")
                    .apply();
        }
    }

    public static boolean isQGMessage(String message) {
        if (message == null) {
            return false;
        }
        try {
            Iterator<String> keys = new JSONObject(message).keys();
            while (keys.hasNext()) {
                if (keys.next().startsWith(PAYLOAD_KEY_PREFIX)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            // not JSON: the app's own plain-text message
        }
        return false;
    }
}
