package com.cyveria.android;

import android.content.Context;
import android.text.TextUtils;

/**
 * The SDK's session: keys and user details held in memory for the requests. load fills it from
 * the saved preferences; CampaignLauncher.clearSession resets it.
 */
public final class UserSession {
	public static String apiKey, userKey, referrerKey, deviceId, installToken, pushToken;
	public static String emailId, email, fullName, appUserName, avatarUrl, profileImage, userIdInStore, phone;
	public static String address, street, city, state, country, countryCode;
	/** The stored campaign list ("listofcampaigns"), a JSON array of {campaignid, growthhacktype}. */
	public static String currentCampaigns;

	public static String getApiKey() {
		return apiKey;
	}

	public static String getUserKey() {
		return userKey;
	}

	/**
	 * The session key from the install referrer, see CyveriaAPI.claimRewardOnInstall.
	 */
	public static String getSession() {
		return SdkUtils.pendingSessionKey;
	}

	public static void setSession(String session) {
		SdkUtils.pendingSessionKey = session;
	}

	/**
	 * The click id saved from the install referrer ("statsid") is the referrer key sent at
	 * registration.
	 */
	public static void load(Context context) {
		UserPrefs prefs = new UserPrefs(context);
		apiKey = prefs.getString("apikey");
		userKey = prefs.getString("userkey");
		referrerKey = prefs.getString("statsid");
		emailId = prefs.getString("useremailid");
		currentCampaigns = prefs.getString("listofcampaigns");
	}

	public static void setEmailId(String email) {
		emailId = email;
		new UserPrefs(CampaignLauncher.appContext).putString("useremailid", email);
	}

	/**
	 * Empty values keep the current ones.
	 */
	public static void saveProfile(String address, String city, String state, String country, String street) {
		UserSession.address = TextUtils.isEmpty(address) ? UserSession.address : address;
		UserSession.city = TextUtils.isEmpty(city) ? UserSession.city : city;
		UserSession.state = TextUtils.isEmpty(state) ? UserSession.state : state;
		UserSession.country = TextUtils.isEmpty(country) ? UserSession.country : country;
		UserSession.street = TextUtils.isEmpty(street) ? UserSession.street : street;
	}

	public static void setUserLocation(String address, String city, String state, String country, String street) {
		UserSession.address = address;
		UserSession.city = city;
		UserSession.state = state;
		UserSession.country = country;
		UserSession.street = street;
	}
}
