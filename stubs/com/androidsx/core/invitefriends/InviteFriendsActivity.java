// Stand-in for androidsx's InviteFriendsActivity: a screen that sends an invite text through the platform's share sheet.
package com.androidsx.core.invitefriends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InviteFriendsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String appName = String.valueOf(getApplicationInfo().loadLabel(getPackageManager()));
        final String inviteText = "Join me on " + appName
                + ": https://play.google.com/store/apps/details?id=" + getPackageName();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(48, 48, 48, 48);
        TextView message = new TextView(this);
        message.setText(inviteText);
        message.setGravity(Gravity.CENTER);
        Button invite = new Button(this);
        invite.setText("Invite friends");
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, inviteText);
                startActivity(Intent.createChooser(send, "Invite friends"));
            }
        });
        root.addView(message);
        root.addView(invite);
        setContentView(root);
    }
}
