/*
 * Binds one product comment into a review row: an optional username, the content, the date, a star
 * rating from the rank, and a reply line when the comment has a reply.
 */
package com.caltavio.app.ui.vh;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.model.ProductComment;
import com.caltavio.app.ui.base.ViewHolder;
import com.caltavio.app.util.DateUtils;
import com.caltavio.app.util.ViewUtils;

public class ProductEvaluateViewHolder extends ViewHolder {
    @ViewById(R.id.product_evaluate_rating_bar_item)
    private RatingBar mRatingBar;

    @ViewById(R.id.product_evaluate_content)
    private TextView mContent;

    @ViewById(R.id.product_evaluate_add_time)
    private TextView mAddTime;

    @ViewById(R.id.product_evaluate_username)
    private TextView mUsername;

    @ViewById(R.id.product_evaluate_reply_content)
    private TextView mReply;

    public ProductEvaluateViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Context context,ProductComment productComment) {

        // The username is shown only for content_type 0; other types clear it.
        if (productComment.getContent_type() == 0) {
            mUsername.setText(productComment.getUsername());
        } else {
            mUsername.setText("");
        }

        mContent.setText(productComment.getContent());
        // add_time is formatted with the day pattern only, so no time of day is shown.
        mAddTime.setText(DateUtils.format("yyyy-MM-dd",productComment.getAdd_time()));
        // The rank is passed to setRating unconverted, so a rank of 4 sets a rating of 4.
        mRatingBar.setRating(productComment.getRank());

        // The reply view shows only for a comment with a reply, and is hidden again otherwise.
        if (productComment.getRe_username() != null && !productComment.getRe_username().equals("")) {
            ViewUtils.setGone(mReply,false);
            mReply.setText("花果山回复：" + productComment.getRe_username());
        } else {
            ViewUtils.setGone(mReply,true);
        }

    }
}
