package com.caltavio.app.ui;

/**
 * One callback that takes a type code.
 */
interface OnClickListener2 {

    void onClickButton(int type);
}
