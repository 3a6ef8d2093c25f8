/*
 * Confirmation screen shown after a payment. onCreate parses the order from the "order_success"
 * JSON extra and adds a GuessYouLikeFragment into the guess_like container. The click handlers all
 * read that shared mOrder, so they depend on the extra having parsed. They let the user view the
 * order detail, return home or share. Closing through the toolbar home control reports RESULT_OK
 * to the caller.
 */
package com.caltavio.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.caltavio.app.R;
import com.caltavio.app.logic.AnalyticsEventLogic;
import com.caltavio.app.model.Order;
import com.caltavio.app.ui.base.BaseActivity;
import com.caltavio.app.util.ActivityUtils;

import java.util.HashMap;

/**
 * Serial warnings are suppressed for the anonymous HashMap subclass used as launch arguments in
 * onClickCheckOrderDetail.
 */
@SuppressWarnings("serial")
public class SuccessfulPaymentActivity extends BaseActivity {


    public static final String TAG = SuccessfulPaymentActivity.class.getSimpleName();

    private Order mOrder;
    /**
     * The fragment instance is created with the activity and attached only once, in the first
     * onCreate; a recreated activity gets its fragment back from the saved state.
     */
    private GuessYouLikeFragment  guessYouLikeFragment  = GuessYouLikeFragment.newInstance();
    private FragmentManager mFragmentManager = getSupportFragmentManager();
    
    public static GuessYouLikeFragment newInstance(){
        return new GuessYouLikeFragment();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_successful_payment);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icn_nav_close);
        mOrder = Order.parseObject(getIntent().getStringExtra("order_success"));
        
        if (savedInstanceState == null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction().add(R.id.guess_like, guessYouLikeFragment);
            transaction.commit();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            //这里的id是toolbar上的controls box，不是menu资源文件的item
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public void onClickCheckOrderDetail(View v) {
        // The status is set to 1 on the shared mOrder before it is serialized. OrderDetailActivity
        // therefore receives o_status 1, and the change also persists on this screen's copy.
        mOrder.setO_status(1);
        ActivityUtils.startActivity(this, OrderDetailActivity.class, new HashMap<String, Object>() {
            {
                put("order_detail", mOrder.toJSONString());
            }
        });
    }

    public void onClickCheckBackHome(View v) {
    	    // An analytics click event tagged with this class's simple name is recorded before
    	    // going home.
    	    AnalyticsEventLogic.backHomeClick(this, SuccessfulPaymentActivity.class.getSimpleName());
            ActivityUtils.backHomeActivity();
    }

    public void onClickShareToFriend(View v) {
        // Share arguments: the web share type, a link and the extra_share_osn value both built
        // from the order's osn, and a fixed message. The share screen is started with
        // FLAG_ACTIVITY_NO_ANIMATION.
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("extra_share_type", ShareToMyFriendActivity.SHARE_TYPE_WEB);
        args.put("extra_share_url", "http://m.guoleyuan.example/RedPacket/userReg/osn/" + mOrder.getOsn());
        args.put("extra_share_content", "吃了好果子，别忘好朋友。果乐园送福利，立马来领取，传递友情、分享好果！");
        args.put("extra_share_osn", mOrder.getOsn());
        ActivityUtils.startActivity(this, ShareToMyFriendActivity.class, false, args, -1, Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

}
