/*
 * Turns incoming push messages into stored data and notifications. onReceive holds a partial wake
 * lock, reads the gcm_code extra and, depending on its value, stores the JSON in the gcm_item
 * extra as a Flap or FlapBack in Realm, posts a FlapPosted event, or builds a notification.
 * sendNotification records each notification as unread and, for stacking codes, groups all unread
 * ones for the same flap into one inbox-style notification keyed by the flap id. The ctx and realm
 * fields are set in onReceive and read by the helpers, so sendNotification and the two message
 * builders only work between Realm.getInstance and realm.close.
 */
package com.melterio.app.Gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.cyveria.GCMReceiver;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melterio.app.ChannelActivity;
import com.melterio.app.Common;
import com.melterio.app.Events.FlapPosted;
import com.melterio.app.FlapDetailsActivity;
import com.melterio.app.R;
import com.melterio.app.models.Flap;
import com.melterio.app.models.FlapBack;
import com.melterio.app.models.GCMNotifications;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syleza.sdk.QG;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Extra key for the server's text, shown as-is for plain, down-vote and mention codes and in
	 * deep-link notifications.
	 */
	private static final String MESSAGE = "message";

    private static final int GCM_MESSAGE_EMPTY = 0;

    /**
     *  GCM Type :   NEW FLAP
     */
    private static final int GCM_MESSAGE_NEW_FLAP = 1;

    /**
     * GCM Type :   NEW VOTES ON FLAP
     */
    private static final int GCM_MESSAGE_NEW_VOTES_FLAP = 2;

    /**
     * GCM Type :   NEW FLAPBACK ON FLAP
     */
    private static final int GCM_MESSAGE_NEW_FLAPBACKS = 3;

    /**
     * GCM Type :   FLAP GOT DOWN VOTED
     */
    private static final int GCM_MESSAGE_FLAP_DOWN = 4;

    /**
     * GCM Type :   FLAPBACK GOT VOTE
     */
    private static final int GCM_MESSAGE_NEW_VOTES_FLAP_BACK = 5;

    /**
     * GCM Type :   FLAPBACK GOT DOWN VOTE
     */
    private static final int GCM_MESSAGE_FLAP_BACK_DOWN = 6;

    /**
     * Mention on Flapback
     */
    private static final int GCM_FLAP_BACK_MENTION = 7;

    /**
     * GCM Type :   PLAIN MESSAGE
     */
    private static final int GCM_PLAIN_MESSAGE = 8;

    /**
     * GCM Type :   OPEN BY DEEPLINK
     */
    private static final int GCM_OPEN_BY_DEEPLINK = 9;

    /**
     * Tag for the intent dump and deep-link logs; TAG below names the wake lock.
     */
    private static final String LOG_TAG = "GCM";

	private static final String TAG = "GcmBroadcastReceiver";

    /**
     * Extra key whose value is parsed as a JSON object for every handled code, so a value that
     * isn't a JSON object throws and the intent goes to GCMReceiver.
     */
    private static final String ITEM = "gcm_item";

    /**
     * Used both as the JSON key in gcm_item and as the extra key passed to FlapDetailsActivity.
     */
    private static final String FLAP_ID = "flap_id";

    /**
     * Replaced on every onReceive and used by both notification builders.
     */
    private Context ctx;

    /**
     * Extra key whose value goes through Integer.parseInt, so a non-numeric code throws
     * NumberFormatException and lands in the catch.
     */
    private String GCM_CODE = "gcm_code";

    private String FLAP_BACK = "flap_back";

    private String PLACE_ID = "place_id";

    private ContentResolver cr;

    /**
     * Opened for each handled message before the switch and closed after it.
     */
    private Realm realm;

    @Override
	public void onReceive(Context context, final Intent intent) {
        ctx = context;
        cr = ctx.getContentResolver();
        dumpIntent(intent);
		// Only intents with no message extra, or whose message QG.isQGMessage rejects, are
		// handled; others leave without a result code or wake lock.
		if(!intent.getExtras().containsKey("message") || !QG.isQGMessage(intent.getExtras().getString("message"))){
            PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Keeps the CPU running while Realm writes and notifications are built; it is released
            // after the try/catch, so failed handling still releases it.
            PowerManager.WakeLock mWakeLock = mPowerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, TAG);
            mWakeLock.acquire();
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                System.out.println(intent.getAction());
                String messageType = gcm.getMessageType(intent);
                // The notification setting read through Common.getFirstClick gates all handling,
                // including Realm updates; error, deleted and null message types are skipped but
                // still get RESULT_OK.
                if (Common.getFirstClick("notfications_on") && !"send_error".equals(messageType) && !"deleted_messages".equals(messageType) && messageType != null) {
                    final JSONObject jsonObject = new JSONObject(intent.getStringExtra(ITEM));
                    final int gcmCode = Integer.parseInt(intent.getStringExtra(GCM_CODE));
                    String place_id = intent.getStringExtra(PLACE_ID);
                    realm = Realm.getInstance(ctx);
                    switch (gcmCode) {
                        case GCM_PLAIN_MESSAGE:{
                            // Plain messages never stack, so each one is posted under its own
                            // notif_id tag.
                            sendNotification(intent.getStringExtra(MESSAGE),true,GCM_PLAIN_MESSAGE,jsonObject.getInt(FLAP_ID),intent.getStringExtra("notif_id"),gcmCode);

                            break;
                        }
                        // Whether a subscriber exists decides between an in-app event and a Realm
                        // write; no notification is shown either way.
                        case GCM_MESSAGE_NEW_FLAP:{
                            // new flap has been posted
                            // notify the subscriber if there is one, otherwise store it
                            if (EventBus.getDefault().hasSubscriberForEvent(FlapPosted.class))
                                EventBus.getDefault().post(new FlapPosted(jsonObject));
                            else {
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        realm.createOrUpdateObjectFromJson(Flap.class,jsonObject);
                                    }
                                });
                            }
                            break;
                        }
                        // The message is built before the write so the vote difference compares
                        // against the previously stored flap back; writing first would make the
                        // difference zero and suppress the notification.
                        case GCM_MESSAGE_NEW_VOTES_FLAP_BACK:{
                            // votes on flap back have been updated
                            String new_message = makeFlapBackMessage(jsonObject);
                            FlapBack flapback = Common.getGson().fromJson(jsonObject.toString(),FlapBack.class);
                            realm.beginTransaction();
                            realm.copyToRealmOrUpdate(flapback);
                            realm.commitTransaction();
                            if (!TextUtils.isEmpty(new_message))
                                sendNotification(new_message,true,GCM_MESSAGE_NEW_FLAPBACKS,jsonObject.getInt(FLAP_ID),intent.getStringExtra("notif_id"),gcmCode);
                            break;
                        }
                        // As above, the text is built before storing; with stored back_flaps 2 and
                        // votes 4 and incoming 3 and 7, it reads "1 new opinion and 3 more votes
                        // on your Flap:".
                        case GCM_MESSAGE_NEW_FLAPBACKS:{
                            // flap backs on flap has been updated, as well as votes
                             
                            String new_message = makeFlapMessage(jsonObject);
                            // update flap to database
                            Flap flap = Common.getGson().fromJson(jsonObject.toString(),Flap.class);
                            realm.beginTransaction();
                            realm.copyToRealmOrUpdate(flap);
                            realm.commitTransaction();
                            if (!TextUtils.isEmpty(new_message))
                                sendNotification(new_message,true,GCM_MESSAGE_NEW_FLAPBACKS,jsonObject.getInt(FLAP_ID),intent.getStringExtra("notif_id"),gcmCode);
                            break;
                        }
                        // Stores the updated flap, then shows the server's text as a separate,
                        // non-stacked notification.
                        case GCM_MESSAGE_FLAP_DOWN:{
                             
                            Flap flap = Common.getGson().fromJson(jsonObject.toString(),Flap.class);
                            realm.beginTransaction();
                            realm.copyToRealmOrUpdate(flap);
                            realm.commitTransaction();
                            sendNotification(intent.getStringExtra(MESSAGE),true,GCM_MESSAGE_FLAP_DOWN,jsonObject.getInt(FLAP_ID),intent.getStringExtra("notif_id"),gcmCode);
                            // vote down on flap has been done
                            break;
                        }
                        // Mentions stack by flap and get high priority in sendNotification.
                        case GCM_FLAP_BACK_MENTION: {
                            FlapBack flapback = Common.getGson().fromJson(jsonObject.toString(),FlapBack.class);
                            realm.beginTransaction();
                            realm.copyToRealmOrUpdate(flapback);
                            realm.commitTransaction();
                            sendNotification(intent.getStringExtra(MESSAGE),true,gcmCode,jsonObject.getInt(FLAP_ID),intent.getStringExtra("notif_id"),gcmCode);
                            break;
                        }
                        case GCM_OPEN_BY_DEEPLINK: {
                            Log.i(LOG_TAG,"Deeplink Notification");
                            // Glide loads the icon asynchronously as a 200x200 bitmap; the
                            // notification is posted only from onResourceReady, after onReceive
                            // and realm.close have run, so nothing is posted here if the load
                            // fails.
                            Glide.with(context).load(intent.getStringExtra("icon_url")).asBitmap().into(new SimpleTarget<Bitmap>(200,200) {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                    sendNotificationByDeepLink(intent.getStringExtra("title"), intent.getStringExtra("message"), intent.getStringExtra("link"), resource, intent.getStringExtra("id"));
                                    Log.i(LOG_TAG, "Deeplink Notification");
                                }
                            });


                            break;
                        }
                        default:
                            break;

                    }
                    // Closes the instance opened above; callbacks that run later must not use
                    // realm.
                    realm.close();
                }
                setResultCode(Activity.RESULT_OK);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure above, including bad extras or JSON, hands the same intent to
                // GCMReceiver.
                new GCMReceiver().onReceive(context, intent);
            }
            try {
                mWakeLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

    /**
     * Builds a notification whose tap opens the link with ACTION_VIEW above a ChannelActivity
     * parent stack; id is parsed as the notification id, so it must be numeric, and this runs in
     * the Glide callback outside onReceive's catch.
     */
    private void sendNotificationByDeepLink(String title, String message, String link, Bitmap icon, String id) {


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(icon)
                        .setAutoCancel(true)
                        .setColor(ctx.getResources().getColor(R.color.primary))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        // A custom ringtone replaces the default sound and adds a green light, 300 ms on and 500
        // ms off.
        if (!TextUtils.isEmpty(Common.getRingtone())){
            mBuilder.setSound(Uri.parse(Common.getRingtone()));
            mBuilder.setLights(Color.GREEN, 300, 500);
        }

        Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);

        stackBuilder.addParentStack(ChannelActivity.class);

        stackBuilder.addNextIntent(resultIntent);

        NotificationManager mNotificationManager = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager.notify(Integer.parseInt(id), mBuilder.build());

    }

    /**
     * Saves the message as an unread GCMNotifications record, then builds one notification; mId is
     * used as the id only when code_type does not stack, and code_type also sets priority.
     */
    private void sendNotification(String message, boolean openApp, int mId, int flap_id, String notif_id, int code_type) {

        Log.i("Notif Message:",message);
        GCMNotifications notif = new GCMNotifications();
        notif.setNotif_id(notif_id);
        notif.setFlap_id(flap_id);
        notif.setNotif_message(message);
        notif.setRead(false);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(notif);
        realm.commitTransaction();

        // The count includes the record just saved, so the first notification for a flap gives 1
        // and uses the single-message layout.
        RealmResults<GCMNotifications> notifs = realm.where(GCMNotifications.class).equalTo("flap_id",flap_id).equalTo("read",false).findAll();
        Log.i("Notif",String.valueOf(notifs.size()) + " found for this flap");
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setAutoCancel(true)
                        .setColor(ctx.getResources().getColor(R.color.primary))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentInfo(String.valueOf(notifs.size()));

        if (notifs.size() > 1 && stackNotifs(code_type)) {
            try {
                // A flap missing from Realm makes this throw, and the catch falls back to the
                // single-message layout; with 3 unread the title reads "3 notifications on this
                // Flap" with one inbox line each.
                String head = realm.where(Flap.class).equalTo("flap_id", flap_id).findFirst().getMessage();
                NotificationCompat.InboxStyle inboxStyle =
                        new NotificationCompat.InboxStyle()
                                .setSummaryText("You're following this flap")
                                .setBigContentTitle(head);

                for (int i = 0; i < notifs.size(); i++) {
                    inboxStyle.addLine(notifs.get(i).getNotif_message());
                }

                mBuilder.setContentTitle(String.valueOf(notifs.size()) + " notifications on this Flap")
                        .setContentText(head)
                        .setStyle(inboxStyle);
            } catch (Exception e) {
                mBuilder.setContentTitle("Melterio")
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            }
        } else {
            mBuilder.setContentTitle("Melterio")
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }

        // Mentions and new flapbacks get high priority, the two vote codes low, and all other
        // codes keep the default.
        switch (code_type){
            case GCM_FLAP_BACK_MENTION:case GCM_MESSAGE_NEW_FLAPBACKS:{
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
                break;
            }
            case GCM_MESSAGE_NEW_VOTES_FLAP:case GCM_MESSAGE_NEW_VOTES_FLAP_BACK:{
                mBuilder.setPriority(Notification.PRIORITY_LOW);
                break;
            }
        }
        if (!TextUtils.isEmpty(Common.getRingtone())){
            mBuilder.setSound(Uri.parse(Common.getRingtone()));
            mBuilder.setLights(Color.GREEN, 300, 500);
        }

        Intent resultIntent = new Intent(ctx, FlapDetailsActivity.class);
        resultIntent.putExtra(FLAP_ID,flap_id);
        resultIntent.putExtra("isMutable",true);
        resultIntent.putExtra("nestName",Common.getPlaceName());
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);

        stackBuilder.addParentStack(FlapDetailsActivity.class);

        stackBuilder.addNextIntent(resultIntent);

        // Using the notif_id hash as request code gives each notif_id its own PendingIntent, so
        // FLAG_UPDATE_CURRENT only refreshes extras for the same notif_id.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(notif_id.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // Stacking codes share the flap id as notification id, so a newer one replaces the older;
        // others use the notif_id tag with mId, so each stays separate.
        if (stackNotifs(code_type)){
            mNotificationManager.notify(flap_id, mBuilder.build());
        } else {
            mNotificationManager.notify(notif_id, mId, mBuilder.build());
        }
    }

    /**
     * Logs every extra at error level between start and end markers; an intent with no extras logs
     * nothing.
     */
    public static void dumpIntent(Intent i){

        Bundle bundle = i.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            Log.e(LOG_TAG,"Dumping Intent start");
            while (it.hasNext()) {
                String key = it.next();
                Log.e(LOG_TAG,"[" + key + "=" + bundle.get(key)+"]");
            }
            Log.e(LOG_TAG,"Dumping Intent end");
        }
    }


    /**
     * Subtracts stored counts from incoming ones and ignores drops; the result is empty when
     * neither opinions nor votes went up, which suppresses the notification.
     */
    private String makeFlapMessage(JSONObject jsonObject) throws JSONException {
        Flap flap = realm.where(Flap.class).equalTo("flap_id",jsonObject.getInt("flap_id")).findFirst();
        String msg = "";
        // A flap not stored on this device yet counts all its opinions and votes as new.
        int flap_back_diff = jsonObject.getInt("back_flaps") - (flap == null ? 0 : flap.getBack_flaps());
        int votes_diff = jsonObject.getInt("votes") - (flap == null ? 0 : flap.getVotes());
        if (flap_back_diff > 0){
            msg += String.valueOf(flap_back_diff) + " new opinion";
            if (flap_back_diff > 1){
                msg += "s";
            }
        }
        if (votes_diff > 0) {
            msg += (msg.isEmpty() ? "" : " and ") + String.valueOf(votes_diff) + " more vote";
            if (votes_diff > 1) {
                msg += "s";
            }
        }
        if (msg.isEmpty()){
            msg = "";
        } else {
            // Quotes the stored flap's text, or the incoming JSON message when the flap isn't
            // stored yet.
            msg += " on your Flap:\n\""+ (flap == null ? jsonObject.getString("message") : flap.getMessage()) +"\"";
        }
        return msg;

    }

    /**
     * With 5 stored votes and 6 incoming, this returns "1 more vote on your Flap back:" followed
     * by the quoted text; no increase returns an empty string.
     */
    private String makeFlapBackMessage(JSONObject jsonObject) throws JSONException {
        FlapBack flap_back = realm.where(FlapBack.class).equalTo("flap_back_id", jsonObject.getInt("flap_back_id")).findFirst();
        String msg = "";
        // A flap back not stored on this device yet counts all its votes as new.
        int votes_diff = jsonObject.getInt("votes") - (flap_back == null ? 0 : flap_back.getVotes());
        if (votes_diff > 0) {
            msg += String.valueOf(votes_diff) + " more vote";
            if (votes_diff > 1) {
                msg += "s";
            }
            msg += " on your Flap back:\n\""+(flap_back == null ? jsonObject.getString("message") : flap_back.getMessage())+"\"";
        } else {
            msg = "";
        }

        return msg;
    }

    /**
     * Polynomial hash starting at 7 and multiplying by 31 per character, e.g. "A" gives 7*31+65 =
     * 282; long strings wrap around int overflow.
     */
    private int getIntHash(String id) {
        int hash = 7;
        for (int i = 0; i < id.length(); i++) {
            hash = hash*31 + id.charAt(i);
        }
        return hash;
    }


    /**
     * Flap down-votes, flap back down-votes and plain messages show one notification each; every
     * other code groups by flap.
     */
    private boolean stackNotifs(int code){
        if (code == GCM_MESSAGE_FLAP_BACK_DOWN || code == GCM_MESSAGE_FLAP_DOWN || code == GCM_PLAIN_MESSAGE)
            return false;
        else
            return true;
    }
}
