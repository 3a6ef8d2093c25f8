/*
 * Lets the user type a coupon code and redeem it through BonusLogic.activateBonus, with this
 * activity as the callback. The button is disabled and relabelled while the request runs, and each
 * of the three callbacks restores it. On success an AddCouponEvent is posted on the EventBus for
 * other screens and the activity closes.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.event.AddCouponEvent;
import com.caltavio.app.logic.BonusLogic;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.model.ApiError;
import com.caltavio.app.ui.base.BaseActivity;
import com.caltavio.app.util.SuperToastUtils;

import de.greenrobot.event.EventBus;

public class AddCouponActivity extends BaseActivity implements BonusLogic.ActivateBonusCallback {

	@ViewById(R.id.add_coupon_editText)
	private EditText mBonusCode;
	@ViewById(R.id.add_coupon_button)
	private Button mExchange;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_coupon);
		mExchange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty code shows a hint and sends no request; the text is not trimmed, so a
				// code of spaces alone is sent.
				if(TextUtils.isEmpty(AddCouponActivity.this.mBonusCode.getText().toString())){
					SuperToastUtils.showShort("请输入优惠券");
				}else{
					AddCouponActivity.this.mExchange.setEnabled(false);
					AddCouponActivity.this.mExchange.setText("正在兑换...");
					BonusLogic.activateBonus(AddCouponActivity.this.mBonusCode.getText().toString(), AddCouponActivity.this);
				}
			}
		});
	}

	@Override
	public void onActivateBonusSuccess() {
		this.mExchange.setEnabled(true);
		this.mExchange.setText(R.string.exchange_card);
		SuperToastUtils.showSuccess("优惠券兑换成功~");
		EventBus.getDefault().post(new AddCouponEvent());
		this.finish();
	}

	@Override
	public void onActivateBonusFailure(int errorCode, String errorMessage) {
		this.mExchange.setEnabled(true);
		this.mExchange.setText(R.string.exchange_card);
		// The missing-coupon error code gets a fixed message; any other failure shows the message
		// supplied by the callback.
		if(errorCode == ApiError.BONUS_ID_NOT_EXIST.getCode()){
			SuperToastUtils.showFailure("优惠券不存在哦，再仔细瞧瞧～！");
		}else{
			SuperToastUtils.showFailure(errorMessage);
		}
	}

	@Override
	public void onActivateBonusError(Exception error) {
		this.mExchange.setEnabled(true);
		this.mExchange.setText(R.string.exchange_card);
		HandleErrorsLogic.def(this, error);
	}

}
