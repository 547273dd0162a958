package com.melterio.app.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.io.File;

public class FileUtil {

    /**
     * True for an existing, non-empty file.
     */
    public static boolean isFileValid(@Nullable File file) {
        return file != null && file.exists() && file.length() > 0;
    }

    /**
     * Asks the media scanner to index the file, so it shows up in the gallery.
     */
    public static void scanFile(Uri fileUri, Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
    }
}
