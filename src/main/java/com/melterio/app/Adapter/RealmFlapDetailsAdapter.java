/*
 * Binds RealmModelAdapter to FlapBack results, passing context, results and the auto-update flag
 * straight to the superclass.
 */
package com.melterio.app.Adapter;

import android.content.Context;

import com.melterio.app.models.FlapBack;

import io.realm.RealmResults;

public class RealmFlapDetailsAdapter extends RealmModelAdapter<FlapBack> {

    public RealmFlapDetailsAdapter(Context context, RealmResults<FlapBack> realmResults, boolean automaticUpdate) {
        super(context, realmResults, automaticUpdate);
    }
}
