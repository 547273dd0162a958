/*
 * Three helpers each build a small JSON body, POST it to a path on Common.getServerUrl() with
 * Common.getHeaders(), and queue it on the shared Volley queue held by Common. Results arrive only
 * through Volley's callbacks. Reporting closes the caller's progress dialog and then either thanks
 * the user or offers to share the reported post through Messenger. Reviewing shows the server's
 * reply message, and subscribing tells an optional callback. Every failure logs the Volley error
 * and shows a connection-error toast, and none of the helpers returns a value or sets a retry
 * policy.
 */
package com.melterio.app.AsyncTasks;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melterio.app.Common;
import com.melterio.app.R;
import com.melterio.app.Utils.Boast;
import com.melterio.app.Utils.ShareUtils;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MiscellaneousTasks {

    /**
     * The caller must already be showing dialog, because both callbacks dismiss it. A null
     * post_url only thanks the user. Any other value opens a two-choice dialog that can share
     * post_url through Messenger.
     */
    public static void reportItem(final Context context, String reportUrl, int item_id, final SweetAlertDialog dialog, int type, final String post_url) {

        String tag_json_obj = "Report";
        JSONObject jsonObject = new JSONObject();
        try {
            // put returns the same object, so the chain fills both keys. A JSONException is only
            // printed, and the request is still sent with whatever keys were set.
            jsonObject.put("item_id", item_id).put("sub_type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Common.getServerUrl() + reportUrl,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Reporting", response.toString());
                // Dismissed first, so the progress dialog closes before any toast or follow-up
                // dialog appears.
                dialog.dismissWithAnimation();


                if (post_url == null) {
                    Boast.makeText(context, "Thanks for reporting.", Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
                    builderSingle.setIcon(R.drawable.ic_messenger);
                    builderSingle.setTitle("Content was reported. Want extra help?");
                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
                    arrayAdapter.add("Ask friends to help!");
                    arrayAdapter.add("Nah, leave it!");

                    // which is the adapter position, so it follows the order of the two add calls
                    // above.
                    builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Position 0 is "Ask friends to help!". It shares the
                            // invite_help_bullying text together with post_url.
                            if (which == 0) {
                                ShareUtils.shareTextToMessenger(context.getString(R.string.invite_help_bullying),context,post_url);
                            }else {
                                // Here dialog is the list dialog passed to onClick, which hides
                                // the outer SweetAlertDialog parameter. That one was already
                                // dismissed above.
                                dialog.dismiss();
                            }
                        }
                    });
                    builderSingle.create();
                    builderSingle.show();
                    // The analytics event is sent as soon as the help dialog is shown, whichever
                    // option the user later picks.
                    Common.getGATracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Growth Hack")
                            .setAction("Bullying Help")
                            .build());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Report", "Error: " + error.getMessage() + error.toString());
                // The progress dialog also closes on failure, so the caller never has to clean it
                // up itself.
                dialog.dismissWithAnimation();
                Boast.makeText(context, "Connection error. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }) {
            /**
             * Passing some request headers * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Common.getHeaders();
            }
        };


        Common.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

    }

    /**
     * Posts a rating under the key "type" and the review text under "text". On success it shows
     * the server's "message" field as a long toast. If that field is missing, the JSONException is
     * only printed and no toast appears.
     */
    public static void submitReview(final Context context, String reviewUrl, int rating, String message) {

        String tag_json_obj = "Report";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", rating).put("text", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Common.getServerUrl() + reviewUrl,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Review", response.toString());
                try {
                    Boast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Review", "Error: " + error.getMessage() + error.toString());
                Boast.makeText(context, "Connection error. Please try again later.", Toast.LENGTH_LONG).show();
            }
        }) {
            /**
             * Passing some request headers * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Common.getHeaders();
            }
        };

        Common.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

    }


    /**
     * Asks the server to follow or unfollow the channel item_id, which is sent as "id". callback
     * may be null.
     */
    public static void subscribeChannel(final Context context, String subscribeUrl, final int item_id, final boolean subscribe, final ChannelSubscriptionCallback callback) {

        String tag_json_obj = "Subscribe Channel";
        JSONObject jsonObject = new JSONObject();
        try {
            // subscribe is sent as a JSON boolean, the state the user wants, not a toggle.
            jsonObject.put("id", item_id).put("subscribe", subscribe);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Common.getServerUrl() + subscribeUrl,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Reporting", response.toString());
                if (callback != null) {
                    // Reports the requested state, not anything read from the response. For
                    // example, a request with subscribe=false yields onSuccess(false).
                    callback.onSuccess(subscribe);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Flap Fragment", "Error: " + error.getMessage() + error.toString());
                if (callback != null) {
                    // onFailure runs before the toast. The toast is shown whether or not a
                    // callback was given.
                    callback.onFailure();
                }
                Boast.makeText(context, "Connection error. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }) {
            /**
             * Passing some request headers * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Common.getHeaders();
            }
        };


        Common.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

    }
   /**
    * Lets a caller of subscribeChannel learn the result. onSuccess receives the requested
    * subscription state, and onFailure carries no error details.
    */
   public interface ChannelSubscriptionCallback {
        void onSuccess(Boolean subscribed);

        void onFailure();
    }

}
