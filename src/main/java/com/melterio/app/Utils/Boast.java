package com.melterio.app.Utils;

import android.content.Context;
import android.widget.Toast;

/**
 * A Toast that cancels the previously shown Boast first, so only one is on screen at a time.
 */
public class Boast {
    private static Boast globalBoast = null;

    private final Toast internalToast;

    private Boast(Toast toast) {
        internalToast = toast;
    }

    public static Boast makeText(Context context, CharSequence text, int duration) {
        return new Boast(Toast.makeText(context, text, duration));
    }

    public static Boast makeText(Context context, CharSequence text) {
        return makeText(context, text, Toast.LENGTH_SHORT);
    }

    public void show() {
        if (globalBoast != null) {
            globalBoast.internalToast.cancel();
        }
        globalBoast = this;
        internalToast.show();
    }
}
