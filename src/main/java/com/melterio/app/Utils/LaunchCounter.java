package com.melterio.app.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.Date;

/**
 * Counts app launches and keeps the first-launch time in shared preferences. It caches both in
 * static fields, which onStart reads from the preferences and clearing resets, so
 * shouldShowRateDialog needs onStart to run first in the process.
 */
public class LaunchCounter {
    private static final String TAG = LaunchCounter.class.getSimpleName();
    private static final String PREF_NAME = "RateThisApp";
    private static final String KEY_INSTALL_DATE  = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";

    private static Date mInstallDate = new Date();
    private static int mLaunchTimes = 0;
    private static boolean mOptOut = false;

    /**
     * A non-null savedInstanceState means the activity is being recreated, so that case does not
     * count as a new launch.
     */
    public static void onStart(Context context, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            saveInPreferences(context);
        }
    }

    public static void onStart(Context context) {
        saveInPreferences(context);
    }

    private static void saveInPreferences(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // If there is no install date record, store the current date
        if (pref.getLong(KEY_INSTALL_DATE, 0) == 0L) {
            Date now = new Date();
            editor.putLong(KEY_INSTALL_DATE, now.getTime());
            Log.d(TAG, "First install: " + now.toString());
        }

        // Increment launch counter
        int launch_times = pref.getInt(KEY_LAUNCH_TIMES, 0);
        launch_times++;
        editor.putInt(KEY_LAUNCH_TIMES, launch_times);
        Log.d(TAG, "Launch times; " + launch_times);

        // apply() writes to disk in the background, but the same preferences object already holds
        // the new values, so the reads below see them.
        editor.apply();

        mInstallDate = new Date(pref.getLong(KEY_INSTALL_DATE, 0));
        mLaunchTimes = pref.getInt(KEY_LAUNCH_TIMES, 0);
        mOptOut = pref.getBoolean(KEY_OPT_OUT, false);
    }

    /**
     * Returns true once launches reach minLaunchTimes or minDays have passed since the first
     * launch. Either way the counters are cleared so counting starts over. Opt-out blocks both.
     */
    public static boolean shouldShowRateDialog(Context context, int minDays, int minLaunchTimes) {
        boolean result = false;

        if (!mOptOut) {
            if (mLaunchTimes >= minLaunchTimes) { result = true; clearSharedPreferences(context); }
            else {
                long diff = (new Date()).getTime() - mInstallDate.getTime();
                // The 1000L factor makes the product long, e.g. 3 days = 259,200 s * 1000 =
                // 259,200,000 ms.
                if (diff >= (minDays * 24 * 60 * 60 * 1000L)) { result = true; clearSharedPreferences(context); }
            }
        }

        return result;
    }

    /**
     * The opt-out flag is kept, the cached counters start over, and the next onStart stores a
     * fresh first-launch date.
     */
    public static void clearSharedPreferences(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.remove(KEY_INSTALL_DATE);
        editor.remove(KEY_LAUNCH_TIMES);

        editor.apply();
        mInstallDate = new Date();
        mLaunchTimes = 0;
    }

    public static void setOptOut(Context context, boolean optOut) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_OPT_OUT, optOut);
        editor.apply();
        mOptOut = optOut;
    }

    public static boolean wasRated(Context context){
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_OPT_OUT, false);
    }
}
