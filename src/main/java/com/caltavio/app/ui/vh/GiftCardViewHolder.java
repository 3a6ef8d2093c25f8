/*
 * Shows a gift card's name, its balance cut to whole yuan, and its expiry date.
 */
package com.caltavio.app.ui.vh;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.model.GiftCard;
import com.caltavio.app.ui.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GiftCardViewHolder extends ViewHolder {

    @ViewById(R.id.my_gift_cards_balance)
    private TextView mBalance;

    @ViewById(R.id.gtname)
    private TextView mGtname;

    @ViewById(R.id.my_gift_cards_end_date)
    private TextView mEndDate;

    public GiftCardViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Context context, GiftCard giftCard) {
        mGtname.setText(giftCard.getGtname());
        // The balance is converted to a double and cast to int, which drops the fraction, so 99.9
        // shows as 99.
        mBalance.setText("余额:" + (int) Double.valueOf(giftCard.getBalance()).doubleValue() + "元");
        mEndDate.setText("有效期至" + timeFormat(giftCard.getEnd_date()));


    }

    /**
     * The stored time is in seconds, so it is multiplied by 1000 for Date's milliseconds and then
     * formatted in the device's default time zone. Example: 86400 gives 1970/01/02 in UTC.
     */
    private String timeFormat(long time) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd");
        return sd.format(new Date(time * 1000));
    }

}
