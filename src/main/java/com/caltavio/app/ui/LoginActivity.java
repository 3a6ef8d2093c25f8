/*
 * A login screen that signs a user in three ways: by mobile number or email with a password, by
 * mobile number with an SMS verification code, or through Weibo, Weixin or QQ. Each of these goes
 * through static UserLogic calls, with this activity as the callback. The radio group swaps the
 * password and code layouts. Invalid input sets a field error and reopens the keyboard, while
 * valid input shows a progress dialog that the callbacks dismiss. On success it posts a
 * UserLoginEvent, records the sign-in, sets the push alias to the user id and returns RESULT_OK.
 */
package com.caltavio.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.util.Keyboard;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.caltavio.app.AppConfig;
import com.caltavio.app.R;
import com.caltavio.app.event.UserLoginEvent;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.User;
import com.caltavio.app.ui.base.BaseActivity;
import com.caltavio.app.ui.widget.OnClearTextListener;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.DialogUtils;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.TextUtils;
import com.caltavio.app.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Set;

public class LoginActivity extends BaseActivity
        implements UserLogic.LoginCallback,
        RadioGroup.OnCheckedChangeListener,
        UserLogic.GetVerifyCallback {

    @ViewById(R.id.mobile_or_email)
    private EditText mMobile;
    @ViewById(R.id.password)
    private EditText mPassword;
    @ViewById(R.id.verify_code)
    private EditText mVerifyCode;
    @ViewById(R.id.layout_mobile_email)
    private LinearLayout mLayoutMobileEmail;
    @ViewById(R.id.login_by_radio)
    private RadioGroup mLoginByRadio;
    @ViewById(R.id.by_password)
    private RadioButton mByPassword;
    @ViewById(R.id.by_verify_code)
    private RadioButton mByVerifyCode;
    @ViewById(R.id.no_account)
    private Button mNoAccount;
    @ViewById(R.id.layout_password)
    private LinearLayout mLayoutPassword;
    @ViewById(R.id.find_back_password)
    private Button mFindBackPassword;
    @ViewById(R.id.login)
    private Button mLogin;
    @ViewById(R.id.layout_verify_code)
    private LinearLayout mLayoutVerifyCode;
    @ViewById(R.id.get_verify_code)
    private Button mGetVerifyCode;

    private OnClearTextListener mobileClearListener;
    private OnClearTextListener passwordClearListener;
    private OnClearTextListener verifyCodeClearListener;
    /**
     * Set when a Weixin login starts. onResume clears it and dismisses the progress dialog, so
     * coming back to this screen without a result does not leave the dialog up.
     */
    private boolean isWeixinLoggingIn = false;
    /**
     * Counts 60 s in 1 s ticks; only onGetVerifySuccess starts it and onDestroy cancels it, so
     * ticks never touch the button after the activity is gone.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(60000, 1000) {
        public void onTick(long millisUntilFinished) {
            mGetVerifyCode.setEnabled(false);
            mGetVerifyCode.setText(
                    getString(R.string.get_verification_code_wait,
                            (int) millisUntilFinished / 1000));
        }

        public void onFinish() {
            mGetVerifyCode.setEnabled(true);
            mGetVerifyCode.setText(
                    getString(R.string.prompt_forget_password_get_verification_code));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registered before any mode switch, so every later radio change routes through
        // onCheckedChanged.
        mLoginByRadio.setOnCheckedChangeListener(this);
        // Underlined link text built from HTML; onClickNoAccount keys its mode on mLogin's label,
        // not on this text.
        mNoAccount.setText(Html.fromHtml("<u>没有账号？</u>"));
        mFindBackPassword.setText(Html.fromHtml("<u>找回密码</u>"));
        // 手机号码
        mobileClearListener = new OnClearTextListener(
                mMobile, R.drawable.icn_input_delete);
        mMobile.setOnTouchListener(mobileClearListener);
        mMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                mobileClearListener.onTextChanged(s, start, before, count);
                // Emptying the account field also empties the password and verification code
                // fields.
                if (mMobile.getText().length() == 0) {
                    mPassword.setText("");
                    mVerifyCode.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // 登录密码
        passwordClearListener = new OnClearTextListener(
                mPassword, R.drawable.icn_input_delete);
        mPassword.setOnTouchListener(passwordClearListener);
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                passwordClearListener.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // 验证码
        verifyCodeClearListener = new OnClearTextListener(
                mVerifyCode, R.drawable.icn_input_delete);
        mVerifyCode.setOnTouchListener(verifyCodeClearListener);
        mVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                verifyCodeClearListener.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The instance is not stored; every later UserLogic call in this class is static.
        new UserLogic(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isWeixinLoggingIn) {
            isWeixinLoggingIn = false;
            dismissProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCountDownTimer.cancel();
        dismissProgressDialog();
        ActivityUtils.finishActivity(LoginActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Android calls onActivityResult before onResume, so clearing the flag here stops onResume
        // from dismissing the progress dialog; the login callbacks dismiss it instead.
        isWeixinLoggingIn = false;
        // Every result this activity receives is forwarded, not only those from a login.
        UserLogic.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks run in order and stop at the first failure. In password mode the account may be a
     * mobile number or an email, and the password must be non-empty and at least 6 characters, so
     * "abc12" gets the incorrect-password error. In code mode the account must be a mobile number
     * and the code non-empty, with no length check. If neither radio is checked, nothing happens.
     */
    public void onClickLogin(View view) {
        String mobile = mMobile.getText().toString();
        String password = mPassword.getText().toString();
        String verifyCode = mVerifyCode.getText().toString();
        if (mLoginByRadio.getCheckedRadioButtonId() == R.id.by_password) {
            if (mobileOrEmailUnLegal(mobile)) {
                Keyboard.showSoftInput(mMobile);
            } else if (TextUtils.isEmpty(password)) {
                ViewUtils.setError(mPassword, getString(R.string.error_required_password));
                Keyboard.showSoftInput(mPassword);
            } else if (password.length() < 6) {
                ViewUtils.setError(mPassword, getString(R.string.error_incorrect_password));
                Keyboard.showSoftInput(mPassword);
            } else {
                showProgressDialog(R.string.msg_logging_in);
                UserLogic.login(mobile, password, this);
            }
        } else if (mLoginByRadio.getCheckedRadioButtonId() == R.id.by_verify_code) {
            if (mobileUnLegal(mobile)) {
                Keyboard.showSoftInput(mMobile);
            } else if (TextUtils.isEmpty(verifyCode)) {
                ViewUtils.setError(mVerifyCode, getString(R.string.input_verify_code));
                Keyboard.showSoftInput(mVerifyCode);
            } else {
                showProgressDialog(R.string.msg_logging_in);
                UserLogic.loginByVerifyCode(mobile, verifyCode, this);
            }
        }
    }

    /**
     * Returns true for invalid input after setting the matching error on mMobile: the required
     * error when empty, the incorrect error when TextUtils.isMobile rejects it.
     */
    private boolean mobileUnLegal(String mobile) {
        boolean result = false;
        if (TextUtils.isEmpty(mobile)) {
            result = true;
            ViewUtils.setError(mMobile, getString(R.string.error_required_phone));
        } else if (!TextUtils.isMobile(mobile)) {
            result = true;
            ViewUtils.setError(mMobile, getString(R.string.error_incorrect_phone));
        }
        return result;
    }

    /**
     * Rejects only when the input is empty or both isMobile and isEmail reject it; the error goes
     * on the mobile field either way.
     */
    private boolean mobileOrEmailUnLegal(String mobile_or_email) {
        boolean result = false;
        if (TextUtils.isEmpty(mobile_or_email)) {
            result = true;
            ViewUtils.setError(mMobile, getString(R.string.error_required_phone_or_email));
        } else if (!TextUtils.isMobile(mobile_or_email)
                && !TextUtils.isEmail(mobile_or_email)) {
            result = true;
            ViewUtils.setError(mMobile, getString(R.string.error_incorrect_phone_or_email));
        }
        return result;
    }

    public void onClickLoginGetVerifyCode(View view) {
        String mobile = mMobile.getText().toString();

        if (mobileUnLegal(mobile)) {
            Keyboard.showSoftInput(mMobile);
        } else {
            // The button stays disabled until a reply. Success starts the countdown, which keeps
            // it disabled until onFinish; failure or error restores it at once.
            mGetVerifyCode.setEnabled(false);
            mGetVerifyCode.setText("获取中...");
            UserLogic.getVerifyCode(mobile, this);
        }
    }

    /**
     * The current mode is read from the login button's label. Switching to registration wording
     * checks the verify-code option. Switching back checks the password option, whose
     * onCheckedChanged branch resets the same labels again.
     */
    public void onClickNoAccount(View view) {
        boolean isLogin = mLogin.getText().equals(getString(R.string.login));
        if (!isLogin) {
            mNoAccount.setText(Html.fromHtml("<u>没有账号？</u>"));
            mLogin.setText(R.string.login);
            mByPassword.setChecked(true);
        } else {
            mNoAccount.setText(Html.fromHtml("<u>直接登录</u>"));
            mLogin.setText("注册新用户");
            mByVerifyCode.setChecked(true);
        }
    }

    public void onClickFindBackPassword(View view) {
        ActivityUtils.startActivity(this, ForgetPasswordActivity.class);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's checked id rather than checkedId; any other id changes nothing.
        switch (mLoginByRadio.getCheckedRadioButtonId()) {
            case R.id.by_verify_code:
                YoYo.with(Techniques.BounceInRight).playOn(mLayoutMobileEmail);
                YoYo.with(Techniques.BounceInRight).playOn(mLayoutVerifyCode);
                ViewUtils.setGone(mLayoutPassword, true);
                ViewUtils.setGone(mLayoutVerifyCode, false);
                mMobile.setHint(R.string.prompt_phone);
                break;
            // Besides swapping layouts, this branch restores the login wording, so choosing
            // password mode always leaves the registration wording set by onClickNoAccount.
            case R.id.by_password:
                YoYo.with(Techniques.BounceInLeft).playOn(mLayoutMobileEmail);
                YoYo.with(Techniques.BounceInLeft).playOn(mLayoutPassword);
                ViewUtils.setGone(mLayoutPassword, false);
                ViewUtils.setGone(mLayoutVerifyCode, true);
                mNoAccount.setText(Html.fromHtml("<u>没有账号？</u>"));
                mLogin.setText(R.string.login);
                mMobile.setHint(R.string.prompt_phone_or_email);
                break;
        }
    }

    public void onClickLoginByWeibo(View view) {
        showProgressDialog(R.string.msg_logging_in);
        UserLogic.loginByWeibo(this, this);
    }

    public void onClickLoginByWeixin(View view) {
        // When Weixin is not installed, only a warning dialog appears; both of its buttons do
        // nothing, and no login is attempted.
        if (!UserLogic.wxIsClientInstalled(this)) {
            DialogUtils.showdialog(this, DialogUtils.WARNING_TYPE,
                    "未安装", "您没有安装最新版本微信，请先下载并安装，登录更快更安全。",
                    "确定", "取消", true, new DialogUtils.dialogCallBack() {
                        @Override
                        public Void ConfirmClick() {
                            return null;
                        }

                        @Override
                        public Void CancelClick() {
                            return null;
                        }
                    });
        } else {
            showProgressDialog(R.string.msg_logging_in);
            // Set only after the progress dialog is shown, so onResume's dismissal pairs with this
            // dialog.
            isWeixinLoggingIn = true;
            UserLogic.loginByWeixin(this, this);
        }
    }

    public void onClickLoginByQQ(View view) {
        // Unlike the other login paths, no progress dialog is shown here, though the callbacks
        // still call dismissProgressDialog.
        UserLogic.loginByQQ(this, this);
    }

    public void onClickSignUp(View view) {
        ActivityUtils.startActivity(this, SignUpActivity.class);
    }

    @Override
    public void onLoginStart() {
    }

    /**
     * Order of work: dismiss the dialog, broadcast the login, record the sign-in with the channel
     * from app metadata, bind the push alias, and finally return to the caller.
     */
    @Override
    public void onLoginSuccess(User user) {
        dismissProgressDialog();
        EventBus.getDefault().post(new UserLoginEvent());
        MobclickAgent.onProfileSignIn(AppConfig.getAppMetaData("UMENG_CHANNEL"),
                String.valueOf(user.getUid()));
        // The alias is the user id as a string; tags are null, and the callback ignores the result
        // code.
        JPushInterface.setAliasAndTags(getApplicationContext(), String.valueOf(user.getUid()), null, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {

            }
        });
        // The caller receives RESULT_OK with extra "login" set to "loginsuccess".
        Intent intent = new Intent();
        intent.putExtra("login", "loginsuccess");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onLoginFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        // The server's message is shown as-is; errorCode is not used.
        SuperToastUtils.showFailure(errorMessage);
    }

    @Override
    public void onLoginError(String error) {
        dismissProgressDialog();
        SuperToastUtils.showFailure(error);
    }

    /**
     * Only starts the countdown; the button was already disabled by onClickLoginGetVerifyCode.
     */
    @Override
    public void onGetVerifySuccess(Result result) {
        mCountDownTimer.start();
    }

    @Override
    public void onGetVerifyFailure(int errorCode, String errorMessage) {
        // Restores the button that onClickLoginGetVerifyCode disabled, since no countdown will
        // run.
        mGetVerifyCode.setEnabled(true);
        mGetVerifyCode.setText(getString(R.string.prompt_forget_password_get_verification_code));
        SuperToastUtils.showFailure(errorMessage);
    }

    @Override
    public void onGetVerifyError(Exception error) {
        mGetVerifyCode.setEnabled(true);
        mGetVerifyCode.setText(getString(R.string.prompt_forget_password_get_verification_code));
        // Exceptions go to HandleErrorsLogic.def rather than a toast, unlike server failures.
        HandleErrorsLogic.def(this, error);
    }
}
