package com.melterio.app.ImageUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picking an image from the gallery or the camera, and saving bitmaps as JPEG files.
 */
public class ImagePicker {
    private static final String TEMP_IMAGE_NAME = "picked_image.jpg";

    /**
     * A chooser over the gallery pick, with the camera offered next to it. The camera writes its
     * photo to a temporary file in the app's external cache.
     */
    public static Intent getPickImageIntent(Context context) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(context)));

        Intent chooserIntent = Intent.createChooser(pickIntent, "Pick an image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{takePhotoIntent});
        return chooserIntent;
    }

    /**
     * The gallery returns the image's Uri in data; the camera returns none, so its temporary file
     * is the result. Null when the pick was not completed.
     */
    public static Uri getUriFromResult(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        if (data == null || data.getData() == null) {
            return Uri.fromFile(getTempFile(context));
        }
        return data.getData();
    }

    /**
     * Writes the bitmap as a JPEG into the public Pictures/Melterio folder and returns the file.
     */
    public static File saveBitmap(Bitmap bitmap) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Melterio");
        dir.mkdirs();
        File file = new File(dir, "melterio_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }

    private static File getTempFile(Context context) {
        return new File(context.getExternalCacheDir(), TEMP_IMAGE_NAME);
    }
}
