/*
 * Validates the password form locally and, in change mode, sends the old and new passwords to
 * UserLogic.modifyPassword with this activity as the callback. The mode comes from the intent: 0
 * hides the old-password row and titles the screen as a reset, and any other value shows the row.
 * Validation stops at the first bad field, which gets focus, a shake animation and an error
 * message. Every callback first dismisses the progress dialog opened on save, then shows the
 * outcome.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.blankapp.annotation.ViewById;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.caltavio.app.R;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.ui.base.BaseActivity;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.TextUtils;
import com.caltavio.app.util.ViewUtils;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements UserLogic.ModifyPasswordCallback {

    @ViewById(R.id.old_password_layout)
    private LinearLayout mOldPasswordLayout;
    @ViewById(R.id.old_password)
    private EditText mOldPassword;
    @ViewById(R.id.new_password)
    private EditText mNewPassword;
    @ViewById(R.id.confirm_password)
    private EditText mConfirmPassword;

    /**
     * 0 for reset, 1 for change; the old password is validated and sent only when this is 1.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // A missing extra gives 0, which selects reset mode.
        type = getIntent().getIntExtra("change_password_type", 0);
        if (type == 0) {
            setTitle(getString(R.string.reset_password));
            ViewUtils.setGone(mOldPasswordLayout, true);
        } else {
            setTitle(getString(R.string.change_password));
            ViewUtils.setGone(mOldPasswordLayout, false);
        }
    }

    public void onClickSave(View view) {

        String oldPassword = mOldPassword.getText().toString();
        String newPassword = mNewPassword.getText().toString();
        String confirmPassword = mConfirmPassword.getText().toString();

        // Fields are checked from top to bottom, and only the first failure is flagged. Lengths
        // must be between 6 and 32 inclusive, so "abc12" (5 characters) fails and a 32-character
        // password passes.
        if (type == 1 && TextUtils.isEmpty(oldPassword)) {
            ViewUtils.focus(mOldPassword);
            YoYo.with(Techniques.Shake).playOn(mOldPassword);
            mOldPassword.setError(getString(R.string.error_required_old_password));
        } else if (type == 1 && (oldPassword.length() < 6 || oldPassword.length() > 32)) {
            ViewUtils.focus(mOldPassword);
            YoYo.with(Techniques.Shake).playOn(mOldPassword);
            mOldPassword.setError(getString(R.string.error_incorrect_old_password));
        } else if (TextUtils.isEmpty(newPassword)) {
            ViewUtils.focus(mNewPassword);
            YoYo.with(Techniques.Shake).playOn(mNewPassword);
            mNewPassword.setError(getString(R.string.error_required_new_password));
        } else if (newPassword.length() < 6 || newPassword.length() > 32) {
            ViewUtils.focus(mNewPassword);
            YoYo.with(Techniques.Shake).playOn(mNewPassword);
            mNewPassword.setError(getString(R.string.error_incorrect_new_password));
        } else if (TextUtils.isEmpty(confirmPassword)) {
            ViewUtils.focus(mConfirmPassword);
            YoYo.with(Techniques.Shake).playOn(mConfirmPassword);
            mConfirmPassword.setError(getString(R.string.error_required_confirm_password));
        } else if (confirmPassword.length() < 6 || confirmPassword.length() > 32) {
            ViewUtils.focus(mConfirmPassword);
            YoYo.with(Techniques.Shake).playOn(mConfirmPassword);
            mConfirmPassword.setError(getString(R.string.error_incorrect_confirm_password));
        } else if (!newPassword.equals(confirmPassword)) {
            ViewUtils.focus(mNewPassword);
            YoYo.with(Techniques.Shake).playOn(mNewPassword);
            mNewPassword.setError(getString(R.string.error_confirm_password_not_match));
        } else {
            if (type == 0) {
                showProgressDialog("正在重置密码");
            } else if (type == 1) {
                showProgressDialog("正在修改密码");
                // The result comes back through the three callbacks below, on this activity.
                UserLogic.modifyPassword(oldPassword, newPassword, this);
            }
        }
    }

    @Override
    public void onModifyPasswordSuccess() {
        dismissProgressDialog();
        SuperToastUtils.showSuccess("修改密码成功");
        // The screen closes only on success; after a failure or error the form stays open so the
        // user can retry.
        finish();
    }

    @Override
    public void onModifyPasswordFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        SuperToastUtils.showFailure(errorMessage);
    }

    @Override
    public void onModifyPasswordError(Exception ex) {
        dismissProgressDialog();
        // Exceptions go to the shared error handler, unlike server failures, which show the
        // server's own message.
        HandleErrorsLogic.def(this, ex);
    }
}
