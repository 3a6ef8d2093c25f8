/*
 * Screen for recovering a password by phone. A tap on the get-code button checks the typed number
 * and, if it is valid, starts a 60-second countdown that locks the button and shows the seconds
 * left. The verify-code callbacks report the result with toasts or pass exceptions to the shared
 * error handler.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.model.Result;
import com.caltavio.app.ui.base.BaseActivity;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.TextUtils;

/**
 * 忘记密码
 */
public class ForgotPasswordActivity extends BaseActivity implements UserLogic.GetVerifyCallback {

    @ViewById(R.id.phone)
    private EditText mPhone;

    @ViewById(R.id.verification_code)
    private EditText mVerificationCode;

    @ViewById(R.id.get_verification_code)
    private Button mGetVerificationCode;

    @ViewById(R.id.verification)
    private Button mVerification;


    /**
     * Counts down 60000 ms in steps of 1000 ms and updates the get-code button on each step.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(60*1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The button is disabled again on every tick, so it stays locked until onFinish.
            mGetVerificationCode.setEnabled(false);
            // The cast applies before the division, so 59000 ms shows as 59 seconds.
            mGetVerificationCode.setText(getString(R.string.get_verification_code_wait, (int)millisUntilFinished/1000));
        }

        @Override
        public void onFinish() {
            // Re-enables the button and restores its first label when the count ends.
            mGetVerificationCode.setEnabled(true);
            mGetVerificationCode.setText(getString(R.string.prompt_forget_password_get_verification_code));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
    }

    public void onClickGetVerifyCode(View view) {
        String phone = mPhone.getText().toString();

        // Dashes are removed before the checks, so 12-34 is checked as 1234.
        phone = phone.replace("-", "");

        // An empty number and a badly formed number show different errors on the field; only a
        // number that passes both starts the timer.
        if(TextUtils.isEmpty(phone)) {
            mPhone.requestFocus();
            mPhone.setError(getString(R.string.error_required_phone));
        } else if(!TextUtils.isMobile(phone)) {
            mPhone.requestFocus();
            mPhone.setError(getString(R.string.error_incorrect_phone));
        } else {
            mCountDownTimer.start();
        }
    }

    public void onClickNextStep(View view) {
    }

    @Override
    public void onGetVerifySuccess(Result<String> result) {
        SuperToastUtils.showSuccess(this, getString(R.string.get_verify_code_success));
    }

    @Override
    public void onGetVerifyFailure(int errorCode, String errorMessage) {
        SuperToastUtils.showFailure(this, errorMessage);
    }

    @Override
    public void onGetVerifyError(Exception error) {
        HandleErrorsLogic.def(this, error);
    }


}
