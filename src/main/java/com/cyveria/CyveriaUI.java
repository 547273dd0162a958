package com.cyveria;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveria.android.AVEnums;
import com.cyveria.android.CampaignDetails;
import com.cyveria.android.CyveriaAPI;
import com.cyveria.wom.Items;

/**
 * The SDK's screens, built in code: the share screen of a growth hack and its launch popup.
 */
public final class CyveriaUI {

	/**
	 * Shows the share screen of the growth hack's campaign: its offer and the apps to share with.
	 * Without a campaign a short message is shown instead.
	 */
	public static void showGrowthHack(final Activity activity, AVEnums.GH growthHack) {
		CyveriaAPI.setGrowthhackHandler(activity, growthHack, new CyveriaAPI.CampaignReadyListner() {
			public void onCampaignReady(CampaignDetails campaign) {
				if (campaign == null) {
					Toast.makeText(activity, "No active campaign at this moment.", Toast.LENGTH_SHORT).show();
					return;
				}
				LinearLayout layout = newLayout(activity, campaign.CampaignBGColor);
				final Dialog dialog = newDialog(activity, layout);
				addText(layout, campaign.OfferTitle, campaign.OfferTitleColor);
				addText(layout, campaign.OfferDescription, campaign.OfferDescriptionColor);
				if (campaign.NoSocialActionsFound) {
					addText(layout, campaign.NoSocialActionsMessage, campaign.OfferDescriptionColor);
				}
				for (final Items item : campaign.AllSocialActions) {
					TextView row = addText(layout, item.appname, campaign.OfferTitleColor);
					row.setCompoundDrawablesWithIntrinsicBounds(item.image, null, null, null);
					row.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							CyveriaAPI.startActvity(item.packagename, new ComponentName(item.packagename, item.name), activity);
						}
					});
				}
				dialog.show();
			}
		});
	}

	/**
	 * Shows the campaign's launch message with its button, which opens the share screen, and the
	 * remind-later button when the campaign has one. Nothing is shown without a campaign or when
	 * its popup is off.
	 */
	public static void showLaunchPopup(final Activity activity, final AVEnums.GH growthHack) {
		CyveriaAPI.setCampaignHandler(activity, growthHack, new CyveriaAPI.CampaignReadyListner() {
			public void onCampaignReady(final CampaignDetails campaign) {
				if (campaign == null || !campaign.EnablePopup) {
					return;
				}
				LinearLayout layout = newLayout(activity, campaign.LaunchBGColor);
				final Dialog dialog = newDialog(activity, layout);
				addText(layout, campaign.LaunchMessage, campaign.LaunchMsgColor);
				Button launch = new Button(activity);
				launch.setText(campaign.LaunchButtonText);
				launch.setTextColor(color(campaign.LaunchButtonTextColor, Color.BLACK));
				launch.setBackgroundColor(color(campaign.LaunchButtonBGColor, Color.LTGRAY));
				launch.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						CyveriaAPI.ClickedCampaign(campaign.CampaignId);
						showGrowthHack(activity, growthHack);
					}
				});
				layout.addView(launch);
				if (campaign.RemindButtonText != null) {
					Button remind = new Button(activity);
					remind.setText(campaign.RemindButtonText);
					remind.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							CyveriaAPI.remindLater(campaign);
						}
					});
					layout.addView(remind);
				}
				dialog.show();
				CyveriaAPI.ViewedCampaign(campaign.CampaignId);
			}
		});
	}

	private static LinearLayout newLayout(Activity activity, String background) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(color(background, Color.WHITE));
		return layout;
	}

	/**
	 * A dialog that scrolls the layout, registered so that CyveriaAPI.onStop closes it.
	 */
	private static Dialog newDialog(Activity activity, LinearLayout layout) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(layout);
		dialog.setContentView(scroll);
		CyveriaAPI.setLaunchBarDialog(dialog);
		return dialog;
	}

	private static TextView addText(LinearLayout layout, String text, String textColor) {
		TextView view = new TextView(layout.getContext());
		view.setText(text);
		view.setTextColor(color(textColor, Color.BLACK));
		view.setPadding(0, 8, 0, 8);
		layout.addView(view);
		return view;
	}

	/** Campaign colours are "#RRGGBB" texts; anything else gives the fallback. */
	private static int color(String value, int fallback) {
		try {
			return Color.parseColor(value);
		} catch (Exception e) {
			return fallback;
		}
	}
}
