/*
 * Lets a logged-in user send free-text feedback from a menu action. Selecting the OK item checks
 * login and non-empty content, then runs FeedbackLogic.publish on an IO thread. The result is
 * observed on the main thread, where completion closes the screen and an error shows its message.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.util.Keyboard;

import com.caltavio.app.R;
import com.caltavio.app.logic.FeedbackLogic;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.model.Result;
import com.caltavio.app.ui.base.BaseActivity;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.TextUtils;
import com.caltavio.app.util.ViewUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    @ViewById(R.id.content)
    private EditText mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false when login or validation blocks the send, and true once the request has
        // been started.
        if (item.getItemId() == R.id.action_ok) {
            // The result of UserLogic.checkIsLogged decides whether a toast is shown and the send
            // is stopped.
            if (!UserLogic.checkIsLogged(this, true)) {
                SuperToastUtils.showShort("要先登录才能反馈哦");
                return false;
            }
            String content = mContent.getText().toString();
            boolean cancel = false;


            // For empty content the field shows an error and the keyboard opens on it, so the user
            // can type straight away.
            if (TextUtils.isEmpty(content)) {
                ViewUtils.setError(mContent, R.string.feedback_content);
                Keyboard.showSoftInput(mContent);
                cancel = true;
            }

            if (cancel) {
                return false;
            }

            showProgressDialog("正在提交反馈内容...");
            // Work runs on Schedulers.io and callbacks on the main thread, because they touch
            // dialogs and finish the activity.
            FeedbackLogic.publish(content)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Result>() {
                        @Override
                        public void onCompleted() {
                            // Success is taken from onCompleted, not onNext, so the screen closes
                            // only once the stream has ended without error.
                            dismissProgressDialog();
                            SuperToastUtils.showSuccess("反馈提交成功,非常感谢您的意见");
                            FeedbackActivity.this.finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgressDialog();
                            // On error the dialog is closed and the text is kept, so the user can
                            // retry.
                            SuperToastUtils.showError(e.getMessage());
                        }

                        @Override
                        public void onNext(Result result) {

                        }
                    });

        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
