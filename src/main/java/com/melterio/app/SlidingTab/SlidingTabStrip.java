/*
 * Draws a bar along the bottom edge under the tab at mSelectedPosition, blended toward the next
 * tab by mSelectionOffset. SlidingTabLayout updates both values through onViewPagerPageChanged,
 * and each call asks for a redraw.
 */
package com.melterio.app.SlidingTab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab views inside SlidingTabLayout. It draws the selection indicator under the
 * selected tab and slides it towards the next tab while the pager scrolls.
 */
public class SlidingTabStrip extends LinearLayout {
    private static final int INDICATOR_THICKNESS_DIPS = 3;

    private final int mIndicatorThickness;
    private final Paint mIndicatorPaint = new Paint();
    /**
     * Colors are picked by tab index and cycle when there are fewer colors than tabs.
     */
    private int[] mIndicatorColors = {0xFF33B5E5};

    private int mSelectedPosition;
    private float mSelectionOffset;

    SlidingTabStrip(Context context) {
        super(context);
        // A LinearLayout skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
    }

    void setSelectedIndicatorColors(int... colors) {
        mIndicatorColors = colors;
        invalidate();
    }

    void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getChildCount() == 0) {
            return;
        }
        View selectedTitle = getChildAt(mSelectedPosition);
        int left = selectedTitle.getLeft();
        int right = selectedTitle.getRight();
        // With two colors, tab 3 uses colors[1].
        int color = mIndicatorColors[mSelectedPosition % mIndicatorColors.length];

        // The last tab has no next tab to blend toward, so its bar stays fixed.
        if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
            View nextTitle = getChildAt(mSelectedPosition + 1);
            // Linear blend: at offset 0.25, with a current left of 0 and a next left of 200, left
            // becomes 50.
            left = (int) (mSelectionOffset * nextTitle.getLeft() + (1f - mSelectionOffset) * left);
            right = (int) (mSelectionOffset * nextTitle.getRight() + (1f - mSelectionOffset) * right);
        }

        mIndicatorPaint.setColor(color);
        canvas.drawRect(left, getHeight() - mIndicatorThickness, right, getHeight(), mIndicatorPaint);
    }
}
