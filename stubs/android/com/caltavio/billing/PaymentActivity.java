// Stand-in for the payment provider's SDK (its pay screen), which cannot run here: no payment
// service is reachable from this machine. Started for a result with the charge the shop's server
// made, it finishes at once and always answers unpaid: pay_result "fail" with a message. Nothing
// (no key, setting or date) makes it answer paid.
package com.caltavio.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    /** The charge text from the shop's server (String). */
    public static final String EXTRA_CHARGE = "charge";
    /** The payment channel of the charge (String, e.g. "alipay", "wx", "upmp"). */
    public static final String EXTRA_CHANNEL = "channel";
    /** The answer: "success" (paid) or "fail" (not paid). This stand-in only ever sends "fail". */
    public static final String EXTRA_PAY_RESULT = "pay_result";
    /** Words for the user about the answer. */
    public static final String EXTRA_PAY_MESSAGE = "pay_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra(EXTRA_PAY_RESULT, "fail");
        result.putExtra(EXTRA_PAY_MESSAGE, "支付服务不可用，订单未支付");
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
