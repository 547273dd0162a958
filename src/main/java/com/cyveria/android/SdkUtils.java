package com.cyveria.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.PopupWindow;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * SDK settings, shared state and device helpers. The server URLs come from the system property
 * "cyveria.server.url", the root of the SDK's server.
 */
public final class SdkUtils {

	public enum ApiAction {
		GetUser, GetUserCampaigns, UpdateUserLocationInfo, RecordAppUserStats, RecordImpressionsClicks,
		UpdateAppUserInfo, RecordSocialActions, ClaimRewardOnInstall, GetUserPoints, SetCustomurl,
		SaveConversionEvent, ClaimReferrerReward, GetUserData, UpdateRewardStatus, getusercoupons,
		getUserRewardDetails, GetCampaignTerms, UpdateReferrerKey, SubmitReferralCode, ReedemReward,
		debugregister, PostOldSocialActions
	}

	public enum ConversionEvent {
		Install, Signup
	}

	/**
	 * Share channels: the name is the server's socialActionName, packageName the app that shares.
	 * AppInvite, CustomLink and InviteContacts are not apps and have made-up package names.
	 */
	public enum SocialNetwork {
		Facebook("com.facebook.katana"), AppInvite("cyveria.appinvite"), Twitter("com.twitter.android"),
		WhatsApp("com.whatsapp"), Instagram("com.instagram.android"), Pinterest("com.pinterest"),
		Mail("com.android.email"), GMail("com.google.android.gm"), CustomLink("cyveria.customlink"),
		InviteContacts("cyveria.invitecontacts");

		public final String packageName;

		SocialNetwork(String packageName) {
			this.packageName = packageName;
		}

		/** Null when no channel has this name (case-insensitive). */
		public static SocialNetwork fromActionName(String socialActionName) {
			for (SocialNetwork network : values()) {
				if (network.name().equalsIgnoreCase(socialActionName)) {
					return network;
				}
			}
			return null;
		}

		/** Null when no channel has this package name. */
		public static SocialNetwork fromKey(String packageName) {
			for (SocialNetwork network : values()) {
				if (network.packageName.equals(packageName)) {
					return network;
				}
			}
			return null;
		}

		/** Takes a package name or a channel name. */
		static SocialNetwork fromName(String name) {
			SocialNetwork network = fromKey(name);
			return network != null ? network : fromActionName(name);
		}
	}

	/**
	 * Comparisons of the campaign launch rules; the server sends them as codes 1 to 4.
	 */
	enum Comparison {
		lessthan, greaterthan, equalto, inbetween;

		/** Null for an unknown code. */
		static Comparison fromCode(int code) {
			return code >= 1 && code <= values().length ? values()[code - 1] : null;
		}
	}

	/** Texts written as "#Name#" in campaign texts. */
	enum Placeholders {
		ProductName, StoreName, AppName
	}

	/** The SDK popup and dialog showing now, closed by CyveriaAPI.onStop. */
	public static final class Popups {
		public static Dialog dialog;
		public static PopupWindow popupWindow;
	}

	/** The social action request that RecordSocialActions sends next. */
	public static final class ShareState {
		public static JSONObject pendingAction;
	}

	private static final String serverUrl = System.getProperty("cyveria.server.url", "http://127.0.0.1");
	public static String baseUrl = serverUrl + "/api";
	public static String campaignUrl = serverUrl + "/api";
	public static String riUrl = serverUrl + "/ri";
	public static String campaignImageBaseUrl = serverUrl + "/images/";
	public static String campaignBGImageBaseUrl = serverUrl + "/images/";
	public static String defaultShareBaseUrl = serverUrl + "/s/";
	public static String playStoreUrl = "market://details?id=";
	public static String sessionHeader = "X-Session-Token";
	public static boolean encodeMessages = false;
	public static boolean lightMode = false;
	public static String sdkVersion = "1.0";

	public static boolean debugMode = false;
	public static boolean logsEnabled = false;
	public static boolean shakeDebugEnabled = false;
	public static String twitterConsumerKey, twitterConsumerSecret, facebookConsumerKey;
	public static String pendingSessionKey;
	/** User details passed to CyveriaAPI.initWithAppKey; registration then goes to getuseronsignup. */
	public static JSONObject existingUserJson;

	public static String rewardMessage = "Congratulations! Your reward has been credited.";
	public static String pendingRewardMessage = "Your reward is pending and will be credited soon.";
	public static String noRewardMessage = "No reward is available for you now.";
	public static String noSocialActionsMessage = "No apps to share with were found on this device.";

	public static final long msPerHour = 60 * 60 * 1000L;
	public static final long msPerDay = 24 * msPerHour;
	public static final long msPerWeek = 7 * msPerDay;
	public static final long msPerMonth = 30 * msPerDay;
	/** Stored campaigns are used for this long before the server is asked again. */
	public static long campaignCheckInterval = msPerDay;

	static void log(String tag, String msg) {
		if (logsEnabled || debugMode) {
			Log.i(tag, msg);
		}
	}

	/**
	 * Dates kept in the preferences, in UTC. The text holds no "&", ";" or "%", which separate
	 * the stored entries.
	 */
	static String formatDate(Date date) {
		return dateFormat().format(date);
	}

	static long parseTimestamp(String date) throws ParseException {
		return dateFormat().parse(date).getTime();
	}

	private static SimpleDateFormat dateFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	static long now() {
		return System.currentTimeMillis();
	}

	/** False without a context. */
	static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	static boolean hasPermission(Context context, String permission) {
		return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	static boolean hasStorageAccess(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
	}

	static boolean isExistingUser(Context context) {
		return new UserPrefs(context).getBoolean("isexistinguser");
	}

	static String getEmailId(Context context) {
		return UserSession.emailId != null ? UserSession.emailId : CyveriaAPI.getEmailIdFromAccounts(context);
	}

	/** The first Google account's name, or null without the GET_ACCOUNTS permission. */
	static String getAccountEmail(Context context) {
		return getAccountName(context, "com.google");
	}

	static String getTwitterHandle(Context context) {
		return getAccountName(context, "com.twitter.android.auth.login");
	}

	private static String getAccountName(Context context, String type) {
		try {
			if (hasPermission(context, "android.permission.GET_ACCOUNTS")) {
				Account[] accounts = AccountManager.get(context).getAccountsByType(type);
				return accounts.length > 0 ? accounts[0].name : null;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/** Locale and time zone as JSON text, with the app's package name when withApp is true. */
	static String getExtraInfo(Context context, boolean withApp) {
		try {
			JSONObject info = new JSONObject();
			info.put("locale", Locale.getDefault().toString());
			info.put("timezone", TimeZone.getDefault().getID());
			if (withApp) {
				info.put("package", context.getPackageName());
			}
			return info.toString();
		} catch (Exception e) {
			return null;
		}
	}

	static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@SuppressWarnings("deprecation")
	static String getHardwareId(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	static String getPhoneNumber(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (Exception e) {
			return null;
		}
	}

	static String getDeviceModel() {
		return Build.MODEL;
	}

	static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	static String getOsName() {
		return "Android";
	}

	static String getUserAgent() {
		return System.getProperty("http.agent");
	}

	static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	static int getScreenOrientation(Activity activity) {
		return activity.getResources().getConfiguration().orientation;
	}

	static String getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null ? info.getTypeName() : null;
	}

	/** The first non-loopback IPv4 address with its last part set to 0, or null. */
	static String getMaskedIpAddress() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						String ip = address.getHostAddress();
						return ip.substring(0, ip.lastIndexOf('.')) + ".0";
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/** Null without Google Play services. Blocks, so it is called off the main thread. */
	static String getAdvertisingId(Context context) {
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		} catch (Exception e) {
			return null;
		}
	}
}
