/*
 * Portrait activity around the library web view that turns on JavaScript, loads pages without the
 * cache and reports page views to analytics. On a load error it hides the web view behind an error
 * text view. Touching that view restores the web view, clears it and reloads the page after a
 * short delay.
 */
package com.caltavio.app.ui.base;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.caltavio.app.R;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public class WebViewActivity extends cn.blankapp.app.simple.WebViewActivity {
    /**
     * Simple name of the running class, used as the analytics page name and the log tag.
     */
    private final String TAG = getClass().getSimpleName();
    private TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.addActivity(this);
        //禁止屏幕翻转
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The settings are applied after super.setContentView, once the layout holding the web
        // view is in place; page loads then skip the cache.
        getWebView().getSettings().setJavaScriptEnabled(true);
        getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);//统计Activity
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The error code and description are logged joined with no separator.
        Log.e(TAG, errorCode + description);

        // The error view is found once and cached; when the layout has no R.id.error, an error
        // changes nothing on screen.
        if (errorView == null)
            errorView = (TextView) findViewById(R.id.error);

        if (errorView != null) {
            ViewUtils.setGone(errorView, false);
            ViewUtils.setGone(getWebView(), true);

            // 点击错误界面后重新加载页面
            errorView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ViewUtils.setGone(errorView, true);
                    ViewUtils.setGone(getWebView(), false);
                    getWebView().clearView();
                    // The reload is posted 200 milliseconds later on a Handler for the current
                    // thread, after clearView has blanked the page.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getWebView().reload();
                        }
                    }, 200);
                    // Returning false leaves the touch event unconsumed.
                    return false;
                }
            });
        }
    }
}
