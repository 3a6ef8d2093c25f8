/*
 * Lists goods from orders that await evaluation, one row per good, and opens the detail or
 * evaluation screen for them. A background load fetches page 1 of those orders. On success the
 * list is rebuilt from up to two goods per order, and each order is cached by id in orderHashMap.
 * Row clicks pass only ids, so they read the full order from that map and send it as JSON to the
 * next screen.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.caltavio.app.R;
import com.caltavio.app.event.PublishEvaluateEvent;
import com.caltavio.app.logic.AnalyticsEventLogic;
import com.caltavio.app.logic.OrderLogic;
import com.caltavio.app.model.Good;
import com.caltavio.app.model.GoodItem;
import com.caltavio.app.model.Order;
import com.caltavio.app.model.OrderSum;
import com.caltavio.app.model.Result;
import com.caltavio.app.ui.base.ListActivity;
import com.caltavio.app.ui.base.PullToRefreshMode;
import com.caltavio.app.ui.vh.WaitEvaluateViewHolder;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.SuperToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

@Deprecated
public class WaitEvaluateActivity extends ListActivity<WaitEvaluateViewHolder, GoodItem, Void, Result<OrderSum>>
        implements WaitEvaluateViewHolder.onProductItemClickListener {

    public static final String TAG = WaitEvaluateActivity.class.getSimpleName();

    /**
     * Maps each oid to its order during loading; a later order with the same oid replaces the
     * earlier one.
     */
    private HashMap<Integer,  Order> orderHashMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_evaluate);
        setMode(PullToRefreshMode.BOTH);
        // Starts the first load as soon as the screen is built.
        onRefresh();
    }

    @Override
    public WaitEvaluateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_wait_evaluate_list_item, parent, false);
        return new WaitEvaluateViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(WaitEvaluateViewHolder holder, int position) {
        // Each row gets its neighbours: with three items, row 0 gets (0,1), row 1 gets (0,1,2) and
        // row 2 gets (2,1). A single item uses bindOneOrder, so position + 1 never reads past the
        // end.
        if(position == 0) {
            if(getData().size() == 1) {
                holder.bindOneOrder(getData().get(position), this);
            }else {
                holder.bindTopShow(getData().get(position), getData().get(position + 1), this);
            }
        } else if(position == getData().size() -1) {
            holder.bindBottomShow(getData().get(position), getData().get(position-1), this);
        } else {
            holder.bind(getData().get(position-1), getData().get(position), getData().get(position+1), this);
        }
    }

    @Override
    public void onLoadStart() {
        super.onLoadStart();
    }

    @Override
    public Result<OrderSum> loadInBackground() throws Exception {
        // Always asks for page 1, whether the load came from a refresh or a load-more.
        return OrderLogic.getWaitEvaluateOrderList(1);
    }

    @Override
    public void onLoadComplete(Result<OrderSum> data) {
        Log.e(TAG, ">>>onLoadComplete");
        super.onRefreshComplete();
        if(data != null) {
            if(data.isSuccess()) {
                // Only a refresh rebuilds the list; after a load-more the shown items stay as they
                // were.
                if (!isLoadMore()) {
                    getData().clear();
                    ArrayList<GoodItem> goodItems = new ArrayList<>();
                    for (int i = 0; i < data.getBody().getOrders().size(); i++) {
                        Order order = data.getBody().getOrders().get(i);
                        orderHashMap.put(order.getOid(), order);
                        ArrayList<Good> goodslist = order.getGoodslist();
                        if(goodslist != null) {
                            // only the first two goods of each order are listed
                            for(int j = 0; j < goodslist.size() ; j++) {
                                // An order with five goods adds indexes 0 and 1 and stops at index
                                // 2.
                                if(j < 2) {
                                    goodItems.add(new GoodItem(goodslist.get(j), order));
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    getData().addAll(goodItems);
                }
            } else {
                // A failed result shows its own message; a null result shows a fixed unknown-error
                // toast.
                SuperToastUtils.showFailure(this, data.getMsg());
            }
        } else {
            SuperToastUtils.showError(this, "未知错误");
        }
        // This class's override runs the base step again and attaches the pick_now listener.
        onRefreshComplete();

    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        // findViewById returns null when there is no pick_now view, so the listener is attached
        // only if the view exists.
        Button backHome = (Button) findViewById(R.id.pick_now);
        if (backHome != null) {
            backHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsEventLogic.backHomeClick(WaitEvaluateActivity.this,
                            WaitEvaluateActivity.class.getSimpleName());
                    ActivityUtils.backHomeActivity(HomeActivity.TAB_HOME);
                }
            });
        }
    }

    @Override
    public void onProductClick(int order_id) {
        Log.e(TAG, ">>>onProductClick" + order_id);
        // The id must belong to a cached order; that order's JSON goes to the detail screen under
        // the key order_detail.
        final Order order = orderHashMap.get(order_id);
        ActivityUtils.startActivity(this,
                OrderDetailActivity.class,
                new HashMap<String, Object>(){{
                    put("order_detail", order.toJSONString());
                                  }});

    }

    @Override
    public void onPublishEvaluateClick(int order_id, int goods_id) {
        Log.e(TAG, ">>>onPublishEvaluateClick");
        final Order order = orderHashMap.get(order_id);
        // The chosen good's id is written onto the cached order itself, so its JSON tells the
        // evaluation screen which good to review. Later uses of that order also carry this id.
        order.setGoods_id(goods_id);
        ActivityUtils.startActivity(this,
                PublishEvaluateActivity.class,
                new HashMap<String, Object>(){{
                    put("publish_evaluate", order.toJSONString());
                }});
    }

    public void onEvent(PublishEvaluateEvent event) {
        // Reloads the list each time a PublishEvaluateEvent reaches this handler.
        onRefresh();
    }
}
