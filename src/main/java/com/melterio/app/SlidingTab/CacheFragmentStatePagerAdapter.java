/*
 * Keeps a map from pager position to fragment beside FragmentStatePagerAdapter, so callers can
 * reach the fragment of a live page. getItem records each fragment the subclass builds in
 * createItem, and destroyItem drops it. saveState and restoreState carry the map through the
 * FragmentManager, under one key per position, next to the parent's own state.
 */
package com.melterio.app.SlidingTab;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * A FragmentStatePagerAdapter that keeps the live fragment of each position, so getItemAt can
 * return it. The cache survives saveState/restoreState.
 */
public abstract class CacheFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private static final String STATE_SUPER_STATE = "superState";
    private static final String STATE_PAGES = "pages";
    private static final String STATE_PAGE_KEY_PREFIX = "page:";

    private final FragmentManager mFm;
    /**
     * Keyed by pager position; an entry lives from getItem, or from a restore, until destroyItem.
     */
    private final SparseArray<Fragment> mPages = new SparseArray<>();

    public CacheFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
        mFm = fm;
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(STATE_SUPER_STATE, super.saveState());
        // positions lists the cached keys so that restoreState knows which page entries to look
        // up; cached pages 0 and 2 give {0, 2} and the keys "page:0" and "page:2".
        int[] positions = new int[mPages.size()];
        for (int i = 0; i < mPages.size(); i++) {
            positions[i] = mPages.keyAt(i);
            mFm.putFragment(bundle, STATE_PAGE_KEY_PREFIX + positions[i], mPages.valueAt(i));
        }
        bundle.putIntArray(STATE_PAGES, positions);
        return bundle;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        Bundle bundle = (Bundle) state;
        for (int position : bundle.getIntArray(STATE_PAGES)) {
            Fragment f = mFm.getFragment(bundle, STATE_PAGE_KEY_PREFIX + position);
            // A position whose fragment comes back null is left out of the cache.
            if (f != null) {
                mPages.put(position, f);
            }
        }
        // The parent gets back exactly what super.saveState stored, unwrapped from this bundle.
        super.restoreState(bundle.getParcelable(STATE_SUPER_STATE), loader);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = createItem(position);
        // Recording here, not in createItem, puts every subclass's pages in the cache without
        // their help.
        mPages.put(position, f);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the parent tears the page down, so getItemAt returns null for it from now
        // on.
        mPages.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The fragment shown at position, or null while that page is not alive.
     */
    public Fragment getItemAt(int position) {
        return mPages.get(position);
    }

    protected abstract Fragment createItem(int position);
}
