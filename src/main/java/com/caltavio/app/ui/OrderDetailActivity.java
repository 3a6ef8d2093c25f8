/*
 * Shows one order: its status, number and city above the goods, its sums and the actions its state
 * allows below (to pay: pay, cancel; to receive: logistics, share; done: share, and evaluate while a
 * bought good has no comment). The order comes as JSON in "order_detail"; the list is first seeded
 * from it, then a refresh reloads the order with OrderLogic.getOrderDetail.
 */
package com.caltavio.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.event.MyOrderListChangeEvent;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.logic.OrderLogic;
import com.caltavio.app.model.Good;
import com.caltavio.app.model.Order;
import com.caltavio.app.model.Result;
import com.caltavio.app.ui.base.ListActivity;
import com.caltavio.app.ui.base.PullToRefreshMode;
import com.caltavio.app.ui.vh.OrderDetailProductViewHolder;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.DialogUtils;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Serial warnings are suppressed for the anonymous HashMap subclasses used as launch arguments.
 */
@SuppressWarnings("serial")
public class OrderDetailActivity
        extends ListActivity<OrderDetailProductViewHolder, Good, Void, Result<Order>>
        implements View.OnClickListener, OrderLogic.CancelOrderCallback {

    public static final String TAG = OrderDetailActivity.class.getSimpleName();

    public static final int VIEW_TYPE_PRODUCT = 0;
    public static final int VIEW_TYPE_GIVEAWAYS = 1;

    @ViewById(R.id.o_status)
    private TextView mStatus;
    @ViewById(R.id.osn)
    private TextView mOsn;
    @ViewById(R.id.city_name)
    private TextView mCityName;
    @ViewById(R.id.order_amount)
    private TextView mOrderAmount;
    @ViewById(R.id.shipping_fee)
    private TextView mShippingFee;
    @ViewById(R.id.final_amount)
    private TextView mFinalAmount;
    @ViewById(R.id.cancel_order)
    private Button mCancelOrder;
    @ViewById(R.id.pay_now)
    private Button mPayNow;
    @ViewById(R.id.see_logistics)
    private Button mSeeLogistics;
    @ViewById(R.id.evaluate_now)
    private Button mEvaluateNow;
    @ViewById(R.id.share_now)
    private Button mShareNow;

    private Order mOrder;
    private int mOrderId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        setMode(PullToRefreshMode.PULL_FROM_START);
        mCancelOrder.setOnClickListener(this);
        mPayNow.setOnClickListener(this);
        mSeeLogistics.setOnClickListener(this);
        mEvaluateNow.setOnClickListener(this);
        mShareNow.setOnClickListener(this);

        mOrder = Order.parseObject(getIntent().getStringExtra("order_detail"));
        if (mOrder != null) {
            mOrderId = mOrder.getOid();
            bindOrder();
            if (mOrder.getGoodslist() != null) {
                getData().addAll(mOrder.getGoodslist());
            }
            // Told before onRefreshComplete, which may make the list lay itself out.
            notifyDataSetChanged();
            onRefreshComplete();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
            }
        }, 200l);
    }

    @Override
    public Result<Order> loadInBackground() throws Exception {
        return OrderLogic.getOrderDetail(mOrderId);
    }

    @Override
    public void onLoadComplete(Result<Order> data) {
        if (data.isSuccess()) {
            if (data.getBody() != null) {
                mOrder = data.getBody();
                getData().clear();
                if (mOrder.getGoodslist() != null) {
                    getData().addAll(mOrder.getGoodslist());
                }
                notifyDataSetChanged();
                bindOrder();
            }
        } else {
            SuperToastUtils.showFailure(data.getMsg());
        }
        onRefreshComplete();
    }

    /**
     * Fills the status, number, city and sums, and shows only the actions of the order's state.
     */
    private void bindOrder() {
        switch (mOrder.getO_status()) {
            case MyOrdersFragment.ORDERS_TYPE_TO_PAY:
                mStatus.setText(R.string.orders_type_to_pay);
                break;
            case MyOrdersFragment.ORDERS_TYPE_TO_RECEIVE:
                mStatus.setText(R.string.orders_type_to_receive);
                break;
            case MyOrdersFragment.ORDERS_TYPE_CANCELLED:
                mStatus.setText(R.string.orders_type_cancelled);
                break;
            case MyOrdersFragment.ORDERS_TYPE_DONE:
                mStatus.setText(R.string.orders_type_done);
                break;
            default:
                mStatus.setText("");
                break;
        }
        mOsn.setText(mOrder.getOsn());
        mCityName.setText(mOrder.getCity_name());
        mOrderAmount.setText(String.valueOf(mOrder.getOrder_amount()) + "元");
        mShippingFee.setText(String.valueOf(mOrder.getShipping_fee()) + "元");
        mFinalAmount.setText(String.valueOf(mOrder.getFinal_amount()) + "元");

        int status = mOrder.getO_status();
        ViewUtils.setGone(mCancelOrder, status != MyOrdersFragment.ORDERS_TYPE_TO_PAY);
        ViewUtils.setGone(mPayNow, status != MyOrdersFragment.ORDERS_TYPE_TO_PAY);
        ViewUtils.setGone(mSeeLogistics, status != MyOrdersFragment.ORDERS_TYPE_TO_RECEIVE);
        ViewUtils.setGone(mShareNow, status != MyOrdersFragment.ORDERS_TYPE_TO_RECEIVE && status != MyOrdersFragment.ORDERS_TYPE_DONE);
        ViewUtils.setGone(mEvaluateNow, status != MyOrdersFragment.ORDERS_TYPE_DONE || !hasGoodsToEvaluate());
    }

    /**
     * Whether a bought good (not a giveaway) of the order has no comment yet.
     */
    private boolean hasGoodsToEvaluate() {
        if (mOrder.getGoodslist() != null) {
            for (Good good : mOrder.getGoodslist()) {
                if (good.getIs_gift() != 1 && good.getIs_commented() != 1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        final Order order = mOrder;
        if (order == null) {
            return;
        }
        if (view.getId() == R.id.pay_now) {
            ActivityUtils.startActivity(this, OrderToPayActivity.class, new HashMap<String, Object>() {{
                put("order_detail", order.toJSONString());
            }});
        } else if (view.getId() == R.id.cancel_order) {
            DialogUtils.showdialog(this, DialogUtils.CUSTOM_IMAGE_TYPE, "取消订单", "你确定要取消这个订单吗?", "确定", "取消", true, R.drawable.icn_infor_address_delete, new DialogUtils.dialogCallBack() {
                @Override
                public Void ConfirmClick() {
                    showProgressDialog("正在取消订单...");
                    OrderLogic.cancelOrder(order.getOid(), OrderDetailActivity.this);
                    return null;
                }

                @Override
                public Void CancelClick() {
                    return null;
                }
            });
        } else if (view.getId() == R.id.see_logistics) {
            ActivityUtils.startActivity(this, ShippingDetailActivity.class, new HashMap<String, Object>() {{
                put("shipping", order.toJSONString());
            }});
        } else if (view.getId() == R.id.evaluate_now) {
            ActivityUtils.startActivity(this, WaitEvaluateProductListActivity.class, new HashMap<String, Object>() {{
                put("order_detail", order.toJSONString());
                put("extra_order_id", order.getOid());
            }});
        } else if (view.getId() == R.id.share_now) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("extra_share_type", ShareToMyFriendActivity.SHARE_TYPE_WEB);
            map.put("extra_share_url", "http://m.fruitshop.example/RedPacket/userReg/osn/" + order.getOsn());
            map.put("extra_share_content", "吃了好果子，别忘好朋友。本店送福利，立马来领取，传递友情、分享好果！");
            map.put("extra_share_osn", order.getOsn());
            ActivityUtils.startActivity(this, ShareToMyFriendActivity.class, false, map, -1, Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
    }

    @Override
    public void onCancelOrderSuccess(int oid) {
        dismissProgressDialog();
        SuperToastUtils.showSuccess("取消订单成功");
        // The order leaves the to-pay list and joins the cancelled one.
        EventBus.getDefault().post(new MyOrderListChangeEvent(MyOrdersFragment.ORDERS_TYPE_TO_PAY));
        EventBus.getDefault().post(new MyOrderListChangeEvent(MyOrdersFragment.ORDERS_TYPE_CANCELLED));
        setRefreshing(true);
    }

    @Override
    public void onCancelOrderFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        SuperToastUtils.showFailure(errorMessage);
    }

    @Override
    public void onCancelOrderError(Exception error) {
        dismissProgressDialog();
        HandleErrorsLogic.def(this, error);
    }

    @Override
    public OrderDetailProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = null;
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
        return getItem(position).getIs_gift() == 1 ? VIEW_TYPE_GIVEAWAYS : VIEW_TYPE_PRODUCT;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
