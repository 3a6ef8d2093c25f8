// Stand-in for the unserved cn.blankapp library, written from the app's callers: a layout around
// one scrolling child (the list) with a header above it that a downward pull reveals; releasing
// past the header's height starts a refresh.
package cn.blankapp.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class PullToRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** Decides whether a pull may start; without one, a pull starts when the child is at its top. */
    public interface CheckCanDoRefreshImpl {
        boolean checkCanDoRefresh();
    }

    private View mHeader;
    private OnRefreshListener mOnRefreshListener;
    private CheckCanDoRefreshImpl mCheckCanDoRefresh;
    private int mDurationToClose = 200;
    private int mDurationToCloseHeader = 1000;
    private final int mTouchSlop;
    private float mDownY;
    private boolean mDragging;
    private boolean mRefreshing;
    private int mOffset;
    private ValueAnimator mAnimator;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Puts the view shown above the child while pulling and refreshing. */
    public void setHeaderView(View header) {
        if (mHeader != null)
            removeView(mHeader);
        mHeader = header;
        addView(header);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setCheckCanDoRefresh(CheckCanDoRefreshImpl check) {
        mCheckCanDoRefresh = check;
    }

    /** Milliseconds to slide back when a pull is released before reaching the header's height. */
    public void setDurationToClose(int duration) {
        mDurationToClose = duration;
    }

    /** Milliseconds to slide the header away when a refresh ends. */
    public void setDurationToCloseHeader(int duration) {
        mDurationToCloseHeader = duration;
    }

    /** The scrolling child: the one that is not the header. */
    private View content() {
        View child = getChildAt(0);
        return child != mHeader ? child : getChildAt(1);
    }

    /** True when the child can still scroll towards its top. */
    public boolean canChildScrollUp() {
        View content = content();
        return content != null && content.canScrollVertically(-1);
    }

    /** true shows the header and calls the OnRefreshListener; false closes the header. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing == mRefreshing)
            return;
        mRefreshing = refreshing;
        if (refreshing) {
            requestLayout();
            if (mOnRefreshListener != null)
                mOnRefreshListener.onRefresh();
        } else {
            mOffset = headerHeight();
            animateOffset(mDurationToCloseHeader);
        }
    }

    private int headerHeight() {
        return mHeader == null ? 0 : mHeader.getMeasuredHeight();
    }

    private void animateOffset(int duration) {
        mAnimator = ValueAnimator.ofInt(mOffset, 0).setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        mAnimator.start();
    }

    private boolean startDrag(float y) {
        if (!mDragging && isEnabled() && !mRefreshing && mHeader != null && y - mDownY > mTouchSlop
                && (mCheckCanDoRefresh != null ? mCheckCanDoRefresh.checkCanDoRefresh() : !canChildScrollUp())) {
            mDragging = true;
            mDownY += mTouchSlop;
            if (mAnimator != null)
                mAnimator.cancel();
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev.getY());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return isEnabled();
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev.getY())) {
                    mOffset = Math.max(0, (int) (ev.getY() - mDownY) / 2);
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mOffset >= headerHeight() && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        mOffset = 0;
                        setRefreshing(true);
                    } else {
                        animateOffset(mDurationToClose);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = content();
        int width = 0;
        int height = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        width = resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        if (mHeader != null)
            mHeader.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + (mRefreshing ? headerHeight() : mOffset);
        if (mHeader != null)
            mHeader.layout(left, top - headerHeight(), left + mHeader.getMeasuredWidth(), top);
        View content = content();
        if (content != null)
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
    }
}
