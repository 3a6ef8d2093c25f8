/*
 * Shows a list of ads as swipeable image pages and reports taps on them. The constructor stores
 * the pager, indicator, ad list and click listener, builds the inner adapter, attaches it to the
 * pager and only then links the indicator to that pager, so the pager already has its adapter when
 * the indicator is bound. The adapter reads the shared ad list on every call, so its page count
 * and images follow whatever that list holds.
 */
package com.caltavio.app.ui.vh;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltavio.app.R;
import com.caltavio.app.model.Ads;
import com.caltavio.app.util.ViewUtils;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

public class AdFlashPager {
    protected ViewPager mPager;
    protected PageIndicator mIndicator;
    /**
     * The initial empty list is replaced by the constructor argument, and the adapter reads this
     * field directly, so it sees the caller's list.
     */
    protected ArrayList<Ads> mData = new ArrayList<Ads>();
    protected PagerAdapter mAdapter;
    private HomeViewHolder.OnClickAdListener listener;

    public AdFlashPager(Context ctx, ViewPager pager, PageIndicator indicator, ArrayList<Ads> data, HomeViewHolder.OnClickAdListener listener) {
        this.mPager = pager;
        this.mIndicator = indicator;
        this.mData = data;
        mAdapter = new AdPagerAdapter(ctx);
        this.mPager.setAdapter(mAdapter);
        this.mIndicator.setViewPager(this.mPager);
        this.listener = listener;
    }

    class AdPagerAdapter extends PagerAdapter {

        private ImageView mImage;
        private Context ctx;

        public AdPagerAdapter(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflates one page per position with no parent. The view is added to the container
            // below and returned as the page key, which isViewFromObject matches by identity.
            View convertView = LayoutInflater.from(ctx).inflate(R.layout.fragment_home_home_list_item_flash_item, null);
            mImage = (ImageView) convertView.findViewById(R.id.image);
            // The ad is captured as final so the click handler reports this page's ad, even though
            // mImage is overwritten each time another page is built.
            final Ads ads = mData.get(position);
            ViewUtils.setImageUrl(ads.getImage(), mImage);
            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickAd(ads);
                }
            });

            container.addView(convertView);

            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and rebuild every page on
            // notifyDataSetChanged, so changes to the ad list show up.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
