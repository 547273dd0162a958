package com.cyveria.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the install referrer ("referrer" extra) to CyveriaAPI.setBroadcastReferrerString. The app
 * calls onReceive by hand, so this sets no result and throws nothing.
 */
public class CyveriaInstallReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			CyveriaAPI.setBroadcastReferrerString(context, intent.getStringExtra("referrer"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
