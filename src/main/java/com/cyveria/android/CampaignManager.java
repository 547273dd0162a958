/*
 * Turns JSON responses from the campaign and referral server into stored preferences, in-memory
 * bitmaps and JPEG files in a hidden cache directory. Instance methods write through the UserPrefs
 * built from the constructor's context, while the static helpers parse single fields or lists and
 * return null, false or partial results instead of throwing. processCurrentCampaigns is the main
 * path: it matches listed campaigns to their detail records, stores each record, downloads its
 * images, then drops campaigns that are no longer listed and expired reminders before asking
 * CampaignLauncher to load the word-of-mouth campaign. appContext is static and shared, so every
 * static network or storage check uses the context from the most recent constructor call with a
 * non-null context.
 */
package com.cyveria.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses API responses and caches campaign data and images.
 * 
 */
public final class CampaignManager
{

    protected static boolean syncRunning = false;

    /**
     * Shared by all instances and static helpers for the network and storage checks; stays null
     * until a CampaignManager is built with a non-null context.
     */
    private static Context appContext = null;

    /**
     * Hidden ".androidlav" folder at the external storage root, computed once at class load.
     * saveBitmap writes here, but removeStaleCampaigns rebuilds the same path itself, so a change
     * to the location has to be made in both places.
     */
    protected static String imageCacheDir = android.os.Environment.getExternalStorageDirectory()
                                                    .getAbsolutePath() + "/.androidlav";

    /**
     * Left null when the constructor gets a null context, so the instance methods need a
     * CampaignManager built with a real context.
     */
    private UserPrefs prefs;

    public CampaignManager(Context context)
    {
        // A null context leaves both the shared appContext and prefs untouched; a non-null one
        // replaces appContext for every instance.
        if (context != null) {
            appContext = context;
            this.prefs = new UserPrefs(context);
        }
    }

    /**
     * Returns true as soon as a bitmap was decoded, even if saveBitmap then writes nothing because
     * there is no storage access or the write fails.
     */
    protected static boolean downloadAndSaveImage(String imgUrl, String imageName)
    {
        Bitmap bitmap = downloadBitmap(imgUrl);
        if (bitmap != null) {
            saveBitmap(bitmap, imageName);
            return true;
        }
        return false;
    }

    /**
     * The server sends a relative image name, so the campaign image base URL is prefixed here. For
     * word-of-mouth campaigns the decoded bitmap is also kept in CyveriaAPI.WOM_CampaignImage, in
     * addition to the cached file.
     */
    protected static boolean downloadAndSaveCampaignImage(String imgUrl, String imageName, String growthHackType)
    {
        Bitmap bitmap = downloadBitmap(SdkUtils.campaignImageBaseUrl + imgUrl);
        if (bitmap != null) {
            saveBitmap(bitmap, imageName);
            if (growthHackType.equals(AVEnums.GH.Word_of_Mouth.name())) {
                CyveriaAPI.WOM_CampaignImage = bitmap;
            }

            return true;
        }
        return false;
    }

    /**
     * Same flow as downloadAndSaveCampaignImage, but with the background base URL and
     * CyveriaAPI.WOM_CampaignBGImage.
     */
    protected static boolean downloadAndSaveCampaignBGImage(String imgUrl, String imageName, String growthHackType)
    {
        Bitmap bitmap = downloadBitmap(SdkUtils.campaignBGImageBaseUrl + imgUrl);
        if (bitmap != null) {
            saveBitmap(bitmap, imageName);
            if (growthHackType.equals(AVEnums.GH.Word_of_Mouth.name())) {
                CyveriaAPI.WOM_CampaignBGImage = bitmap;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null when the text does not parse or has no "success" key. org.json's getString
     * turns non-string values into text, so {"success":true} gives "true" and a JSON null gives
     * the text "null".
     */
    protected static String getSuccessFromJson(String json)
    {
        String success = null;
        try {
            JSONObject jsonData = new JSONObject(json);
            success = jsonData.getString("success");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Same rules as getSuccessFromJson for the "message" key: null on parse failure or a missing
     * key, and text for non-string values.
     */
    protected static String getMessageFromJson(String json)
    {
        String message = null;
        try {
            JSONObject jsonData = new JSONObject(json);
            message = jsonData.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Unlike its sibling field readers this catches only JSONException, so any other exception
     * reaches the caller.
     */
    protected static String getStatsIdFromJson(String json)
    {
        String statsId = null;
        try {
            JSONObject jsonData = new JSONObject(json);
            statsId = jsonData.getString("statsid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return statsId;
    }

    /**
     * Reads "result" with the same null-on-failure and text-coercion rules as getSuccessFromJson.
     */
    protected static String getResultFromJson(String json)
    {
        String result = null;
        try {
            JSONObject jsonData = new JSONObject(json);
            result = jsonData.getString("result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Always returns an object, possibly only partly filled. A missing "userpoints" key throws
     * before the referred-users section, so the referred users are then left unset as well.
     */
    protected static UserRewardDetails parseRewardDetails(String json)
    {
        UserRewardDetails userRewObj = new UserRewardDetails();
        try {
            JSONObject jsonData = new JSONObject(json);
            // get() throws for an absent key, while an explicit JSON null comes back as
            // JSONObject.NULL, whose equals(null) is true; this check therefore skips only an
            // explicit null.
            if (!jsonData.get("userpoints").equals(null)) {
                JSONArray jArr = jsonData.getJSONArray("userpoints");
                // Only the first array entry is read. An empty array leaves the totals at their
                // defaults.
                if (jArr.length() > 0) {
                    userRewObj.TotalRewarded = jArr.getJSONObject(0).getString("total");
                    userRewObj.TotalPending = jArr.getJSONObject(0).getString("pending");
                    userRewObj.TotalClaimed = jArr.getJSONObject(0).getString("claimed");
                    userRewObj.PendingToRedeem = jArr.getJSONObject(0).getString("toredeem");
                    if (!jArr.getJSONObject(0).get("rewardtype").equals(null)) {
                        userRewObj.RewardType = CampaignUtils.urlDecode(jArr.getJSONObject(0).getString("rewardtype"));
                    }
                }
            }
            // parseReferredUsers returns null if any entry is incomplete, so ReferredUsers can end
            // up null even when the array is present.
            if (!jsonData.get("referredusers").equals(null)) {
                JSONArray jArr = jsonData.getJSONArray("referredusers");
                userRewObj.ReferredUsers = parseReferredUsers(jArr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userRewObj;
    }

    /**
     * Stores the referrer's offer and styling from the response into prefs. Returns true only when
     * a referrer code is present and isExistingUser is not "true". isNewUser is set last, so any
     * exception returns false, while the prefs written before the failure stay written.
     */
    protected final boolean saveReferrerDetails(String jsonString)
    {
        boolean isNewUser = false;
        try {
            JSONObject jsonData = new JSONObject(jsonString);
            // A missing "customurl" key throws here and skips every later step. The text "null"
            // stands for a JSON null.
            String customUrl = jsonData.getString("customurl");
            if (!TextUtils.isEmpty(customUrl) && !customUrl.equals("null")) {
                prefs.putString("appcustomshareurl", customUrl);
            }

            // isNull is true for an absent key or a JSON null; in both cases the stored flag keeps
            // its earlier value.
            if (!jsonData.isNull("isExistingUser")) {
                prefs.putBoolean("isexistinguser", jsonData.getString("isExistingUser")
                                                           .equalsIgnoreCase("true"));
            }

            // The whole referrer block depends on a real referrer code. Without one, nothing below
            // is stored and false is returned.
            if (!TextUtils.isEmpty(jsonData.getString("ReferrerCode"))
                && !jsonData.getString("ReferrerCode")
                            .equals("null")) {
                // Read before any referrer pref is written, so a missing "ProfileImage" key aborts
                // the block with nothing stored.
                String referrerImage = jsonData.getString("ProfileImage");

                if (!TextUtils.isEmpty(jsonData.getString("ReferrerName"))
                    && !jsonData.getString("ReferrerName")
                                .equals("null")) {
                    prefs.putString("referrertitle", CampaignUtils.urlDecode(jsonData.getString("ReferrerName")));
                }
                // These fields are written without presence checks. A missing key among them
                // throws midway, keeping the earlier writes in this group and skipping the later
                // ones.
                prefs.putString("referrerdesc", CampaignUtils.urlDecode(jsonData.getString("UserMessage")));
                prefs.putString("rewardtype", jsonData.getString("RewardType"));
                prefs.putString("friendreward", jsonData.getString("FriendReward"));
                prefs.putString("friendrewardunit", jsonData.getString("FriendRewardUnit"));
                prefs.putString("friendincentivedesc",
                                CampaignUtils.urlDecode(jsonData.getString("FriendIncentiveDesc")));
                prefs.putString("referrercode", jsonData.getString("ReferrerCode"));
                prefs.putString("friendrewardevent", jsonData.getString("FriendRewardEvent"));
                prefs.putString("welcomemessage", CampaignUtils.urlDecode(jsonData.getString("WelcomeMessage")));

                // The colours only overwrite stored values when they are present, so colours from
                // an earlier referrer remain otherwise.
                String offerTitleColor = jsonData.getString("OfferTitleColor");
                if (!TextUtils.isEmpty(offerTitleColor) && !offerTitleColor.equals("null")) {
                    prefs.putString("offertitlecolor", offerTitleColor);
                }

                String offerDesColor = jsonData.getString("OfferDescriptionColor");
                if (!TextUtils.isEmpty(offerDesColor) && !offerDesColor.equals("null")) {
                    prefs.putString("offerdescriptioncolor", offerDesColor);
                }

                String campaignBGColor = jsonData.getString("CampaignBGColor");
                if (!TextUtils.isEmpty(campaignBGColor) && !campaignBGColor.equals("null")) {
                    prefs.putString("campaignbgcolor", campaignBGColor);
                }

                // Download user profile image for showing in details screen
                if (!TextUtils.isEmpty(referrerImage) && !referrerImage.equals("null")) {
                    // The URL is stored before the download, so it is kept even when the download
                    // fails and ReferrerImage becomes null. downloadBitmap runs on the calling
                    // thread and may try up to three times.
                    prefs.putString("referrerimageurl", referrerImage);
                    CyveriaAPI.ReferrerImage = downloadBitmap(referrerImage);
                }
                // Example: "False" or a JSON null (text "null") makes this a new user. A missing
                // key throws here and returns false after all prefs above have been written.
                if (!jsonData.getString("isExistingUser").equalsIgnoreCase("true")) {
                    isNewUser = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isNewUser;
    }

    /**
     * Returns the server's flag and stores it. An empty or null input returns the last stored
     * value unchanged.
     */
    protected final boolean handleRiStatus(String riStatusStr)
    {
        if (!TextUtils.isEmpty(riStatusStr)) {
            // The regex \n removes newlines. Boolean.parseBoolean is true only for "true" in any
            // case, so "TRUE" gives true and "yes" or "1" give false.
            riStatusStr = riStatusStr.replaceAll("\\n", "");
            boolean riStatus = Boolean.parseBoolean(riStatusStr.trim());
            prefs.putBoolean("ristatus", riStatus);

            if (riStatus == false) {
                // An empty new list makes every campaign in listofcampaigns stale, and the true
                // flag also clears listofcampaigns. A false status therefore wipes all cached
                // campaigns.
                removeStaleCampaigns(this.prefs.getString("listofcampaigns"), new ArrayList<CampaignMapping>(), prefs, true);
            }
            return riStatus;
        }
        return prefs.getBoolean("ristatus");
    }

    /**
     * Returns the user key once it is stored, or null. "ReferrerCode" is read before the key
     * check, so a response without it returns null and stores nothing.
     */
    protected final String saveReferrerUserKey(String jsonString)
    {
        String userKey = null;
        try {
            JSONObject jsonData = new JSONObject(jsonString);
            userKey = jsonData.getString("userkey");
            String referrerCode = jsonData.getString("ReferrerCode");
            // Adopting a new key discards the old statsid and stamps locationdate with the current
            // date. A missing flag key later in this block throws after userkey is already stored,
            // and null is still returned.
            if (!TextUtils.isEmpty(userKey) && !userKey.equals("null")) {
                prefs.putString("userkey", userKey);
                prefs.removeValue("statsid");
                prefs.putString("locationdate", SdkUtils.formatDate(new Date()));
                prefs.putBoolean("isreferrereduser", (jsonData.getString("hasReferrer")
                                                              .equalsIgnoreCase("True")));
                prefs.putString("attributionsetting", jsonData.getString("attributionSetting"));
                prefs.putBoolean("isattributionconfirmed", (jsonData.getString("isReferrerConfirmed")
                                                                    .equalsIgnoreCase("True")));
                // Only fills referralcode when none is stored yet, so the first code received is
                // kept on later calls.
                if (!TextUtils.isEmpty(referrerCode) && !referrerCode.equals("null")
                    && TextUtils.isEmpty(prefs.getString("referralcode"))) {
                    prefs.putString("referralcode", referrerCode);
                }
            } else {
                // An empty key or the text "null" (a JSON null) counts as no key.
                userKey = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            userKey = null;
        }

        return userKey;
    }

    /**
     * A JSON null comes back as the text "null", not Java null; null means parsing failed or the
     * key is missing.
     */
    protected static String getReferrerCodeFromJson(String json)
    {
        String referrerCode = null;
        try {
            JSONObject jsonData = new JSONObject(json);
            referrerCode = jsonData.getString("ReferrerCode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return referrerCode;
    }

    /**
     * Never returns null. A missing "coupons" key gives an empty list, and a coupon with a missing
     * field stops the loop while keeping the coupons already parsed.
     */
    protected static List<CouponDetails> parseCoupons(String json)
    {
        List<CouponDetails> coupons = new ArrayList<CouponDetails>();
        try {
            JSONObject jsonData = new JSONObject(json);
            if (!jsonData.get("coupons").equals(null)) {
                JSONArray jArr = jsonData.getJSONArray("coupons");
                for (int i = 0; i < jArr.length(); i++) {
                    CouponDetails obj = new CouponDetails();
                    obj.campaignID = jArr.getJSONObject(i)
                                         .getString("campaignID");
                    obj.campaignName = jArr.getJSONObject(i)
                                           .getString("campaignName");
                    obj.couponCode = jArr.getJSONObject(i)
                                         .getString("couponCode");
                    obj.couponUnit = jArr.getJSONObject(i)
                                         .getString("couponUnit");
                    obj.couponExpiry = jArr.getJSONObject(i)
                                           .getString("couponExpiry");
                    obj.couponValue = jArr.getJSONObject(i)
                                          .getString("couponValue");
                    coupons.add(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return coupons;
    }

    /**
     * Returns true when at least one listed campaign has a detail record that parses, or when
     * campaigns are listed but "campaigndata" is a JSON null. Returns false when no campaigns are
     * listed. An exception is logged and the result reached so far is returned, possibly true.
     */
    protected final boolean processCurrentCampaigns(String jsonString)
    {
        boolean result = false;
        try {
            JSONObject jsonData = new JSONObject(jsonString);
            JSONArray currentCampaigns = jsonData.getJSONArray("currentcampaigns");

            // Campaigns that are currently in cache.(old campaigns exist in
            // cache)
            String oldCampaigns = UserSession.currentCampaigns;

            // Put all the campaigns in a list.
            List<CampaignMapping> listOfCampaigns = CampaignUtils.parseGrowthHackCampaigns(null, currentCampaigns);

            if (currentCampaigns.length() > 0) {
                // get() throws when "campaigndata" is absent, which sends control to the catch.
                // The else branch below therefore only handles a JSON null or an empty parsed
                // list.
                if ((listOfCampaigns.size() > 0) && !jsonData.get("campaigndata").equals(null)) {

                    JSONArray newCampaigns = jsonData.getJSONArray("campaigndata");
                    result = false;
                    for (int i = 0; i < listOfCampaigns.size(); i++) {
                        // -1 means the listed campaign has no detail record. It is skipped, but it
                        // still stays in the listofcampaigns array stored below.
                        int index = CampaignUtils.indexOfCampaign(listOfCampaigns.get(i).campaignId, newCampaigns);

                        if (index != -1) {
                            /**
                             * Set this campaign as a current campaign based on
                             * condition.
                             */
                            prefs.putString("appcampaign_" + listOfCampaigns.get(i).campaignId,
                                            newCampaigns.getJSONObject(index)
                                                        .toString());

                            CampaignDetails campaign = CampaignUtils.parseCampaignDetails(null,
                                                                                     newCampaigns.getJSONObject(index),
                                                                                     null,
                                                                                     null,
                                                                                     false);
                            if (campaign != null) {
                                campaign.growthHackType = listOfCampaigns.get(i).growthHackType;
                                // Clears the in-memory word-of-mouth bitmaps so that the downloads
                                // below fill them again. If a download fails, its bitmap stays
                                // null.
                                if (campaign.growthHackType.equals(AVEnums.GH.Word_of_Mouth.name())) {
                                    CyveriaAPI.WOM_CampaignBGImage = null;
                                    CyveriaAPI.WOM_CampaignImage = null;
                                }

                                if (campaign.isCustomTemplete == false) {
                                    /**
                                     * Check & download campaign images if not
                                     * custom then download images else don't
                                     * download.
                                     */
                                    if (TextUtils.isEmpty(campaign.CampaignImageUrl)
                                        && TextUtils.isEmpty(campaign.CampaignBGImageUrl)) {
                                        result = true;
                                    } else {
                                        result = false;
                                    }

                                    // "No-Image.png" is treated as no image. Files are named
                                    // id-dash-name, e.g. campaign 42 with "banner.png" becomes
                                    // "42-banner.png", the pattern removeStaleCampaigns rebuilds
                                    // when deleting.
                                    if (!TextUtils.isEmpty(campaign.CampaignImageUrl)
                                        && !campaign.CampaignImageUrl.equalsIgnoreCase("No-Image.png")) {
                                        result = downloadAndSaveCampaignImage(campaign.CampaignImageUrl,
                                                                              campaign.CampaignId + "-"
                                                                                  + campaign.CampaignImageUrl,
                                                                              campaign.growthHackType);
                                    }

                                    if (!TextUtils.isEmpty(campaign.CampaignBGImageUrl)
                                        && !campaign.CampaignBGImageUrl.equalsIgnoreCase("No-Image.png")) {
                                        downloadAndSaveCampaignBGImage(campaign.CampaignBGImageUrl,
                                                                       campaign.CampaignId + "-"
                                                                           + campaign.CampaignBGImageUrl,
                                                                       campaign.growthHackType);

                                    }
                                    result = true;
                                } else {
                                    // Don't download images for custom templates
                                    result = true;
                                }

                                // Social images use fixed names without a URL part: instagram and
                                // pinterest have no extension, while twitter and whatsapp end in
                                // ".jpg". removeStaleCampaigns deletes only the campaign and
                                // background images, not these.
                                if (SdkUtils.hasStorageAccess(appContext)) {
                                    if (!TextUtils.isEmpty(campaign.instagramImageUrl)) {
                                        downloadAndSaveImage(campaign.instagramImageUrl,
                                                             campaign.CampaignId + "-"
                                                                 + "instagram");
                                    }
                                    if (!TextUtils.isEmpty(campaign.pinterestImageUrl)) {
                                        downloadAndSaveImage(campaign.pinterestImageUrl,
                                                             campaign.CampaignId + "-"
                                                                 + "pinterest");
                                    }
                                    if (!TextUtils.isEmpty(campaign.twitterImageUrl)) {
                                        downloadAndSaveImage(campaign.twitterImageUrl,
                                                             campaign.CampaignId + "-"
                                                                 + "twitter.jpg");
                                    }
                                    if (!TextUtils.isEmpty(campaign.whatsAppImageUrl)) {
                                        downloadAndSaveImage(campaign.whatsAppImageUrl,
                                                             campaign.CampaignId + "-"
                                                                 + "whatsapp.jpg");
                                    }
                                }
                            }
                        }
                    }
                    // "[]" is the text of an empty cached list. Old campaigns missing from
                    // listOfCampaigns lose their images and stored records.
                    if (oldCampaigns != null && !oldCampaigns.equals("[]")) {
                        removeStaleCampaigns(oldCampaigns, listOfCampaigns, prefs, false);
                    }
                    // The raw array is stored for handleRiStatus and later stale checks.
                    prefs.putString("listofcampaigns", currentCampaigns.toString());
                    // Runs after the cache is fully updated, so loadCampaignAsync sees the new
                    // records.
                    removeExpiredReminders();
                    CampaignLauncher.loadCampaignAsync(AVEnums.GH.Word_of_Mouth.toString());
                } else {
                    // When campaign details are unavailable, the existing cache is kept and its
                    // images are cached again, while the stored campaign list is left as it was.
                    if (listOfCampaigns.size() > 0) {
                        result = true;
                        /**
                         * Don't delete any campaigns if there is problem while
                         * getting campaign details.
                         */
                        CampaignUtils.cacheCampaignImages(prefs, appContext);
                    }
                }

                // Set whenever any campaign is listed. A missing "whitelabel" key throws after all
                // caching is done; for example, "False" stores true under "image".
                prefs.putString("lastcampaigncheckeddate", SdkUtils.formatDate(new Date()));
                prefs.putBoolean("image", (jsonData.getString("whitelabel")
                                                   .equalsIgnoreCase("False")));

            } else {
                // No active campaigns: every old campaign is removed, but the listofcampaigns text
                // itself is not rewritten here.
                if (oldCampaigns != null && !oldCampaigns.equals("[]")) {
                    removeStaleCampaigns(oldCampaigns, listOfCampaigns, prefs, false);
                    SdkUtils.log("CyveriaSDK", "you don't have any active campaigns.");
                }
            }
        } catch (Exception ex) {
            SdkUtils.log("CyveriaSDK", "Sorry, problem occured while getting campaigns.");
        }

        return result;
    }

    /**
     * Returns the parsed object only when "rewards" exists and is not a JSON null; otherwise it
     * returns null.
     */
    protected static JSONObject validateRewardsJson(String json)
    {
        try {
            JSONObject jsonData = new JSONObject(json);
            if (!jsonData.get("rewards").equals(null)) {
                return jsonData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The listener is cleared after firing, so each registration is notified at most once.
     */
    public static void notifyCampaignReady()
    {
        if (CampaignLauncher.campaignReadyListener != null) {
            CampaignLauncher.campaignReadyListener.onCampaignReady(CampaignLauncher.readyCampaignName);
            CampaignLauncher.campaignReadyListener = null;
        }
    }

    /**
     * Same one-shot rule as notifyCampaignReady, for the pending listener and name.
     */
    public static void notifySecondaryCampaignReady()
    {
        if (CampaignLauncher.pendingCampaignListener != null) {
            CampaignLauncher.pendingCampaignListener.onCampaignReady(CampaignLauncher.pendingCampaignName);
            CampaignLauncher.pendingCampaignListener = null;
        }
    }

    /**
     * In check mode (resUpdateDate false) it returns the parsed "success" flag. In update mode it
     * only stamps locationdate on success and returns false in every case, as it also does for
     * empty or unparsable input.
     */
    protected final boolean handleSuccessResponse(String json, boolean resUpdateDate)
    {
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject res = new JSONObject(json);
                if (!resUpdateDate) {
                    return Boolean.parseBoolean(res.getString("success"));
                } else {
                    if (Boolean.parseBoolean(res.getString("success"))) {
                        prefs.putString("locationdate", SdkUtils.formatDate(new Date()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Name and email are set only when present and not the text "null". A missing key in any entry
     * makes the method return null, which discards the entries already parsed.
     */
    private static List<ReferredUser> parseReferredUsers(JSONArray userArray)
    {
        try {
            List<ReferredUser> objRefUserList = new ArrayList<ReferredUser>();
            if (userArray.equals(null)) {
                return null;
            }
            JSONObject jsonRefUserObj = null;
            for (int i = 0; i < userArray.length(); i++) {
                jsonRefUserObj = userArray.getJSONObject(i);
                ReferredUser objRefUser = new ReferredUser();
                if (!TextUtils.isEmpty(jsonRefUserObj.getString("name"))
                    && !jsonRefUserObj.getString("name")
                                      .equals("null")) {
                    objRefUser.UserName = CampaignUtils.urlDecode(jsonRefUserObj.getString("name"));
                }

                if (!TextUtils.isEmpty(jsonRefUserObj.getString("emailid"))
                    && !jsonRefUserObj.getString("emailid")
                                      .equals("null")) {
                    objRefUser.UserEmailID = jsonRefUserObj.getString("emailid");
                }

                objRefUser.ProfileImage = jsonRefUserObj.getString("profileimage");
                objRefUser.RegDate = jsonRefUserObj.getString("regdate");
                objRefUserList.add(objRefUser);
            }
            return objRefUserList;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Download bitmap from URL, retrying up to three times on connect timeouts.
     * 
     * @param imageUrl Image Url
     * @return the downloaded bitmap, or null if it could not be downloaded.
     */
    private static Bitmap downloadBitmap(String imageUrl)
    {
        // counter starts at -1, so ++counter < 3 allows the tries 0, 1 and 2, at most three. Only
        // SocketTimeoutException repeats; any other exception stops the loop with whatever bitmap
        // was set. Network availability is checked before each try, so with no network the result
        // is null.
        boolean isBitmapDownloaded = false;
        Bitmap bitmap = null;
        int counter = -1;
        while (SdkUtils.isNetworkAvailable(appContext) && (++counter < 3) && !isBitmapDownloaded) {
            try {
                URL url = new URL(imageUrl);
                InputStream in = url.openStream();
                try {
                    // decodeStream returns null for data it cannot decode. That still counts as
                    // done below, so undecodable data is not retried.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                isBitmapDownloaded = true;
            } catch (SocketTimeoutException ce) {
            } catch (Exception e) {
                isBitmapDownloaded = true;
            }
        }
        return bitmap;
    }

    /**
     * Save bitmap as jpeg in local storage
     * 
     * @param bitmap Bitmap to save
     * @param fileName To be saved as filename.
     */
    private static void saveBitmap(Bitmap bitmap, String fileName)
    {
        // Every failure is swallowed, and without storage access nothing is written. The output is
        // always JPEG at quality 100, whatever extension the name has.
        try {
            if (SdkUtils.hasStorageAccess(appContext)) {
                File dir = new File(imageCacheDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = null;
                if (fileName != null) {
                    File file = new File(dir, fileName);
                    // Names that resolve outside the cache folder, e.g. "../x.jpg", are not
                    // written, and fos stays null.
                    if (isInsideDir(dir, file)) {
                        fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }
                }
                if (fos != null) {
                    try {
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator keeps a sibling
     * folder such as "/sd/.androidlav2/x" from matching a base of "/sd/.androidlav".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException
    {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * remove shared preferences if campaign becomes inactive.
     * 
     * @param listOfCampaigns
     * @param newCampaignList
     * @param prefs
     */
    private static void removeStaleCampaigns(String listOfCampaigns, List<CampaignMapping> newCampaignList,
                                             UserPrefs prefs, boolean removelistofcampaigns)
    {
        // These two prefs are set to null on every call, before any campaign comparison.
        prefs.putString("saveconversininfo", null);
        prefs.putString("updateuserinfo", null);
        List<CampaignMapping> oldCampaignList = CampaignUtils.parseGrowthHackCampaigns(listOfCampaigns, null);
        // Leaves only the campaigns that are in the old list but not in the new one; with an empty
        // new list, every old campaign is removed.
        oldCampaignList.removeAll(newCampaignList);

        try {
            // First clear all images of that campaign from local storage.
            String[] imageNames = new String[oldCampaignList.size() * 2];

            for (int i = 0; i < oldCampaignList.size(); i++) {
                // Parse campaign details and get image urls
                CampaignDetails campaign = CampaignUtils.parseCampaignDetails(prefs.getCampaignValue(oldCampaignList.get(i).campaignId),
                                                                         null,
                                                                         null,
                                                                         null,
                                                                         false);
                if (campaign != null) {
                    if (campaign.CampaignImageUrl != null) {
                        imageNames[i * 2] = campaign.CampaignId + "-" + campaign.CampaignImageUrl;
                    }
                    if (campaign.CampaignBGImageUrl != null) {
                        imageNames[i * 2 + 1] = campaign.CampaignId + "-" + campaign.CampaignBGImageUrl;
                    }
                }
            }

            // Delete all images of that campaign
            for (int i = 0; i < imageNames.length; i++) {
                if (imageNames[i] != null) {
                    String fileName = imageNames[i];
                    // Rebuilt from Environment rather than imageCacheDir, but it points at the
                    // same folder. The isInsideDir check keeps a name with ".." from reaching
                    // outside it.
                    String path = android.os.Environment.getExternalStorageDirectory() + "/.androidlav/" + fileName;
                    File f = new File(path);
                    File cacheDir = new File(android.os.Environment.getExternalStorageDirectory() + "/.androidlav");
                    if (isInsideDir(cacheDir, f) && f.exists()) {
                        f.delete();
                    }
                }
            }
        } catch (Exception ex) {
        }

        for (int i = 0; i < oldCampaignList.size(); i++) {
            prefs.removeValue("appcampaign_" + oldCampaignList.get(i).campaignId);
        }

        // Only handleRiStatus passes true; processCurrentCampaigns keeps or rewrites the list
        // itself.
        if (removelistofcampaigns) {
            prefs.putString("listofcampaigns", null);
        }
    }

    /**
     * Reminders are stored as "id&days&timestamp" entries joined by ";". The first pass collects
     * the ids of expired entries, and the second rebuilds the text from the rest. A malformed
     * entry throws and leaves the stored text unchanged.
     */
    private void removeExpiredReminders()
    {
        try {
            String campaignsArray = prefs.getString("remindlatercampaigndetails");
            if (campaignsArray != null) {
                String[] campaigns = campaignsArray.split(";");
                String[] campaignIds = new String[campaigns.length];
                int idIndex = 0;
                for (int i = 0; i < campaigns.length; i++) {
                    String[] campaignLatency = campaigns[i].split("&");
                    String dayLatency = campaignLatency[1];
                    long date = SdkUtils.parseTimestamp(campaignLatency[2]);
                    long timeDiff = SdkUtils.now() - date;
                    // Integer division rounds down to whole days. Example: 5.9 days since the
                    // timestamp gives 5, and 5 > 3 expires an entry with a 3-day latency, while
                    // exactly 3 days would keep it.
                    timeDiff = timeDiff / SdkUtils.msPerDay;
                    if (timeDiff > Integer.parseInt(dayLatency)) {
                        campaignIds[idIndex] = campaignLatency[0];
                        idIndex++;
                    }
                }
                String updatedCampaignIds = null;
                for (int i = 0; i < campaigns.length; i++) {
                    String[] campaignLatency = campaigns[i].split("&");
                    // campaignIds has null slots after the expired ids; contains still works.
                    // Every entry that shares an expired id is dropped.
                    if (!Arrays.asList(campaignIds).contains(campaignLatency[0])) {
                        if (updatedCampaignIds == null) {
                            updatedCampaignIds = campaigns[i];
                        } else {
                            updatedCampaignIds = updatedCampaignIds + ";"
                                                 + campaigns[i];
                        }
                    }
                }
                // If every entry expired, null is stored.
                prefs.putString("remindlatercampaigndetails", updatedCampaignIds);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
