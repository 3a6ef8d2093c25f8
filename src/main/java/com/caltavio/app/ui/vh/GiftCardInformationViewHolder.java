/*
 * Shows a selectable gift card with its name, balance and end date, and toggles its checkbox when
 * the row is tapped. The checked state shown on bind comes from the caller's argument, not from
 * the last tap. Each tap flips the box and reports the card and its new state to the listener.
 */
package com.caltavio.app.ui.vh;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.model.GiftCard;
import com.caltavio.app.ui.base.ViewHolder;
import com.caltavio.app.util.DateUtils;

public class GiftCardInformationViewHolder extends ViewHolder {

    public static final String TAG = GiftCardInformationViewHolder.class.getSimpleName();

    @ViewById(R.id.giftcard_item)
    private LinearLayout mGiftCardItem;

    @ViewById(R.id.giftcard_information)
    private TextView mGiftCardInformation;

    @ViewById(R.id.card_select)
    private CheckBox mCardSelect;

    @ViewById(R.id.end_date)
    private TextView endDate;

    public GiftCardInformationViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(final GiftCard giftCard, boolean isChecked, final GiftCardPickListener listener) {
        // The card name is followed by its balance in yuan inside brackets.
        mGiftCardInformation.setText(giftCard.getGtname() + "，(余额为" + giftCard.getBalance() + "元)");
        mCardSelect.setChecked(isChecked);
        // The end date goes to DateUtils.format with a year-month-day pattern.
        endDate.setText(DateUtils.format("yyyy-MM-dd", giftCard.getEnd_date()));
        mGiftCardItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the tap does nothing at all, and the box is not toggled.
                if(listener != null){
                    if(mCardSelect.isChecked()){
                        mCardSelect.setChecked(false);
                    }else{
                        mCardSelect.setChecked(true);
                    }
                    // The listener receives the state after the flip, so a tap on a checked box
                    // reports false.
                    listener.GiftCardPick(giftCard, mCardSelect.isChecked());
                }
            }
        });
    }

    public interface GiftCardPickListener {
        void GiftCardPick(GiftCard giftCard, boolean checked);
    }
}
