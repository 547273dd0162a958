/*
 * Builds and launches the share flow for the current referral campaign. buildShareTargets maps the
 * campaign's social actions to package names and checks cached images, and matches them against
 * installed apps that accept a plain-text ACTION_SEND. It returns the matches sorted by display
 * order. startActvity then sends the chosen target an intent (or opens the reflected app-invite
 * dialog) with a message built from the action's template, and records the action through the API
 * client. storeReferrerDetails turns stored preferences into the shared referrerDetails object and
 * shows the welcome screen. claimInstallReward uses the static rewardClaimed flag so that it sends
 * its claim only once per loaded class.
 */
package com.cyveria.wom;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.cyveria.android.CyveriaAPI;
import com.cyveria.android.CyveriaApiClient;
import com.cyveria.android.CampaignDetails;
import com.cyveria.android.CampaignLauncher;
import com.cyveria.android.CampaignUtils;
import com.cyveria.android.SdkUtils;
import com.cyveria.android.SocialActions;
import com.cyveria.android.UserPrefs;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public final class ShareHelper {
    /**
     * Replaced by a new instance on each storeReferrerDetails call that gets past parsing
     * rewardtype, and the same object is handed to the campaign store.
     */
    public static ReferrerDetails referrerDetails = new ReferrerDetails();
    /**
     * Set by claimInstallReward before its request is sent, so later calls in the same process
     * send nothing, whether or not the first request succeeded.
     */
    public static boolean rewardClaimed = false;


    /**
     * Calls the static no-argument canShow of the app-invite dialog class through reflection, so
     * this code loads even without that library; any failure, including the class being absent,
     * yields false.
     */
    private static Boolean canShowAppInvite() {
        Boolean canShow;
        try {
            canShow = (Boolean) Class.forName("com.facebook.share.widget.AppInviteDialog").getMethod("canShow").invoke(null);
        } catch (Exception ex) {
            canShow = false;
        }
        return canShow;
    }

    /**
     * Copies the items at indices 0 through 5, so up to six elements; a list of 10 gives items
     * 0..5, and an empty list gives an empty result.
     */
    public static ArrayList<Items> firstFive(ArrayList<Items> items) {
        ArrayList<Items> result = new ArrayList<Items>();
        for (int i = 0; i < items.size(); i++) {
            if (i <= 5) {
                result.add(items.get(i));
            }
        }
        return result;
    }

    /**
     * Collects installed plain-text senders filtered by the campaign channels, plus an app-invite
     * entry and an image-share entry when their checks pass, then sorts them ascending by display
     * order. With all true, every sender not in hiddenNetworks is listed; otherwise only channel
     * packages. An exception in the outer try returns whatever was collected so far, unsorted.
     */
    public static ArrayList<Items> buildShareTargets(List<SocialActions> socialActions, String
            campaignId,
                                                     String
                                                             campaignImageFolderPath, String instagramImageFileName, int packagecolor, Context
                                                             context, boolean all, String
                                                             pinterestImageFileName, String twitterImageFileName, String
                                                             whatsappImageFileName) {

        Items items;
        ArrayList<String> channellist;
        ArrayList<Items> allItems = new ArrayList<Items>();
        try {
            PackageManager pm = context.getPackageManager();

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            channellist = new ArrayList<String>();

            // An action name that fails to map is skipped; the actions after it are still listed.
            for (int i = 0; i < socialActions.size(); i++) {
                try {
                    String socialnwName = SdkUtils.SocialNetwork.fromActionName(socialActions.get(i).socialActionName).packageName;
                    channellist.add(socialnwName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Each image path field is assigned only when the cached image exists; otherwise
                // it keeps whatever value it already had.
                if (channellist.contains(SdkUtils.SocialNetwork.Twitter.packageName)) {
                    if (CampaignUtils.isCachedImageAvailable(campaignImageFolderPath, context, twitterImageFileName, campaignId, "twitter.jpg")) {
                        CyveriaAPI.TwitterImagePath = campaignImageFolderPath + "/" + campaignId + "-twitter" + ".jpg";
                    }

                }

                if (channellist.contains(SdkUtils.SocialNetwork.WhatsApp.packageName)) {
                    if (CampaignUtils.isCachedImageAvailable(campaignImageFolderPath, context, whatsappImageFileName, campaignId, "whatsapp.jpg")) {
                        CyveriaAPI.WhatsAppImagePath = campaignImageFolderPath + "/" + campaignId + "-whatsapp" + ".jpg";
                    }

                }

                if (channellist.contains(SdkUtils.SocialNetwork.Pinterest.packageName)) {
                    // Removing the channel here also puts it into hiddenNetworks below, so a
                    // network whose cached image is missing stays hidden even when all is true.
                    if (!CampaignUtils.isCachedImageAvailable(campaignImageFolderPath, context, pinterestImageFileName, campaignId, "pinterest")) {
                        channellist.remove(SdkUtils.SocialNetwork.Pinterest.packageName);
                    }

                }
            } catch (Exception e) {
            }


            // Only packages known to the SocialNetwork enum can be hidden; with all true, any
            // other installed sender is listed with display order 1000.
            ArrayList<String> hiddenNetworks = new ArrayList<String>();
            for (SdkUtils.SocialNetwork socialNetwork : SdkUtils.SocialNetwork.values()) {
                if (!channellist.contains(socialNetwork.packageName)) {
                    hiddenNetworks.add(socialNetwork.packageName);
                }
            }

            // Get list of installed apps that can share text
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            String facebookPackageName = SdkUtils.SocialNetwork.Facebook.packageName;
            for (ResolveInfo rInfo : list) {
                String packageName = rInfo.activityInfo.packageName;
                String name = rInfo.activityInfo.name;
                CharSequence appName = rInfo.loadLabel(pm);
                Drawable image = rInfo.loadIcon(pm);

                //Include all social networks list that has not been filtered
                if (all ? !hiddenNetworks.contains(packageName) : channellist.contains(packageName)) {
                    // Create item object
                    items = new Items(image, appName.toString(), packageName, name, channellist.contains(packageName) ? CampaignUtils.getDisplayOrder(socialActions, packageName) : 1000, packagecolor);
                    // add to list
                    allItems.add(items);
                }

                //Check for Facebook App Invite
                if (facebookPackageName.equals(packageName)) {
                    // The invite entry reuses the host app's icon and activity name. It takes the
                    // host package's display order, or 1000 when that package is not a channel.
                    if (channellist.contains(SdkUtils.SocialNetwork.AppInvite.packageName) && canShowAppInvite()) {
                        Items facebookAppInvite = new Items(image, "App Invites", SdkUtils.SocialNetwork.AppInvite.packageName, name, channellist.contains(packageName) ? CampaignUtils.getDisplayOrder(socialActions, packageName) : 1000, packagecolor);
                        allItems.add(facebookAppInvite);
                    }
                }
            }
            // Adding Instagram support
            try {
                if (channellist.contains(SdkUtils.SocialNetwork.Instagram.packageName)) {
                    if (CampaignUtils.isCachedImageAvailable(campaignImageFolderPath, context, instagramImageFileName, campaignId, "instagram")) {
                        Intent InstagramIntent = new Intent(Intent.ACTION_SEND);
                        InstagramIntent.setType("image/*");
                        InstagramIntent.setPackage(SdkUtils.SocialNetwork.Instagram.packageName);
                        List<ResolveInfo> Instalist = pm.queryIntentActivities(InstagramIntent, 0);
                        ResolveInfo rInfoInstagram = null;
                        for (ResolveInfo rI : Instalist) {
                            rInfoInstagram = rI;
                            break;
                        }
                        if (rInfoInstagram != null) {
                            String packageName = rInfoInstagram.activityInfo.packageName;
                            String name = rInfoInstagram.activityInfo.name;
                            CharSequence appName = rInfoInstagram.loadLabel(pm);
                            Drawable image = rInfoInstagram.loadIcon(pm);
                            items = new Items(image, appName.toString(), packageName, name, CampaignUtils.getDisplayOrder(socialActions, packageName), packagecolor);
                            allItems.add(items);
                        }
                    }
                }
            } catch (Exception e) {

            }

            // Sort the array list
            Collections.sort(allItems, new Comparator<Items>() {
                // Collections.sort is stable, so entries with equal order, such as several at
                // 1000, keep the order the package manager returned them in.
                public int compare(Items p1, Items p2) {
                    return Integer.compare(p1.displayOrder, p2.displayOrder);
                }
            });
        } catch (Exception e) {
        }
        return allItems;
    }

    /**
     * The flag is set before sending, so at most one claim per process is issued even if it fails;
     * the install event name is the task's single argument.
     */
    public static void claimInstallReward(Context context) {
        if (!rewardClaimed) {
            rewardClaimed = true;
            CyveriaApiClient apiClient = new CyveriaApiClient(context);
            apiClient.executeTask(SdkUtils.ApiAction.ClaimRewardOnInstall, new String[]{SdkUtils.ConversionEvent.Install.toString()});
        }
    }

    /**
     * A missing or non-numeric rewardtype makes parseInt throw before referrerDetails is replaced,
     * so the previous details stay and no welcome screen is shown.
     */
    public static void storeReferrerDetails(Context context, String inviteEmail) {
        try {
            UserPrefs mUserPrefs = new UserPrefs(context);
            int rewardType = Integer.parseInt(mUserPrefs.getString("rewardtype"));
            referrerDetails = new ReferrerDetails();

            referrerDetails.ReferrerName = mUserPrefs.getString("referrertitle");
            // The literal text "null" counts as empty here, and the referrer code is used instead.
            if (TextUtils.isEmpty(referrerDetails.ReferrerName) || referrerDetails.ReferrerName.equals("null")) {
                referrerDetails.ReferrerName = mUserPrefs.getString("referrercode");
            }
            referrerDetails.FriendReward = mUserPrefs.getString("friendreward");
            referrerDetails.FriendRewardUnit = mUserPrefs.getString("friendrewardunit");
            referrerDetails.ProfileImage = CyveriaAPI.ReferrerImage;
            referrerDetails.RewardType = mUserPrefs.getString("rewardtype");
            // isEmailExists is true only for a non-empty address that matches the platform email
            // pattern.
            if (!TextUtils.isEmpty(inviteEmail) && Patterns.EMAIL_ADDRESS.matcher(inviteEmail).matches()) {
                referrerDetails.isEmailExists = true;
            } else {
                referrerDetails.isEmailExists = false;
            }

            //Referral Reward
            String referrerRewardEvent = null;
            // The event is kept only when it is neither empty nor the text "null"; otherwise it
            // stays null and becomes "None" below.
            if (!TextUtils.isEmpty((mUserPrefs.getString("friendrewardevent"))) && !mUserPrefs.getString("friendrewardevent").equals("null")) {
                referrerRewardEvent = mUserPrefs.getString("friendrewardevent");
            }
            referrerDetails.WelcomeMessage = mUserPrefs.getString("welcomemessage");
            referrerDetails.OfferTitleColor = mUserPrefs.getString("offertitlecolor");
            referrerDetails.OfferDescriptionColor = mUserPrefs.getString("offerdescriptioncolor");
            referrerDetails.CampaignBGColor = mUserPrefs.getString("campaignbgcolor");

            // A reward is flagged only for the install event (compared ignoring case) with
            // rewardtype 2 or 3; the install event with type 1 gives false.
            if (!TextUtils.isEmpty(referrerRewardEvent) && referrerRewardEvent.equalsIgnoreCase(SdkUtils.ConversionEvent.Install.toString()) && (rewardType == 2 || rewardType == 3)) {
                referrerDetails.isRewardExists = true;
            } else {
                referrerDetails.isRewardExists = false;
            }
            if (TextUtils.isEmpty(referrerRewardEvent)) {
                referrerDetails.FriendRewardEvent = "None";
            } else {
                referrerDetails.FriendRewardEvent = referrerRewardEvent;
            }


            if (TextUtils.isEmpty(referrerDetails.WelcomeMessage) || referrerDetails.WelcomeMessage.equals("null")) {
                // With referrer name ABC this reads "Your friend ABC has invited you to explore
                // this app!"; when ReferrerName is null the name and its space are left out.
                referrerDetails.WelcomeMessage = "Your friend " + (referrerDetails.ReferrerName != null ? referrerDetails.ReferrerName + " " : "") + "has invited you to explore this app!";
            }
            CampaignLauncher.CampaignStore.referrerDetails = referrerDetails;
            CampaignLauncher.showWelcomeScreen();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For a known network with a matching campaign action, that action supplies the id and share
     * URL. Otherwise the channel name comes from all actions, message and title come from the
     * first campaign action, and the custom-link id and campaign share URL are used. Recording
     * follows both the invite and intent paths.
     */
    public static void startActvity(String packageName, ComponentName name, Context context, String
            instagramImagePath, String pinterestImageFileName, String twitterImageFileName,
                                 String whatsappImageFileName
    ) {
        try {
            CampaignDetails campaignDetails = CampaignLauncher.CampaignStore.womDetails;
            Intent intent = new Intent();
            intent.setComponent(name);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            SdkUtils.SocialNetwork socialNetwork = SdkUtils.SocialNetwork.fromKey(packageName);
            SocialActions socialActions = new SocialActions();
            // socialActions stays an empty instance for an unknown key, and a null result from
            // findSocialAction also selects the fallback branch.
            if (socialNetwork != null) {
                socialActions = CampaignLauncher.findSocialAction(campaignDetails.CampaignSocialActions, socialNetwork.toString());
            }
            String channelName;
            String socialActionId;
            String shareUrl, referralCode;
            if (socialNetwork != null && socialActions != null) {
                channelName = socialNetwork.toString();
                socialActionId = socialActions.socialActionId;
                shareUrl = socialActions.shareUrl;
                referralCode = campaignDetails.ReferralCode;
            } else {
                channelName = CampaignLauncher.findChannelName(campaignDetails.AllSocialActions, packageName);
                // On an empty action list get(0) throws; the outer catch prints it and nothing is
                // shared or recorded.
                socialActions = campaignDetails.CampaignSocialActions.get(0);
                socialActionId = CampaignUtils.getCustomLinkId(campaignDetails.CampaignSocialActions);
                shareUrl = campaignDetails.ShareUrl;
                referralCode = campaignDetails.ReferralCode;
            }

            String shareMessage = null;
            // On this path shareMessage stays null in the recorded request, and any reflection
            // failure is ignored, so recording still runs.
            if (packageName.equals(SdkUtils.SocialNetwork.AppInvite.packageName)) {
                String previewImageUrl = socialActions.shareImageUrl;
                Activity activity = (Activity) context;
                try {
                    Class<?> AppInviteDialogClass, AppInviteContentBuilderClass, AppInviteContentClass;

                    AppInviteDialogClass = Class.forName("com.facebook.share.widget.AppInviteDialog");
                    AppInviteContentBuilderClass = Class.forName("com.facebook.share.model.AppInviteContent$Builder");
                    AppInviteContentClass = Class.forName("com.facebook.share.model.AppInviteContent");

                    Object builder;
                    builder = AppInviteContentBuilderClass.newInstance();
                    AppInviteContentBuilderClass.getMethod("setApplinkUrl", String.class).invoke(builder, shareUrl);
                    AppInviteContentBuilderClass.getMethod("setPreviewImageUrl", String.class).invoke(builder, previewImageUrl);
                    Object appinviteContent = AppInviteContentBuilderClass.getMethod("build").invoke(builder);
                    Method show = AppInviteDialogClass.getMethod("show", Activity.class, AppInviteContentClass);
                    // show is static, so the receiver given to invoke is ignored.
                    show.invoke(show, activity, appinviteContent);
                } catch (Exception e) {

                }
            } else {

                UserPrefs storedObject = new UserPrefs(context);
                // A non-empty custom value c is appended to share URL u as u/c in both message
                // branches.
                String customdomain = storedObject.getString("appcustomshareurl");

                String textmessage;

                String template = socialActions.shareMessage;
                // replaceAll treats both placeholders as regex patterns, and each match is
                // replaced by the value padded with a space on each side. SHARE_CODE is only
                // replaced when the template also contains SHARE_URL; otherwise the link is
                // appended after one space.
                if (template != null && template.contains("SHARE_URL")) {
                    String shareLink = shareUrl + (!TextUtils.isEmpty(customdomain) ? "/" + customdomain : "");
                    textmessage = template.replaceAll("SHARE_URL", " " + shareLink + " ");
                    textmessage = textmessage.replaceAll("SHARE_CODE", " " + referralCode + " ");
                    shareMessage = textmessage;
                } else {
                    shareMessage = socialActions.shareMessage + " " + shareUrl + (!TextUtils.isEmpty(customdomain) ? "/" + customdomain : "");
                }
                // Each pair of spaces becomes one, so "Join  u  now" becomes "Join u now"; a run
                // of three spaces leaves two.
                shareMessage = shareMessage.replaceAll("  ", " ");

                // InviteContacts and the copyclicked marker start no activity, but their message
                // is still recorded below.
                if (!packageName.equals(SdkUtils.SocialNetwork.InviteContacts.packageName) && !packageName.equals("copyclicked")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    if (channelName.equalsIgnoreCase(SdkUtils.SocialNetwork.Mail.name()) || channelName.equalsIgnoreCase(SdkUtils.SocialNetwork.GMail.name())) {
                        intent.putExtra(Intent.EXTRA_SUBJECT, socialActions.shareTitle);
                        intent.setType("message/rfc822");
                    }
                    if (channelName.equalsIgnoreCase(SdkUtils.SocialNetwork.Instagram.name())) {
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + instagramImagePath));
                    }
                    if (channelName.equalsIgnoreCase(SdkUtils.SocialNetwork.Pinterest.name())) {
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + pinterestImageFileName));
                    }
                    if (channelName.equalsIgnoreCase(SdkUtils.SocialNetwork.Twitter.name())) {
                        if (!TextUtils.isEmpty(twitterImageFileName)) {
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + twitterImageFileName));
                        }
                    }
                    if (channelName.equalsIgnoreCase(SdkUtils.SocialNetwork.WhatsApp.name())) {
                        if (!TextUtils.isEmpty(whatsappImageFileName)) {
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + whatsappImageFileName));
                        }
                    }
                    // If starting the explicit component throws, the outer catch skips the
                    // recording below.
                    context.startActivity(intent);
                }
            }
            JSONObject actionRequest = CampaignLauncher.buildSocialActionRequest(socialActionId, campaignDetails.CampaignId, campaignDetails.Shortcode, shareMessage);
            // The task is started with null arguments, so the request reaches it only through this
            // shared static field.
            SdkUtils.ShareState.pendingAction = actionRequest;
            CyveriaApiClient apiClient = new CyveriaApiClient(context);
            apiClient.executeTask(SdkUtils.ApiAction.RecordSocialActions, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
