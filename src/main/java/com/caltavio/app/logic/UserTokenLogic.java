/*
 * Decides whether a server error code means the login session is no longer valid. The code is
 * turned into an ApiError; the listed token and request errors count as expired. When asked to
 * jump, it also clears stored user config, posts UserLogoutEvent and opens LoginActivity.
 */
package com.caltavio.app.logic;

import android.app.Activity;

import com.caltavio.app.AppConfig;
import com.caltavio.app.event.UserLogoutEvent;
import com.caltavio.app.model.ApiError;
import com.caltavio.app.ui.LoginActivity;
import com.caltavio.app.util.ActivityUtils;

import de.greenrobot.event.EventBus;

public class UserTokenLogic {
    /**
     * 检查是否过期，过期的话，跳转到登录页面
     *
     * @param code       error code
     * @param isJumpPage 是否跳到登录页面
     * @return 过期返回真
     */
    public static boolean checkIsTokenExpired(Activity activity, int code, boolean isJumpPage) {
        ApiError apiError = ApiError.valueOf(code);
        switch (apiError) {
            case TOKEN_EXPIRE_FAIL:
            case TOKEN_UPDATE_NEED_PARAM:
            case TOKEN_UPDATE_USERNAME_FAIL:
            case TOKEN_UPDATE_PASSWORD_FAIL:
            case TOKEN_UPDATE_AUTH_FAIL:
            case ILLEGAL_REQUEST:
            case ILLEGAL_TOKEN:
            case TOKEN_AUTH_FAIL:
            case TOKEN_NOT_EXIST:
                // With isJumpPage false, true is still returned but nothing is cleared or opened,
                // so the caller must handle the expired session itself.
                if (isJumpPage) {
                    AppConfig.clearUserConfig();
                    EventBus.getDefault().post(new UserLogoutEvent());
                    ActivityUtils.startActivity(activity, LoginActivity.class);
                }
                return true;
            default:
                return false;
        }
    }
}
