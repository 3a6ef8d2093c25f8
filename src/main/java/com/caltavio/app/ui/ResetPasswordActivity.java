/*
 * Final step of a forgotten-password reset. The mobile number and verification code arrive as
 * intent extras, and onClickNextStep checks the new password locally before
 * UserLogic.getForgetPassword submits all four values. Each callback closes the progress dialog:
 * success shows a toast and closes the screen, while failure and error leave it open with a
 * message.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.blankapp.annotation.ViewById;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.caltavio.app.R;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.model.Result;
import com.caltavio.app.ui.base.BaseActivity;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.ViewUtils;

public class ResetPasswordActivity extends BaseActivity implements UserLogic.GetForgetPasswordCallback {

    /**
     * Taken from intent extras in onCreate and null if the launcher omitted them; both are sent
     * unchanged with the new password.
     */
    private String mobile;
    private String verifyCode;

    @ViewById(R.id.password) private EditText mPassword;
    @ViewById(R.id.confirm_password) private EditText mConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_password);

        mobile = getIntent().getStringExtra("extra_forget_password_mobile");
        verifyCode = getIntent().getStringExtra("extra_forget_password_verify");
    }

    /**
     * Checks run in order and stop at the first failure: length first, then match. The failing
     * field gets focus, a shake animation and an inline error.
     */
    public void onClickNextStep(View view) {

        String password = mPassword.getText().toString();
        String confirmPassword = mConfirmPassword.getText().toString();


        // Accepted lengths are 6 to 32 characters inclusive; for example 5 or 33 characters fail
        // here, while 6 goes on to the match check.
        if (password.length() < 6 || password.length() > 32) {

            ViewUtils.focus(mPassword);
            YoYo.with(Techniques.Shake).playOn(mPassword);
            mPassword.setError("至少需要6位以上!");
        } else if (!password.equals(confirmPassword)){
            ViewUtils.focus(mConfirmPassword);
            YoYo.with(Techniques.Shake).playOn(mConfirmPassword);
            mConfirmPassword.setError(getString(R.string.error_confirm_password_not_match));
        } else {
            showProgressDialog("提交中...");
            // Both the password and its confirmation are sent, although they are equal by this
            // point.
            UserLogic.getForgetPassword(
                    mobile,
                    verifyCode,
                    password,
                    confirmPassword,
                    this
            );
        }
    }

    @Override
    public void onGetForgetPasswordSuccess(Result result) {
        dismissProgressDialog();
        SuperToastUtils.showSuccess("重置成功!");
        finish();
    }

    @Override
    public void onGetForgetPasswordFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        // The numeric code is joined directly before the message text, so code 10 with message "x"
        // shows "10x".
        SuperToastUtils.showFailure(errorCode+errorMessage);
    }

    @Override
    public void onGetForgetPasswordError(Exception error) {
        dismissProgressDialog();
        // The exception's own message is shown as is.
        SuperToastUtils.showError(error.getMessage());
    }

}
