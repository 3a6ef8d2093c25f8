// Stand-in for the unserved cn.blankapp library, written from the app's callers: the part that
// ListActivity and ListFragment share. It binds the ListView (@id/list) and PullToRefreshLayout
// (@id/pull_to_refresh) of a view tree, sets on the list an adapter that asks the screen for
// everything, loads more when the list is scrolled to its end, and runs the screen's background
// load: onLoadStart on the main thread, loadInBackground on a worker thread, then onLoadComplete
// or onLoadFailure back on the main thread. A restart drops the result of the load before it.
package cn.blankapp.app.simple;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.blankapp.R;
import cn.blankapp.widget.ListAdapter;
import cn.blankapp.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class ListController<VH extends ListAdapter.ViewHolder, Data, Result> implements AbsListView.OnScrollListener {

    private static final Executor WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "blankapp-loader");
            thread.setDaemon(true);
            return thread;
        }
    });

    final List<Data> data = new ArrayList<Data>();
    final ListAdapter<VH, Data> adapter;
    private final ListScreen<VH, Data, Result> mScreen;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    ListView listView;
    PullToRefreshLayout pullToRefreshLayout;
    private View mFooterProgress;
    private PullToRefreshLayout.OnLoadMoreListener mOnLoadMoreListener;
    private AbsListView.OnScrollListener mOnScrollListener;
    private boolean mLoadingMore;
    private boolean mMoreToLoad = true;
    private boolean mUnbound;
    private int mGeneration;

    ListController(final ListScreen<VH, Data, Result> screen) {
        mScreen = screen;
        adapter = new ListAdapter<VH, Data>() {
            @Override
            public VH onCreateViewHolder(ViewGroup parent, int viewType) {
                return screen.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(VH holder, int position) {
                screen.onBindViewHolder(holder, position);
            }

            @Override
            public long getItemId(int position) {
                return screen.getItemId(position);
            }

            @Override
            public int getItemViewType(int position) {
                return screen.getItemViewType(position);
            }

            @Override
            public int getViewTypeCount() {
                return screen.getViewTypeCount();
            }

            @Override
            public Data getItem(int position) {
                return screen.getItem(position);
            }

            /** The count the list was last told of: rows changed before notifyDataSetChanged stay unseen. */
            private int mNotifiedCount;

            @Override
            public int getItemCount() {
                return screen.getItemCount();
            }

            @Override
            public int getCount() {
                return mNotifiedCount;
            }

            @Override
            public void notifyDataSetChanged() {
                mNotifiedCount = screen.getItemCount();
                super.notifyDataSetChanged();
            }

            @Override
            public boolean isEmpty() {
                return screen.isEmpty();
            }
        };
    }

    /** Binds the list and pull-to-refresh layout found under root; clicks on rows go to onItemClick. */
    void bind(View root, AdapterView.OnItemClickListener onItemClick) {
        mUnbound = false;
        PullToRefreshLayout layout = (PullToRefreshLayout) root.findViewById(R.id.pull_to_refresh);
        if (layout != pullToRefreshLayout) {
            pullToRefreshLayout = layout;
            View header = layout == null ? null : mScreen.createHeaderView();
            if (header != null)
                layout.setHeaderView(header);
        }
        ListView list = (ListView) root.findViewById(R.id.list);
        if (list != listView) {
            listView = list;
            if (list != null) {
                FrameLayout footer = new FrameLayout(list.getContext());
                mFooterProgress = new ProgressBar(list.getContext());
                mFooterProgress.setVisibility(View.GONE);
                footer.addView(mFooterProgress, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
                list.addFooterView(footer, null, false);
                list.setAdapter(adapter);
                list.setOnScrollListener(this);
                list.setOnItemClickListener(onItemClick);
            }
        }
    }

    /** The screen's views are gone: load results are dropped until bind is called again. */
    void unbind() {
        mUnbound = true;
    }

    void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener listener) {
        if (pullToRefreshLayout != null)
            pullToRefreshLayout.setOnRefreshListener(listener);
    }

    void setRefreshing(boolean refreshing) {
        if (pullToRefreshLayout != null)
            pullToRefreshLayout.setRefreshing(refreshing);
    }

    void setOnLoadMoreListener(PullToRefreshLayout.OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    void setOnListScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /** Whether scrolling to the end may load more. */
    void allHasLoaded(boolean moreToLoad) {
        mMoreToLoad = moreToLoad;
    }

    void loadMoreComplete() {
        mLoadingMore = false;
        if (mFooterProgress != null)
            mFooterProgress.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null)
            mOnScrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnLoadMoreListener != null && mMoreToLoad && !mLoadingMore && !mScreen.isEmpty()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mLoadingMore = true;
            mFooterProgress.setVisibility(View.VISIBLE);
            final PullToRefreshLayout.OnLoadMoreListener listener = mOnLoadMoreListener;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadMore();
                }
            });
        }
        if (mOnScrollListener != null)
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    void restartLoader() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    restartLoader();
                }
            });
            return;
        }
        final int generation = ++mGeneration;
        mScreen.onLoadStart();
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                Exception error = null;
                try {
                    result = mScreen.loadInBackground();
                } catch (Exception e) {
                    error = e;
                }
                final Result loaded = result;
                final Exception failure = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mGeneration || mUnbound)
                            return;
                        if (failure != null)
                            mScreen.onLoadFailure(failure);
                        else
                            mScreen.onLoadComplete(loaded);
                    }
                });
            }
        });
    }
}
