/*
 * Shows a web page in a WebView and turns app: links clicked on the shop's own pages into native
 * actions: timeline sharing with coupon rewards, the share screen, product detail, a one-unit cart
 * update that leads to order confirmation, adding to the cart, and token URL jumps. onCreate
 * resolves the start URL against the base page URL, loads it, and installs a download listener and
 * a WebViewClient whose shouldOverrideUrlLoading dispatches on the link's host. Network calls run
 * in AsyncTasks, and their results come back on the UI thread as toasts or new screens. The
 * tokenurl field ties the jump action to onActivityResult, which repeats the jump after request
 * 1000 returns OK and the user is logged in.
 */
package com.caltavio.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.caltavio.app.AppConfig;
import com.caltavio.app.R;
import com.caltavio.app.event.ShoppingCartChangeEvent;
import com.caltavio.app.event.UpdateCartListNumberEvent;
import com.caltavio.app.logic.BonusLogic;
import com.caltavio.app.logic.JumpToLogic;
import com.caltavio.app.logic.SharingLogic;
import com.caltavio.app.logic.ShoppingCartLogic;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.model.RandomCoupon;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.UpdateShoppingCartList;
import com.caltavio.app.ui.base.WebViewActivity;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.TextUtils;
import com.caltavio.app.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import pl.droidsonroids.gif.GifTextView;

/**
 * 浏览页
 */
public class BrowserActivity extends WebViewActivity {

    /**
     * Start URL after resolution in onCreate; the share menu item shares this URL, not the page
     * currently shown.
     */
    private String httpUrl;
    /**
     * Taken from the intent; onCreateOptionsMenu returns it, so the share menu appears only when
     * it is true.
     */
    private boolean isShowShare;
    /**
     * Looked up from the layout on first use in onNotNetwork and then reused.
     */
    private TextView errorView;
    /**
     * Set in the cart task's onPreExecute and cancelled in its onPostExecute, so the two callbacks
     * share this field rather than a local.
     */
    private ProgressDialog progressDialog;
    /**
     * Last URL from a jumptokenurl link, kept so onActivityResult can repeat the jump once the
     * result comes back.
     */
    private String tokenurl;
    private GifTextView mLoadingGifView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        // Both extras are optional: a missing URL stays null, and sharing defaults to off.
        String url = getIntent().getStringExtra("extra_url");
        isShowShare = getIntent().getBooleanExtra("extra_is_show_share", false);
        mLoadingGifView = (GifTextView) findViewById(R.id.loading_gif);
        httpUrl = url;
        // Absolute http(s) URLs pass through unchanged, and an empty or null URL is left as it is.
        // Anything else is treated as relative to the base page URL, with one slash inserted when
        // needed: "item/5" and "/item/5" both become base + "/item/5".
        if (!TextUtils.isEmpty(httpUrl) && !httpUrl.startsWith("http://") && !httpUrl.startsWith("https://")) {
            String startStr = AppConfig.getBasePageUrl();
            if (!httpUrl.startsWith("/"))
                startStr += "/";

            httpUrl = startStr + httpUrl;
        }

        Log.e("httpUrl",httpUrl);
        loadUrl(httpUrl);

        // Downloads are not saved by the WebView; the listener passes each download URL to another
        // app instead.
        getWebView().setDownloadListener(new MyWebViewDownLoadListener());

        getWebView().setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This client replaces the base screen's, which shows the error view.
                BrowserActivity.this.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Only app: links on the shop's own pages are actions; all other URLs, and those
                // without a host (about:, tel:, file:), are left to the WebView
                if (uri.getHost() == null || !"app".equals(uri.getScheme())
                        || view.getUrl() == null || !view.getUrl().startsWith(AppConfig.getBasePageUrl() + "/")) {
                    return false;
                }

                // Each recognised host is one action. Returning true keeps the WebView from
                // loading the app: URL itself; returning false hands the URL back to the WebView.
                switch (uri.getHost()) {
                    case "ShareToWeiXinTimeLine":
                        String timelineUrl = uri.getQueryParameter("url");
                        String image = uri.getQueryParameter("image");
                        String text = uri.getQueryParameter("text");
                        final String type = uri.getQueryParameter("type");
                        final String activityType = uri.getQueryParameter("activityType");
                        String amount= uri.getQueryParameter("amount");
                        final String effective = uri.getQueryParameter("effective");
                        final String tid= uri.getQueryParameter("tid");
                        final String amount_new;
                        // A missing amount becomes "0" so the coupon request below always has a
                        // number to parse.
                        if(amount==null){
                            amount_new="0";
                        }else{
                            amount_new=amount;
                        }
                        // The url, image and text parameters are all required; if any of them is
                        // missing, a failure toast is shown and nothing is shared.
                        if (timelineUrl != null && image != null && text!= null) {
                            SharingLogic.shareToWeixinCircle(BrowserActivity.this, text, image, timelineUrl, new SharingLogic.ShareCallback() {
                                @Override
                                public void onShareSuccess() {
                                	// The presence of activityType selects the server call: with
                                	// it, the share status is reported using activityType, tid and
                                	// effective; without it, a coupon is requested using type and
                                	// amount.
                                	if(activityType != null){//活动
		                                new AsyncTask<Void, Void, Result<RandomCoupon>>() {
		                                    @Override
		                                    protected Result<RandomCoupon> doInBackground(Void... params) {
		                                        Result<RandomCoupon> responseData =null;
		                                        // Any exception, including a NumberFormatException
		                                        // from a non-numeric activityType, is reported to
		                                        // analytics and leaves the result null, so
		                                        // onPostExecute shows nothing.
		                                        try {
		                                        	responseData = BonusLogic.getUserShareStatus(Integer.parseInt(activityType),tid,effective);
		                                        } catch (Exception e) {
		                                            MobclickAgent.reportError(BrowserActivity.this, e);
		                                        }
		                                        return responseData;
		                                    }
		
		                                    @Override
		                                    protected void onPostExecute(final Result<RandomCoupon> randomCouponResult) {
		                                        super.onPostExecute(randomCouponResult);
		                                        // Only a result code of 1 shows the server's
		                                        // message; any other outcome is silent.
		                                        if(randomCouponResult != null && randomCouponResult.getResult() ==1){//成功
		                                            SuperToastUtils.showShort(randomCouponResult.getMsg());
		                                        }
		                                    }
		                                }.execute();
                                	}else{//非活动
                                		
                                		 new AsyncTask<Void, Void, Result<RandomCoupon>>() {
                                             @Override
                                             protected Result<RandomCoupon> doInBackground(Void... params) {
                                                 Result<RandomCoupon> responseData =null;
                                                 // Integer.parseInt(null) throws when the link has no
                                                 // type, so the call is skipped, the error is
                                                 // reported, and a null result is returned.
                                                 try {
                                                	 responseData = BonusLogic.DistributUserControlCoupon(Integer.parseInt(type),Integer.parseInt(amount_new));
                                                     
                                                 } catch (Exception e) {
                                                     MobclickAgent.reportError(BrowserActivity.this, e);
                                                 }
                                                 return responseData;
                                             }

                                             @Override
                                             protected void onPostExecute(final Result<RandomCoupon> randomCouponResult) {
                                                 super.onPostExecute(randomCouponResult);
                                                 // A success shows the coupon amount, but only if a
                                                 // body came back. Codes 70117 and 70018 each get
                                                 // their own failure toast, and any other failure
                                                 // gets a generic error toast.
                                                 if (randomCouponResult != null) {
                                                     	if(randomCouponResult.isSuccess()){					
	                                                     		if(randomCouponResult.getBody() !=null){
	                                                     			SuperToastUtils.showSuccess("您的"+randomCouponResult.getBody().getAmount()+"元优惠券已经发放,在个人中心可查收哦.");
	                                                     		}
	                                                     } else if (randomCouponResult.getCode()==70117){
                                                 			SuperToastUtils.showFailure("动作太慢啦,优惠券已发完了.");
                                                 		} else if (randomCouponResult.getCode()==70018){
                                                 			SuperToastUtils.showFailure("优惠券不适用.");
                                                 		} else {
                                                 			SuperToastUtils.showError("优惠券发放失败.");
                                                 		}
                                                 }
                                             }
                                         }.execute();
                                	}
                                }

                                @Override
                                public void onShareFailure() {
                                }

                                @Override
                                public void onShareError(Exception ex) {
                                    SuperToastUtils.showFailure("分享错误!");
                                }
                            });
                        } else{
                            SuperToastUtils.showFailure("分享失败!");
                            return false;
                        }
                        break;

                    case "share":
                        String shareUrl = uri.getQueryParameter("url");
                        String shareImage = uri.getQueryParameter("image");
                        String shareText = uri.getQueryParameter("text");
                        String shareActivityType = uri.getQueryParameter("activityType");
                        String shareEffective = uri.getQueryParameter("effective");
                        String shareTid= uri.getQueryParameter("tid");
                        // Like the timeline case, url, image and text are required. The optional
                        // activityType, effective and tid are passed on to the share screen even
                        // when null.
                        if (shareUrl != null && shareImage != null && shareText!= null) {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("extra_share_type", ShareToMyFriendActivity.SHARE_TYPE_WEB);
                            params.put("extra_share_url", shareUrl);
                            params.put("extra_share_content", shareText);
                            params.put("extra_share_image", shareImage);
                            params.put("extra_share_activity_type", shareActivityType);
                            params.put("extra_share_effective", shareEffective);
                            params.put("extra_share_tid", shareTid);
                            // The share screen is opened without animation, using the web share
                            // type.
                            ActivityUtils.startActivity(BrowserActivity.this, ShareToMyFriendActivity.class, false, params, -1, Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        } else{
                            SuperToastUtils.showFailure("分享失败!");
                            return false;
                        }
                        break;

                    case "productdetail":
                        String productId = uri.getQueryParameter("pid");
                        // The product id is passed to JumpToLogic under the "pid" key to open
                        // product detail.
                        if (productId != null) {
                            JumpToLogic.jump(BrowserActivity.this, "pid", productId, null, false);
                        } else{
                            SuperToastUtils.showFailure("进入商品详情失败!");
                            return false;
                        }
                        break;
                    case "inerbuy":
                        final String pid = uri.getQueryParameter("pid");
                        // Adds one unit of the product through a cart update and, on success,
                        // opens order confirmation. A progress dialog blocks the screen while the
                        // request runs.
                        if (pid != null) {
                            new AsyncTask<Void, Void, Result<UpdateShoppingCartList>>(){
                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    progressDialog = ProgressDialog.show(BrowserActivity.this, "",
                                            "正在处理...", true);
                                }

                                @Override
                                protected Result<UpdateShoppingCartList> doInBackground(Void... params) {
                                    // The pid is written into the JSON without quotes, so it must
                                    // be numeric text; for example, "42" gives
                                    // [{"pid":42,"goods_number":1,"chosen_activity":0}].
                                    return ShoppingCartLogic.updateShoppingCartMessage(exchangeToJSON(pid, 1), "");
                                }

                                @Override
                                protected void onPostExecute(Result<UpdateShoppingCartList> shoppingCartListResult) {
                                    super.onPostExecute(shoppingCartListResult);
                                    progressDialog.cancel();
                                    // A failed or empty result only closes the dialog; no message
                                    // is shown.
                                    if(shoppingCartListResult!=null&& shoppingCartListResult.isSuccess()) {
                                        final UpdateShoppingCartList data = shoppingCartListResult.getBody();
                                        if(data!=null){
                                            // The returned cart data is handed to the confirmation
                                            // screen as a JSON string under "confirm_order".
                                            ActivityUtils.startActivity(BrowserActivity.this, ConfirmOrderActivity.class, new HashMap<String, Object>() {
                                                {
                                                    put("confirm_order", data.toJSONString());
                                                }
                                            });
                                        }
                                    }
                                }
                            }.execute();
                        } else{
                            SuperToastUtils.showFailure("购买失败!");
                            return false;
                        }
                        break;

                    case "addtoshoppingcart":
                        String cartProductId = uri.getQueryParameter("pid");
                        if (cartProductId != null) {
                            // The pid is parsed with Integer.valueOf before the call, and the
                            // quantity is fixed at 1.
                            ShoppingCartLogic.addToShoppingCart(Integer.valueOf(cartProductId), 1, new ShoppingCartLogic.AddToShoppingCartCallback() {
                                @Override
                                public void onAddToShoppingCartSuccess() {
                                    SuperToastUtils.showSuccess("已加入购物车!");
                                    // On success, two events are posted on the default EventBus so
                                    // that any subscribers tracking the cart count and the cart
                                    // contents can refresh.
                                    EventBus.getDefault().post(new UpdateCartListNumberEvent());
                                    EventBus.getDefault().post(new ShoppingCartChangeEvent());
                                }

                                @Override
                                public void onAddToShoppingCartFailure(int errorCode, String errorMessage) {
                                    SuperToastUtils.showFailure("添加购物车失败!");
                                }

                                @Override
                                public void onAddToShoppingCartError(Exception ex) {
                                    SuperToastUtils.showError("添加购物车错误!");
                                }
                            });
                        } else{
                            SuperToastUtils.showFailure("添加购物车失败!");
                            return false;
                        }
                        break;

                    case "jumptokenurl":
                        // The URL is stored in the field before the jump so onActivityResult can
                        // repeat it later; a null url parameter is stored and passed on unchanged.
                        tokenurl = uri.getQueryParameter("url");
                        JumpToLogic.jump(BrowserActivity.this, "tokenurl", tokenurl, null, false);
                        break;
                    // Unknown hosts return false and are left to the WebView.
                    default:
                        return false;
                }

                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception from the base handling or from the repeated jump is reported to analytics
        // instead of crashing the activity.
        try{
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                // When request 1000 returns OK and the user is now logged in, the last token URL
                // is opened again, provided one was stored.
                case 1000:
                    if (resultCode == RESULT_OK) {
                        if (UserLogic.checkIsLogged(this, false)) {
                            if(!TextUtils.isEmpty(tokenurl)){
                                JumpToLogic.jump(BrowserActivity.this, "tokenurl", tokenurl, null, false);
                            }
                        }
                    }
                    break;
            }
        }catch(Exception ex){
            MobclickAgent.reportError(this, ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_browser, menu);
        // Android shows the options menu only when this returns true, so the inflated share item
        // appears only if the intent asked for it.
        return isShowShare;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("extra_share_type", ShareToMyFriendActivity.SHARE_TYPE_WEB);
            // Only the type and the start URL are sent here; the link-driven share case also sends
            // content and image.
            params.put("extra_share_url", httpUrl);
            ActivityUtils.startActivity(BrowserActivity.this, ShareToMyFriendActivity.class, false, params, -1, Intent.FLAG_ACTIVITY_NO_ANIMATION);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // A null or empty page title clears the screen title instead of leaving the previous
        // page's title in place.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle("");
        }
    }

    /**
     * 下载文件类
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // The browser does not download anything itself; the URL goes out in an ACTION_VIEW
            // intent, and the user agent, headers, MIME type and length are not used.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
   /**
    * Builds the single-item cart JSON for updateShoppingCartMessage; for example, pid "7" and
    * goods_number 2 give [{"pid":7,"goods_number":2,"chosen_activity":0}].
    */
   public String exchangeToJSON(String pid,int goods_number) {
        StringBuilder builder = new StringBuilder();
        builder.append("[{\"pid\":").append(pid).append(",\"goods_number\":")
                .append(goods_number).append(",\"chosen_activity\":0}]");
        return builder.toString();

    }
   
   private void onNotNetwork() {
		setLoading(false);
		// Hides the loading view first, then lets the base error handling run with error code 0
		// and the start URL as the failing URL.
		super.onReceivedError(getWebView(), 0, "网络未连接", httpUrl);

		if (errorView == null) {
			errorView = (TextView) findViewById(R.id.error);
		}
		// If the layout has no error view, a toast is the only notice.
		if (errorView == null) {
			SuperToastUtils.showError("网络未连接");
		} else {
			errorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap hides the error view and shows the loading view again in place of the
					// WebView.
					ViewUtils.setGone(errorView, true);
					setLoading(true);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {

						}
					}, 200);
				}
			});
			// Clears any earlier touch listener so that only the click handler reacts.
			errorView.setOnTouchListener(null);
		}

	}

  /**
   * Shows either the loading animation or the WebView, never both: true shows the GIF and hides
   * the page, false does the reverse.
   */
  private void setLoading(boolean isLoading) {
		ViewUtils.setGone(mLoadingGifView, !isLoading);
		ViewUtils.setGone(getWebView(), isLoading);
	}

}
