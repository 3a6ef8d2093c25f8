/*
 * Shows an order's shipping trace as a pull-to-refresh list. The order is parsed from the shipping
 * intent extra, a cookie is fetched first, and only then is a refresh started. The background load
 * queries shipping data with that cookie and retries once on failure. onLoadComplete replaces the
 * list items and picks an empty-view message from the server text or the order's status.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.blankapp.util.Log;

import com.caltavio.app.R;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.logic.ShippingLogic;
import com.caltavio.app.model.Order;
import com.caltavio.app.model.Shipping.InfoItem;
import com.caltavio.app.model.Shipping.PaeResult_;
import com.caltavio.app.ui.base.ListActivity;
import com.caltavio.app.ui.base.PullToRefreshMode;
import com.caltavio.app.ui.vh.ShippingDetailViewHolder;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.TextUtils;

/**
 * 物流详情
 *
 */
public class ShippingDetailActivity extends ListActivity<ShippingDetailViewHolder, InfoItem, Void, PaeResult_> {

    public static final String TAG = ShippingDetailActivity.class.getSimpleName();

    private Order mOrder;
    /**
     * Stays empty until the cookie callback succeeds, and every shipping query sends it.
     */
    private String mCookieStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_detail);
        // Pull-to-refresh only from the top of the list.
        setMode(PullToRefreshMode.PULL_FROM_START);

        mOrder = Order.parseObject(getIntent().getStringExtra("shipping"));

        loadData();
    }

    /**
     * If fetching the cookie fails, the error is shown and no refresh is started, so the list
     * stays empty.
     */
    public void loadData() {
        ShippingLogic.getCookie(new ShippingLogic.GetCookieCallback() {

            @Override
            public void onGetCookieSuccess(String cookie) {
                mCookieStr = cookie;
                // The flag is reset before onRefresh, and the refresh starts only after the cookie
                // is stored, so the background load always sees it.
                mFirstLoaded = false;
                onRefresh();
            }

            @Override
            public void onGetCookieFailure(int errorCode, String errorMessage) {
                SuperToastUtils.showFailure(errorMessage);
            }

            @Override
            public void onGetCookieError(Exception error) {
                HandleErrorsLogic.def(ShippingDetailActivity.this, error);
            }
        });
    }

    @Override
    public ShippingDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_shipping_detail_list_item, parent, false);
        return new ShippingDetailViewHolder(currentView);
    }

    @Override
    public void onBindViewHolder(ShippingDetailViewHolder holder, int position) {
        holder.bind(getData().get(position), getItemViewType(position));
    }

    /**
     * Runs off the main thread. A failed first query is retried once, and the second result is
     * returned whether or not it succeeded.
     */
    @Override
    public PaeResult_ loadInBackground() throws Exception {
        Log.e(TAG, ">>>loadInBackground");
        Log.json(mOrder);
        int shipping_id = mOrder.getShipping_id();
        String invoice_no = mOrder.getInvoice_no();
        PaeResult_ shippingResult = ShippingLogic.getShippingInformation(mCookieStr, shipping_id, invoice_no);
        if (!shippingResult.isSuccess()) {
            shippingResult = ShippingLogic.getShippingInformation(mCookieStr, shipping_id, invoice_no);
        }
        return shippingResult;
    }

    @Override
    public void onLoadComplete(PaeResult_ data) {
        Log.e(TAG, ">>>onLoadComplete");

        Log.json(data);

        // The refresh indicator is stopped first, whatever the data.
        super.onRefreshComplete();

        // Null data leaves the list as it was, but the adapter is still notified.
        if (data != null) {
            if (data.isSuccess()) {
                if (data.getData() != null) {
                    // Success with data replaces every item, while success with null data keeps
                    // the old items.
                    getData().clear();
                    getData().addAll(data.getData().getInfo().getContext());
                }
            } else {
                // A server message goes to the empty view; the catch covers layouts without that
                // view.
                if (!TextUtils.isEmpty(data.getMsg())) {
                    try {
                        ((TextView) findViewById(R.id.empty)).setText(data.getMsg());
                    } catch (NullPointerException e) {
                    }
                }
            }

            // With an empty list, status 5 and statuses 2 to 4 each replace the empty text with
            // their own message, and any other status keeps the text set above.
            if (getData().size() == 0) {
                try {
                    if (mOrder.getSp_status() == 5) {
                        ((TextView) findViewById(R.id.empty)).setText("已经签收啦，不要再为难我了~~");
                    } else if (mOrder.getSp_status() == 2
                            || mOrder.getSp_status() == 3
                            || mOrder.getSp_status() == 4) {
                        ((TextView) findViewById(R.id.empty)).setText("都发货啦，物流暂未刷新，稍后再点我试试。");
                    }
                } catch (NullPointerException e) {
                }
            }
        }

        notifyDataSetChanged();
    }
}
