/*
 * Binds one product into a shop list card: image, name, brief, struck-through market price, stock
 * price, spec name and an add-to-cart button. A keep_number of 0 shades the thumbnail, shows the
 * out-of-stock label, and disables and hides the button; any other value reverses each of these. A
 * tap on the button passes the product, the button's window coordinates and the button itself to
 * the callback.
 */
package com.caltavio.app.ui.vh;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.model.Product;
import com.caltavio.app.ui.base.ViewHolder;
import com.caltavio.app.util.TextUtils;
import com.caltavio.app.util.ViewUtils;

public class ProductViewHolder extends ViewHolder {

    @ViewById(R.id.thumb)
    private ImageView thumb;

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

    @ViewById(R.id.add_to_shopping_cart)
    private ImageButton add_to_shopping_cart;

    @ViewById(R.id.out_of_stock)
    private TextView mOutOfStock;

    @ViewById(R.id.thumb_shadow)
    private ImageView mThumbShadow;

    @ViewById(R.id.product_tag)
    private ImageView mProductTag;

    public interface AddToShoppingCartCallback {
        void onAddToShopping(Product product, int x, int y, View image);
    }

    public ProductViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(final Product product, final AddToShoppingCartCallback callback) {
        // Falls back to imageurl when thumburl is null or empty.
        ViewUtils.setImageUrl(!TextUtils.isEmpty(product.getThumburl()) ?
                product.getThumburl() : product.getImageurl(), thumb);

        display_name.setText(product.getDisplay_name());
        brief.setText(product.getBrief());
        // setFlags below replaces every paint flag with strike-through alone, so anti-aliasing has
        // to be switched back on after it, not before.
        market_price.setText(String.valueOf(product.getMarket_price())+"元");
        // 市场价添加中划线
        market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // 市场价抗锯齿
        market_price.getPaint().setAntiAlias(true);
        // The market price is made invisible unless it exceeds the stock price: stock 9.9 with
        // market 12.0 shows it struck through, while 12.0 with 12.0 hides it.
        ViewUtils.setInvisible(market_price, product.getStock_price() >= product.getMarket_price());
        stock_price.setText(String.valueOf(product.getStock_price())+"元");
        specname.setText(product.getSpecname());

        if (product.getKeep_number() == 0) {
            mThumbShadow.setVisibility(View.VISIBLE);
            add_to_shopping_cart.setEnabled(false);
            ViewUtils.setGone(mOutOfStock, false);
            ViewUtils.setGone(add_to_shopping_cart,true);
        } else {
            mThumbShadow.setVisibility(View.GONE);
            add_to_shopping_cart.setEnabled(true);
            ViewUtils.setGone(mOutOfStock, true);
            ViewUtils.setGone(add_to_shopping_cart, false);
        }

        add_to_shopping_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // getLocationInWindow fills index 0 with x and index 1 with y of the button's
                    // top-left corner in window coordinates.
                    int[] location = new int[2];
                    v.getLocationInWindow(location);
                    callback.onAddToShopping(product,
                            location[0], location[1], v);
                }
            }
        });
    }
}
