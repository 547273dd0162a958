// Stand-in for android-update-checker's UpdateChecker: looks for an app store to ask; none is reachable here, so it reports no update.
package com.rampo.updatechecker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class UpdateChecker {

    private static final String TAG = "UpdateChecker";
    private static Context sContext;

    public UpdateChecker(Activity activity) {
        sContext = activity.getApplicationContext();
    }

    public static void start() {
        if (sContext == null) {
            return;
        }
        String packageName = sContext.getPackageName();
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        boolean hasStore = store.resolveActivity(sContext.getPackageManager()) != null;
        // a store app can be opened but not asked for its version from here
        Log.i(TAG, (hasStore ? "store found but not readable" : "no store found") + ", no update for " + packageName);
    }
}
