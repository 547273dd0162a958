// Stand-in for the PeekAndPop library: a long press on an added view shows the peek layout over the activity until release.
package com.peekandpop.shalskar.peekandpop;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PeekAndPop {

    private final Activity mActivity;
    private final ViewGroup mParentViewGroup;
    private final FrameLayout mOverlay;
    private final View mPeekView;
    private OnGeneralActionListener mOnGeneralActionListener;

    private PeekAndPop(Builder builder) {
        mActivity = builder.activity;
        mParentViewGroup = builder.parentViewGroup;
        mOverlay = new FrameLayout(mActivity);
        // The stub dims the activity with a fixed translucent black overlay and shows the peek
        // view at once; the library blurs the background by default and animates the peek view in
        // and out.
        mOverlay.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        mPeekView = LayoutInflater.from(mActivity).inflate(builder.peekLayoutId, mOverlay, false);
        ((FrameLayout.LayoutParams) mPeekView.getLayoutParams()).gravity = Gravity.CENTER;
        mOverlay.addView(mPeekView);
    }

    public View getPeekView() {
        return mPeekView;
    }

    public void setOnGeneralActionListener(OnGeneralActionListener onGeneralActionListener) {
        mOnGeneralActionListener = onGeneralActionListener;
    }

    public void addLongClickView(View view, final int position) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                peek(position);
                return true;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (mOverlay.getParent() != null
                        && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                    pop(position);
                }
                return false;
            }
        });
    }

    private void peek(int position) {
        if (mOverlay.getParent() != null) {
            return;
        }
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        content.addView(mOverlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mParentViewGroup != null) {
            mParentViewGroup.requestDisallowInterceptTouchEvent(true);
        }
        if (mOnGeneralActionListener != null) {
            mOnGeneralActionListener.onPeek(mPeekView, position);
        }
    }

    private void pop(int position) {
        ((ViewGroup) mOverlay.getParent()).removeView(mOverlay);
        if (mParentViewGroup != null) {
            mParentViewGroup.requestDisallowInterceptTouchEvent(false);
        }
        if (mOnGeneralActionListener != null) {
            mOnGeneralActionListener.onPop(mPeekView, position);
        }
    }

    public interface OnGeneralActionListener {
        void onPeek(View view, int position);

        void onPop(View view, int position);
    }

    public static class Builder {

        private final Activity activity;
        private int peekLayoutId;
        private ViewGroup parentViewGroup;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder peekLayout(int peekLayoutId) {
            this.peekLayoutId = peekLayoutId;
            return this;
        }

        public Builder parentViewGroupToDisallowTouchEvents(ViewGroup parentViewGroup) {
            this.parentViewGroup = parentViewGroup;
            return this;
        }

        public PeekAndPop build() {
            return new PeekAndPop(this);
        }
    }
}
