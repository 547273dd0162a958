// Stand-in for Play services' AppInviteInvitation (not served): reads the ids of the sent invitations from the invite screen's result.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

public class AppInviteInvitation {

    private static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.INVITATION_IDS";

    public static String[] getInvitationIds(int resultCode, Intent data) {
        String[] ids = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            ids = data.getStringArrayExtra(EXTRA_INVITATION_IDS);
        }
        return ids == null ? new String[0] : ids;
    }
}
