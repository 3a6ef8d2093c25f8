/*
 * Redeems a gift-card activation code typed by the user through GiftCardLogic.activateGiftCard and
 * receives the outcome through three callbacks. The button is disabled while the request runs and
 * re-enabled in each callback. Success posts an AddGiftCardEvent on the EventBus and closes the
 * screen, while failures stay on the screen with a toast.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.event.AddGiftCardEvent;
import com.caltavio.app.logic.GiftCardLogic;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.model.ApiError;
import com.caltavio.app.ui.base.BaseActivity;
import com.caltavio.app.util.SuperToastUtils;

import de.greenrobot.event.EventBus;

public class AddGiftCardActivity extends BaseActivity implements GiftCardLogic.ActivateGiftCardCallback{

	@ViewById(R.id.add_gift_card_edit_text)
	private EditText mEditText;
	@ViewById(R.id.add_gift_card_button)
	private Button mButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_gift_card);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty code returns before the button is disabled, so no request is made and
				// the button stays usable.
				if(TextUtils.isEmpty(mEditText.getText().toString())){
					SuperToastUtils.showShort("请输入礼品卡背后的激活码");
					return;
				}
				AddGiftCardActivity.this.mButton.setEnabled(false);
				AddGiftCardActivity.this.mButton.setText("正在兑换...");
				GiftCardLogic.activateGiftCard(AddGiftCardActivity.this.mEditText.getText().toString(), AddGiftCardActivity.this);
			}
		});
	}

	@Override
	public void onActivateGiftCardSuccess() {
		mButton.setEnabled(true);
		SuperToastUtils.showSuccess("礼品卡兑换成功~");
		EventBus.getDefault().post(new AddGiftCardEvent());
		AddGiftCardActivity.this.finish();
	}

	@Override
	public void onActivateGiftCardFailure(int errorCode, String errorMessage) {
		mButton.setEnabled(true);
		mButton.setText(R.string.exchange_card);
		// An unknown activation code gets a specific hint; other failures show the message
		// supplied by the callback.
		if(errorCode == ApiError.GIFTCARD_ID_NOT_EXIST.getCode()){
			SuperToastUtils.showFailure("礼品卡激活码不存在，注意拼写哦～！");
		}else{
			SuperToastUtils.showFailure(errorMessage);
		}
	}

	@Override
	public void onActivateGiftCardError(Exception error) {
		mButton.setEnabled(true);
		mButton.setText(R.string.exchange_card);
		// Exceptions go to the shared error handler instead of a toast here.
		HandleErrorsLogic.def(AddGiftCardActivity.this, error);
	}

}
