/*
 * Runs meme creation in two steps inside one container. FragmentMemeTemplate is added first. When
 * a template Uri is chosen, MemeFromImageFragment replaces it on the back stack, so Back returns
 * to the list. The toolbar's save button belongs to the activity, and the fragments show, wire and
 * hide it through the listener callbacks. onMemeCreated returns the meme's Uri as the data of a
 * RESULT_OK result and finishes.
 */
package com.melterio.app.Meme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.melterio.app.BaseActivity;
import com.melterio.app.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts the meme screens: the template list first, then the caption editor for the chosen
 * template. The saved meme's Uri is the result.
 */
public class MemeActivity extends BaseActivity implements FragmentMemeTemplate.OnMemeTemplateSelectListener,
        MemeFromImageFragment.OnMemeCreatedListener {

    private View saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meme);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        saveButton = findViewById(R.id.btn_save);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Meme");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The list is added only on first creation. After a restore the fragment manager already
        // holds the current fragment, and adding another would stack a second list in the
        // container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.meme_container, new FragmentMemeTemplate()).commit();
        }
    }

    @Override
    public void onMemeTemplateSelected(Uri uri) {
        MemeFromImageFragment fragment = new MemeFromImageFragment();
        Bundle args = new Bundle();
        // The Uri is passed as its string form under the "uri" argument.
        args.putString("uri", uri.toString());
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.meme_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void hideSaveButton() {
        saveButton.setVisibility(View.GONE);
    }

    @Override
    public void onMemeCreated(Uri uri) {
        setResult(RESULT_OK, new Intent().setData(uri));
        finish();
    }

    @Override
    public void showSaveButton(View.OnClickListener onClickListener) {
        saveButton.setOnClickListener(onClickListener);
        saveButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped so Calligraphy's fonts apply to the views inflated here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
