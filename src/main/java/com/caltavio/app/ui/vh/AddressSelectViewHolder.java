/*
 * Shows the name of one region in a list row, using the text view that the ViewById annotation
 * injects.
 */
package com.caltavio.app.ui.vh;

import android.view.View;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.model.HgsRegion;
import com.caltavio.app.ui.base.ViewHolder;

public class AddressSelectViewHolder extends ViewHolder {

    @ViewById(R.id.region_name)
    private TextView mRegionName;

    public AddressSelectViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Only the region name is shown, and the region passed in must not be null.
     */
    public void bind(final HgsRegion hgsRegion) {
        mRegionName.setText(hgsRegion.getRegion_name());
    }
}
