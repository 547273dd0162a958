package com.cyveria.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.PopupWindow;

import com.cyveria.wom.ReferrerDetails;
import com.cyveria.wom.ShareHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * Cyveria SDK allows application developers to access its critical features
 * from within their applications. The API list below discusses these features
 * in detail.
 * </p>
 * 
 */
public class CyveriaAPI extends AVEnums {

	public static String productID = null;// Product ID
	public static String productName = null;// Product name
	public static String productURL = null;// Product Page URL
	public static String productImageURL = null;// Product Image URL
	public static String storeName = null;// Store name
	/**
	 * Stays No until the app sets it.
	 */
	public static Premium isPremiumUser = Premium.No;

	public static Bitmap CR_CampaignImage = null;// CampaignImage Bitmap
	public static Bitmap CR_CampaignBGImage = null;// CampaignBGImage Bitmap

	public static Bitmap WOM_CampaignImage = null;// CampaignImage Bitmap
	public static Bitmap WOM_CampaignBGImage = null;// CampaignBGImage Bitmap

	public static Bitmap ReferrerImage = null;// Referrer image

	protected static String instagramImagePath = null;
	protected static String secondaryImagePath = null;
	public static String TwitterImagePath = null;
	public static String WhatsAppImagePath = null;

	public static String avclkID = null;
	public static String referralCode_From_InstallReferrer = null;

	public static long Campaign_Launch_Delay = 100L;

	protected static String launchMessage = null;

	/**
	 * Each listener slot holds one listener, and registering again replaces the earlier one. A
	 * slot whose notify method clears it after the call is one-shot. The others keep receiving
	 * every later result until they are replaced.
	 */
	private static CustomLinkListner customLinkListener;
	protected static ReferrerDetailsListner referrerDetailsListner;
	public static InitListner initListner;
	protected static ConversionEventListner conversionEventListner;
	public static CampaignReadyListner growthHackReadyListner,campaignListner_Banner,campaignListner_Popup ;
	protected static FriendRewardListner friendRewardListner;
	public static UpdateReferrerKeyListner udpateReferrerKeyListner;
	public static UpdateUserDetailsListner udpateUserDetailsListner;
	public static CampaignTermsListner campaignTermsListner;
	protected static UserEarningsListner userEarningsListner;
	public static SubmitReferralCodeListner submitReferralCodeListner;
	protected static RewardedDetailsListner rewardedDetailsListner;

	protected static	RewardClaimed  rewardClaimedListner;
	protected static ReferrerRewardListner referrerRewardListner;
	/**
	 * Set by claimRewardOnSignUp and cleared only in notifyRewardClaimed.
	 */
	protected static boolean rewardClaimPending;

	protected static UserCouponsListener userCouponsListener;
	protected static UserRewardDetailsListener userRewardDetailsListener;

	protected static UserInstance userInstance;

	/**
	 * Shared instance handed to UserInstance listeners and used for the getUserKey and hasReferrer
	 * lookups.
	 */
	protected static CyveriaAPI instance = new CyveriaAPI();

	public static void ClickedCampaign(String campaignId) {
		CampaignLauncher.recordDismiss(campaignId);
	}

	public static void GetUserRewardDetails(RewardedDetailsListner listner,
			String camapignId) {
		rewardedDetailsListner = listner;
		CampaignLauncher.fetchUserDetails(camapignId);
	}

	public static void InvokeSaveConversionEvent(JSONObject result) {
		if (conversionEventListner != null) {
			conversionEventListner.onConversionEventSuccess(result);
		}
	}

	public static void InvokeWelcomeScreen(ReferrerDetails details) {
		try {
			// The listener and the stored referrer details are cleared only after the callback
			// returns. If the callback throws, the exception is printed and both stay set.
			if (referrerDetailsListner != null) {
				referrerDetailsListner.onReferrerDetailsReady(details);
				referrerDetailsListner = null;
				CampaignLauncher.CampaignStore.referrerDetails = null;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void LogOut(Context context) {
		try {
			CampaignLauncher.clearSession(context);
		} catch (Exception e) {

		}
	}

	public static void Redeem(JSONObject request, RedeemListner redeemListner) {
		// The request's JSON text is the task input, so a null request throws
		// NullPointerException. The client is built from appContext as it is at the moment of the
		// call.
		new CyveriaApiClient(CampaignLauncher.appContext)
		.new ApiTask(SdkUtils.ApiAction.ReedemReward, redeemListner)
		.execute(request.toString());
	}

	public static void RegisterDebugDevice() {
		try {
			// Does nothing unless setDebug has been called before. Exceptions from the
			// registration are swallowed.
			if (SdkUtils.debugMode) {
				CampaignLauncher.registerDebug();
			}
		} catch (Exception e) {

		}
	}

	public static void SubmitReferralCode(String ReferralCode,
			SubmitReferralCodeListner listener) {
		submitReferralCodeListner = listener;
		CampaignLauncher.submitReferralCode(ReferralCode);
	}

	public static void ViewedCampaign(String campaignId) {
		CampaignLauncher.recordImpression(campaignId);
	}

	/**
	 * Method used to invoke UserInstance
	 * */
	protected static void notifyUserInstance() {
		// One-shot: the shared instance is passed and the listener cleared. A second notify
		// without a new getInstance call does nothing.
		if (userInstance != null) {
			userInstance.onInstance(instance);
			userInstance = null;
		}
	}

	/**
	 * Method used to invoke CampaignReadyListner
	 * */
	protected static void notifyCampaignReady(final CampaignDetails campaign) {
		try {
			// Without a current activity nothing is posted, and both listeners stay registered.
			// Inside the Runnable the banner listener is served before the popup listener, and
			// both receive the same campaign.
			if (CampaignLauncher.currentActivity != null) {
				CampaignLauncher.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (campaignListner_Banner != null) {
							campaignListner_Banner.onCampaignReady(campaign);
							campaignListner_Banner=null;
						}
						if (campaignListner_Popup != null) {
							campaignListner_Popup.onCampaignReady(campaign);
							campaignListner_Popup=null;
						}
					}
				});
			}
		} catch (Exception e) {
		}
	}



	/**
	 * Method used to invoke UserRewardDetails
	 * */
	protected static void onUserRewardDetails(UserRewardDetails details) {
		if (rewardedDetailsListner != null) {
			rewardedDetailsListner.setUserReawardDetails(details);
		}
	}

	/**
	 * Method used to invoke UserEarnings
	 * */
	protected static void onUserPoints(String earnings) {
		if (userEarningsListner != null) {
			userEarningsListner.showUserEarnings(earnings);
		}
	}

	/**
	 * Method used to invoke ReferrerReward
	 * */
	protected static void onReferrerReward(JSONObject data) {
		if (referrerRewardListner != null) {
			referrerRewardListner.onReferrerReward(data);
		}
	}

	/**
	 * Method used to invoke CustomLink
	 * */
	protected static void onCustomUrlSet(boolean result) {
		if (customLinkListener != null) {
			customLinkListener.onCustomLinkSaved(result);
			customLinkListener = null;
		}
	}

	/**
	 * Method used to invoke CampaignTerms
	 * */
	protected static void onCampaignTerms(boolean status,String terms) {
		if (campaignTermsListner != null) {
			campaignTermsListner.onSuccess(status,terms);
		}
	}

	/**
	 * Method used to invoke UserCoupons
	 * */
	protected static void onUserCoupons(boolean status,
			List<CouponDetails> coupons) {
		if (userCouponsListener != null) {
			userCouponsListener.onResponse(status, coupons);
			userCouponsListener = null;
		}
	}

	/**
	 * Missing "hasReferrer", "isExistingUser" and "friendReferralCode" keys are filled in from
	 * local state, and keys already present in data are left as they are. If filling fails
	 * partway, the listener is still called with data as it stands. It is then cleared, so it
	 * fires once.
	 */
	protected static void notifyInit(boolean isSuccess, JSONObject data) {
		if (initListner != null) {
			try {
			if (isSuccess && data != null) {
					if (!data.has("hasReferrer")) {
						data.put("hasReferrer", instance.hasReferrer());
					}
					if (!data.has("isExistingUser")) {
						data.put("isExistingUser", isExistingUser());
					}
					if (!data.has("friendReferralCode")) {
						data.put("friendReferralCode",getFriendReferralCode());
					}
			}
			} catch (Exception e) {
			}
			initListner.onInit(isSuccess, data);
			initListner = null;
		}
	}

	/**
	 * Method used to accept a reward
	 * */
	public static void acceptReward(JSONObject request) {
		CampaignLauncher.sendRewardStatus(request);
	}

	/**
	 * Method used to invoke GrowthHackReadyListner
	 * */
	protected static void notifyGrowthHackReady(final CampaignDetails campaign) {
		try {
			// As in notifyCampaignReady, nothing happens without a current activity. The campaign
			// counter is incremented only when a listener was there and the campaign is not null,
			// and only after that listener has been called.
			if (CampaignLauncher.currentActivity != null) {
				CampaignLauncher.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (growthHackReadyListner != null) {
							growthHackReadyListner.onCampaignReady(campaign);
							growthHackReadyListner = null;
							if (campaign != null) CampaignLauncher.incrementCampaignCounter(
									campaign.CampaignId, false);
						}
					}
				});
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Method used to invoke FriendRewardListner
	 * */
	protected static void onFriendReward(JSONObject data) {
		if (friendRewardListner != null) {
			friendRewardListner.onFriendReward(data);
		}
	}

	/**
	 * Method used to invoke ReferrerKeyUpdated
	 * */
	protected static void onReferrerKeyUpdated(boolean isSuccess) {
		if (udpateReferrerKeyListner != null) {
			udpateReferrerKeyListner.onSuccess(isSuccess);
			udpateReferrerKeyListner = null;
		}

	}

	/**
	 * Method used to invoke RewardClaimed
	 * */
	protected static void onRewardClaimed(boolean isSuccess, String campaignId) {
		// The listener is kept after the call, and the pending flag is cleared only when a
		// listener is registered.
		if (rewardClaimedListner != null) {
			rewardClaimedListner.OnResponse(isSuccess, campaignId);
			rewardClaimPending = false;
		}
	}

	/**
	 * Method used to invoke UserReward Details
	 * */
	protected static void onUserRewards(JSONObject data) {
		if (userRewardDetailsListener != null) {
			userRewardDetailsListener.onRewardDetails(data);
		}
	}

	/**
	 * Method used to invoke SubmitReferralCode
	 * */
	protected static void onReferralCodeSubmitted(boolean isSuccess) {
		if (submitReferralCodeListner != null) {
			submitReferralCodeListner.onResponse(isSuccess);
			submitReferralCodeListner = null;
		}

	}

	/**
	 * Method used to register the listener for friend rewards.
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * @param context 	<pre> The context </pre>
	 * @param listener			 <pre> An instance of FriendRewardListner </pre>
	 */
	public static void checkFriendReward(Context context,
			FriendRewardListner listener) {
		// Only stores the listener. The context is not used and no request is started.
		friendRewardListner = listener;
	}
	
	/**
	 * Method used to check whether the user is eligible for a reward or not on install
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * @param context 	<pre> The application context </pre>
	 * @param listener			 <pre> An instance of ReferrerRewardListner </pre>
	 */
	public static void checkReferrerReward(Context context,
			ReferrerRewardListner listener) {
		// The listener is stored before the claim is triggered, so a result delivered during the
		// call itself is not lost. The other methods that register a listener and then start a
		// request keep the same order.
		CampaignLauncher.appContext = context;
		referrerRewardListner = listener;
		// Check if we have pending reward to be claimed.
		CampaignLauncher.claimReferrerReward();
	}

	/**
	 * Method used to check whether the user is eligible for a reward or not on install
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * @param context 	<pre> The application context </pre>
	 * @param strRefer		<pre> Referrer string. Refer to 
	 * 						{@link #init(Context)} for details. </pre> 
	 * @param listner		<pre> An instance of rewardClaimed listener </pre>             
	 */
	 
	public static void claimRewardOnInstall(Context context, String strRefer,
			RewardClaimed listner) {
		// Set new session key from install referer string.
		try {
			// The listener is stored before the session is set and the claim started. Any
			// exception, including one from setSession, is swallowed, and the listener is then
			// never called from here.
			rewardClaimedListner = listner;
			UserSession.setSession(strRefer);
			ShareHelper.claimInstallReward(context);
		} catch (Exception e) {
		}
	}

	/**
	 * Method used to check whether the user is eligible for a reward or not on Sign Up
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * @param context 	<pre> The application context </pre>
	 * @param listner	<pre> An instance of rewardClaimed listener </pre>
	 *            
	 *            <pre>
	 *            <b>How this works?</b>
	 *            A variable rewardClaimedListner is set to the given listener
	 *            and a signup conversion event is saved.
	 *            </pre>
	 */
	public static void  claimRewardOnSignUp(Context context,
			RewardClaimed listner) {
		try {
			rewardClaimedListner = listner;
			saveConversionEvent(SdkUtils.ConversionEvent.Signup.toString(), null, null);
			// The pending flag is set only after the signup event call returns without throwing.
			rewardClaimPending = true;
		} catch (Exception e) {
		}

	}

	/**
	 * Method used to report that content was copied into clipboard.
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * @param context 	<pre> The context </pre>
	 */
	public static void copiedToClipBoard(final Context context) {
		startActvity("copyclicked", null, context);
	}

	/**
	 * Method used to invoke UserDetailsUpdated
	 * */
	protected static void onUserInfoUpdated(boolean isSuccess) {
		if (udpateUserDetailsListner != null) {
			udpateUserDetailsListner.onSuccess(isSuccess);
			udpateUserDetailsListner = null;
		}
	}

	/**
	 * Method used to enable/disable logs for debugging.
	 * 
	 * 
	 */
	public static void enableLogs(boolean isEnableLogs) {
		SdkUtils.logsEnabled = isEnableLogs;
	}
	/**
	 * Method returns the attribution setting.
	 */
	public static String getAttributionSetting() {
		// Any exception is swallowed and null is returned instead. isAttributionConfirmed,
		// isExistingUser and getFriendReferralCode follow the same rule, returning false or null.
		try {
			return CampaignLauncher.getAttributionSetting();
		} catch (Exception e) {
		}
		return null;
	}
	
	public static void getCampaignTerms(String campainId,
			CampaignTermsListner listener) {
		campaignTermsListner = listener;
		CampaignLauncher.fetchCampaignTerms(campainId);
	}

	/**
	 * Method used to get the email id of the user.
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * @param context <pre> The context </pre>
	 * 
	 *            <pre>
	 *            <b>How this works?</b>
	 *            The stored email id is returned; if there is none, it is
	 *            looked up from the accounts of the phone.
	 *            </pre>
	 * 
	 *            <pre>
	 *            <b>Returns: </b>
	 * @return String emailId <pre> The email id of the user, or null without a context </pre>
	 */
	public static String getEmailIdFromAccounts(Context context) {
		String strEmail = null;
		UserPrefs prefs;
		// A null context gives null. A stored "useremailid" is preferred, and the account lookup
		// runs only when that value is null or empty.
		if (context != null) {
			prefs = new UserPrefs(context);
			strEmail = prefs.getString("useremailid");
			if (TextUtils.isEmpty(strEmail)) {
				strEmail = SdkUtils.getAccountEmail(context);
			}
		}
		return strEmail;
	}
	/**
	 * * Method returns the referral code received from the friend if any.
	 */
	public static String getFriendReferralCode() {
		try {
			return CampaignLauncher.getReferralCode();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Use this instance to access API's related to User/Campaign
	 * 
	 * 
	 */
	public static void getInstance(Context context, UserInstance listner) {
		CampaignLauncher.appContext = context;
		userInstance = listner;

		// The listener is answered at once when a session or a stored user key exists, or when no
		// sync is running. Otherwise it waits in userInstance for notifyUserInstance. appContext
		// is assigned first because getUserKey reads preferences through it.
		if (!TextUtils.isEmpty(UserSession.getSession())
				|| !TextUtils.isEmpty(instance.getUserKey())
				|| !CampaignManager.syncRunning) {
			notifyUserInstance();
		}
	}

	/**
	 * Method used to fetch the LaunchMessage for referred users.
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * 
	 * <b>Returns: </b>
	 * @return String LaunchMessage <pre> The launchMessage to be shown to referred user </pre>
	 */
	public static String getLaunchMessage() {
		return launchMessage;
	}

	/**
	 * Method to get the current AV sdk version.
	 * 
	 * 
	 */
	public static String getSDKVersion() {
		try {
			return SdkUtils.sdkVersion;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Method to get screen orientation
	 * 
	 * 
	 */
	public static int getScreenOrientation(Activity activity) {

		return SdkUtils.getScreenOrientation(activity);
	}

	/**
	 * Method to get the user coupons.
	 * 
	 * 
	 */
	public static void getUserCoupons(UserCouponsListener listner) {
		userCouponsListener = listner;
		CampaignLauncher.fetchUserCoupons();
	}

	public static void getUserEarnings(CampaignDetails camapign,
			UserEarningsListner listener) {
		userEarningsListner = listener;
		CampaignLauncher.fetchUserPoints(camapign);
	}

	public static void getUserRewardDetails(UserRewardDetailsListener listener) {
		userRewardDetailsListener = listener;
		CampaignLauncher.fetchRewardDetails();
	}

	public static boolean hasGetAccountsPermission(Context context) {
		return SdkUtils.hasPermission(context, "android.permission.GET_ACCOUNTS");
	}

	/**
	 * Method used to init the SDK in Application onCreate
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * @param context 	<pre> The application context </pre>
	 */
	public static void init(Context context) {
		CampaignLauncher.initialize(context, null);
	}

	/**
	 * Method used to init the SDK in Application onCreate
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * @param context 	<pre> The application context </pre>
	 * @param appKey  <pre> The app key </pre>
	 */
	public static void init(Context context, String appKey) {
		CampaignLauncher.initialize(context, appKey);
	}

	/**
	 * Method used to init the SDK in Application onCreate
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * @param context 	<pre> The application context </pre>
	 * @param appKey  <pre> The app key </pre>
	 * @param userDetailsJSON <pre> The user details json, must contain "emailid" </pre>
	 * @param dataListener <pre> The listener </pre>
	 */
	public static void initWithAppKey(Context context, String appKey,
			JSONObject userDetailsJSON, InitListner dataListener) {
		try {
			initListner = dataListener;

			// Validation runs after the listener is stored, so a failure is reported through it as
			// onInit(false, null). The isNull check is needed because JSONObject.getString turns a
			// JSON null into the text "null", which is not empty and would pass.
			if (TextUtils.isEmpty(appKey)
					|| userDetailsJSON == null || (!userDetailsJSON
							.has("emailid")
							|| userDetailsJSON.isNull("emailid") || TextUtils
							.isEmpty(userDetailsJSON.getString("emailid")))) {
				Log.i("CyveRia: ",
						"Init Failed, missing required parameters Appkey or UserEmail");
				notifyInit(false, null);
				return;
			}

			if (userDetailsJSON != null) {
				SdkUtils.existingUserJson = userDetailsJSON;
			}
			CampaignLauncher.initialize(context, appKey);

		} catch (Exception e) {
		}
	}

	public static boolean isAttributionConfirmed() {
		try {
			return CampaignLauncher.isAttributionConfirmed();
		} catch (Exception e) {
		}
		return false;
	}
	/**
	 * This is the API to check if a user is existing user
	 */
	public static boolean isExistingUser() {
		try {
			return CampaignLauncher.isExistingUser();
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean isNetworkAvailable(Context context) {
		return SdkUtils.isNetworkAvailable(context);
	}
	
	
	public static void onStop() {
		CampaignLauncher.dismissPopups();
	}

	/**
	 * Method used to register for OnConversionEvent
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * @param context 			<pre> The application context </pre>
	 *            
	 * @param conversionEventListener <pre> The listener interface through which callbacks will be
	 *            invoked </pre>
	 */
	public static void onSuccessfullConversion(Context context,
			ConversionEventListner conversionEventListener) {
		// This listener is kept for every later conversion result. InvokeSaveConversionEvent drops
		// results that arrive before it is registered.
		CampaignLauncher.appContext = context;
		conversionEventListner = conversionEventListener;
	}

	/**
	 * Method used to set the remind later for given campaign
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * @param camapaign 	<pre> An instance of campaign </pre>
	 */
	public static void remindLater(CampaignDetails camapaign) {
		CampaignLauncher.saveRemindLater(camapaign);
	}

	/**
	 * Method used to trigger a conversion event for a given user
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * @param eventName 	<pre> Event name</pre>
	 *            
	 * @param newUserID 	<pre> Id of the new user</pre>
	 * @param invitersUserID	<pre> User ID of the inviter </pre>
	 * 
	 *            
	 *            <pre>
	 *            <b>How this works?</b>
	 *            An instance of onSuccessfullConversion should be invoked before calling this
	 *            function to receive the callback.
	 *            
	 *            </pre>
	 */

	public static void saveConversionEvent(String eventName, String newUserID,
			String invitersUserID) {
		// Same as the four-argument overload, with no event parameters.
		ConversionReporter.sendConversionEvent(eventName, newUserID,
				invitersUserID, null);
	}

	/**
	 * Method used to trigger a conversion event
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * @param eventName 	<pre> Event name</pre>
	 *            
	 * @param newUserID 	<pre> Id of the new user that fired the event</pre>
	 * @param invitersUserID	<pre> User ID of the inviter </pre>
	 * @param eventParameters	  <pre> Event parameters </pre>
	 */
	public static void saveConversionEvent(String eventName, String newUserID,
			String invitersUserID, JSONObject eventParameters) {
		ConversionReporter.sendConversionEvent(eventName, newUserID,
				invitersUserID, eventParameters);
	}

	/**
	 * This function sets the referrer string. The click id and referral code
	 * carried in its "avclk" parameter are stored.
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * @param context 	<pre> Application context</pre>
	 * @param encodedReferrer <pre> URL encoded referrer string</pre>
	 */
	public static void setBroadcastReferrerString(Context context, String encodedReferrer) {

		// Worked example: a referrer that decodes to "utm_source=x&avclk=ab12-XYZ" is split on
		// "&", then on "=", and the "avclk" value on "-". That gives click id "ab12" and referral
		// code "XYZ". A null or empty string does nothing, and an unsupported encoding returns
		// before anything is stored.
		if (encodedReferrer != null && encodedReferrer.length() != 0) {
			String decodedReferrer = null;
			String[] split = null;
			String[] avclkParts;
			try {
				decodedReferrer = URLDecoder.decode(encodedReferrer, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return;
			}
			try {
				split = decodedReferrer.split("&");
				for (String referrer : split) {
					String[] pair = referrer.split("=");
					// Only a pair whose key is exactly "avclk" and whose value is non-empty is
					// used. Anything after a second "=" in the pair is dropped, and a later
					// "avclk" pair overwrites the values taken from an earlier one.
					if (pair.length > 1 && pair[0].equals("avclk") && !TextUtils.isEmpty(pair[1])) {
						avclkParts = pair[1].trim().split("-");
						if (avclkParts.length > 0
								&& !TextUtils.isEmpty(avclkParts[0])) {
							avclkID = avclkParts[0].trim();
							if (avclkParts.length > 1) {
								referralCode_From_InstallReferrer = avclkParts[1]
										.trim();
							}
							new UserPrefs(context).putString("statsid",
									avclkParts[0].trim());
							Log.i("CyveRiaSDK : ", "AV Received Referrer "+decodedReferrer);
							Log.i("CyveRiaSDK : ", "AV Received ClickID "+avclkID);
                            // This replaces whatever is in udpateReferrerKeyListner, so a listener
                            // the app registered through setReferrerKey no longer receives its
                            // result if that result has not yet arrived.
                            setReferrerKey(avclkParts[0], new UpdateReferrerKeyListner() {
                                @Override
                                public void onSuccess(boolean status) {
                                    if(status){
                                        try{Log.i("CyveRiaSDK : ", "AV Updated ClickID");}catch (Exception e){}
                                    }
                                }
                            });
						}
						// The referral code is stored even when the click id part is empty.
						// "avclk=-XYZ" splits into "" and "XYZ", so "referralcode" is saved while
						// "statsid", avclkID and referralCode_From_InstallReferrer stay unchanged.
						if (avclkParts.length > 1
								&& !TextUtils.isEmpty(avclkParts[1])) {
							new UserPrefs(context).putString(
									"referralcode", avclkParts[1].trim());
							Log.i("CyveRiaSDK : ", "AV Received ReferralCode "+avclkParts[1]);
						}
					}
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Method used to specify custom url for the attribution link used to receive rewards.
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * @param url 	<pre> Custom url</pre>
	 * @param customLinkListener	 <pre> The Listener</pre>
	 */
	public static void setCustomLink(String url,
			CustomLinkListner customLinkListener) {
		CyveriaAPI.customLinkListener = customLinkListener;
		CampaignLauncher.setCustomUrl(url);
	}

	/**
	 * Method used to enable debug mode of sdk
	 * 
	 * 
	 */
	public static void setDebug() {
		SdkUtils.debugMode = true;
	}

	/**
	 * Method used to set the Growth hack Handler for the given context.
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * @param activity 	<pre> The activity context</pre>
	 * @param growthHackType	 <pre> The growthhack</pre>
	 * @param growthHackReadyListner	 <pre> The Listener</pre>
	 */
	public static void setGrowthhackHandler(Activity activity,
			GH growthHackType,
			CampaignReadyListner growthHackReadyListner) {
		CyveriaAPI.growthHackReadyListner = growthHackReadyListner;
		// The flag is already set when launchCampaign runs. A null growthHackType throws
		// NullPointerException on name(), after the listener has been stored.
		CampaignUtils.initialized = true;
		CampaignLauncher.launchCampaign(activity, growthHackType.name());
	}

	/**
	 * To get Launch bar .
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * @param activity 	<pre> The activity context</pre>
	 * @param growthHackType <pre> The growthhack</pre>
	 * @param campaignListener <pre> The listener; the first one set is used for the banner,
	 *            later ones for the popup</pre>
	 */
	
	public static void setCampaignHandler(Activity activity,GH growthHackType,CampaignReadyListner campaignListener) {
		// The first listener fills the banner slot. While that one is still pending, every later
		// call overwrites the popup slot. After the banner listener has fired and been cleared,
		// the next call fills the banner slot again.
		if(CyveriaAPI.campaignListner_Banner==null)
			CyveriaAPI.campaignListner_Banner=campaignListener;
		else CyveriaAPI.campaignListner_Popup=campaignListener;
		CampaignLauncher.showLaunchBar(activity,growthHackType);
	}
	
	/**
	 * Method used to set InstagramImagePath path.
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * @param filepath 	<pre> file path</pre>
	 */
	public static void setInstagramImagePath(String filepath){
		instagramImagePath = filepath;
	}
	
	/**
	 * Method used to set LaunchBarDialog.
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * @param dialog 	<pre> The Dialog to be set</pre>
	 */
	public static void setLaunchBarDialog(Dialog dialog){
		SdkUtils.Popups.dialog=dialog;
	}
	
	/**
	 * Method used to set LaunchBarPopup.
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * @param popup 	<pre> The PopupWindow to be set</pre>
	 */
	public static void setLaunchBarPopup(PopupWindow popup){
		SdkUtils.Popups.popupWindow=popup;
	}

	/**
	 * Method used to set the referrer details handler.
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * @param referrerDetailsListner	 <pre> The Listener</pre>
	 */

	public static void setReferrerDetailsHandler(
			ReferrerDetailsListner referrerDetailsListner) {
		// The listener is stored before showWelcomeScreen so that InvokeWelcomeScreen can reach
		// it. It is cleared after one delivery.
		CyveriaAPI.referrerDetailsListner = referrerDetailsListner;
		CampaignLauncher.showWelcomeScreen();
	}

	/**
	 * OPTIONAL: Method used to set the referrer key
	 * 
	 * <pre>
	 * <b>Parameters: </b>
	 * @param reffererKey 	<pre> RefferrerKey</pre>
	 * @param udpateReferrerKeyListner	 <pre> Listener</pre>
	 */
	public static void setReferrerKey(String reffererKey,
			UpdateReferrerKeyListner udpateReferrerKeyListner) {
		CyveriaAPI.udpateReferrerKeyListner = udpateReferrerKeyListner;
		CampaignLauncher.updateReferrerKey(reffererKey);
	}

	public static void startActvity(String whichapp, ComponentName mCompName,
			Context context) {
		// The image paths are read when this is called, so they must be set before sharing starts
		// for them to be passed on.
		ShareHelper.startActvity(whichapp, mCompName, context,instagramImagePath,secondaryImagePath,TwitterImagePath,WhatsAppImagePath);
	}

	public static void startActvity(String whichapp, ComponentName mCompName,
			Context context, List<String> PackageNames, List<String> ClassNames) {
		ShareHelper.startActvity(whichapp, mCompName, context,null,null,null,null);
	}

	public String getUserKey() {
		UserPrefs prefs;
		try {
			// Returns null while appContext is unset; getInstance, checkReferrerReward and
			// onSuccessfullConversion assign it. Any exception also yields null.
			if (CampaignLauncher.appContext != null) {
				prefs = new UserPrefs(CampaignLauncher.appContext);
				return prefs.getString("userkey");
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * This is the API to check if a user hasReferrer
	 */
	public boolean hasReferrer() {
		UserPrefs prefs;
		try {
			// Returns false while appContext is unset or when reading the preference throws.
			if (CampaignLauncher.appContext != null) {
				prefs = new UserPrefs(CampaignLauncher.appContext);
				return prefs.getBoolean("isreferrereduser");
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * The UserDetails class defines a set of functions which can be used to set
	 * cyveria user details.
	 * 
	 * 
	 */
	public static class UserDetails {

		/**
		 * All fields are static and every setter writes that shared state. Values therefore
		 * persist across setInstance calls and are sent by every later Update until they are
		 * overwritten. Setters return the one shared instance for chaining.
		 */
		static UserDetails userDetails;

		private static String storeId = null;
		private static String email = null;
		private static String name = null;
		private static String pfImage = null;
		private static String usercountry = null;
		private static String userstate = null;
		private static String usercity = null;
		private static String phone = null;
		private static String pushId = null;

		protected static boolean userAlreadyExists = false;
		protected static boolean isUserExistsSetByOwner = false;

		static {
			userDetails = new UserDetails();
		}

		/*
		 * Resets the owner-set existing-user flag and returns the shared
		 * instance. The context is not used.
		 */
		public static UserDetails setInstance(Context context) {
			// Only the owner-set flag is reset; userAlreadyExists and all other stored details
			// keep their values.
			isUserExistsSetByOwner = false;
			return userDetails;
		}

		/**
		 * This is the API to update user details to cyveria.
		 */
		public void Update() {
			// This overload leaves udpateUserDetailsListner untouched, so a listener still pending
			// from an earlier Update(listener) remains registered.
			CampaignLauncher.updateUserInfo(email, name, storeId, pfImage,
					usercity, userstate, usercountry, phone, pushId);
		}
		/**
		 * This is the API to update user details to cyveria.
		 */
		public void Update(UpdateUserDetailsListner updateUserDetailsListner) {
			CyveriaAPI.udpateUserDetailsListner=updateUserDetailsListner;
			CampaignLauncher.updateUserInfo(email, name, storeId, pfImage,
					usercity, userstate, usercountry, phone, pushId);
		}
		
		/**
		 * This is the API to set whether a user is already existing in the
		 * cyveria system.
		 */
		public UserDetails isExistingUser(boolean isExistingUser) {
			// Marks the value as set by the app. setInstance clears this mark but not the value.
			userDetails.userAlreadyExists = isExistingUser;
			userDetails.isUserExistsSetByOwner = true;
			return userDetails;
		}

		/**
		 * This is the API to set city of the user.
		 */
		public UserDetails setCity(String city) {
			userDetails.usercity = city;
			return userDetails;
		}

		/**
		 * This is the API to set country of the user.
		 */
		public UserDetails setCountry(String country) {
			userDetails.usercountry = country;
			return userDetails;
		}

		/**
		 * This is the API to set mobile number of the user.
		 */
		public UserDetails setPhoneNumber(String mobileNumber) {
			userDetails.phone = mobileNumber;
			return userDetails;
		}

		/**
		 * This is the API to set profile image url of the user.
		 */
		public UserDetails setProfileImage(String profileImage) {
			userDetails.pfImage = profileImage;
			return userDetails;
		}

		/**
		 * This is the API to set push registration id of the user.
		 */
		public UserDetails setPushRegID(String pushRegID) {
			userDetails.pushId = pushRegID;
			return userDetails;
		}

		/**
		 * This is the API to set state of the user.
		 */
		public UserDetails setState(String state) {
			userDetails.userstate = state;
			return userDetails;
		}

		/**
		 * This is the API to set email the user.
		 */
		public UserDetails setUserEmail(String emailId) {
			userDetails.email = emailId;
			return userDetails;
		}

		/**
		 * This is the API to set name of the user.
		 */
		public UserDetails setUserName(String name) {
			userDetails.name = name;
			return userDetails;
		}

		/**
		 * This is the API to set id of the user.
		 */
		public UserDetails setUseridInStore(String userid) {
			userDetails.storeId = userid;
			return userDetails;
		}

	}

	/**
	 * The CampaignTermsListner gets called when the terms are
	 * fetched for the given comapignId
	 * 
	 * 
	 */
	public interface CampaignTermsListner {
		void onSuccess(boolean status, String terms);
	}

	/**
	 * The RewardClaimed listener gets called with the result of a reward claim
	 * 
	 * 
	 */
	public interface RewardClaimed {
		void OnResponse(boolean status, String result);
	}

	/**
	 * Listener to provide the campaign details when campaign is ready to launch
	 * 
	 */
	public interface CampaignReadyListner {
		void onCampaignReady(CampaignDetails campaignObject);

	}
	/**
	 * Listener to provide the campaign details when campaign is ready to launch
	 * 
	 */
	public interface CampaignReadyListnerSDK {
		void onCampaignReady(String result);
	}

	/**
	 * The UserCouponsListener gets called when the coupons are fetched
	 * 
	 * 
	 */
	public interface UserCouponsListener {
		void onResponse(boolean status, List<CouponDetails> couponDetails);

	}

	public interface UserRewardDetailsListener {
		void onRewardDetails(JSONObject jsonResult);

	}

	/**
	 * The CustomLinkListner gets called with the result of setting the
	 * custom link for the user
	 * 
	 * 
	 */
	public interface CustomLinkListner {
		void onCustomLinkSaved(boolean isSuccess);
	}

	/**
	 * Used to notify the SubmitReferralCode result
	 */
	public interface SubmitReferralCodeListner {
		void onResponse(boolean status);
	}

	/**
	 * The ReferrerDetailsListner gets called when the referrer details are
	 * ready.
	 * 
	 * 
	 */
	public interface ReferrerDetailsListner {
		void onReferrerDetailsReady(ReferrerDetails details);
	}

	/**
	 * Used to notify the ReferrerKey Update Status
	 */
	public interface UpdateReferrerKeyListner {
		void onSuccess(boolean status);

	}

	public interface UpdateUserDetailsListner {
		void onSuccess(boolean status);

	}

	/**
	 * The InitListner gets called with the result of the SDK init
	 * 
	 * 
	 */
	public interface InitListner {
		void onInit(boolean status, JSONObject reeiver);
	}

	/**
	 * The UserEarningsListner gets called with the user earnings result
	 * for the given campaign
	 * 
	 * 
	 */
	public interface UserEarningsListner {
		void showUserEarnings(String ncoAmount);
	}

	public interface ReferrerRewardListner {
		void onReferrerReward(JSONObject rewardresult);
	}

	public interface FriendRewardListner {
		void onFriendReward(JSONObject rewardresult);
	}

	public interface RewardedDetailsListner {
		void setUserReawardDetails(UserRewardDetails userRewardDetails);
	}

	public interface UserInstance {
		void onInstance(CyveriaAPI instance);
	}

}
