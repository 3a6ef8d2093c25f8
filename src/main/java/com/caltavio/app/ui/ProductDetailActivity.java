/*
 * Shows one product's detail screen. A product found through Product.getProductById is drawn at
 * once; then the loader fetches fresh details by id and redraws them, and a separate background
 * task fetches comments for a two-slot preview. A two-page scroll container holds the summary on
 * page 0, where scrolling fades an overlay over the square header image and switches the toolbar,
 * and the HTML description on page 1, which is loaded into a WebView when that page is first
 * shown. Quantity is kept between 1 and stock by a text watcher and the plus/minus buttons.
 * Follow, add-to-cart and buy-now need a logged-in user and report back through the callback
 * interfaces this class implements, while updateFront picks the loading, error or content layer
 * from mFirstLoader and mProduct.
 */
package com.caltavio.app.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.AppConfig;
import com.caltavio.app.R;
import com.caltavio.app.event.ProductFollowChangedEvent;
import com.caltavio.app.event.ShoppingCartChangeEvent;
import com.caltavio.app.event.UpdateCartListNumberEvent;
import com.caltavio.app.logic.AnalyticsEventLogic;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.logic.ProductLogic;
import com.caltavio.app.logic.ShoppingCartLogic;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.model.Product;
import com.caltavio.app.model.ProductComment;
import com.caltavio.app.model.ProductCommentResult;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.UpdateShoppingCartList;
import com.caltavio.app.ui.base.LoaderActivity;
import com.caltavio.app.ui.widget.ScrollViewContainer;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.DateUtils;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.ViewUtils;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifTextView;

import retrofit.RetrofitError;

public class ProductDetailActivity extends LoaderActivity<Integer, Result<Product>>
        implements ViewTreeObserver.OnScrollChangedListener, View.OnClickListener,
        ShoppingCartLogic.AddToShoppingCartCallback, ProductLogic.UserAddOrDelInterestCallback {

    private final String TAG = ProductDetailActivity.class.getSimpleName();
    /**
     * Read from the launching intent's extra_product_id, and 0 when that extra is absent. It keys
     * the detail load, the follow call, both cart calls and the comment-screen launch.
     */
    private int mProductId = 0;
    private int mGoodsId = 0;

    @ViewById(R.id.toolbar)
    private Toolbar mToolbar;
    /**
     * Toolbar colour once the header image has scrolled away. getColorWithAlpha only ever applies
     * alpha 0 or 1 to it.
     */
    private int mToolbarColor;
    /**
     * Set to the display width in onCreate and used as the height of both image and overlay, so
     * the header is square. It is also the scroll distance over which the overlay fades in.
     */
    private int mFlexibleSpaceImageHeight;

    @ViewById(R.id.image)
    private ImageView image;

    @ViewById(R.id.overlay)
    private View mOverlayView;

    @ViewById(R.id.display_name)
    private TextView display_name;

    @ViewById(R.id.brief)
    private TextView brief;

    @ViewById(R.id.market_price)
    private TextView market_price;

    @ViewById(R.id.stock_price)
    private TextView stock_price;

    @ViewById(R.id.specname)
    private TextView specname;

    @ViewById(R.id.no_stock)
    private TextView no_stock;

    @ViewById(R.id.keep_number)
    private TextView keep_number;

    @ViewById(R.id.follow)
    private CheckBox mFollow;

    @ViewById(R.id.cart_quantity_plus)
    private ImageButton cart_quantity_plus;

    @ViewById(R.id.cart_quantity_minus)
    private ImageButton cart_quantity_minus;

    @ViewById(R.id.cart_quantity)
    private EditText cart_quantity;

    @ViewById(R.id.put_in_cart)
    private Button mPutinCart;

    @ViewById(R.id.front_layout)
    private FrameLayout front_layout;

    @ViewById(R.id.buy_now)
    private Button mBuyNow;

    @ViewById(R.id.scroll_view_container)
    private ScrollViewContainer mScrollViewContainer;

    @ViewById(R.id.scrollview)
    private ScrollView mScrollview;

    @ViewById(R.id.progress)
    private ProgressBar mProgress;

    @ViewById(R.id.loading_gif)
    private GifTextView mLoadingGifView;

    @ViewById(R.id.loading)
    private TextView mLoadingView;

    @ViewById(R.id.error)
    private TextView mErrorView;

    @ViewById(R.id.guess_like)
    private FrameLayout guess_like;

    /**
     * Placed into the guess_like container by the fragment transaction in onCreate.
     */
    private GuessYouLikeFragment guessYouLikeFragment = GuessYouLikeFragment.newInstance();

    private FragmentManager mFragmentManager = getSupportFragmentManager();

    private Product mProduct;

    /**
     * Stays false until the first load ends, whether it succeeds or fails, so updateFront keeps
     * the loading layer up. Tapping the error view sets it back to false before reloading.
     */
    private boolean mFirstLoader = false;

    @ViewById(R.id.product_comments)
    private LinearLayout mProductComments;

    @ViewById(R.id.evalute_layout1)
    private LinearLayout mEvaluteLayout1;

    @ViewById(R.id.evalute_layout2)
    private LinearLayout mEvaluteLayout2;

    @ViewById(R.id.username1)
    private TextView mUserName1;

    @ViewById(R.id.username2)
    private TextView mUserName2;

    @ViewById(R.id.content1)
    private TextView mContent1;

    @ViewById(R.id.content2)
    private TextView mContent2;

    @ViewById(R.id.rating_bar_1)
    private RatingBar mRatingBar1;

    @ViewById(R.id.rating_bar_2)
    private RatingBar mRatingBar2;

    @ViewById(R.id.create_at1)
    private TextView mCreate_at1;

    @ViewById(R.id.create_at2)
    private TextView mCreate_at2;

    @ViewById(R.id.comment_count)
    private TextView mCommentCount;

    @ViewById(R.id.temporary_no_comments)
    private TextView mTemporaryNoComments;

    /**
     * Comments from the last successful comment fetch; evaluatePart shows at most the first two.
     */
    private List<ProductComment> mCommentList = new ArrayList<ProductComment>();

    /**
     * Total reported by the server, shown next to the preview. It can exceed the size of
     * mCommentList.
     */
    private int commentCount = 0;

    @ViewById(R.id.website)
    private WebView mWebsite;

    /**
     * Set once the WebView reports progress 100. Selecting page 1 reloads the HTML only while this
     * is false, so a load that never finished is started again on the next visit.
     */
    private boolean pageIsLoadFinished = false;

    /**
     * 0 for the summary page and 1 for the HTML page. onScrollChanged acts only on page 0, so
     * scrolling the description leaves the toolbar alone.
     */
    private int currentPage = 0;

    /**
     * Null until onCreateOptionsMenu runs, which is why updateProduct checks it before use.
     */
    private MenuItem menuShare = null;

    /**
     * Passes WebView progress, from 0 to 100, to mProgress and marks the page finished once
     * progress reaches 100.
     */
    public WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (null != mProgress) {
                mProgress.setMax(100);
                mProgress.setProgress(newProgress);
                ViewUtils.setGone(mProgress, true);
            }
            if (newProgress == 100) {
                pageIsLoadFinished = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        setSupportActionBar(mToolbar);
        // The title stays empty while the header image shows; onScrollChanged sets it once the
        // toolbar turns solid.
        getSupportActionBar().setTitle("");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.guess_like, guessYouLikeFragment)
                .commitAllowingStateLoss();
        mProductId = getIntent().getIntExtra("extra_product_id", 0);
        mGoodsId = getIntent().getIntExtra("extra_goods_id", 0);
        // Draws whatever this lookup returns before the network load begins; updateProduct does
        // nothing when it is null.
        mProduct = Product.getProductById(mProductId);
        updateProduct(mProduct);
        mToolbarColor = getResources().getColor(R.color.primaryGreen);
        // Using the width as the height makes the header image square, for example 1080 by 1080 on
        // a 1080-pixel-wide screen.
        mFlexibleSpaceImageHeight = getWindowManager().getDefaultDisplay().getWidth();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                mFlexibleSpaceImageHeight
        );
        mOverlayView.setLayoutParams(lp);
        image.setLayoutParams(lp);
        // The overlay starts fully transparent, and onScrollChanged raises its alpha as the page
        // scrolls.
        ViewHelper.setAlpha(mOverlayView, 0);
        // Scroll changes of mScrollview arrive in onScrollChanged below.
        mScrollview.getViewTreeObserver().addOnScrollChangedListener(this);
        mPutinCart.setOnClickListener(this);
        mBuyNow.setOnClickListener(this);
        cart_quantity_minus.setOnClickListener(this);
        cart_quantity_plus.setOnClickListener(this);
        mFollow.setOnClickListener(this);

        mScrollViewContainer.setOnPageChangeListener(new ScrollViewContainer.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Set first, so the onScrollChanged call below sees the page just selected.
                currentPage = position;
                if (position == 1) {
                    mToolbar.setBackgroundColor(getColorWithAlpha(1,mToolbarColor));
                    mToolbar.setBackgroundResource(R.drawable.action_bar_background);
                    mToolbar.setTitle(R.string.title_activity_product_detail);
                    // The description is built and loaded only when page 1 is shown, and again
                    // only if the earlier load never reached 100.
                    if (!pageIsLoadFinished) {
                        loadHtmlDetail();
                    }
                    mProgress.setVisibility(View.GONE);
                } else {
                    // Going back to page 0 reapplies the overlay and toolbar state for the current
                    // scroll position, undoing the solid toolbar that page 1 forced.
                    onScrollChanged();
                    mProgress.setVisibility(View.GONE);
                }
            }
        });

        cart_quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With no product yet, stock counts as 0, so any positive entry is cut down to
                // "0".
                int keepNumber = 0;
                String numberStr = cart_quantity.getText().toString();

                if (mProduct != null) {
                    keepNumber = mProduct.getKeep_number();
                }

                // Corrects the entry against stock: with stock 5, typing 8 becomes "5" and typing
                // 0 becomes "1". Each setText fires this watcher again with the corrected text,
                // which then passes both checks, so the correction stops after one round.
                if (!TextUtils.isEmpty(numberStr)) {
                    int number = Integer.valueOf(numberStr);
                    if (number <= 0 && keepNumber > 0) {
                        cart_quantity.setText("1");
                    }
                    if (number > keepNumber) {
                        cart_quantity.setText(String.valueOf(keepNumber));
                    }
                }

                // setText moves the cursor to the start, so it is moved back to the end after
                // every change.
                cart_quantity.setSelection(cart_quantity.getText().length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Shows the loading layer before the loader starts, since mFirstLoader is still false
        // here.
        updateFront("");
        restartLoader();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_product_detail, menu);
        menuShare = menu.findItem(R.id.action_share);
        // Sharing needs product data, so the item is shown only when a product is known;
        // updateProduct refreshes this after each load.
        menuShare.setVisible(mProduct != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        if (item.getItemId() == R.id.action_share) {
            if (mProduct != null) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("extra_share_type", ShareToMyFriendActivity.SHARE_TYPE_PRODUCT);
                // The share screen gets the whole product as a JSON string under extra_product.
                params.put("extra_product", mProduct.toJSONString());
                ActivityUtils.startActivity(this, ShareToMyFriendActivity.class, false, params, -1, Intent.FLAG_ACTIVITY_NO_ANIMATION);
                consumed = true;
            }
        } else {
            // When mProduct is null the share item is not consumed and this method returns false.
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch down that ViewUtils.isShouldHideKeyboard judges to fall outside the focused
        // input, the soft keyboard is hidden. The quantity field also loses focus. The event is
        // always passed on to super, so the touch still reaches the views below.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (ViewUtils.isShouldHideKeyboard(v, ev)) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                if (v.getId() == R.id.cart_quantity) {
                    v.clearFocus();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onLoadStart() {
        // Runs at every loader start, including a retry from the error view, and shows the loading
        // layer while mFirstLoader is false.
        updateFront("");
    }

    @Override
    public Result<Product> loadInBackground() throws Exception {
        return ProductLogic.getProductDetailById(mProductId);

    }

    /**
     * A successful result with a body replaces mProduct and redraws it. A failed result supplies
     * the server message, and a null result only shows a toast. mFirstLoader is set before
     * updateFront so the loading layer gives way: if a product was drawn earlier from the lookup
     * in onCreate, a failed refresh still shows the content layer, and the message lands on the
     * hidden error view.
     */
    @Override
    public void onLoadComplete(final Result<Product> productResult) {
        String msg = "";
        if (productResult != null) {
            if (productResult.isSuccess()) {
                if (productResult.getBody() != null) {
                    mProduct = productResult.getData();
                    updateProduct(mProduct);
                }
            } else {
                msg = productResult.getMsg();
            }
        } else {
            SuperToastUtils.showError("数据异常");
        }
        mFirstLoader = true;
        updateFront(msg);

        try {
            if (mProduct != null) {
                // Comments are fetched by the loaded product's goods id. A RetrofitError is
                // reported and null is returned, in which case onPostExecute does nothing and the
                // comment section keeps its current state.
                new AsyncTask<Void, Void, Result<ProductCommentResult>>() {
                    @Override
                    protected Result<ProductCommentResult> doInBackground(Void... voids) {
                        Result<ProductCommentResult> twoProductCommentList = null;
                        try {
                            twoProductCommentList = ProductLogic.getTwoProductCommentList(mProduct.getGoods_id());
                        } catch (RetrofitError e) {
                            MobclickAgent.reportError(ProductDetailActivity.this, e);
                        }
                        return twoProductCommentList;
                    }

                    @Override
                    protected void onPostExecute(final Result<ProductCommentResult> productCommentResult) {
                        if (productCommentResult != null) {
                            super.onPostExecute(productCommentResult);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (productCommentResult.isSuccess()) {
                                            // The list is cleared and refilled only on success; a
                                            // failed result leaves the previous comments in place.
                                            // evaluatePart runs after this block whatever happens
                                            // inside it, including a swallowed ClassCastException.
                                            mCommentList.clear();
                                            if (productCommentResult.getBody() != null) {
                                                commentCount = productCommentResult.getBody().getCount();
                                                if (productCommentResult.getBody().getComments() != null) {
                                                    mCommentList.addAll(productCommentResult.getBody().getComments());
                                                }
                                            }
                                        }
                                    } catch (ClassCastException ex) {
                                    }
                                    evaluatePart();
                                }
                            });
                        }
                    }
                }.execute();
            }
        } catch (Exception ex) {
            MobclickAgent.reportError(ProductDetailActivity.this, ex);
        }
    }

    @Override
    public void onLoadFailure(Exception error) {
        // Loading ends here as well, so any progress dialog is dismissed together with the loading
        // layer.
        dismissProgressDialog();
        String msg = "";
        mFirstLoader = true;
        if (error instanceof RetrofitError) {
            RetrofitError retrofitError = (RetrofitError) error;
            // Turns the Retrofit failure kind into a user message. For HTTP the response status
            // code is put into the format string, and for UNEXPECTED the message of the wrapped
            // cause is used. Any other exception uses its own message.
            switch (retrofitError.getKind()) {
                case NETWORK:
                    msg = getString(R.string.network_not_connected);
                    break;
                case CONVERSION:
                    msg = getString(R.string.json_parser_failed);
                    break;
                case HTTP:
                    msg = getString(R.string.http_status_code_error, retrofitError.getResponse().getStatus());
                    break;
                case UNEXPECTED:
                    msg = retrofitError.getCause().getMessage();
                    break;
            }
        } else {
            msg = error.getMessage();
        }
        updateFront(msg);
    }

    /**
     * Share visibility follows the mProduct field rather than the argument; onCreate and
     * onLoadComplete both pass mProduct, so the two agree there.
     */
    public void updateProduct(Product product) {
        if (menuShare != null) {
            menuShare.setVisible(mProduct != null);
        }
        if (product != null) {
            ViewUtils.setImageUrl(product.getImageurl(), image);

            display_name.setText(product.getDisplay_name());

            brief.setText(product.getBrief());

            market_price.setText(String.valueOf(product.getMarket_price()) + "元");
            // setFlags replaces every paint flag, which is why anti-aliasing is switched back on
            // in the next line.
            market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);         // 设置中划线并加清晰
            market_price.getPaint().setAntiAlias(true);

            // The struck-through market price is hidden, still keeping its space, when it is no
            // discount. For example, market 99 and stock 79 show both prices, while 79 and 79 show
            // only the stock price.
            ViewUtils.setInvisible(market_price, product.getStock_price() >= product.getMarket_price());

            stock_price.setText(String.valueOf(product.getStock_price()) + "元");

            specname.setText(product.getSpecname());

            keep_number.setText("库存：" + product.getKeep_number());
            // The stock count is written but kept invisible, so it still takes up layout space.
            keep_number.setVisibility(View.INVISIBLE);

            // An intrest of 1 means the product is followed; any other value leaves the box
            // unchecked.
            mFollow.setChecked(product.getIntrest() == 1);

            // With no stock the quantity reads "0" and every quantity and purchase control is
            // disabled. Otherwise quantity starts at 1.
            cart_quantity.setText(product.getKeep_number() <= 0 ? "0" : "1");
            cart_quantity.setEnabled(product.getKeep_number() > 0);
            cart_quantity_minus.setEnabled(product.getKeep_number() > 0);
            cart_quantity_plus.setEnabled(product.getKeep_number() > 0);

            mBuyNow.setEnabled(product.getKeep_number() > 0);
            mPutinCart.setEnabled(product.getKeep_number() > 0);

            no_stock.setText(product.getKeep_number() > 0 ? "" : "暂无库存");
        }
    }

    /**
     * Wraps the product description in a page whose CSS stretches images to full width. The
     * replacements run in order, so "&amp;lt;" first becomes "&lt;" and then "<".
     */
    private void loadHtmlDetail() {

        String head = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<title></title>\n" +
                "<style type=\"text/css\">\n" +
                "	body,img{width:100%;margin:0px;}img{height: auto;}p{margin-top: 0px;}\n" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n";
        String foot = "\n</body>\n</html>";

        // Reads mProduct, which is loaded by the time page 1 can be selected through the
        // container.
        String detail = head + mProduct.getDescription() + foot;

        detail = detail.replaceAll("&amp;", "&");
        detail = detail.replaceAll("&quot;", "\"");
        detail = detail.replaceAll("&lt;", "<");
        detail = detail.replaceAll("&gt;", ">");

        // Shows the progress bar, which the WebChromeClient then updates as the page loads.
        mProgress.setVisibility(View.VISIBLE);
        mWebsite.setWebChromeClient(mWebChromeClient);
        // Relative image paths in the description resolve against the base image URL from
        // AppConfig.
        mWebsite.loadDataWithBaseURL(AppConfig.getBaseImageUrl(), detail, "text/html", "utf-8", null);
        mWebsite.getSettings().setLoadWithOverviewMode(true);
        mWebsite.getSettings().setUseWideViewPort(true);
        mWebsite.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    @Override
    public void onScrollChanged() {
        // Example: width 1080 and toolbar height 168 give a range of 912, so scrollY 456 puts the
        // overlay at alpha 0.5. The toolbar turns solid once scrollY reaches 912, when the image's
        // bottom edge meets the toolbar's bottom edge.
        if (currentPage == 0) {
            int scrollY = mScrollview.getScrollY();
            float flexibleRange = mFlexibleSpaceImageHeight - mToolbar.getHeight();
            ViewHelper.setAlpha(mOverlayView, clamp((float) scrollY / flexibleRange, 0, 1));
            if (-scrollY + mFlexibleSpaceImageHeight <= mToolbar.getHeight()) {
                mToolbar.setBackgroundColor(getColorWithAlpha(1,mToolbarColor));
                mToolbar.setBackgroundResource(R.drawable.action_bar_background);
                mToolbar.setTitle(R.string.title_activity_product_detail);
            } else {
                mToolbar.setBackgroundColor(getColorWithAlpha(0,mToolbarColor));
                mToolbar.setTitle("");
            }
        }
    }

    /**
     * Limits value to the range from min to max. For example, 1.3 with bounds 0 and 1 gives 1.
     */
    public static float clamp(float value, float min, float max) {
        return Math.min(max, Math.max(min, value));
    }

    /**
     * Puts an alpha from 0 to 1 into the top byte of a colour. For example, 0.5 gives 127, or
     * 0x7F, over the base RGB. Adding works like a bitwise or because the RGB part has its top
     * byte cleared, and 255 shifted left by 24 wraps to a negative int that holds the right bits.
     */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        int rgb = 0x00ffffff & baseColor;
        return a + rgb;
    }

    /**
     * Opens the full comment list, passing this product id and the loaded product's goods id.
     */
    public void onClickProductComment(View view) {
        ActivityUtils.startActivity(this, ProductEvaluateActivity.class, new HashMap<String, Object>() {
            {
                put("extra_product_id", mProductId);
                put("extra_goods_id", mProduct.getGoods_id());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Follow, add-to-cart and buy-now first pass UserLogic.checkIsLogged. When it fails, the
        // follow box is unchecked again, since the tap has already toggled it. Plus and minus work
        // without a login.
        if ((view.getId() == R.id.follow ||
                view.getId() == R.id.put_in_cart ||
                view.getId() == R.id.buy_now)
                && !UserLogic.checkIsLogged(this, true)) {
            mFollow.setChecked(false);
        } else {
            if (view.getId() == R.id.follow) {
                // An interest of 1 means followed already, so this tap unfollows.
                if (mProduct.getIntrest() == 1) {
                    AnalyticsEventLogic.unfollowClick(this, mProduct);
                } else {
                    AnalyticsEventLogic.followClick(this, mProduct);
                }
                // The box stays disabled until a follow callback arrives. Its check state goes
                // back to the last known server value, because the tap already toggled it, and
                // onAddOrDelInterestSuccess flips it only once the change succeeds. The current
                // interest is sent so the logic knows whether to add or delete.
                mFollow.setEnabled(false);
                mFollow.setChecked(mProduct.getIntrest() == 1);
                ProductLogic.addOrDelInterest(mProductId, mProduct.getIntrest(), this);
            } else {
                String numberStr = cart_quantity.getText().toString();
                // An empty field counts as 1 and is filled back in with "1".
                int buyCount = 1;
                if (!TextUtils.isEmpty(numberStr)) {
                    buyCount = Integer.valueOf(numberStr);
                } else {
                    cart_quantity.setText("1");
                }
                if (view.getId() == R.id.put_in_cart) {
                    mPutinCart.setEnabled(false);
                    mPutinCart.setText("处理中...");
                    // The quantity is read from the field again after the empty-field fix-up
                    // above.
                    ShoppingCartLogic.addToShoppingCart(mProductId, Integer.valueOf(cart_quantity.getText().toString()), this);
                } else if (view.getId() == R.id.buy_now) {
                    AnalyticsEventLogic.buyNowClick(this, mProduct);
                    showProgressDialog("处理中...");
                    // An earlier buy-now task that has not finished is cancelled, so only the
                    // latest one opens the confirmation screen.
                    if (mBuyNowTask != null && mBuyNowTask.getStatus() != AsyncTask.Status.FINISHED) {
                        mBuyNowTask.cancel(true);
                    }
                    mBuyNowTask = new UpdateShoppingCartTask();
                    mBuyNowTask.execute();
                } else if (view.getId() == R.id.cart_quantity_plus) {
                    // Plus stops at stock and minus stops at 1. With stock 3, plus on 3 does
                    // nothing and minus on 1 does nothing.
                    if (buyCount < mProduct.getKeep_number()) {
                        cart_quantity.setText(String.valueOf(buyCount + 1));
                    }
                } else if (view.getId() == R.id.cart_quantity_minus) {
                    if (buyCount > 1) {
                        cart_quantity.setText(String.valueOf(buyCount - 1));
                    }
                }
            }
        }
    }

    /**
     * With no comments the "no comments" label shows. With one or more comments the label hides
     * and the block shows with the total count. One comment fills the first slot, and two or more
     * fill both slots, leaving any further comments unshown.
     */
    public void evaluatePart() {
        if (mCommentList.size() == 0) {
            ViewUtils.setGone(mTemporaryNoComments, false);
        }
        if (mCommentList.size() > 0) {
            ViewUtils.setGone(mTemporaryNoComments, true);
            ViewUtils.setGone(mProductComments, false);
            mCommentCount.setText("( " + commentCount + " )");
        }
        if (mCommentList.size() == 1) {
            ViewUtils.setGone(mEvaluteLayout1, false);
            ProductComment comment1 = mCommentList.get(0);
            mUserName1.setText(comment1.getUsername());
            mContent1.setText(comment1.getContent());
            // The rank sets how many stars the bar has, not how many are filled.
            mRatingBar1.setNumStars(comment1.getRank());
            mCreate_at1.setText(DateUtils.toTimeAgo(this, comment1.getAdd_time()));

        } else if (mCommentList.size() >= 2) {
            ViewUtils.setGone(mEvaluteLayout1, false);
            ViewUtils.setGone(mEvaluteLayout2, false);
            ProductComment comment1 = mCommentList.get(0);
            mUserName1.setText(comment1.getUsername());
            mContent1.setText(comment1.getContent());
            mRatingBar1.setNumStars(comment1.getRank());
            mCreate_at1.setText(DateUtils.toTimeAgo(this, comment1.getAdd_time()));

            ProductComment comment2 = mCommentList.get(1);
            mUserName2.setText(comment2.getUsername());
            mContent2.setText(comment2.getContent());
            mRatingBar2.setNumStars(comment2.getRank());
            mCreate_at2.setText(DateUtils.toTimeAgo(this, comment2.getAdd_time()));
        }
    }

    @Override
    public void onAddToShoppingCartSuccess() {
        // Every cart outcome, whether success, failure or error, re-enables the button and
        // restores its label, because onClick disabled it and showed a processing text.
        mPutinCart.setEnabled(true);
        mPutinCart.setText(R.string.put_in_cart);
        SuperToastUtils.showSuccess("已加入购物车");
        // Notifies EventBus subscribers that the cart count and the cart contents changed.
        EventBus.getDefault().post(new UpdateCartListNumberEvent());
        EventBus.getDefault().post(new ShoppingCartChangeEvent());

    }

    @Override
    public void onAddToShoppingCartFailure(int errorCode, String errorMessage) {
        mPutinCart.setEnabled(true);
        mPutinCart.setText(R.string.put_in_cart);
        SuperToastUtils.showFailure(errorMessage);

    }

    @Override
    public void onAddToShoppingCartError(Exception error) {
        mPutinCart.setEnabled(true);
        mPutinCart.setText(R.string.put_in_cart);
        HandleErrorsLogic.def(this, error);

    }

    @Override
    public void onAddOrDelInterestSuccess() {
        // Flips the local interest between 0 and 1 only after the server accepted the change, then
        // syncs the box to the new value.
        mProduct.setIntrest(mProduct.getIntrest() == 0 ? 1 : 0);
        mFollow.setChecked(mProduct.getIntrest() == 1);
        mFollow.setEnabled(true);
        SuperToastUtils.showSuccess(mProduct.getIntrest() == 1 ? "已关注" : "已取消关注");
        EventBus.getDefault().post(new ProductFollowChangedEvent());

    }

    @Override
    public void onAddOrDelInterestFailure(int errorCode, String errorMsg) {
        // Interest is left unchanged here, so the box keeps the old value that onClick restored
        // and becomes tappable again.
        mFollow.setEnabled(true);
        SuperToastUtils.showFailure(errorMsg);

    }

    @Override
    public void onAddOrDelInterestError(Exception error) {
        mFollow.setEnabled(true);
        HandleErrorsLogic.def(this, error);
    }

    /**
     * Builds a one-item cart payload. For example, (12, 3) gives
     * [{"pid":12,"goods_number":3,"chosen_activity":0}].
     */
    public String exchangeToJSON(int productId, int goods_number) {
        return "[{\"pid\":" + productId + ",\"goods_number\":" + goods_number + ",\"chosen_activity\":0}]";
    }

    /**
     * There are three states: not yet loaded shows the front layer with the GIF, loaded with no
     * product shows the error text, and loaded with a product hides the whole front layer. An
     * empty errorMsg leaves the previous error text and listener as they were.
     */
    private void updateFront(String errorMsg) {
        if (!mFirstLoader) {
            //没有加载完成，需要一直加载
            ViewUtils.setGone(front_layout, false);
            ViewUtils.setGone(mLoadingView, true);
            ViewUtils.setGone(mLoadingGifView, false);
            ViewUtils.setGone(mErrorView, true);
        } else {
            //加载完成，加载成功则显示，加载失败则显示错误信息
            if (mProduct == null) {
                ViewUtils.setGone(front_layout, false);
                ViewUtils.setGone(mLoadingView, true);
                ViewUtils.setGone(mLoadingGifView, true);
                ViewUtils.setGone(mErrorView, false);
            } else {
                ViewUtils.setGone(front_layout, true);
                ViewUtils.setGone(mLoadingView, true);
                ViewUtils.setGone(mLoadingGifView, true);
                ViewUtils.setGone(mErrorView, true);
            }
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            mErrorView.setText(errorMsg);
            mErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resetting mFirstLoader brings back the loading layer when the restarted load
                    // begins.
                    mFirstLoader = false;
                    restartLoader();
                }
            });
        }
    }

    /**
     * Holds the latest buy-now task so that the next tap can cancel it while it is still running.
     */
    private UpdateShoppingCartTask mBuyNowTask;

    private class UpdateShoppingCartTask extends AsyncTask<String, Void,
            Result<UpdateShoppingCartList>> {

        private int goods_number = 0;

        @Override
        protected void onPreExecute() {
            showProgressDialog("处理中...");
            // The quantity is read on the UI thread before the background work starts, so later
            // edits do not change this order.
            goods_number = Integer.valueOf(cart_quantity.getText().toString());
        }

        @Override
        protected Result<UpdateShoppingCartList> doInBackground(String... strings) {
            Result<UpdateShoppingCartList> result = null;
            try {
                // Sends the single-item payload with an empty second argument. Any exception is
                // swallowed and null is returned, and onPostExecute then only dismisses the
                // dialog.
                result = ShoppingCartLogic.updateShoppingCartMessage(exchangeToJSON(mProductId, goods_number), "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Result<UpdateShoppingCartList> result) {
            dismissProgressDialog();
            // A success with a body opens the order confirmation with the cart data as JSON. A
            // success without a body shows the server message, and a failed or null result only
            // closes the dialog.
            if (result != null && result.isSuccess()) {
                final UpdateShoppingCartList data = result.getBody();
                if (data != null) {
                    ActivityUtils.startActivity(ProductDetailActivity.this, ConfirmOrderActivity.class, new HashMap<String, Object>() {
                        {
                            put("confirm_order", data.toJSONString());
                        }
                    });
                } else {
                    SuperToastUtils.showFailure(result.getMsg());
                }
            }
        }
    }

}
