/*
 * Builds a two-page pager whose tab strip takes its titles and page count from the adapter. The
 * views bound by ViewById are used right after setContentView, so the layout must hold both ids by
 * then.
 */
package com.caltavio.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.SlidingTabLayout;

import com.caltavio.app.R;
import com.caltavio.app.ui.base.BaseActivity;
import com.caltavio.app.util.ActivityUtils;

/**
 * 我的优惠券
 * Two tabs, usable and unusable coupons, one MyCouponsFragment each. The "add" menu item opens
 * AddCouponActivity, whose AddCouponEvent makes the fragments reload.
 */
public class MyCouponsActivity extends BaseActivity {
    @ViewById(R.id.sliding_tabs)
    private SlidingTabLayout mSlidingTabLayout;

    @ViewById(R.id.viewpager)
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupons);

        // The adapter is set before setViewPager because the tab strip reads the page count and
        // titles from it.
        mViewPager.setAdapter(new SlidingTabAdapter(this, getSupportFragmentManager()));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.primaryGreen));
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_coupons, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        if (item.getItemId() == R.id.action_add) {
            ActivityUtils.startActivity(this, AddCouponActivity.class);
            consumed = true;
        }

        // Items other than action_add fall through to the base class, which decides whether they
        // count as handled.
        return consumed || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.finishActivity(MyCouponsActivity.class);
    }

    static class SlidingTabAdapter extends FragmentPagerAdapter {
        /**
         * The order here fixes the tab order and, through getCount, the number of pages: index 0
         * is usable, index 1 unusable.
         */
        private final int[] mTitle = new int[]{
                R.string.coupon_usable,
                R.string.coupon_unusable,
        };

        private Context mContext;
        /**
         * Each fragment is made on first request and kept, so getItem returns the same instance
         * for a position while this adapter lives.
         */
        private MyCouponsFragment fragment0;
        private MyCouponsFragment fragment1;

        public SlidingTabAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
            return mContext.getString(mTitle[position]);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    if (fragment0 == null) {
                        // true goes with the usable title at index 0, false with the unusable one
                        // at index 1.
                        fragment0 = MyCouponsFragment.newInstance(true);
                    }
                    fragment = fragment0;
                    break;
                case 1:
                    if (fragment1 == null) {
                        fragment1 = MyCouponsFragment.newInstance(false);
                    }
                    fragment = fragment1;
                    break;
                // Not reached while getCount returns 2; the empty Fragment keeps getItem from
                // returning null.
                default:
                    fragment = new Fragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mTitle.length;
        }
    }
}
