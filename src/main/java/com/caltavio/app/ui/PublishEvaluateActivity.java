/*
 * Lets the user rate and review a purchased product. onCreate reads product, goods and order ids
 * from the launching intent. The menu's OK action checks the star rating and the text, then sends
 * them through OrderLogic.evaluateOrder. One of three callbacks then closes the progress dialog
 * and reports the outcome. A successful submission also notifies subscribers by event and returns
 * the goods id to the caller.
 */
package com.caltavio.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RatingBar;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.event.PublishEvaluateEvent;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.logic.OrderLogic;
import com.caltavio.app.ui.base.BaseActivity;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.TextUtils;
import com.caltavio.app.util.ViewUtils;

import de.greenrobot.event.EventBus;

public class PublishEvaluateActivity extends BaseActivity implements OrderLogic.EvaluateOrderCallback {

    @ViewById(R.id.rank_bar) private RatingBar mRankBar;
    @ViewById(R.id.evaluate_content) private EditText mEvaluateContent;

    /**
     * The three ids come from intent extras and default to 0 when an extra is absent; they are
     * passed unchanged to the evaluate request.
     */
    private int productId;
    private int goodsId;
    private int orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_evaluate);
        productId = getIntent().getIntExtra("extra_product_id", 0);
        goodsId = getIntent().getIntExtra("extra_goods_id", 0);
        orderId = getIntent().getIntExtra("extra_order_id", 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_publish_evaluate, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        if (item.getItemId() == R.id.action_ok) {
            String content = mEvaluateContent.getText().toString();
            // The float rating is truncated, so a half star such as 0.5 becomes 0 and is rejected
            // below.
            int rank = (int) mRankBar.getRating();

            // Rating is checked before text, so with both missing only the rating prompt appears;
            // either failure returns false without calling the superclass.
            if (rank == 0) {
                SuperToastUtils.showShort("请选择评分");
                return result;
            }

            if (TextUtils.isEmpty(content)) {
                ViewUtils.setError(mEvaluateContent, "请输入评价内容");
                return result;
            }

            // The dialog stays up until one of the three callbacks dismisses it.
            showProgressDialog("正在评价商品，请稍候...");
            OrderLogic.evaluateOrder(
                    productId,
                    goodsId,
                    orderId,
                    0,
                    content,
                    rank,
                    this
            );

        }

        // Reached after a request is sent as well as for any other menu item, so the value
        // returned comes from the superclass.
        result = super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    public void onEvaluateOrderbackSuccess() {
        dismissProgressDialog();
        SuperToastUtils.showSuccess("您的评论已经成功提交，会在审核后在商品页面展示。 为了感谢您的分享，评论审核通过后您会获得50到200不等的花果山积分用于下一次购买。");
        // Subscribers hear of the new review by event, and the caller receives RESULT_OK with the
        // goods id as an extra.
        EventBus.getDefault().post(new PublishEvaluateEvent());
        Intent intent = new Intent();
        intent.putExtra("extra_goods_id", goodsId);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void onEvaluateOrderFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        // After a failure the screen stays open with the input intact, so the user can submit
        // again.
        SuperToastUtils.showFailure(errorMessage);
    }

    @Override
    public void onEvaluateOrderError(Exception error) {
        dismissProgressDialog();
        HandleErrorsLogic.def(this, error);
    }

}
