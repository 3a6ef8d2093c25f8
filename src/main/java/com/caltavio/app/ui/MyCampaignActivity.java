/*
 * Hosts a two-tab pager of the user's campaigns, with one tab for in-progress campaigns and one
 * for completed ones. The SlidingTabLayout takes its tab titles and count from the ViewPager's
 * adapter. The adapter builds each MyCampaignFragment lazily with its type constant.
 */
package com.caltavio.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.SlidingTabLayout;

import com.caltavio.app.R;
import com.caltavio.app.ui.base.BaseActivity;
import com.caltavio.app.util.ActivityUtils;

/**
 * 我的活动
 */
public class MyCampaignActivity extends BaseActivity {
    @ViewById(R.id.sliding_tabs)
    private SlidingTabLayout mSlidingTabLayout;

    @ViewById(R.id.viewpager)
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_campaign);


        // The adapter is set before setViewPager so that the tab strip can read the page count and
        // titles when it binds.
        mViewPager.setAdapter(new SlidingTabAdapter(this, getSupportFragmentManager()));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setSelectedIndicatorColors(this.getResources().getColor(R.color.primaryGreen));
        mSlidingTabLayout.setViewPager(mViewPager);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.finishActivity(MyCampaignActivity.class);
    }

    /**
     * The mTitle indices match the positions handled in getItem, and getCount returns 2 to match
     * the array's length; all three must change together.
     */
    static class SlidingTabAdapter extends FragmentPagerAdapter {
        private final int[] mTitle = new int[]{
                R.string.progressing,
                R.string.completed,
        };


        private Context mContext;
        /**
         * Cached fragments make repeated getItem calls for the same position return the same
         * instance instead of a new list.
         */
        private MyCampaignFragment fragment0;
        private MyCampaignFragment fragment1;

        public SlidingTabAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }


        @Override
        public CharSequence getPageTitle(int position) {

            // A position past 1 would throw ArrayIndexOutOfBoundsException, but the pager never
            // requests one while getCount returns 2.
            return mContext.getString(mTitle[position]);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    if (fragment0 == null) {
                        fragment0 = MyCampaignFragment.newInstance(MyCampaignFragment.CAMPAIGN_PROGRESSING);
                    }
                    fragment = fragment0;
                    break;
                case 1:
                    if (fragment1 == null) {
                        fragment1 = MyCampaignFragment.newInstance(MyCampaignFragment.CAMPAIGN_COMPLETED);
                    }
                    fragment = fragment1;
                    break;
                // Not reached while getCount is 2; it only keeps the switch total.
                default:
                    fragment = new Fragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }
}
