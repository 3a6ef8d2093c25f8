/*
 * Shows a share sheet whose text, link and image depend on a share type read from the launching
 * intent, with product, app or caller-supplied web content. Each of the four target buttons logs
 * analytics for products, then passes the content to SharingLogic's static methods with this
 * activity as the ShareCallback. A successful share may start a background request, either a
 * coupon grant keyed by order extra or a share-status check keyed by activity type, and reports
 * its result in a toast. Closing, back and share outcomes all suppress the transition animation,
 * and any touch on the content view closes the sheet.
 */
package com.caltavio.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.caltavio.app.AppConfig;
import com.caltavio.app.R;
import com.caltavio.app.logic.AnalyticsEventLogic;
import com.caltavio.app.logic.BonusLogic;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.logic.ShareContentLogic;
import com.caltavio.app.logic.SharingLogic;
import com.caltavio.app.model.Product;
import com.caltavio.app.model.RandomCoupon;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.ShareContent;
import com.caltavio.app.ui.base.BaseActivity;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.TextUtils;

/**
 * 分享到微信微信朋友圈QQ微博
 *
 */
public class ShareToMyFriendActivity extends BaseActivity implements View.OnTouchListener, SharingLogic.ShareCallback {

    public static final String TAG = ShareToMyFriendActivity.class.getSimpleName();

    /**
     * These are the values of the extra_share_type extra; a missing extra falls back to
     * SHARE_TYPE_PRODUCT.
     */
    public static final int SHARE_TYPE_PRODUCT = 0x0001;//分享商品
    public static final int SHARE_TYPE_APP = 0x0002;//分享APP
    public static final int SHARE_TYPE_WEB = 0x0003;//分享链接

    private int mShareType = SHARE_TYPE_PRODUCT;
    private Product mProduct;

    /**
     * All of these come from intent extras or from the branch in onCreate, and any of them may
     * stay null. osn and activityType decide which request, if any, runs after a successful share.
     */
    private String osn, activityType, shareContent, targetUrl, imageUrl, mEffective, mTid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to_my_friend);

        findViewById(R.id.content).setOnTouchListener(this);

        mShareType = getIntent().getIntExtra("extra_share_type", SHARE_TYPE_PRODUCT);
        osn = getIntent().getStringExtra("extra_share_osn");
        activityType = getIntent().getStringExtra("extra_share_activity_type");
        mEffective = getIntent().getStringExtra("extra_share_effective");
        mTid = getIntent().getStringExtra("extra_share_tid");
        mProduct = Product.parseObject(getIntent().getStringExtra("extra_product"));
        // The product branch needs both the product type and a product that parsed to non-null.
        // Without template type 4, the text, link and image all stay null.
        if (mShareType == SHARE_TYPE_PRODUCT && mProduct != null) {
            ShareContent template = ShareContentLogic.findShareContentByType(4);
            if (template != null) {
                shareContent = template.getText();
                shareContent = shareContent.replace("PRODUCT_NAME", mProduct.getDisplay_name());
                // The int cast drops the fraction from the price, so a price of 19.9 shows as 19
                // followed by the currency unit.
                shareContent = shareContent.replace("PRODUCT_PRICE", String.valueOf((int) mProduct.getStock_price()) + "元");
                // The image URL is set only for a non-empty thumbnail; otherwise the share methods
                // fall back to a bundled drawable.
                if (!TextUtils.isEmpty(mProduct.getThumburl()))
                    imageUrl = AppConfig.getBaseImageUrl() + mProduct.getThumburl();
                targetUrl = AppConfig.getBasePageUrl() + "/Pages/Product.html?product=" + mProduct.getPid();
            }
        } else if (mShareType == SHARE_TYPE_APP) {
            shareContent = getResources().getString(R.string.share_app_content);
            targetUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.caltavio.app";
            imageUrl = AppConfig.getBaseImageUrl();
        } else if (mShareType == SHARE_TYPE_WEB) {
            shareContent = getIntent().getStringExtra("extra_share_content");
            targetUrl = getIntent().getStringExtra("extra_share_url");
            imageUrl = getIntent().getStringExtra("extra_share_image");
        }
        // The instance is not kept; every later call uses SharingLogic's static methods.
        new SharingLogic(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Each result is forwarded to SharingLogic, so share flows that return through this activity's
     * results can finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharingLogic.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This and the three methods below follow the same pattern: analytics only when a product is
     * present, then a remote image URL if one is set, or the bundled drawable if not.
     */
    public void onClickShareToWechat(View view) {
        if (mProduct != null) {
            AnalyticsEventLogic.shareToWeixin(this, mProduct);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            SharingLogic.shareToWeixin(this, shareContent, imageUrl, targetUrl, this);
        } else {
            SharingLogic.shareToWeixin(this, shareContent, R.drawable.photo_red_envelope, targetUrl, this);
        }
    }

    public void onClickShareToWeixinCircle(View view) {
        if (mProduct != null) {
            AnalyticsEventLogic.shareToWeixinCircle(this, mProduct);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            SharingLogic.shareToWeixinCircle(this, shareContent, imageUrl, targetUrl, this);
        } else {
            SharingLogic.shareToWeixinCircle(this, shareContent, R.drawable.photo_red_envelope, targetUrl, this);
        }
    }

    public void onClickShareToQQ(View view) {
        if (mProduct != null) {
            AnalyticsEventLogic.shareToQq(this, mProduct);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            SharingLogic.shareToQQ(this, shareContent, imageUrl, targetUrl, this);
        } else {
            SharingLogic.shareToQQ(this, shareContent, R.drawable.photo_red_envelope, targetUrl, this);
        }
    }

    public void onClickShareToWeibo(View view) {
        if (mProduct != null) {
            AnalyticsEventLogic.shareToWeibo(this, mProduct);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            SharingLogic.shareToWeibo(this, shareContent, imageUrl, targetUrl, this);
        } else {
            SharingLogic.shareToWeibo(this, shareContent, R.drawable.photo_red_envelope, targetUrl, this);
        }
    }

    public void onClickClose(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Any touch event on the content view, including the first down event, closes the sheet;
     * returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        onClickClose(null);
        return false;
    }

    /**
     * An order number takes precedence: when osn is set, the share-status request is never made,
     * even if activityType is also set.
     */
    @Override
    public void onShareSuccess() {
        if (osn != null) {
            new AsyncTask<Void, Void, Result<RandomCoupon>>() {
                @Override
                protected Result<RandomCoupon> doInBackground(Void... params) {
                    return BonusLogic.GrantUserRandomCoupon(58, osn);
                }

                @Override
                protected void onPostExecute(Result<RandomCoupon> randomCouponResult) {
                    super.onPostExecute(randomCouponResult);
                    // A success with a null body shows nothing. Codes 99 and 70006 each have their
                    // own failure toast, and every other failure gets a generic error toast.
                    if (randomCouponResult.isSuccess()) {
                        if (randomCouponResult.getBody() != null) {
                            SuperToastUtils.showSuccess("您的" + randomCouponResult.getBody().getAmount() + "元优惠券已经发放,在个人中心可查收哦.");
                        }
                    } else if (randomCouponResult.getCode() == 99) {
                        SuperToastUtils.showFailure("动作太慢啦,优惠券已发完了.");
                    } else if (randomCouponResult.getCode() == 70006) {
                        SuperToastUtils.showFailure("该订单优惠券已经领取过啦.");
                    } else {
                        SuperToastUtils.showError("优惠券发放失败.");
                    }
                }
            }.execute();
        } else if (activityType != null) {
            new AsyncTask<Void, Void, Result<RandomCoupon>>() {
                @Override
                protected Result<RandomCoupon> doInBackground(Void... params) {
                    // activityType must be a decimal integer string; parseInt runs on the
                    // background thread.
                    return BonusLogic.getUserShareStatus(Integer.parseInt(activityType), mTid, mEffective);
                }

                @Override
                protected void onPostExecute(Result<RandomCoupon> randomCouponResult) {
                    super.onPostExecute(randomCouponResult);
                    // A toast is shown only when the request succeeds and its result field equals
                    // 1.
                    if (randomCouponResult.isSuccess() && randomCouponResult.getResult() == 1) {
                        SuperToastUtils.showShort(randomCouponResult.getMsg());
                    }
                }
            }.execute();
        }
        overridePendingTransition(0, 0);
    }

    @Override
    public void onShareFailure() {
        overridePendingTransition(0, 0);
    }

    /**
     * Exceptions go to the shared error handler; unlike the other outcomes, no transition override
     * is applied here.
     */
    @Override
    public void onShareError(Exception error) {
        HandleErrorsLogic.def(ShareToMyFriendActivity.this, error);
    }
}
