/*
 * Provides a ListFragment subclass with a static factory returning a new instance.
 */
package com.caltavio.app.ui;

import com.caltavio.app.ui.base.ListFragment;

public class CancelOrderFragment extends ListFragment {

    public static CancelOrderFragment newInstance() {
        return new CancelOrderFragment();
    }

}
