/*
 * Product search screen with two panels. Before a search it shows hot and history keyword chips;
 * after one it shows a result list loaded by the ListActivity base class. A search can start from
 * the keyboard action, the search button, a keyword chip or a keyword intent extra. Each goes
 * through onEditorAction, which saves the text as a history keyword and calls onRefresh; onRefresh
 * copies the text into mKeyword for loadInBackground. Typing again clears the results and returns
 * to the keyword panel. Adding a result to the cart calls the server, then flies an icon toward
 * the cart button and bumps the badge through an EventBus event.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.util.Keyboard;

import com.caltavio.app.R;
import com.caltavio.app.event.UpdateCartListNumberEvent;
import com.caltavio.app.logic.AnalyticsEventLogic;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.logic.ProductLogic;
import com.caltavio.app.logic.SearchLogic;
import com.caltavio.app.logic.ShoppingCartLogic;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.model.Keyword;
import com.caltavio.app.model.Product;
import com.caltavio.app.model.Result;
import com.caltavio.app.ui.base.ListActivity;
import com.caltavio.app.ui.vh.SearchProductViewHolder;
import com.caltavio.app.ui.widget.OnClearTextListener;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.TextUtils;
import com.caltavio.app.util.ViewUtils;
import com.wefika.flowlayout.FlowLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SearchActivity extends ListActivity<SearchProductViewHolder, Product, Void, Result<ArrayList<Product>>>
        implements TextWatcher,
        TextView.OnEditorActionListener,
        SearchProductViewHolder.AddToShoppingCartCallback,
        SearchLogic.GetHotKeywordCallback,
        View.OnClickListener {

    public static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * Installed as the edit text's touch listener and also fed every text change from
     * onTextChanged.
     */
    private OnClearTextListener onClearTextListener;
    /**
     * Blocks overlapping cart adds: set when a request starts, cleared on failure, on error or at
     * the end of the fly animation, and checked by onAddToShopping.
     */
    private boolean processing = false;
    /**
     * Created on the first successful add and reused afterwards. It can be added again because the
     * end of each animation removes it from its overlay.
     */
    private ImageView mShopCart;
    /**
     * Overlay of the latest add; onAnimationEnd detaches whatever layout this points to at that
     * moment.
     */
    private FrameLayout mAnimationLayout;
    /**
     * Keyword snapshot for the background loader, set by onRefresh; empty until the first search.
     */
    private String mKeyword = "";

    @ViewById(R.id.search) private EditText mSearchEdit;
    @ViewById(R.id.bt_search) private TextView mSearch;
    @ViewById(R.id.hot_keywords_layout) private FlowLayout mHotKeywordsLayout;
    @ViewById(R.id.history_keywords_layout) private FlowLayout mHistoryKeywordsLayout;
    @ViewById(R.id.search_before) private LinearLayout mSearchBefore;
    @ViewById(R.id.search_after) private FrameLayout mSearchAfter;
    @ViewById(R.id.shopping_cart_num) private TextView mShoppingCartNum;
    @ViewById(R.id.shopping_cart) private FrameLayout mShoppingCart;
    @ViewById(R.id.toolbar) private Toolbar mToolbar;


    /**
     * Badge count on the cart button: starts from the extra_goods_number extra and grows by one
     * per UpdateCartListNumberEvent.
     */
    private int goodNumber = 0;


    /**
     * Lists backing the two chip panels; they are refilled in place and re-sorted by
     * updateKeywords.
     */
    private ArrayList<Keyword> hotKeywords = new ArrayList<Keyword>();
    private ArrayList<Keyword> historyKeywords = new ArrayList<Keyword>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration lets onEvent receive cart-count events; onDestroy undoes it.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_search);

        setSupportActionBar(mToolbar);
        goodNumber = getIntent().getIntExtra("extra_goods_number", 0);

        mSearchEdit.setOnEditorActionListener(this);
        mSearchEdit.addTextChangedListener(this);


        // Hot keywords are also requested from the server. The reply replaces the hot list
        // whenever it arrives, while onResume refills both lists from Keyword's static getters.
        SearchLogic.getHotKeywordList(this);

        mShoppingCart.setOnClickListener(this);
        if(goodNumber > 0) {
            mShoppingCartNum.setVisibility(View.VISIBLE);
            mShoppingCartNum.setText(String.valueOf(goodNumber));
        } else {
            // INVISIBLE rather than GONE hides the badge but keeps its space in the layout.
            mShoppingCartNum.setVisibility(View.INVISIBLE);
            mShoppingCartNum.setText(String.valueOf(0));
        }

        onClearTextListener = new OnClearTextListener(mSearchEdit);
        mSearchEdit.setOnTouchListener(onClearTextListener);

        // A non-empty keyword extra is put in the box and searched at once through the
        // search-action path; setText fires onTextChanged first, because the watcher is already
        // attached.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("keyword")) {
            String keyword = getIntent().getStringExtra("keyword");
            if (!TextUtils.isEmpty(keyword)) {
                mSearchEdit.setText(keyword);
                onEditorAction(mSearchEdit, EditorInfo.IME_ACTION_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
            }
        }

        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button reuses the keyboard search path, so empty text gets the same inline
                // error.
                onEditorAction(mSearchEdit, EditorInfo.IME_ACTION_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Each list is cleared before refilling so entries are not duplicated, and reloading on
        // every resume shows keywords saved by recent searches.
        hotKeywords.clear();
        hotKeywords.addAll(Keyword.getHotKeywords());

        historyKeywords.clear();
        historyKeywords.addAll(Keyword.getHistoryKeywords());

        updateKeywords(mHotKeywordsLayout, hotKeywords);
        updateKeywords(mHistoryKeywordsLayout, historyKeywords);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        String keyword = mSearchEdit.getText().toString();
        // A first back press with text only clears the box, which brings back the keyword panel
        // through onTextChanged; the next press leaves.
        if (!TextUtils.isEmpty(keyword)) {
            mSearchEdit.setText("");
            return;
        }
        super.onBackPressed();
    }

    @Override
    public SearchProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_product_list_item, parent, false);
        return new SearchProductViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(SearchProductViewHolder holder, int position) {
        // The activity is passed as the holder's add-to-cart callback, so taps arrive at
        // onAddToShopping.
        holder.bind(getData().get(position), this);
    }

    @Override
    public Result<ArrayList<Product>> loadInBackground() throws Exception {
        // The box is read on the main thread by onRefresh; this thread takes what it kept.
        return ProductLogic.userSearch(mKeyword);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Product>> data) {
        // On success a fresh load replaces the list and a load-more appends. On null or failure
        // the list stays as onRefresh left it, empty for a fresh load. onRefreshComplete runs in
        // every case.
        if(data != null && data.isSuccess()) {
            if(!isLoadMore()) {
                getData().clear();
            }
            getData().addAll(data.getBody());
        }

        onRefreshComplete();
    }

    @Override
    public void onRefresh() {
        // Old results are cleared before the load starts, so products from the previous keyword
        // are not shown under the new one.
        getData().clear();
        notifyDataSetChanged();

        String keyword = mSearchEdit.getText().toString();
        mKeyword = keyword;
        // Panels follow the text: non-empty text shows the results panel, empty text the keyword
        // panel.
        if(!TextUtils.isEmpty(keyword)) {
            mSearchAfter.setVisibility(View.VISIBLE);
            mSearchBefore.setVisibility(View.GONE);
        } else {
            mSearchAfter.setVisibility(View.GONE);
            mSearchBefore.setVisibility(View.VISIBLE);
        }

        // Clears the inherited first-load flag before the base class starts the refresh.
        mFirstLoaded = false;

        super.onRefresh();
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();

        // Sets the panels again once the base class finishes, using the text as it is now rather
        // than mKeyword.
        String keyword = mSearchEdit.getText().toString();
        if(!TextUtils.isEmpty(keyword)) {
            mSearchAfter.setVisibility(View.VISIBLE);
            mSearchBefore.setVisibility(View.GONE);
        } else {
            mSearchAfter.setVisibility(View.GONE);
            mSearchBefore.setVisibility(View.VISIBLE);
        }
    }

    private void updateKeywords(final FlowLayout keywordsLayout,ArrayList<Keyword> keywords) {

        // Sorts in place by getSort, largest first. History entries are stamped with epoch seconds
        // in onEditorAction, so the newest search leads; sorts 30, 10, 20 end as 30, 20, 10.
        Collections.sort(keywords, new Comparator<Keyword>() {
            @Override
            public int compare(Keyword lhs, Keyword rhs) {
                return rhs.getSort()<lhs.getSort() ? -1 : (rhs.getSort()==lhs.getSort() ? 0 : 1);
            }
        });

        keywordsLayout.removeAllViews();
        for(int i = 0; i < keywords.size(); i ++) {
            // At most six chips are shown: indices 0 to 5 pass and the loop stops at 6, so a list
            // of 8 shows its top 6.
            if(i > 5) {
                break;
            }

            final Keyword kw = keywords.get(i);

            // Inflated without a parent, so the root's XML layout params are dropped and
            // FlowLayout params are set by hand below.
            LinearLayout keywordView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_search_hot_keyword_item, null);
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                    FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT
            );
            keywordView.setLayoutParams(layoutParams);

            TextView keyword = (TextView) keywordView.findViewById(R.id.keyword);
            keyword.setText(kw.getKeyword());
            keyword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap fills the box with the chip text and runs the normal search path;
                    // setText triggers onTextChanged first.
                    mSearchEdit.setText(kw.getKeyword());
                    onEditorAction(mSearchEdit, EditorInfo.IME_ACTION_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
                }
            });

            keywordsLayout.addView(keywordView);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Every edit discards the current results and shows the keyword panel, since the results
        // no longer match the text.
        getData().clear();
        onRefreshComplete();
        notifyDataSetChanged();

        // Set after onRefreshComplete, which would show the results panel for non-empty text; this
        // order keeps the keyword panel up while typing.
        mSearchAfter.setVisibility(View.GONE);
        mSearchBefore.setVisibility(View.VISIBLE);

        onClearTextListener.onTextChanged(s, start, before, count);

        // Once the box is empty the keyword lists are reloaded, picking up searches saved since
        // the panels were last built.
        if(TextUtils.isEmpty(mSearchEdit.getText())) {

            hotKeywords.clear();
            hotKeywords.addAll(Keyword.getHotKeywords());

            historyKeywords.clear();
            historyKeywords.addAll(Keyword.getHistoryKeywords());

            updateKeywords(mHotKeywordsLayout, hotKeywords);
            updateKeywords(mHistoryKeywordsLayout, historyKeywords);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other action ids are ignored but still reported as handled, since true is returned in
        // every case.
        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
            mSearchEdit.setError(null);
            String keyword = mSearchEdit.getText().toString();
            if (!TextUtils.isEmpty(keyword)) {
                Log.e(TAG, keyword);
                Keyboard.hideSoftInput(mSearchEdit);
                mSearchEdit.setSelection(keyword.length());

                // Stored as a type 1 keyword. Dividing milliseconds by 1000 before the int cast
                // keeps current times within int range; for example 1,234,567 ms gives 1234.
                Keyword kw = new Keyword();
                kw.setKeyword(keyword);
                kw.setType(1);
                kw.setSort((int)(Calendar.getInstance().getTimeInMillis()/1000));
                kw.save();

                // onRefresh reads the same text into mKeyword and starts the load; the analytics
                // event is sent afterwards.
                onRefresh();
                AnalyticsEventLogic.searchClick(this, keyword);
            } else {
                ViewUtils.setError(mSearchEdit, "请输入水果名");
            }
        }

        return true;
    }

    @Override
    public void onAddToShopping(Product product, int x, int y, View view) {
        // 没有登录 不能添加到购物车
        if (!UserLogic.checkIsLogged(this, true)) {
            return;
        }

        // While an add or its animation is running, another tap only shows a message.
        if (this.processing) {
            SuperToastUtils.showError("正在添加购物车哦～！");
        } else {
            updateShoppingCartButton(product, x, y, view);
        }
    }

    @Override
    protected void onListItemClick (ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        final Product product = getData().get(position);
        // Opens product detail with the tapped product's pid and goods id as extras.
        ActivityUtils.startActivity(this, ProductDetailActivity.class, new HashMap<String, Object>() {{
            put("extra_product_id", product.getPid());
            put("extra_goods_id", product.getGoods_id());
        }});
    }

    @Override
    public void onGetHotKeywordSuccess(ArrayList<Keyword> keywords) {
        hotKeywords.clear();
        // The server list replaces the hot keywords loaded locally.
        hotKeywords.addAll(keywords);
        updateKeywords(mHotKeywordsLayout, hotKeywords);
    }

    @Override
    public void onGetHotKeywordFailure(int errorCode, String errorMessage) {
        // On failure the hot panel is emptied rather than left showing the stored keywords.
        hotKeywords.clear();
        updateKeywords(mHotKeywordsLayout, hotKeywords);
    }

    @Override
    public void onGetHotKeywordError(Exception error) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopping_cart:
                // Goes to the home screen's cart tab only when the login check passes.
                if (UserLogic.checkIsLogged(SearchActivity.this, true)) {
                    ActivityUtils.backHomeActivity(HomeActivity.TAB_SHOPPING_CART);
                }
                break;
            default:
                break;
        }
    }

    public void onEvent(UpdateCartListNumberEvent event) {
        // Each event adds one and shows the badge even if it was hidden. This includes the event
        // posted at the end of this activity's own add animation.
        goodNumber++;
        mShoppingCartNum.setVisibility(View.VISIBLE);
        mShoppingCartNum.setText(String.valueOf(goodNumber));
    }

    public void updateShoppingCartButton(final Product product, final int x, final int y, final View view) {
        // Adds one unit by pid. The flag is set before the request, so repeated taps are blocked
        // until failure, error or the end of the animation clears it.
        this.processing = true;
        ShoppingCartLogic.addToShoppingCart(product.getPid(), 1, new ShoppingCartLogic.AddToShoppingCartCallback() {
            @Override
            public void onAddToShoppingCartSuccess() {

                // A fresh overlay is added to the decor view on each successful add, and taken off
                // when its animation ends.
                mAnimationLayout = createAnimLayout();

                mAnimationLayout.removeAllViews();
                if (mShopCart == null) {
                    mShopCart = new ImageView(SearchActivity.this);
                    mShopCart.setBackgroundResource(R.drawable.btn_add_cart);

                }

                // x and y become the icon's start margins, and the tapped view is made unclickable
                // for the flight.
                setAnim(mAnimationLayout, mShopCart, x, y, view);
            }

            @Override
            public void onAddToShoppingCartFailure(int errorCode, String errorMessage) {
                processing = false;
                SuperToastUtils.showFailure(errorMessage);

            }

            @Override
            public void onAddToShoppingCartError(Exception error) {
                processing = false;
                HandleErrorsLogic.def(SearchActivity.this, error);

            }
        });
    }
    private FrameLayout createAnimLayout() {
        // A transparent full-size FrameLayout is added to the window's decor view, so the icon can
        // move over the whole window, toolbar included.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        FrameLayout animLayout = new FrameLayout(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        animLayout.setLayoutParams(lp);
        int animLayoutId = Integer.MAX_VALUE;
        animLayout.setId(animLayoutId);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    private View addViewToAnimLayout(ViewGroup vg, View view, int leftMargin, int topMargin) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        lp.leftMargin = leftMargin;
        // Together the two margins place the icon at the tapped point.
        lp.topMargin = topMargin;
        view.setLayoutParams(lp);
        return view;
    }

    private void setAnim(FrameLayout animLayout, final View v, int leftMargin, int topMargin, final View cart) {
        animLayout.addView(v);
        // The icon is added first; its margins then place it at leftMargin, topMargin.
        final View view = addViewToAnimLayout(animLayout, v, leftMargin, topMargin);

        final int[] end_location = new int[2];
        mShoppingCart.getLocationInWindow(end_location);

        // Offsets are relative to the start point: the icon ends 40 px from the overlay's left
        // edge, level with the top of the cart button. A tap at (300, 800) with the cart at y 100
        // gives endX -260 and endY -700.
        int endX = 0 - leftMargin + 40;
        int endY = end_location[1] - topMargin;

        // Horizontal motion is linear while vertical motion accelerates, so together the icon
        // follows a curve.
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);

        // false lets each child keep its own interpolator; the 500 ms duration set on the set
        // applies to both children.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(500);

        view.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
                cart.setClickable(false);
                processing = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The add is done here: the guard is released and the badge event posted. The
                // overlay is emptied and detached from the decor view, which also frees the reused
                // icon for the next add.
                processing = false;
                EventBus.getDefault().post(new UpdateCartListNumberEvent());
                v.setVisibility(View.GONE);
                cart.setClickable(true);
                mAnimationLayout.removeAllViews();
                ((ViewGroup) mAnimationLayout.getParent()).removeView(mAnimationLayout);
            }
        });

    }


}
