// Stand-in for the SuperListview library: a list under pull-to-refresh with a progress, a more-progress and
// the empty layout of its superlv__empty attribute, shown while the adapter is empty or absent.
package com.raltaren.superlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

public class SuperListview extends FrameLayout {

    private final SwipeRefreshLayout mPtrLayout;
    private final ListView mList;
    private final ProgressBar mProgress;
    private final ProgressBar mMoreProgress;
    private OnMoreListener mOnMoreListener;
    private int mItemLeftToLoadMore;
    private int mAskedAtCount = -1;
    private int mCount;
    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // rows taken away start the list over, so its row counts are asked for again
            if (mAdapter.getCount() < mCount) {
                mAskedAtCount = -1;
            }
            mCount = mAdapter.getCount();
            hideProgress();
        }
    };

    public SuperListview(Context context) {
        this(context, null);
    }

    public SuperListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPtrLayout = new SwipeRefreshLayout(context);
        mPtrLayout.setEnabled(false);
        mList = new ListView(context);
        mPtrLayout.addView(mList);
        addView(mPtrLayout);
        // Only superlv__empty is read here; the library's other superlv__ attributes, which set up
        // the list and its progress views, are ignored in this stub.
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{getResources().getIdentifier("superlv__empty", "attr", context.getPackageName())});
        int emptyLayout = a.getResourceId(0, 0);
        a.recycle();
        if (emptyLayout != 0) {
            View empty = LayoutInflater.from(context).inflate(emptyLayout, this, false);
            addView(empty);
            mList.setEmptyView(empty);
        }
        mProgress = new ProgressBar(context);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mMoreProgress = new ProgressBar(context);
        mMoreProgress.setVisibility(GONE);
        addView(mMoreProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastVisible = firstVisibleItem + visibleItemCount;
                // asks once per row count, so a reply that adds nothing is not asked again
                if (mOnMoreListener != null && totalItemCount > 0 && totalItemCount != mAskedAtCount
                        && totalItemCount - lastVisible <= mItemLeftToLoadMore) {
                    mAskedAtCount = totalItemCount;
                    mMoreProgress.setVisibility(VISIBLE);
                    mOnMoreListener.onMoreAsked(totalItemCount, mItemLeftToLoadMore, lastVisible);
                }
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAskedAtCount = -1;
        mCount = adapter == null ? 0 : adapter.getCount();
        mList.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        hideProgress();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public ListView getList() {
        return mList;
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mPtrLayout.setOnRefreshListener(listener);
        mPtrLayout.setEnabled(true);
    }

    public void setupMoreListener(OnMoreListener onMoreListener, int max) {
        mOnMoreListener = onMoreListener;
        mItemLeftToLoadMore = max;
    }

    public void hideProgress() {
        mProgress.setVisibility(GONE);
        mPtrLayout.setRefreshing(false);
    }

    public void hideMoreProgress() {
        mMoreProgress.setVisibility(GONE);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }
}
