/*
 * The process-wide application: on start it sets the default font, loads or creates a random user
 * id and starts the Cyveria SDK. It also holds a Volley queue that is created on the first
 * request, and one lazily built Gson and Analytics tracker. The static settings helpers read
 * mInstance, so they work only after onCreate has run.
 */
package com.melterio.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cyveria.android.CyveriaAPI;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melterio.app.Utils.Boast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import io.realm.RealmObject;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The application: holds the Volley queue, the shared Gson and tracker, and the user's settings,
 * which live in the default SharedPreferences.
 */
public class Common extends Application {
    public static final String GCM_PROJECT_ID = "480517304721";
    public static final String IMGUR_ID = "5f3a9c1d2e7b4a6";
    /**
     * What getLastModifiedNest returns until setLastModifiedNest has stored a value.
     */
    public static final String NEST_RESET_TIMESTAMP = "1997-07-16T19:20+01:00";
    /**
     * Null until onCreate; sent to the server as the X-User-Id header.
     */
    public static String userId;

    private static Common mInstance;
    private static Gson gson;
    private static Tracker tracker;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before the prefs() calls below, which read mInstance.
        mInstance = this;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Lato-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        userId = prefs().getString("user_id", null);
        // On first start a random UUID is made and saved, and later starts reuse it. The field
        // holds the id at once, even though apply writes it to disk later.
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs().edit().putString("user_id", userId).apply();
        }
        CyveriaAPI.init(this);
    }

    public static synchronized Common getInstance() {
        return mInstance;
    }

    /**
     * The tag is what cancelPendingRequests matches on.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Before the first request there is no queue, so this does nothing.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Deletes everything in the app's data folder but the native libraries, then writes the user
     * id back, so that the server still knows the user after the next start.
     */
    public void clearApplicationData() {
        // The cache folder's parent is the app's data folder; "lib" holds the native libraries and
        // is kept.
        File appDir = getCacheDir().getParentFile();
        String[] children = appDir.list();
        // list() gives null when the folder cannot be read, and then nothing is deleted.
        if (children == null) {
            return;
        }
        for (String child : children) {
            if (!child.equals("lib")) {
                deleteDir(new File(appDir, child));
            }
        }
        // commit writes at once, unlike apply, so the id is on disk before the method returns.
        prefs().edit().putString("user_id", userId).commit();
    }

    /**
     * Children go first because File.delete fails on a folder that is not empty. Only the result
     * for dir itself is returned; results for the children are not checked.
     */
    private static boolean deleteDir(File dir) {
        String[] children = dir.list();
        if (children != null) {
            for (String child : children) {
                deleteDir(new File(dir, child));
            }
        }
        return dir.delete();
    }

    public static String getServerUrl() {
        // Null when the system property is not set.
        return System.getProperty("melterio.server.url");
    }

    public static Map<String, String> getHeaders() throws AuthFailureError {
        // A new map on each call, so callers may add to it.
        Map<String, String> headers = new HashMap<>();
        headers.put("X-User-Id", userId);
        return headers;
    }

    /**
     * Skips the fields that RealmObject itself declares, so the Realm models parse and print.
     */
    public static synchronized Gson getGson() {
        // Synchronized, so two threads cannot each build a Gson.
        if (gson == null) {
            gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Fields that a model class declares are kept; only fields declared by
                    // RealmObject are skipped.
                    return f.getDeclaringClass().equals(RealmObject.class);
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            }).create();
        }
        return gson;
    }

    public static void handleVolleyError(VolleyError error, Context context) {
        // Without a context no message is shown.
        if (context == null) {
            return;
        }
        String message;
        if (error instanceof NoConnectionError) {
            message = "No internet connection.";
        } else if (error instanceof TimeoutError) {
            message = "The server took too long to answer.";
        } else if (error instanceof AuthFailureError) {
            message = "Not allowed.";
        } else if (error instanceof ServerError) {
            message = "The server could not do that.";
        } else {
            // Covers every other VolleyError, such as a parse error.
            message = "Something went wrong.";
        }
        Boast.makeText(context, message).show();
    }

    public static RetryPolicy getRetryPolicyShort() {
        // Waits 10 s, then retries once; the multiplier 1 doubles the wait, so the second try may
        // take 20 s.
        return new DefaultRetryPolicy(10000, 1, 1f);
    }

    public static RetryPolicy getRetryPolicyLong() {
        // Waits 30 s and retries up to three times: 30, 60, 120 and 240 s, at most 450 s in all.
        return new DefaultRetryPolicy(30000, 3, 1f);
    }

    public static synchronized Tracker getGATracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(mInstance).newTracker("UA-00000000-1");
        }
        return tracker;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(mInstance);
    }

    public static String getPlaceID() {
        return prefs().getString("place_id", "");
    }

    public static void setPlaceID(String id) {
        prefs().edit().putString("place_id", id).apply();
    }

    public static String getPlaceName() {
        return prefs().getString("place_name", "");
    }

    public static void setPlaceName(String name) {
        prefs().edit().putString("place_name", name).apply();
    }

    public static String getLastModifiedNest() {
        return prefs().getString("last_modified_nest", NEST_RESET_TIMESTAMP);
    }

    public static void setLastModifiedNest(String timestamp) {
        prefs().edit().putString("last_modified_nest", timestamp).apply();
    }

    public static boolean getFirstClick(String key) {
        // Every key reads true until it is set to false, which marks a first click.
        return prefs().getBoolean(key, true);
    }

    public static void setFirstClick(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean getGodModeSetting() {
        // False unless another part of the app has stored a value; there is no setter here.
        return prefs().getBoolean("god_mode", false);
    }

    public static String getRingtone() {
        return prefs().getString("ringtone", "");
    }

    public static String getHomeGrowthHack() {
        // Null when nothing is saved; otherwise JSON text.
        return prefs().getString("home_growth_hack", null);
    }

    public static void setHomeGrowthHack(String json) {
        prefs().edit().putString("home_growth_hack", json).apply();
    }

    public static String getInviteID() {
        // Empty until ReferrerReceiver stores an invitation id from the install referrer.
        return prefs().getString("invite_id", "");
    }

    public static void setInviteID(String id) {
        prefs().edit().putString("invite_id", id).apply();
    }
}
