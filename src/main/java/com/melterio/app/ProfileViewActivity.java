/*
 * Shows the user's profile as two swipeable pages, "ME" and "MY ACTIVITY", with a zoom page
 * transform and a tab strip bound to the pager. It slides in from the right on opening and slides
 * back out on every finish. Back is ignored while no place ID is stored.
 */
package com.melterio.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.melterio.app.Fragments.ActivityFragment;
import com.melterio.app.Fragments.MyPage;
import com.melterio.app.Utils.ReaderViewPagerTransformer;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileViewActivity extends BaseActivity {

    private View mToolbarView;
    /**
     * Titles are matched to mFragments by index, so this array must be at least as long as that
     * list.
     */
    private final String[] mTitles = new String[]{"ME", "MY ACTIVITY"};
    /**
     * Filled once in onCreate; the adapter hands out these same instances instead of creating
     * fragments on demand.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private int mParallaxImageHeight;
    private View mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_view);
        // Called right after setContentView in onCreate, so the custom slide replaces the default
        // opening animation.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        this.setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        mToolbarView = findViewById(R.id.toolbar);

        getSupportActionBar().setTitle("My Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setFragmentPager();
    }

    private void setFragmentPager() {
        //Add the fragments to the arraylist
        mFragments.add(new MyPage());
        mFragments.add(new ActivityFragment());

        //Setting up the viewpager and tab-layout
        ViewPager viewPager = (ViewPager) findViewById(R.id.profile_viewpager);
        final MyPagerAdapter viewPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        // The zoom transformer animates pages while they are swiped between the two tabs.
        viewPager.setPageTransformer(false, new ReaderViewPagerTransformer(ReaderViewPagerTransformer.TransformType.ZOOM));
        //Setting up the slidingtab
        final SlidingTabLayout viewPagerTab = (SlidingTabLayout) findViewById(R.id.profile_viewpager_tab);
        // Binding after the adapter is set lets the tab strip read the page count and titles from
        // it.
        viewPagerTab.setViewPager(viewPager);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back only works once a place ID is stored; with none, pressing back does nothing.
        if (!TextUtils.isEmpty(Common.getPlaceID()))
            super.onBackPressed();
    }

    @Override
    public void finish() {
        // The reverse slide is set after every finish call, whatever triggered it.
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Count, titles and pages all come from the activity's lists, so changing the tabs means
     * changing both lists together.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
