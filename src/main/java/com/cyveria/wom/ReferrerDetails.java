package com.cyveria.wom;

import android.graphics.Bitmap;

/**
 * The friend who referred this user, shown on the welcome screen.
 */
public class ReferrerDetails {
	public String  ReferrerName;
	public String  FriendReward;
	public String  FriendRewardUnit;
	public String  FriendRewardEvent;
	public String  RewardType;
	public String  WelcomeMessage;
	public String  OfferTitleColor;
	public String  OfferDescriptionColor;
	public String  CampaignBGColor;
	public Bitmap  ProfileImage;
	public boolean isEmailExists;
	public boolean isRewardExists;
}
