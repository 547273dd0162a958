/*
 * Turns a push intent's "message" extra, plus its optional "title" extra, into one system
 * notification that opens the app when tapped. The intent is read first, then the notification is
 * built, given a channel on newer systems and a tap action if the app has one, and posted.
 */
package com.cyveria;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

/**
 * Shows the SDK's push ("message", and "title" if any) as a notification that opens the app.
 * The app calls onReceive by hand, so this sets no result and throws nothing.
 */
public class GCMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String message = intent.getStringExtra("message");
			// A missing or empty message posts nothing; a missing title alone is allowed.
			if (TextUtils.isEmpty(message)) {
				return;
			}
			String title = intent.getStringExtra("title");
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Without a title the app's label is the heading. Auto-cancel removes the notification
			// once it is tapped.
			Notification.Builder builder = new Notification.Builder(context)
					.setSmallIcon(context.getApplicationInfo().icon)
					.setContentTitle(TextUtils.isEmpty(title) ? context.getApplicationInfo().loadLabel(context.getPackageManager()) : title)
					.setContentText(message)
					.setAutoCancel(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// From Android 8 a notification without a channel is not shown. Creating an
				// existing channel again does not fail, so this runs on every push.
				manager.createNotificationChannel(new NotificationChannel("cyveria", "Offers", NotificationManager.IMPORTANCE_DEFAULT));
				builder.setChannelId("cyveria");
			}
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// An app without a launcher activity gets a notification that does nothing when
			// tapped.
			if (launch != null) {
				builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			}
			// The fixed tag and id make each new push replace the one before instead of adding
			// another.
			manager.notify("cyveria", 0, builder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
