package com.melterio.app.Utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melterio.app.R;

/**
 * Coach-mark tooltips pointing at a view. The callers decide when one is due; a tap dismisses it.
 */
public class SavedTooltips {

    public static void showSelectNestTooltip(Activity activity, View anchor) {
        showTooltip(activity, anchor, R.string.tooltip_select_nest);
    }

    public static void showAddFlapTooltip(Activity activity, View anchor) {
        showTooltip(activity, anchor, R.string.tooltip_add_flap);
    }

    private static void showTooltip(Activity activity, final View anchor, int textResId) {
        TextView tip = (TextView) activity.getLayoutInflater().inflate(R.layout.saved_tooltip, null);
        tip.setText(textResId);
        final PopupWindow popup = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
        // Callers run in onCreate, before the anchor is in a window, so it is shown once the
        // anchor has been attached and laid out.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (anchor.getWindowToken() != null) {
                    popup.showAsDropDown(anchor);
                }
            }
        });
    }
}
