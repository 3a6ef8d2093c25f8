/*
 * Fills one product row of an order's goods list from a Good: thumbnail, name, quantity and price,
 * plus a click handler on the whole row. A gift (is_gift equal to 1) has its price and tag made
 * invisible, and any other good has them made visible again, so a recycled row does not keep the
 * previous good's state.
 */
package com.caltavio.app.ui.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.model.Good;
import com.caltavio.app.ui.base.ViewHolder;
import com.caltavio.app.util.ViewUtils;

public class OrderProductListViewHolder extends ViewHolder {
    @ViewById(R.id.good_image)
    private ImageView mGoodImage;
    @ViewById(R.id.good_name)
    private TextView mGoodName;
    @ViewById(R.id.good_type)
    private TextView mGoodType;
    @ViewById(R.id.good_declare)
    private TextView mGoodDeclare;
    @ViewById(R.id.good_count)
    private TextView mGoodCount;
    @ViewById(R.id.good_price)
    private TextView mGoodPrice;
    @ViewById(R.id.product_tag)
    private ImageView product_tag;
    @ViewById(R.id.product_item)
    private LinearLayout mProductItem;

    public OrderProductListViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Receives the pid of the good whose row was tapped.
     */
    public interface onListItemClickListener {
        void onListItemClick(int pid);
    }

    public void bind(final Good good, final onListItemClickListener listener) {
        // A null good leaves every view and the previous click handler untouched.
        if (good!=null) {
            ViewUtils.setImageUrl(good.getThumburl(), mGoodImage);
            mGoodName.setText(good.getPname());
            // The quantity is prefixed with "x", so a pnumber of 3 shows as "x3".
            mGoodCount.setText("x" + good.getPnumber());
            // The price keeps its fraction, e.g. 12.9 shows as "12.9元".
            mGoodPrice.setText(String.valueOf(good.getPrice()) + "元");
            // The good and listener are captured here; with a null listener the tap does nothing.
            mProductItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onListItemClick(good.getPid());
                    }
                }
            });
            if (good.getIs_gift() == 1) {
                ViewUtils.setInvisible(mGoodPrice, true);
                ViewUtils.setInvisible(product_tag, true);
            } else {
                ViewUtils.setInvisible(mGoodPrice, false);
                ViewUtils.setInvisible(product_tag, false);
            }
        }
    }
}
