package com.cyveria.android;

import java.util.List;

/**
 * A user's reward totals and the users they referred, as read from the getuserdata reply.
 */
public class UserRewardDetails {
	public String  TotalRewarded;
	public String  TotalPending;
	public String  TotalClaimed;
	public String  PendingToRedeem;
	public String  RewardType;
	public List<ReferredUser> ReferredUsers;
}
