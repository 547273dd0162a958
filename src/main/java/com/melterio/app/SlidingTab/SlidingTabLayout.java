/*
 * Builds a tab row from a ViewPager's adapter and keeps it in step with the pager. setViewPager
 * clears the strip, adds an internal listener to the pager and inflates one tab per page from the
 * ids given to setCustomTabView, so those ids must be set first. While the pager scrolls, the
 * listener moves the strip's indicator, scrolls this view to keep the tab visible and forwards
 * each callback to the outside listener. A tap on a tab makes the pager show that page.
 */
package com.melterio.app.SlidingTab;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontally scrolling row of tabs, one per ViewPager page, inflated from the custom tab view.
 * Its only child is the SlidingTabStrip holding the tab views. A tap on a tab selects its page,
 * the strip's indicator follows the pager, and page changes are passed on to the listener set
 * with setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Converted to pixels in the constructor: at density 2 it becomes 48 px.
     */
    private static final int TITLE_OFFSET_DIPS = 24;

    private final int mTitleOffset;
    private final SlidingTabStrip mTabStrip;

    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to this view's full width, which the weighted tabs of
        // distributeEvenly need.
        setFillViewport(true);
        // The cast truncates, so at density 1.5 the offset is 36 px.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Read at each callback, so it may be set before or after setViewPager.
        mViewPagerPageChangeListener = listener;
    }

    /**
     * textViewId is the id of the view inside layoutResId that shows the page title.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        // A null pager leaves the strip empty and mViewPager null, so onAttachedToWindow then
        // skips scrolling.
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        final View.OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            // Inflating with the strip as parent but not attached gives the view
            // LinearLayout.LayoutParams, which the cast below relies on; addView attaches it
            // later.
            View tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            TextView tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);

            if (mDistributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                // Width 0 with weight 1 on every tab splits the strip's width equally among them.
                lp.width = 0;
                lp.weight = 1;
            }

            tabTitleView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            mTabStrip.addView(tabView);
            // Marks only the current page's tab at build time; onPageSelected keeps the marks up
            // to date after that.
            tabView.setSelected(i == mViewPager.getCurrentItem());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            // Brings the current page's tab into view once this layout joins a window.
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /**
     * positionOffset is in pixels. A tab with left 300, at offset 0, with a 48 px title offset
     * scrolls to 252; the first tab at rest scrolls to its own left edge.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            if (tabIndex > 0 || positionOffset > 0) {
                // Keep part of the previous tab in view.
                targetScrollX -= mTitleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            View selectedTitle = mTabStrip.getChildAt(position);
            // Returns when the pager reports a position beyond the tabs that were built.
            if (selectedTitle == null) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            // The fraction times this tab's width gives pixels: halfway across a 200 px tab yields
            // 100.
            scrollToTab(position, (int) (positionOffset * selectedTitle.getWidth()));

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle, onPageScrolled already moves the indicator and the scroll,
            // so only a selection made while idle jumps them here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(position == i);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                // Finds the tapped tab's index by identity among the strip's children; a view not
                // found there changes nothing.
                if (v == mTabStrip.getChildAt(i)) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }
}
