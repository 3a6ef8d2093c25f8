/*
 * Binds one good of an order list, where consecutive rows with the same order id form one group.
 * The group's header (mOrderTop) and footer (mOrderBottom) appear only at its edges.
 * goodItemMessage first hides both and fills the good's details and click handlers. Each bind
 * variant then chooses the edges by comparing this row's order id with its neighbours'. bind uses
 * both neighbours, bindTopShow and bindBottomShow take only the next or previous item and always
 * show the header or footer, and bindOneOrder shows both.
 */
package com.caltavio.app.ui.vh;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.model.Good;
import com.caltavio.app.model.GoodItem;
import com.caltavio.app.ui.base.ViewHolder;
import com.caltavio.app.util.ViewUtils;

public class WaitEvaluateViewHolder extends ViewHolder{
    public final static String TAG = WaitEvaluateViewHolder.class.getSimpleName();

    @ViewById(R.id.order_bottom)
    private LinearLayout mOrderBottom;

    @ViewById(R.id.order_top)
    private LinearLayout mOrderTop;

    @ViewById(R.id.product_item)
    private LinearLayout mProductItem;

    @ViewById(R.id.good_image)
    private ImageView mGoodImage;

    @ViewById(R.id.good_type)
    private TextView mGoodType;

    @ViewById(R.id.good_name)
    private TextView mGoodName;

    @ViewById(R.id.good_declare)
    private TextView mGoodDeclare;

    @ViewById(R.id.good_count)
    private TextView mGoodCount;

    @ViewById(R.id.good_price)
    private TextView mGoodPrice;

    @ViewById(R.id.control_button)
    private Button mControlButton;

    @ViewById(R.id.good_count2)
    private TextView mGoodCount2;

    @ViewById(R.id.good_price2)
    private TextView mGoodPrice2;

    public WaitEvaluateViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(GoodItem frontItem, GoodItem currentItem, GoodItem nextItem,
                     onProductItemClickListener listener){
        // Only currentItem is null-checked; frontItem and nextItem are dereferenced below, so both
        // must exist when this is called.
        if(currentItem != null) {
            goodItemMessage(currentItem,listener);

            // Edges follow from the neighbours' ids. With front, current and next oids 5, 5, 7,
            // only the footer shows; 4, 5, 5 shows only the header; 5, 5, 5 shows neither.
            if (currentItem.getOrder().getOid() == frontItem.getOrder().getOid()) {
                if (currentItem.getOrder().getOid() != nextItem.getOrder().getOid()) {
                    mOrderBottom.setVisibility(View.VISIBLE);
                }
            } else if (currentItem.getOrder().getOid() == nextItem.getOrder().getOid()) {
                mOrderTop.setVisibility(View.VISIBLE);
            }

            // A row whose order differs from both neighbours is a one-item order, so both edges
            // show, e.g. oids 4, 5, 7.
            if (currentItem.getOrder().getOid() != frontItem.getOrder().getOid() && currentItem
                    .getOrder().getOid() != nextItem.getOrder().getOid()) {
                mOrderBottom.setVisibility(View.VISIBLE);
                mOrderTop.setVisibility(View.VISIBLE);
            }


        }
    }

    public void bindTopShow(GoodItem currentItem,
                                            GoodItem nextItem, onProductItemClickListener listener){
        Log.e(TAG,">>>bindTopShow");
        if(currentItem != null) {
            goodItemMessage(currentItem, listener);

            mOrderTop.setVisibility(View.VISIBLE);

            // The header always shows; the footer shows too when the next row belongs to another
            // order.
            if (currentItem.getOrder().getOid() != nextItem.getOrder().getOid()) {
                mOrderBottom.setVisibility(View.VISIBLE);
            }
        }
    }

    public void bindBottomShow(GoodItem currentItem, GoodItem frontItem,
                                               onProductItemClickListener listener){
        Log.e(TAG,">>>bindBottomShow");
        if(currentItem != null) {
            goodItemMessage(currentItem,listener);

            mOrderBottom.setVisibility(View.VISIBLE);

            if (currentItem.getOrder().getOid() != frontItem.getOrder().getOid()) {
                mOrderTop.setVisibility(View.VISIBLE);
            }

        }
    }



    public void bindOneOrder(GoodItem currentItem, onProductItemClickListener listener) {
        if(currentItem != null) {
            goodItemMessage(currentItem, listener);
            mOrderBottom.setVisibility(View.VISIBLE);
            mOrderTop.setVisibility(View.VISIBLE);
        }
    }


    private void goodItemMessage(GoodItem currentItem, final onProductItemClickListener listener){

        // Both edges are hidden first because holders are reused; the bind variants then turn on
        // only the ones this row needs.
        mOrderBottom.setVisibility(View.GONE);
        mOrderTop.setVisibility(View.GONE);

        final Good good = currentItem.getGood();
        ViewUtils.setImageUrl(good.getThumburl(),mGoodImage);

        mGoodName.setText(good.getPname());
        mGoodCount2.setText("x" + good.getPnumber());
        mGoodPrice2.setText(good.getPrice()+"元");

        // The count is this good's pnumber, while the amount is the whole order's final_amount;
        // for a final_amount of 30 the price reads "30元".
        mGoodCount.setText("共"+good.getPnumber()+"件，合计");
        mGoodPrice.setText(currentItem.getOrder().getFinal_amount()+"元");

        mProductItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    // The click reports the good's oid, which the interface receives as the order
                    // id.
                    listener.onProductClick(good.getOid());

                }
            }
        });

        mControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    // Passes oid and goods_id together, identifying this good within its order.
                    listener.onPublishEvaluateClick(good.getOid(),good.getGoods_id());
                }
            }
        });

    }

    public interface onProductItemClickListener{
        void onProductClick(int orderId);
        void onPublishEvaluateClick(int orderId,int goodsId);
    }
}
