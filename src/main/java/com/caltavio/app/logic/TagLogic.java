/*
 * Fetches the tag list in one synchronous call, passing null, null and 0 as the leading arguments
 * along with the app and device ids.
 */
package com.caltavio.app.logic;

import com.caltavio.app.AppConfig;
import com.caltavio.app.api.ApiClient;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.Tag;

import java.util.ArrayList;

public class TagLogic {
    public static Result<ArrayList<Tag>> getTagList() {
        return ApiClient.getApi().tagsTagList(null, null, 0, AppConfig.getAppId(), AppConfig.getDeviceId());
    }

}
