/*
 * Binds a coupon row in one of two looks chosen by usefulType. Usable coupons get the use_image
 * background with coupon_1 as fallback and a visible right section. Others get expire_image with
 * coupon_1_useless as fallback, and the right section is hidden but still takes space. Backgrounds
 * arrive asynchronously through the shared ImageLoader, and mBonus lets late callbacks tell
 * whether the row still shows their coupon. bindBySelect fills the same text fields with a fixed
 * coupon_1 background and loads no image.
 */
package com.caltavio.app.ui.vh;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.model.Bonus;
import com.caltavio.app.ui.base.ViewHolder;
import com.caltavio.app.util.DateUtils;
import com.caltavio.app.util.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class UserBonusViewHolder extends ViewHolder {
    public final static String TAG = UserBonusViewHolder.class.getSimpleName();

    @ViewById(R.id.my_coupons_list_item_ll)
    private LinearLayout mListItemLayout;
    @ViewById(R.id.my_coupons_list_item_right_ll)
    private LinearLayout mListItemRightLayout;

    @ViewById(R.id.my_coupons_type_name)
    private TextView mName;
    @ViewById(R.id.my_coupons_type_money)
    private TextView mMoney;
    @ViewById(R.id.my_coupons_end_date)
    private TextView mEndDate;
    @ViewById(R.id.my_coupons_use_range)
    private TextView mUseRange;

    /** The coupon this row shows now; an image load started for another one is not applied. */
    private Bonus mBonus;

    public UserBonusViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Assigned before any load starts, so callbacks from loads begun for the previous coupon are
     * discarded from this point on.
     */
    public void bind(final Bonus bonus, boolean usefulType) {
        mBonus = bonus;
        if (usefulType) {
            ViewUtils.setGone(mListItemLayout, false);
            // use_image must not be null, since equals is called on it; an empty string skips the
            // load and sets the fallback at once.
            if (!bonus.getUse_image().equals("")) {
                String imageUrl = ViewUtils.getFullImageUrl(bonus.getUse_image());

                // The load is asynchronous. Its callbacks do nothing once the row has been
                // recycled for another bonus.
                ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Compares by reference, so a callback applies only if this exact Bonus
                        // object is still bound; binding an equal but distinct object also
                        // discards it.
                        if (mBonus != bonus) return;
                        mListItemLayout.setBackgroundResource(R.drawable.coupon_1);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        if (mBonus != bonus) return;
                        // setBackground(Drawable) exists from API 16 (JELLY_BEAN) on; older
                        // devices get the fallback drawable even when the bitmap loaded.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mListItemLayout.setBackground(new BitmapDrawable(bitmap));
                        } else {
                            mListItemLayout.setBackgroundResource(R.drawable.coupon_1);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // A cancelled load is treated like a failed one and shows the fallback.
                        if (mBonus != bonus) return;
                        mListItemLayout.setBackgroundResource(R.drawable.coupon_1);
                    }
                });
            } else {
                mListItemLayout.setBackgroundResource(R.drawable.coupon_1);
            }
            // The right section is shown for usable coupons; the other branch makes it INVISIBLE,
            // which keeps its space in the layout.
            mListItemRightLayout.setVisibility(View.VISIBLE);
        } else {
            ViewUtils.setGone(mListItemLayout, false);
            // Same flow as the usable branch, with expire_image and the coupon_1_useless fallback;
            // expire_image must not be null either.
            if (!bonus.getExpire_image().equals("")) {
                String imageUrl = ViewUtils.getFullImageUrl(bonus.getExpire_image());

                ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (mBonus != bonus) return;
                        mListItemLayout.setBackgroundResource(R.drawable.coupon_1_useless);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        if (mBonus != bonus) return;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mListItemLayout.setBackground(new BitmapDrawable(bitmap));
                        } else {
                            mListItemLayout.setBackgroundResource(R.drawable.coupon_1_useless);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if (mBonus != bonus) return;
                        mListItemLayout.setBackgroundResource(R.drawable.coupon_1_useless);
                    }
                });
            } else {
                mListItemLayout.setBackgroundResource(R.drawable.coupon_1_useless);
            }
            mListItemRightLayout.setVisibility(View.INVISIBLE);
        }

        mName.setText(bonus.getType_name());
        // type_money is shown as String.valueOf renders it, with no currency suffix or rounding.
        mMoney.setText(String.valueOf(bonus.getType_money()));
        mEndDate.setText(DateUtils.timeFormat(bonus.getUse_end_date()));
        // A null use_range skips the update, so the view keeps the text it had, possibly from the
        // coupon bound before.
        if (bonus.getUse_range() != null) {
            mUseRange.setText(bonus.getUse_range());
        }
    }

    /**
     * Uses the fixed usable background and starts no image load; it neither updates mBonus nor
     * changes the right section's visibility.
     */
    public void bindBySelect(Bonus bonus) {
        mListItemLayout.setBackgroundResource(R.drawable.coupon_1);

        mName.setText(bonus.getType_name());
        mMoney.setText(String.valueOf(bonus.getType_money()));
        mEndDate.setText(DateUtils.timeFormat(bonus.getUse_end_date()));
        if (bonus.getUse_range() != null) {
            mUseRange.setText(bonus.getUse_range());
        }
    }
}
