/*
 * Sends app-invite data to the server as a JSON POST on the shared Volley queue, with the common
 * headers and a longer retry policy, and never reports the outcome.
 */
package com.melterio.app.AppInvite;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melterio.app.Common;

import java.util.Map;

import org.json.JSONObject;

public class Utils {

    /**
     * Fire-and-forget POST to path on Common.getServerUrl(). The response is ignored and errors
     * are only logged, so callers never learn the outcome.
     */
    public static void sendAppInviteRequest(JSONObject data, String path, String errorMessage) {

        // The URL is the server base from Common followed by path, so path must begin with
        // whatever separator the server base lacks.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Common.getServerUrl() + path,
                data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("App Invite", "Error: " + error.getMessage() + error.toString());
            }
        }) {
            /**
             * Passing some request headers *
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when it sends the request, so the headers are whatever Common
                // holds at send time.
                return Common.getHeaders();
            }
        };

        int socketTimeout = 30000;//30 seconds
        // With a backoff multiplier of 1, Volley doubles the timeout on each retry: 30 s, then 60
        // s, 120 s and 240 s, for up to four attempts.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjReq.setRetryPolicy(policy);
        // Queued on the app-wide queue held by Common; the method returns at once.
        Common.getInstance().addToRequestQueue(jsonObjReq, "App Invite");

    }

}
