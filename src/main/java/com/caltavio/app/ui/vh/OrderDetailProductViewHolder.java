/*
 * Binds one good in an order's detail list, either as a bought product or as a giveaway, chosen by
 * the item view type. Product rows show the count, image, name and price, and hide the brief and
 * spec. Giveaway rows put the name into the comment view and hide display_name.
 */
package com.caltavio.app.ui.vh;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.model.Good;
import com.caltavio.app.ui.OrderDetailActivity;
import com.caltavio.app.ui.base.ViewHolder;
import com.caltavio.app.util.ViewUtils;

public class OrderDetailProductViewHolder extends ViewHolder {
    public static final String TAG = OrderDetailProductViewHolder.class.getSimpleName();

    @ViewById(R.id.count)
    private TextView mCount;
    @ViewById(R.id.count_minus)
    private ImageButton mCountMinus;
    @ViewById(R.id.count_plus)
    private ImageButton mCountPlus;
    @ViewById(R.id.product_tag)
    private ImageView mProductTag;
    @ViewById(R.id.brief)
    private TextView brief;
    @ViewById(R.id.display_name)
    private TextView display_name;
    //规格
    @ViewById(R.id.specname)
    private TextView specname;
    //产品图片
    @ViewById(R.id.thumb)
    private ImageView thumb;
    @ViewById(R.id.stock_price)
    private TextView stock_price;
    @ViewById(R.id.comment)
    private TextView mComment;

    public OrderDetailProductViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Good data) {

        // Any view type other than these two leaves the row unbound.
        switch (getItemViewType()) {
            case OrderDetailActivity.VIEW_TYPE_PRODUCT:
                bindGood(data);
                break;
            case OrderDetailActivity.VIEW_TYPE_GIVEAWAYS:
                bindGiveaways(data);
                break;
            default:
                break;
        }
    }

    /**
     * A giveaway row sets no count or price, and it leaves brief and specname in whatever state
     * they already had.
     */
    public void bindGiveaways(Good data) {
        mComment.setText(data.getPname());
        ViewUtils.setImageUrl(data.getThumburl(), thumb);
        ViewUtils.setGone(display_name, true);
    }

    /**
     * The count and price come straight from the good; no listeners are set on mCountMinus or
     * mCountPlus here.
     */
    public void bindGood(Good data) {
        mCount.setText(String.valueOf(data.getPnumber()));
        ViewUtils.setImageUrl(data.getThumburl(), thumb);
        display_name.setText(data.getPname());
        // The price keeps its fraction, e.g. 12.9 shows as "12.9元".
        stock_price.setText(String.valueOf(data.getPrice()) + "元");
        ViewUtils.setGone(brief, true);
        ViewUtils.setGone(specname, true);
    }
}
