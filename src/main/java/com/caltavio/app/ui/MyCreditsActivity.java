/*
 * Shows the user's current credit score above a list of AccountLog entries, loaded once when the
 * activity opens with pull-to-refresh disabled. loadInBackground starts the score request through
 * a callback and fetches the log list directly, then returns the list for onLoadComplete to place
 * into the adapter. Each refresh completion also wires the pick_now button to log an analytics
 * click and return to the home screen.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.logic.AnalyticsEventLogic;
import com.caltavio.app.logic.CreditLogic;
import com.caltavio.app.model.AccountLog;
import com.caltavio.app.model.Result;
import com.caltavio.app.ui.base.ListActivity;
import com.caltavio.app.ui.base.PullToRefreshMode;
import com.caltavio.app.ui.vh.CreditViewHolder;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.SuperToastUtils;

import java.util.ArrayList;

/**
 * 我的积分
 */
public class MyCreditsActivity extends ListActivity<CreditViewHolder, AccountLog, Void, Result<ArrayList<AccountLog>>> {
    @ViewById(R.id.toolbar)
    private Toolbar mToolbar;

    @ViewById(R.id.current_credits)
    private TextView mCurrentCredits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_credits);


        setSupportActionBar(mToolbar);
        // With pulling disabled, the onRefresh call below is the only load this screen makes.
        setMode(PullToRefreshMode.DISABLED);
        onRefresh();
    }


    @Override
    public CreditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.activity_my_credits_list_item, parent, false);
        return new CreditViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(CreditViewHolder holder, int position) {
        AccountLog accountLog = getItem(position);
        holder.bind(MyCreditsActivity.this, accountLog);
    }

    @Override
    public Result<ArrayList<AccountLog>> loadInBackground() throws Exception {
        // The score request is started inside the background load and reports through this
        // callback, which sets the header text or shows a toast independently of the list result.
        CreditLogic.getMyCreditScore(new CreditLogic.MyCreditScoreCallback() {
            @Override
            public void onGetMyCreditScoreSuccess(Result<Integer> integerResult) {
                if (integerResult.isSuccess()) {
                    // Success writes the integer body into the header; a non-success result shows
                    // the server message instead.
                    mCurrentCredits.setText("" + String.valueOf(integerResult.getBody()));
                } else SuperToastUtils.showShort(integerResult.getMsg());

            }

            @Override
            public void onGetMyCreditScoreFailure(int errorCode, String errorMessage) {
                SuperToastUtils.showFailure("获取积分失败");
            }

            @Override
            public void onGetMyCreditScoreError(Exception error) {
                SuperToastUtils.showError("获取积分错误");
            }
        });
        // Only the account log list is returned, so onLoadComplete never sees the score result.
        return CreditLogic.getMyCreditList();
    }

    @Override
    public void onLoadComplete(Result<ArrayList<AccountLog>> data) {
        // The rows are replaced only on success with a non-null body; a null body keeps the
        // previous rows, and a failure shows the message.
        if (data.isSuccess()) {
            if (data.getBody() != null) {
                getData().clear();
                getData().addAll(data.getBody());
            }
        } else SuperToastUtils.showShort(data.getMsg());
        // Called after the data update rather than through the superclass, so the button wiring in
        // the override below runs on every load.
        onRefreshComplete();
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        // The button may be missing from the current view hierarchy, hence the null check; when
        // present, its listener is set again on every refresh.
        Button backHome = ((Button) findViewById(R.id.pick_now));
        if (backHome != null) backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEventLogic.backHomeClick(MyCreditsActivity.this, MyCreditsActivity.class.getSimpleName());
                ActivityUtils.backHomeActivity(HomeActivity.TAB_HOME);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
