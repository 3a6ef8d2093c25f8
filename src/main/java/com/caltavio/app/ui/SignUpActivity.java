/*
 * Registration form with mobile, name, password and confirmation fields. onClickSignUp reads all
 * four and runs a single if-else chain of checks, so only the first failing rule is reported and
 * focused. If every check passes, it shows a progress dialog and registers through
 * UserLogic.signUp. The three UserLogic.SignUpCallback methods each close that dialog before
 * reporting their outcome.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.util.Keyboard;

import com.caltavio.app.R;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.model.User;
import com.caltavio.app.ui.base.BaseActivity;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.TextUtils;
import com.caltavio.app.util.ViewUtils;

public class SignUpActivity extends BaseActivity implements UserLogic.SignUpCallback {


    @ViewById(R.id.mobile)
    private EditText mMobile;
    @ViewById(R.id.name)
    private EditText mName;
    @ViewById(R.id.password)
    private EditText mPassword;
    @ViewById(R.id.confirm_password)
    private EditText mConfirmPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

    }

    public void onClickChangeAvatar(View v) {

    }

    public void onClickSignUp(View v) {
        String mobile = mMobile.getText().toString();
        String name = mName.getText().toString();
        String password = mPassword.getText().toString();
        String confirmPassword = mConfirmPassword.getText().toString();
        // cancel and focusView are set together in every failing branch, so focusView is non-null
        // exactly when cancel is true.
        boolean cancel = false;
        View focusView = null;
        // Emptiness of all four fields is checked before any format or length rule. With an empty
        // name and a malformed mobile, only the name error appears.
        if (TextUtils.isEmpty(mobile)) {
            ViewUtils.setError(mMobile, getString(R.string.error_required_phone));
            focusView = mMobile;
            cancel = true;

        } else if (TextUtils.isEmpty(name)) {
            ViewUtils.setError(mName, getString(R.string.error_required_name));
            focusView = mName;
            cancel = true;

        } else if (TextUtils.isEmpty(password)) {
            ViewUtils.setError(mPassword, getString(R.string.error_required_password));
            focusView = mPassword;
            cancel = true;
        } else if (TextUtils.isEmpty(confirmPassword)) {
            ViewUtils.setError(mConfirmPassword, getString(R.string.error_required_confirm_password));
            focusView = mConfirmPassword;
            cancel = true;

        } else if (!TextUtils.isMobile(mobile)) {
            ViewUtils.setError(mMobile, getString(R.string.error_incorrect_phone));
            focusView = mMobile;
            cancel = true;

        } else if (password.length() < 6) {
            ViewUtils.setError(mPassword, getString(R.string.error_incorrect_password));
            focusView = mPassword;
            cancel = true;

        } else if (confirmPassword.length() < 6) {
            ViewUtils.setError(mConfirmPassword, getString(R.string.error_incorrect_confirm_password));
            focusView = mConfirmPassword;
            cancel = true;

        } else if (confirmPassword.length() < 6 || confirmPassword.length() > 32) {
            ViewUtils.setError(mConfirmPassword, getString(R.string.error_incorrect_confirm_password));
            focusView = mConfirmPassword;
            cancel = true;

        } else if (!password.equals(confirmPassword)) {
            ViewUtils.setError(mPassword, getString(R.string.error_confirm_password_not_match));
            focusView = mPassword;
            cancel = true;

        }

        // On a failed check the soft keyboard opens on the offending field. Otherwise the "signing
        // up" dialog stays up until one of the callbacks below dismisses it.
        if (cancel) {
            Keyboard.showSoftInput(focusView);
        } else {
            showProgressDialog(getString(R.string.signing_up));
            UserLogic.signUp(mobile, name, password, this);
        }
    }

    @Override
    public void onSignUpSuccess(User body) {
        dismissProgressDialog();

    }

    @Override
    public void onSignUpFailure(int code, String message) {
        dismissProgressDialog();
        // Failure shows the message passed in with the failure code; the code itself is not used.
        SuperToastUtils.showFailure(message);
    }

    @Override
    public void onSignUpError(Exception e) {
        dismissProgressDialog();
        // Exceptions, as opposed to failure responses, are handed to HandleErrorsLogic.def with
        // this activity.
        HandleErrorsLogic.def(this, e);
    }

}
