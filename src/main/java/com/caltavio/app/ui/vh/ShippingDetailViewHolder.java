/*
 * Binds one tracking entry of a shipment into a timeline row, showing its time as yy-MM-dd
 * HH:mm:ss and its description. The row at position 0 gets the shippig_new_icon drawable and
 * primaryGreen text, and every other row gets shipping_icon and primaryBlack.
 */
package com.caltavio.app.ui.vh;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.model.Shipping.InfoItem;
import com.caltavio.app.ui.base.ViewHolder;
import com.caltavio.app.util.DateUtils;

public class ShippingDetailViewHolder extends ViewHolder {

    public static final String TAG = ShippingDetailViewHolder.class.getSimpleName();

    @ViewById(R.id.time_line)
    private ImageView mTimeLine;

    @ViewById(R.id.shipping_time)
    private TextView mShippingTime;

    @ViewById(R.id.shipping_message)
    private TextView mShippingMessage;

    /**
     * These parsed values are overwritten in the constructor by the app's color resources, so the
     * resources decide the colours shown.
     */
    int primaryGreen = Color.parseColor("#6eb82b");
    int primaryBlack = Color.parseColor("#666666");

    public ShippingDetailViewHolder(View itemView) {
        super(itemView);
        primaryGreen = itemView.getContext().getResources().getColor(R.color.primaryGreen);
        primaryBlack = itemView.getContext().getResources().getColor(R.color.primaryBlack);
    }

    public void bind(InfoItem infoItem, int viewType) {

        // Icon and colours are set in both cases on every bind, so a recycled row that moves off
        // position 0 loses the highlight.
        mTimeLine.setBackgroundResource(getPosition() == 0 ? R.drawable.shippig_new_icon : R.drawable.shipping_icon);
        mShippingTime.setTextColor(getPosition() == 0 ? primaryGreen : primaryBlack);
        mShippingMessage.setTextColor(getPosition() == 0 ? primaryGreen : primaryBlack);

        //格式化时间
        mShippingTime.setText(DateUtils.format("yy-MM-dd HH:mm:ss", infoItem.getTime()));
        mShippingMessage.setText(infoItem.getDesc());

    }

}
