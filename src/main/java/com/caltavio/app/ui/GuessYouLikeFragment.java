/*
 * Loads a list of suggested products in the background and shows them in a single-row GridView
 * sized to fit them all. LoaderFragment calls loadInBackground after restartLoader, then hands the
 * result to onLoadComplete. That method refills guessProduct, which the adapter reads directly,
 * and lays out the grid. Tapping an item opens ProductDetailActivity with that product's id.
 */
package com.caltavio.app.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.blankapp.widget.ListAdapter;

import com.caltavio.app.R;
import com.caltavio.app.logic.ProductLogic;
import com.caltavio.app.model.Product;
import com.caltavio.app.ui.base.LoaderFragment;
import com.caltavio.app.ui.vh.GuessYouLikeViewHolder;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.SuperToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 猜你喜欢
 */
public class GuessYouLikeFragment extends LoaderFragment<Void, com.caltavio.app.model.Result<ArrayList<Product>>> implements AdapterView.OnItemClickListener {
    
    public static final String TAG = GuessYouLikeFragment.class.getSimpleName();

    private GridView gridView;
    /**
     * This is the adapter's only data source. It is cleared and refilled on each load, and item
     * positions index into it.
     */
    private List<Product> guessProduct = new ArrayList<>();
    private GridAdapter gridAdapter;

    public static GuessYouLikeFragment newInstance(){
        return new GuessYouLikeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View currentView = inflater.inflate(R.layout.fragment_guess_you_like, container, false);
        gridView = (GridView) currentView.findViewById(R.id.grid);

        return currentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before the load starts, because the grid setup after loading
        // attaches it.
        gridAdapter = new GridAdapter();

        restartLoader();
    }

    @Override
    public void onLoadStart() {
        super.onLoadStart();
    }

    @Override
    public com.caltavio.app.model.Result<ArrayList<Product>> loadInBackground() throws Exception {
        // Runs off the main thread through LoaderFragment. A returned null is ignored in
        // onLoadComplete.
        return ProductLogic.getUserPreferences(1);
    }

    /**
     * Makes one column per product at 130 dp each, so everything fits in one row. For example, 5
     * products at density 2.0 give 1300 px total and 260 px per column.
     */
    public void setGridViewWidthBasedOnChildren() {
        int num = guessProduct.size();
        int singleWidth = 130;     //单个gridview_item的宽度
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int allWidth = (int) (num * singleWidth * density);
        int itemWidth = (int) (singleWidth * density);
        // LinearLayout params are used, so the grid's parent must be a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(itemWidth);
        gridView.setStretchMode(GridView.NO_STRETCH);
        // NO_STRETCH with one column per item keeps columns at the fixed width instead of
        // spreading them over the screen.
        gridView.setNumColumns(num);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onLoadComplete(com.caltavio.app.model.Result<ArrayList<Product>> arrayListResult) {
        if(arrayListResult != null){
            // The list is cleared before the success check, so a failed load leaves it empty and
            // shows the server message instead.
            guessProduct.clear();
            if(arrayListResult.isSuccess() && arrayListResult.getBody() != null){
                guessProduct.addAll(arrayListResult.getBody());
                setGridViewWidthBasedOnChildren();
            }else {
                SuperToastUtils.showFailure(arrayListResult.getMsg());
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position maps straight into guessProduct, because the adapter reports the same list
        // in the same order.
        final Product product = guessProduct.get(position);
        ActivityUtils.startActivity(getActivity(), ProductDetailActivity.class, new HashMap<String, Object>(){{
            put("extra_product_id", product.getPid());
        }});
    }


    /**
     * Reads guessProduct rather than keeping its own copy, so changes to that list show once the
     * grid is next laid out.
     */
    private class GridAdapter extends ListAdapter<GuessYouLikeViewHolder, Product> {


        @Override
        public GuessYouLikeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The item view is inflated with no parent, so the layout parameters from the item's
            // root element are not applied.
            View currentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_guess_you_like_item, null, false);
            return new GuessYouLikeViewHolder(currentView);
        }

        @Override
        public void onBindViewHolder(GuessYouLikeViewHolder guessYouLikeViewHolder, int i) {
            guessYouLikeViewHolder.bind(guessProduct.get(i));
        }


        @Override
        public long getItemId(int position) {
            // Item ids are simply positions, not product ids.
            return position;
        }

        @Override
        public int getItemCount() {
            return guessProduct.size();
        }
    }
}
