/*
 * Holds the SDK's process-wide state (current activity, context, API key, preferences) and turns
 * stored campaign data into launch decisions and server requests. initialize stores the key, then
 * initUserSession and fetchUserData either fetch the user or ask CyveriaApiClient for the user's
 * campaigns. showLaunchBar, launchCampaign and the ready listeners lead to launchCampaignByName,
 * which maps a growth-hack name to a campaign id through "listofcampaigns", parses the cached
 * campaign JSON on a worker thread and reports the result through CyveriaAPI.
 * checkLaunchConditions tests each campaign rule against counters kept in UserPrefs: launch count,
 * first and last launch dates, "campaignsprevious" and "remindlatercampaigndetails". appContext
 * must be set before getPreferences first runs, because that call builds the shared UserPrefs from
 * it.
 */
package com.cyveria.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.cyveria.wom.Items;
import com.cyveria.wom.ReferrerDetails;
import com.cyveria.wom.ShareHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Every field, method and nested type is static, so one set of values is shared by all activities
 * and threads that use the SDK.
 */
public final class CampaignLauncher {

    /**
     * Activity that campaigns are launched for. When it is null, launchCampaignByName reports a
     * null campaign instead of loading one.
     */
    public static Activity currentActivity;
    /**
     * Context used for preferences and every CyveriaApiClient. initialize sets it from its
     * argument, while showLaunchBar and launchCampaign set it to the activity itself.
     */
    public static Context appContext;
    protected static String readyCampaignName;

    /**
     * Cleared by onCampaignLoaded before it launches.
     */
    protected static CyveriaAPI.CampaignReadyListnerSDK campaignReadyListener;
    /**
     * Set to null whenever a pending growth-hack launch ends without a campaign, and by
     * retryCampaignListener before it retries.
     */
    protected static CyveriaAPI.CampaignReadyListnerSDK pendingCampaignListener;

    protected static String pendingCampaignName;

    /**
     * Trimmed key from initialize. initUserSession compares it with the stored "apikey" to decide
     * whether saved user details belong to another account.
     */
    private static String apiKey;
    /**
     * Created lazily by getPreferences. saveRemindLater, incrementCampaignCounter and
     * isWithinImpressionLimits read this field directly, so it must already exist when they run;
     * otherwise their catch blocks leave nothing stored.
     */
    private static UserPrefs preferences;

    /**
     * Routes a ready source into onCampaignLoaded, which launches it as a normal (non-pending)
     * campaign.
     */
    protected static CyveriaAPI.CampaignReadyListnerSDK internalCampaignReadyListener = new CyveriaAPI.CampaignReadyListnerSDK() {
        public void onCampaignReady(String source) {
            onCampaignLoaded(source);
        }
    };

    /**
     * Resets CampaignUtils.initialized and the pending listener, then launches the source as a
     * pending growth hack on currentActivity. If currentActivity is null, launchCampaignByName
     * reports a null growth hack; other exceptions are ignored.
     */
    protected static CyveriaAPI.CampaignReadyListnerSDK retryCampaignListener = new CyveriaAPI.CampaignReadyListnerSDK() {
        public void onCampaignReady(String source) {
            try{
                CampaignUtils.initialized = false;
                pendingCampaignListener = null;
                launchCampaign(currentActivity, source);
            }catch(Exception e){}
        }
    };

    /**
     * Shows the welcome screen for the referrer details as soon as they arrive. Exceptions are
     * ignored, so a failure shows nothing.
     */
    protected static CyveriaAPI.ReferrerDetailsListner referrerDetailsListener = new CyveriaAPI.ReferrerDetailsListner() {
        public void onReferrerDetailsReady(ReferrerDetails referrerDetails) {
            try{
                CyveriaAPI.InvokeWelcomeScreen(referrerDetails);
            }catch(Exception e){}
        }
    };

    /**
     * Linear search that returns the first entry whose socialActionName matches
     * case-insensitively, or null when none does. A null socialActionName argument throws, while
     * entries with null names just don't match.
     */
    public static SocialActions findSocialAction(List<SocialActions> socialActionsList, String socialActionName){
        SocialActions socialAction = null;
        for(int i=0;i<socialActionsList.size();i++)
        {
            if(socialActionName.equalsIgnoreCase(socialActionsList.get(i).socialActionName))
            {
                socialAction = socialActionsList.get(i);
                break;
            }
        }
        return socialAction;
    }

    /**
     * Reads the stored "referralcode"; the result can be null when none was saved.
     */
    protected static String getReferralCode() {
        String refCode = getPreferences().getString("referralcode");
        return refCode;
    }

    /**
     * Same first-match, case-insensitive search as findSocialAction, mapping a package name to the
     * app name of its Items entry, or null.
     */
    public static String findChannelName(ArrayList<Items> appsList, String packagename){
        String appName = null;
        for(int i=0;i<appsList.size();i++)
        {

            if(packagename.equalsIgnoreCase(appsList.get(i).packagename))
            {
                appName = appsList.get(i).appname;
                break;
            }

        }
        return appName;
    }

    /**
     * Public entry point that delegates unchanged to buildSocialActionJson.
     */
    public static JSONObject buildSocialActionRequest(String socialActionId, String campaignId,
                                                      String shortCode, String shareMessage) {
        return buildSocialActionJson(socialActionId, campaignId, shortCode, shareMessage);

    }

    /**
     * Fills the request with the session's API and user keys plus the given ids. If a put throws,
     * the stack trace is printed and the partly filled object is still returned.
     */
    private static JSONObject buildSocialActionJson(String socialActionId, String campaignId, String shortCode, String shareMessage){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apikey", UserSession.getApiKey());
            jsonObject.put("userkey", UserSession.getUserKey());
            jsonObject.put("campaignid", campaignId);
            jsonObject.put("shortcode", shortCode);
            jsonObject.put("socialActionId", socialActionId);
            // With org.json, putting a null value removes the key, so this and the other null puts
            // leave those names out of the resulting JSON.
            jsonObject.put("FBAccessToken", null);
            jsonObject.put("emailid", null);
            jsonObject.put("username", CampaignUtils.urlEncode(null));
            jsonObject.put("TwitterHandle", null);
            jsonObject.put("TwitterAccessToken", null);
            jsonObject.put("TwitterSecret",null);
            jsonObject.put("TwitterFriends", null);
            jsonObject.put("TwitterFollowers", null);
            jsonObject.put("TwitterProfilePicture", null);
            // The share message is URL-encoded before it is stored, unlike the ids above.
            jsonObject.put("shareMessage", CampaignUtils.urlEncode(shareMessage));
            jsonObject.put("productdetails", CampaignUtils.urlEncode(null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The days part of onRemindMeLater ("days-...") is saved with today's formatted date, and one
     * dismissal is counted in campaignsprevious. With nothing stored yet, onRemindMeLater "3-1" on
     * campaign 42 saves "42&3&" followed by the date. A null campaign or onRemindMeLater does
     * nothing.
     */
    public static void saveRemindLater(CampaignDetails launchCampaignObj) {
        try
        {
            if(launchCampaignObj != null)
            {
                String CampaignId = launchCampaignObj.CampaignId;
                String remindLater = launchCampaignObj.onRemindMeLater;
                if (remindLater != null)
                {
                    try
                    {
                        // Only the text before the first "-" is kept, so "3-1" stores 3 as the
                        // days value.
                        String remindDays = remindLater.split("-")[0];

                        // Counts this remind-later click as a dismissal in "campaignsprevious"
                        // before the remind date is saved.
                        incrementCampaignCounter(CampaignId, true);

                        String campaignRemindDetails = preferences.getString("remindlatercampaigndetails");
                        if(campaignRemindDetails != null) //Test if values exist already for Remind Me later campaign
                        {
                            String entries[] = campaignRemindDetails.split(";");
                            // A campaign with no entry yet is appended to the others.
                            String replacedDetails = campaignRemindDetails + ";" + CampaignId + "&" + remindDays + "&" + SdkUtils.formatDate(new Date());
                            // Only the first entry with this campaign id is rewritten. For
                            // example, "42&3&d1;7&5&d2" with campaign 7 and "2-0" becomes
                            // "42&3&d1;7&2&" plus today's date.
                            for (int i = 0; i < entries.length; i++) //Set the new day at which the message is to be hidden again
                            {
                                String fields[] = entries[i].split("&");
                                if(fields[0] != null && fields[0].equals(CampaignId))
                                {
                                    entries[i] = CampaignId + "&" +remindDays+ "&" + SdkUtils.formatDate(new Date());
                                    // Rejoining with ";" keeps every other campaign's entry in its
                                    // original order.
                                    replacedDetails = TextUtils.join(";", entries);
                                    break;
                                }
                            }
                            preferences.putString("remindlatercampaigndetails", replacedDetails);

                        }
                        else
                        {
                            // First remind-later entry of any campaign; no ";" separator is needed
                            // yet.
                            String addVal =  CampaignId +"&"+remindDays+"&"+SdkUtils.formatDate(new Date());
                            preferences.putString("remindlatercampaigndetails",addVal);
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
    }

    /**
     * Clears campaignReadyListener, then launches the named campaign with launch conditions
     * applied. Exceptions are printed, and no listener is called for them here.
     */
    protected static void onCampaignLoaded(String source) {
        try {
            campaignReadyListener = null;
            launchCampaignByName(source, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues GetUserPoints for the campaign's id; the response is handled by CyveriaApiClient.
     */
    protected static void fetchUserPoints(CampaignDetails campaign) {
        CyveriaApiClient client = new CyveriaApiClient(appContext);
        client.executeTask(SdkUtils.ApiAction.GetUserPoints, new String[] {campaign.CampaignId});
    }

    /**
     * The local impression counter is raised before the server is told. The flags are impression
     * "true" and dismiss "false".
     */
    protected static void recordImpression(String campaignId) {
        incrementCampaignCounter(campaignId, false);
        CyveriaApiClient client = new CyveriaApiClient(appContext);
        client.executeTask(SdkUtils.ApiAction.RecordImpressionsClicks, new String[] {campaignId, "true", "false"});
    }

    /**
     * Reports only to the server with the opposite flags. The local dismissal counter is raised by
     * saveRemindLater, not here.
     */
    protected static void recordDismiss(String campaignId) {
        CyveriaApiClient client = new CyveriaApiClient(appContext);
        client.executeTask(SdkUtils.ApiAction.RecordImpressionsClicks, new String[] {campaignId, "false", "true"});
    }

    /**
     * campaignsprevious holds ":"-separated "campaignId-impressions-dismissals" entries. Example:
     * "7-2-0" becomes "7-3-0" after an impression and "7-2-1" after a dismissal. A campaign with no
     * entry yet gets "campaignId-1-0" whatever isDismissed says.
     */
    protected static void incrementCampaignCounter(String campaignId, boolean isDismissed) {
        try {
            // Reads the preferences field directly, so getPreferences must already have run.
            String sharedPref = preferences.getString("campaignsprevious");
            if(sharedPref != null)
            {
                String entries[]= sharedPref.split(":");
                // Used as-is when no entry matches, appending this campaign with one impression
                // and no dismissals.
                String updatedEntry = sharedPref + ":" + campaignId + "-1-0";
                for (int i = 0; i < entries.length; i++) {
                    String fields[] = entries[i].split("-");
                    if(fields[0] != null)
                    {
                        if(fields[0].equals(campaignId))
                        {
                            if (!isDismissed) {
                                // A non-numeric counter makes parseInt throw; the catch below then
                                // leaves the stored string unchanged.
                                fields[1] = String.valueOf(Integer.parseInt(fields[1])+1);
                            } else {
                                fields[2] = String.valueOf(Integer.parseInt(fields[2])+1);
                            }
                            entries[i] = fields[0] +"-"+fields[1] +"-"+fields[2];
                            updatedEntry = TextUtils.join(":", entries);
                            break;
                        }
                    }
                }
                preferences.putString("campaignsprevious", updatedEntry);
            }
            else
            {
                String str = campaignId + "-1-0";
                preferences.putString("campaignsprevious",str);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Caches parsed campaigns. launchCampaignByName returns womDetails directly for Word_of_Mouth
     * instead of parsing again, and lastDetails keeps the latest other campaign.
     */
    public static final class CampaignStore {
        static CampaignDetails lastDetails;
        public static CampaignDetails womDetails;
        public static ReferrerDetails referrerDetails;
    }

    /**
     * Copies each social action name, in list order, into CR_SocialActions. It mutates and returns
     * the same object.
     */
    static CampaignDetails withSocialActionNames(CampaignDetails details) {
        ArrayList<String> socialActions = new ArrayList<String>();
        for(int i=0; i<details.CampaignSocialActions.size(); i++){
            SocialActions action = details.CampaignSocialActions.get(i);
            socialActions.add(action.socialActionName);
        }
        details.CR_SocialActions = socialActions;
        return details;
    }

    /**
     * Builds the share targets for the word-of-mouth screen. Color.parseColor throws
     * IllegalArgumentException for an unparsable OfferDescriptionColor, and that exception goes
     * back to the caller.
     */
    static CampaignDetails withWomActions(CampaignDetails details) {
        details.AllSocialActions = ShareHelper.buildShareTargets(details.CampaignSocialActions, details.CampaignId, CampaignManager.imageCacheDir, CyveriaAPI.instagramImagePath, Color.parseColor(details.OfferDescriptionColor),appContext, details.showCustomLink, CyveriaAPI.secondaryImagePath,CyveriaAPI.TwitterImagePath,CyveriaAPI.WhatsAppImagePath);
        details.TopSocialActions = ShareHelper.firstFive(details.AllSocialActions);
        // The details are cached before the empty check below, so the cached copy also carries
        // NoSocialActionsFound.
        CampaignStore.womDetails = details;

        // With no share targets, the flag and the standard message let the UI show an empty state.
        if(details.AllSocialActions.size() == 0)
        {
            details.NoSocialActionsFound = true;
            details.NoSocialActionsMessage = SdkUtils.noSocialActionsMessage;
        }

        // The app-wide custom share URL from preferences is attached to every word-of-mouth
        // result; it may be null.
        details.UserCustomLink = getPreferences().getString("appcustomshareurl");
        return details;
    }

    /**
     * Does nothing until referrer details have been stored in CampaignStore.
     */
    public static void showWelcomeScreen() {
        if (CampaignStore.referrerDetails != null) {
            CyveriaAPI.InvokeWelcomeScreen(CampaignStore.referrerDetails);
        }
    }

    /**
     * The popup and the dialog are each closed only if they exist and are showing. Any exception
     * is ignored.
     */
    protected static void dismissPopups() {
        try {
            PopupWindow popupWindow = SdkUtils.Popups.popupWindow;
            if(popupWindow != null && popupWindow.isShowing()) {
                 popupWindow.dismiss();
            }
            Dialog dialog = SdkUtils.Popups.dialog;
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads assets/cyveria.properties. Recognized keys set SdkUtils fields to their trimmed
     * values, and other keys are ignored. Returns the trimmed app key, or null when the key is
     * absent or the file can't be read.
     */
    private static String loadCyveriaProperties(Context context) {
        String api_key = null;
        try {
            AssetManager assetManager = context.getResources().getAssets();
            // Load the properties file from the assets
            InputStream input;
            // A missing file makes open throw; the catch below logs and the method returns null.
            input = assetManager.open("cyveria.properties");
            Properties pro = new Properties();
            try {
                pro.load(input);
            } finally {
                // The stream is closed even when load fails.
                input.close();
            }
            Enumeration<?> e = pro.propertyNames();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                String value = pro.getProperty(key);
                // Keys are matched exactly and case-sensitively. Values come from getProperty for
                // a listed name, so they are non-null here.
                if (key.equals("twitter.com.consumer_key"))
                    SdkUtils.twitterConsumerKey = value.trim();
                if (key.equals("twitter.com.consumer_secret"))
                    SdkUtils.twitterConsumerSecret = value.trim();
                if (key.equals("graph.facebook.com.consumer_key"))
                    SdkUtils.facebookConsumerKey = value.trim();
                if (key.equals("cyveria.appkey"))
                    api_key = value.trim();
                if (key.equals("cyveria.debug"))
                    SdkUtils.debugMode = Boolean.parseBoolean(value.trim());
            }
        } catch (Exception e) {
            if (apiKey == null)
                SdkUtils.log("CyveriaSDK", "problem in getting details from cyveria.properties.");
        }
        return api_key;
    }

    /**
     * Builds UserPrefs from whatever appContext holds at the first call and keeps that instance
     * afterwards, even if appContext changes later.
     */
    static UserPrefs getPreferences() {
        if (preferences == null) {
            preferences = new UserPrefs(appContext);
        }
        return preferences;
    }

    protected static boolean isExistingUser() {
        return getPreferences().getBoolean("isexistinguser");
    }

    protected static boolean isAttributionConfirmed() {
        return getPreferences().getBoolean("isattributionconfirmed");
    }


    protected static String getAttributionSetting() {
        return getPreferences().getString("attributionsetting");
    }


    /**
     * Registers this device for debugging; the task takes no parameters.
     */
    protected static void registerDebug() {
        CyveriaApiClient client = new CyveriaApiClient(appContext);
        client.executeTask(SdkUtils.ApiAction.debugregister, null);
    }

    /**
     * Skipped while no user key exists, since the reward is claimed for that user.
     * fetchUserCoupons and fetchRewardDetails follow the same rule.
     */
    protected static void claimReferrerReward() {
        if (!TextUtils.isEmpty(UserSession.getUserKey())) {
            CyveriaApiClient client = new CyveriaApiClient(appContext);
            client.executeTask(SdkUtils.ApiAction.ClaimReferrerReward, null);
        }
    }

    protected static void fetchUserCoupons() {
        if (!TextUtils.isEmpty(UserSession.getUserKey())) {
            CyveriaApiClient client = new CyveriaApiClient(appContext);
            client.executeTask(SdkUtils.ApiAction.getusercoupons, null);
        }
    }

    protected static void fetchRewardDetails() {
        if (!TextUtils.isEmpty(UserSession.getUserKey())) {
            CyveriaApiClient client = new CyveriaApiClient(appContext);
            client.executeTask(SdkUtils.ApiAction.getUserRewardDetails, null);
        }
    }

    /**
     * With either location permission, the last known location is used if there is one, otherwise
     * updates are requested. Without a location permission, app user stats are sent with no
     * location.
     */
    protected static void recordLocation() {
        if (SdkUtils.hasPermission(appContext, "android.permission.ACCESS_COARSE_LOCATION") ||
                (SdkUtils.hasPermission(appContext, "android.permission.ACCESS_FINE_LOCATION"))) {
            LocationHelper locationHelper = new LocationHelper(appContext);
            try {
                Location location = locationHelper.getLastKnownLocation();
                if (location == null) {
                    // No known location yet: request updates, preferring the network provider over GPS
                    locationHelper.locationManager = (LocationManager) locationHelper.context.getSystemService("location");
                    locationHelper.locationListener = locationHelper.new LocationUpdateListener();
                    // GPS state is read up front, but network is preferred when both providers are
                    // enabled.
                    boolean gpsEnabled = locationHelper.locationManager.isProviderEnabled("gps");
                    if (locationHelper.locationManager.isProviderEnabled("network")) {
                        // Updates arrive no more often than every 50,000 ms, with no minimum
                        // distance between them.
                        locationHelper.locationManager.requestLocationUpdates("network", 50000L, 0.0F, locationHelper.locationListener);
                    } else if (gpsEnabled) {
                        locationHelper.locationManager.requestLocationUpdates("gps", 50000L, 0.0F, locationHelper.locationListener);
                    } else {
                        // No usable provider, so the stats are sent with the location flag false.
                        locationHelper.sendLocationStats(false);
                    }
                } else {
                    // A cached location is reverse-geocoded in the background task without waiting
                    // for updates.
                    locationHelper.new ReverseGeocodeTask(location).execute();
                }
            } catch (Exception ex) {
                // Any failure, such as a SecurityException from the location manager, still sends
                // the stats, marked without location.
                locationHelper.sendLocationStats(false);
            }
        } else {
            CyveriaApiClient client = new CyveriaApiClient(appContext);
            client.executeTask(SdkUtils.ApiAction.RecordAppUserStats, null);
        }
    }

    /**
     * This and the following methods each queue a single CyveriaApiClient task with their argument
     * as the only parameter. Results are handled by that client.
     */
    protected static void fetchCampaignTerms(String campaignId) {
        CyveriaApiClient client = new CyveriaApiClient(appContext);
        client.executeTask(SdkUtils.ApiAction.GetCampaignTerms, new String[] {campaignId});
    }

    protected static void setCustomUrl(String customUrl)
    {
        CyveriaApiClient client = new CyveriaApiClient(appContext);
        client.executeTask(SdkUtils.ApiAction.SetCustomurl, new String[]{customUrl});
    }

    protected static void updateReferrerKey(String referrerKey)
    {
        CyveriaApiClient client = new CyveriaApiClient(appContext);
        client.executeTask(SdkUtils.ApiAction.UpdateReferrerKey, new String[]{referrerKey});
    }

    protected static void submitReferralCode(String referralCode) {
        CyveriaApiClient client = new CyveriaApiClient(appContext);
        client.executeTask(SdkUtils.ApiAction.SubmitReferralCode, new String[] {referralCode});
    }

    protected static void fetchUserDetails(String value) {
        CyveriaApiClient client = new CyveriaApiClient(appContext);
        client.executeTask(SdkUtils.ApiAction.GetUserData, new String[] {value});
    }

    /**
     * Runs only for non-premium users. The properties file is loaded for its effect on SdkUtils
     * settings, and its returned key is ignored.
     */
    protected static void showLaunchBar(final Activity context, AVEnums.GH defaultGrowthHackType) {
        try {
            if (context == null) {
                SdkUtils.log("CyveriaSDK", "activity should not be null");
                return;
            }

            currentActivity = context;
            appContext = context;

            if(CyveriaAPI.isPremiumUser.equals(AVEnums.Premium.No)) {
                loadCyveriaProperties(appContext);

                // True when no campaign check date is stored, or when less than
                // campaignCheckInterval has passed since it. Word_of_Mouth, or a true result,
                // launches from cached data right away.
                boolean isLocationCheckDue = isLocationCheckDue(false);
                if (defaultGrowthHackType.equals(AVEnums.GH.Word_of_Mouth) || isLocationCheckDue) {
                    onCampaignLoaded(defaultGrowthHackType.name());
                } else {
                    // Otherwise the campaign list is refreshed from the server, but only when a
                    // user key exists.
                    String userKey = UserSession.getUserKey();
                    if (!TextUtils.isEmpty(userKey)) {
                        CyveriaApiClient client = new CyveriaApiClient(appContext);
                        client.executeTask(SdkUtils.ApiAction.GetUserCampaigns, null);
                    }
                }
            }
        } catch (Exception e) {
            SdkUtils.log("CyveriaSDK", "Error in displaying lauch bar deatils "+e.getMessage());
        }
    }

    /**
     * Launches campaign for name specified
     */
    protected static void launchCampaign(final Activity activity, final String campaignName) {
        currentActivity = activity;
        appContext = activity;
        launchCampaignByName(campaignName, true);
    }

    /**
     * getPreferences runs first so the shared UserPrefs exists before "cyveria_userdetails" is
     * cleared. This class's apiKey and preferences object are kept.
     */
    protected static void clearSession(Context context) {
        getPreferences();

        UserPrefs.clearPreferences(context,"cyveria_userdetails");

        CyveriaApiClient.tempUserKey = null;
        SdkUtils.pendingSessionKey = null;
        UserSession.userKey = null;
        UserSession.apiKey = null;
        UserSession.referrerKey = null;
        UserSession.deviceId = null;
        UserSession.installToken = null;
        UserSession.avatarUrl = null;
        UserSession.pushToken = null;
        UserSession.countryCode = null;
        UserSession.fullName = null;
        UserSession.city = null;
        UserSession.email = null;
        UserSession.phone = null;
        CyveriaAPI.avclkID = null;
        CyveriaAPI.referralCode_From_InstallReferrer = null;
    }

    /**
     * This method initialises the campaign manager and requests the user's campaigns from the server
     *
     * @param context
     * @param key - Api key of your account in cyveria; read from cyveria.properties when null.
     */
    public static void initialize(Context context, String key) {
        if (context == null) {
            SdkUtils.log("CyveriaSDK", "context should not be null");
            return;
        }
        try {
            appContext = context;
            // Makes launchCampaignByName hold back non-word-of-mouth campaigns until fresh
            // campaign details arrive.
            getPreferences().putBoolean("iscampaigndetailsready", false);//set false to get the latest campaign details

            String _key = key;
            // The properties file is read only for a null key. An empty key skips both the file
            // and the session setup.
            if (key == null) {
                _key = loadCyveriaProperties(context);
            }

            // Online, the session starts and fetchUserData(true) counts a launch. Offline, only
            // the session is restored, and no launch is counted or reward claimed.
            if (SdkUtils.isNetworkAvailable(context)) {
                if (!TextUtils.isEmpty(_key)) {
                    apiKey = _key.trim();
                    initUserSession();
                    fetchUserData(true);
                }
                // The referrer reward is claimed only when the app has registered a listener for
                // it.
                if(CyveriaAPI.referrerRewardListner != null)
                {
                    claimReferrerReward();
                }
                // The shake detector is registered once, and only in debug mode.
                if (SdkUtils.debugMode && !ShakeDetector.isActive())
                    ShakeDetector.register(appContext);
            } else if (!TextUtils.isEmpty(_key)) {
                apiKey = _key.trim();
                initUserSession();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored "apikey" that differs from the new one wipes the saved user details before the new
     * key is stored and the session is loaded. Example: a stored key "a" and a new key "b" clears
     * them.
     */
    private static void initUserSession() {
        String strapikey = getPreferences().getString("apikey");
        if (strapikey != null && apiKey != null) {
            if(!apiKey.equals(strapikey))
            {
                UserPrefs.clearPreferences(appContext,"cyveria_userdetails");
            }
        }
        getPreferences().putString("apikey", apiKey);
        UserSession.load(appContext);//Get saved userkey, username etc
        String userKey = UserSession.getUserKey();

        if (userKey == null) {
            if (!TextUtils.isEmpty(null)) {
                UserSession.userKey = null;
                getPreferences().putString("userkey", null);
            }
        }
    }

    /**
     * With an API key but no user key, the user is requested. With both keys, notifyInit is called
     * at once and the campaigns are requested. With no API key, nothing is sent. syncRunning is
     * set true in both request branches.
     */
    private static void fetchUserData(boolean firstLaunch) {
        CyveriaApiClient client = new CyveriaApiClient(appContext);
        try {
            if (TextUtils.isEmpty(UserSession.getUserKey()) && !TextUtils.isEmpty(UserSession.getApiKey())) {
                CampaignManager.syncRunning = true;
                client.executeTask(SdkUtils.ApiAction.GetUser, null);
            } else if (!TextUtils.isEmpty(UserSession.getApiKey()) && !TextUtils.isEmpty(UserSession.getUserKey())) {
                JSONObject response = new JSONObject();
                response.put("userkey", UserSession.getUserKey());
                CyveriaAPI.notifyInit(true, response);
                CampaignManager.syncRunning = true;
                client.executeTask(SdkUtils.ApiAction.GetUserCampaigns, null);
            }
            if (firstLaunch) {
                // The first launch date is written only once and later drives
                // checkDaysAfterLaunch.
                if (getPreferences().getString("firstlaunchdate") == null)
                    getPreferences().putString("firstlaunchdate", SdkUtils.formatDate(new Date()));
                UserPrefs prefs = getPreferences();
                // The incremented count is written through the editor and committed.
                // checkNumberOfLaunches reads it back.
                int launchesCount = getPreferences().getLaunchesCount() + 1;
                prefs.editor.putInt("launchescount", launchesCount);
                prefs.editor.commit();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Parses the cached campaign for this growth-hack type on a new thread and stores it as
     * womDetails. No listener is notified.
     */
    protected static void loadCampaignAsync(final String growthHackType) {
        new Thread() {
            public void run() {
                try {
                    String campaignId = findCampaignMapping(growthHackType, true);
                    String campaignJson = getPreferences().getCampaignValue(campaignId);
                    CampaignDetails nextDetails = CampaignUtils.parseCampaignDetails(campaignJson,
                            null, AVEnums.GH.Word_of_Mouth.toString(), appContext, true);
                    if (nextDetails != null) {
                        nextDetails.growthHackName = growthHackType;
                        // Enum.valueOf needs the exact constant name; a different case throws, and
                        // the catch below prints it.
                        nextDetails.growthHackType = Enum.valueOf(AVEnums.GH.class, growthHackType).name();
                        nextDetails = withWomActions(nextDetails);
                        CampaignStore.womDetails = nextDetails;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * Stores when a campaign was last shown; checkTimeSinceLastLaunch measures intervals from it.
     */
    protected static void saveLastLaunchDate() {
        getPreferences().putString("lastlaunchdate", SdkUtils.formatDate(new Date()));
    }

    /**
     * pendingCheck picks "locationdate" with one week, otherwise "lastcampaigncheckeddate" with
     * campaignCheckInterval. No stored date returns true.
     */
    public static boolean isLocationCheckDue(boolean pendingCheck) {
        try {
            String dateStr;

            if(pendingCheck)
            {
                dateStr = getPreferences().getString("locationdate");
            }
            else
            {
                dateStr = getPreferences().getString("lastcampaigncheckeddate");
            }
            if (TextUtils.isEmpty(dateStr)) {
                return true;
            }

            long difference = SdkUtils.now() - SdkUtils.parseTimestamp(dateStr);
            long duration = SdkUtils.campaignCheckInterval;

            if(pendingCheck)
            {
                duration = SdkUtils.msPerWeek;
            }
            // Integer division gives 0 while less than one full duration has passed. With a week,
            // 3 days elapsed gives true and 8 days gives false. A date in the future also gives
            // true.
            return (difference/duration) <= 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //Launches a campaign by name
    protected static void launchCampaignByName(String campaignName, boolean pendingCampaign) {
        try {
            // Without an activity, the listener that matches the launch kind is told that there is
            // no campaign.
            if (currentActivity == null) {
                SdkUtils.log("CyveriaSDK", "activity should not be null");
                if (pendingCampaign) {
                    pendingCampaignListener = null;
                    CyveriaAPI.notifyGrowthHackReady(null);
                } else {
                    CyveriaAPI.notifyCampaignReady(null);
                }
                return;
            }

            // Registers the ready listener for this name and launch kind before anything can be
            // notified.
            CampaignUtils.setReadyListener(campaignName, pendingCampaign);
            if(!pendingCampaign && !campaignName.equalsIgnoreCase(AVEnums.GH.Word_of_Mouth.toString()))
            {
                // Defaults to true when the flag was never stored. initialize sets it false until
                // fresh campaign details arrive.
                boolean isCampaignDetailsReady = getPreferences().preferences.getBoolean("iscampaigndetailsready", true);
                if(!isCampaignDetailsReady)//latest campaign details not received yet
                {
                    // While a sync is running, no notification is sent here.
                    if (!CampaignManager.syncRunning) {
                        CyveriaAPI.notifyCampaignReady(null);
                    }
                    return;
                }
            }
            // Also accepts a campaign id, which returns a growth-hack type (see
            // findCampaignMapping). The text "null" is treated as no mapping.
            final String campaignId = findCampaignMapping(campaignName, true);
            if (campaignId == null || campaignId.equals("null")) {
                // With no mapping and no sync running, the user data is refreshed when an API key
                // exists, and no listener is called yet. Without an API key, the listener hears
                // there is no campaign.
                if (!CampaignManager.syncRunning && !TextUtils.isEmpty(UserSession.getApiKey())) {
                    fetchUserData(false);
                } else if (!CampaignManager.syncRunning) {
                    if (pendingCampaign) {
                        pendingCampaignListener = null;
                        CyveriaAPI.notifyGrowthHackReady(null);
                    } else {
                        CyveriaAPI.notifyCampaignReady(null);
                    }
                    SdkUtils.log("CyveriaSDK", "you don't have any active campaigns for " + campaignName);
                }
                return;
            }
            //Word of Mouth details already loaded: notify immediately without parsing again
            if (campaignName.equalsIgnoreCase(AVEnums.GH.Word_of_Mouth.toString()) &&
                    CampaignStore.womDetails != null) {

                if (pendingCampaign) {
                    CyveriaAPI.notifyGrowthHackReady(CampaignStore.womDetails);
                } else {
                    // Cached word-of-mouth details are still rechecked against the launch
                    // conditions for each normal launch.
                    if(checkLaunchConditions(CampaignStore.womDetails))
                    {
                        CyveriaAPI.notifyCampaignReady(CampaignStore.womDetails);
                    }
                    else
                    {
                        CyveriaAPI.notifyCampaignReady(null);
                    }
                }
                return;
            }

            // Reading and parsing the cached JSON happens on a worker thread, and the notify calls
            // are made from that thread.
            new Thread() {
                public void run() {
                    try {
                        String campaignJson = getPreferences().getCampaignValue(campaignId);

                        CampaignDetails lsDetails = CampaignUtils.parseCampaignDetails(campaignJson,
                                null, campaignName, appContext, true);
                        if (lsDetails != null) {
                            lsDetails.growthHackName = campaignName;
                            // Enum.valueOf needs the exact constant name, although earlier
                            // comparisons ignore case. A mismatch throws and ends in the catch
                            // below.
                            lsDetails.growthHackType = Enum.valueOf(AVEnums.GH.class, campaignName).name();
                            if(!pendingCampaign)
                            {
                                if(checkLaunchConditions(lsDetails))
                                {
                                    if (!campaignName.equalsIgnoreCase(AVEnums.GH.Word_of_Mouth.name())) {
                                        lsDetails = withSocialActionNames(lsDetails);
                                        CampaignStore.lastDetails = lsDetails;
                                    } else if (campaignName.equalsIgnoreCase(AVEnums.GH.Word_of_Mouth.name())) {
                                        // Word-of-mouth campaigns get share targets; other
                                        // campaigns only get their social action names.
                                        lsDetails = withWomActions(lsDetails);
                                        CampaignStore.womDetails = lsDetails;
                                    }
                                    CyveriaAPI.notifyCampaignReady(lsDetails);
                                    // The launch date is saved only after a successful
                                    // notification, which feeds the forEveryNDays check.
                                    saveLastLaunchDate();
                                }
                                else
                                {
                                    CyveriaAPI.notifyCampaignReady(null);
                                }

                            }
                            else
                            {
                                // Pending growth hacks skip the launch conditions and always get
                                // share targets.
                                lsDetails = withWomActions(lsDetails);
                                CyveriaAPI.notifyGrowthHackReady(lsDetails);
                                saveLastLaunchDate();
                            }
                        } else {
                            // A parse that yields nothing is reported only when no sync is
                            // running.
                            if (!CampaignManager.syncRunning) {
                                if (pendingCampaign) {
                                    pendingCampaignListener = null;
                                    CyveriaAPI.notifyGrowthHackReady(null);
                                } else {
                                    CyveriaAPI.notifyCampaignReady(null);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Worker-thread failures are reported through notifyCampaignReady.
                        CyveriaAPI.notifyCampaignReady(null);
                    }
                }
            }.start();
        }
        catch (Exception e) {
            CyveriaAPI.notifyCampaignReady(null);
        }
    }

    /**
     * Works both ways in list order. A name equal to a growthHackType (when findGrowthHack is
     * true) returns its campaignId, and a name equal to a campaignId returns its growthHackType.
     * The first matching entry wins, and no stored list returns null.
     */
    protected static String findCampaignMapping(String campaignname, boolean findGrowthHack) {
        String storedCampaigns = getPreferences().getString("listofcampaigns");
        if (!TextUtils.isEmpty(storedCampaigns)) {
            List<CampaignMapping> listOfCampaignMapping = CampaignUtils.parseGrowthHackCampaigns(storedCampaigns, null);
            for (int i = 0; i < listOfCampaignMapping.size(); i++) {
                if (findGrowthHack && campaignname.equalsIgnoreCase(listOfCampaignMapping.get(i).growthHackType)) {
                    return listOfCampaignMapping.get(i).campaignId;
                } else if (campaignname.equalsIgnoreCase(listOfCampaignMapping.get(i).campaignId)) {
                    return listOfCampaignMapping.get(i).growthHackType;
                }
            }
        }
        return null;
    }

    protected static void sendRewardStatus(JSONObject jsonObject) {
        try {
            // Sent only with a user key and a non-empty JSON object.
            if (!TextUtils.isEmpty(UserSession.getUserKey()) && jsonObject != null && jsonObject.length() > 0) {
                CyveriaApiClient client = new CyveriaApiClient(appContext);
                client.executeTask(SdkUtils.ApiAction.UpdateRewardStatus, new String[] {jsonObject.toString()});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty values keep the current ones; the user key is left as it is.
     */
    protected static void updateUserInfo(String email, String name, String storeId, String profileImage, String city, String state, String country, String phone, String pushId) {
        UserSession.emailId = TextUtils.isEmpty(email) ? UserSession.emailId : email;
        UserSession.userIdInStore = TextUtils.isEmpty(storeId) ? UserSession.userIdInStore : storeId;

        UserSession.profileImage = TextUtils.isEmpty(profileImage) ? UserSession.profileImage : profileImage;
        UserSession.appUserName = TextUtils.isEmpty(name) ? UserSession.appUserName : name;
        // City, state and country go to saveProfile even when empty. Phone and pushId are sent to
        // the server unchanged.
        UserSession.saveProfile(null, city, state, country, null);
        CyveriaApiClient client = new CyveriaApiClient(appContext);
        client.executeTask(SdkUtils.ApiAction.UpdateAppUserInfo, new String[] {phone, pushId});
    }

    /**
     * Conditions run in a fixed order: days after launch, number of launches, every N days,
     * remind-me-later, coupons, then impressions. The first failure returns false. With no
     * conditions set and no stored counters, the impression check passes, so the result is true. A
     * null campaign throws inside the try and gives false.
     */
    public static boolean checkLaunchConditions(CampaignDetails launchCampaignObj)
    {
        // Also the result when a check throws: true once a condition was set and passed
        boolean launchAllowed = false;
        boolean isWithinLimit;
        try{
            if(launchCampaignObj.daysAfterLaunch != null) //Days after launch
            {
                isWithinLimit = checkDaysAfterLaunch(launchCampaignObj.daysAfterLaunch);
                if(!isWithinLimit)
                {
                    SdkUtils.log("CyveriaSDK", "DaysAfterlaunch condition failed");
                    return false;
                }
                else
                {
                    launchAllowed = true;
                }
            }
            if(launchCampaignObj.numberOfLaunches != null) //Launches
            {
                isWithinLimit = checkNumberOfLaunches(launchCampaignObj.numberOfLaunches);
                if(!isWithinLimit)
                {
                    SdkUtils.log("CyveriaSDK", "NumberofLaunches condition failed");
                    return false;
                }
                else
                {
                    launchAllowed = true;
                }
            }
            if(launchCampaignObj.forEveryNDays != null) //Number of days
            {
                isWithinLimit = checkEveryNDaysCondition(launchCampaignObj.forEveryNDays);
                if(!isWithinLimit)
                {
                    SdkUtils.log("CyveriaSDK", "ForEveryNDays condition failed");
                    return false;
                }
                else
                {
                    launchAllowed = true;
                }
            }
            if(launchCampaignObj.onRemindMeLater != null) //Remind me later
            {
                isWithinLimit = isRemindLaterValid(launchCampaignObj.onRemindMeLater, launchCampaignObj.CampaignId);
                if(!isWithinLimit)
                {
                    SdkUtils.log("CyveriaSDK", "OnRemindMeLater condition failed");
                    return false;
                }
            }
            // From here on, an exception still gives true, because the first four conditions have
            // already passed.
            launchAllowed = true;
            if(launchCampaignObj.couponsPerUser != null) //Max Coupon Limit
            {
                isWithinLimit = checkCouponLimit(launchCampaignObj.couponsPerUser, launchCampaignObj.CampaignId);
                if(!isWithinLimit)
                {
                    SdkUtils.log("CyveriaSDK", "CouponsperUser condition failed");
                    return false;
                }
            }
            // Runs even when neither limit is set; then it returns true.
            isWithinLimit = isWithinImpressionLimits(launchCampaignObj.showCampaignFor, launchCampaignObj.limitForRemindMeLater, launchCampaignObj.CampaignId); //Max Impressions and Max Remind me later clicks
            if(!isWithinLimit)
            {
                SdkUtils.log("CyveriaSDK", "Failed max impressions or max remind later clicks");
                return false;
            }
            else
            {
                launchAllowed = true;
            }
        }
        catch(Exception exp)
        {
        }
        return launchAllowed;
    }

    /**
     * Stored entries are split on ";" and then "&" into campaignId, days and date, and
     * onRemindMeLater is "days-comparisonCode". The first entry for this campaign decides through
     * the date comparison. No entry or an exception allows the launch.
     */
    private static boolean isRemindLaterValid(String onRemindMeLater, String CampaignId)
    {
        // Starts true, so having no entry for this campaign lets it launch.
        boolean isLaunch = true;
        String entryId = null;
        try{
            if(onRemindMeLater != null)
            {
                String campaignRemindDetails = getPreferences().getString("remindlatercampaigndetails");
                if(campaignRemindDetails != null)
                {
                    String entries[] = campaignRemindDetails.split(";");
                    for (String entry: entries) {
                        String fields[] = entry.split("&");
                        entryId = fields[0];
                        if(entryId.equals(CampaignId)) //Check if the Remind me later time has passed to show again
                        {
                            String rule[] = onRemindMeLater.split("-");
                            // rule[0] is the days value and rule[1] the comparison code. They are
                            // compared with whole days since the stored date in fields[2].
                            return checkDateRangeCondition(fields[2], false, rule[0], -1, Integer.parseInt(rule[1]));
                        }
                    }
                }
            }
        }
        catch(Exception exp)
        {}

        return isLaunch;
    }

    /**
     * showCampaignFor and limitForRemindMeLater are "N-..." strings, where N is the maximum and 0
     * or empty means no limit. In "campaignsprevious" entries, fields[1] counts impressions and
     * fields[2] counts dismissals.
     */
    private static boolean isWithinImpressionLimits(String showCampaignFor, String limitForRemindMeLater, String CampaignId)
    {
        boolean isLaunch = true;
        try{
            // Reads the preferences field directly, so it must already exist. Otherwise the
            // exception is printed and the result stays true.
            String campaignPrevious = preferences.getString("campaignsprevious");
            int maxImpressions = 0;
            int maxRemindLaterClicks = 0;

            if(!TextUtils.isEmpty(showCampaignFor))
            {
                String[] values = showCampaignFor.split("-");
                maxImpressions = Integer.parseInt(values[0]);
            }
            if(!TextUtils.isEmpty(limitForRemindMeLater))
            {
                String[] values = limitForRemindMeLater.split("-");
                maxRemindLaterClicks = Integer.parseInt(values[0]);
            }
            if(campaignPrevious != null)
            {
                String entries[] = campaignPrevious.split(":");

                for (String entry: entries) {
                    String fields[] = entry.split("-");
                    if(fields[0] != null && fields[0].equals(CampaignId)) //CampaignId
                    {
                        if(maxImpressions ==0 && maxRemindLaterClicks ==0) //If Max Impressions and Max RC clicks are null return true
                            break;
                        else if(maxImpressions ==0 && maxRemindLaterClicks !=0) //If Max Impressions is null
                        {
                            if(Integer.parseInt(fields[2]) < maxRemindLaterClicks)
                            {
                                isLaunch = true;
                            }
                            else
                                isLaunch = false;
                            break;
                        }
                        else if(maxImpressions !=0 && maxRemindLaterClicks ==0) //If Max RemindLaterClicks is null
                        {
                            // Example: a maximum of 3 impressions and the entry "7-3-0" gives 3 <
                            // 3 false, so the campaign is blocked.
                            if(Integer.parseInt(fields[1]) < maxImpressions)
                            {
                                isLaunch = true;
                            }
                            else
                                isLaunch = false;
                            break;
                        }
                        else
                        {
                            // With both limits set, reaching either one blocks. Example: maximums
                            // 5 and 2 with "7-1-2" block, because 2 dismissals reach the limit.
                            if(Integer.parseInt(fields[1]) >= maxImpressions || Integer.parseInt(fields[2]) >= maxRemindLaterClicks)
                            {
                                isLaunch = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
        return isLaunch;
    }

    /**
     * BaseVal is a number of days, and 0 means no limit. "couponsdistributed" holds ";"-separated
     * "campaignId%date" entries. A non-numeric BaseVal or a malformed entry throws, which leaves
     * the result true.
     */
    private static boolean checkCouponLimit(String BaseVal, String campaignId)
    {
        boolean isLaunch = true;
        try{
            int totalCoupons = Integer.parseInt(BaseVal);
            if(totalCoupons != 0)
            {
                String couponsDistributed = getPreferences().getString("couponsdistributed");
                if(couponsDistributed == null)
                {
                    return isLaunch;
                }
                if(TextUtils.isEmpty(BaseVal))
                {
                    return isLaunch;
                }
                String strings[] = couponsDistributed.split(";");
                for (String entry: strings) {
                    String split[] = entry.split("%");
                    // Check Interval
                    if(split[0] != null && split[0].equals(campaignId) && !TextUtils.isEmpty(split[1]))
                    {
                        long difference = SdkUtils.now() - SdkUtils.parseTimestamp(split[1]);
                        // Blocks while fewer whole days than BaseVal have passed since the last
                        // coupon. Example: BaseVal "7" with a coupon 3 days ago gives 3 < 7, so
                        // the campaign is blocked.
                        if (((difference / SdkUtils.msPerDay)) < Integer.parseInt(BaseVal)) //Returns false if the last triggered coupon date < campaign trigger interval days
                            isLaunch = false;
                        break;
                    }
                }

            }
        }
        catch(Exception exp)
        {}
        return isLaunch;
    }

    /**
     * "N,unit" passes the unit from after the comma. "N-..." with a nonzero N uses days, and N
     * equal to 0 passes. Only the unit reaches checkTimeSinceLastLaunch.
     */
    private static boolean checkEveryNDaysCondition(String BaseVal)
    {
        boolean isLaunch = true;
        try{
            if(BaseVal.contains(","))
            {
                String parts[] = BaseVal.split(",");
                isLaunch = checkTimeSinceLastLaunch(parts[1]);
            }
            else
            {
                String parts[] = BaseVal.split("-");

                if(Integer.parseInt(parts[0]) != 0)
                {
                    isLaunch = checkTimeSinceLastLaunch("days");
                }
            }
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
        return isLaunch;
    }

    /**
     * No stored last launch date, or a null unit, lets the campaign launch.
     */
    private static boolean checkTimeSinceLastLaunch(String intervalDuration) {
        boolean isLaunched = true;
        try {
            String dateStr = getPreferences().getString("lastlaunchdate");
            if (!TextUtils.isEmpty(dateStr) && intervalDuration != null) {
                // Unknown units count in days
                long intervalInMs = SdkUtils.msPerDay;

                if (intervalDuration.equalsIgnoreCase("hours")) {
                    intervalInMs = SdkUtils.msPerHour;
                }
                if (intervalDuration.equalsIgnoreCase("days")) {
                    intervalInMs = SdkUtils.msPerDay;
                }
                if (intervalDuration.equalsIgnoreCase("weeks")) {
                    intervalInMs = SdkUtils.msPerWeek;
                }
                if (intervalDuration.equalsIgnoreCase("months")) {
                    intervalInMs = SdkUtils.msPerMonth;
                }
                long difference = SdkUtils.now() - SdkUtils.parseTimestamp(dateStr);

                long ret = (difference / intervalInMs);

                // Passes only after at least one whole unit has elapsed. With hours, 90 minutes
                // gives 1 and passes, while 30 minutes gives 0 and fails.
                if (ret <= 0) {
                    isLaunched = false;
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return isLaunched;
    }

    /**
     * BaseVal is "N-code", and N must parse as a whole number. N below 2 always passes, and a
     * parse failure also passes.
     */
    private static boolean checkNumberOfLaunches(String BaseVal)
    {
        boolean isLaunch =true;
        try{
            String[] value = BaseVal.split("-");
            int comparisonCode = Integer.parseInt(value[1]);
            if(Integer.parseInt(value[0]) >= 2)
            {
                int launchCount = getPreferences().getLaunchesCount();
                // The current launch count travels as baseValue2, so checkDateCondition compares
                // it against N.
                isLaunch = checkDateRangeCondition(null, true, value[0], launchCount, comparisonCode);
            }
        }catch(Exception exp)
        {
        }
        return isLaunch;
    }

    /**
     * BaseVal is "N-code". It applies only when a first launch date exists and N is positive,
     * comparing whole days since the first launch with N.
     */
    private static boolean checkDaysAfterLaunch(String BaseVal) {
        boolean isLaunch = true;
        try {
            String firstLaunchDate = getPreferences().getString("firstlaunchdate");
            String[] value = BaseVal.split("-");
            if (firstLaunchDate != null && Integer.parseInt(value[0]) > 0) {
                isLaunch = checkDateRangeCondition(firstLaunchDate, false, value[0], -1, Integer.parseInt(value[1]));
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return isLaunch;
    }

    /**
     * "a,b" gives baseValue1 a and baseValue2 b. A single value gives baseValue1 that value and
     * baseValue2 launchCount, which is -1 for date checks. A parse failure returns true.
     */
    private static boolean checkDateRangeCondition(String launchDate, boolean isLaunchCount, String BaseVal, int launchCount, int comparisonCode) {
        boolean isLaunched = true;
        try {
            if (BaseVal.contains(",")) { //For Ranges
                String baseValues[] = BaseVal.split(",");
                isLaunched = checkDateCondition(launchDate, isLaunchCount, Integer.parseInt(baseValues[0]), Integer.parseInt(baseValues[1]), comparisonCode);
            } else
                isLaunched = checkDateCondition(launchDate, isLaunchCount, Integer.parseInt(BaseVal), launchCount, comparisonCode);
        } catch (Exception exp) {
            return isLaunched;
        }
        return isLaunched;
    }

    /**
     * comparisonCode picks the comparison. For dates, diffTime is whole days since
     * launchDate, truncated. lessthan passes while diffTime < baseValue1, and greaterthan when
     * diffTime > baseValue1. equalto passes when diffTime >= baseValue1, and inbetween only when
     * diffTime lies strictly between both values. Example: inbetween with 2 and 5 passes on days 3
     * and 4 only. An unknown code or an exception leaves the result true.
     */
    private static boolean checkDateCondition(String launchDate, boolean isLaunchCount, int baseValue1, int baseValue2, int comparisonCode) {
        boolean isLaunchSuccess = true;
        try {
            SdkUtils.Comparison comparisonFromInt = SdkUtils.Comparison.fromCode(comparisonCode);
            long diffTime = 0;
            // Launch-count checks with equalto return early. Other codes with isLaunchCount true leave
            // diffTime at 0, so they compare 0 against baseValue1.
            if (!isLaunchCount) {
                // Elapsed time is cut to whole days, so 47 hours counts as 1 day.
                diffTime = (SdkUtils.now() - SdkUtils.parseTimestamp(launchDate)) / SdkUtils.msPerDay;
            } else if (comparisonFromInt == SdkUtils.Comparison.equalto) {
                // For launch counts without a range, baseValue2 holds the current launch count
                if (baseValue2 < baseValue1) {
                    isLaunchSuccess = false;
                }
                return isLaunchSuccess;
            }

            if (comparisonFromInt == SdkUtils.Comparison.lessthan) {
                if (diffTime >= baseValue1) {
                    isLaunchSuccess = false;
                }
            } else if (comparisonFromInt == SdkUtils.Comparison.greaterthan) {
                // The boundary day fails: greaterthan 3 on day 3 blocks, and day 4 passes.
                if (diffTime <= baseValue1) {
                    isLaunchSuccess = false;
                }
            } else if (comparisonFromInt == SdkUtils.Comparison.equalto) {
                if (diffTime < baseValue1) {
                    isLaunchSuccess = false;
                }
            }
            else if (comparisonFromInt == SdkUtils.Comparison.inbetween) {
                if(diffTime <= baseValue1 || diffTime >= baseValue2) {
                    isLaunchSuccess = false;
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return isLaunchSuccess;
    }



}
