/*
 * Gets a push registration id off the main thread, stores it in the default shared preferences and
 * sends it to /gcm/register/. register runs the blocking GoogleCloudMessaging call in an
 * AsyncTask. Its onPostExecute, on the main thread, either reports failure or saves the id and
 * calls sendRegistrationIdToServer. The listener hears the outcome through onRegister, which is
 * true only when the server's reply carries status true.
 */
package com.melterio.app.Gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.melterio.app.Common;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * Registers the device for push messages under Common.GCM_PROJECT_ID, keeps the registration id
 * and hands it to the server, then tells the listener how it went.
 */
public class GcmUtil {
    private static final String TAG = "GcmUtil";
    /**
     * The same key names the stored preference and the JSON field sent to the server.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private final Context context;

    public GcmUtil(Context appContext) {
        context = appContext;
    }

    public void register(final GcmListener listener) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleCloudMessaging.getInstance(context).register(Common.GCM_PROJECT_ID);
                } catch (IOException e) {
                    Log.e(TAG, "Registration failed", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String regId) {
                // A null id means registration failed: nothing is stored and the server is not
                // contacted.
                if (regId == null) {
                    listener.onRegister(false);
                    return;
                }
                // The id is saved before the server call, so it stays stored even if the upload
                // then fails. apply writes to disk in the background.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString(PROPERTY_REG_ID, regId).apply();
                sendRegistrationIdToServer(regId, listener);
            }
        }.execute();
    }

    private void sendRegistrationIdToServer(String regId, final GcmListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put(PROPERTY_REG_ID, regId);
        } catch (JSONException e) {
            listener.onRegister(false);
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                Common.getServerUrl() + "/gcm/register/", body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optBoolean gives false when status is missing or not a boolean, so such a reply
                // counts as failure.
                listener.onRegister(response.optBoolean("status"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRegister(false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Common.getHeaders();
            }
        };
        // Registration uses the long retry policy.
        request.setRetryPolicy(Common.getRetryPolicyLong());
        Common.getInstance().addToRequestQueue(request, "Gcm Register");
    }
}
