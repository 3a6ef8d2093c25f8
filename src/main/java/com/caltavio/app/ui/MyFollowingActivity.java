/*
 * Shows the products returned by ProductLogic.getMyFollowingProductList as a pull-to-refresh list.
 * Loads run through loadInBackground and hand their result to onLoadComplete, which rebuilds the
 * shared list from getData and redraws it. A long press asks for confirmation and then calls
 * ProductLogic.addOrDelInterest with this activity as the callback. Success of that call triggers
 * another onRefresh, and so does any ProductFollowChangedEvent posted on the default EventBus. A
 * tap opens ProductDetailActivity for the tapped product.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.blankapp.util.Log;

import com.caltavio.app.R;
import com.caltavio.app.event.ProductFollowChangedEvent;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.logic.ProductLogic;
import com.caltavio.app.model.Product;
import com.caltavio.app.model.Result;
import com.caltavio.app.ui.base.ListActivity;
import com.caltavio.app.ui.base.PullToRefreshMode;
import com.caltavio.app.ui.vh.ProductViewHolder;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.DialogUtils;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class MyFollowingActivity extends ListActivity<ProductViewHolder, Product, Void, Result<ArrayList<Product>>>
        implements ProductViewHolder.AddToShoppingCartCallback, AdapterView.OnItemLongClickListener, ProductLogic.UserAddOrDelInterestCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The registration lasts until onDestroy removes it; without that matching unregister, the
        // bus would keep a reference to the destroyed activity.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_my_following);
        setMode(PullToRefreshMode.PULL_FROM_START);

        // Long presses go to onItemLongClick below, which starts the unfollow confirmation.
        getListView().setOnItemLongClickListener(this);

        // Loads the list at once instead of waiting for a pull gesture.
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_product_list_item, parent, false);
        return new ProductViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        Product product = getItem(position);
        holder.bind(product, this);

        // The shared product row layout can carry an add-to-cart button, which this screen hides;
        // the null check lets the same code work with a row that lacks it.
        final ImageButton addToCart = (ImageButton) holder.itemView.findViewById(R.id.add_to_shopping_cart);

        if (addToCart != null) {
            ViewUtils.setInvisible(addToCart, true);
        }
    }

    @Override
    public Result<ArrayList<Product>> loadInBackground() throws Exception {
        // Always requests page 1; no page number is kept between loads.
        int page = 1;
        return ProductLogic.getMyFollowingProductList(page);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Product>> data) {
        super.onRefreshComplete();
        Log.json(data);

        // A null result shows a failure toast, while a non-null unsuccessful result shows no
        // message and leaves the previous list on screen.
        if (data != null) {
            if (data.isSuccess()) {
                // A normal refresh replaces the list and a load-more appends to it; a successful
                // result with a null body leaves the list empty after a refresh.
                if (!isLoadMore()) {
                    getData().clear();
                }
                if (data.getBody() != null) getData().addAll(data.getBody());
            }
        } else {
            SuperToastUtils.showFailure("未知错误");
        }

        // Runs on every path, including failure, so the list view always matches getData.
        super.notifyDataSetChanged();
    }

    /**
     * EventBus calls this for each ProductFollowChangedEvent post, and the whole list is reloaded.
     */
    public void onEvent(ProductFollowChangedEvent event) {
        onRefresh();
    }

    @Override
    public void onAddToShopping(Product product, int leftMargin, int rightMargin, View view) {

    }

    public void deleteFollowing(final int pid) {
        DialogUtils.showdialog(this, DialogUtils.CUSTOM_IMAGE_TYPE, "取消关注", "确定要取消关注此商品?",
                "确定", "取消",true,
                R.drawable.icn_infor_cart_delete, new DialogUtils.dialogCallBack() {
                    @Override
                    public Void ConfirmClick() {
                        // The outcome returns through onAddOrDelInterestSuccess, Failure or Error
                        // on this activity; success reloads the list.
                        ProductLogic.addOrDelInterest(pid, 1, MyFollowingActivity.this);
                        return null;
                    }

                    @Override
                    public Void CancelClick() {
                        return null;
                    }
                });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

        Product product = getItem(position);
        deleteFollowing(product.getPid());
        // Returning true consumes the long press, so the same gesture does not also reach the
        // click handling that opens the detail screen.
        return true;
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, int position, final long id) {
        super.onListItemClick(l, v, position, id);

        final Product product = getItem(position);

        // The double-brace map is an anonymous HashMap subclass whose initializer reads the final
        // product, passing its product id and goods id under these extra keys.
        ActivityUtils.startActivity(this, ProductDetailActivity.class, new HashMap<String, Object>() {{
            put("extra_product_id", product.getPid());
            put("extra_goods_id", product.getGoods_id());
        }} );
    }

    @Override
    public void onAddOrDelInterestSuccess() {
        onRefresh();
    }

    @Override
    public void onAddOrDelInterestFailure(int errorCode, String errorMsg) {
        SuperToastUtils.showFailure(errorMsg);
    }

    @Override
    public void onAddOrDelInterestError(Exception error) {
        // Exceptions go to the shared default error handling instead of a toast.
        HandleErrorsLogic.def(this, error);
    }
}
