package com.caltavio.app.ui.base;

import android.view.View;

import cn.blankapp.widget.ListAdapter;

/**
 * ViewHolder Class, your view holder can extends it.
 */
public class ViewHolder extends ListAdapter.ViewHolder  {

    /**
     * Wraps the item view for the list adapter.
     */
    public ViewHolder(View view) {
        super(view);
    }

}
