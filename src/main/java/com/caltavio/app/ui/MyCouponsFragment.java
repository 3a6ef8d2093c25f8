/*
 * Lists the user's coupons in either the usable or the unusable set, chosen by the flag given to
 * newInstance. loadInBackground asks BonusLogic for the matching set, and onLoadComplete replaces
 * the rows on a refresh or shows the server message on failure. The fragment stays registered on
 * EventBus from onCreate to onDestroy, so an AddCouponEvent triggers a delayed refresh of the
 * usable list.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.caltavio.app.R;
import com.caltavio.app.event.AddCouponEvent;
import com.caltavio.app.logic.BonusLogic;
import com.caltavio.app.logic.JumpToLogic;
import com.caltavio.app.model.Bonus;
import com.caltavio.app.model.Result;
import com.caltavio.app.ui.base.ListFragment;
import com.caltavio.app.ui.base.PullToRefreshMode;
import com.caltavio.app.ui.vh.UserBonusViewHolder;
import com.caltavio.app.util.SuperToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 我的优惠券
 */
public class MyCouponsFragment extends ListFragment<UserBonusViewHolder, Bonus, Void, Result<ArrayList<Bonus>>> {

    /**
     * Chooses both the query in loadInBackground and how UserBonusViewHolder renders each row.
     */
    private boolean isUseful;
    private View convertView;

    public static MyCouponsFragment newInstance(boolean isUseful) {
        MyCouponsFragment fragment = new MyCouponsFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_useful", isUseful);
        fragment.setArguments(args);
        return fragment;
    }

    public MyCouponsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in the arguments, so a fragment that the system re-creates shows the same coupons.
        if (getArguments() != null) isUseful = getArguments().getBoolean("is_useful");
        // Registered in onCreate and unregistered in onDestroy, so events also arrive while the
        // view is torn down but the fragment still exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_coupons, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMode(PullToRefreshMode.PULL_FROM_START);
        onRefresh();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public UserBonusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The field keeps only the most recently inflated row.
        convertView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.fragment_my_coupons_list_item, parent, false);
        return new UserBonusViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(UserBonusViewHolder holder, int position) {
        Bonus bonus = getItem(position);
        holder.bind(bonus, isUseful);
    }

    @Override
    public Result<ArrayList<Bonus>> loadInBackground() throws Exception {
        Result<ArrayList<Bonus>> data;

        // Each branch passes the same status value both as an int and as a string: 7 for the
        // unusable list and 4 for the usable one.
        if (!isUseful) {
            data = BonusLogic.getBonusList(7, "7");
        } else data = BonusLogic.getBonusList(4, "4");
        return data;

    }

    @Override
    public void onLoadComplete(Result<ArrayList<Bonus>> data) {
        super.onRefreshComplete();

        // On failure the existing rows stay and only the message is shown; notifyDataSetChanged
        // runs in both branches.
        if (data.isSuccess()) {
            if (!isLoadMore()) {
                getData().clear();
            }
            if (data.getBody() != null) getData().addAll(data.getBody());
        } else SuperToastUtils.showShort(data.getMsg());
        notifyDataSetChanged();


    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final Bonus data = getItem(position);
        // Rows with pid 0 do nothing on click; any other pid is handed to JumpToLogic under the
        // key "pid".
        if (data.getPid() != 0)
            JumpToLogic.jump(getActivity(), "pid", String.valueOf(data.getPid()), null, false);
    }


    public void onEvent(AddCouponEvent event) {
        if (isUseful) {
            // Only the usable list reacts, refreshing after 300 ms; new Handler() binds to the
            // Looper of the thread delivering the event, so that thread must have one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRefreshing(true);
                }
            }, 300);
        }
    }
}
