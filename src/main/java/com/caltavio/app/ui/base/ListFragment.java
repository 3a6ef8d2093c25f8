/*
 * Fragment counterpart of the list activity base, giving paged lists pull-to-refresh and load-more
 * gestures, status views, analytics hooks and a progress dialog. A refresh or load-more snapshots
 * the item count and restarts the loader; onRefreshComplete then reveals the list on the first
 * load and decides whether more pages remain. Status views are found inside the fragment's own
 * view, and gestures are disabled as soon as that view is created. In onRefresh, an exception from
 * restarting the loader is routed into onLoadFailure, which shows the error view when there are no
 * items. Tapping the error view clears the data and refreshes again.
 */
package com.caltavio.app.ui.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.blankapp.widget.PullToRefreshLayout;
import cn.jpush.android.api.JPushInterface;

import com.caltavio.app.R;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.util.Constants;
import com.caltavio.app.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import pl.droidsonroids.gif.GifTextView;

import retrofit.RetrofitError;

public abstract class ListFragment<VH extends ViewHolder, Data, Progress, Result> extends
        cn.blankapp.app.simple.ListFragment<VH, Data, Progress, Result> implements
        PullToRefreshLayout.OnRefreshListener, PullToRefreshLayout.OnLoadMoreListener {

    /**
     * Simple class name of the concrete fragment, reported as the analytics page and the
     * push-statistics fragment name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Stays false until the first onRefreshComplete; it gates the loading, empty and error view
     * swaps, and retryRefresh resets it.
     */
    protected boolean mFirstLoaded = false;
    /**
     * True only while the last started load came from onLoadMore; it selects the end-of-data rule
     * in onRefreshComplete.
     */
    protected boolean mIsLoadMore = false;
    /**
     * Item count before the latest load, compared afterward to see whether a load-more added rows.
     */
    protected int mLastItemCount = 0;
    protected ProgressDialog mProgressDialog;

    /* ListView 相关 View */
    private GifTextView mLoadingGifView;
    /**
     * Looked up lazily by ensureView; each may stay null when the fragment layout has no matching
     * id, so every use is guarded.
     */
    private View mLoadingView;
    private View mEmptyView;
    private View mErrorView;

    @Override
    public View createHeaderView() {
        getPullToRefreshLayout().setDurationToClose(200);
        getPullToRefreshLayout().setDurationToCloseHeader(400);
        // Inflated from the hosting activity with a null parent, after the layout's close
        // durations are set.
        return LayoutInflater.from(getActivity()).inflate(R.layout.widget_header_loading,null);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // The fragment variants of the push statistics take the host activity plus TAG, paired
        // with the calls in onPause.
        JPushInterface.onFragmentResume(getActivity(),TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        JPushInterface.onFragmentPause(getActivity(),TAG);
    }

    /**
     * Default stubs that subclasses override to supply rows and loading.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
    }

    @Override
    public Result loadInBackground() throws Exception {
        return null;
    }

    @Override
    public void onLoadComplete(Result data) {

    }

    @Override
    public void onLoadFailure(Exception error) {

        // Completing first marks the first load done and installs the empty view; when there are
        // no items, the branch below swaps in the error view.
        onRefreshComplete();

        // 如果不为空, 则有可能是上拉加载
        if (!isEmpty())
            HandleErrorsLogic.def(getActivity(), error);
        else {
            // When there are items, the error goes to HandleErrorsLogic with the host activity
            // instead, leaving the list as it is.
            ensureView();
            // 隐藏前面试图
            if (mLoadingView != null) ViewUtils.setGone(mLoadingView, true);
            if (mLoadingGifView != null) ViewUtils.setInvisible(mLoadingGifView, true);
            if (mEmptyView != null) ViewUtils.setInvisible(mEmptyView, true);
            // 显示错误界面
            if (mErrorView != null) {
                ViewUtils.setInvisible(mErrorView, false);
                getListView().setEmptyView(mErrorView);
                // Each failure attaches a new listener, and a tap runs retryRefresh.
                mErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retryRefresh();
                    }
                });

                // 根据错误类型显示错误内容
                if (error instanceof RetrofitError && mErrorView instanceof  TextView) {
                    TextView textView = (TextView) mErrorView;
                    RetrofitError e = (RetrofitError) error;
                    // Example: a CONVERSION failure sets json_parser_failed, and an HTTP 404 puts
                    // 404 into the placeholder of http_status_code_error. The text is set only
                    // when the error view is a TextView.
                    switch (e.getKind()) {
                        case NETWORK:
                            textView.setText(R.string.list_error);
                            break;

                        case CONVERSION:
                            textView.setText(R.string.json_parser_failed);
                            break;

                        case HTTP:
                            textView.setText(getString(R.string.http_status_code_error, e.getResponse().getStatus()));
                            break;

                        case UNEXPECTED:
                            textView.setText(e.getCause().getMessage());
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onLoadProgressUpdate(Progress... values) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Gestures are disabled once the fragment view exists; subclasses enable them by calling
        // setMode after this runs.
        setMode(PullToRefreshMode.DISABLED);
    }

    /**
     * 设置下拉刷新模式
     */
    public void setMode(PullToRefreshMode mode) {
        // No-op before the pull layout exists. PULL_FROM_END turns off the layout's pull gesture
        // while attaching the load-more listener; DISABLED only disables the layout.
        if (getPullToRefreshLayout() != null) {
            if (mode == PullToRefreshMode.PULL_FROM_START) {
                getPullToRefreshLayout().setEnabled(true);
                setOnRefreshListener(this);
                setOnLoadMoreListener(null);
            } else if (mode == PullToRefreshMode.PULL_FROM_END) {
                getPullToRefreshLayout().setEnabled(false);
                setOnRefreshListener(null);
                setOnLoadMoreListener(this);
            } else if (mode == PullToRefreshMode.BOTH) {
                getPullToRefreshLayout().setEnabled(true);
                setOnRefreshListener(this);
                setOnLoadMoreListener(this);
            } else {
                getPullToRefreshLayout().setEnabled(false);
            }
        }
    }

    /**
     * 默认的下拉刷新行为, 在需要的时候覆盖该方法
     */
    @Override
    public void onRefresh() {
        mIsLoadMore = false;

        // An exception from restarting the loader is shown as a failed load; that marks the first
        // load done, so the loading state below is not set.
        try {
            restartLoader();
        }
        catch (Exception e) {
            onLoadFailure(e);
        }


        // Before the first completion, the list is hidden behind the loading animation and the
        // empty and error views are cleared.
        if (!mFirstLoaded) {
            ensureView();

            // 隐藏加载界面
            if (mLoadingView != null)
                ViewUtils.setGone(mLoadingView, true);
            // 加载动画
            if (mLoadingGifView != null)
                ViewUtils.setInvisible(mLoadingGifView, false);

            // 清除空界面
            if (mEmptyView != null) {
                ViewUtils.setInvisible(mEmptyView, true);
                // The empty view is detached so it cannot show while the first load is running.
                getListView().setEmptyView(null);
            }
            // 清除错误界面
            if (mErrorView != null)
                ViewUtils.setInvisible(mErrorView, true);

            getListView().setVisibility(View.INVISIBLE);
        }

        // 记录以前已经加载的数据个数
        mLastItemCount = getItemCount();
    }

    /**
     * 默认的上拉加载更多动作, 在需要时覆盖该方法
     */
    @Override
    public void onLoadMore() {
        mIsLoadMore = true;

        // 记录以前已经加载的数据个数
        mLastItemCount = getItemCount();
        // The count is stored before restarting so completion can compare old and new sizes.
        restartLoader();
    }

    /*
     * 检查是不是上拉加载状态
     *
     */
    public boolean isLoadMore() {
        return mIsLoadMore;
    }

    /**
     * 重写以控制 UI
     */
    public void onRefreshComplete() {
        // Ends both the refresh header and the load-more footer.
        super.setRefreshing(false);
        super.loadMoreComplete();

        // 加载完成
        if (!mFirstLoaded) {
            // On the first completion, the loading views are hidden, the empty view is attached
            // and the list is made visible.
            ensureView();

            // 取消加载动画
            if (mLoadingView != null)
                ViewUtils.setGone(mLoadingView, true);
            if (mLoadingGifView != null)
                ViewUtils.setInvisible(mLoadingGifView, true);

            // 隐藏错误页面
            if (mErrorView != null)
                ViewUtils.setInvisible(mErrorView, true);

            // 显示空界面
            if (mEmptyView != null) {
                ViewUtils.setInvisible(mEmptyView, false);
                getListView().setEmptyView(mEmptyView);
            }

            getListView().setVisibility(View.VISIBLE);
        }

        // Set after the first-load swap so later completions skip it.
        mFirstLoaded = true;

        // Example: 30 items before a load-more and 30 after pass false to allHasLoaded; any change
        // in count passes true.
        if (mIsLoadMore) {
            loadMoreComplete();

            // 当获取的数据与之前相同, 表示数据已经加载完成
            allHasLoaded(mLastItemCount != getItemCount());
        } else {
            // A refresh passes true, then false when the page holds between 1 and
            // Constants.LIST_COUNT minus 1 items; zero items keep true.
            allHasLoaded(true);
            // 当获取的内容小于每页设备的内容, 则也认为是所有的都加载完了
            if (getData().size() < Constants.LIST_COUNT && getData().size() > 0) {
                allHasLoaded(false);
            }
        }
        // 通知
        notifyDataSetChanged();
    }

    /*
     * 在 Error 界面点击重试
     */
    public void retryRefresh() {
        // 出错后无数据, 需要清除数据
        getData().clear();
        // The cleared data is shown, and mFirstLoaded is reset so onRefresh brings back the
        // loading state.
        notifyDataSetChanged();
        mFirstLoaded = false;
        onRefresh();
    }

    /**
     * 保证各种视图已经绑定
     */
    public void ensureView() {
        // getView is null before the fragment view is created or after it is destroyed; then
        // nothing is bound and a later call tries again.
        View rootView = getView();

        if (rootView != null) {
            if (mLoadingGifView == null)
                mLoadingGifView = (GifTextView) rootView.findViewById(R.id.loading_gif);
            if (mLoadingView == null)
                mLoadingView = rootView.findViewById(R.id.loading);
            if (mEmptyView == null)
                mEmptyView = rootView.findViewById(R.id.empty);
            if (mErrorView == null)
                mErrorView = rootView.findViewById(R.id.error);
        }
    }

    /* 显示对话框 */
    protected void showProgressDialog(int msgId) {
        showProgressDialog(getString(msgId));
    }

    /* 显示对话框 */
    protected void showProgressDialog(String msg) {
        // The dialog is created from the host activity on first use and reused; it is not
        // cancelable, so it stays until dismissProgressDialog.
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    /* 取消对话框 */
    protected void dismissProgressDialog() {
        // Does nothing when no dialog was created or it is not showing.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }
}
