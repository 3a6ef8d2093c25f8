/*
 * Shows a push message, passed as a JSON string extra, in a dialog, and closes the activity once
 * that dialog goes away. onCreate parses the extra and builds the dialog, and onResume shows it.
 * The OK button dismisses the dialog, hands the message to JumpToLogic.jump and finishes. Any
 * dismissal reaches onDismiss, which also finishes with no transition, so onDestroy detaches that
 * listener before its own dismiss.
 */
package com.caltavio.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.caltavio.app.R;
import com.caltavio.app.logic.JumpToLogic;
import com.caltavio.app.model.JPushMessage;
import com.caltavio.app.ui.base.BaseActivity;

public class JPushDialogActivity extends BaseActivity
        implements DialogInterface.OnDismissListener {

    /**
     * Built only when the message parses; it stays null otherwise, which is why onResume,
     * onDestroy and the OK handler all check it.
     */
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String jsonString = getIntent().getStringExtra("extra_jpush_message");
        final JPushMessage jPushMessage = JSON.parseObject(jsonString, JPushMessage.class);
        // A missing or unparsable extra closes the activity at once, with no dialog.
        if (jPushMessage == null) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(jPushMessage.getTitle());
            builder.setMessage(jPushMessage.getContent());
            builder.setPositiveButton(R.string.action_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mAlertDialog != null) {
                                mAlertDialog.dismiss();
                            }
                            JumpToLogic.jump(JPushDialogActivity.this, jPushMessage);

                            finish();
                            // Zero for both animations makes the activity vanish with no
                            // transition.
                            overridePendingTransition(0, 0);
                        }
                    }
            );
            mAlertDialog = builder.create();
            mAlertDialog.setOnDismissListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAlertDialog != null) {
            mAlertDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The window goes with the activity; the listener is dropped first, as the activity is
        // already ending.
        if (mAlertDialog != null) {
            mAlertDialog.setOnDismissListener(null);
            mAlertDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
        overridePendingTransition(0, 0);
    }
}
