/*
 * Shows the version-check screen by inflating its layout when created, and adds nothing else.
 */
package com.caltavio.app.ui;

import android.os.Bundle;

import com.caltavio.app.R;
import com.caltavio.app.ui.base.BaseActivity;

/**
 * 检查版本UI
 */
public class VersionUpdateActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_activity);
    }
}
