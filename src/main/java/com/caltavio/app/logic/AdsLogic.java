/*
 * Fetches the home-screen ads in one blocking call, sending the app and device ids without a user
 * token, so it works when signed out.
 */
package com.caltavio.app.logic;

import com.caltavio.app.AppConfig;
import com.caltavio.app.api.ApiClient;
import com.caltavio.app.model.Ads;
import com.caltavio.app.model.Result;

import java.util.ArrayList;

public class AdsLogic {
    /**
     * 获取首页广告. Blocking; ret_type 1 as in the search call.
     */
    public static Result<ArrayList<Ads>> getAdList() {
        int ret_type = 1;
        return ApiClient.getApi().mobAdsAdList(ret_type, AppConfig.getAppId(), AppConfig.getDeviceId());
    }
}
