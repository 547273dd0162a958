package com.melterio.app.AppInvite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melterio.app.Common;

/**
 * Keeps the invitation id that an install referrer carries, so that joining a nest completes the
 * referral.
 */
public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (TextUtils.isEmpty(referrer)) {
            return;
        }
        String invitationId = Uri.parse("?" + Uri.decode(referrer)).getQueryParameter("invitation_id");
        if (!TextUtils.isEmpty(invitationId)) {
            Common.setInviteID(invitationId);
        }
    }
}
