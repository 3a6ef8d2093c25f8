/*
 * Hosts three product lists for one tag (hot sale, new and by price) as pages of a ViewPager under
 * a sliding tab strip, with a badge on the cart icon giving the number of goods in the cart.
 * onCreate builds the pager, its adapter and the three fragments, then wires the tab views. The
 * loader fetches the cart list for a logged-in user, and onLoadComplete sums it into the badge.
 * EventBus, registered in onCreate and unregistered in onDestroy, delivers cart events that bump
 * or reload the badge. Tapping the price tab while it is already shown flips that list's sort
 * order.
 */
package com.caltavio.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.SlidingTabLayout;

import com.caltavio.app.R;
import com.caltavio.app.event.ShoppingCartChangeEvent;
import com.caltavio.app.event.UpdateCartListNumberEvent;
import com.caltavio.app.logic.ShoppingCartLogic;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.model.ApiError;
import com.caltavio.app.model.Product;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.UpdateShoppingCartList;
import com.caltavio.app.ui.base.LoaderActivity;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.TextUtils;
import com.caltavio.app.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ProductListActivity extends LoaderActivity<Void, Result<UpdateShoppingCartList>> implements
        View.OnClickListener {

    private static final String TAG = ProductListActivity.class.getSimpleName();

    @ViewById(R.id.shopping_cart)
    private FrameLayout mShoppingCart;

    @ViewById(R.id.shopping_cart_num)
    private TextView mShoppingCartNum;

    @ViewById(R.id.sliding_tabs)
    private SlidingTabLayout mSlidingTabLayout;

    @ViewById(R.id.viewpager)
    private ViewPager mViewPager;

    private int mTagId = 0;
    private String mTagName = "";
    /**
     * goodNumber is the badge count. It survives loads that fail, and each add event raises it by
     * one before the reload replaces it.
     */
    private int goodNumber = 0;
    private ProductListFragment newProductListFragment;
    private ProductListFragment hotProductListFragment;
    private ProductListFragment priceProductListFragment;
    private RelativeLayout hotTab;
    private ImageView hotTabIcon;
    private RelativeLayout newTab;
    private ImageView newTabIcon;
    private RelativeLayout priceTab;
    private ImageView priceTabIcon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so that cart events posted while this screen exists reach the onEvent
        // methods; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_product_list_2);
        mTagId = getIntent().getIntExtra("extra_tag_id", 0);
        mTagName = getIntent().getStringExtra("extra_tag_name");
        // With three pages and a limit of three, the pager keeps every page alive, so a tab's
        // loaded rows and sort survive switching tabs.
        mViewPager.setOffscreenPageLimit(3);
        // The adapter reads the fragment fields only inside getItem, so they must be assigned
        // before the pager first asks for a page.
        mViewPager.setAdapter(new SlidingTabAdapter(this, getSupportFragmentManager(), mTagId));
        // Each tab uses a custom layout holding a title and an icon; initTabClick later digs the
        // icon out of these views.
        mSlidingTabLayout.setCustomTabView(R.layout.activity_product_list_tab_item, R.id.title, R.id.icon);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.primaryGreen));
        mSlidingTabLayout.setViewPager(mViewPager);

        mShoppingCart.setOnClickListener(this);
        // These instances are what the adapter hands out, so each tab's state, such as the price
        // sort, is reached through these fields; after a re-creation instantiateItem sets them to
        // the restored fragments.
        newProductListFragment = ProductListFragment.newInstance(mTagId, ProductListFragment.TYPE_NEW);
        hotProductListFragment = ProductListFragment.newInstance(mTagId, ProductListFragment.TYPE_HOT);
        priceProductListFragment = ProductListFragment.newInstance(mTagId, ProductListFragment.TYPE_PRICE);

        // The title changes only when a non-empty tag name arrived with the intent.
        if (!TextUtils.isEmpty(mTagName)) {
            setTitle(mTagName);
        }

        // Runs after setViewPager, because it looks up the tab views that the strip holds.
        initTabClick();

        // Without a login the cart is not fetched, and goodNumber stays 0.
        if (UserLogic.checkIsLogged(this, false)) {
            restartLoader();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Result<UpdateShoppingCartList> loadInBackground() throws Exception {
        return ShoppingCartLogic.getShoppingCartList();
    }

    @Override
    public void onLoadComplete(Result<UpdateShoppingCartList> result) {
        // Only a successful result whose code is not CART_LIST_IS_EXIST recounts. Any other
        // result, null included, keeps the last goodNumber and shows it again.
        if (result != null && result.isSuccess() && result.getCode() != ApiError.CART_LIST_IS_EXIST.getCode()) {
            UpdateShoppingCartList cartBody = result.getBody();
            List<Product> productList = cartBody.getProduct_list();
            // An empty or absent list counts 0, so an emptied cart clears the badge.
            goodNumber = 0;
            if (productList != null && productList.size() > 0) {
                for (int i = 0; i < productList.size(); i++) {
                    // The badge counts units, not lines: two products with goods_number 2 and 3
                    // give 5.
                    goodNumber += productList.get(i).getGoods_number();
                }
            }
        }
        // At 0 the badge is made INVISIBLE rather than GONE, so it still holds its place in the
        // layout.
        if (goodNumber > 0) {
            mShoppingCartNum.setVisibility(View.VISIBLE);
            mShoppingCartNum.setText(String.valueOf(goodNumber));
        } else {
            mShoppingCartNum.setVisibility(View.INVISIBLE);
            mShoppingCartNum.setText(String.valueOf(goodNumber));
        }
    }

    /**
     * Pages run in this order: hot, new, then price. The titles, getItem and instantiateItem all
     * follow it, and initTabClick uses the same positions.
     */
    public class SlidingTabAdapter extends FragmentPagerAdapter {

        private final int[] mTitle = new int[]{R.string.hot_sale, R.string.new_product, R.string.screen_price};
        private Context mContext;
        private int mTagId;

        public SlidingTabAdapter(Context context, FragmentManager fm, int tagId) {
            super(fm);
            mContext = context;
            mTagId = tagId;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mContext.getString(mTitle[position]);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = hotProductListFragment;
                    break;
                case 1:
                    fragment = newProductListFragment;
                    break;
                case 2:
                    fragment = priceProductListFragment;
                    break;
                default:
                    // Positions past getCount get a blank Fragment.
                    fragment = new Fragment();
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A restored fragment is handed back without getItem, so the fields follow what is shown.
            Object fragment = super.instantiateItem(container, position);
            // The casts hold because each of these positions only ever gets a ProductListFragment
            // from getItem.
            switch (position) {
                case 0:
                    hotProductListFragment = (ProductListFragment) fragment;
                    break;
                case 1:
                    newProductListFragment = (ProductListFragment) fragment;
                    break;
                case 2:
                    priceProductListFragment = (ProductListFragment) fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopping_cart: // 购物车图标
                if (UserLogic.checkIsLogged(this, true)) {
                    // Only a logged-in user is sent to the cart tab of HomeActivity.
                    ActivityUtils.backHomeActivity(HomeActivity.TAB_SHOPPING_CART);
                }
                break;
        }
    }

    /**
     * 更新购物车监听
     */
    public void onEvent(ShoppingCartChangeEvent event) {
        // EventBus calls methods named onEvent by their event type; any cart change refetches the
        // list and recounts.
        restartLoader();
    }

    public void onEvent(UpdateCartListNumberEvent event) {
        // The badge rises by one at once, since ProductListFragment posts this event after adding
        // one unit. The reload then replaces that guess with the counted total when it succeeds.
        goodNumber = goodNumber + 1;
        mShoppingCartNum.setVisibility(View.VISIBLE);
        mShoppingCartNum.setText(String.valueOf(goodNumber));
        this.restartLoader();
    }

    private void initTabClick() {
        // Any cast or lookup that fails below throws; the catch ends the setup at that point, and
        // the remaining tabs get no listener from here.
        try {
            // Each tab is found by walking the strip. The layout's child 0 is the strip, the
            // strip's child i is the tab at position i, that tab's child 0 holds the content, and
            // the content's child 1 is the icon.
            if (hotTab == null) {
                // Strip position 0 holds the hot tab, as in the adapter.
                hotTab = (RelativeLayout) ((RelativeLayout)((LinearLayout) mSlidingTabLayout.getChildAt(0)).getChildAt(0)).getChildAt(0);
                hotTabIcon = (ImageView) ((RelativeLayout)((RelativeLayout)((LinearLayout) mSlidingTabLayout.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(1);
            }
            if (newTab == null) {
                newTab = (RelativeLayout) ((RelativeLayout)((LinearLayout) mSlidingTabLayout.getChildAt(0)).getChildAt(1)).getChildAt(0);
                newTabIcon = (ImageView) ((RelativeLayout)((RelativeLayout)((LinearLayout) mSlidingTabLayout.getChildAt(0)).getChildAt(1)).getChildAt(0)).getChildAt(1);
            }

            if (priceTab == null) {
                priceTab = (RelativeLayout) ((RelativeLayout)((LinearLayout) mSlidingTabLayout.getChildAt(0)).getChildAt(2)).getChildAt(0);
                priceTabIcon = (ImageView)((RelativeLayout) ((RelativeLayout)((LinearLayout) mSlidingTabLayout.getChildAt(0)).getChildAt(2)).getChildAt(0)).getChildAt(1);
            }
            // Hot and new hide their icons; only the price tab keeps its icon, which serves as the
            // sort arrow.
            if (hotTab != null) {
                ViewUtils.setInvisible(hotTabIcon, true);
                hotTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The hot and new tabs only switch pages, and the check skips a switch to
                        // the page already shown.
                        if (mViewPager.getCurrentItem() != 0){
                            mViewPager.setCurrentItem(0);
                        }
                    }
                });
            }

            if (newTab != null) {
                ViewUtils.setInvisible(newTabIcon, true);
                newTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mViewPager.getCurrentItem() != 1){
                            mViewPager.setCurrentItem(1);
                        }
                    }
                });
            }

            if (priceTab != null) {
                priceTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A first tap moves to the price page. A tap while that page is shown
                        // flips the sort between SORT_ASC and SORT_DESC, which reloads the list
                        // through setSort.
                        if (mViewPager.getCurrentItem() != 2) {
                            mViewPager.setCurrentItem(2);
                        } else {
                            priceProductListFragment.setSort(priceProductListFragment.getSort() == ProductListFragment.SORT_ASC
                                    ? ProductListFragment.SORT_DESC : ProductListFragment.SORT_ASC);
                            // The arrow follows the new sort: ascending shows icn_arrow_down,
                            // descending shows icn_arrow_up.
                            priceTabIcon.setImageResource(priceProductListFragment.getSort() == ProductListFragment.SORT_ASC
                                    ? R.drawable.icn_arrow_down : R.drawable.icn_arrow_up);
                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }
}
