/*
 * Shows a coupon's type name in a list row and reports a tap on the row, with that coupon, to the
 * given listener.
 */
package com.caltavio.app.ui.vh;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.model.Bonus;
import com.caltavio.app.ui.base.ViewHolder;

public class CouponInformationViewHolder extends ViewHolder {

    public static final String TAG = CouponInformationViewHolder.class.getSimpleName();

    @ViewById(R.id.coupon_item)
    private LinearLayout mCouponItem;

    @ViewById(R.id.coupon_information)
    private TextView mCouponInformation;

    public CouponInformationViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(final Bonus bonus, final OnCouponInformationListener listener) {
        mCouponInformation.setText(bonus.getType_name());
        // The coupon is captured as final so each row reports its own coupon. With a null listener
        // the tap is ignored.
        mCouponItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCouponItemClick(bonus);
                }
            }
        });
    }

    /**
     * Implemented by whichever screen needs to learn which coupon row was tapped.
     */
    public interface OnCouponInformationListener {
        void onCouponItemClick(Bonus bonus);
    }
}
