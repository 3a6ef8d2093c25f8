/*
 * Shows a campaign image in a list row, sized once in the constructor from display-derived
 * dimensions.
 */
package com.caltavio.app.ui.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.model.Campaigns;
import com.caltavio.app.ui.base.ViewHolder;
import com.caltavio.app.util.LocalDisplay;
import com.caltavio.app.util.ViewUtils;

public class CampaignViewHolder extends ViewHolder{

    @ViewById(R.id.image)
    private ImageView mImage;

    public CampaignViewHolder(View itemView) {
        super(itemView);
        // When either dimension is zero or negative, the image keeps the size from its layout.
        int viewWidth = LocalDisplay.getTagImageWidth();
        int viewHeight = LocalDisplay.getTagImageHeight();
        if (viewWidth > 0 && viewHeight > 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewWidth, viewHeight);
            mImage.setLayoutParams(layoutParams);
        }
    }

    /**
     * Loads the campaign image from its URL into the already sized view.
     */
    public void bind(Campaigns data){
        ViewUtils.setImageUrl(data.getImg(), mImage);
    }
}
