/*
 * Drives the first step of password recovery. A verification code is requested for a validated
 * mobile number, and the number and code are then handed to ResetPasswordActivity as extras. While
 * a request is pending, or for sixty seconds after it succeeds, the get-code button is disabled; a
 * CountDownTimer shows the remaining seconds and re-enables the button. Both click handlers share
 * one mobile check that also sets the field error.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.util.Keyboard;

import com.caltavio.app.R;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.model.Result;
import com.caltavio.app.ui.base.BaseActivity;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.TextUtils;
import com.caltavio.app.util.ViewUtils;

import java.util.HashMap;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity implements UserLogic.GetVerifyCallback {

    @ViewById(R.id.get_verify_code)
    private Button mGetVerifyCode;

    @ViewById(R.id.mobile)
    private EditText mMobile;

    @ViewById(R.id.verify_code)
    private EditText mVerifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
    }

    /**
     * Bound as a click handler by name. The code is only checked for being non-empty here and is
     * forwarded as entered.
     */
    public void onClickNextStep(@SuppressWarnings("unused") View view) {
        final String mobile = mMobile.getText().toString();
        final String verifyCode = mVerifyCode.getText().toString();
        // The mobile error takes priority; the keyboard is then opened on whichever field failed.
        if (mobileUnLegal(mobile)) {
            Keyboard.showSoftInput(mMobile);
        } else if (TextUtils.isEmpty(verifyCode)) {
            ViewUtils.setError(mVerifyCode, getString(R.string.input_verify_code));
            Keyboard.showSoftInput(mVerifyCode);
        } else {
            // The server checks the code against this number when the new password is sent.
            ActivityUtils.startActivity(this, ResetPasswordActivity.class, true, new HashMap<String, Object>() {{
                put("extra_forget_password_mobile", mobile);
                put("extra_forget_password_verify", verifyCode);
            }});

        }
    }

    public void onClickGetVerifyCode(@SuppressWarnings("unused") View view) {
        String mobile = mMobile.getText().toString();
        if (mobileUnLegal(mobile)) {
            Keyboard.showSoftInput(mMobile);
        } else {
            // The button is disabled before the request, so repeated taps cannot send duplicates.
            // The failure and error callbacks restore it.
            mGetVerifyCode.setEnabled(false);
            mGetVerifyCode.setText("获取中...");
            UserLogic.getForgetPasswordVerifyCode(mobile, this);
        }
    }

    /**
     * Returns true when the number is unusable and sets the matching error: empty gives the
     * "required" message, and text failing TextUtils.isMobile gives the "incorrect" message.
     */
    private boolean mobileUnLegal(String mobile) {
        boolean cancel = false;
        if (TextUtils.isEmpty(mobile)) {
            ViewUtils.setError(mMobile, getString(R.string.error_required_phone));
            cancel = true;
        } else if (!TextUtils.isMobile(mobile)) {
            ViewUtils.setError(mMobile, getString(R.string.error_incorrect_phone));
            cancel = true;
        }

        return cancel;
    }

    @Override
    public void onGetVerifySuccess(Result<String> result) {
        // The button stays disabled until the timer finishes, because onTick keeps it off.
        mCountDownTimer.start();
    }

    @Override
    public void onGetVerifyFailure(int errorCode, String errorMessage) {
        mGetVerifyCode.setEnabled(true);
        mGetVerifyCode.setText("获取验证码");
        // The code and message are joined with no separator; code 500 with "busy" shows "500busy".
        SuperToastUtils.showFailure(errorCode + errorMessage);
    }

    @Override
    public void onGetVerifyError(Exception error) {
        mGetVerifyCode.setEnabled(true);
        mGetVerifyCode.setText("获取验证码");
        SuperToastUtils.showError(error.getMessage());
    }

    /**
     * Runs for 60,000 ms with a tick every 1,000 ms.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            mGetVerifyCode.setEnabled(false);
            // The cast applies before the division, so 59,400 ms left shows 59 seconds.
            mGetVerifyCode.setText(getString(R.string.get_verification_code_wait, (int) millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            mGetVerifyCode.setEnabled(true);
            mGetVerifyCode.setText(getString(R.string.prompt_forget_password_get_verification_code));
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so that no tick or finish callback touches this screen's views after
        // it is destroyed.
        mCountDownTimer.cancel();
    }
}
