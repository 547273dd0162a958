/*
 * Shows an optional branding image that opens this app's store page on release. Only the
 * two-argument constructor, which layout inflation calls, reads the "image" preference. The other
 * constructors leave showimage false, so those views stay blank and taps do nothing.
 */
package com.cyveria.wom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyveria.android.SdkUtils;
import com.cyveria.android.UserPrefs;

/**
 * Image view that shows the "cyveria_whitelabel" drawable and opens this app's Play Store page
 * when tapped, but only if the stored "image" preference is true.
 */
public class WhilteLabel extends ImageView {
    private Context context;
    private boolean showimage;

    public WhilteLabel(Context context) {
        super(context);
        this.context = context;
    }

    public WhilteLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        try {
            UserPrefs storedObject = new UserPrefs(context);
            showimage = storedObject.getBoolean("image");
            if (showimage) {
                // getIdentifier returns 0 when no such drawable exists, and
                // setBackgroundResource(0) then sets no background.
                int resourceId = context.getResources().getIdentifier("cyveria_whitelabel", "drawable", context.getPackageName());
                this.setBackgroundResource(resourceId);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                this.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public WhilteLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (showimage) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SdkUtils.playStoreUrl + context.getPackageName()));
                        context.startActivity(intent);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every touch event is consumed, even when showimage is false; only ACTION_UP opens the
        // store page.
        return true;
    }
}
