// Stand-in for the unserved cn.blankapp library, written from the app's callers: an AppCompat
// screen around a WebView (@id/webview), bound with the @ViewById fields each time content is set.
// Its own WebViewClient and WebChromeClient pass page events to the on* hooks below.
package cn.blankapp.app.simple;

import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.blankapp.R;
import cn.blankapp.annotation.ViewInjector;

public class WebViewActivity extends AppCompatActivity {

    private WebView mWebView;

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        View root = getWindow().getDecorView();
        WebView webView = (WebView) root.findViewById(R.id.webview);
        if (webView != null && webView != mWebView) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    WebViewActivity.this.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    WebViewActivity.this.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    WebViewActivity.this.onReceivedError(view, errorCode, description, failingUrl);
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    WebViewActivity.this.onProgressChanged(view, newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    WebViewActivity.this.onReceivedTitle(view, title);
                }
            });
        }
        mWebView = webView;
        ViewInjector.inject(this, root);
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }
}
