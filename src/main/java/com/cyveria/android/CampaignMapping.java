package com.cyveria.android;

import android.text.TextUtils;

/**
 * One entry of the current campaign list: a campaign id and its growth hack type. Two mappings
 * are equal when both values are, so lists of them can be compared with removeAll.
 */
public class CampaignMapping {
	public String  campaignId;
	public String  growthHackType;

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CampaignMapping)) {
			return false;
		}
		CampaignMapping other = (CampaignMapping) o;
		return TextUtils.equals(campaignId, other.campaignId)
				&& TextUtils.equals(growthHackType, other.growthHackType);
	}

	@Override
	public int hashCode() {
		return campaignId == null ? 0 : campaignId.hashCode();
	}
}
