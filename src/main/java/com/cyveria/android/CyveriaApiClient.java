/*
 * Sends user, campaign, referral and reward calls to a remote service as JSON POST bodies, and
 * turns the replies into return values and callbacks. Every call goes through postRequest. When no
 * session token is held yet, it first makes a GET to an RI endpoint, then posts with the token in
 * a header, and retries timeouts for up to three attempts. readResponse unwraps replies that
 * arrive Base64-encoded under a "message" key. The static fields userActive, sessionToken,
 * tempUserKey and campaignStatsId are shared by all instances and tasks. ApiTask runs one action
 * in doInBackground and dispatches its outcome in onPostExecute. Calls that cannot be sent are
 * queued as JSON in preferences, and the PostOldSocialActions action replays those queues.
 */
package com.cyveria.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.cyveria.wom.ShareHelper;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CyveriaApiClient {
	/**
	 * Set from handleRiStatus after every RI check. ApiTask runs location, stats and campaign work
	 * only while it is true.
	 */
	protected static boolean userActive = false;
	/**
	 * Created once per process by registerUser when empty: a random UUID with its four hyphens
	 * removed, so 32 hex characters. It serves as the user key until the server assigns one.
	 */
	protected static String tempUserKey;
	/**
	 * Holds the stats id returned by the last impression record. The next click record consumes it
	 * and clears it.
	 */
	private static String campaignStatsId;
	/**
	 * Session header value taken from an RI reply while the user is active. While null, each
	 * non-RI postRequest attempt first makes an RI call. Nothing in this class sets it back to
	 * null.
	 */
	private static String sessionToken;
	private Context context;

	public CyveriaApiClient(Context ctx) {
		context = ctx;
	}

	/**
	 * Reads the whole body line by line and appends "\n" after every line, so non-empty text
	 * always ends with a newline. With encodeMessages on, the text is parsed as a JSON object, or
	 * for getusercampaigns URLs as an array whose first element is that object. A non-empty
	 * "message" is Base64-decoded as UTF-8 and returned in place of the body. A null response
	 * gives "". Any exception, such as a non-JSON body, is printed and the text read so far is
	 * returned.
	 */
	private static String readResponse(HttpResponse response, String url) {
		String result = "";
		if (response != null) {
			try {
				InputStream in = response.getEntity().getContent();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				StringBuilder str = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					str.append(line + "\n");
				}
				in.close();

				result = str.toString();
				// A reply without a "message" key, or with an empty one, falls through and the
				// undecoded text is returned.
				if (SdkUtils.encodeMessages && !TextUtils.isEmpty(result)) {
					JSONObject reply = null;
					if (url.indexOf("getusercampaigns") == -1) {
						reply = new JSONObject(result);
					} else {
						reply = new JSONArray(result).getJSONObject(0);
					}
					if (reply != null && reply.has("message")
							&& !TextUtils.isEmpty(reply.getString("message"))) {
						byte[] decoded = Base64.decode(reply.getString("message"), Base64.DEFAULT);
						return new String(decoded, "UTF-8");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Starting body for most requests. apikey and userkey are added only when both are known, so
	 * callers can test isNull("userkey") to detect a missing identity; isNull is also true for an
	 * absent key.
	 */
	private static JSONObject baseParams() {
		JSONObject jsonData = new JSONObject();
		try {
			if (UserSession.getApiKey() != null
					&& UserSession.getUserKey() != null) {
				jsonData.put("apikey", UserSession.getApiKey());
				jsonData.put("userkey", UserSession.getUserKey());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonData;
	}

	/**
	 * Parses the saved "remindlatercampaigndetails" string. Entries are separated by ';', fields
	 * by '&', and the first field is a campaign id. Ids above zero are collected as strings, for
	 * example "12&a;0&b;7&c" gives ["12","7"]. Returns null when nothing is saved or when any
	 * first field is not an integer, because parseInt then throws and the whole list is dropped.
	 */
	private JSONArray getRemindLaterCampaigns() {
		JSONArray resultArray = new JSONArray();
		try {
			UserPrefs pref = new UserPrefs(context);
			String savedRemindList = pref
					.getString("remindlatercampaigndetails");
			if (savedRemindList != null) {
				String[] reminderList = savedRemindList.split(";");
				for (int i = 0; i < reminderList.length; i++) {
					String[] campaignReminder = reminderList[i].split("&");
					if (campaignReminder[0] != null
							&& Integer.parseInt(campaignReminder[0]) > 0) {
						resultArray.put(campaignReminder[0]);
					}
				}
				return resultArray;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts the campaign id to getuserpoints, URL-decodes the whole reply and then extracts its
	 * message. Returns null when the reply is empty or any step throws. onPostExecute URL-decodes
	 * the result a second time.
	 */
	protected final String getUserPoints(String campaignId) {
		String userPoints = null;
		JSONObject jsonData = baseParams();

		try {
			jsonData.put("campaignid", campaignId);

			String response = postRequest(SdkUtils.baseUrl + "/getuserpoints", jsonData);
			response = CampaignUtils.urlDecode(response);
			if (!TextUtils.isEmpty(response)) {
				userPoints = new CampaignManager(context).getMessageFromJson(response);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return userPoints;
	}

	/**
	 * Sends a conversion event only when the network is up and both identity keys are present. A
	 * non-empty reply that handleSuccessResponse accepts is returned. A rejected reply gives null
	 * and is not queued. An empty reply counts as a network failure. On failure, a reward claim is
	 * stored as the single pending "claimoninstall" entry, and any other event joins the
	 * conversion queue that PostOldSocialActions replays. Exceptions are swallowed and give null.
	 */
	protected final String saveConversionEvent(String eventName,
			String transactionValue, String transactionUnit,
			String extraInfo, boolean isRewardClaimed) {
		String response = null;
		try {
			JSONObject jsonData = baseParams();
			jsonData.put("eventName", eventName);
			jsonData.put("transactionValue", transactionValue);
			jsonData.put("transactionUnit", CampaignUtils.urlEncode(transactionUnit));
			jsonData.put("extrainfo", CampaignUtils.urlEncode(extraInfo));
			// Millisecond timestamp of when the event was built, so a replayed event still carries
			// its original time.
			jsonData.put("tskey", System.currentTimeMillis());

			boolean networkFailure = false;
            try {
                // An Install event whose transactionValue is "onlyref" also gets the onlyref flag,
                // while the value itself stays in the body.
                if (eventName != null
                        && eventName.equals(SdkUtils.ConversionEvent.Install.toString())) {
                    if (transactionValue != null
                            && transactionValue.equalsIgnoreCase("onlyref")) {
                        jsonData.put("onlyref", "1");
                    }
                }
            } catch (Exception e) {
            }

			if (!SdkUtils.isNetworkAvailable(context)) {
				networkFailure = true;
			}
			if (jsonData.isNull("userkey") || jsonData.isNull("apikey")) {
				networkFailure = true;
			}

			if (!networkFailure) {
				String result = postRequest(
						SdkUtils.baseUrl + "/saveconversionevent", jsonData);
				if (!TextUtils.isEmpty(result)) {
					boolean responseStatus = new CampaignManager(context)
							.handleSuccessResponse(result, false);
					if (responseStatus) {
						response =result;
					}
				} else {
					networkFailure = true;
				}
			}

			if (networkFailure) {
				if (isRewardClaimed) {
					// The email travels with the stored claim; onPostExecute for GetUserCampaigns
					// restores it into the session before the claim is retried.
					jsonData.put("useremail", UserSession.emailId);
					UserPrefs prefs = new UserPrefs(context);
					prefs.putString("claimoninstall", jsonData.toString());
				} else {
					CampaignUtils.saveConversionInfo(jsonData, context);
				}
			}
		} catch (Exception e) {
		}

		return response;
	}

	/**
	 * Returns the reply text for a 200 or 401 status, the RI reply text for RI URLs, and null
	 * otherwise. Every attempt builds a fresh client with 20 s connect and read timeouts. postdata
	 * is used only for non-RI URLs, so checkSession can pass null. If the RI check leaves the user
	 * inactive, no POST is sent and statusCode stays 0. The attempt then counts as failed, so an
	 * inactive user costs three RI GETs and a null result.
	 */
	protected final String postRequest(String url, JSONObject postdata) {
		HttpClient client = null;
		HttpResponse httpResponse = null;
		StringEntity httpentity = null;
		HttpPost httppost = null;
		HttpGet get = null;
		String result = null;
		int retry_count = 0;
		int statusCode = 0;

		boolean logTimeouts = false;

		// Plain substring tests, so "getuser" also matches getuserpoints, getuserdata,
		// getusercoupons and getuserrewards.
		if (url.indexOf("RI") != -1 || url.indexOf("getuser") != -1 || url.indexOf("getcampaign") != -1) {
			logTimeouts = true;
		}

		// Up to three attempts: timeouts and EOF are retried, other errors give up
		while (true) {
			// Counts attempts, not retries: the third failed attempt returns null through the
			// checks in the catch blocks or at the bottom of the loop.
			retry_count++;
			try {
				client = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 20000);
				HttpConnectionParams.setSoTimeout(client.getParams(), 20000);

				// Calls aimed at the RI host go straight to the GET branch below; every other call
				// needs a session token first.
				if (!url.contains(SdkUtils.riUrl)) {
					// With encoding on, the real body is Base64-wrapped as {"message": ...}, which
					// mirrors the unwrapping in readResponse.
					if (SdkUtils.encodeMessages) {
						final JSONObject obj = new JSONObject();
						obj.put("message",
								Base64.encodeToString(postdata.toString().getBytes("UTF-8"), Base64.DEFAULT));
						httpentity = new StringEntity(obj.toString(), "utf-8");
					} else {
						httpentity = new StringEntity(postdata.toString(), "utf-8");
					}

					// Opens the session lazily. A missing session header leaves the token null, so
					// the next call checks again.
					if (sessionToken == null) {
						get = new HttpGet(SdkUtils.riUrl + "/RI/" + UserSession.getApiKey());
						httpResponse = client.execute(get);
						String riStatus = readResponse(httpResponse, url);
						userActive = new CampaignManager(context).handleRiStatus(riStatus);
						if (userActive) {
							sessionToken = httpResponse.containsHeader(SdkUtils.sessionHeader)
									? httpResponse.getFirstHeader(SdkUtils.sessionHeader).getValue() : null;
						}
					}

					// An empty or missing token skips the POST. httpResponse then still holds the
					// RI reply, whose statusCode of 0 is not returned below.
					if (!TextUtils.isEmpty(sessionToken)) {
						httppost = new HttpPost(url);
						httppost.addHeader(SdkUtils.sessionHeader, sessionToken);
						httpentity.setContentType(new BasicHeader("Content-Type", "application/json"));
						httppost.setEntity(httpentity);
						httpResponse = client.execute(httppost);
						statusCode = httpResponse.getStatusLine().getStatusCode();
					}
				} else {
					get = new HttpGet(url);
					httpResponse = client.execute(get);
					// The RI reply is returned whatever its status, after updating userActive and,
					// for an active user, the token.
					try {
						result = readResponse(httpResponse, url);
						userActive = new CampaignManager(context).handleRiStatus(result);
						if (userActive) {
							sessionToken = httpResponse.containsHeader(SdkUtils.sessionHeader)
									? httpResponse.getFirstHeader(SdkUtils.sessionHeader).getValue() : null;
						}
						return result;
					} catch (Exception e) {
					}
				}
				if (httpResponse != null) {
					result = readResponse(httpResponse, url);
					// A 401 reply is handed back like a 200; every other status retries the loop
					// until three attempts have been made.
					if (statusCode == 401 || statusCode == 200) {
						return result;
					}
				}
			} catch (MalformedURLException ex) {
				break;
			} catch (ConnectTimeoutException e) {
				if (logTimeouts) {
					SdkUtils.log("CyveriaSDK",
							"Network connection Timedout");
				}
				if (retry_count < 3) {
					continue;
				} else {
					return null;
				}
			} catch (SocketTimeoutException e) {
					if (logTimeouts) {
						SdkUtils.log("CyveriaSDK",
								"Socket connection Timedout");
					}
				if (retry_count < 3) {
					continue;
				} else {
					return null;
				}
			} catch (EOFException ex) {
				// retried like a timeout, without logging
			} catch (IOException ex) {
				// Any other I/O failure ends the loop at once and gives null.
				if (logTimeouts) {
					SdkUtils.log("CyveriaSDK",
							"Connection Timedout");
				}
				break;
			} catch (OutOfMemoryError ex) {
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

			// Reached after a non-returning status or an EOF. It stops after the third attempt.
			if (retry_count >= 3) {
				return null;
			}
		}

		return null;
	}

	/**
	 * Sends the profile held in UserSession and returns "true" or "false". With cacheUserInfo set,
	 * a body identical to the last successful one is not re-sent and counts as success. A network
	 * failure, missing identity keys or an empty reply queues the body through saveUserInfo for
	 * PostOldSocialActions, and the call returns "false".
	 */
	protected final String updateAppUserInfo(boolean cacheUserInfo,
			String phone, String pushId) {
		boolean status = false;
		JSONObject jsonData = baseParams();
		try {
			UserPrefs prefs = new UserPrefs(context);
			jsonData.put("EmailId", UserSession.emailId);
			jsonData.put("AppUserName", CampaignUtils.urlEncode(UserSession.appUserName));
			jsonData.put("ProfileImage", UserSession.profileImage);
			jsonData.put("UserIdInstore", UserSession.userIdInStore);
			jsonData.put("city", UserSession.city);
			jsonData.put("state", UserSession.state);
			jsonData.put("country", UserSession.country);

			// The owner-set existing-user flag is sent only once: the marker pref is written as
			// the flag is added, and later bodies omit it. The queued body keeps the flag if this
			// send fails.
			if (CyveriaAPI.UserDetails.isUserExistsSetByOwner) {
				String oldRecord = prefs.getString("isexistinguserbyuser");
				if (oldRecord == null) {
					jsonData.put("isExistingUser",
							String.valueOf(CyveriaAPI.UserDetails.userAlreadyExists));
					prefs.putString("isexistinguserbyuser", "true");
				}
			}

			jsonData.put("Phone", phone);
			if (pushId != null) {
				prefs.putString("pushid", pushId);
			}

			jsonData.put("pushDeviceToken",
					pushId == null ? prefs.getString("pushid") : pushId);
			boolean networkFailure = false;
			if (!SdkUtils.isNetworkAvailable(context)) {
				networkFailure = true;
			}
			String oldRecord = null;
			if (jsonData.isNull("userkey") || jsonData.isNull("apikey")) {
				networkFailure = true;
			}
			if (!networkFailure) {

				oldRecord = prefs.getString("saveuserdetails");
				if (cacheUserInfo && oldRecord != null
						&& oldRecord.equals(jsonData.toString())) {
					status = true;
				} else {
					String response = postRequest(SdkUtils.baseUrl
							+ "/updateappuserinfo", jsonData);
					if (!TextUtils.isEmpty(response)) {
						status = new CampaignManager(context)
								.handleSuccessResponse(response, false);
						if (cacheUserInfo && status) {
							prefs.putString("saveuserdetails",
									jsonData.toString());
						}
						if (status) {
							prefs.putString("pushid", null);
						}
					} else {
						networkFailure = true;
					}
				}
			}

			if (networkFailure) {
				CampaignUtils.saveUserInfo(jsonData, context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Boolean.toString(status);
	}

	/**
	 * Starts an ApiTask with no redeem listener. params goes to doInBackground, and many actions
	 * index into it, so they need the expected number of entries.
	 */
	public final void executeTask(SdkUtils.ApiAction action, String[] params) {
		new ApiTask(action, null).execute(params);
	}

	/**
	 * One task per action. The fields carry results that are not the returned string (couponlist,
	 * rewardResponse, userRewardDetails, conversionReplies) from doInBackground to onPostExecute.
	 * eventType keeps the event name of a SaveConversionEvent.
	 */
	final class ApiTask extends AsyncTask<String, Void, String> {
		SdkUtils.ApiAction action;
		RedeemListner redeemListner;
		ArrayList<String> conversionReplies;
		UserRewardDetails userRewardDetails;
		JSONObject rewardResponse;
		List<CouponDetails> couponlist;
		String eventType;

		ApiTask(SdkUtils.ApiAction action, RedeemListner listner) {
			this.action = action;
			redeemListner = listner;
		}

		/**
		 * Tests the action against each branch in turn. Branches that return end the task; the
		 * rest fall through to the final null. Any exception is printed and null is returned.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				// syncRunning marks a user and campaign sync in progress. It is cleared here when
				// the RI check finds no active user, and otherwise in onPostExecute.
				if (action.equals(SdkUtils.ApiAction.GetUser)) {
					CampaignManager.syncRunning = true;
					if(checkSession()){
						return registerUser();
					}else{
						CampaignManager.syncRunning = false;
						SdkUtils.log("CyveriaSDK",
								"you have no active campaigns at this moment.");
					}
				}

				if (action.equals(SdkUtils.ApiAction.GetUserCampaigns) ) {
					CampaignManager.syncRunning = true;
					// Before any token exists, the RI check decides. After that the last known
					// userActive is reused without a network call.
					if(sessionToken == null ? checkSession() : userActive){
						return getCampaigns();
					}
				}

				if (action.equals(SdkUtils.ApiAction.UpdateUserLocationInfo)
						&& userActive) {
					updateUserLocationInfo();
				}

				if (action.equals(SdkUtils.ApiAction.RecordAppUserStats) && userActive) {
					// In light mode stats are sent on every request. Otherwise they are sent at
					// most once per msPerDay since "lastruntime"; the default of -1 makes the
					// first run send.
					if (SdkUtils.lightMode) {
						recordAppUserStats();
					} else {
						UserPrefs pref = new UserPrefs(context);
						long lasttime = pref.preferences.getLong("lastruntime",
								-1);
						if (System.currentTimeMillis() - lasttime > SdkUtils.msPerDay) {
							recordAppUserStats();
						}
					}
				}

				if (action.equals(SdkUtils.ApiAction.RecordImpressionsClicks)) {
					// Expects campaign id, impression flag and click flag as strings.
					recordImpressionsClicks(params[0], params[1], params[2]);
				}

				if (action.equals(SdkUtils.ApiAction.UpdateAppUserInfo)) {
					return updateAppUserInfo(true, params[0], params[1]);
				}

				if (action.equals(SdkUtils.ApiAction.RecordSocialActions)
						&& SdkUtils.ShareState.pendingAction != null) {
					// Offline, the pending action is queued and the task returns null, so
					// onPostExecute leaves pendingAction in place.
					if (SdkUtils.isNetworkAvailable(context)) {
						return postRequest(SdkUtils.baseUrl
								+ "/recordsocialactions", SdkUtils.ShareState.pendingAction);
					} else {
						CampaignUtils.saveOldSocialActions(SdkUtils.ShareState.pendingAction,
								context);
					}
				}

				// The email is pushed first, without the cache check, so the server has it before
				// the reward claim is recorded.
				if (action.equals(SdkUtils.ApiAction.ClaimRewardOnInstall)) {
					if (!TextUtils.isEmpty(UserSession.emailId))
						updateAppUserInfo(false, null, null);
					return saveConversionEvent(params[0], null, null, null,
							true);
				}

				if (action.equals(SdkUtils.ApiAction.GetUserPoints)) {
					return getUserPoints(params[0]);
				}

				if (action.equals(SdkUtils.ApiAction.SetCustomurl)) {
					return setCustomUrl(params[0]);
				}

				if (action.equals(SdkUtils.ApiAction.SaveConversionEvent)) {
					eventType = params[0];
					return saveConversionEvent(params[0], params[1], params[2],
							params[3], false);
				}

				if (action.equals(SdkUtils.ApiAction.ClaimReferrerReward)) {
					return getShowFriendsData();
				}
				if (action.equals(SdkUtils.ApiAction.GetUserData)) {
					userRewardDetails = getUserData(params[0]);
				}
				if (action.equals(SdkUtils.ApiAction.UpdateRewardStatus)) {
					updateRewardStatus(params[0]);
				}
				if (action.equals(SdkUtils.ApiAction.getusercoupons)) {
					couponlist = getUserCoupons();
				}
				if (action.equals(SdkUtils.ApiAction.getUserRewardDetails)) {
					rewardResponse = getUserRewards();
				}

				if (action.equals(SdkUtils.ApiAction.GetCampaignTerms)) {
					return getCampaignTerms(params[0]);
				}

				if (action.equals(SdkUtils.ApiAction.UpdateReferrerKey)) {
					return updateReferrerKey(params[0]);
				}

				if (action.equals(SdkUtils.ApiAction.SubmitReferralCode)) {
					return submitReferralCode(params[0]);
				}

				if (action.equals(SdkUtils.ApiAction.ReedemReward)) {
					return String.valueOf(redeemRewards(params[0]));
				}

				if (action.equals(SdkUtils.ApiAction.debugregister)) {
					return debugRegister();
				}

				if (action.equals(SdkUtils.ApiAction.PostOldSocialActions)) {
					// Replays four offline queues in order: referral codes, social actions, user
					// info updates, then conversions. Each queue is a JSON array string in
					// preferences. Every entry loses its local "id" and is posted. Entries that
					// fail are written back, and the pref is cleared once all of them succeed.
					if (SdkUtils.isNetworkAvailable(context)) {
						try {
							String result = null;
							JSONArray newRefArray, newSocialArray, newUpdateArray, newConversionArray;
							newRefArray = newSocialArray = newUpdateArray = newConversionArray = null;
							JSONArray storedQueue = null;
							JSONObject jsdata = null;
							UserPrefs oldprefs = new UserPrefs(context);

							String refList = oldprefs
									.getString("queuedreferralcode");

                            // After attribution is confirmed, queued referral codes are dropped
                            // unsent.
                            if(CyveriaAPI.isAttributionConfirmed()){
                                oldprefs.putString("queuedreferralcode", null);
                                refList = null;
                            }
							if (refList != null) {
								try {
									storedQueue = new JSONArray(refList);
									newRefArray = new JSONArray();
									for (int i = 0; i < storedQueue.length(); i++) {
										jsdata = storedQueue.getJSONObject(i);
										if (jsdata.has("id")) {
											jsdata.remove("id");
										}
										// With no user key in the session, the queue is kept whole
										// even when an entry carries its own key, and a GetUser
										// task is started to obtain one.
										if (jsdata.isNull("userkey")
												&& UserSession.getUserKey() != null) {
											jsdata.put("userkey",UserSession.getUserKey());
										} else if (TextUtils.isEmpty(UserSession.getUserKey())) {
											executeTask(SdkUtils.ApiAction.GetUser, null);
											// keep the whole queue for a later run
											newRefArray = storedQueue;
											break;
										}
										if (jsdata.isNull("apikey")) {
											jsdata.put("apikey", UserSession.getApiKey());
										}

										String res = postRequest(
												SdkUtils.baseUrl
														+ "/setreferrercode",
												jsdata);
										// An empty reply means the post failed; the entry is kept
										// for the next run.
										if (res == null || res.equals("")) {
											newRefArray.put(jsdata);
											continue;
										}
										if (!TextUtils.isEmpty(res)) {
											CampaignManager mng = new CampaignManager(
													context);
											String successResult = CampaignManager
													.getSuccessFromJson(res);
											String userKey = null;
											// Only a "True" success can yield a new user key,
											// which then replaces the session key.
											if (!TextUtils
													.isEmpty(successResult)
													&& "True".equalsIgnoreCase(successResult)) {
												userKey = mng
														.saveReferrerUserKey(res);
											}

											if (!TextUtils.isEmpty(userKey)) {
												UserSession.userKey = userKey;
											}

											// For a new user, saved referrer details trigger an
											// Install "onlyref" conversion and store the referrer.
											// Listeners are then told that the code was accepted.
											// An existing user gets a false submission result.
											if (!SdkUtils
													.isExistingUser(context)) {
												boolean stored = mng
														.saveReferrerDetails(res);
												if (stored) {
													CyveriaAPI
															.saveConversionEvent(
																	SdkUtils.ConversionEvent.Install
																			.toString(),
																	"onlyref",
																	null);
													ShareHelper
															.storeReferrerDetails(
																	context,
																	UserSession.emailId);
												}

												CyveriaAPI.notifyUserInstance();
												CyveriaAPI
														.onReferralCodeSubmitted(true);
											} else {
												CyveriaAPI
														.onReferralCodeSubmitted(false);
												SdkUtils.log(
														"CyveriaSDK",
														"Existing user and App got updated");
											}
										}
									}

									if (newRefArray.length() > 0) {
										oldprefs.putString("queuedreferralcode",
												newRefArray.toString());
									} else if (newRefArray.length() == 0) {
										oldprefs.putString("queuedreferralcode",
												null);
									}
								} catch (Exception ex) {
								}
							}

							String oldActions = oldprefs
									.getString("oldsocialactions");
							if (oldActions != null) {
								try {
									storedQueue = new JSONArray(oldActions);
									newSocialArray = new JSONArray();
									// Social actions are replayed without identity repair; only
									// empty replies are kept.
									for (int i = 0; i < storedQueue.length(); i++) {
										jsdata = storedQueue.getJSONObject(i);
										if (jsdata.has("id")) {
											jsdata.remove("id");
										}
										String res = postRequest(
												SdkUtils.baseUrl
														+ "/recordsocialactions",
												jsdata);
										if (res == null || res.equals("")) {
											newSocialArray.put(jsdata);
										}
									}

									if (newSocialArray.length() > 0) {
										oldprefs.putString("oldsocialactions",
												newSocialArray.toString());
									} else if (newSocialArray.length() == 0) {
										oldprefs.putString("oldsocialactions",
												null);
									}
								} catch (Exception ex) {

								}
							}

							String oldUpdateuserinfo = oldprefs
									.getString("updateuserinfo");
							if (oldUpdateuserinfo != null) {
								try {
									storedQueue = new JSONArray(
											oldUpdateuserinfo);
									newUpdateArray = new JSONArray();
									for (int i = 0; i < storedQueue.length(); i++) {
										jsdata = storedQueue.getJSONObject(i);
										if (jsdata.has("id")) {
											jsdata.remove("id");

										}

										if (jsdata.isNull("userkey")
												&& UserSession.getUserKey() != null) {
											jsdata.put("userkey",
													UserSession.getUserKey());
										} else if (TextUtils.isEmpty(UserSession
												.getUserKey())) {
											executeTask(SdkUtils.ApiAction.GetUser, null);
											// keep the whole queue for a later run
											newUpdateArray = storedQueue;
											break;
										}

										if (jsdata.isNull("apikey")) {
											jsdata.put("apikey",
													UserSession.getApiKey());
										}

										// The last successfully sent profile, reused in this
										// variable. An entry is posted only when no profile is
										// cached or when it differs from the cached one, and a
										// success becomes the new cached profile. Non-empty but
										// rejected replies, and entries equal to the cache, leave
										// the queue.
										oldActions = oldprefs
												.getString("saveuserdetails");
										if (oldActions == null
												&& jsdata != null) {
											String res = postRequest(
													SdkUtils.baseUrl
															+ "/updateappuserinfo",
													jsdata);
											if (!TextUtils.isEmpty(res)) {
												if (new CampaignManager(context)
														.handleSuccessResponse(
																res, false)) {
													oldprefs.putString(
															"saveuserdetails",
															jsdata.toString());
												}
											} else {
												newUpdateArray.put(jsdata);
											}
										} else if (oldActions != null) {
											if (!oldActions.equals(jsdata
													.toString())) {
												String res = postRequest(
														SdkUtils.baseUrl
																+ "/updateappuserinfo",
														jsdata);
												if (!TextUtils.isEmpty(res)) {
													if (new CampaignManager(
															context)
															.handleSuccessResponse(
																	res, false)) {
														oldprefs.putString(
																"saveuserdetails",
																jsdata.toString());
													}
												} else {
													newUpdateArray.put(jsdata);
												}
											}
										}
									}

									if (newUpdateArray.length() > 0) {
										oldprefs.putString("updateuserinfo",
												newUpdateArray.toString());
									} else if (newUpdateArray.length() == 0) {
										oldprefs.putString("updateuserinfo",
												null);
									}
								} catch (Exception ex) {
								}
							}

							String oldConverinfo = oldprefs
									.getString("saveconversininfo");
							// With no queued conversions the task ends here. conversionReplies then
							// stays null, and onPostExecute has nothing to report.
							if (oldConverinfo == null) {
								return null;
							}
							try {
								storedQueue = new JSONArray(oldConverinfo);
								newConversionArray = new JSONArray();
								// Collects every non-empty conversion reply so that onPostExecute
								// can dispatch reward callbacks from them.
								conversionReplies = new ArrayList<String>();
								for (int i = 0; i < storedQueue.length(); i++) {
									jsdata = storedQueue.getJSONObject(i);
									if (jsdata.has("id")) {
										jsdata.remove("id");
									}

									if (jsdata.isNull("userkey")
											&& UserSession.getUserKey() != null) {
										jsdata.put("userkey",UserSession.getUserKey());
									} else if (TextUtils.isEmpty(UserSession.getUserKey())) {
										executeTask(SdkUtils.ApiAction.GetUser, null);
										// keep the whole queue for a later run
										newConversionArray = storedQueue;
										break;
									}

									if (jsdata.isNull("apikey")) {
										jsdata.put("apikey", UserSession.getApiKey());
									}

									result = postRequest(SdkUtils.baseUrl + "/saveconversionevent", jsdata);
									if (result == null || result.equals("")) {
										newConversionArray.put(jsdata);
									} else {
										conversionReplies.add(result);
									}
								}

								if (newConversionArray.length() > 0) {
									oldprefs.putString("saveconversininfo",
											newConversionArray.toString());
								} else if (newConversionArray.length() == 0) {
									oldprefs.putString("saveconversininfo", null);
								}
							} catch (Exception ex) {
							}
						} catch (Exception e1) {
							return null;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected final void onPostExecute(String result) {
			try {
				if (action.equals(SdkUtils.ApiAction.GetUser)) {
					// "true" from registerUser means a new user whose referrer details were saved,
					// so an Install "onlyref" conversion follows.
					if (result != null && Boolean.parseBoolean(result)) {
						CyveriaAPI.saveConversionEvent(
								SdkUtils.ConversionEvent.Install.toString(),
								"onlyref", null);
						ShareHelper.storeReferrerDetails(context,
								UserSession.emailId);
					}
					// A known user key reports a successful init and chains the campaign fetch;
					// without one, the sync ends and init is reported as failed.
					if (!TextUtils.isEmpty(UserSession.getUserKey())) {
						CyveriaAPI.notifyInit(true, new JSONObject().put(
								"userkey",  UserSession.getUserKey()));
						SdkUtils.log("CyveriaSDK",
								"getting campaigns.");
						executeTask(SdkUtils.ApiAction.GetUserCampaigns,
								new String[]{"true"});
					} else {
						CampaignManager.syncRunning = false;
						CyveriaAPI.notifyInit(false, null);
					}
					// Null ready notifications are sent only when no sync is marked running, for
					// example after the failure branch above.
					if (!CampaignManager.syncRunning) {
						CyveriaAPI.notifyGrowthHackReady(null);
						CyveriaAPI.notifyCampaignReady(null);
					}

					CyveriaAPI.notifyUserInstance();
				}

				if (action.equals(SdkUtils.ApiAction.GetUserCampaigns)) {
					if (result != null && Boolean.parseBoolean(result)) {
						CampaignManager.notifyCampaignReady();
						CampaignManager.notifySecondaryCampaignReady();
						CampaignLauncher
								.launchCampaignByName(
										AVEnums.GH.Word_of_Mouth
												.toString(), true);
					}else{
						CyveriaAPI.notifyGrowthHackReady(null);
						CyveriaAPI.notifyCampaignReady(null);
					}
					CampaignManager.syncRunning = false;
					// After campaigns are handled, the offline queues are flushed and a stored
					// install claim is retried. Its email goes back into the session and is
					// removed from the body. A claim that cannot be read is discarded.
					if (SdkUtils.isNetworkAvailable(context)) {
						executeTask(SdkUtils.ApiAction.PostOldSocialActions, null);
						try {
							UserPrefs pref = new UserPrefs(context);
							String strJson = pref.getString("claimoninstall");
							if (strJson != null) {
								JSONObject jsonData = new JSONObject(strJson);
								if (jsonData.has("useremail")) {
									UserSession.setEmailId(jsonData
											.getString("useremail"));
									jsonData.remove("useremail");
								}
								executeTask(SdkUtils.ApiAction.ClaimRewardOnInstall,
										new String[]{jsonData.getString("eventName"), null, null});
							}
						} catch (Exception exx) {
							new UserPrefs(context).putString("claimoninstall", null);
						}
					}

					CampaignLauncher.recordLocation();
				}

				if (action.equals(SdkUtils.ApiAction.UpdateAppUserInfo)) {
					if (!TextUtils.isEmpty(result) || !result.equals("networkfailure")) {
						if (Boolean.parseBoolean(result)) {
							CyveriaAPI.onUserInfoUpdated(true);
						} else {
							CyveriaAPI.onUserInfoUpdated(false);
						}
					} 
				}

				if (action.equals(SdkUtils.ApiAction.GetUserPoints)) {
					if (!TextUtils.isEmpty(result)
							&& !result.equals("null")) {
						// Decodes the already decoded points text once more before handing it to
						// the callback; the literal "null" text is suppressed above.
						result = CampaignUtils.urlDecode(result);
						CyveriaAPI.onUserPoints(result);
					}
				}

				if (action.equals(SdkUtils.ApiAction.SetCustomurl)) {
					CyveriaAPI.onCustomUrlSet(Boolean.parseBoolean(result));
				}

				if (action.equals(SdkUtils.ApiAction.SaveConversionEvent)
						|| action
								.equals(SdkUtils.ApiAction.ClaimRewardOnInstall)) {
					boolean isRewardClaimed = false;
					boolean isPending = false;
					boolean isAnythingPending = false;
					if (action
							.equals(SdkUtils.ApiAction.ClaimRewardOnInstall)) {
						// isAnythingPending is true only when no claim body is stored. With a null
						// result it selects the pending-reward message, and otherwise the
						// no-reward message.
						UserPrefs pref = new UserPrefs(context);
						String strJson = pref.getString("claimoninstall");
						if (strJson == null) {
							isAnythingPending = true;
						}
						ShareHelper.rewardClaimed = false;
					}
					if (result != null) {
						JSONObject responseJson = new JSONObject(result);
						CyveriaAPI.InvokeSaveConversionEvent(responseJson);
						// A friend reward counts only when "friend" and its "rewarddtlid" are not
						// JSON null; JSONObject.NULL equals null, which is what these tests rely
						// on.
						if (responseJson.has("friend")
								&& !responseJson.get("friend").equals(null)
								&& !responseJson.getJSONObject("friend")
										.get("rewarddtlid").equals(null)) {
							CyveriaAPI.onFriendReward(responseJson
									.getJSONObject("friend"));
							if (action
									.equals(SdkUtils.ApiAction.ClaimRewardOnInstall)) {
								CyveriaAPI.onRewardClaimed(true, SdkUtils.rewardMessage);
							}
							isPending = true;
							isRewardClaimed = true;
						} else {
							if (action.equals(SdkUtils.ApiAction.ClaimRewardOnInstall)) {
								CyveriaAPI.onRewardClaimed(false,
										SdkUtils.pendingRewardMessage);
							}
						}

						// A claim that got a reply clears the stored claim and returns early,
						// which also skips the queue flush at the end.
						if (action
								.equals(SdkUtils.ApiAction.ClaimRewardOnInstall)) {
							UserPrefs pref = new UserPrefs(context);
							pref.putString("claimoninstall", null);
							return;
						}
					} else {
						if (action
								.equals(SdkUtils.ApiAction.ClaimRewardOnInstall)) {
							if (isAnythingPending) {
								CyveriaAPI.onRewardClaimed(false,
										SdkUtils.pendingRewardMessage);
							} else {
								CyveriaAPI.onRewardClaimed(false, SdkUtils.noRewardMessage);
							}
						}
					}
					// For a Signup event while a claim is pending: a null result gives the
					// no-reward message, a friend reward gives the reward message, and any other
					// reply gives the pending message.
					if (action.equals(SdkUtils.ApiAction.SaveConversionEvent)
							&& CyveriaAPI.rewardClaimPending) {
						if (eventType.equals(SdkUtils.ConversionEvent.Signup
								.toString())) {
							String message = SdkUtils.noRewardMessage;
							if (result != null) {
								message = isPending ? SdkUtils.rewardMessage
										: SdkUtils.pendingRewardMessage;
							}
							CyveriaAPI.onRewardClaimed(isRewardClaimed, message);
						}
					}
				}

				if (action.equals(SdkUtils.ApiAction.ClaimReferrerReward)) {
					if (result != null) {
						JSONObject rewardJson = new JSONObject(result);
						CyveriaAPI.onReferrerReward(rewardJson);
					}
				}

				if (action.equals(SdkUtils.ApiAction.ReedemReward)) {
					if (redeemListner != null) {
						redeemListner.onRedeemResponse(Boolean
								.parseBoolean(result));
					}
				}

				if (action.equals(SdkUtils.ApiAction.RecordSocialActions)
						&& result != null) {
					SdkUtils.ShareState.pendingAction = null;
				}

				if (action.equals(SdkUtils.ApiAction.GetUserData)) {
					if (userRewardDetails != null) {
						// Normalises the totals for listeners: an empty or "null" total becomes
						// "0", RewardType becomes "", and PendingToRedeem becomes null when it is
						// empty, "null" or "0".
						if (TextUtils.isEmpty(userRewardDetails.TotalRewarded)
								|| userRewardDetails.TotalRewarded
										.equals("null")) {
							userRewardDetails.TotalRewarded = "0";
						}
						if (TextUtils.isEmpty(userRewardDetails.TotalPending)
								|| userRewardDetails.TotalPending.equals("null")) {
							userRewardDetails.TotalPending = "0";
						}
						if (TextUtils.isEmpty(userRewardDetails.TotalClaimed)
								|| userRewardDetails.TotalClaimed.equals("null")) {
							userRewardDetails.TotalClaimed = "0";
						}
						if (TextUtils.isEmpty(userRewardDetails.RewardType)
								|| userRewardDetails.RewardType.equals("null")) {
							userRewardDetails.RewardType = "";
						}
						if (TextUtils.isEmpty(userRewardDetails.PendingToRedeem)
								|| userRewardDetails.PendingToRedeem
										.equals("null")
								|| userRewardDetails.PendingToRedeem
										.equals("0")) {
							userRewardDetails.PendingToRedeem = null;
						}

						CyveriaAPI.onUserRewardDetails(userRewardDetails);
					} else {
						CyveriaAPI.onUserRewardDetails(null);
					}
				}

				if (action.equals(SdkUtils.ApiAction.GetCampaignTerms)) {
					// Only the "networkfailure" sentinel counts as failure; any other result,
					// including null, is reported as success.
					if (!TextUtils.isEmpty(result)
							&& result.equals("networkfailure")) {
						CyveriaAPI.onCampaignTerms(false, result);
					} else {
						CyveriaAPI.onCampaignTerms(true, result);
					}
				}

				if (action.equals(SdkUtils.ApiAction.UpdateReferrerKey)) {
					if (result != null && !TextUtils.isEmpty(result)) {
						CyveriaAPI.onReferrerKeyUpdated(true);
					} else {
						CyveriaAPI.onReferrerKeyUpdated(false);
					}
				}

				if (action.equals(SdkUtils.ApiAction.SubmitReferralCode)) {
					if (result != null && !TextUtils.isEmpty(result)) {
						CyveriaAPI.onReferralCodeSubmitted(true);
					} else {
						CyveriaAPI.onReferralCodeSubmitted(false);
					}
				}

				if (action.equals(SdkUtils.ApiAction.PostOldSocialActions)) {
					// Null when there was no conversion queue or the flush stopped early.
					if (conversionReplies == null) {
						return;
					}
					for (int i = 0; i < conversionReplies.size(); i++) {
						JSONObject responseJson = new JSONObject(conversionReplies.get(i));
						CyveriaAPI.InvokeSaveConversionEvent(responseJson);
						if (responseJson.has("friend")
								&& !responseJson.get("friend").equals(null)
								&& !responseJson.getJSONObject("friend")
										.get("rewarddtlid").equals(null)) {
							CyveriaAPI.onFriendReward(responseJson
									.getJSONObject("friend"));
						}
					}

				}
				if (action.equals(SdkUtils.ApiAction.debugregister)) {
					if (Boolean.parseBoolean(result)) {
						Log.i("CyveriaSDK",
								"your device started in debug mode.");
						Toast.makeText(context,
								"your device started in debug mode.",
								Toast.LENGTH_LONG).show();
					}
				}
				if (action.equals(SdkUtils.ApiAction.getusercoupons)) {
					CyveriaAPI.onUserCoupons(couponlist != null, couponlist);
				}

				if (action.equals(SdkUtils.ApiAction.getUserRewardDetails)) {
					CyveriaAPI.onUserRewards(rewardResponse);
				}

				// Every other action flushes the offline queues afterwards while online.
				// PostOldSocialActions is excluded because it would start itself endlessly.
				// GetUserCampaigns flushes on its own, and GetUser chains GetUserCampaigns.
				if (!action.equals(SdkUtils.ApiAction.PostOldSocialActions)  && 
						!action.equals(SdkUtils.ApiAction.GetUserCampaigns) && 
						!action.equals(SdkUtils.ApiAction.GetUser)) {
					if (SdkUtils.isNetworkAvailable(context)) {
						executeTask(SdkUtils.ApiAction.PostOldSocialActions, null);
					}
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * An impression reply with a non-empty body stores the new stats id. A click record sends that
	 * id and clears it. For example, impression "true" saves the id, and the next click "true"
	 * sends it and resets the field; a null id leaves the key out of the body.
	 */
	protected final void recordImpressionsClicks(String campaignId,
			String strImpression, String strClicks) {
		try {
			CampaignLauncher.findCampaignMapping(campaignId, false);
			
			JSONObject jsonData = baseParams();
			jsonData.put("CampaignId", campaignId);
			jsonData.put("impression", strImpression);
			if(Boolean.parseBoolean(strClicks)){
				jsonData.put("CampaignStatsId", campaignStatsId);
				campaignStatsId = null;
			}
			jsonData.put("click", strClicks);

			String response = postRequest(SdkUtils.baseUrl
					+ "/recordimpressionsclicks", jsonData);
			if (!TextUtils.isEmpty(response) && Boolean.parseBoolean(strImpression)) {
				campaignStatsId = new CampaignManager(context).getStatsIdFromJson(response);		
			}		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Goes through the RI GET branch of postRequest, so no body is needed. It also refreshes the
	 * session token when the user is active.
	 */
	protected final boolean checkSession(){
		String response = postRequest(SdkUtils.riUrl + "/RI/"
				+ UserSession.getApiKey(), null);
		userActive =  new CampaignManager(context).handleRiStatus(response);
		
		return userActive;
	}

	/**
	 * Returns null on an empty reply, and an empty details object when the request or parsing
	 * throws.
	 */
	protected final UserRewardDetails getUserData(String campaignId) {

		UserRewardDetails rewarddetails = null;

		JSONObject jsonData = baseParams();
		try {
			jsonData.put("campaignid", campaignId);
			String response = postRequest(SdkUtils.baseUrl + "/getuserdata",
					jsonData);
			if (!TextUtils.isEmpty(response)) {
				rewarddetails = new CampaignManager(context)
						.parseRewardDetails(response);
			}

		} catch (Exception e) {
			e.printStackTrace();
			rewarddetails = new UserRewardDetails();
		}

		return rewarddetails;
	}

	/**
	 * Registers the device under tempUserKey until the server assigns a key. The body holds
	 * device, location and referrer data. With existingUserJson set, its non-null fields override
	 * the body and getuseronsignup is used; otherwise getuser is used. Returns "true" only for a
	 * new user whose referrer details were saved, and "false" in every other case.
	 */
	protected final String registerUser() {
		String skipMessage = "false";
		JSONObject jsonData = new JSONObject();
		try {
			if (TextUtils.isEmpty(tempUserKey)) {
				tempUserKey = UUID.randomUUID().toString().replaceAll("-", "");
			}

			jsonData.put("apikey", UserSession.getApiKey());
			jsonData.put("userkey", tempUserKey);
			jsonData.put("deviceId", SdkUtils.getDeviceId(context));
			if (!SdkUtils.lightMode) {
				jsonData.put("TwitterHandler",
						SdkUtils.getTwitterHandle(context));
				jsonData.put("extrainfo", SdkUtils.getExtraInfo(context, true));
			}
			jsonData.put("DeviceModel", SdkUtils.getDeviceModel());
			jsonData.put("OSVersion", SdkUtils.getOsVersion());
			jsonData.put("DeviceOSName", SdkUtils.getOsName());
			jsonData.put("UserAgent", SdkUtils.getUserAgent());

			if (SdkUtils
					.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")
					|| SdkUtils
							.hasPermission(
									context,
									"android.permission.ACCESS_COARSE_LOCATION")) {
				// The address is resolved before the location fields below read it from
				// UserSession.
				LocationHelper locHelper = new LocationHelper(context);
				locHelper.resolveAddress(null);
			}
			jsonData.put("address", UserSession.address);
			jsonData.put("city", UserSession.city);
			jsonData.put("state", UserSession.state);
			jsonData.put("country", UserSession.country);
			jsonData.put("street", UserSession.street);

			if (SdkUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
				jsonData.put("hrdId", SdkUtils.getHardwareId(context));
				jsonData.put("Phone", SdkUtils.getPhoneNumber(context));
			}

			// A click id set on the API takes precedence over the stored referrer key.
			if (TextUtils.isEmpty(CyveriaAPI.avclkID)) {
				jsonData.put("ReferrerKey", UserSession.referrerKey);
			} else {
				jsonData.put("ReferrerKey", CyveriaAPI.avclkID);
			}

			String response = null;
			if (SdkUtils.existingUserJson != null) {
				JSONObject existingUserDetails = SdkUtils.existingUserJson;
				if (existingUserDetails.has("emailid")
						&& !existingUserDetails.isNull("emailid")) {
					jsonData.put("EmailId",
							existingUserDetails.getString("emailid"));
				}

				if (existingUserDetails.has("isexistinguser")
						&& !existingUserDetails.isNull("isexistinguser")) {
					jsonData.put("isExistingUser",
							existingUserDetails.getString("isexistinguser"));
				}

				if (existingUserDetails.has("referrercode")
						&& !existingUserDetails.isNull("referrercode")) {
					jsonData.put("ReferrerCode",
							existingUserDetails.getString("referrercode"));
				}

				if (existingUserDetails.has("city")
						&& !existingUserDetails.isNull("city")) {
					jsonData.put("city", existingUserDetails.getString("city"));
				}

				if (existingUserDetails.has("state")
						&& !existingUserDetails.isNull("state")) {
					jsonData.put("state",
							existingUserDetails.getString("state"));
				}

				if (existingUserDetails.has("country")
						&& !existingUserDetails.isNull("country")) {
					jsonData.put("country",
							existingUserDetails.getString("country"));
				}

				response = postRequest(
						SdkUtils.baseUrl + "/getuseronsignup", jsonData);
			} else {
				jsonData.put("EmailId", SdkUtils.getEmailId(context));
				jsonData.put("isExistingUser",
						String.valueOf(SdkUtils.isExistingUser(context)));

				response = postRequest(SdkUtils.baseUrl + "/getuser", jsonData);
			}

			if (!TextUtils.isEmpty(response)) {
				CampaignManager mng = new CampaignManager(context);
				// The session key is replaced by whatever saveReferrerUserKey extracts from the
				// reply.
				UserSession.userKey = mng.saveReferrerUserKey(response);
				if (!SdkUtils.isExistingUser(context)) {
					boolean status = mng.saveReferrerDetails(response);
					skipMessage = String.valueOf(status);
				} else {
					SdkUtils.log("CyveriaSDK",
							"Existing user and App got updated");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return skipMessage;
	}
	
	/**
	 * Returns "true" only when the server accepts the tag. The new link is then written both to
	 * the in-memory campaign details and to preferences.
	 */
	protected final String setCustomUrl(String customtag) {
		String responseMessage = "false";
		JSONObject jsonData = baseParams();

		try {
			jsonData.put("customUrlTag", customtag);

			String response = postRequest(SdkUtils.baseUrl + "/setcustomurl",
					jsonData);
			if (!TextUtils.isEmpty(response)) {
				boolean status = new CampaignManager(context)
						.handleSuccessResponse(response, false);
				if (status) {
					CampaignDetails details = CampaignLauncher.CampaignStore.womDetails;
					details.UserCustomLink = customtag;
					CampaignLauncher.CampaignStore.womDetails = details;
					new UserPrefs(context).putString("appcustomshareurl",
							customtag);
					responseMessage = "true";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseMessage;
	}

	protected final void updateUserLocationInfo() {
		JSONObject jsonData = baseParams();

		try {

			jsonData.put("address", UserSession.address);
			jsonData.put("city", UserSession.city);
			jsonData.put("state", UserSession.state);
			jsonData.put("country", UserSession.country);
			jsonData.put("street", UserSession.street);

			String response = postRequest(SdkUtils.baseUrl
					+ "/updateuserlocationinfo", jsonData);
			if (!TextUtils.isEmpty(response)) {
				new CampaignManager(context).handleSuccessResponse(response, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the "rewards" array taken from the given JSON. It always returns a new empty details
	 * object, whatever the reply.
	 */
	protected final UserRewardDetails updateRewardStatus(String rewardjson) {
		JSONObject jsonData = baseParams();

		try {
			JSONObject rewardobj = new JSONObject(rewardjson);
			jsonData.put("rewards", rewardobj.getJSONArray("rewards"));
			postRequest(SdkUtils.baseUrl + "/updaterewardstate", jsonData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		UserRewardDetails details = new UserRewardDetails();
		return details;
	}

	@SuppressLint("SimpleDateFormat")
	protected final void recordAppUserStats() {
		JSONObject jsonData = baseParams();

		try {
			// Timestamp in UTC with an abbreviated month name, such as year-Mon-day
			// hours:minutes:seconds.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MMM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			String currentDate = dateFormat.format(new Date());

			jsonData.put("devicename", SdkUtils.getDeviceModel());
			jsonData.put("osversion", SdkUtils.getOsVersion());
			jsonData.put("applicationversion",
					SdkUtils.getAppVersion(context));
			jsonData.put("address", UserSession.address);
			jsonData.put("city", UserSession.city);
			jsonData.put("state", UserSession.state);
			jsonData.put("country", UserSession.country);
			jsonData.put("devicewidth", SdkUtils.getScreenWidth(context));
			jsonData.put("deviceheight", SdkUtils.getScreenHeight(context));
			jsonData.put("networktype", SdkUtils.getNetworkType(context));
			jsonData.put("recordeddatetime", currentDate);
			jsonData.put("maskedipaddress", SdkUtils.getMaskedIpAddress());
			jsonData.put("sdkversion", SdkUtils.sdkVersion);
			UserPrefs pref = new UserPrefs(context);
			String adverId = pref.getString("adverid");
			// The advertising id is looked up and sent only until one has been stored; after that
			// it is left out of the body.
			if (adverId == null) {
				adverId = SdkUtils.getAdvertisingId(context);
				jsonData.put("advid", adverId);
			}

			if(SdkUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")){
				jsonData.put("hrdid", SdkUtils.getHardwareId(context));
				jsonData.put("phone", SdkUtils.getPhoneNumber(context));
			}

			postRequest(SdkUtils.baseUrl
					+ "/recordappuserstats", jsonData);
			// Stored once postRequest returns, whatever it returned, so the daily gate in ApiTask
			// also counts attempts that got no reply.
			pref.putString("adverid", adverId);
			long currenttime = System.currentTimeMillis();
			pref.editor.putLong("lastruntime", currenttime);
			pref.editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks getuserdata without friends and returns the raw reply only when "userpoints" is not
	 * JSON null. A missing key throws and gives null.
	 */
	protected final String getShowFriendsData() {
		JSONObject jsonData = baseParams();
		JSONObject responseJson = null;

		try {
			jsonData.put("showfriends", "false");

			String response = postRequest(SdkUtils.baseUrl + "/getuserdata",
					jsonData);
			if (!TextUtils.isEmpty(response)) {
				responseJson = new JSONObject(response);
				if (!responseJson.get("userpoints").equals(null)) {
					return response;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the "networkfailure" sentinel for an empty reply. Otherwise it returns the
	 * URL-decoded message, or null when the message is empty or "null".
	 */
	protected final String getCampaignTerms(String campaignid) {
		String response = null;
		JSONObject jsonData = baseParams();
		try {
			jsonData.put("campaignid", campaignid);
			response = postRequest(SdkUtils.baseUrl + "/campaignterms",
					jsonData);
			if (TextUtils.isEmpty(response)) {
				return "networkfailure";
			}
			response = new CampaignManager(context).getMessageFromJson(response);
			if (!TextUtils.isEmpty(response) && !response.equals("null")) {
				response = CampaignUtils.urlDecode(response);
			} else {
				response = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		}
		return response;
	}

	protected final String debugRegister() {
		String response = "false";
		JSONObject jsonData = baseParams();
		try {

			jsonData.put("deviceId", SdkUtils.getDeviceId(context));
			String result = postRequest(SdkUtils.baseUrl + "/debugregister",
					jsonData);
			if (!TextUtils.isEmpty(result)) {
				boolean status = new CampaignManager(context).handleSuccessResponse(
						result, false);
				response = String.valueOf(status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Works only for users not yet marked as existing or referred. A result that is neither empty
	 * nor "null" marks the user as referred, starts the install reward claim and returns the
	 * decoded result. Failures are not queued and give null.
	 */
	protected final String updateReferrerKey(String referrerKey) {
		String response = null;
		try {
			JSONObject jsonData = baseParams();
			jsonData.put("ReferrerKey", referrerKey);

			boolean networkFailure = false;
			if (!SdkUtils.isNetworkAvailable(context)) {
				networkFailure = true;
			}
			if (jsonData.isNull("userkey") || jsonData.isNull("apikey")) {
				networkFailure = true;
			}

			UserPrefs prefs = new UserPrefs(CampaignLauncher.appContext);
			if (!prefs.getBoolean("isexistinguser")
					&& !prefs.getBoolean("isreferrereduser")) {
				if (!networkFailure) {
					String result = postRequest(SdkUtils.baseUrl
							+ "/setclickid", jsonData);
					if (!TextUtils.isEmpty(result)) {
						CampaignManager mng = new CampaignManager(context);
						String clickResult = CampaignManager
								.getResultFromJson(result);
						if (!TextUtils.isEmpty(clickResult)
								&& !clickResult.equals("null")) {
							mng.saveReferrerUserKey(result);
							prefs.putBoolean("isreferrereduser", true);
							ShareHelper.claimInstallReward(context);
							response = CampaignUtils.urlDecode(clickResult);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Submits a referral code only while attribution is neither disabled nor confirmed. A network
	 * failure, missing keys or an empty reply queues the body for PostOldSocialActions. Returns
	 * "true" or "false" for a new user, depending on whether referrer details were saved, and null
	 * otherwise.
	 */
	protected final String submitReferralCode(String code) {
		String response = null;
		try {
			JSONObject jsonData = baseParams();
			jsonData.put("ReferrerCode", code);
			jsonData.put("UserAgent", SdkUtils.getUserAgent());

			boolean networkFailure = false;
			if (!SdkUtils.isNetworkAvailable(context)) {
				networkFailure = true;
			}
			if (jsonData.isNull("userkey") || jsonData.isNull("apikey")) {
				networkFailure = true;
			}

			new UserPrefs(CampaignLauncher.appContext);

			// Attribution setting "0" disables referral codes
			if( ((TextUtils.isEmpty(CyveriaAPI.getAttributionSetting()) || 
						!CyveriaAPI.getAttributionSetting().equals("0")) && !CyveriaAPI.isAttributionConfirmed()) ){
			
			
				if (!networkFailure) {
					String result = postRequest(SdkUtils.baseUrl
							+ "/setreferrercode", jsonData);
					if (!TextUtils.isEmpty(result)) {
						CampaignManager mng = new CampaignManager(context);
						String successResult = CampaignManager
								.getSuccessFromJson(result);
						String userKey = null;
						if (!TextUtils.isEmpty(successResult)
								&& "True".equalsIgnoreCase(successResult)) {
							userKey = mng.saveReferrerUserKey(result);
						}

						if (!TextUtils.isEmpty(userKey)) {
							UserSession.userKey = userKey;
						}

						if (!SdkUtils.isExistingUser(context)) {
							boolean status = mng.saveReferrerDetails(result);
							response = String.valueOf(status);
						} else {
							SdkUtils.log("CyveriaSDK",
									"Existing user and App got updated");
						}
					} else {
						networkFailure = true;
					}
				}

				if (networkFailure) {
					CampaignUtils.queueReferralCode(jsonData, context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Returns null on an empty reply and an empty list on an exception; onPostExecute reports
	 * success as a non-null list.
	 */
	protected final List<CouponDetails> getUserCoupons() {
		List<CouponDetails> coupons = null;
		JSONObject jsonData = baseParams();

		try {
			String response = postRequest(SdkUtils.baseUrl
					+ "/getusercoupons", jsonData);
			if (!TextUtils.isEmpty(response)) {
				coupons = new CampaignManager(context).parseCoupons(response);
			}
		} catch (Exception e) {
			coupons = new ArrayList<CouponDetails>();
		}

		return coupons;
	}

	protected final JSONObject getUserRewards() {
		JSONObject reward = null;

		JSONObject jsonData = baseParams();

		try {
			String response = postRequest(SdkUtils.baseUrl + "/getuserrewards",
					jsonData);
			if (!TextUtils.isEmpty(response)) {
				reward = new CampaignManager(context)
						.validateRewardsJson(response);
			}
		} catch (Exception e) {
		}

		return reward;
	}

	/**
	 * Sends the "rewards" array from the given JSON and returns whether the server accepted the
	 * redemption; a parse error gives false.
	 */
	protected final boolean redeemRewards(String rewardjson) {
		boolean redeemreward = false;
		JSONObject jsonData = baseParams();
		try {
			JSONObject rewardobj = new JSONObject(rewardjson);
			jsonData.put("rewards", rewardobj.getJSONArray("rewards"));
			String response = postRequest(SdkUtils.baseUrl + "/redeemrewards",
					jsonData);
			if (!TextUtils.isEmpty(response)) {
				redeemreward = new CampaignManager(context)
						.handleSuccessResponse(response, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return redeemreward;
	}

	/**
	 * Sends the current campaign list and the remind-later ids to the campaign host. Any non-empty
	 * reply marks campaign details as ready before processing. The result is "true" or "false"
	 * from processCurrentCampaigns, or "false" when there is no reply.
	 */
	protected final String getCampaigns() {
		String responseMessage = "false";
		try {
			JSONObject jsonData = baseParams();
			if (UserSession.currentCampaigns != null) {
				try {
					jsonData.put("currentcampaigns", new JSONArray(
							UserSession.currentCampaigns));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A null list from getRemindLaterCampaigns makes put remove the key, so the body then
			// omits it.
			jsonData.put("remindlatercampaigns", getRemindLaterCampaigns());

			String response = postRequest(SdkUtils.campaignUrl
					+ "/getcampaign", jsonData);

			if (!TextUtils.isEmpty(response)) {
				new UserPrefs(context).putBoolean("iscampaigndetailsready",
						true);
				boolean status = new CampaignManager(context)
						.processCurrentCampaigns(response);
				responseMessage = String.valueOf(status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseMessage;
	}
}
