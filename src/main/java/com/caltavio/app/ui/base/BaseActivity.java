/*
 * Every screen built on this class registers itself with ActivityUtils when created, so
 * ActivityUtils can later finish it or use it as the top context when going home. Each resume and
 * pause is paired, so every screen is reported as one page for as long as it is in front. The
 * single progress dialog is created when first needed and then reused, so show and dismiss always
 * act on the same instance.
 */
package com.caltavio.app.ui.base;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import cn.blankapp.annotation.ViewInjector;
import cn.jpush.android.api.JPushInterface;

import com.caltavio.app.util.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the plain screens: the same house layer as ListActivity (activity stack, portrait,
 * page statistics, push statistics, one progress dialog), @ViewById fields filled as soon as the
 * content is set, and the action bar's up arrow going back.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * getClass() gives the runtime subclass, so each screen reports under its own name; a subclass
     * named X is reported as "X", not "BaseActivity".
     */
    private final String TAG = getClass().getSimpleName();
    protected ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // addActivity first drops entries that are gone or finishing, then keeps only a weak
        // reference, so this registration does not keep the screen alive.
        ActivityUtils.addActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        // Injection searches the whole decor view, so it needs the content to be set first; fields
        // are still empty in onCreate before setContentView.
        ViewInjector.inject(this, getWindow().getDecorView());
        // Themes without an action bar return null here, and this check keeps those screens from
        // crashing.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts exactly like back, so it returns to the previous screen rather than to
        // a declared parent.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each page start here must be matched by the page end in onPause, under the same TAG.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    protected void showProgressDialog(int msgId) {
        showProgressDialog(getString(msgId));
    }

    protected void showProgressDialog(String msg) {
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(this);
        // Back cannot dismiss the dialog, so callers must call dismissProgressDialog on every
        // path, failures included.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        // The checks make dismissing a no-op when the dialog was never shown or was already
        // dismissed.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }
}
