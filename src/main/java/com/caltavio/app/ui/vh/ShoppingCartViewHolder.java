/*
 * Binds one row of a cart list from a ProductItem, whose item type picks which overload of bind
 * fills the row. The row types are a plain product with quantity buttons, a cart activity, an
 * activity tied to a product, a need condition, or a section title. Only the fields a row type
 * uses are written, so a holder reused for another type keeps the rest as last set. Several views
 * are null-checked, so a layout may omit them. Quantity changes are not applied here; the minus
 * and plus buttons only report the bound product to a BuyNumberListener.
 */
package com.caltavio.app.ui.vh;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.model.CartActivity;
import com.caltavio.app.model.CartActivityOnProduct;
import com.caltavio.app.model.NeedCondition;
import com.caltavio.app.model.Product;
import com.caltavio.app.model.view.ProductItem;
import com.caltavio.app.ui.base.ViewHolder;
import com.caltavio.app.util.ViewUtils;

public class ShoppingCartViewHolder extends ViewHolder {
    public final static  String TAG = ShoppingCartViewHolder.class.getSimpleName();

    /**
     * Both activity layouts are shown or hidden only for activity-on-product rows. Either may be
     * absent from the inflated layout, hence the null check before each use.
     */
    @ViewById(R.id.confirm_order_activities_layout)
    private LinearLayout mConfirmOrderActivitiesLayout;
    @ViewById(R.id.shopping_cart_activities_layout)
    private LinearLayout mShoppingCartActivitiesLayout;
    @ViewById(R.id.title)
    private TextView mTitle;
    @ViewById(R.id.comment)
    private TextView mComment;

    @ViewById(R.id.activity_img)
    private ImageView mActivityImg;
    @ViewById(R.id.activity_describe)
    private TextView mActivityDescribe;
    @ViewById(R.id.need_condition_describe)
    private TextView mNeedConditionDescribe;
    @ViewById(R.id.need_condition_img)
    private ImageView mNeedConditionImg;


    /**
     * The quantity views: mCount displays goods_number as plain digits. Only the product overload
     * of bind wires the buttons, and neither button changes mCount itself.
     */
    @ViewById(R.id.count_minus)
    private ImageButton mCountMinus;
    @ViewById(R.id.count)
    private TextView mCount;
    @ViewById(R.id.count_plus)
    private ImageButton mCountPlus;

    @ViewById(R.id.thumb)
    private ImageView thumb;

    @ViewById(R.id.display_name)
    private TextView display_name;

    @ViewById(R.id.brief)
    private TextView brief;

    @ViewById(R.id.stock_price)
    private TextView stock_price;

    @ViewById(R.id.product_tag)
    private ImageView mProductTag;

    /**
     * Shows the quantity as " X n" and is null-checked at every use, so a layout may leave it out.
     */
    @ViewById(R.id.number)
    private TextView number;

    @ViewById(R.id.specname)
    private TextView specname;

    public ShoppingCartViewHolder(View itemView) {
        super(itemView);

    }

    /**
     * Dispatches on getItemType(); a type matching no case binds nothing, and the row keeps its
     * previous content. The listener is passed on only for product rows. Activity rows pass
     * getProduct(), which decides whether the activity image is a thumbnail or an icon.
     */
    public void bind(ProductItem data, final BuyNumberListener listener) {

        switch (data.getItemType()){
            case ProductItem.ITEM_TYPE_PRODUCT:
                bind(data.getProduct(),listener);
                break;
            case ProductItem.ITEM_TYPE_ACTIVITY:
                bind(data.getProduct(), data.getCartActivity());
                break;
            case ProductItem.ITEM_TYPE_ACTIVITY_ON_PRODUCT:
                // An activity row with no product hides both activity layouts instead of binding,
                // so a recycled row shows no stale product; a row with one shows them again.
                if (data.getCartActivityOnProduct().getProduct() == null){
                    if(mShoppingCartActivitiesLayout != null) {
                        mShoppingCartActivitiesLayout.setVisibility(View.GONE);
                    }
                    if(mConfirmOrderActivitiesLayout != null) {
                        mConfirmOrderActivitiesLayout.setVisibility(View.GONE);
                    }
                }else {
                    if(mShoppingCartActivitiesLayout != null) {
                        mShoppingCartActivitiesLayout.setVisibility(View.VISIBLE);
                    }
                    if(mConfirmOrderActivitiesLayout != null) {
                        mConfirmOrderActivitiesLayout.setVisibility(View.VISIBLE);
                    }
                    bind(data.getCartActivityOnProduct().getProduct(),
                            data.getCartActivityOnProduct());
                }
                break;
            case ProductItem.ITEM_TYPE_NEED_CONDITION:
                bind(data.getNeedCondition());
                break;
            case ProductItem.ITEM_TYPE_TITLE:
                bind(data.getTitle());
                break;
        }
    }



    /**
     * Title rows set only mTitle, which is not null-checked, so title layouts must contain it.
     */
    private void bind(String title) {
        mTitle.setText(title);
    }

    /**
     * A product thumbnail, when present, takes priority over the activity icon. With no product,
     * the icon comes from getAbrev_icon(); 0 hides the image, any other code shows it again.
     * Codes above 6 leave the image unchanged.
     */
    public void bind(final Product product, CartActivity data) {
        // Only the description view is optional here. mActivityImg is used unchecked, so any
        // layout bound as an activity row must contain it.
        if(mActivityDescribe != null) {
            mActivityDescribe.setText(data.getComment());
        }

        // Made visible first because a recycled row may still be hidden by an earlier code 0; the
        // code 0 case below hides it again.
        mActivityImg.setVisibility(View.VISIBLE);
        if(product != null){
            ViewUtils.setImageUrl(product.getThumburl(), mActivityImg);
        }else {
            switch (data.getAbrev_icon()) {
            case 0:
                mActivityImg.setVisibility(View.GONE);
                break;
            case 1:
                mActivityImg.setImageResource(R.drawable.icn_manlijian);
                break;
            case 2:
                mActivityImg.setImageResource(R.drawable.icn_giveaway);
                break;
            case 3:
                mActivityImg.setImageResource(R.drawable.icn_free_delivery);
                break;
            case 4:
                mActivityImg.setImageResource(R.drawable.icn_point_double);
                break;
            case 5:
                mActivityImg.setImageResource(R.drawable.icn_coupon);
                break;
            case 6:
                mActivityImg.setImageResource(R.drawable.icn_card);
                break;
            default:
                break;
            }
        }
    }


    /**
     * The dispatcher calls this only when the activity has a product. With a null product, only
     * mComment is set and the quantity text is cleared, while the thumbnail and name keep what
     * they showed.
     */
    public void bind(Product product, CartActivityOnProduct data) {
        mComment.setText(data.getComment());
        if(product != null) {
            ViewUtils.setImageUrl(product.getThumburl(), thumb);
            if(number != null) {
                // For goods_number 3 the text is " X 3", the same format the product overload
                // uses.
                number.setText(" X " + product.getGoods_number());
            }
            display_name.setText(product.getDisplay_name());

        }else {
            if(number != null) {
                number.setText("");
            }
        }

    }

    /**
     * Receives the product of the row whose plus or minus button was tapped; nothing in this
     * holder adjusts the count.
     */
    public interface BuyNumberListener{
        public void onBuyNumberPlus(Product product);
        public void onBuyNumberMinus(Product product);
    }
    public void bind(final Product product, final BuyNumberListener listener) {
        // Quantity digits with no prefix: 2 shows "2", while the optional number view shows " X
        // 2".
        mCount.setText(String.valueOf(product.getGoods_number()));
        ViewUtils.setImageUrl(product.getThumburl(), thumb);
        if(number != null) {
            number.setText(" X " + product.getGoods_number());
        }
        display_name.setText(product.getDisplay_name());
        brief.setText(product.getBrief());
        // Price plus the 元 suffix; a stock_price of 12.5 shows "12.5元".
        stock_price.setText(String.valueOf(product.getStock_price()) + "元");
        specname.setText(product.getSpecname());
        if(mCountMinus != null) {
            // Each bind replaces the click listener, so a recycled button reports the product
            // bound last. The listener is checked at click time, so a null listener leaves the
            // buttons inert.
            mCountMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onBuyNumberMinus(product);
                    }
                }
            });
        }
        if(mCountPlus != null) {
            mCountPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onBuyNumberPlus(product);
                    }
                }
            });
        }
    }


    /**
     * Same scheme as the activity icon, but with its own set of codes from 1 to 8. Code 0 hides
     * the image, any other code shows it again, and unknown codes leave the previous icon in
     * place.
     */
    private void bind(NeedCondition needCondition) {
        // Neither need-condition view is null-checked, so need-condition layouts must contain
        // both, and needCondition must not be null.
        mNeedConditionDescribe.setText(needCondition.getComment());
        mNeedConditionImg.setVisibility(View.VISIBLE);
        switch (needCondition.getAbrev_icon()){
            case 0:
                mNeedConditionImg.setVisibility(View.GONE);
                break;
            case 1:
                mNeedConditionImg.setImageResource(R.drawable.icn_jian);
                break;
            case 2:
                mNeedConditionImg.setImageResource(R.drawable.icn_zeng);
                break;
            case 3:
                mNeedConditionImg.setImageResource(R.drawable.icn_you);
                break;
            case 4:
                mNeedConditionImg.setImageResource(R.drawable.icn_ji);
                break;
            case 5:
                mNeedConditionImg.setImageResource(R.drawable.icn_quan);
                break;
            case 6:
                mNeedConditionImg.setImageResource(R.drawable.icn_ka);
                break;
            case 7:
                mNeedConditionImg.setImageResource(R.drawable.icn_cu);
                break;
            case 8:
                mNeedConditionImg.setImageResource(R.drawable.icn_huan);
                break;
        }
    }


    public interface editShoppingCartNumberListener {
        public void onEditCartNumberClick(int position, int number);
    }

}
