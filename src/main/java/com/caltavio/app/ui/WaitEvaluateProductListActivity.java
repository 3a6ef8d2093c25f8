/*
 * Lists the goods of one order that still await evaluation. The order comes from an id extra or a
 * JSON order extra, and the list is reloaded with OrderLogic.getOrderDetail. The list is first
 * seeded from the JSON extra. A refresh requested shortly after creation then rebuilds it from the
 * loaded order, keeping only goods not yet commented. Tapping a good opens
 * PublishEvaluateActivity. An OK result removes that good; when none remain, a
 * MyOrderListChangeEvent for the orders awaiting review is posted and the screen closes, otherwise
 * the list refreshes again.
 */
package com.caltavio.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.blankapp.util.Log;

import com.caltavio.app.R;
import com.caltavio.app.event.MyOrderListChangeEvent;
import com.caltavio.app.logic.OrderLogic;
import com.caltavio.app.model.Good;
import com.caltavio.app.model.Order;
import com.caltavio.app.model.Result;
import com.caltavio.app.ui.base.ListActivity;
import com.caltavio.app.ui.base.PullToRefreshMode;
import com.caltavio.app.ui.vh.OrderDetailProductViewHolder;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.SuperToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serial warnings are suppressed for the anonymous HashMap subclass used as launch arguments in
 * onListItemClick.
 */
@SuppressWarnings("serial")
public class WaitEvaluateProductListActivity
        extends ListActivity<OrderDetailProductViewHolder, Good, Void, Result<Order>> {

    public static final String TAG = WaitEvaluateProductListActivity.class.getSimpleName();

    /**
     * Identifies the PublishEvaluateActivity launch so onActivityResult handles only its result.
     */
    public static final int REQUEST_CODE_PUBLISH_EVALUATE = 3000;

    /**
     * Returned by getItemViewType and switched on in onCreateViewHolder to choose the row layout.
     */
    public static final int VIEW_TYPE_PRODUCT = 0;
    public static final int VIEW_TYPE_GIVEAWAYS = 1;

    private Order mOrder;
    private int mOrderId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_evaluate_product_list);

        setMode(PullToRefreshMode.PULL_FROM_START);
        // 0 is the default and means no id extra. In that case the id falls back to the oid of the
        // parsed order, if there is one.
        mOrderId = getIntent().getIntExtra("extra_order_id", 0);
        mOrder = Order.parseObject(getIntent().getStringExtra("order_detail"));
        if (mOrderId == 0 && mOrder != null) {
            mOrderId = mOrder.getOid();
        }

        // This seed includes every good, even ones already commented. Only onLoadComplete filters
        // those out.
        if (mOrder != null && mOrder.getGoodslist() != null) {
            getData().addAll(mOrder.getGoodslist());
            onRefreshComplete();
        }
        // Refreshing is switched on 200 ms after creation rather than immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
            }
        }, 200l);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    @Override
    public Result<Order> loadInBackground() throws Exception {
        // Uses mOrderId, which stays 0 when neither extra supplied an id.
        return OrderLogic.getOrderDetail(mOrderId);
    }

    @Override
    public void onLoadComplete(Result<Order> data) {
        // Only a successful result with a body replaces mOrder and rebuilds the list. For
        // is_commented flags [1, 0, 0], two goods remain. A null body keeps the current rows. A
        // failure keeps them and shows the message. onRefreshComplete runs in every case.
        if (data.isSuccess()) {
            if (data.getBody() != null) {
                mOrder = data.getBody();
                getData().clear();
                if (mOrder.getGoodslist() != null) {
                    ArrayList<Good> goods = mOrder.getGoodslist();
                    for (int i = 0; i < goods.size(); i++) {
                        if (goods.get(i).getIs_commented() != 1) {
                            getData().add(goods.get(i));
                        }
                    }
                }

            }
        } else {
            SuperToastUtils.showFailure(data.getMsg());
        }
        onRefreshComplete();
    }

    @Override
    public OrderDetailProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e(TAG, ">>>onCreateViewHolder");
        View convertView = null;
        // Only types 0 and 1 are inflated; any other value leaves convertView null.
        switch (viewType) {
            case VIEW_TYPE_PRODUCT:
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.activity_order_detail_list_item, parent, false);
                break;
            case VIEW_TYPE_GIVEAWAYS:
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.activity_order_detail_list_item_giveaways, parent, false);
                break;
        }
        return new OrderDetailProductViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(OrderDetailProductViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemViewType(int position) {
        Good good = getItem(position);
        int viewType;
        // Only is_gift == 1 selects the giveaways layout; 0 or any other value uses the product
        // layout.
        if (good.getIs_gift() != 1) {
            viewType = VIEW_TYPE_PRODUCT;
        } else {
            viewType = VIEW_TYPE_GIVEAWAYS;
        }
        return viewType;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final Good good = getItem(position);
        // Commented goods can still be present if the list comes from the unfiltered seed, so they
        // get a toast instead of the editor.
        if (good.getIs_commented() == 1) {
            SuperToastUtils.showShort("已经评价过该商品");
        } else {


            ActivityUtils.startActivity(this, PublishEvaluateActivity.class, new HashMap<String, Object>() {
                {
                    put("extra_product_id", good.getPid());
                    put("extra_goods_id", good.getGoods_id());
                    put("extra_order_id", good.getOid());
                }
            }, REQUEST_CODE_PUBLISH_EVALUATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PUBLISH_EVALUATE && resultCode == RESULT_OK) {
            // Removes every row whose goods_id matches the one returned in the result. The loop
            // runs backwards so removal does not shift unvisited indices. With matches at 1 and 2,
            // index 2 goes first, then 1.
            int goodsId = data.getIntExtra("extra_goods_id", 0);
            for (int i = getData().size() - 1; i >= 0; i--) {
                if (getData().get(i).getGoods_id() == goodsId) {      	
                    getData().remove(i);
                }
            }

            notifyDataSetChanged();

            // An empty list posts the order-list event for the orders awaiting review, the list
            // WaitEvaluate2Activity shows, and closes. Otherwise refreshing is switched on again
            // after 300 ms.
            if (getData().size() == 0) {
                SuperToastUtils.showShort("所有商品都评价过啦！");

                EventBus.getDefault().post(new MyOrderListChangeEvent(MyOrdersFragment.ORDERS_TYPE_WAIT_EVALUATE));
                finish();
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(true);
                    }
                }, 300l);
            }
        }
    }
}
