/*
 * Binds RealmModelAdapter to Flap results, passing context, results and the auto-update flag
 * straight to the superclass.
 */
package com.melterio.app.Adapter;

import android.content.Context;

import com.melterio.app.models.Flap;

import io.realm.RealmResults;

public class RealmHomeFragmentAdapter extends RealmModelAdapter<Flap> {

    public RealmHomeFragmentAdapter
            (Context context, RealmResults<Flap> realmResults, boolean automaticUpdate) {

        super(context, realmResults, automaticUpdate);
    }
}
