package com.melterio.app.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.melterio.app.AsyncTasks.MiscellaneousTasks;
import com.melterio.app.ImageUtils.ImageFullScreen;
import com.melterio.app.ImageUtils.ImagePicker;
import com.melterio.app.R;

import java.io.File;

public class BitmapUtils {

    /**
     * A URL that is null, empty, or the literal text "null" hides the image view. Otherwise the
     * image is loaded into it and a tap opens it full screen with title. Any exception here is
     * swallowed so the row still binds.
     */
    public static void downloadImageOrNot(final String image_url, final ImageView imageView, final Context context, final String title, boolean doNotUsePlaceholder) {
        try {
            if (flapHasImage(image_url)) {
                DrawableRequestBuilder<String> request = Glide.with(context)
                        .load(image_url)
                        .centerCrop()
                        .thumbnail(.1f)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .crossFade();
                if (!doNotUsePlaceholder) {
                    request = request.placeholder(R.drawable.loading_image_placeholder);
                }
                request.into(imageView);
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent imageViewIntent = new Intent(context, ImageFullScreen.class);
                        imageViewIntent.putExtra("image_uri", Uri.parse(image_url));
                        imageViewIntent.putExtra("title", title);
                        context.startActivity(imageViewIntent);
                    }
                });
            } else {
                imageView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False for null, empty, or the literal text "null".
     */
    public static boolean flapHasImage(String image_url) {
        return image_url != null && !TextUtils.isEmpty(image_url) && !TextUtils.equals(image_url, "null");
    }

    /**
     * One menu action on a flap or flapback. REPORT posts a report to reportUrl behind a progress
     * dialog. SHARE sends the link through ShareUtils when there is one; otherwise it offers the
     * message with the image, downloaded in the background, or the message alone when there is no
     * image. context must be an Activity.
     */
    public static class ShareBitmapAsync extends AsyncTask<Void, Void, File> {
        public static final int REPORT = 0;
        public static final int SHARE = 1;

        private final Context context;
        private final int action;
        private final int item_id;
        private final String message;
        private final String reportUrl;
        private final String shareUrl;
        private final String imageUrl;

        public ShareBitmapAsync(Context context, int action, int item_id, String message, String reportUrl, String shareUrl, String imageUrl) {
            this.context = context;
            this.action = action;
            this.item_id = item_id;
            this.message = message;
            this.reportUrl = reportUrl;
            // A missing link may arrive as the text "null".
            this.shareUrl = flapHasImage(shareUrl) ? shareUrl : null;
            this.imageUrl = imageUrl;
        }

        @Override
        protected File doInBackground(Void... params) {
            if (action != SHARE || shareUrl != null || !flapHasImage(imageUrl)) {
                return null;
            }
            try {
                Bitmap bitmap = Glide.with(context).load(imageUrl).asBitmap()
                        .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                return ImagePicker.saveBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File image) {
            if (action == REPORT) {
                SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE)
                        .setTitleText("Reporting...");
                dialog.show();
                // The menus ask for no reason, so every report has sub_type 0.
                MiscellaneousTasks.reportItem(context, reportUrl, item_id, dialog, 0, shareUrl);
            } else if (shareUrl != null) {
                shareLink();
            } else {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                if (FileUtil.isFileValid(image)) {
                    shareIntent.setType("image/jpeg");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
                } else {
                    shareIntent.setType("text/plain");
                }
                context.startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        }

        /**
         * DialogPlus opens none while another is on screen, and the menu that started this task
         * is still closing: the share list waits until no DialogPlus is left in the window.
         */
        private void shareLink() {
            View decor = ((Activity) context).getWindow().getDecorView();
            if (decor.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_outmost_container) == null) {
                ShareUtils.shareTextToMessenger(message, context, shareUrl);
            } else {
                decor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareLink();
                    }
                }, 50);
            }
        }
    }
}
