/*
 * Shows one points log entry with a plus or minus icon, the signed change in green or red, and the
 * change description.
 */
package com.caltavio.app.ui.vh;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.model.AccountLog;
import com.caltavio.app.ui.base.ViewHolder;

public class CreditViewHolder extends ViewHolder {

    @ViewById(R.id.credit_type)
    private ImageView mCreditType;

    @ViewById(R.id.credit_change)
    private TextView mCreditChange;

    @ViewById(R.id.credit_change_content)
    private TextView mCreditChangeContent;

    public CreditViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Context context, AccountLog accountLog){
        // Zero counts as a gain. Example: 5 shows "+5" in green with the plus icon, and -3 shows
        // "-3" in red. Its minus sign comes from the number itself, so no prefix is added in that
        // branch.
        if(accountLog.getPay_points() >= 0){
            mCreditType.setImageResource(R.drawable.icn_points_plus);
            // The context is needed only to resolve the colour resources.
            mCreditChange.setTextColor(context.getResources().getColor(R.color.primaryGreen));
            mCreditChange.setText("+" + accountLog.getPay_points());
        } else {
            mCreditType.setImageResource(R.drawable.icn_points_minus);
            mCreditChange.setTextColor(context.getResources().getColor(R.color.primaryRed));
            mCreditChange.setText("" + accountLog.getPay_points());
        }
        mCreditChangeContent.setText(accountLog.getChange_desc());
    }
}
