/*
 * Shows one category of the user's orders as a pull-to-refresh list and handles the buttons on
 * each order's rows for paying, cancelling, tracking, evaluating and sharing. The category comes
 * from the arguments in onCreate. It decides which server request and which slice of its response
 * loadInBackground returns, and which empty-list text onRefreshComplete shows. onLoadComplete
 * turns each order into header, product and footer rows and then ends the refresh. A cancel result
 * comes back through the OrderLogic callbacks, which post a MyOrderListChangeEvent, and the
 * fragment showing that category reacts in onEvent. The fragment registers with the default
 * EventBus in onCreate and unregisters in onDestroy.
 */
package com.caltavio.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caltavio.app.R;
import com.caltavio.app.event.MyOrderListChangeEvent;
import com.caltavio.app.logic.AnalyticsEventLogic;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.logic.OrderLogic;
import com.caltavio.app.logic.RegionLogic;
import com.caltavio.app.model.Good;
import com.caltavio.app.model.NewOrderItem;
import com.caltavio.app.model.Order;
import com.caltavio.app.model.OrderBody;
import com.caltavio.app.model.OrderSum;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.Stock;
import com.caltavio.app.ui.base.ListFragment;
import com.caltavio.app.ui.base.PullToRefreshMode;
import com.caltavio.app.ui.vh.NewOrderViewHolder;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.DialogUtils;
import com.caltavio.app.util.SuperToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 我的订单
 */

public class MyOrdersFragment extends ListFragment<NewOrderViewHolder, NewOrderItem, Void, Result<ArrayList<Order>>>
        implements OrderLogic.CancelOrderCallback, NewOrderViewHolder.OnClickListener {
    public static final String TAG = MyOrdersFragment.class.getSimpleName();

    /**
     * Row kinds returned by getItemViewType and inflated by onCreateViewHolder; they must stay
     * within 0 to getViewTypeCount() minus one, which is 0 to 2.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_PRODUCT = 1;
    public static final int VIEW_TYPE_FOOTER = 2;


    /**
     * Order categories passed to newInstance. Each one except WAIT_EVALUATE selects one slice of
     * the shared order list in loadInBackground, and the same number is the type carried by
     * MyOrderListChangeEvent.
     */
    public static final int ORDERS_TYPE_TO_PAY = 1; //待付款
    public static final int ORDERS_TYPE_TO_RECEIVE = 2; //待收货
    public static final int ORDERS_TYPE_CANCELLED = 3; //已取消
    public static final int ORDERS_TYPE_DONE = 4; //已完成
    public static final int ORDERS_TYPE_WAIT_EVALUATE = 5; //待评论

    /**
     * Builds the fragment with a fixed order-list type, one of the ORDERS_TYPE_* values. The type
     * is kept in the arguments, so a fragment recreated by the system shows the same list.
     */
    public static MyOrdersFragment newInstance(int orderType) {
        MyOrdersFragment myOrdersFragment = new MyOrdersFragment();
        Bundle args = new Bundle();
        args.putInt("order_type", orderType);
        myOrdersFragment.setArguments(args);
        return myOrdersFragment;
    }

    private HashMap<Integer, Order> orderHashMap = new HashMap<>();
    /**
     * Read in onCreate and stays 0 without arguments; 0 matches no case, so loadInBackground then
     * sets only the result code.
     */
    private int mOrderType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mOrderType = getArguments().getInt("order_type");
        }
        // Registered here and removed in onDestroy, so events arrive for the fragment's whole
        // lifetime, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_orders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMode(PullToRefreshMode.PULL_FROM_START);
        // Starts the first load as soon as the view exists; its result reaches onLoadComplete.
        onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public NewOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        // viewType comes from getItemViewType, which returns only these three values, so view is
        // always assigned before the holder is built.
        switch (viewType){
            case VIEW_TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_my_orders_list_item_header,parent,false);
                break;
            case VIEW_TYPE_PRODUCT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_my_orders_list_item_product,parent,false);
                break;
            case VIEW_TYPE_FOOTER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_my_orders_list_item_footer,parent,false);
                break;
        }
        return new NewOrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewOrderViewHolder holder, int position) {
        // Passing the fragment as listener routes each row's buttons to the onClick* methods
        // below.
        holder.bind(getItem(position),this);
    }

    @Override
    public Result<ArrayList<Order>> loadInBackground() throws Exception {

        Result<ArrayList<Order>> data = new Result<>();

            // The wait-evaluate category has its own paged request, and only page 1 is fetched.
            // Every other category shares one request whose body holds all the slices, and the
            // switch picks one.
            if (mOrderType == ORDERS_TYPE_WAIT_EVALUATE) {
                Result<OrderSum> orderSumResult = OrderLogic.getWaitEvaluateOrderList(1);
                if (orderSumResult != null) {
                    // The code is copied even on failure, so onLoadComplete can tell success from
                    // failure; body and count are set only when the call succeeded and returned a
                    // body.
                    data.setCode(orderSumResult.getCode());
                    if (orderSumResult.isSuccess() && orderSumResult.getBody() != null) {
                        data.setBody(orderSumResult.getBody().getOrders());
                        data.setCount(orderSumResult.getBody().getCount());
                    }

                }
            } else {
                Result<OrderBody> results = OrderLogic.getUserOrderList();
                data.setCode(results.getCode());
                if (results.isSuccess() && results.getBody() != null) {
                    switch (mOrderType) {
                        case ORDERS_TYPE_CANCELLED:
                            data.setBody(results.getBody().getOrders_cancelled());
                            data.setCount(results.getBody().getOrders_cancelled_cnt());
                            break;
                        case ORDERS_TYPE_TO_PAY:
                            data.setBody(results.getBody().getOrders_to_pay());
                            data.setCount(results.getBody().getOrders_to_pay_cnt());
                            break;
                        case ORDERS_TYPE_TO_RECEIVE:
                            data.setBody(results.getBody().getOrders_to_receive());
                            data.setCount(results.getBody().getOrders_to_receive_cnt());
                            break;
                        case ORDERS_TYPE_DONE:
                            data.setBody(results.getBody().getOrders_done());
                            data.setCount(results.getBody().getOrders_done_cnt());
                            break;

                    }

                }
            }

            return data;


    }

    @Override
    public void onLoadComplete(Result<ArrayList<Order>> arrayListResult) {
        // A null result shows a generic error and a failed one shows the server message. In both
        // cases the old rows stay, and onRefreshComplete still runs so the refresh ends.
        if (arrayListResult != null) {
            if (arrayListResult.isSuccess()) {
                // Rows are rebuilt only when this is not a load-more; the list runs in
                // PULL_FROM_START mode.
                if (!isLoadMore()) {
                    getData().clear();
                    ArrayList<Order> orders = arrayListResult.getBody() != null ? arrayListResult.getBody() : new ArrayList<Order>();
                    // newest orders first
                    Collections.sort(orders, new Comparator<Order>() {
                        @Override
                        public int compare(Order lhs, Order rhs) {
                            // Sorts in descending add time: with lhs at 200 and rhs at 100, rhs <
                            // lhs gives -1, so the newer lhs comes first.
                            return rhs.getAdd_time() < lhs.getAdd_time() ? -1 : (rhs.getAdd_time() == lhs.getAdd_time() ? 0 : 1);
                        }
                    });
                    // Flattens the orders into rows that all hold their order. An order with five
                    // goods gives one header, two product rows and one footer, four rows in all.
                    ArrayList<NewOrderItem> newOrderItems = new ArrayList<NewOrderItem>();
                    for (int i = 0; i < orders.size(); i++) {
                        Order order = orders.get(i);
                        newOrderItems.add(new NewOrderItem(MyOrdersFragment.VIEW_TYPE_HEADER,mOrderType,order,null));
                        ArrayList<Good> goodArrayList = order.getGoodslist();
                        if (goodArrayList != null) {
                            // show at most the first two products of each order
                            for (int j = 0; j < goodArrayList.size(); j++) {
                                if (j < 2) {
                                    Good good = goodArrayList.get(j);
                                    newOrderItems.add(new NewOrderItem(VIEW_TYPE_PRODUCT,mOrderType,order,good));
                                }
                            }
                        }else{
                            // An order without a goods list still gets one product row, built from
                            // an empty Good, so every order has a middle row.
                            Good good = new Good();
                            newOrderItems.add(new NewOrderItem(VIEW_TYPE_PRODUCT,mOrderType,order,good));
                        }
                        newOrderItems.add(new NewOrderItem(VIEW_TYPE_FOOTER,mOrderType,order,null));
                    }
                    // The new rows replace the cleared data in one step; they are only redrawn
                    // once the base class refresh handling runs.
                    getData().addAll(newOrderItems);

                }

            } else {
                SuperToastUtils.showFailure(arrayListResult.getMsg());
            }
        } else {
            SuperToastUtils.showError("未知错误");
        }
        onRefreshComplete();
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();

        // Runs after every load, whether it succeeded or not. It only sets the text and click
        // handler of the empty hint and button in this fragment's layout.
        if (getView() != null) {
            TextView textView = (TextView) getView().findViewById(R.id.empty_hint);
            Button pickNow = (Button) getView().findViewById(R.id.pick_now);

            if (textView != null) {
                switch (mOrderType) {
                    case ORDERS_TYPE_DONE:
                        textView.setText("您没有已完成订单。");
                        break;

                    case ORDERS_TYPE_CANCELLED:
                        textView.setText("您没有已取消订单。");
                        break;

                    case ORDERS_TYPE_TO_PAY:
                        textView.setText("您没有未付款订单。");
                        break;

                    case ORDERS_TYPE_TO_RECEIVE:
                        textView.setText("您没有未发货订单。");
                        break;

                    case ORDERS_TYPE_WAIT_EVALUATE:
                        textView.setText("您暂无可评论的订单。");
                }
            }

            if (pickNow != null) {
                // Only the wait-evaluate category relabels the button; the other categories keep
                // the layout's text.
                if (mOrderType == ORDERS_TYPE_WAIT_EVALUATE) {
                    pickNow.setText("即刻下单");
                }

                pickNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The analytics label carries the category number, for example
                        // MyOrdersFragment_3 for the cancelled list.
                        AnalyticsEventLogic.backHomeClick(getActivity(), "MyOrdersFragment_" + mOrderType);
                        ActivityUtils.backHomeActivity(HomeActivity.TAB_HOME);
                    }
                });
            }
        }

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // A header, product or footer row all hold the same order, so a click on any of them opens
        // that order's detail.
        NewOrderItem orderItem = getItem(position);
        final Order order = orderItem.getOrder();
        ActivityUtils.startActivity(getActivity(), OrderDetailActivity.class, new HashMap<String, Object>() {{
            // The detail screen receives the whole order serialized as JSON under "order_detail".
            put("order_detail", order.toJSONString());
        }});
    }



    @Override
    public int getItemViewType(int position) {
        // Called by the base list for each position; the rows built in onLoadComplete decide which
        // layout each position gets.
        NewOrderItem item = getItem(position);
        // Maps the product and footer data types straight to their view types. Any other value,
        // including the header type, is drawn as a header.
        switch (item.getDataType()){
            case NewOrderItem.DATA_TYPE_PRODUCT:
                return VIEW_TYPE_PRODUCT;
            case NewOrderItem.DATA_TYPE_FOOTER:
                return VIEW_TYPE_FOOTER;
        }
        return VIEW_TYPE_HEADER;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of VIEW_TYPE_* constants, and every value getItemViewType returns
        // must be below it.
        return 3;
    }

    /**
     * Only the fragment whose category matches the event reacts. An empty list reloads at once. A
     * filled list has setRefreshing(true) posted 300 ms later, on a Handler bound to the looper of
     * the thread that delivers the event.
     */
    public void onEvent(MyOrderListChangeEvent event){
        if(event.getType()==mOrderType){
            if(getData().size()==0){
                onRefresh();
            }else{
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(true);
                    }
                },300);

            }
        }
    }

    @Override
    public void onCancelOrderSuccess(int oid) {
        // First asks the cancelled-category list to refresh, then removes this order's rows
        // locally so the order disappears here at once.
        dismissProgressDialog();
        SuperToastUtils.showSuccess("取消订单成功");

        EventBus.getDefault().post(new MyOrderListChangeEvent(MyOrdersFragment.ORDERS_TYPE_CANCELLED));
        // Walks backwards so a removal does not shift the indices still to be visited; rows 3 to 6
        // of one order are removed as 6, 5, 4, 3.
        for(int i = getData().size()-1;i>=0;i--){
            NewOrderItem item = getItem(i);
            if(item.getOrder().getOid()==oid){
                getData().remove(i);
            }
        }

        // Redraws the list after the removals, before the delayed refresh starts.
        notifyDataSetChanged();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
            }
        },300);


    }

    @Override
    public void onCancelOrderFailure(int errorCode, String errorMessage) {
        // Closes the progress dialog opened in onClickCancelOrder; each of the three cancel
        // callbacks does so.
        dismissProgressDialog();
        SuperToastUtils.showFailure(errorMessage);
    }

    @Override
    public void onCancelOrderError(Exception error) {
        dismissProgressDialog();
        HandleErrorsLogic.def(getActivity(), error);
    }

    @Override
    public void onClickPayNow(final Order order) {
        // Before paying, checks stock for the order's products in the warehouse of the order's
        // city. The request runs on a background thread; onPostExecute then, on the main thread,
        // either warns about short products or opens the pay screen.
        new AsyncTask<Void, Void, Result<ArrayList<Stock>>>() {
            @Override
            protected Result<ArrayList<Stock>> doInBackground(Void... voids) {
                StringBuilder pids = new StringBuilder();
                // An order with a null goods list asks for no stock, as the list shows it.
                for (int i = 0; order.getGoodslist() != null && i < order.getGoodslist().size(); i++) {
                    // Builds a comma-separated id list: pids 12, 15 and 40 give "12,15,40".
                    if (i > 0) {
                        pids.append(",");
                    }
                    pids.append(order.getGoodslist().get(i).getPid());
                }

                // The warehouse id is found from the order's city name through RegionLogic.
                int wid = RegionLogic.findRegionByName(order.getCity_name()).getWid();
                // Asks only for the fields the check below reads: product id, name and stock
                // count.
                String fields = "pid,display_name,keep_number";
                return OrderLogic.productStockList(pids.toString(), wid, fields);
            }

            @Override
            protected void onPostExecute(Result<ArrayList<Stock>> orderStockResult) {

                if (orderStockResult != null && orderStockResult.isSuccess()) {
                    StringBuilder builder = new StringBuilder();

                    // collect the names of products whose stock is lower than the ordered amount
                    for (int i = 0; i < orderStockResult.getCount(); i++) {

                        // Stock entry i is compared with ordered good i, so entries and goods are
                        // paired by position. For example, a keep_number of 1 against a pnumber of
                        // 3 marks that product as short.
                        if (orderStockResult.getBody().get(i).getKeep_number() < order.getGoodslist().get(i).getPnumber()) {
                            // Adds a comma before every name after the first, so short products
                            // "A" and "C" read "A,C".
                            if (!builder.toString().equals("") && i > 0) {
                                builder.append(",");
                            }
                            builder.append(orderStockResult.getBody().get(i).getDisplay_name());
                        }
                    }

                    // A non-empty name list shows a dialog whose buttons only close it; an empty
                    // one means nothing is short, and the pay screen opens with the order as JSON.
                    if (!builder.toString().equals("")) {
                        DialogUtils.showdialog(getActivity(), DialogUtils.CUSTOM_IMAGE_TYPE, "库存不足", "您购买的 " + builder.toString() + " 在当前的收货地址中库存不足!", "知道了", R.drawable.icn_lack_stock, new DialogUtils.dialogCallBack() {
                            @Override
                            public Void ConfirmClick() {
                                return null;
                            }

                            @Override
                            public Void CancelClick() {
                                return null;
                            }
                        });
                    } else {
                        ActivityUtils.startActivity(getActivity(), OrderToPayActivity.class, new HashMap<String, Object>() {{
                            put("order_detail", order.toJSONString());

                        }});
                    }
                } else {
                    // A null or failed stock result shows an error, and neither the dialog nor the
                    // pay screen appears.
                    SuperToastUtils.showError("获取商品库存发生错误");
                }
            }
        }.execute();

    }

    @Override
    public void onClickSeeLogistics(final Order order) {
        // The shipping screen receives the order as JSON under the key "shipping".
        ActivityUtils.startActivity(getActivity(), ShippingDetailActivity.class, new HashMap<String, Object>() {{
            put("shipping", order.toJSONString());
        }});
    }

    @Override
    public void onClickCancelOrder(final Order order) {
        // Cancels only after the user confirms. The progress dialog shown then stays until
        // OrderLogic calls one of the success, failure or error callbacks above.
        DialogUtils.showdialog(getActivity(), DialogUtils.CUSTOM_IMAGE_TYPE, "取消订单", "你确定要取消这个订单吗?", "确定", "取消", true, R.drawable.icn_infor_address_delete, new DialogUtils.dialogCallBack() {
            @Override
            public Void ConfirmClick() {
                showProgressDialog("正在取消订单...");
                OrderLogic.cancelOrder(order.getOid(), MyOrdersFragment.this);
                return null;
            }

            @Override
            public Void CancelClick() {
                return null;
            }
        });
    }

    @Override
    public void onClickEvaluateNow(final Order order) {
        // The evaluate screen receives both the order JSON and its oid.
        ActivityUtils.startActivity(getActivity(), WaitEvaluateProductListActivity.class, new HashMap<String, Object>() {{
            put("order_detail", order.toJSONString());
            put("extra_order_id", order.getOid());
        }});
    }

    @Override
    public void onClickShareNow(final Order order) {

        HashMap<String, Object> map = new HashMap<>();
        // The share screen gets the web type, a link ending in the order's serial number, fixed
        // text and the serial number itself, and opens with no animation.
        map.put("extra_share_type", ShareToMyFriendActivity.SHARE_TYPE_WEB);
        map.put("extra_share_url", "http://m.fruitshop.example/RedPacket/userReg/osn/" + order.getOsn());
        map.put("extra_share_content", "吃了好果子，别忘好朋友。本店送福利，立马来领取，传递友情、分享好果！");
        map.put("extra_share_osn",order.getOsn());
        ActivityUtils.startActivity(getActivity(), ShareToMyFriendActivity.class, false, map, -1, Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }
}
