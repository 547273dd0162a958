/*
 * Carries one campaign's settings as public fields with no methods: display colours, texts and
 * images, launch-bar settings, share and referral data, launch rules and social-action lists.
 * Listeners registered through CyveriaAPI receive it when a campaign is ready, and callers read
 * and set the fields directly.
 */
package com.cyveria.android;

import android.graphics.Bitmap;

import com.cyveria.wom.Items;

import java.util.ArrayList;
import java.util.List;

/**
 * Campaign object
 * 
 */
public class CampaignDetails {
	public String  CampaignName;
	/**
	 * After the growth-hack listener has received this campaign, notifyGrowthHackReady passes this
	 * id to CampaignLauncher.incrementCampaignCounter.
	 */
	public String  CampaignId;
	public String  CampaignBGColor;
	public String  CampaignBGImageUrl;
	public String  CampaignTerms;
	public boolean EnableLaunchBar;
	public String  LaunchBGColor;
	public String  LaunchButtonBGColor;
	public String  LaunchButtonText;
	public String  LaunchButtonTextColor;
	/**
	 * As an int it is 0, not null, when never assigned; the boolean fields likewise start as
	 * false.
	 */
	public int     LaunchIconId;
	public String  LaunchMessage;
	public String  LaunchMsgColor;
	public String  OfferDescription;
	public String  OfferDescriptionColor;
	public String  OfferTitle;
	public String  OfferTitleColor;
	public String  ReferralCode;
	public String  RemindButtonText;
	public String  ShareMessage;
	public String  ShareUrl;
	public String  Shortcode;
	public Bitmap  CampaignBGImage;
	public Bitmap  CampaignImage;
	public String  CampaignImageUrl;
	public boolean isRewardExists;
	public String  growthHackType;
	public ArrayList<String> CR_SocialActions;
	public String  instagramImageUrl, pinterestImageUrl, twitterImageUrl, whatsAppImageUrl;
	public String  lastModifiedDate, showCampaignAfter;
	/**
	 * Launch rules, each "value-condition" except couponsPerUser, which is a plain value.
	 * showCampaignFor limits the impressions and limitForRemindMeLater the remind-later clicks.
	 * growthHackName is the growth hack the campaign was launched for.
	 */
	public String  couponsPerUser, daysAfterLaunch, numberOfLaunches, forEveryNDays, onRemindMeLater,
			showCampaignFor, limitForRemindMeLater, growthHackName;
	
	/**
	 * Protected, unlike the other fields, so only code in this package or in subclasses can read
	 * or change it.
	 */
	protected boolean isSharable;
	
	public boolean NoSocialActionsFound;
	public String  NoSocialActionsMessage;
	public String  UserCustomLink;
	public String  CustomDomin;
	public List<SocialActions>  CampaignSocialActions;
	public ArrayList<Items>  AllSocialActions;
	public ArrayList<Items>  TopSocialActions;
	
	public boolean showCustomLink;
	public boolean EnablePopup;
	public boolean isCustomTemplete;
	

}
