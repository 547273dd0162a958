/*
 * Builds a shareable image from a message drawn over a background picture and hands it to another
 * app. The message comes from the launching intent. The background is either the intent's
 * image_url or a random picture fetched from one of three URLs, moving to the next URL on each
 * failure and falling back to a bundled drawable after the third. The user can drag the text up
 * and down, cycle its size, or ask for another background. Sharing snapshots the content view
 * through SaveImageTask, writes the snapshot to a file and sends it with an ACTION_SEND intent
 * typed image/jpeg.
 */
package com.melterio.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.melterio.app.ImageUtils.ImagePicker;
import com.melterio.app.Utils.Boast;
import com.melterio.app.Utils.FileUtil;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.lang.ref.WeakReference;

import mehdi.sakout.fancybuttons.FancyButton;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@DeepLink("melterio://app-host.example/share/image")
public class ShareImageActivity extends AppCompatActivity{

    /**
     * All three background sources start from the melterio.image.url system property and ask for
     * an 800x1200 image.
     */
    private String randomImageUrl1 = System.getProperty("melterio.image.url") + "/800/1200/?random";
    private String randomImageUrl = System.getProperty("melterio.image.url") + "/random/800x1200";
    private String randomImageUrl3 = System.getProperty("melterio.image.url") + "/800/1200/all";


    private ImageView melterioLogo;

    /**
     * Built after the three strings above, since field initializers run in declaration order;
     * loadRandomBackground picks the entry at index retries, so this order is the order of
     * fallback.
     */
    private String[] url = new String[]{randomImageUrl, randomImageUrl1, randomImageUrl3};
    /**
     * Index into url, shared by every background load. It resets to 0 only after all three sources
     * fail, so after a success the next random background starts from the source that last worked.
     */
    private int retries = 0;
    /**
     * SaveImageTask reads this view's drawing cache.
     */
    public View mView;
    private ProgressBar progressBar;
    private TextView text;
    /**
     * offset_y is subtracted from the raw touch Y in the drag handler.
     */
    private int offset_x = 0;
    private int offset_y = 0;
    /**
     * Index into the sizes in changeFontSize; starting at 1 makes the first tap pick index 2,
     * which is 28sp.
     */
    private int textSizeOptionsPointer =1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Configured before setContentView so the inflated views get the default font;
        // attachBaseContext applies the wrapper that uses it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Lato-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        setContentView(R.layout.activity_share_image);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The black status bar is set only on Lollipop and later, where setStatusBarColor exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        String message = getIntent().getStringExtra("message");
        String suggestedUrl = getIntent().getStringExtra("image_url");
        if (message == null){
            message = getIntent().getExtras().getString("message");
        }
        getSupportActionBar().setTitle("");
        getSupportActionBar().setSubtitle("Preview Share");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final ImageView image = (ImageView) findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        LinearLayout fontsize = (LinearLayout) findViewById(R.id.btn_font_size);
        LinearLayout randomBackground = (LinearLayout) findViewById(R.id.btn_random_background);
        FancyButton share = (FancyButton) findViewById(R.id.btn_share);
        melterioLogo = (ImageView) findViewById(R.id.melterio_logo);
        // The logo stays hidden until a background has loaded or the fallback drawable is shown.
        melterioLogo.setVisibility(View.INVISIBLE);
        text = (TextView) findViewById(R.id.messageText);
        text.setText(message);
        mView = findViewById(R.id.content);

        randomBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRandomBackground(image);
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is created on each tap, because an AsyncTask instance can run only
                // once.
                new SaveImageTask().execute(ShareImageActivity.this);
                Common.getGATracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Share")
                        .setAction("External")
                        .build());
            }
        });
        fontsize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFontSize();
            }
        });

        loadRandomBackground(image);
        final LinearLayout textContainer = (LinearLayout) findViewById(R.id.lin_layout_text_container);
        // Only ACTION_MOVE changes anything. The listener's fields keep the starting position
        // across events, and a textInitBottom of 0 means it has not been recorded yet.
        textContainer.setOnTouchListener(new View.OnTouchListener() {

            public int textInitBottom;
            public int yInit;
            public int yMax;

            @Override
            public boolean onTouch(View v, MotionEvent motion) {

                int eventY = (int)motion.getRawY(); // Touch event Y (relative to the screen)
                switch (motion.getActionMasked()) {

                    case MotionEvent.ACTION_MOVE:

                        FrameLayout.LayoutParams lp;

                        // The touch Y, minus offset_y and a fixed 300, becomes the container's top
                        // margin: a touch at screen Y 800 gives 500.
                        int myY = eventY - offset_y - 300;

                        // Remember the starting position on the first move
                        if (textInitBottom == 0) {
                            textInitBottom = getPositionRect(textContainer)[1];
                            yInit = myY;
                        }
                        // Worked bound: on a 1920-pixel display yMove is 1820; with yInit 500 and
                        // a starting bottom of 1100, the margin is held between 0 and 500 + 1820 -
                        // 1100 = 1220.
                        int yMove = getWindowManager().getDefaultDisplay().getHeight() - 100;

                        // Keep the text container within the screen
                        if (myY >= (yInit + yMove - textInitBottom)) myY = yInit + yMove - textInitBottom;
                        if (myY <= 0) myY = 0;

                        // New layout params replace the old ones on every move, with only the top
                        // margin set, so myY alone decides where the container sits.
                        lp = new FrameLayout.LayoutParams(
                                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        lp.setMargins(0, myY, 0, 0);
                        textContainer.setLayoutParams(lp);

                        break;

                }

                // Returning true for every event, including ACTION_DOWN, is what lets this view
                // receive the move events that follow.
                return true;
            }

        });
        // An image_url extra is loaded as the background; without one, a random background is
        // loaded.
        if (suggestedUrl != null)
            loadSuggestedImage(image, suggestedUrl);
        else
            loadRandomBackground(image);
        Common.getGATracker().send(new HitBuilders.EventBuilder()
                .setCategory("Share")
                .setAction("Open Window")
                .build());
    }

    /**
     * Returns the view's on-screen top and bottom as {top, bottom}, with bottom equal to top plus
     * the current height: top 900 and height 200 give {900, 1100}.
     */
    private int[] getPositionRect(View myView) {

        int[] location = new int[2];
        int myTop = 0;
        int myBottom = 0;
        int[] ans = new int[2];

        // Get the x, y location and store it in the location[] array

        // location[0] = x, location[1] = y.

        myView.getLocationOnScreen(location);

        myTop = location[1];

        myBottom = location[1] + myView.getHeight();
        ans[0] = myTop;
        ans[1] = myBottom;

        return ans;
    }
    private void loadSuggestedImage(final ImageView image, String suggestedImageUrl){
        progressBar.setVisibility(View.VISIBLE);
        // The suggested image is fitted inside the view rather than cropped, and on failure the
        // bundled share_img is shown with no retry.
        Glide.with(this)
                .load(suggestedImageUrl)
                .asBitmap()
                .fitCenter()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        Glide.with(ShareImageActivity.this)
                                .load(R.drawable.share_img)
                                .into(image);
                        Boast.makeText(ShareImageActivity.this, "Couldn't connect. Using classic Melterio background.").show();
                        melterioLogo.setVisibility(View.VISIBLE);
                        // Returning true marks the failure as handled. In onResourceReady,
                        // returning false lets Glide also deliver the bitmap to the view that the
                        // listener has already set.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        melterioLogo.setVisibility(View.VISIBLE);
                        image.setImageBitmap(resource);
                        return false;
                    }
                })
                .into(image);
    }
    private void loadRandomBackground(final ImageView image) {
        progressBar.setVisibility(View.VISIBLE);


        Glide.with(this)
                .load(url[retries])
                .asBitmap()
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis()/1000)))
                .centerCrop()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        Log.i("Retry", String.valueOf(retries));
                        // Worked path: failures at retries 0 and 1 move on to url[1] and url[2]; a
                        // third failure, at 2, resets retries to 0 and shows share_img, so each
                        // request makes at most three fetches.
                        if (retries >= 2) {
                            retries = 0;
                            progressBar.setVisibility(View.GONE);
                            Glide.with(ShareImageActivity.this)
                                    .load(R.drawable.share_img)
                                    .into(image);
                            melterioLogo.setVisibility(View.VISIBLE);
                            Boast.makeText(ShareImageActivity.this, "Couldn't connect. Using classic Melterio background.").show();
                        } else {
                            retries++;
                            // Each retry is a full new request through this method, so its own
                            // listener handles the next failure.
                            loadRandomBackground(image);
                        }
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        melterioLogo.setVisibility(View.VISIBLE);
                        image.setImageBitmap(resource);
                        return false;
                    }
                })
                .into(image);


    }

    /**
     * Writes a copy of the content view's drawing cache, taken on the main thread, to a file off
     * the main thread, then hands the file to a share intent.
     */
    private class SaveImageTask extends AsyncTask<ShareImageActivity, Void, File> {
        private static final String TAG = "SaveMemeTask";


        WeakReference<ShareImageActivity> mActivity;
        private Bitmap bitmap;

        /**
         * Convert the drawing cache of the content view to a file
         * on a background thread.
         */
        @Override
        protected File doInBackground(ShareImageActivity... backgrounds) {
            if (backgrounds == null || backgrounds.length <= 0)
                throw new IllegalArgumentException("No Activity passed to save bitmap");
            // The activity is held only weakly, so the running task does not keep a finished
            // activity alive.
            mActivity = new WeakReference<>(backgrounds[0]);

            try {
                if (bitmap != null) {
                    File image = ImagePicker.saveBitmap(bitmap);
                    // A saved file that fails FileUtil.isFileValid is not returned, and the method
                    // ends with null.
                    if (FileUtil.isFileValid(image)) {
                        Log.i(TAG, "Image saved successfully");
                        return image;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "Error saving Image", e);
            } finally {
                // The copy is recycled whether or not the save succeeded.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            Log.i(TAG, "Unable to save Image");
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Enabled on the UI thread, which copies the drawing cache for doInBackground. A null
            // bitmap there ends with "Unable to save Image".
            mView.setDrawingCacheEnabled(true);
            Bitmap cache = mView.getDrawingCache();
            if (cache != null)
                bitmap = cache.copy(Bitmap.Config.ARGB_8888, false);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(File result) {
            // onImageSaved runs whether or not the weak reference still holds the activity; the
            // reference is cleared only afterwards.
            ShareImageActivity activity = mActivity.get();
            onImageSaved(result);
            if (activity != null) {
                mActivity.clear();
                mActivity = null;
            }
            // Turning the cache off after the save lets the next share build a fresh snapshot.
            mView.setDrawingCacheEnabled(false);
        }

    }

    private void onImageSaved(File imageFile) {
        // A file that fails FileUtil.isFileValid produces an error toast instead of a share.
        if (FileUtil.isFileValid(imageFile)) {
            Uri imageUri = Uri.fromFile(imageFile);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            // The file is sent as a file URI with the image/jpeg type and the read permission
            // flag, for whichever app the user picks.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(shareIntent);
        } else {
            Boast.makeText(this, "Unable to Save Image", Toast.LENGTH_LONG).show();
        }

    }

    public void changeFontSize() {
        int[] textSizeOptions = new int[] {20,24,28,32};
        textSizeOptionsPointer++;
        // Cycles through 20, 24, 28 and 32 sp: from index 3 the pointer wraps to 0, so 20sp
        // follows 32sp.
        if (textSizeOptionsPointer >= 4) textSizeOptionsPointer=0;
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeOptions[textSizeOptionsPointer] );

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
