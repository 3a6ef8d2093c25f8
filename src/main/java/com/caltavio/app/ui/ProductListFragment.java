/*
 * Shows one list of products for a tag, ordered by its type and sort, and lets the user add a
 * product to the cart from its row. loadInBackground asks for page 1 of the tag's list, or the
 * user's preferences for tag 1000, and onLoadComplete fills the rows. An add goes through
 * onAddToShopping and updateShoppingCartButton. On success an icon flies across a full-window
 * overlay toward the cart, and the end of that animation posts UpdateCartListNumberEvent. The
 * processing flag blocks a second add until the first one fails, errors or finishes animating.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.event.UpdateCartListNumberEvent;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.logic.ProductLogic;
import com.caltavio.app.logic.ShoppingCartLogic;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.model.Product;
import com.caltavio.app.model.Result;
import com.caltavio.app.ui.base.ListFragment;
import com.caltavio.app.ui.base.PullToRefreshMode;
import com.caltavio.app.ui.vh.ProductViewHolder;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.SuperToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductListFragment
        extends ListFragment<ProductViewHolder, Product, Integer, Result<ArrayList<Product>>>
        implements ProductViewHolder.AddToShoppingCartCallback {

    public static final String TAG = ProductListFragment.class.getSimpleName();

    public static final int TYPE_NEW = 1;
    public static final int TYPE_HOT = 2;
    public static final int TYPE_PRICE = 3;

    /**
     * Together with the type, these pick one of the ORDER_BY codes that getOrderBy passes to
     * ProductLogic.
     */
    public static final int SORT_ASC = 10;
    public static final int SORT_DESC = 11;

    public static final int ORDER_BY_1 = 1;
    public static final int ORDER_BY_2 = 2;
    public static final int ORDER_BY_3 = 3;
    public static final int ORDER_BY_4 = 4;
    public static final int ORDER_BY_5 = 5;

    private int mTagId = 0;
    private int mSort = SORT_ASC;
    private int mType = TYPE_NEW;
    /**
     * processing is true from an add request until the request fails or its animation ends, and
     * while it is true onAddToShopping refuses another add.
     */
    private boolean processing = false;
    /**
     * One icon view, made in onViewCreated, is reused for every flying-cart animation; the
     * processing guard keeps it from sitting in two overlays at once.
     */
    private ImageView mShopCart;
    private FrameLayout mAnimationLayout;


    @ViewById(R.id.shopping_cart)
    private FrameLayout mShoppingCart;

    /**
     * Values go in the arguments, so a fragment re-created by the system keeps its tag and type.
     */
    public static ProductListFragment newInstance(int tagId, int type) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle args = new Bundle();
        args.putInt("extra_tag_id", tagId);
        args.putInt("extra_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt gives 0 for a missing key, and a type of 0 matches no case in getOrderBy, which
        // then falls back to ORDER_BY_1.
        mTagId = getArguments().getInt("extra_tag_id");
        mType = getArguments().getInt("extra_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMode(PullToRefreshMode.BOTH);
        mShopCart = new ImageView(getActivity());
        mShopCart.setBackgroundResource(R.drawable.btn_add_cart);
        setMode(PullToRefreshMode.PULL_FROM_START);
        // The first load starts here without a pull.
        onRefresh();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.activity_product_list_item, parent, false);
        return new ProductViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        Product product = getItem(position);
        holder.bind(product, this);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final Product product = getItem(position);
        // Opens the detail screen with the row's pid and goods_id, under the same extra keys that
        // ProductEvaluateActivity reads.
        ActivityUtils.startActivity(getActivity(), ProductDetailActivity.class, new HashMap<String, Object>() {{
            put("extra_product_id", product.getPid());
            put("extra_goods_id", product.getGoods_id());
        }});
    }

    @Override
    public Result<ArrayList<Product>> loadInBackground() throws Exception {
        // Tag 1000 loads the user's preferences and ignores type and sort. Every other tag loads
        // by tag id in the order from getOrderBy. Both always ask for page 1.
        return mTagId == 1000 ? ProductLogic.getUserPreferences(1)
                : ProductLogic.getProductListByTagId(mTagId, getOrderBy(), 1);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Product>> data) {
        // On failure the current rows stay and the message is shown; onRefreshComplete runs either
        // way.
        if (data.isSuccess()) {
            if (!this.isLoadMore()) {
                getData().clear();
            }
            if (data.getBody() != null) {
                getData().addAll(data.getBody());
            }
        } else {
            SuperToastUtils.showFailure(data.getMsg());
        }
        super.onRefreshComplete();
    }

    @Override
    public void onAddToShopping(Product product, int x, int y, View view) {
        // A user who is not logged in gets no add, and a tap while an add is in progress only
        // shows a toast.
        if (UserLogic.checkIsLogged(getActivity(), true)) {
            if (processing) {
                SuperToastUtils.showShort("正在添加购物车哦～！");
                return;
            }
            updateShoppingCartButton(product, x, y, view);
        }
    }

    public void updateShoppingCartButton(final Product product, final int x, final int y, final View view) {
        // Set before the request so that a tap during it is refused. Each callback path below
        // clears it; on success that happens only once the animation ends.
        processing = true;
        // Adds one unit of the product, identified by its pid.
        ShoppingCartLogic.addToShoppingCart(product.getPid(), 1, new ShoppingCartLogic.AddToShoppingCartCallback() {
            @Override
            public void onAddToShoppingCartSuccess() {
                // The screen may have been left before the answer came: no icon flies then, but
                // the cart still hears of the add.
                if (getActivity() == null) {
                    processing = false;
                    EventBus.getDefault().post(new UpdateCartListNumberEvent());
                    return;
                }
                // A new overlay is added to the decor view for this animation and removed again in
                // onAnimationEnd.
                mAnimationLayout = createAnimLayout();
                mAnimationLayout.removeAllViews();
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
                HandleErrorsLogic.def(getActivity(), error);
            }
        });
    }

    /**
     * Maps type and sort to an order code. TYPE_NEW always gives 5, TYPE_HOT gives 4 ascending and
     * 3 descending, TYPE_PRICE gives 1 ascending and 2 descending, and any other type gives 1. A
     * new price list, with mSort at its SORT_ASC default, therefore loads with 1.
     */
    public int getOrderBy() {
        int orderBy = ORDER_BY_1;
        switch (mType) {
            case TYPE_NEW:
                orderBy = ORDER_BY_5;
                break;
            case TYPE_HOT:
                orderBy = mSort == SORT_ASC ? ORDER_BY_4 : ORDER_BY_3;
                break;
            case TYPE_PRICE:
                orderBy = mSort == SORT_ASC ? ORDER_BY_1 : ORDER_BY_2;
                break;
        }
        return orderBy;
    }

    public int getSort() {
        return mSort;
    }

    public void setSort(int sort) {
        this.mSort = sort;
        // Clearing the rows and notifying before the refresh keeps the old order from showing
        // while the list reloads with the new code from getOrderBy.
        this.mFirstLoaded = false;
        getData().clear();
        notifyDataSetChanged();
        onRefresh();
    }

    private FrameLayout createAnimLayout() {
        // The overlay goes on the window's decor view and fills it, so the icon can travel over
        // the whole screen, outside this fragment's list.
        ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
        FrameLayout animLayout = new FrameLayout(getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        // A fixed id is given to every overlay; each one is taken off the decor view when its
        // animation ends.
        int animLayoutId = Integer.MAX_VALUE;
        animLayout.setId(animLayoutId);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);

        return animLayout;
    }


    private View addViewToAnimLayout(final ViewGroup vg, final View view, int x, int y) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // x and y become the left and top margins inside the full-window overlay, which fixes
        // where the icon starts.
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);

        return view;
    }


    private void setAnim(FrameLayout animLayout, final View v, final int x, final int y, final View cart) {
        animLayout.addView(v);
        final View view = addViewToAnimLayout(animLayout, v, x, y);
        // The icon ends 40 px from the overlay's left edge; starting at x = 300 gives endX = -260.
        int endX = 0 - x + 40;
        int[] end_location = new int[2];
        mShoppingCart.getLocationInWindow(end_location);
        // endY is the drop from y to the top of the cart view, in window coordinates: with the
        // cart at 1700 and y = 900, the icon falls 800 px.
        int endY = end_location[1] - y;
        // The sideways motion is linear while the downward one speeds up, so together they trace a
        // curved fall toward the cart over the 500 ms set below.
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(500);
        view.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // While the icon flies, the row's cart button cannot be clicked and processing
                // stays set.
                v.setVisibility(View.VISIBLE);
                cart.setClickable(false);
                processing = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                processing = false;
                // ProductListActivity, while registered, bumps its badge on this event and reloads
                // the cart.
                EventBus.getDefault().post(new UpdateCartListNumberEvent());
                v.setVisibility(View.GONE);
                cart.setClickable(true);
                // Clears the icon from the overlay, then the overlay from the window.
                mAnimationLayout.removeAllViews();
                ((ViewGroup) mAnimationLayout.getParent()).removeView(mAnimationLayout);
            }
        });
    }
}
