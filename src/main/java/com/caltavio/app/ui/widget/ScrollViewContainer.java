/*
 * Stacks its children one container height apart and switches between the first two by scrolling
 * the whole container, with no animation. mPage drives both layout and touch handling: onLayout
 * restores the scroll for it, and onInterceptTouchEvent flips it once a drag passes the slop while
 * the inner content sits at its edge. Only pages 0 and 1 are reachable. The listener hears each
 * switch.
 */
package com.caltavio.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two vertical pages, each as tall as the container: dragging up past the bottom of page 0 shows
 * page 1, and dragging down at the top of page 1 shows page 0 again.
 */
public class ScrollViewContainer extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private final int mTouchSlop;
    private OnPageChangeListener mListener;
    private int mPage;
    private float mDownY;

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four times the system slop lets small drags reach the inner scroller; with a slop of
        // 8px, a pull must pass 32px to flip.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is measured to exactly the container's size, whatever its own layout params
        // ask for.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i sits i heights down; with a height of 1000, page 1 spans 1000 to 2000 and
            // stays off-screen until scrolled to.
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
        // The page scroll is applied again after each layout, so a size change keeps the current
        // page in view.
        scrollTo(0, mPage * height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // dy is measured from this down point for the whole gesture, not from one event to
                // the next.
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                View page = getChildAt(mPage);
                // A negative dy means the finger moved up, and canScrollVertically(1) false means
                // page 0 is at its bottom. With a single child, the view stays on page 0.
                if (mPage == 0 && dy < -mTouchSlop && !page.canScrollVertically(1) && getChildCount() > 1) {
                    showPage(1);
                    return true;
                }
                // Page 1 flips back only when neither it nor any of its descendants can scroll
                // further up.
                if (mPage == 1 && dy > mTouchSlop && !canScrollUp(page)) {
                    showPage(0);
                    return true;
                }
                break;
        }
        return false;
    }

    /** Page 1 may hold the scrolling view below a header, so its children are asked too. */
    private boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) return true;
            }
        }
        return false;
    }

    private void showPage(int page) {
        mPage = page;
        scrollTo(0, page * getHeight());
        // The listener is notified only after the scroll, so it sees the new page already in view.
        if (mListener != null) mListener.onPageSelected(page);
    }
}
