/*
 * Binds one good of an order into a list where each order spans consecutive rows, one per good.
 * goodItemMessage fills the good, the order totals and the status controls, and always hides the
 * order's header (mOrderTop) and footer (mOrderBottom). The bind variants then show the header on
 * an order's first row and the footer on its last, by comparing the order oid with the
 * neighbouring rows. viewType picks the status layout: 4 is finished, 1 is unpaid with pay and
 * cancel buttons, and any other value is cancelled, with clicks reported to an onControlListener
 * as ids.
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
import com.caltavio.app.model.Order;
import com.caltavio.app.ui.base.ViewHolder;
import com.caltavio.app.util.DateUtils;
import com.caltavio.app.util.ViewUtils;

public class OrderViewHolder extends ViewHolder {
    public static final String TAG = OrderViewHolder.class.getSimpleName();

    /**
     * Header of an order group, shown only on the first row of an order.
     */
    @ViewById(R.id.order_top)
    private LinearLayout mOrderTop;

    @ViewById(R.id.product_item)
    private LinearLayout mProductItem;

    @ViewById(R.id.good_image)
    private ImageView mGoodImage;

    @ViewById(R.id.good_name)
    private TextView mGoodName;

    @ViewById(R.id.good_price2)
    private TextView mGoodPrice2;

    @ViewById(R.id.good_count2)
    private TextView mGoodCount2;

    @ViewById(R.id.order_status)
    private TextView mOrderStatus;

    @ViewById(R.id.cancel)
    private TextView mCancel;

    @ViewById(R.id.cancel_order)
    private Button mCancelOrder;

    @ViewById(R.id.finished_time)
    private TextView mFinishedTime;

    /**
     * Footer with the order's item count and total, shown only on the last row of an order.
     */
    @ViewById(R.id.order_bottom)
    private LinearLayout mOrderBottom;

    @ViewById(R.id.good_count)
    private TextView mGoodCount;

    @ViewById(R.id.good_declare)
    private TextView mGoodDeclare;

    @ViewById(R.id.good_price)
    private TextView mGoodPrice;

    @ViewById(R.id.good_type)
    private TextView mGoodType;

    @ViewById(R.id.control_button)
    private Button mControlButton;


    public OrderViewHolder(View itemView) {
        super(itemView);
    }


    /**
     * Pay and logistics callbacks receive the order oid; cancel and product callbacks receive the
     * oid read from the Good.
     */
    public interface onControlListener {
        void onCancelClick(int id);

        void onPayNowClick(int id);

        void onSeeLogisticsClick(int id);

        void onProductClick(int id);

    }

    /**
     * For a row with rows on both sides; frontItem and nextItem are dereferenced unchecked, so
     * both must be non-null with an order. With oids front/current/next: 5/5/7 shows only the
     * footer, 3/5/5 only the header, 5/5/5 neither, and 3/5/7 both.
     */
    public void bind(GoodItem frontItem, final GoodItem currentItem, GoodItem nextItem, int viewType, final onControlListener listener) {
        if (currentItem != null) {
            // Must run first, because it hides header and footer, which the checks below then
            // reveal.
            goodItemMessage(currentItem, viewType, listener);
            //中间是白色时或者底部时
            if (currentItem.getOrder().getOid() == frontItem.getOrder().getOid()) {
                //底部时
                if (currentItem.getOrder().getOid() != nextItem.getOrder().getOid()) {
                    mOrderBottom.setVisibility(View.VISIBLE);
                }
            } else if (currentItem.getOrder().getOid() == nextItem.getOrder().getOid()) {//顶端时
                mOrderTop.setVisibility(View.VISIBLE);
            }

            //单一商品时
            if (currentItem.getOrder().getOid() != frontItem.getOrder().getOid() && currentItem.getOrder().getOid() != nextItem.getOrder().getOid()) {
                mOrderBottom.setVisibility(View.VISIBLE);
                mOrderTop.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * For the first row of the list, which has no previous row: the header always shows, and the
     * footer too if the next row belongs to another order.
     */
    public void bindTopShow(final GoodItem currentItem, GoodItem nextItem, int viewType, onControlListener listener) {
        if (currentItem != null) {
            goodItemMessage(currentItem, viewType, listener);
            mOrderTop.setVisibility(View.VISIBLE);
            //底部时
            if (currentItem.getOrder().getOid() != nextItem.getOrder().getOid()) {
                mOrderBottom.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * For the last row of the list, which has no next row: the footer always shows, and the header
     * too if the previous row belongs to another order.
     */
    public void bindBottomShow(final GoodItem currentItem, GoodItem frontItem, int viewType, onControlListener listener) {
        if (currentItem != null) {
            goodItemMessage(currentItem, viewType, listener);
            mOrderBottom.setVisibility(View.VISIBLE);
            //顶端时
            if (currentItem.getOrder().getOid() != frontItem.getOrder().getOid()) {
                mOrderTop.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * For a row that is the only row of its order, with no neighbours to compare.
     */
    public void bindOneOrder(final GoodItem currentItem, int viewType, onControlListener listener) {
        if (currentItem != null) {
            goodItemMessage(currentItem, viewType, listener);
            mOrderBottom.setVisibility(View.VISIBLE);
            mOrderTop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills everything that does not depend on neighbouring rows, and resets header and footer to
     * GONE so each bind variant decides them afresh.
     */
    private void goodItemMessage(final GoodItem currentItem, int viewType, final onControlListener listener) {
        final Good good = currentItem.getGood();
        mOrderBottom.setVisibility(View.GONE);
        mOrderTop.setVisibility(View.GONE);

        ViewUtils.setImageUrl(good.getThumburl(), mGoodImage);
        mGoodName.setText(good.getPname());
        // The finished date shows for viewType 4 only, and is hidden again on a recycled row.
        if (viewType == 4) {
            mFinishedTime.setVisibility(View.VISIBLE);
            mFinishedTime.setText(DateUtils.format("yyyy-MM-dd", currentItem.getOrder().getAdd_time()));
        } else {
            mFinishedTime.setVisibility(View.GONE);
        }
        mGoodCount2.setText("x" + good.getPnumber());
        mGoodPrice2.setText(good.getPrice() + "元");

        // Sums pnumber over the order's goods, so goods with 2 and 3 give "共5件，合计"; a missing
        // order or goods list leaves the count at 0.
        int count = 0;
        if (currentItem.getOrder() != null && currentItem.getOrder().getGoodslist() != null) {
            for( Good orderGood : currentItem.getOrder().getGoodslist() )
                count += orderGood.getPnumber();
        }
        mGoodCount.setText("共"+count+"件，合计");
        // The order total keeps its fraction, the same as the per-item price.
        mGoodPrice.setText(currentItem.getOrder().getFinal_amount() + "元");

        //订单控制方法
        mCancel.setVisibility(View.GONE);
        if (viewType == 4) {
            Order order = currentItem.getOrder();
            // The logistics button shows only when shipping_id is 2 or 3, and is gone for any
            // other value.
            if(order.getShipping_id() != 2 && order.getShipping_id() != 3) {
                ViewUtils.setGone(mControlButton, true);
            } else {
                ViewUtils.setGone(mControlButton, false);
            }
            mControlButton.setText(R.string.check_express);
            mControlButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSeeLogisticsClick(currentItem.getOrder().getOid());
                    }
                }
            });
            mControlButton.setBackgroundResource(R.drawable.btn_default_blue_circle);
            mOrderStatus.setText(R.string.order_finished);
        } else if (viewType == 1) {
            // Visibility is set in every branch because a recycled holder may arrive with the
            // button hidden.
            mControlButton.setVisibility(View.VISIBLE);
            mControlButton.setText(R.string.pay_right_now);
            mControlButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPayNowClick(currentItem.getOrder().getOid());
                    }
                }
            });
            mControlButton.setBackgroundResource(R.drawable.btn_default_red_circle);
            mOrderStatus.setText(R.string.order_no_finished);
        } else {
            // The cancelled label shows and the button hides; the other branches set them back.
            mCancel.setVisibility(View.VISIBLE);
            mControlButton.setVisibility(View.GONE);
            mOrderStatus.setText(R.string.order_cancel);
        }

        //产品点击事件
        mProductItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onProductClick(good.getOid());
                }
            }
        });


        //取消点击事件
        if (viewType == 1) {
            mCancelOrder.setVisibility(View.VISIBLE);
            Log.e(TAG,""+good.getOid());
            mCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCancelClick(good.getOid());
                    }
                }
            });

        } else {
            mCancelOrder.setVisibility(View.GONE);
        }
    }
}
