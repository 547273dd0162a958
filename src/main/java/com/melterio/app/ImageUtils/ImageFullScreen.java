/*
 * Full-screen viewer. It reads the Uri and the title from its launching intent, shows the title,
 * and loads the image with Glide into the image view.
 */
package com.melterio.app.ImageUtils;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melterio.app.R;

/**
 * Shows one image over the whole screen with a title above it. Extras: "image_uri" (Uri) and
 * "title" (String).
 */
public class ImageFullScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_full_screen);

        Uri imageUri = getIntent().getParcelableExtra("image_uri");
        ((TextView) findViewById(R.id.image_full_screen_title)).setText(getIntent().getStringExtra("title"));

        // fitCenter keeps the whole image visible without cropping. SOURCE disk caching stores the
        // original download, so opening the same Uri again can reuse it.
        Glide.with(this)
                .load(imageUri)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into((ImageView) findViewById(R.id.image_full_screen_image));
    }
}
