/*
 * Shows the home screen as a pull-to-refresh list of ad rows. Each refresh loads the ad list in
 * the background through AdsLogic. onLoadComplete groups the ads into AdsItem rows by position,
 * sorts them and hands them to the adapter. The adapter forwards every call back to this fragment,
 * which chooses a row layout from the item's type string and binds it with HomeViewHolder. A
 * tapped ad goes to JumpToLogic and is remembered, so it can be reopened after a login round-trip
 * in onActivityResult. A CityChangedEvent on the EventBus also triggers a reload, and a floating
 * button scrolls the list back to the top.
 */
package com.caltavio.app.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.blankapp.widget.ListAdapter;
import cn.blankapp.widget.PullToRefreshLayout;

import com.caltavio.app.R;
import com.caltavio.app.event.CityChangedEvent;
import com.caltavio.app.logic.AdsLogic;
import com.caltavio.app.logic.AnalyticsEventLogic;
import com.caltavio.app.logic.JumpToLogic;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.model.Ads;
import com.caltavio.app.model.Result;
import com.caltavio.app.ui.base.ListFragment;
import com.caltavio.app.ui.base.PullToRefreshMode;
import com.caltavio.app.ui.vh.HomeViewHolder;
import com.caltavio.app.util.Constants;
import com.caltavio.app.util.DialogUtils;
import com.caltavio.app.util.SuperToastUtils;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The view type constants run from 0 to 7 with no gaps, but not in declaration order.
 * getViewTypeCount must stay above the largest of them.
 */
public class _HomeFragment extends ListFragment<HomeViewHolder, _HomeFragment.AdsItem, Void, Result<ArrayList<Ads>>> implements HomeViewHolder.OnClickAdListener, PullToRefreshLayout.CheckCanDoRefreshImpl {
    /**
     * 广告flash
     */
    public static final int VIEW_TYPE_AD_FLASH = 0;
    /**
     * 广告circle
     */
    public static final int VIEW_TYPE_AD_CIRCLE = 1;
    /**
     * 广告picx1
     */
    public static final int VIEW_TYPE_AD_PICX1 = 2;
    /**
     * 广告picx2
     */
    public static final int VIEW_TYPE_AD_PICX2 = 3;
    /**
     * 广告picx3
     */
    public static final int VIEW_TYPE_AD_PICX3 = 5;
    /**
     * 广告未定义
     */
    public static final int VIEW_TYPE_AD_UNDEFINED = 4;
    /**
     * 广告组
     */
    public static final int VIEW_TYPE_AD_GROUP = 6;
    /**
     * 广告左右混排
     */
    public static final int VIEW_TYPE_AD_PICX_MIX = 7;

    /**
     * Assigned in onViewCreated. onLoadStart and onBindViewHolder dereference it, so it must be
     * set before any load or bind.
     */
    private FloatingActionButton fab;

    /**
     * Holds no logic of its own. Each callback forwards to the matching method of this fragment,
     * so row creation, binding, view types and counts are all decided below.
     */
    private ListAdapter<HomeViewHolder,AdsItem> mAdapter = new ListAdapter<HomeViewHolder,AdsItem>(){

        @Override
        public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return _HomeFragment.this.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(HomeViewHolder holder, int position) {
            _HomeFragment.this.onBindViewHolder(holder, position);
        }

        @Override
        public long getItemId(int position) {
            return _HomeFragment.this.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return _HomeFragment.this.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return _HomeFragment.this.getViewTypeCount();
        }

        @Override
        public int getItemCount() {
            return _HomeFragment.this.getItemCount();
        }

        @Override
        public AdsItem getItem(int position) {
            return _HomeFragment.this.getItem(position);
        }

        @Override
        public boolean isEmpty() {
            return _HomeFragment.this.isEmpty();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Always builds a fresh holder through createViewHolder and binds it; the recycled
            // convertView is ignored.
            Log.e("getView",""+position);

            HomeViewHolder holder = createViewHolder(parent,getItemViewType(position));
            Log.e("getView",""+holder);

            View itemView = holder.itemView;
            itemView.setTag(holder);
            Log.e("getView",""+itemView);

            onBindViewHolder(holder, position);
            Log.e("getView","bind");

            return itemView;
        }
    };

    /**
     * Cleared while a finger is down or moving and set again on release or cancel (see onTouch).
     * checkCanDoRefresh reads it.
     */
    private boolean mCanDoRefresh = true;

    public _HomeFragment(){

    }

    /**
     * Takes no arguments, so the fragment keeps its state only in fields set during its lifecycle.
     */
    public static _HomeFragment newInstance() {
        return new _HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEvent receives city changes for the
        // whole life of the fragment, even while its view is gone.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_home_home, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is attached before onRefresh, so loaded rows have somewhere to appear. This
        // fragment is also set as the pull-to-refresh gate, so a drag only refreshes when
        // checkCanDoRefresh allows it.
        getListView().setAdapter(mAdapter);
        setMode(PullToRefreshMode.PULL_FROM_START);
        setOnListScrollListener(null);
        getPullToRefreshLayout().setCheckCanDoRefresh(this);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the customer-service item is handled here. Every item, including this one, still
        // passes to the superclass.
        if (item.getItemId()==R.id.action_call_service){
            connectService();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set by onClickAd on each tap. onActivityResult reads it when login returns.
     */
    private Ads lastClickedAd = null;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // The login request code with RESULT_OK re-opens the last clicked ad. This happens only
            // if its jump type is "tokenurl" and the user is now logged in, so the ad can continue
            // after login.
            if (requestCode==Constants.REQUEST_CODE_LOGIN_FROM_HOME&&resultCode==Activity.RESULT_OK){
                if (lastClickedAd!=null&&lastClickedAd.getJump_type().equals("tokenurl")){
                    if (UserLogic.checkIsLogged(getActivity(),false)){
                        JumpToLogic.jump(getActivity(),lastClickedAd);
                    }
                }
            }
        }catch (Exception e){
            // Any exception thrown while handling the result is reported to the analytics service
            // instead of crashing. This covers an ad whose jump type is null.
            MobclickAgent.reportError(getActivity(),e);
        }
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = null;
        // VIEW_TYPE_AD_UNDEFINED and any unlisted type get an empty row, which binds nothing.
        switch (viewType){
            case VIEW_TYPE_AD_FLASH:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_home_list_item_flash, parent, false);
                break;
            case VIEW_TYPE_AD_CIRCLE:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_home_list_item_circle, parent, false);
                break;
            case VIEW_TYPE_AD_PICX1:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_home_list_item_picx1, parent, false);
                break;
            case VIEW_TYPE_AD_PICX2:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_home_list_item_picx2, parent, false);
                break;
            case VIEW_TYPE_AD_PICX3:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_home_list_item_picx3, parent, false);
                break;
            case VIEW_TYPE_AD_GROUP:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_home_list_item_group, parent, false);
                break;
            case VIEW_TYPE_AD_PICX_MIX:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_home_list_item_picx_mix, parent, false);
                break;
            default:
                // A plain empty View, so HomeViewHolder still gets a non-null item view for
                // undefined types.
                convertView = new View(parent.getContext());
                break;
        }
        return new HomeViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(HomeViewHolder holder, int position) {
        // Runs on every bind and re-attaches the button to the list each time. The last attached
        // listeners are the ones in effect.
        fab.attachToListView(getListView(), new ScrollDirectionListener() {
            @Override
            public void onScrollDown() {
                // The button hides on a downward scroll only when the list has children and the
                // first row is visible.
                if (getListView().getChildCount() > 0) {
                    if (getListView().getFirstVisiblePosition() == 0) {
                        fab.hide();
                    }
                }
            }

            @Override
            public void onScrollUp() {
                // Example: with 10 items, lastItemPosition is 9, so the button shows once the last
                // visible position reaches 8 or 9.
                int lastItemPosition = getItemCount() - 1;
                int lastVisiblePosition = getListView().getLastVisiblePosition();
                if (lastVisiblePosition >= lastItemPosition - 1) {
                    fab.show();
                }
            }
        }, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // A tap on the button smoothly scrolls the list back to the first row.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListView().smoothScrollToPosition(0);
            }
        });
        // The fragment is passed as the click listener, so taps inside a row come back to
        // onClickAd.
        holder.bind(getItem(position), this);
    }

    @Override
    public void onLoadStart() {
        // The button stays hidden while a load runs; onScrollUp can show it again later.
        fab.hide();
    }

    @Override
    public Result<ArrayList<Ads>> loadInBackground() throws Exception {
        // Runs off the main thread. Its Result is passed to onLoadComplete.
        return AdsLogic.getAdList();
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Ads>> data) {
        // On failure both lists keep their previous rows. The refresh indicator is still stopped
        // and the adapter still notified below.
        if (data.isSuccess()) {
            // The adapter's list and the one from getData() are cleared and refilled with the same
            // items, so the two stay in step.
            mAdapter.getData().clear();
            getData().clear();
            HashMap<String, AdsItem> itemHashMap = new HashMap<>();
            for (int i = 0; i < data.getBody().size(); i++) {
                Ads ad = data.getBody().get(i);
                // Ads sharing a position fall into one row, except picx1 ads, whose key also
                // carries their id. Example: two picx2 ads at position 3 share key "3" and become
                // one item with two children. A picx1 ad at position 3 whose getId_() is 17 gets
                // key "317" and a row of its own.
                String key = String.valueOf(ad.getPosition());
                if (ad.getType().equals("picx1")) {
                    key += ad.getId_();
                }
                AdsItem adsItem = null;
                if (itemHashMap.containsKey(key)) {
                    adsItem = itemHashMap.get(key);
                } else {
                    String type = ad.getType();
                    // The first ad seen for a key fixes the item's type. Left and right mix ads
                    // are stored under the single type picx_mix, so they share one layout.
                    if (type.equals("picx_L")||type.equals("picx_R")){
                        type = "picx_mix";
                    }
                    adsItem = new AdsItem(ad.getPosition(), type);
                    itemHashMap.put(key, adsItem);
                }
                // adsItem is always non-null at this point, so every ad ends up in exactly one
                // item.
                if (adsItem != null) {
                    adsItem.getChild().add(ad);
                }
            }
            ArrayList<AdsItem> adsItems = new ArrayList<>();
            // HashMap values come out in no set order, so the sort below is what gives the list
            // its order.
            adsItems.addAll(itemHashMap.values());
            // Single-ad items at the same position are ordered by their place, parsed as an
            // integer, so place must be numeric or the sort throws. All other pairs are ordered by
            // position only, and equal positions with grouped children compare as 0.
            Collections.sort(adsItems, new Comparator<AdsItem>() {
                @Override
                public int compare(AdsItem lhs, AdsItem rhs) {
                    int compare = 0;
                    if (lhs.getPosition()==rhs.getPosition()&&lhs.getChild().size()==1&&rhs.getChild().size()==1){
                        Ads lad = lhs.getChild().get(0);
                        Ads rad = rhs.getChild().get(0);
                        // Example: two single-ad items at position 2 with places "5" and "1" are
                        // ordered place 1 first.
                        compare = Integer.valueOf(lad.getPlace()).compareTo(Integer.valueOf(rad.getPlace()));
                    }else {
                        compare = Integer.compare(lhs.getPosition(), rhs.getPosition());
                    }
                    return compare;
                }
            });
            // The sorted items are appended to both lists in the same order, after the clears
            // above.
            mAdapter.getData().addAll(adsItems);
            getData().addAll(adsItems);

        }
        // Called whether or not the load succeeded, so the pull indicator never stays spinning.
        // notifyDataSetChanged then redraws from the refilled lists.
        super.onRefreshComplete();
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public int getItemViewType(int position) {
        AdsItem item = getItem(position);
        // Checks the item type against each known string. An unknown type falls through to
        // VIEW_TYPE_AD_UNDEFINED, which onCreateViewHolder gives an empty row.
        return item.getType().equals("flash") ? VIEW_TYPE_AD_FLASH : item.getType().equals("circle") ? VIEW_TYPE_AD_CIRCLE : item.getType().equals("picx1") ? VIEW_TYPE_AD_PICX1 : item.getType().equals("picx2") ? VIEW_TYPE_AD_PICX2 : item.getType().equals("picx3") ? VIEW_TYPE_AD_PICX3 : item.getType().equals("group") ? VIEW_TYPE_AD_GROUP : (item.getType().equals("picx_L")||item.getType().equals("picx_R")||item.getType().equals("picx_mix")) ? VIEW_TYPE_AD_PICX_MIX : VIEW_TYPE_AD_UNDEFINED;
    }

    @Override
    public int getViewTypeCount() {
        // There are eight view type constants with values 0 to 7, so the count must be at least 8
        // for the list to accept every value getItemViewType returns.
        return 8;
    }

    /**
     * Called by EventBus through its onEvent naming convention when a CityChangedEvent is posted.
     * It reloads the ads for the new city.
     */
    public void onEvent(CityChangedEvent event) {
        onRefresh();
    }


    /**
     * Records an analytics event tagged with the screen, then shows a dialog with the service
     * account and a button that copies it and opens the messaging app.
     */
    public void connectService(){
        AnalyticsEventLogic.contactCustomerService(getActivity(),"HOME");
        DialogUtils.showdialog(getActivity(),DialogUtils.CUSTOM_IMAGE_TYPE,"客服微信:demo_service", "点击下方按钮,复制微信号并跳转到微信","复制并打开微信","取消",
                true,R.drawable.icn_pay_weixin, new DialogUtils.dialogCallBack() {
            @Override
            public Void ConfirmClick() {
                try {
                    ((ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setText("demo_service");
                    Intent intent= new Intent();
                    // Opens the messaging app's launcher screen by its explicit package and class
                    // names. NEW_TASK lets it start in its own task.
                    ComponentName cmp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setComponent(cmp);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }catch (Exception e){
                    SuperToastUtils.showError("请先安装微信!");
                }

                return null;
            }

            @Override
            public Void CancelClick() {
                return null;
            }
        });
    }

    @Override
    public void onClickAd(Ads ad) {
        // Stored before jumping, so if the jump leads to login, onActivityResult can reopen this
        // same ad afterwards.
        lastClickedAd = ad;
        AnalyticsEventLogic.adsClick(getActivity(),ad);
        JumpToLogic.jump(getActivity(),ad);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touch state gates refresh. Down and move block it, up and cancel allow it, and any other
        // action leaves the flag unchanged.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mCanDoRefresh = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCanDoRefresh = true;
                break;
        }
        // Returning false leaves the event unconsumed, so scrolling and the pull gesture still get
        // it.
        return false;
    }

    @Override
    public boolean checkCanDoRefresh() {
        // Refresh needs the list at its top and no touch in progress.
        return !getPullToRefreshLayout().canChildScrollUp() && mCanDoRefresh;
    }

    /**
     * One list row: a position, a type string that selects the layout, and the ads grouped into it
     * by onLoadComplete.
     */
    public static class AdsItem{
        private int position;
        private String type;
        private ArrayList<Ads> child;

        public AdsItem(int position, String type) {
            this.position = position;
            this.type = type;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * The list is created on first access, so callers can add children without a null check.
         * setChild replaces the list outright.
         */
        public ArrayList<Ads> getChild() {
            if (child==null){
                child = new ArrayList<Ads>();
            }
            return child;
        }

        public void setChild(ArrayList<Ads> child) {
            this.child = child;
        }
    }
}
