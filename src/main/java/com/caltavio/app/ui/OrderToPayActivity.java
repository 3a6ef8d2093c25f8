/*
 * The payment screen of an order ("order_detail" = Order JSON). It shows the order's number and
 * the sum to pay, and offers the channels Alipay, WeChat and UnionPay. "Pay" asks the server for a
 * charge of the chosen channel (Alipay and WeChat through their own endpoints, UnionPay through the
 * generic charge endpoint), then hands the charge to the payment provider's screen, started for a
 * result. A "success" pay_result leads to SuccessfulPaymentActivity; any other answer is shown as a
 * toast and the screen stays.
 */
package com.caltavio.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.event.MyOrderListChangeEvent;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.logic.OrderLogic;
import com.caltavio.app.model.Order;
import com.caltavio.app.ui.base.BaseActivity;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.billing.PaymentActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

@SuppressWarnings("serial")
public class OrderToPayActivity extends BaseActivity implements OrderLogic.CreateChargeCallback {

    public static final String TAG = OrderToPayActivity.class.getSimpleName();

    /**
     * Identifies the payment screen's launch so onActivityResult handles only its result.
     */
    public static final int REQUEST_CODE_PAYMENT = 4000;

    @ViewById(R.id.osn)
    private TextView mOsn;
    @ViewById(R.id.final_amount)
    private TextView mFinalAmount;
    @ViewById(R.id.pay_channel)
    private RadioGroup mPayChannel;
    @ViewById(R.id.pay)
    private Button mPay;

    private Order mOrder;
    private String mChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_to_pay);

        mOrder = Order.parseObject(getIntent().getStringExtra("order_detail"));
        if (mOrder != null) {
            mOsn.setText(mOrder.getOsn());
            mFinalAmount.setText(String.valueOf(mOrder.getFinal_amount()) + "元");
        }

        mPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void pay() {
        if (mOrder == null) {
            return;
        }
        int checked = mPayChannel.getCheckedRadioButtonId();
        mPay.setEnabled(false);
        showProgressDialog("正在获取支付信息...");
        if (checked == R.id.pay_wechat) {
            mChannel = OrderLogic.CHANNEL_WECHAT;
            OrderLogic.createChargeByWechat(mOrder.getOid(), this);
        } else if (checked == R.id.pay_upmp) {
            mChannel = OrderLogic.CHANNEL_UPMP;
            OrderLogic.createCharge(mOrder.getOsn(), mChannel, this);
        } else {
            mChannel = OrderLogic.CHANNEL_ALIPAY;
            OrderLogic.createChargeByAlipay(mOrder.getOid(), this);
        }
    }

    @Override
    public void onCreateChargeSuccess(String charge) {
        dismissProgressDialog();
        mPay.setEnabled(true);
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
        intent.putExtra(PaymentActivity.EXTRA_CHANNEL, mChannel);
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    @Override
    public void onCreateChargeFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        mPay.setEnabled(true);
        SuperToastUtils.showFailure(errorMessage);
    }

    @Override
    public void onCreateChargeError(Exception error) {
        dismissProgressDialog();
        mPay.setEnabled(true);
        HandleErrorsLogic.def(this, error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_PAYMENT) {
            return;
        }
        String payResult = data == null ? null : data.getStringExtra(PaymentActivity.EXTRA_PAY_RESULT);
        if ("success".equals(payResult)) {
            // The order moves from the to-pay list to the to-receive list.
            EventBus.getDefault().post(new MyOrderListChangeEvent(MyOrdersFragment.ORDERS_TYPE_TO_PAY));
            EventBus.getDefault().post(new MyOrderListChangeEvent(MyOrdersFragment.ORDERS_TYPE_TO_RECEIVE));
            ActivityUtils.startActivity(this, SuccessfulPaymentActivity.class, new HashMap<String, Object>() {{
                put("order_success", mOrder.toJSONString());
            }});
            finish();
        } else {
            String message = data == null ? null : data.getStringExtra(PaymentActivity.EXTRA_PAY_MESSAGE);
            SuperToastUtils.showFailure(TextUtils.isEmpty(message) ? getString(R.string.pay_unpaid) : message);
        }
    }
}
