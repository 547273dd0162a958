// Stand-in for the LoadToast library: a text with a spinner over the activity, ending in a success or error mark.
package net.steamcrafted.loadtoast;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds a rounded row of a spinner, a hidden mark and a text; show attaches it at the top centre
 * of the content view of the activity found by unwrapping the context, and shows nothing if none
 * is found. success and error swap the spinner for a coloured mark and remove the row 1.5 seconds
 * later unless show runs first.
 */
public class LoadToast {

    private static final long HIDE_DELAY_MS = 1500;

    private final Context mContext;
    private final LinearLayout mView;
    private final ProgressBar mProgress;
    private final TextView mMark;
    private final TextView mText;
    private final GradientDrawable mBackground = new GradientDrawable();

    public LoadToast(Context context) {
        mContext = context;
        mView = new LinearLayout(context);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        mView.setPadding(24, 12, 24, 12);
        mBackground.setCornerRadius(48);
        mBackground.setColor(Color.WHITE);
        mView.setBackground(mBackground);
        mProgress = new ProgressBar(context);
        mMark = new TextView(context);
        mText = new TextView(context);
        mText.setPadding(16, 0, 0, 0);
        mView.addView(mProgress, new LinearLayout.LayoutParams(48, 48));
        mView.addView(mMark);
        mView.addView(mText);
    }

    public void setTranslationY(int pixels) {
        mView.setTranslationY(pixels);
    }

    public LoadToast setTextColor(int color) {
        mText.setTextColor(color);
        return this;
    }

    public LoadToast setProgressColor(int color) {
        mProgress.setIndeterminateTintList(ColorStateList.valueOf(color));
        return this;
    }

    public LoadToast setBackgroundColor(int color) {
        mBackground.setColor(color);
        return this;
    }

    public LoadToast setText(String message) {
        mText.setText(message);
        return this;
    }

    public void show() {
        mView.removeCallbacks(mHide);
        mProgress.setVisibility(View.VISIBLE);
        mMark.setVisibility(View.GONE);
        if (mView.getParent() != null) {
            return;
        }
        Context context = mContext;
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            content.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
    }

    public void success() {
        finish("\u2713", Color.rgb(0x4c, 0xaf, 0x50));
    }

    public void error() {
        finish("\u2717", Color.rgb(0xf4, 0x43, 0x36));
    }

    private void finish(String mark, int color) {
        mProgress.setVisibility(View.GONE);
        mMark.setText(mark);
        mMark.setTextColor(color);
        mMark.setVisibility(View.VISIBLE);
        mView.removeCallbacks(mHide);
        mView.postDelayed(mHide, HIDE_DELAY_MS);
    }

    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        }
    };
}
