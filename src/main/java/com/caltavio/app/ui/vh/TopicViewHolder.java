/*
 * Shows a Tag's image in a row: the constructor sizes the image view once from LocalDisplay, and
 * bind loads the tag's image URL into it.
 */
package com.caltavio.app.ui.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.R;
import com.caltavio.app.model.Tag;
import com.caltavio.app.ui.base.ViewHolder;
import com.caltavio.app.util.LocalDisplay;
import com.caltavio.app.util.ViewUtils;

public class TopicViewHolder extends ViewHolder{
    public final static String TAG = TopicViewHolder.class.getSimpleName();

    @ViewById(R.id.image)
    private ImageView mImage;

    public TopicViewHolder(View itemView) {
        super(itemView);

        int viewWidth = LocalDisplay.getTagImageWidth();
        int viewHeight = LocalDisplay.getTagImageHeight();
        // A non-positive width or height keeps the size from the layout XML.
        if(viewWidth > 0 && viewHeight > 0){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewWidth,
                    viewHeight);

            mImage.setLayoutParams(layoutParams);
        }
    }

    /**
     * Only the image changes per bind; the size set in the constructor stays when the holder is
     * reused.
     */
    public void bind(Tag data) {
        ViewUtils.setImageUrl(data.getImage(), mImage);
    }


}
