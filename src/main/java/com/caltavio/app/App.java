package com.caltavio.app;

import android.app.Application;

import cn.blankapp.util.PreferenceUtils;
import cn.jpush.android.api.JPushInterface;

import com.activeandroid.ActiveAndroid;
import com.caltavio.app.logic.ShareContentLogic;
import com.caltavio.app.model.City;
import com.caltavio.app.model.HgsRegion;
import com.caltavio.app.util.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.PlatformConfig;

/**
 * Sets up what the static helpers and the screens need before any screen runs: AppConfig's and
 * the framework's context, the local database with the shipped region table, the image loader,
 * push and share, a current city, and the share templates from the server.
 */
public class App extends Application {

    /** The city that is current until the user or the location picks another (北京). */
    private static final int DEFAULT_CITY_ID = 4035;

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.init(this);
        PreferenceUtils.init(this);
        ActiveAndroid.initialize(this);
        HgsRegion.loadIfEmpty(this);
        if (City.getCurrentCity() == null) {
            City.setCurrentCity(new City(HgsRegion.getRegionById(DEFAULT_CITY_ID)));
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        JPushInterface.init(this);
        PlatformConfig.setWeixin(Constants.WX_APPID, Constants.WX_APPSECRET);
        PlatformConfig.setQQZone(Constants.QQ_APPID, Constants.QQ_APPKEY);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ShareContentLogic.mobileContentGetMobileContent();
                } catch (Exception e) {
                    // The templates are asked for again at the next start.
                }
            }
        }).start();
    }
}
