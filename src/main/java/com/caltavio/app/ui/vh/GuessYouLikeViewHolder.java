/*
 * Shows a recommended product row with its image, display name, price in whole yuan and spec name.
 */
package com.caltavio.app.ui.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.model.Product;
import com.caltavio.app.ui.base.ViewHolder;
import com.caltavio.app.util.TextUtils;
import com.caltavio.app.util.ViewUtils;

public class GuessYouLikeViewHolder extends ViewHolder {

    public static final String TAG = GuessYouLikeViewHolder.class.getSimpleName();

    @ViewById(R.id.thumb)
    private ImageView thumb;

    @ViewById(R.id.display_name)
    private TextView display_name;

    @ViewById(R.id.stock_price)
    private TextView stock_price;

    @ViewById(R.id.specname)
    private TextView specname;

    public GuessYouLikeViewHolder(View itemView) {
        super(itemView);

    }

    public void bind(Product product) {
        // The thumbnail URL is preferred, and the full image URL is used only when
        // TextUtils.isEmpty reports the thumbnail as empty.
        ViewUtils.setImageUrl(!TextUtils.isEmpty(product.getThumburl()) ? product.getThumburl() : product.getImageurl(), thumb);
        display_name.setText(product.getDisplay_name());
        // Casting to int drops the fraction, so a price of 12.8 shows as 12 followed by the yuan
        // sign.
        stock_price.setText(String.valueOf((int) product.getStock_price()) + "元");
        specname.setText(product.getSpecname());
    }
}
