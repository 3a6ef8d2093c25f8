/*
 * Holder for a product information row whose bind only writes a log line and leaves the item view
 * as inflated.
 */
package com.caltavio.app.ui.vh;

import android.util.Log;
import android.view.View;

import com.caltavio.app.model.Product;
import com.caltavio.app.ui.base.ViewHolder;

public class ProductInformationViewHolder extends ViewHolder {
    public static final String TAG = ProductInformationViewHolder.class.getSimpleName();
    public ProductInformationViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Product product) {
        Log.e(TAG,">>>bind");
    }
}
