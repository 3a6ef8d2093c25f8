/*
 * Inflates the latest-offers layout as this fragment's view and takes part in LoaderFragment with
 * no load parameter and a Result holding a list of products.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltavio.app.R;
import com.caltavio.app.model.Product;
import com.caltavio.app.model.Result;
import com.caltavio.app.ui.base.LoaderFragment;

import java.util.ArrayList;

public class LatestOffersFragment
        extends LoaderFragment<Void, Result<ArrayList<Product>>> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_latest_offers, container, false);
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Result<ArrayList<Product>> loadInBackground()
            throws Exception {
        return null;
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Product>> result) {
    }
}
