/*
 * Shows orders as four swipeable tabs, each a MyOrdersFragment for one order type, by joining a
 * ViewPager to a SlidingTabLayout. The adapter supplies both the tab titles, taken from a string
 * resource array, and the fragments. setViewPager builds the tab strip from the pager's adapter,
 * so the adapter must be set before it is called. The page count comes from the length of the
 * title array.
 */
package com.caltavio.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.SlidingTabLayout;

import com.caltavio.app.R;
import com.caltavio.app.ui.base.BaseActivity;
import com.caltavio.app.util.ActivityUtils;

public class MyOrdersActivity extends BaseActivity{
    private static final String TAG = MyOrdersActivity.class.getSimpleName();
    @ViewById(R.id.sliding_tabs)
    private SlidingTabLayout mSlidingTabLayout;

    @ViewById(R.id.viewpager)
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_orders);

        // A limit of 4 covers the three other pages that any of the four pages has, so each tab's
        // fragment stays alive once created instead of being destroyed when swiped away.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(new SlidingTabAdapter(this, getSupportFragmentManager()));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.primaryGreen));
        mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.primaryWhite));
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityUtils.finishActivity(MyOrdersActivity.class);
    }

    static class SlidingTabAdapter extends FragmentStatePagerAdapter {
        private Context mContext;

        /**
         * Tab order and page count both come from this array: index 0 is to pay, 1 to receive, 2
         * done and 3 cancelled, and the cases in getItem must follow the same order.
         */
        private final int[] mTitle = new int[] { R.string.orders_type_to_pay, R.string.orders_type_to_receive, R.string.orders_type_done, R.string.orders_type_cancelled };

        /**
         * Cached per position, so repeated getItem calls on one adapter object return the same
         * instance.
         */
        private MyOrdersFragment fragment0;
        private MyOrdersFragment fragment1;
        private MyOrdersFragment fragment2;
        private MyOrdersFragment fragment3;

        public SlidingTabAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 to 3 would throw ArrayIndexOutOfBoundsException here; the pager
            // asks only for positions below getCount.
            return mContext.getString(mTitle[position]);
        }

        /**
         * Each position keeps its fragment after the first call. The order types do not run in
         * tab order: done comes before cancelled.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (fragment0 == null) fragment0 = MyOrdersFragment.newInstance(MyOrdersFragment.ORDERS_TYPE_TO_PAY);
                    fragment = fragment0;
                    break;
                case 1:
                    if (fragment1 == null) fragment1 = MyOrdersFragment.newInstance(MyOrdersFragment.ORDERS_TYPE_TO_RECEIVE);
                    fragment = fragment1;
                    break;
                case 2:
                    if (fragment2 == null) fragment2 = MyOrdersFragment.newInstance(MyOrdersFragment.ORDERS_TYPE_DONE);
                    fragment = fragment2;
                    break;
                case 3:
                    if (fragment3 == null) fragment3 = MyOrdersFragment.newInstance(MyOrdersFragment.ORDERS_TYPE_CANCELLED);
                    fragment = fragment3;
                    break;
                default:
                    // The pager never reaches this case, because getCount is 4; it returns an
                    // empty Fragment rather than null.
                    fragment = new Fragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the number of switch cases in getItem, so adding a tab means extending
            // the array and adding a case.
            return mTitle.length;
        }
    }
}
