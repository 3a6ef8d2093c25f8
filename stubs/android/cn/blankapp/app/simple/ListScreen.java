// Stand-in for the unserved cn.blankapp library, written from the app's callers: what a list
// screen gives its ListController (its adapter and loader callbacks).
package cn.blankapp.app.simple;

import android.view.View;
import android.view.ViewGroup;

import cn.blankapp.widget.ListAdapter;

interface ListScreen<VH extends ListAdapter.ViewHolder, Data, Result> {

    View createHeaderView();

    long getItemId(int position);

    VH onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(VH holder, int position);

    int getItemViewType(int position);

    int getViewTypeCount();

    Data getItem(int position);

    int getItemCount();

    boolean isEmpty();

    void onLoadStart();

    Result loadInBackground() throws Exception;

    void onLoadComplete(Result result);

    void onLoadFailure(Exception error);
}
