package com.caltavio.app.logic;

import com.caltavio.app.api.ApiClient;
import com.caltavio.app.model.CampaignsBody;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.UserToken;

/**
 * 我的活动: the campaigns running and those ended.
 */
public class CampaignLogic {

    /**
     * 活动列表 (blocking). The request carries the uid only.
     */
    public static Result<CampaignsBody> getCampaignsList() {
        UserToken userToken = UserToken.getCurrentUserToken();
        int uid = userToken != null ? userToken.getUid() : 0;
        return ApiClient.getApi().getCampaignList(uid);
    }
}
