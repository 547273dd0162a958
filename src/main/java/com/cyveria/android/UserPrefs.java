/*
 * Wraps the private SharedPreferences file "cyveria_userdetails" with one editor created at
 * construction, and each write commits synchronously before returning. Reads return null, false or
 * 0 for absent keys. Campaign JSON is stored under "appcampaign_" plus the campaign id.
 */
package com.cyveria.android;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserPrefs {
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public UserPrefs(Context context) {
        this.preferences = context.getSharedPreferences("cyveria_userdetails", Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
    }

    final void putString(String key, String value) {
        this.editor.putString(key, value);
        this.editor.commit();
    }

    final void putBoolean(String key, boolean value) {
        this.editor.putBoolean(key, value);
        this.editor.commit();
    }

    public final String getString(String key) {
        return this.preferences.getString(key, null);
    }

    public final boolean getBoolean(String key) {
        return this.preferences.getBoolean(key, false);
    }

    final void removeValue(String key) {
        this.editor.remove(key);
        this.editor.commit();
    }

    /**
     * Clears every key in whichever preferences file is named, not only this class's file.
     */
    protected static void clearPreferences(Context c, String prefsName) {
        SharedPreferences.Editor editor = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    protected final String getCampaignValue(String CampaignId) {
        return getString("appcampaign_" + CampaignId);
    }

    protected final int getLaunchesCount() {
        return this.preferences.getInt("launchescount", 0);
    }
}
