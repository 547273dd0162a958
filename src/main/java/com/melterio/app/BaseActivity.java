package com.melterio.app;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.melterio.app.Gcm.GcmListener;

/**
 * Base of the app's tabbed screens: the Up button goes back, and push registration reports here.
 */
public class BaseActivity extends AppCompatActivity implements GcmListener {

    @Override
    public void onRegister(boolean success) {
        Log.i("GcmListener", "Push registration " + (success ? "done" : "failed"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
