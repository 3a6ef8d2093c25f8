// Stand-in for the unserved cn.blankapp library, written from the app's callers: a scrolling row
// of tabs for a ViewPager. Child 0 is the LinearLayout strip holding one tab view per page; the
// selected tab is marked selected and underlined, and clicking a tab selects its page.
package cn.blankapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip mTabStrip;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private int mTabViewIconViewId;
    private boolean mDistributeEvenly;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** Tabs are inflated from layoutResId; the title goes to titleViewId, the page icon to iconViewId. */
    public void setCustomTabView(int layoutResId, int titleViewId, int iconViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = titleViewId;
        mTabViewIconViewId = iconViewId;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /** Colours of the selected tab's underline, taken in turn by page position. */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.mIndicatorColors = colors;
        mTabStrip.invalidate();
    }

    /** Colours of the lines between tabs, taken in turn. */
    public void setDividerColors(int... colors) {
        mTabStrip.mDividerColors = colors;
        mTabStrip.invalidate();
    }

    /** Receives the ViewPager's page events after the tabs have followed them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /** Builds one tab per page of the pager's adapter and follows its page changes. */
    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager == null)
            return;
        viewPager.addOnPageChangeListener(new PageListener());
        PagerAdapter adapter = viewPager.getAdapter();
        Method iconMethod = null;
        try {
            iconMethod = adapter.getClass().getMethod("getPageIconResId", int.class);
            iconMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            // the adapter has no icons
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            TextView title;
            if (mTabViewLayoutId != 0) {
                tab = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                title = (TextView) tab.findViewById(mTabViewTextViewId);
                View icon = mTabViewIconViewId == 0 ? null : tab.findViewById(mTabViewIconViewId);
                if (icon instanceof ImageView && iconMethod != null) {
                    try {
                        ((ImageView) icon).setImageResource((Integer) iconMethod.invoke(adapter, i));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            } else {
                title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                int padding = dp(16);
                title.setPadding(padding, padding * 3 / 4, padding, padding * 3 / 4);
                tab = title;
            }
            if (title != null)
                title.setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            int height = tab.getLayoutParams() == null ? LayoutParams.WRAP_CONTENT : tab.getLayoutParams().height;
            LinearLayout.LayoutParams lp = mDistributeEvenly
                    ? new LinearLayout.LayoutParams(0, height, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
            mTabStrip.addView(tab, lp);
        }
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++)
            mTabStrip.getChildAt(i).setSelected(i == position);
        mTabStrip.mSelected = position;
        mTabStrip.invalidate();
        View tab = mTabStrip.getChildAt(position);
        if (tab != null)
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mOnPageChangeListener != null)
                mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
            if (mOnPageChangeListener != null)
                mOnPageChangeListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mOnPageChangeListener != null)
                mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    private class TabStrip extends LinearLayout {
        int[] mIndicatorColors = {0xFF33B5E5};
        int[] mDividerColors = {0x20000000};
        int mSelected;
        private final Paint mPaint = new Paint();

        TabStrip(Context context) {
            super(context);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            int height = getHeight();
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                mPaint.setColor(mDividerColors[i % mDividerColors.length]);
                canvas.drawRect(child.getRight(), height / 4, child.getRight() + dp(1), height * 3 / 4, mPaint);
            }
            View selected = getChildAt(mSelected);
            if (selected != null) {
                mPaint.setColor(mIndicatorColors[mSelected % mIndicatorColors.length]);
                canvas.drawRect(selected.getLeft(), height - dp(3), selected.getRight(), height, mPaint);
            }
        }
    }
}
