package com.caltavio.app.ui;

/**
 * Told of a click on a guide page's button, by the button's drawable id.
 */
interface OnClickListener2 {

    void onClickButton(int buttonResId);
}
