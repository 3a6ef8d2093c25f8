// Stand-in for the unserved cn.blankapp library, written from the app's callers: a support
// Fragment around a ListView (@id/list), optionally inside a PullToRefreshLayout (@id/pull_to_refresh),
// bound with the @ViewById fields in onViewCreated. The list's adapter asks this fragment for rows
// and holders; restartLoader runs loadInBackground on a worker thread (see ListController).
package cn.blankapp.app.simple;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.blankapp.annotation.ViewInjector;
import cn.blankapp.widget.ListAdapter;
import cn.blankapp.widget.PullToRefreshLayout;

import java.util.List;

public abstract class ListFragment<VH extends ListAdapter.ViewHolder, Data, Progress, Result> extends Fragment
        implements ListScreen<VH, Data, Result> {

    private final ListController<VH, Data, Result> mList = new ListController<VH, Data, Result>(this);

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        mList.bind(root, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick((ListView) parent, view, position, id);
            }
        });
        ViewInjector.inject(this, root);
    }

    @Override
    public void onDestroyView() {
        mList.unbind();
        super.onDestroyView();
    }

    /** The pull header; null for none. */
    @Override
    public View createHeaderView() {
        return null;
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
    }

    public ListView getListView() {
        return mList.listView;
    }

    public PullToRefreshLayout getPullToRefreshLayout() {
        return mList.pullToRefreshLayout;
    }

    public List<Data> getData() {
        return mList.data;
    }

    @Override
    public Data getItem(int position) {
        return getData().get(position);
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    @Override
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public void notifyDataSetChanged() {
        mList.adapter.notifyDataSetChanged();
    }

    public void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener listener) {
        mList.setOnRefreshListener(listener);
    }

    public void setOnLoadMoreListener(PullToRefreshLayout.OnLoadMoreListener listener) {
        mList.setOnLoadMoreListener(listener);
    }

    /** true shows the header and calls the OnRefreshListener; false closes the header. */
    public void setRefreshing(boolean refreshing) {
        mList.setRefreshing(refreshing);
    }

    public void loadMoreComplete() {
        mList.loadMoreComplete();
    }

    /** Whether scrolling to the end may load more. */
    public void allHasLoaded(boolean moreToLoad) {
        mList.allHasLoaded(moreToLoad);
    }

    /** Also told of the list's scrolling, after the load-more check. */
    public void setOnListScrollListener(AbsListView.OnScrollListener listener) {
        mList.setOnListScrollListener(listener);
    }

    public void restartLoader() {
        mList.restartLoader();
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadFailure(Exception error) {
        android.util.Log.e(getClass().getSimpleName(), "load failed", error);
    }

    public void onLoadProgressUpdate(Progress... values) {
    }
}
