/*
 * Passes one broadcast on to three receivers: it logs the extras with
 * GcmBroadcastReceiver.dumpIntent, then hands the same context and intent to each in turn.
 */
package com.melterio.app.Gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyveria.android.CyveriaInstallReferrerReceiver;
import com.melterio.app.AppInvite.ReferrerReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class ManyInstallReferrerReceiver extends BroadcastReceiver {
    public ManyInstallReferrerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Insall Referrer", "Received Something");
        GcmBroadcastReceiver.dumpIntent(intent);
        // Each receiver is a new instance called directly, so they run one after another on this
        // thread in the order written.
        new CyveriaInstallReferrerReceiver().onReceive(context,intent);
        new CampaignTrackingReceiver().onReceive(context, intent);
        new ReferrerReceiver().onReceive(context, intent);

    }
}
