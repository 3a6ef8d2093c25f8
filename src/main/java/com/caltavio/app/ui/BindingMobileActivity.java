/*
 * Lets the signed-in user bind a new mobile number in two steps: request a verification code for
 * the number, then submit the number with that code as a profile change. Both steps first check
 * that the number is non-empty, looks like a mobile number and differs from the one already bound.
 * A 60-second timer keeps the code button disabled after a successful request. The profile result
 * closes the screen in every case and posts BindingMobileEvent on success.
 */
package com.caltavio.app.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.util.Keyboard;

import com.caltavio.app.R;
import com.caltavio.app.event.BindingMobileEvent;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.User;
import com.caltavio.app.ui.base.BaseActivity;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.TextUtils;
import com.caltavio.app.util.ViewUtils;

import de.greenrobot.event.EventBus;

public class BindingMobileActivity extends BaseActivity implements UserLogic.GetVerifyCallback, UserLogic.ModifyProfileCallback {

    @ViewById(R.id.binding_mobile)
    private EditText mMobile;
    @ViewById(R.id.get_verify_code)
    private Button mGetVerifyCode;
    @ViewById(R.id.verify_code)
    private EditText mVerifyCode;
    @ViewById(R.id.binding_mobile_tip)
    private TextView mBindingTip;

    /**
     * Number already bound to the user, where an empty string means none; mobileUnLegal uses it to
     * reject binding the same number again.
     */
    private String userMobile;

    /**
     * Runs 60 s in steps of 1 s and starts only after a code request succeeds; for example,
     * millisUntilFinished 42000 puts 42 into the button text.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mGetVerifyCode.setEnabled(false);
            mGetVerifyCode.setText(getString(R.string.get_verification_code_wait, (int)millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // The wait is over, so the button is enabled again with its normal label.
            mGetVerifyCode.setEnabled(true);
            mGetVerifyCode.setText(getString(R.string.prompt_forget_password_get_verification_code));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_mobile);
        // Without a signed-in user the screen closes and the login screen opens, and none of the
        // views below are set up.
        if(User.getCurrentUser() == null){
            finish();
            ActivityUtils.startActivity(this,LoginActivity.class);
        }else{
            userMobile = User.getCurrentUser().getMobile();
            Drawable noBindingIcon = getResources().getDrawable(R.drawable.icn_no_binding_mobile);
            Drawable bindingIcon = getResources().getDrawable(R.drawable.icn_binding_mobile);
            // setCompoundDrawables draws nothing without bounds, so each icon gets its minimum
            // size first.
            noBindingIcon.setBounds(0,0, noBindingIcon.getMinimumWidth(), noBindingIcon.getMinimumHeight());
            bindingIcon.setBounds(0,0, bindingIcon.getMinimumWidth(), bindingIcon.getMinimumHeight());
            if (!userMobile.equals("")) {
                mBindingTip.setCompoundDrawables(bindingIcon, null, null, null);
                mBindingTip.setText(R.string.has_binding_mobile_tip);
            } else {
                mBindingTip.setCompoundDrawables(noBindingIcon, null, null, null);
                mBindingTip.setText(R.string.no_binding_mobile_tip);
            }
        }

    }

    /**
     * Checks the number, then a non-empty code, and focuses the first bad field; only when both
     * pass is the change sent.
     */
    public void onClickBindingMobile(View view){
        String mobile = mMobile.getText().toString();
        String verifyCode = mVerifyCode.getText().toString();
        if(mobileUnLegal(mobile)){
            Keyboard.showSoftInput(mMobile);
        }else if(TextUtils.isEmpty(verifyCode)){
            ViewUtils.setError(mVerifyCode,getString(R.string.input_verify_code));
            Keyboard.showSoftInput(mVerifyCode);
        }else{
            showProgressDialog(R.string.msg_binding_mobile);
            User currentUser = User.getCurrentUser();
            // Nickname, email, birthday and gender are passed unchanged from the current user, so
            // only the mobile number changes; the outcome arrives in the onModifyProfile
            // callbacks.
            UserLogic.modifyProfile(currentUser.getNickname(), mobile, verifyCode, currentUser.getEmail(), null, currentUser.getBirthday(), currentUser.getGender(), this);
        }
    }

    public void onClickBindingMobileGetVerifyCode(View view){

        String mobile = mMobile.getText().toString();

        if(mobileUnLegal(mobile)){
            Keyboard.showSoftInput(mMobile);
        }else{
            // The button is disabled before the request so repeated taps send no further requests;
            // the failure and error callbacks enable it again, while on success the timer keeps it
            // disabled.
            mGetVerifyCode.setEnabled(false);
            mGetVerifyCode.setText("获取中...");
            UserLogic.getVerifyCode(mobile,this);
        }
    }

    /**
     * 验证手机号码的合法性
     */
    private boolean mobileUnLegal(String mobile){
        // Returns true when the number must be rejected, after setting the matching error on the
        // field.
        if (TextUtils.isEmpty(mobile)) {
            ViewUtils.setError(mMobile, getString(R.string.error_required_phone));
            return true;
        } else if (!TextUtils.isMobile(mobile)) {
            ViewUtils.setError(mMobile, getString(R.string.error_incorrect_phone));
            return true;
        }else if(TextUtils.isEquals(mobile,userMobile)){
            ViewUtils.setError(mMobile, getString(R.string.error_binding_phone));
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onGetVerifySuccess(Result result) {
        // Starts the 60-second wait only after the server has accepted the request.
        mCountDownTimer.start();
        SuperToastUtils.showSuccess(getString(R.string.get_verify_code_success));
    }

    @Override
    public void onGetVerifyFailure(int errorCode, String errorMessage) {
        mGetVerifyCode.setEnabled(true);
        mGetVerifyCode.setText(getString(R.string.prompt_forget_password_get_verification_code));
        SuperToastUtils.showFailure(errorMessage);
    }

    @Override
    public void onGetVerifyError(Exception error) {
        mGetVerifyCode.setEnabled(true);
        mGetVerifyCode.setText(getString(R.string.prompt_forget_password_get_verification_code));
        HandleErrorsLogic.def(this,error);
    }

    @Override
    public void onModifyProfileSuccess() {
        SuperToastUtils.showSuccess("绑定手机成功!");
        dismissProgressDialog();
        // Subscribers to BindingMobileEvent are told that the binding changed before the screen
        // closes.
        EventBus.getDefault().post(new BindingMobileEvent());
        finish();
    }

    @Override
    public void onModifyProfileFailure(int errorCode, String errorMessage) {
        // Failure and error also close the screen, so a retry means opening it again.
        SuperToastUtils.showFailure("绑定手机失败!");
        dismissProgressDialog();
        finish();
    }

    @Override
    public void onModifyProfileError(Exception error) {
        SuperToastUtils.showError("绑定手机错误!");
        dismissProgressDialog();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they no longer update the button of a destroyed screen.
        mCountDownTimer.cancel();
    }
}
