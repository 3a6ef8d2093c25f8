/*
 * Shows the signed-in user's cart as a pull-to-refresh list of five row types, with a checkout bar
 * that shows the total, the shipping fee and the points earned. Each refresh runs loadInBackground
 * through the base loader, and onLoadComplete then rebuilds the rows from the server cart and
 * keeps its body in mOrderMessage for checkout. Quantity edits, deletes and clearing go through
 * ShoppingCartLogic callbacks that end by refreshing. The processing flag blocks plus and minus
 * taps while an edit or delete is pending. Events posted elsewhere reach the onEvent handlers only
 * between the EventBus register in onCreate and the unregister in onDestroy.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.event.CityChangedEvent;
import com.caltavio.app.event.HomeGoodsNumberEvent;
import com.caltavio.app.event.HomeTabChangeEvent;
import com.caltavio.app.event.ShoppingCartChangeEvent;
import com.caltavio.app.event.UpdateCartListNumberEvent;
import com.caltavio.app.event.UpdateShoppingCartEvent;
import com.caltavio.app.event.UserLoginEvent;
import com.caltavio.app.event.UserLogoutEvent;
import com.caltavio.app.event.UserProfileChangedEvent;
import com.caltavio.app.logic.AnalyticsEventLogic;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.logic.JumpToLogic;
import com.caltavio.app.logic.ShoppingCartLogic;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.model.ApiError;
import com.caltavio.app.model.City;
import com.caltavio.app.model.Order;
import com.caltavio.app.model.Product;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.UpdateShoppingCartList;
import com.caltavio.app.model.view.ProductItem;
import com.caltavio.app.ui.base.ListFragment;
import com.caltavio.app.ui.base.PullToRefreshMode;
import com.caltavio.app.ui.vh.ShoppingCartViewHolder;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.DialogUtils;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class _ShoppingCartFragment extends ListFragment<ShoppingCartViewHolder, ProductItem, Void, Result<UpdateShoppingCartList>> implements ShoppingCartLogic.ClearShoppingCartCallback, ShoppingCartViewHolder.BuyNumberListener, ShoppingCartLogic.RemoveFromShoppingCartCallback {

    /**
     * View-type ids handed to the base list. They run from 0 to 4, which is why getViewTypeCount
     * returns 5, so a new type needs both a new id and a larger count.
     */
    public static final int VIEW_TYPE_ACTIVITY = 1;
    public static final int VIEW_TYPE_ACTIVITY_ON_PRODUCT = 2;
    public static final int VIEW_TYPE_NEED_CONDITION = 3;
    public static final int VIEW_TYPE_PRODUCT = 0;
    public static final int VIEW_TYPE_TITLE = 4;

    public static final String TAG = _ShoppingCartFragment.class.getSimpleName();

    /**
     * Clear-cart menu item. It is null until onCreateOptionsMenu runs, so every use checks it
     * first.
     */
    private MenuItem mClearShoppingCart;
    @ViewById(R.id.integel_count)
    private TextView mIntegelCount;
    @ViewById(R.id.pick_now)
    private Button mPickNow;

    @ViewById(R.id.shipping_fee)
    private TextView mShippingFee;
    @ViewById(R.id.shopping_cart_check)
    private Button mShoppingCartCheck;

    @ViewById(R.id.shopping_cart_check_layout)
    private LinearLayout mShoppingCartCheckLayout;

    @ViewById(R.id.sum_pay)
    private TextView mSumPay;
    /**
     * Body of the last cart load, serialized for checkout. It starts as an empty list object and
     * is replaced only when a successful load carries a body.
     */
    private UpdateShoppingCartList mOrderMessage = new UpdateShoppingCartList();
    /**
     * True while a quantity edit or product removal is pending. Plus and minus taps are ignored
     * then, and every success, failure and error callback resets it.
     */
    private boolean processing = false;

    public static _ShoppingCartFragment newInstance() {
        return new _ShoppingCartFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_shopping_cart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMode(PullToRefreshMode.PULL_FROM_START);
        mShoppingCartCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the cart body as a JSON string under the confirm_order key, so the
                // checkout screen works from the totals of the last load and not from a fresh
                // request.
                if (mOrderMessage != null) {
                    final String orderJson = mOrderMessage.toJSONString();
                    ActivityUtils.startActivity(getActivity(), ConfirmOrderActivity.class, new HashMap<String, Object>() {{
                        put("confirm_order", orderJson);
                    }});
                } else {
                    SuperToastUtils.showShort("订单错误，请刷新重试");
                }
            }
        });
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                ProductItem pi = getItem(position);
                // Long-press deletes only product rows; other rows consume the gesture and do
                // nothing.
                if (pi.getItemType() == ProductItem.ITEM_TYPE_PRODUCT) {
                    deleteProduct(pi.getProduct().getPid());
                }
                // Returning true marks the long press as consumed, so no item click follows it.
                return true;
            }
        });
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductItem pi = getItem(position);
                // Product and activity rows open the product page, and only when they carry a
                // product.
                if (pi.getItemType() == ProductItem.ITEM_TYPE_PRODUCT || pi.getItemType() == ProductItem.ITEM_TYPE_ACTIVITY) {
                    if (pi.getProduct() != null) {
                        JumpToLogic.jump(getActivity(), "pid", String.valueOf(pi.getProduct().getPid()), null, false);
                    }
                } else if (pi.getItemType() == ProductItem.ITEM_TYPE_NEED_CONDITION) {
                    // Add-on prompt rows open a product list for the fixed tag id 1000 with a
                    // fixed title, whatever the row holds.
                    ActivityUtils.startActivity(getActivity(), ProductListActivity.class, new HashMap<String, Object>() {{
                        put("extra_tag_id", 1000);
                        put("extra_tag_name", "凑单推荐");
                    }});
                }
            }
        });
        mPickNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the home screen, over the bus, to switch to its home tab.
                EventBus.getDefault().post(new HomeTabChangeEvent(HomeActivity.TAB_HOME));
            }
        });
        setMode(PullToRefreshMode.PULL_FROM_START);
        // Loads the cart as soon as the view exists. onRefresh itself skips the server call when
        // there is no city or no login.
        onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home_shopping_cart, menu);
        mClearShoppingCart = menu.findItem(R.id.action_clear);
        // Hidden while the list has no rows. notifyDataSetChanged sets it again after each data
        // change.
        if (mClearShoppingCart != null) {
            mClearShoppingCart.setVisible(!isEmpty());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear) {
            cleanCart();
        }
        // Falls through to the base handler even after handling the clear item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // A load needs both a current city and a logged-in user. Otherwise the rows are cleared
        // and the refresh is ended at once, with no server call.
        if (City.getCurrentCity() != null && UserLogic.checkIsLogged(getActivity(), false)) {
            super.onRefresh();
        } else {
            getData().clear();
            super.onRefreshComplete();
        }
    }

    @Override
    public ShoppingCartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only the five ids matched here, and each picks its own row
        // layout.
        View convertView = null;
        switch (viewType) {
            case VIEW_TYPE_ACTIVITY:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_shopping_cart_activity_item, parent, false);
                break;
            case VIEW_TYPE_ACTIVITY_ON_PRODUCT:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_shopping_cart_list_item_giveaways, parent, false);
                break;
            case VIEW_TYPE_NEED_CONDITION:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_shopping_cart_need_condition_item, parent, false);
                break;
            case VIEW_TYPE_PRODUCT:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_shopping_cart_list_item, parent, false);
                break;
            case VIEW_TYPE_TITLE:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_shopping_cart_title_item, parent, false);
                break;
        }
        return new ShoppingCartViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ShoppingCartViewHolder holder, int position) {
        // The fragment is passed as the BuyNumberListener, so plus and minus taps in a row arrive
        // at onBuyNumberPlus and onBuyNumberMinus.
        holder.bind(getData().get(position), this);
    }

    @Override
    public Result<UpdateShoppingCartList> loadInBackground() throws Exception {
        Result<UpdateShoppingCartList> result = null;

        // Re-checked on the loader thread because the user may log out after the refresh starts; a
        // null result is treated by onLoadComplete as nothing loaded, and it empties the rows there.
        if (UserLogic.checkIsLogged(getActivity(), false)) {
            result = ShoppingCartLogic.getShoppingCartList();
        }

        return result;
    }

    @Override
    public void onLoadComplete(Result<UpdateShoppingCartList> data) {
        // Sum of goods_number over the loaded product list, posted as the cart count. Quantities 2
        // and 3 post 5, and a null or failed load posts 0.
        int goodNumber = 0;
        if (data == null) {
            getData().clear();
        }
        // Only a success whose code is not CART_LIST_IS_EXIST replaces the rows. A failure, or a
        // success with that code, leaves the old rows in place.
        if (data != null && data.isSuccess() && data.getCode() != ApiError.CART_LIST_IS_EXIST.getCode()) {
            getData().clear();
            if (data.getBody() != null){
                UpdateShoppingCartList shoppingCart = data.getBody();
                // parseShoppingCartArray flattens the cart body into the rows that getItemViewType
                // and the holders read.
                getData().addAll(ProductItem.parseShoppingCartArray(shoppingCart));

                Order order = shoppingCart.getOrder_info();
                mSumPay.setText(String.valueOf(order.getFinal_amount()) + "元");
                // A zero fee shows the free-shipping label, and a fee of 8 shows as 运费8元.
                if (order.getShipping_fee() == 0) {
                    mShippingFee.setText("免运费");
                } else {
                    mShippingFee.setText("运费" + String.valueOf(order.getShipping_fee()) + "元");
                }
                mIntegelCount.setText("可获得" + String.valueOf(order.getPay_point()) + "积分");
                // Kept for the checkout button. This is the only place it is replaced.
                mOrderMessage = shoppingCart;
                List<Product> products = shoppingCart.getProduct_list();
                if (products != null && products.size() > 0) {
                    for (int i = 0; i < products.size(); i++) {
                        goodNumber += products.get(i).getGoods_number();
                    }
                }
            }
        }
        EventBus.getDefault().post(new HomeGoodsNumberEvent(goodNumber));
        // Ends the refresh in every case, including null and failed loads.
        super.onRefreshComplete();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_PRODUCT;
        ProductItem pi = getItem(position);

        // Each item type but the product has its own layout; products and anything unknown fall
        // through to the product layout.
        switch (pi.getItemType()) {
            case ProductItem.ITEM_TYPE_ACTIVITY:
                viewType = VIEW_TYPE_ACTIVITY;
                break;
            case ProductItem.ITEM_TYPE_ACTIVITY_ON_PRODUCT:
                viewType = VIEW_TYPE_ACTIVITY_ON_PRODUCT;
                break;
            case ProductItem.ITEM_TYPE_NEED_CONDITION:
                viewType = VIEW_TYPE_NEED_CONDITION;
                break;
            case ProductItem.ITEM_TYPE_TITLE:
                viewType = VIEW_TYPE_TITLE;
                break;
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every id that getItemViewType can return, which are 0 to 4.
        return 5;
    }

    public void cleanCart() {
        // Logged before the dialog opens, so a cancelled clear is counted too.
        AnalyticsEventLogic.clearShoppingCart(getActivity());
        DialogUtils.showdialog(getActivity(), DialogUtils.CUSTOM_IMAGE_TYPE, "清空购物车", "你确定要清空购物车?", "确定", "取消", true, R.drawable.icn_infor_address_delete, new DialogUtils.dialogCallBack() {
            @Override
            public Void ConfirmClick() {
                // Dismissed again in each of the three clear callbacks below.
                showProgressDialog("正在清空购物车");
                ShoppingCartLogic.clearShoppingCart(_ShoppingCartFragment.this);
                return null;
            }

            @Override
            public Void CancelClick() {
                return null;
            }
        });
    }

    public void deleteProduct(final int pid) {
        DialogUtils.showdialog(getActivity(), DialogUtils.CUSTOM_IMAGE_TYPE, "删除商品", "是否要删除该商品？", "删除", "取消", true, R.drawable.icn_infor_address_delete, new DialogUtils.dialogCallBack() {
            @Override
            public Void ConfirmClick() {
                // Set only on confirm, so cancelling leaves quantity taps enabled, and the remove
                // callbacks reset it. Long-press deletes do not read the flag.
                processing = true;
                ShoppingCartLogic.removeFromShoppingCart(pid, _ShoppingCartFragment.this);
                return null;
            }

            @Override
            public Void CancelClick() {
                return null;
            }
        });
    }

    @Override
    public void onClearShoppingCartSuccess() {
        dismissProgressDialog();
        // Reloads so the rows, totals, cart count and menu item match the emptied cart.
        onRefresh();
    }

    @Override
    public void onClearShoppingCartFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        SuperToastUtils.showShort(errorMessage);
    }

    @Override
    public void onClearShoppingCartError(Exception error) {
        dismissProgressDialog();
        HandleErrorsLogic.def(getActivity(), error);
    }

    @Override
    public void notifyDataSetChanged() {
        // Runs on each data change. With no rows, the clear item is hidden and the checkout bar is
        // set gone before the base class redraws the list.
        if (mClearShoppingCart != null) {
            mClearShoppingCart.setVisible(!isEmpty());
        }
        ViewUtils.setGone(mShoppingCartCheckLayout, isEmpty());
        super.notifyDataSetChanged();
    }

    /**
     * EventBus calls these onEvent methods for each posted event of the matching type, and most of
     * them just reload the cart.
     */
    public void onEvent(ShoppingCartChangeEvent event) {
        onRefresh();
    }

    public void onEvent(CityChangedEvent event) {
        onRefresh();
    }

    public void onEvent(UpdateShoppingCartEvent event) {
        onRefresh();
    }

    public void onEvent(UpdateCartListNumberEvent event) {
        onRefresh();
    }

    public void onEvent(UserLoginEvent event) {
        onRefresh();
    }

    public void onEvent(UserLogoutEvent event) {
        // Logout empties the rows directly, with no server call, and redraws them.
        getData().clear();
        notifyDataSetChanged();
    }

    public void onEvent(UserProfileChangedEvent event) {
        onRefresh();
    }

    @Override
    public void onRemoveFromShoppingCartSuccess() {
        processing = false;
        onRefresh();
    }

    @Override
    public void onRemoveFromShoppingCartFailure(int errorCode, String errorMessage) {
        processing = false;
        SuperToastUtils.showShort(errorMessage);
    }

    @Override
    public void onRemoveFromShoppingCartError(Exception error) {
        processing = false;
        HandleErrorsLogic.def(getActivity(), error);
    }

    @Override
    public void onBuyNumberMinus(final Product product) {
        if (!processing) {
            // A quantity of 1 or less is never sent as 0; it opens the delete dialog instead. A
            // quantity of 3 sends a request for 2.
            if (product.getGoods_number() <= 1) {
                deleteProduct(product.getPid());
            } else {
                final int goods_number = product.getGoods_number() - 1;
                processing = true;
                ShoppingCartLogic.editProductNumber(product.getPid(), goods_number, new ShoppingCartLogic.EditProductNumberCallback() {
                    @Override
                    public void onEditProductNumberSuccess() {
                        // Updates the local object before the refresh replaces the rows.
                        product.setGoods_number(goods_number);
                        processing = false;
                        onRefresh();
                    }

                    @Override
                    public void onEditProductNumberFailure(int errorCode, String errorMessage) {
                        processing = false;
                        SuperToastUtils.showShort(errorMessage);
                    }

                    @Override
                    public void onEditProductNumberError(Exception error) {
                        processing = false;
                        HandleErrorsLogic.def(getActivity(), error);
                    }
                });
            }
        }
    }

    @Override
    public void onBuyNumberPlus(Product product) {
        if (!processing) {
            // Requests one more than the shown quantity, so 2 becomes 3. The new value shows up
            // through the refresh that follows success.
            final int goods_number = product.getGoods_number() + 1;
            processing = true;
            ShoppingCartLogic.editProductNumber(product.getPid(), goods_number, new ShoppingCartLogic.EditProductNumberCallback() {
                @Override
                public void onEditProductNumberSuccess() {
                    processing = false;
                    onRefresh();
                }

                @Override
                public void onEditProductNumberFailure(int errorCode, String errorMessage) {
                    processing = false;
                    SuperToastUtils.showShort(errorMessage);
                }

                @Override
                public void onEditProductNumberError(Exception error) {
                    processing = false;
                    HandleErrorsLogic.def(getActivity(), error);
                }
            });
        }
    }
}
