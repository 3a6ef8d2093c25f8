/*
 * Downloads share texts from the server and stores each one locally, then picks one stored entry
 * at random for a given type. The random pick reads only the local table, so it finds nothing
 * until a successful download has saved entries.
 */
package com.caltavio.app.logic;

import com.activeandroid.query.Select;
import com.caltavio.app.AppConfig;
import com.caltavio.app.api.ApiClient;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.ShareContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShareContentLogic {
    /**
     * 获取手机分享的内容，并保存到本地
     */
    public static Result<ArrayList<ShareContent>> mobileContentGetMobileContent() {
        Result<ArrayList<ShareContent>> result = ApiClient.getApi().mobileContentGetMobileContent(AppConfig.getAppId(), AppConfig.getDeviceId());
        // Entries are saved only on success, but the result is returned either way so the caller
        // can read its code and message.
        if (result.isSuccess()) {
            for (ShareContent content : result.getBody()) {
                content.save();
            }
        }
        return result;
    }

    /**
     * 根据分享的类型，随机获取一个分享内容
     */
    public static ShareContent findShareContentByType(int type) {
        List<ShareContent> contents = new Select().from(ShareContent.class).and("type = ?", type).execute();
        ShareContent content = null;
        if (contents != null && contents.size() > 0) {
            Random random = new Random();
            // nextInt(n) yields 0 to n-1, so three matching rows give index 0, 1 or 2; with no
            // rows the method returns null.
            int rand = random.nextInt(contents.size());
            content = contents.get(rand < contents.size() ? rand : contents.size() - 1);
        }
        return content;
    }
}
