/*
 * Turns campaign JSON, given as raw text or as a parsed object, into CampaignDetails and
 * SocialActions. Share URLs are built from a custom domain or from SdkUtils.defaultShareBaseUrl,
 * URL-encoded text is decoded, and placeholder tokens are filled from CyveriaAPI and the app name.
 * Campaign images come from a file under external storage or, failing that, from bitmaps held on
 * CyveriaAPI. cacheCampaignImages walks the campaign list stored in UserPrefs and asks
 * CampaignManager to download whatever cannot yet be loaded. Several helpers append JSON objects
 * to queues kept as JSON-array strings in UserPrefs, and most methods swallow exceptions,
 * returning null, an empty or partial list, or a default.
 */
package com.cyveria.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CampaignUtils {
    protected static boolean initialized = false;

    /**
     * Looks under external storage at ".androidlav/<campaignId>-<imageFile>", the same
     * "campaignId-imageFile" name that cacheCampaignImages hands to the CampaignManager download
     * helpers. Only the types "CampaignImage" and "CampaignBGImage" have an in-memory fallback.
     */
    private static Bitmap loadCampaignImage(String type, String imageFile, String campaignId, Context context) {
        Bitmap image = null;
        String imagePath = Environment.getExternalStorageDirectory() + "/.androidlav/" + campaignId + "-" + imageFile;
        File file = new File(imagePath);
        // Without storage access, or before the file is cached, the in-memory bitmap held on
        // CyveriaAPI for that type is used. Any other type, or no bitmap, gives null.
        if (!SdkUtils.hasStorageAccess(context) || !file.exists()) {
            if (type.equals("CampaignImage")) {
                if (CyveriaAPI.WOM_CampaignImage != null) {
                    image = CyveriaAPI.WOM_CampaignImage;
                }
            } else if (type.equals("CampaignBGImage") && CyveriaAPI.WOM_CampaignBGImage != null) {
                image = CyveriaAPI.WOM_CampaignBGImage;
            }
        } else {
            try {
                // decodeFile returns null for a file it cannot decode, so a damaged cached file
                // gives null rather than the in-memory bitmap.
                image = BitmapFactory.decodeFile(file.getAbsolutePath());
            } catch (Exception e) {
            }
        }
        return image;
    }

    /**
     * Parses campaignString into campaignObj when it is non-null; otherwise the given campaignObj
     * is used. With fullDetails false, only the id, the two image URLs, the custom flag and the
     * four per-network share image URLs are filled, which is what cacheCampaignImages needs. With
     * true, the display fields, social actions, share URL, targeting and bitmaps are filled
     * instead, and the per-network URLs stay unset.
     */
    protected static CampaignDetails parseCampaignDetails(String campaignString, JSONObject campaignObj, String referralSource, Context context, boolean fullDetails) {
        CampaignDetails campaignDetails;
        try {
            if (campaignString != null) {
                campaignObj = new JSONObject(campaignString);
            }
            // org.json getString throws for a missing key, so a campaign without CampaignId or
            // campaignsocialactions reaches the catch and returns null. A null campaignObj skips
            // straight to the null return.
            if (!(campaignObj == null || campaignObj.getString("CampaignId") == null || campaignObj.getString("campaignsocialactions") == null)) {
                campaignDetails = new CampaignDetails();
                campaignDetails.CampaignId = campaignObj.getString("CampaignId");
                String CampaignImageUrl = campaignObj.getString("CampaignImage");
                String CampaignBGImageUrl = campaignObj.getString("CampaignBGImage");
                // The literal "No-Image.png" marks an absent image and is stored as null, so the
                // later TextUtils.isEmpty checks skip both loading and downloading.
                if (CampaignImageUrl == null || CampaignImageUrl.equals("No-Image.png")) {
                    CampaignImageUrl = null;
                }
                if (CampaignBGImageUrl == null || CampaignBGImageUrl.equals("No-Image.png")) {
                    CampaignBGImageUrl = null;
                }
                campaignDetails.CampaignImageUrl = CampaignImageUrl;
                campaignDetails.CampaignBGImageUrl = CampaignBGImageUrl;
                // iscustom is optional; when it is absent, isCustomTemplete keeps its default, and
                // only "1" sets it true.
                if (campaignObj.has("iscustom")) {
                    campaignDetails.isCustomTemplete = campaignObj.getString("iscustom").equals("1");
                }
                // Each call scans socialactions again and returns the first entry for that network
                // whose image is not "No-Image.png", or null.
                if (!fullDetails) {
                    campaignDetails.instagramImageUrl = getShareImageUrl(campaignObj.getJSONArray("socialactions"), SdkUtils.SocialNetwork.Instagram.toString());
                    campaignDetails.pinterestImageUrl = getShareImageUrl(campaignObj.getJSONArray("socialactions"), SdkUtils.SocialNetwork.Pinterest.toString());
                    campaignDetails.twitterImageUrl = getShareImageUrl(campaignObj.getJSONArray("socialactions"), SdkUtils.SocialNetwork.Twitter.toString());
                    campaignDetails.whatsAppImageUrl = getShareImageUrl(campaignObj.getJSONArray("socialactions"), SdkUtils.SocialNetwork.WhatsApp.toString());
                } else {
                    campaignDetails.CampaignName = urlDecode(campaignObj.getString("CampaignName"));
                    campaignDetails.OfferTitle = replaceTemplateTokens(urlDecode(campaignObj.getString("OfferTitle")), context);
                    campaignDetails.OfferDescription = replaceTemplateTokens(urlDecode(campaignObj.getString("OfferDescription")), context);
                    campaignDetails.OfferDescriptionColor = campaignObj.getString("OfferDescriptionColor");
                    campaignDetails.OfferTitleColor = campaignObj.getString("OfferTitleColor");
                    campaignDetails.LaunchMessage = replaceTemplateTokens(urlDecode(campaignObj.getString("LaunchMessage")), context);
                    campaignDetails.LaunchIconId = parseLaunchIconId(campaignObj.getString("LaunchIconId"));
                    campaignDetails.LaunchBGColor = campaignObj.getString("LaunchBGColor");
                    campaignDetails.LaunchMsgColor = campaignObj.getString("LaunchMsgColor");
                    campaignDetails.LaunchButtonBGColor = campaignObj.getString("LaunchButtonBGColor");
                    String LaunchButtonText = urlDecode(campaignObj.getString("LaunchButtonText"));
                    // After decoding, an empty value or the literal text "null" becomes a real
                    // null; RemindButtonText below follows the same rule.
                    if (TextUtils.isEmpty(LaunchButtonText) || LaunchButtonText.equals("null")) {
                        LaunchButtonText = null;
                    }
                    campaignDetails.LaunchButtonText = LaunchButtonText;
                    campaignDetails.LaunchButtonTextColor = campaignObj.getString("LaunchButtonTextColor");
                    campaignDetails.CampaignBGColor = campaignObj.getString("CampaignBGColor");
                    campaignDetails.CampaignTerms = urlDecode(campaignObj.getString("CampaignTerms"));
                    // Only "1" makes the campaign sharable; any other value gives false.
                    campaignDetails.isSharable = campaignObj.getString("anonymoussharing") == null ? false : campaignObj.getString("anonymoussharing").equals("1");
                    campaignDetails.CustomDomin = campaignObj.getString("customdomain");
                    String RemindButtonText = urlDecode(campaignObj.getString("RemindButtonText"));
                    if (TextUtils.isEmpty(RemindButtonText) || RemindButtonText.equals("null")) {
                        RemindButtonText = null;
                    }
                    campaignDetails.RemindButtonText = RemindButtonText;
                    String customDomain;
                    // An empty or "null" customdomain falls back to the default share base, while
                    // CustomDomin itself keeps the raw value.
                    if (TextUtils.isEmpty(campaignDetails.CustomDomin) || campaignDetails.CustomDomin.equals("null")) {
                        customDomain = null;
                    } else {
                        customDomain = campaignDetails.CustomDomin;
                    }
                    // Both flags accept "true" in any letter case; any other string gives false,
                    // and a missing key aborts the parse.
                    boolean enableFlag = campaignObj.getString("EnableMini").equalsIgnoreCase("True");
                    campaignDetails.EnableLaunchBar = enableFlag;
                    enableFlag = campaignObj.getString("EnablePopup").equalsIgnoreCase("True");
                    campaignDetails.EnablePopup = enableFlag;
                    String shareBaseUrl;
                    if (customDomain == null) {
                        shareBaseUrl = SdkUtils.defaultShareBaseUrl;
                    } else {
                        // Reduce the custom domain to "scheme://host/"
                        shareBaseUrl = customDomain.trim();
                        if (!shareBaseUrl.startsWith("http")) {
                            shareBaseUrl = "http://" + shareBaseUrl;
                        }
                        if (shareBaseUrl.length() <= 9 || shareBaseUrl.indexOf("/", 8) == -1) {
                            if (!shareBaseUrl.endsWith("/")) {
                                shareBaseUrl = shareBaseUrl + "/";
                            }
                        } else {
                            shareBaseUrl = shareBaseUrl.substring(0, shareBaseUrl.indexOf("/", 8)) + "/";
                        }
                    }
                    String shortCode = campaignObj.getString("shortcode");
                    // Each action's shareUrl is built from this same base and shortcode, so it
                    // shares its prefix with ShareUrl below.
                    campaignDetails.CampaignSocialActions = parseSocialActions(campaignObj.getJSONArray("socialactions"), shortCode, context, shareBaseUrl);
                    campaignDetails.lastModifiedDate = campaignObj.getString("lastmodifieddate");
                    campaignDetails.couponsPerUser = campaignObj.getString("couponsperuser");
                    campaignDetails.showCampaignAfter = campaignObj.getString("showcampaignafter");
                    campaignDetails.Shortcode = shortCode;
                    campaignDetails.ReferralCode = campaignObj.getString("referralcode");
                    // Targeting rules are read only for the Word_of_Mouth referral source. get
                    // throws when the key is missing, which aborts the whole parse and returns
                    // null.
                    if (referralSource.equals(AVEnums.GH.Word_of_Mouth.toString()) && campaignObj.get("campaignusertargettingdetails") != null) {
                        campaignDetails = parseTargetingDetails(campaignObj.getJSONArray("campaignusertargettingdetails"), campaignDetails);
                    }
                    // showCustomLink becomes true when any action is named CustomLink, compared
                    // without regard to case; the id itself is not stored.
                    String customLinkId = getCustomLinkId(campaignDetails.CampaignSocialActions);
                    campaignDetails.ShareUrl = shareBaseUrl + shortCode;
                    if (customLinkId != null) {
                        campaignDetails.showCustomLink = true;
                    }
                    Bitmap bmCampaignImage = TextUtils.isEmpty(CampaignImageUrl) ? null : loadCampaignImage("CampaignImage", CampaignImageUrl, campaignDetails.CampaignId, context);
                    Bitmap bmCampaignBGImage = TextUtils.isEmpty(CampaignBGImageUrl) ? null : loadCampaignImage("CampaignBGImage", CampaignBGImageUrl, campaignDetails.CampaignId, context);
                    // A bitmap is assigned when no image was configured, which stores null, or
                    // when it loaded. A configured image that failed to load only logs, leaving
                    // the field null, but CampaignImageUrl still tells the two cases apart.
                    if (TextUtils.isEmpty(CampaignImageUrl) || bmCampaignImage != null) {
                        campaignDetails.CampaignImage = bmCampaignImage;
                    } else {
                        SdkUtils.log("CyveriaSDK", "Sorry, campaign images are not available.");
                    }
                    if (TextUtils.isEmpty(CampaignBGImageUrl) || bmCampaignBGImage != null) {
                        campaignDetails.CampaignBGImage = bmCampaignBGImage;
                    } else {
                        SdkUtils.log("CyveriaSDK", "Sorry, campaign images are not available.");
                    }
                    String rewardType = campaignObj.getString("RewardType");
                    // Empty, "null" and "0" all mean no reward; for example, "2" gives true.
                    boolean rewardExists = (TextUtils.isEmpty(rewardType) || rewardType.equals("null") || rewardType.equals("0")) ? false : true;
                    campaignDetails.isRewardExists = rewardExists;
                }
                return campaignDetails;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        campaignDetails = null;
        return campaignDetails;
    }

    /**
     * Stores each entry as "TargetValue-TargetvalueCondition" in the field whose name matches
     * targetName, ignoring case; for example, value "5" with condition "X" gives "5-X". Unknown
     * names are ignored, and a later entry with the same name overwrites an earlier one. An
     * exception stops the loop but keeps fields already set, and the same object is returned.
     */
    private static CampaignDetails parseTargetingDetails(JSONArray jsonArray, CampaignDetails camDetails) {
        try {
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObj = jsonArray.getJSONObject(j);
                String targetname = jsonObj.getString("targetName");
                String targetValue = jsonObj.getString("TargetValue");
                String targetCondition = jsonObj.getString("TargetvalueCondition");
                targetValue = targetValue + "-" + targetCondition;
                if (targetname.equalsIgnoreCase("Days_After_launch")) {
                    camDetails.daysAfterLaunch = targetValue;
                }
                if (targetname.equalsIgnoreCase("Number_of_Launches")) {
                    camDetails.numberOfLaunches = targetValue;
                }
                if (targetname.equalsIgnoreCase("For_Every_NDays")) {
                    camDetails.forEveryNDays = targetValue;
                }
                if (targetname.equalsIgnoreCase("On_RemindMeLater")) {
                    camDetails.onRemindMeLater = targetValue;
                }
                if (targetname.equalsIgnoreCase("Show_Campaign_For")) {
                    camDetails.showCampaignFor = targetValue;
                }
                if (targetname.equalsIgnoreCase("Limit_for_RemindMeLater")) {
                    camDetails.limitForRemindMeLater = targetValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return camDetails;
    }

    /**
     * Decodes as UTF-8, turning "+" into a space and "%xx" sequences into characters. A malformed
     * sequence, or any other exception, returns the input unchanged.
     */
    protected static String urlDecode(String encData) {
        String decData = encData;
        try {
            return URLDecoder.decode(encData, "UTF-8");
        } catch (Exception e) {
            return decData;
        }
    }

    /**
     * Replaces the ProductName, StoreName and AppName tokens, each built as "#" plus the
     * SdkUtils.Placeholders constant plus "#". A null product or store name becomes an empty
     * string. Null, empty and literal "null" input is returned untouched.
     */
    private static String replaceTemplateTokens(String text, Context context) {
        String result;
        try {
            if (TextUtils.isEmpty(text) || text.equals("null")) {
                return text;
            }
            if (text.contains("#" + SdkUtils.Placeholders.ProductName + "#")) {
                // replaceAll reads the token as a regular expression and gives "$" and "\" in the
                // replacement a special meaning.
                text = text.replaceAll("#" + SdkUtils.Placeholders.ProductName + "#",
                        CyveriaAPI.productName != null ? CyveriaAPI.productName : "");
            }
            if (text.contains("#" + SdkUtils.Placeholders.StoreName + "#")) {
                result = text.replaceAll("#" + SdkUtils.Placeholders.StoreName + "#",
                        CyveriaAPI.storeName != null ? CyveriaAPI.storeName : "");
            } else {
                result = text;
            }
            // The AppName step has its own catch, so a failure there keeps the product and store
            // replacements. A failure in an earlier step returns text as it stood at that point.
            try {
                if (result.contains("#" + SdkUtils.Placeholders.AppName + "#")) {
                    result = result.replaceAll("#" + SdkUtils.Placeholders.AppName + "#", SdkUtils.getAppName(context));
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
            result = text;
        }
        return result;
    }

    /**
     * Returns the id of the first action named CustomLink, ignoring case, or null; the list must
     * not be null.
     */
    public static String getCustomLinkId(List<SocialActions> socialactions) {
        for (int i = 0; i < socialactions.size(); i++) {
            if (socialactions.get(i).socialActionName.equalsIgnoreCase(SdkUtils.SocialNetwork.CustomLink.name())) {
                return socialactions.get(i).socialActionId;
            }
        }
        return null;
    }

    /**
     * Ids 2 to 5 are kept; any other number and any unparsable or null text give 1, so "7" and "x"
     * both give 1.
     */
    private static int parseLaunchIconId(String s) {
        try {
            switch (Integer.parseInt(s)) {
                case 2:
                    return 2;
                case 3:
                    return 3;
                case 4:
                    return 4;
                case 5:
                    return 5;
                default:
                    return 1;
            }
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Encodes as UTF-8, so spaces become "+". Null passes through as null, and an encoding failure
     * returns the raw text.
     */
    protected static String urlEncode(String data) {
        if (data != null) {
            try {
                return URLEncoder.encode(data, "UTF-8");
            } catch (Exception e) {
                return data;
            }
        }
        return data;
    }

    /**
     * The name is first normalised through SdkUtils.SocialNetwork.fromName, then matched without
     * regard to case. The result is 1000 when there is no match or on any exception, for example a
     * null list.
     */
    public static int getDisplayOrder(List<SocialActions> socialactions, String socialActionName) {
        try {
            for (int i = 0; i < socialactions.size(); i++) {
                if (socialactions.get(i).socialActionName.equalsIgnoreCase(SdkUtils.SocialNetwork.fromName(socialActionName).name())) {
                    return socialactions.get(i).displayOrder;
                }
            }
        } catch (Exception e) {
        }
        return 1000;
    }

    private static List<SocialActions> parseSocialActions(JSONArray socialactions, String shortCode, Context context, String shareBaseUrl) {
        List<SocialActions> socActions = new ArrayList();
        try {
            for (int j = 0; j < socialactions.length(); j++) {
                JSONObject sAObj = socialactions.getJSONObject(j);
                SocialActions sAction = new SocialActions();
                sAction.socialActionId = sAObj.getString("socialActionId");
                sAction.shareMessage = replaceTemplateTokens(urlDecode(sAObj.getString("shareMessage")), context);
                sAction.socialActionName = sAObj.getString("socialActionName");
                sAction.shareTitle = replaceTemplateTokens(urlDecode(sAObj.getString("shareTitle")), context);
                sAction.shareImageUrl = sAObj.getString("shareImageUrl");
                // displayOrder must be numeric text. Otherwise parseInt throws, and the remaining
                // entries and the GMail copy are skipped.
                sAction.displayOrder = Integer.parseInt(sAObj.getString("displayOrder"));
                sAction.shareUrl = shareBaseUrl + shortCode + "/" + sAction.socialActionId;
                // Confirmation is skipped only when the field reads "false", ignoring case; any
                // other value requires it.
                sAction.noConfirmationRequired = sAObj.getString("isActionConfirmedReqired").equalsIgnoreCase("false");
                if (sAction.shareImageUrl == null || sAction.shareImageUrl.equals("null") || sAction.shareImageUrl.equals("No-Image.png")) {
                    sAction.shareImageUrl = null;
                }
                socActions.add(sAction);
            }
            // When a Mail action exists, a GMail action with the same id, texts, image, order, URL
            // and confirmation flag is appended, so both names map to one server action.
            SocialActions mailSA = CampaignLauncher.findSocialAction(socActions, SdkUtils.SocialNetwork.Mail.toString());
            if (mailSA != null) {
                SocialActions gmailSA = new SocialActions();
                gmailSA.socialActionName = SdkUtils.SocialNetwork.GMail.toString();
                gmailSA.socialActionId = mailSA.socialActionId;
                gmailSA.shareMessage = mailSA.shareMessage;
                gmailSA.shareTitle = mailSA.shareTitle;
                gmailSA.shareImageUrl = mailSA.shareImageUrl;
                gmailSA.displayOrder = mailSA.displayOrder;
                gmailSA.shareUrl = mailSA.shareUrl;
                gmailSA.noConfirmationRequired = mailSA.noConfirmationRequired;
                socActions.add(gmailSA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return socActions;
    }

    /**
     * Appends jsonobj to the JSON array stored under "updateuserinfo", adding an "id" to the
     * object in place. The first entry gets id "", and later ones get the queue length before the
     * append; with two queued, the next gets 2. If the stored text fails to parse, the exception
     * is printed and nothing is saved.
     */
    protected static void saveUserInfo(JSONObject jsonobj, Context context) {
        try {
            UserPrefs prefs = new UserPrefs(context);
            String queued = prefs.getString("updateuserinfo");
            if (queued == null) {
                JSONArray jarray = new JSONArray();
                prefs.putString("updateuserinfo", jarray.put(jsonobj.put("id", "")).toString());
                return;
            }
            JSONArray jarray2 = new JSONArray(queued);
            prefs.putString("updateuserinfo", jarray2.put(jsonobj.put("id", jarray2.length())).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a referral code only when the key holds no value, so later calls are ignored while
     * one is queued.
     */
    protected static void queueReferralCode(JSONObject jsonobj, Context context) {
        try {
            UserPrefs prefs = new UserPrefs(context);
            if (prefs.getString("queuedreferralcode") == null) {
                prefs.putString("queuedreferralcode", new JSONArray().put(jsonobj.put("id", "")).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every entry is scanned, so a matching entry with "No-Image.png" is passed over in favour of
     * a later one with the same name. A missing key in any entry reached ends the scan with null.
     */
    private static String getShareImageUrl(JSONArray socialactions, String socialActionName) {
        try {
            for (int i = 0; i < socialactions.length(); i++) {
                if (socialactions.getJSONObject(i).getString("socialActionName").equalsIgnoreCase(socialActionName) && !socialactions.getJSONObject(i).getString("shareImageUrl").equalsIgnoreCase("No-Image.png")) {
                    return socialactions.getJSONObject(i).getString("shareImageUrl");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same queue and id scheme as saveUserInfo, under the "saveconversininfo" key.
     */
    protected static void saveConversionInfo(JSONObject jsonobj, Context context) {
        try {
            UserPrefs prefs = new UserPrefs(context);
            String queued = prefs.getString("saveconversininfo");
            if (queued == null) {
                JSONArray jarray = new JSONArray();
                prefs.putString("saveconversininfo", jarray.put(jsonobj.put("id", "")).toString());
                return;
            }
            JSONArray jarray2 = new JSONArray(queued);
            prefs.putString("saveconversininfo", jarray2.put(jsonobj.put("id", jarray2.length())).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-null campaignjArray wins and CampaignLists is ignored. Otherwise the string is parsed,
     * and null or unparsable text gives an empty list. A malformed entry stops the loop, keeping
     * the earlier mappings.
     */
    protected static List<CampaignMapping> parseGrowthHackCampaigns(String CampaignLists, JSONArray campaignjArray) {
        List<CampaignMapping> campaignMappings = new ArrayList();
        if (campaignjArray == null) {
            if (CampaignLists == null) {
                return campaignMappings;
            }
            try {
                campaignjArray = new JSONArray(CampaignLists);
            } catch (Exception e) {
                e.printStackTrace();
                return campaignMappings;
            }
        }
        try {
            for (int i = 0; i < campaignjArray.length(); i++) {
                CampaignMapping mapping = new CampaignMapping();
                mapping.campaignId = campaignjArray.getJSONObject(i).getString("campaignid");
                mapping.growthHackType = campaignjArray.getJSONObject(i).getString("growthhacktype");
                campaignMappings.add(mapping);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return campaignMappings;
    }

    /**
     * For every campaign in the stored "listofcampaigns", reads its stored JSON with the short
     * parse. Downloads are requested only for images that are configured but cannot yet be loaded.
     * Any exception silently ends the walk.
     */
    protected static void cacheCampaignImages(UserPrefs prefs, Context context) {
        try {
            List<CampaignMapping> campaignMappings = parseGrowthHackCampaigns(prefs.getString("listofcampaigns"), null);
            for (int i = 0; i < campaignMappings.size(); i++) {
                // fullDetails is false, so the null referral source and context are never reached
                // inside the parse.
                CampaignDetails campaignDetails = parseCampaignDetails(prefs.getCampaignValue(campaignMappings.get(i).campaignId), null, null, null, false);
                if (campaignDetails != null) {
                    campaignDetails.growthHackType = campaignMappings.get(i).growthHackType;
                    // loadCampaignImage falls back to CyveriaAPI's in-memory bitmaps. Without
                    // storage access, a held bitmap therefore counts as present and no download is
                    // requested.
                    if (!(TextUtils.isEmpty(campaignDetails.CampaignImageUrl) || loadCampaignImage("CampaignImage", campaignDetails.CampaignImageUrl, campaignDetails.CampaignId, context) != null)) {
                        CampaignManager.downloadAndSaveCampaignImage(campaignDetails.CampaignImageUrl, campaignDetails.CampaignId + "-" + campaignDetails.CampaignImageUrl, campaignDetails.growthHackType);
                    }
                    if (!(TextUtils.isEmpty(campaignDetails.CampaignBGImageUrl) || loadCampaignImage("CampaignBGImage", campaignDetails.CampaignBGImageUrl, campaignDetails.CampaignId, context) != null)) {
                        CampaignManager.downloadAndSaveCampaignBGImage(campaignDetails.CampaignBGImageUrl, campaignDetails.CampaignId + "-" + campaignDetails.CampaignBGImageUrl, campaignDetails.growthHackType);
                    }
                    // Share images are checked and fetched only with storage access. A non-empty
                    // path held on CyveriaAPI is checked in place of the cache-dir path.
                    if (SdkUtils.hasStorageAccess(context)) {
                        if (!(TextUtils.isEmpty(campaignDetails.instagramImageUrl) || isCachedImageAvailable(CampaignManager.imageCacheDir, context, CyveriaAPI.instagramImagePath, campaignDetails.CampaignId, "instagram"))) {
                            CampaignManager.downloadAndSaveImage(campaignDetails.instagramImageUrl, campaignDetails.CampaignId + "-instagram");
                        }
                        if (!(TextUtils.isEmpty(campaignDetails.pinterestImageUrl) || isCachedImageAvailable(CampaignManager.imageCacheDir, context, CyveriaAPI.secondaryImagePath, campaignDetails.CampaignId, "pinterest"))) {
                            CampaignManager.downloadAndSaveImage(campaignDetails.pinterestImageUrl, campaignDetails.CampaignId + "-pinterest");
                        }
                        // The Twitter and WhatsApp names carry ".jpg" and the Instagram and
                        // Pinterest names do not. The existence check and the download use the
                        // same suffix, for example "42-twitter.jpg".
                        if (!(TextUtils.isEmpty(campaignDetails.twitterImageUrl) || isCachedImageAvailable(CampaignManager.imageCacheDir, context, CyveriaAPI.TwitterImagePath, campaignDetails.CampaignId, "twitter.jpg"))) {
                            CampaignManager.downloadAndSaveImage(campaignDetails.twitterImageUrl, campaignDetails.CampaignId + "-twitter.jpg");
                        }
                        if (!(TextUtils.isEmpty(campaignDetails.whatsAppImageUrl) || isCachedImageAvailable(CampaignManager.imageCacheDir, context, CyveriaAPI.WhatsAppImagePath, campaignDetails.CampaignId, "whatsapp.jpg"))) {
                            CampaignManager.downloadAndSaveImage(campaignDetails.whatsAppImageUrl, campaignDetails.CampaignId + "-whatsapp.jpg");
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A campaign launched directly is stored with the internal ready listener. A pending one is
     * kept with the retry listener, but only while a sync is running; otherwise it is dropped.
     */
    protected static void setReadyListener(String campaignName, boolean pendingCampaign) {
        if (!pendingCampaign) {
            CampaignLauncher.campaignReadyListener = CampaignLauncher.internalCampaignReadyListener;
            CampaignLauncher.readyCampaignName = campaignName;
        } else if (CampaignManager.syncRunning) {
            CampaignLauncher.pendingCampaignListener = CampaignLauncher.retryCampaignListener;
            CampaignLauncher.pendingCampaignName = campaignName;
        }
    }

    /**
     * Uses the same queue and id scheme as saveUserInfo, under the "oldsocialactions" key.
     */
    protected static void saveOldSocialActions(JSONObject jsonobj, Context context) {
        try {
            UserPrefs prefs = new UserPrefs(context);
            String queued = prefs.getString("oldsocialactions");
            if (queued == null) {
                JSONArray jarray = new JSONArray();
                prefs.putString("oldsocialactions", jarray.put(jsonobj.put("id", "")).toString());
                return;
            }
            JSONArray jarray2 = new JSONArray(queued);
            prefs.putString("oldsocialactions", jarray2.put(jsonobj.put("id", jarray2.length())).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty imagePath is checked as given. Otherwise the path is imageCacheDir +
     * "/" + id + "-" + filepath, e.g. "/cache/42-twitter.jpg". An Instagram image's path is passed
     * to setInstagramImagePath before the existence check. Returns false without storage access or
     * on any error.
     */
    public static boolean isCachedImageAvailable(String imageCacheDir, Context context, String imagePath, String CampaignId, String filepath) {
        try {
            if (SdkUtils.hasStorageAccess(context)) {
                if (TextUtils.isEmpty(imagePath)) {
                    imagePath = imageCacheDir + "/" + CampaignId + "-" + filepath;
                }
                File imageFile = new File(imagePath);
                if ("instagram".equals(filepath)) CyveriaAPI.setInstagramImagePath(imagePath);
                return imageFile.exists();
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns the index of the first entry whose CampaignId equals the argument. It gives -1 for a
     * null array, for no match, or for any error raised while scanning, such as an entry missing
     * the key.
     */
    protected static int indexOfCampaign(String CampaignId, JSONArray campaignjArray) {
        if (campaignjArray != null) {
            try {
                for (int i = 0; i < campaignjArray.length(); i++) {
                    if (CampaignId.equals(campaignjArray.getJSONObject(i).getString("CampaignId"))) {
                        return i;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }
}
