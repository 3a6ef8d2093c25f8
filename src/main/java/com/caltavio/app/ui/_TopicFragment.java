/*
 * Fetches the topic tags from the server into a pull-to-refresh list, and opens a tag's product
 * list when its row is tapped. Each refresh runs loadInBackground through the base loader, and
 * onLoadComplete merges the result into the rows. The fragment stays on EventBus from onCreate to
 * onDestroy and reloads when the city changes.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.caltavio.app.R;
import com.caltavio.app.event.CityChangedEvent;
import com.caltavio.app.logic.AnalyticsEventLogic;
import com.caltavio.app.logic.TagLogic;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.Tag;
import com.caltavio.app.ui.base.ListFragment;
import com.caltavio.app.ui.base.PullToRefreshMode;
import com.caltavio.app.ui.vh.TopicViewHolder;
import com.caltavio.app.util.ActivityUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class _TopicFragment extends ListFragment<TopicViewHolder, Tag, Void, Result<ArrayList<Tag>>> {

    public static final String TAG = _TopicFragment.class.getSimpleName();

    public static _TopicFragment newInstance() {
        return new _TopicFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_topic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMode(PullToRefreshMode.PULL_FROM_START);
        // Replaces the base scroll listener with null; onBindViewHolder pulses each row as it is
        // bound, that is as it scrolls into view.
        setOnListScrollListener(null);
        onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_topic_list_item, parent, false);
        return new TopicViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final TopicViewHolder holder, int position) {
        YoYo.with(Techniques.Pulse).playOn(holder.itemView);
        Tag tag = getItem(position);
        holder.bind(tag);
    }

    @Override
    public Result<ArrayList<Tag>> loadInBackground() throws Exception {
        return TagLogic.getTagList();
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Tag>> data) {
        if (data != null && data.isSuccess()) {
            // A load-more appends to the current rows, while a refresh replaces them. A null or
            // failed result keeps the old rows, and the refresh is ended either way.
            if(!isLoadMore()){
                getData().clear();
            }
            getData().addAll(data.getBody());
        }
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final Tag data = getItem(position);
        // Logs the tapped tag, then opens the product list using the tag's id and name as extras.
        AnalyticsEventLogic.tagClick(getActivity(), data);
        ActivityUtils.startActivity(getActivity(), ProductListActivity.class, new HashMap<String, Object>() {{
            put("extra_tag_id", data.getId_());
            put("extra_tag_name", data.getTag_name());
        }});
    }

    /**
     * Called by EventBus when the current city changes, and reloads the tag list.
     */
    public void onEvent(CityChangedEvent event) {
        onRefresh();
    }
}
