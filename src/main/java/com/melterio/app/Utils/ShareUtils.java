/*
 * Android UI helpers that connect views and dialogs to outgoing intents and keep no state of their
 * own. shareTextToMessenger builds one plain-text ACTION_SEND intent and lets a list dialog choose
 * which app package receives it. setHeaderWithData fills a header view from a GrowthHackHome and
 * hooks its invite button to CyveriaUI plus an analytics event. addChannelGrowthHack either opens
 * the chat through openMelterioChat or shows an explanatory dialog. Several click handlers cast
 * the given Context to Activity, so callers must pass an Activity or the cast throws at click
 * time.
 */
package com.melterio.app.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import com.cyveria.CyveriaUI;
import com.cyveria.android.AVEnums;
import com.melterio.app.Common;
import com.melterio.app.R;
import com.melterio.app.models.GrowthHackHome;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnItemClickListener;

import mehdi.sakout.fancybuttons.FancyButton;

public class ShareUtils {
    /**
     * Builds the intent once, before the dialog, so both list rows share it and only its target
     * package changes per click; the dialog is created collapsed and centered.
     */
    public static void shareTextToMessenger(String message,final Context context, String flap_url){
        final Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        // The shared text is message, a fixed literal and flap_url joined by string concatenation,
        // so a null flap_url appears as the word null.
        sendIntent.putExtra(Intent.EXTRA_TEXT, message+" share.example"+flap_url);

        sendIntent.setType("text/plain");
        // items and item_icons are parallel arrays read by ContextMenuAdapter, and the switch
        // below depends on this order, so reorder all three together.
        String items[] = {"Facebook Messenger","WhatsApp"};
        int item_icons[] = {R.drawable.ic_messenger,R.drawable.ic_whatsapp};
        ContextMenuAdapter adapter = new ContextMenuAdapter(context, false, items, item_icons);
        Holder holder=new ListHolder();
        final DialogPlus my_dialog = DialogPlus.newDialog(context).setAdapter(adapter)
                .setContentHolder(holder).setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                        // position is the clicked row's index in items: 0 targets the first app's
                        // package and 1 the second, while any other value only dismisses the
                        // dialog.
                        switch (position){
                            case 0:
                                try {
                                    // Start the messenger activity.
                                    sendIntent.setPackage("com.facebook.orca");
                                    ((Activity)context).startActivity(sendIntent);
                                } catch (ActivityNotFoundException e) {
                                    Boast.makeText(context,"Please Install Facebook Messenger", Toast.LENGTH_LONG).show();

                                }
                                break;
                            case 1:
                                try {
                                    sendIntent.setPackage("com.whatsapp");
                                    ((Activity)context).startActivity(sendIntent);
                                } catch (ActivityNotFoundException e) {
                                    Boast.makeText(context,"Please WhatsApp Messenger", Toast.LENGTH_LONG).show();

                                }
                                break;
                        }
                        // Dismissal runs after either outcome, so the dialog closes even when the
                        // target app is missing.
                        dialog.dismiss();
                    }
                }) .setExpanded(false)
                .setGravity(Gravity.CENTER)
                .create();

        my_dialog.show();
    }


    /**
     * Wires the invite button and fills the name, message and progress views from hack; mHeader
     * must contain all four view ids, or findViewById returns null and the calls below throw.
     */
    public static void setHeaderWithData(View mHeader, GrowthHackHome hack,final Context ctx) {
        FancyButton growth_home_invite = (FancyButton) mHeader.findViewById(R.id.btn_growth_hack_home_invite);
        growth_home_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CyveriaUI.showGrowthHack((Activity) ctx, AVEnums.GH.Word_of_Mouth);
                // The analytics event is sent on every click, after the growth hack screen is
                // requested.
                Tracker t = Common.getGATracker();
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Growth Hack")
                        .setAction("Home Page")
                        .build());
            }
        });

        TextView text_growth_hack_home = (TextView) mHeader.findViewById(R.id.text_growth_hack_home);

        TextView nest_name = (TextView)mHeader.findViewById(R.id.community_name);
        nest_name.setText(Common.getPlaceName());
        CircleProgressView progress_growth_hack_home  = (CircleProgressView) mHeader.findViewById(R.id.progress_growth_hack_home);
        text_growth_hack_home.setText(hack.message);
        progress_growth_hack_home.setText(String.valueOf(hack.count));
        progress_growth_hack_home.setUnit("%");
        // Progress uses float division: count 3 of required_count 12 gives 3*100/12 = 25, while
        // the text shows the raw count 3; required_count 0 yields Infinity, or NaN when count is
        // also 0, rather than an exception.
        progress_growth_hack_home.setValue(hack.count * 100.0F / hack.required_count);
    }

    /**
     * is_god is captured when the listener is set, so a later change in the caller's value has no
     * effect on clicks until this method is called again.
     */
    public static void addChannelGrowthHack(final boolean is_god, final Context ctx, final FancyButton mAddChannel) {
        mAddChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(is_god){
                    openMelterioChat((Activity)ctx);
                }
                else{
                    // In this branch a three-button dialog is built: the positive button opens the
                    // same growth hack screen as the home header, the negative button closes the
                    // dialog and the neutral button opens a web page.
                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(ctx);
                    builderSingle.setIcon(R.drawable.icon_light_info);
                    builderSingle.setTitle("You are not holy enough!");
                    builderSingle.setMessage("Only the holy ones can request new channel. You need more holiness.\nYou earn holiness via posting flap, voting and inviting awesome people!");

                    builderSingle.setPositiveButton("Refer & Earn", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            CyveriaUI.showGrowthHack((Activity)ctx, AVEnums.GH.Word_of_Mouth);
                        }
                    });

                    builderSingle.setNegativeButton(
                            "Okay",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });


                    builderSingle.setNeutralButton(
                            "Learn More",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent (Intent.ACTION_VIEW , Uri.parse( "http://info.example/channels" ) );
                                    ((Activity)ctx).startActivity(intent);
                                }
                            });

                    builderSingle.create();
                    builderSingle.show();
                }
            }
        });
    }

    /**
     * Opens a chat through a VIEW intent on a custom messenger URI with prefilled EXTRA_TEXT; the
     * starting message is shown only if startActivity returned without throwing, and otherwise the
     * install hint replaces it.
     */
    public static void openMelterioChat(Activity ctx){
        //To Open up a conversation using m.me, make sure to use m.me/ in your
        // URL. To open up conversation in a Facebook Native Client you should
        // use fb-messenger:// in your URL.
        Uri uri = Uri.parse("fb-messenger://user/100000000000000");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra(Intent.EXTRA_TEXT, "Dear makers, I need help with something.");
        intent.setData(uri);
        try{
            ctx.startActivity(intent);
            Boast.makeText(ctx,"Starting your session...").show();
        }
        catch (ActivityNotFoundException e)
        {
            Boast.makeText(ctx,"Please install Facebook Messenger").show();
        }
    }
}
