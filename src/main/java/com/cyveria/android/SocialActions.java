package com.cyveria.android;

/**
 * One share channel of a campaign, as read from its "socialactions" list.
 */
public class SocialActions {
	public String  socialActionId;
	public String  socialActionName;
	public String  shareMessage;
	public String  shareTitle;
	public String  shareImageUrl;
	public String  shareUrl;
	public int     displayOrder;
	public boolean noConfirmationRequired;
}
