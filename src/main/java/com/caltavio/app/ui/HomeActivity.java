/*
 * Drives the main screen: a ViewPager of four tab fragments (home, topic, cart, me) under a
 * sliding tab strip, with toolbar controls that change per tab. onCreate wires the tabs, starts a
 * Baidu location client, refreshes the login token, follows a product deep link, shows a pending
 * notice, checks for updates and requests permissions. EventBus events switch tabs, relabel the
 * city button and set the cart badge. Intent extras naming a tab or carrying a push message are
 * consumed on resume and removed. A location fix in a region other than the stored city prompts a
 * switch.
 */
package com.caltavio.app.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.SlidingTabLayout;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.caltavio.app.AppConfig;
import com.caltavio.app.R;
import com.caltavio.app.api.ApiClient;
import com.caltavio.app.event.CityChangedEvent;
import com.caltavio.app.event.HomeGoodsNumberEvent;
import com.caltavio.app.event.HomeTabChangeEvent;
import com.caltavio.app.event.JPushEvent;
import com.caltavio.app.event.UpdateMeViewEvent;
import com.caltavio.app.event.UserLogoutEvent;
import com.caltavio.app.logic.AnalyticsEventLogic;
import com.caltavio.app.logic.JumpToLogic;
import com.caltavio.app.logic.RegionLogic;
import com.caltavio.app.logic.UpdateLogic;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.logic.UserTokenLogic;
import com.caltavio.app.model.City;
import com.caltavio.app.model.HgsRegion;
import com.caltavio.app.model.JPushMessage;
import com.caltavio.app.model.Notice;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.User;
import com.caltavio.app.ui.base.BaseActivity;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.Constants;
import com.caltavio.app.util.DialogUtils;
import com.caltavio.app.util.PermissionUrils;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.TextUtils;
import com.caltavio.app.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, BDLocationListener {

    public static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Set by the first Back press and cleared 2000 ms later; a second press while it is true exits
     * the app.
     */
    private boolean mConfirmExit = false;
    /**
     * Read from the cart extra; only TAB_SHOPPING_CART changes the starting page.
     */
    private int mStartTab = 0;

    @ViewById(R.id.toolbar)
    private Toolbar mToolbar;

    @ViewById(R.id.sliding_tabs)
    private SlidingTabLayout mSlidingTabLayout;

    @ViewById(R.id.viewpager)
    private ViewPager mViewPager;
    @ViewById(R.id.select_city)
    private Button mSelectCity;
    @ViewById(R.id.search)
    private Button mSearch;
    @ViewById(R.id.title)
    private TextView mTitle;

    /**
     * If this is still null when updateUnreadStatus runs, the badge view is looked up inside the
     * tab strip and cached here.
     */
    @ViewById(R.id.shopping_cart_num)
    private TextView shopping_cart_num;

    /**
     * Tab indexes; they must follow the order of the adapter's title and icon arrays and its
     * getItem cases.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_TOPIC = 1;
    public static final int TAB_SHOPPING_CART = 2;
    public static final int TAB_ME = 3;

    private SlidingTabAdapter mSlidingTabAdapter;

    /**
     * Becomes true once a location reports a city name; after that onResume no longer starts the
     * location client.
     */
    private boolean isLocationGetFinish = false;

    /**
     * Filled lazily by SlidingTabAdapter.getItem; onActivityResult forwards login results to the
     * home and me fragments through these fields.
     */
    private _HomeFragment homeFragment;

    private _TopicFragment topicFragment;
    private _ShoppingCartFragment shoppingCartFragment;
    private _MeFragment meFragment;

    /**
     * Cart item count from the last HomeGoodsNumberEvent, reset to 0 on logout; it is shown on the
     * cart badge and passed to search.
     */
    private int goodsNumber = 0;

    private LocationClient mLocationClient;
    private BDLocation mBdLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Registered before any tab can post events and unregistered in onDestroy; events reach
        // the onEvent methods below.
        EventBus.getDefault().register(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(null);
        mToolbar.setNavigationIcon(null);

        mSlidingTabAdapter = new SlidingTabAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(mSlidingTabAdapter);
        // A limit of 4 covers all three other tabs, so no tab page is dropped while switching
        // between them.
        mViewPager.setOffscreenPageLimit(4);
        // updateUnreadStatus relies on the view structure this tab layout produces to find the
        // cart badge.
        mSlidingTabLayout.setCustomTabView(R.layout.activity_home_sliding_tab_item, R.id.title, R.id.icon);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setDividerColors(getResources().getColor(android.R.color.transparent));
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(android.R.color.transparent));
        mSlidingTabLayout.setViewPager(mViewPager);
        // Page changes come through the tab layout, so onPageSelected restyles the toolbar for
        // each tab.
        mSlidingTabLayout.setOnPageChangeListener(this);
        mSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(HomeActivity.this, SelectCityActivity.class);
            }
        });
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An anonymous HashMap subclass with an initializer block; goodsNumber is read
                // when the button is clicked, so the count passed is the current one.
                ActivityUtils.startActivity(HomeActivity.this, SearchActivity.class, new HashMap<String, Object>() {{
                    put("extra_goods_number", goodsNumber);
                }});
            }
        });

        //cart 参数为购物车时 默认进入购物车页面
        mStartTab = getIntent().getIntExtra("cart", 0);
        // Example: cart=2 opens on the cart tab; cart=3 or a missing extra (read as 0) leaves the
        // pager on the home tab.
        if (mStartTab == TAB_SHOPPING_CART) {
            mViewPager.setCurrentItem(TAB_SHOPPING_CART);
        }

        //获取当前城市
        City city = City.getCurrentCity();
        mSelectCity.setText(city.getName());

        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        // Network-based fixes only, in gcj02 coordinates, with address data requested because
        // onReceiveLocation needs the city name.
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setOpenGps(false);
        option.setCoorType("gcj02");
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);

        //启动后台更新token
        UserLogic.updateTokenInBackground(new UserLogic.LoginCallback() {
            @Override
            public void onLoginStart() {

            }

            @Override
            public void onLoginSuccess(User user) {

            }

            @Override
            public void onLoginFailure(int statusCode, String error) {
                // Only a failed refresh acts: its status code is checked for an expired token,
                // while start, success and error do nothing here.
                UserTokenLogic.checkIsTokenExpired(HomeActivity.this, statusCode, true);
            }

            @Override
            public void onLoginError(String error) {

            }
        });

        //启动时判断是否是通过链接打开的
        String action = getIntent().getAction();
        // Deep link example: a VIEW intent whose URI host is product and whose last path segment
        // is 123 jumps to product 123 under the pid key; other hosts only record the push click.
        if (Intent.ACTION_VIEW.equals(action)) {
            //jpush 点开事件反馈
            AnalyticsEventLogic.JPushClick(this);
            Uri data = getIntent().getData();
            if (data != null) {
                String host = data.getHost();
                if (host != null) {
                    switch (host) {
                        case "product":
                            String id = data.getLastPathSegment();
                            JumpToLogic.jump(this, "pid", id, null, false);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        //首页公告弹窗
        ApiClient.getApi().activeNotice()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Result<Notice>, Boolean>() {
                    @Override
                    public Boolean call(Result<Notice> noticeResult) {
                        return noticeResult.isSuccess();
                    }
                })
                .filter(new Func1<Result<Notice>, Boolean>() {
                    @Override
                    public Boolean call(Result<Notice> noticeResult) {
                        // A notice passes only while its id differs from the stored notice_id,
                        // which defaults to 0L when nothing has been confirmed.
                        return noticeResult.getBody().getId_() != AppConfig.getLong("notice_id", 0L);
                    }
                })
                .map(new Func1<Result<Notice>, Notice>() {
                    @Override
                    public Notice call(Result<Notice> noticeResult) {
                        return noticeResult.getBody();
                    }
                })
                .subscribe(new Subscriber<Notice>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("activeNotice", e.getMessage());
                    }

                    @Override
                    public void onNext(final Notice notice) {
                        DialogUtils.showdialog(HomeActivity.this, DialogUtils.WARNING_TYPE, notice.getTitle(), notice.getContent(), "知道了", "下次提醒", true, new DialogUtils.dialogCallBack() {
                            @Override
                            public Void ConfirmClick() {
                                // Only the confirm button stores the id, so confirming hides this
                                // notice for good, while the other button lets it appear again on
                                // a later launch.
                                AppConfig.putLong("notice_id", notice.getId_());
                                return null;
                            }

                            @Override
                            public Void CancelClick() {
                                return null;
                            }
                        });
                    }
                });
        UpdateLogic.checkUpdate(this);
        //请求运行时权限
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_FINE_LOCATION,

        };
        // Runtime permission prompts exist only from Android M; older versions grant permissions
        // at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUrils.requestPermissions(this, permissions);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one, so onResume reads its tab; a push message in it is
        // handled straight away.
        setIntent(intent);
        showJpushMessage(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tab_id extra is used once: it is removed after switching, so later resumes keep the
        // user's own tab. Example: tab_id=3 opens the me tab.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("tab_id")) {
            onEvent(new HomeTabChangeEvent(getIntent().getIntExtra("tab_id", TAB_HOME)));
            getIntent().removeExtra("tab_id");
        }

        // Location is retried on each resume until a city name has been found; onPause stops it
        // again.
        if (!isLocationGetFinish && mLocationClient != null) {
            mLocationClient.start();
        }

        // Runs on every resume; showJpushMessage removes the extras after a successful jump, so
        // the same message is not followed twice.
        showJpushMessage(getIntent());
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (mLocationClient != null) {
            // The client was already stopped in onPause; only the listener registration is dropped
            // here.
            mLocationClient.unRegisterLocationListener(this);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                // The two login request codes are routed to the home and me fragments; the cached
                // fragment fields are null until the adapter has built those tabs, and such
                // failures are reported instead of thrown.
                case Constants.REQUEST_CODE_LOGIN_FROM_HOME:
                    homeFragment.onActivityResult(requestCode, resultCode, data);
                    break;
                case Constants.REQUEST_CODE_LOGIN_FROM_ME:
                    meFragment.onActivityResult(requestCode, resultCode, data);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            MobclickAgent.reportError(this, e);
        }
    }

    /**
     * Parses the push message JSON from the intent and jumps to its target. If parsing or the jump
     * throws, the extras stay in place, so the next onResume tries again.
     */
    private void showJpushMessage(Intent intent) {
        if (intent.getExtras() != null && intent.getExtras().containsKey("extra_jpush_message")) {
            try {
                intent.getStringExtra("extra_jpush_message_from");
                JPushMessage jPushMessage = JSON.parseObject(intent.getStringExtra("extra_jpush_message"), JPushMessage.class);
                JumpToLogic.jump(HomeActivity.this, jPushMessage);
                intent.removeExtra("extra_jpush_message");
                intent.removeExtra("extra_jpush_message_from");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every tab starts from the default toolbar with city, search and title hidden, and each
        // case then shows what it needs. Example: the topic tab shows only its title, and the me
        // tab shows none of the three and makes the toolbar transparent.
        mToolbar.setBackgroundResource(R.drawable.action_bar_background);
        ViewUtils.setGone(mSelectCity, true);
        ViewUtils.setGone(mSearch, true);
        ViewUtils.setGone(mTitle, true);
        switch (position) {
            case TAB_HOME:
                ViewUtils.setGone(mSelectCity, false);
                ViewUtils.setGone(mSearch, false);
                ViewUtils.setGone(mTitle, true);
                break;
            case TAB_TOPIC:
                mTitle.setText(R.string.home_tab_title_topic);
                ViewUtils.setGone(mTitle, false);
                break;
            case TAB_SHOPPING_CART:
                mTitle.setText(R.string.home_tab_title_shopping_cart);
                ViewUtils.setGone(mTitle, false);
                break;
            case TAB_ME:
                // Posted each time the me tab is selected so that tab can refresh its view.
                EventBus.getDefault().post(new UpdateMeViewEvent());
                mToolbar.setBackgroundResource(R.drawable.action_bar_background_transparent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * jpush 点击事件
     *
     * @param event
     */
    public void onEvent(JPushEvent event) {
        JPushMessage jPushMessage = event.getjPushMessage();
        // Events without a message are ignored.
        if (jPushMessage != null) {
            AnalyticsEventLogic.JPushClick(this);
            JumpToLogic.jump(this, jPushMessage);
        }
    }

    /**
     * Prefers the city carried by the event, then the stored current city; if both are null the
     * label is left unchanged.
     */
    public void onEvent(CityChangedEvent event) {
        City city = City.getCurrentCity();
        if (event.getNewCity() != null) {
            mSelectCity.setText(event.getNewCity().getName());
        } else if (city != null) {
            mSelectCity.setText(city.getName());
        }
    }

    /**
     * 切换到指定的首页 tab
     */
    public void onEvent(HomeTabChangeEvent event) {
        // Out-of-range ids are ignored; for example, 5 leaves the pager where it is.
        if (event.getTabId() >= TAB_HOME && event.getTabId() <= TAB_ME) {
            mViewPager.setCurrentItem(event.getTabId());
        }
    }

    public void onEvent(HomeGoodsNumberEvent event) {
        goodsNumber = event.getGoodsNumbers();
        updateUnreadStatus();
    }

    public void onEvent(UserLogoutEvent event) {
        // Logout clears the count, so the badge is hidden.
        goodsNumber = 0;
        updateUnreadStatus();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation != null) {
            City oldCity = City.getCurrentCity();
            double latitude = bdLocation.getLatitude();
            double longitude = bdLocation.getLongitude();
            mBdLocation = bdLocation;
            // Coordinates equal to Double.MIN_VALUE are treated as no fix, and no city is
            // compared.
            if (latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE) {
                String cityName = bdLocation.getCity();
                if (!TextUtils.isEmpty(cityName)) {
                    // Set as soon as a city name exists, even if no region matches it, so the
                    // location is not requested again.
                    isLocationGetFinish = true;
                    final HgsRegion gsRegion = RegionLogic.findRegionByName(cityName);
                    if (gsRegion != null) {
                        final City newCity = new City(gsRegion);
                        // The dialog appears only when the located region differs from the stored
                        // city's region.
                        if (newCity.getRegion_id() != oldCity.getRegion_id()) {
                            cityChangeConfirmDialog(newCity);
                        }
                    }
                }
            }
            // Stopped after any non-null result, whether or not a city was found; the next
            // onResume restarts it unless a city name was found.
            mLocationClient.stop();
        }
    }

    /**
     * 更新购物车 tab 上的商品数量角标
     */
    public void updateUnreadStatus() {
        try {
            if (shopping_cart_num == null) {
                // Walks the tab strip: its first child holds the tabs, and the child at
                // TAB_SHOPPING_CART is the cart tab. That tab's first child is a FrameLayout whose
                // second child is the badge. Any mismatch throws, the exception is swallowed and
                // the field stays null, so the badge is not updated.
                shopping_cart_num = (TextView) ((FrameLayout) ((LinearLayout) ((LinearLayout) mSlidingTabLayout.getChildAt(0)).getChildAt(TAB_SHOPPING_CART)).getChildAt(0)).getChildAt(1);
            }
        } catch (Exception ex) {

        }
        if (shopping_cart_num != null) {
            shopping_cart_num.setText(String.valueOf(goodsNumber));
            // The count is written even when it is 0, but the badge is hidden for any count not
            // above 0.
            ViewUtils.setInvisible(shopping_cart_num, !(goodsNumber > 0));
        }
    }

    @Override
    public void onBackPressed() {
        if (!mConfirmExit) {
            mConfirmExit = true;
            SuperToastUtils.showShort(R.string.app_exit_warning);
            // The Handler is bound to the thread of this call, the main thread here, and clears
            // the flag after 2000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mConfirmExit = false;
                }
            }, 2000);
        } else {
            // A second press inside the 2000 ms window.
            ActivityUtils.appExit(this);
        }
    }

    private void cityChangeConfirmDialog(final City newCity) {

        // Confirm stores the located city as current and relabels the button; cancel keeps the
        // stored city.
        DialogUtils.showdialog(this, DialogUtils.WARNING_TYPE, "城市切换", "你当前的位置位于" + newCity.getName() + "，要切换到当前城市吗？", "确定", "取消", true, new DialogUtils.dialogCallBack() {
            @Override
            public Void ConfirmClick() {

                City.setCurrentCity(newCity);
                mSelectCity.setText(newCity.getName());

                return null;
            }

            @Override
            public Void CancelClick() {
                return null;
            }
        });


    }


    /**
     * An inner class, so getItem fills the activity's cached fragment fields.
     */
    public class SlidingTabAdapter extends FragmentStatePagerAdapter {

        /**
         * Titles and icons share the tab order; getCount is the title array's length, 4.
         */
        private final int[] mTitle = {R.string.home_tab_home, R.string.home_tab_topic, R.string.home_tab_shopping_cart, R.string.home_tab_me};
        private final int[] mIcon = {R.drawable.ic_home_home, R.drawable.ic_home_topic, R.drawable.ic_home_shopping_cart, R.drawable.ic_home_me};

        private Context mContext;

        public SlidingTabAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mContext.getString(mTitle[position]);
        }

        public int getPageIconResId(int position) {
            return mIcon[position];
        }

        /**
         * Returns the cached fragment when one exists, so asking twice for a position gives the
         * same instance; positions outside 0 to 3 get an empty Fragment.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case TAB_HOME:
                    if (homeFragment == null) {
                        homeFragment = _HomeFragment.newInstance();
                    }
                    fragment = homeFragment;
                    break;
                case TAB_TOPIC:
                    if (topicFragment == null) {
                        topicFragment = _TopicFragment.newInstance();
                    }
                    fragment = topicFragment;
                    break;
                case TAB_SHOPPING_CART:
                    if (shoppingCartFragment == null) {
                        shoppingCartFragment = _ShoppingCartFragment.newInstance();
                    }
                    fragment = shoppingCartFragment;
                    break;
                case TAB_ME:
                    if (meFragment == null) {
                        meFragment = _MeFragment.newInstance();
                    }
                    fragment = meFragment;
                    break;
                default:
                    fragment = new Fragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mTitle.length;
        }

        public void setItem(int position) {
            // Creates and caches the fragment for a position without adding it to the pager.
            getItem(position);
        }
    }

    /**
     * -------------------------------------------权限请求---------------------------------------
     **/
    private PermissionUrils.HandlerPermissionsCallback permissionsCallback;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUrils.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionsCallback);
    }

    /**
     * When requestPermissions returns true, onSuccess runs at once. Otherwise the callback is kept
     * in permissionsCallback and receives the outcome through onRequestPermissionsResult. That
     * field stays null until this method is called, including when the onCreate request returns.
     */
    public void permission(String[] permissions, PermissionUrils.HandlerPermissionsCallback permissionsCallback) {
        boolean granted = PermissionUrils.requestPermissions(this, permissions);
        this.permissionsCallback = permissionsCallback;
        if (granted) {
            if (permissionsCallback != null) {
                permissionsCallback.onSuccess(permissions);
            }
        }

    }
}
