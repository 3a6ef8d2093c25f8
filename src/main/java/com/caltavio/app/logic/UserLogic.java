/*
 * Handles the account session: password, verification-code and third-party login, sign-up, logout,
 * profile and password changes, password reset and the user-center counters, all through
 * ApiClient's Retrofit calls. Logged-in state lives in the static holders User.getCurrentUser and
 * UserToken.getCurrentUserToken. The login paths that go through UpdateTokenCallback (password,
 * verification code and social login) first save credentials and the Set-Cookie header, then fetch
 * the user base record, and only after that set the current token and user and post
 * UserLoginEvent. Authenticated requests are signed with a TokenEncrypt built from the current
 * token. Results go to per-operation callback interfaces: "failure" means the server answered but
 * isSuccess was false, and "error" carries the transport-level RetrofitError or message.
 */
package com.caltavio.app.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.caltavio.app.AppConfig;
import com.caltavio.app.api.ApiClient;
import com.caltavio.app.event.UserLoginEvent;
import com.caltavio.app.event.UserLogoutEvent;
import com.caltavio.app.event.UserProfileChangedEvent;
import com.caltavio.app.model.CenterStates;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.TokenEncrypt;
import com.caltavio.app.model.User;
import com.caltavio.app.model.UserProfile;
import com.caltavio.app.model.UserToken;
import com.caltavio.app.ui.LoginActivity;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.TextUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import rx.Observable;

/**
 * 用户登录注册流程逻辑
 */
public class UserLogic {
    public static final String TAG = UserLogic.class.getSimpleName();
    /**
     * Static, so every constructor call overwrites it for all users of the class; only
     * onActivityResult reads it, so a UserLogic must have been constructed before that method is
     * used.
     */
    private static Context context;

    /**
     * The instance holds no state of its own; constructing one only sets the shared static
     * context.
     */
    public UserLogic(Context ctx) {
        context = ctx;
    }

    /**
     * 检查用户是否已登录(同步执行,无结果回调)，并设置未登录跳转页面和requestCode
     *
     * @param isGoToLoginPage 未登录是否自动跳转登录页
     * @return 已登录返回真
     */
    public static boolean checkIsLogged(Activity context, boolean isGoToLoginPage, int requestCode) {
        boolean result = true;
        // Login is judged only by the cached User being non-null; the stored token is not
        // consulted, so a token without a user counts as logged out.
        if (User.getCurrentUser() == null) {
            if (isGoToLoginPage) {
                // The login page is opened with empty extras and the caller's request code, so the
                // caller can match the result in its own onActivityResult.
                ActivityUtils.startActivity(context, LoginActivity.class, new HashMap<>(), requestCode);
            }
            result = false;
        }
        return result;
    }

    /**
     * 检查用户是否已登录(同步执行,无结果回调)
     *
     * @param isGoToLoginPage 未登录是否自动跳转登录页
     * @return 已登录返回真
     */
    public static boolean checkIsLogged(Activity context, boolean isGoToLoginPage) {
        return checkIsLogged(context, isGoToLoginPage, -1);
    }

    /**
     * 用本地保存的token在后台延长有效期并刷新用户信息
     *
     * @param loginCallback 返回信息，可为空
     */
    public static void updateTokenInBackground(final LoginCallback loginCallback) {
        // With no stored token nothing is sent and the callback is never invoked, so callers must
        // not wait on it in that case.
        final UserToken currentToken = UserToken.getCurrentUserToken();
        if (currentToken != null) {
            // One TokenEncrypt is built and reused for both requests, so the lifetime extension
            // and the user fetch carry identical signing values.
            final TokenEncrypt tokenEncrypt = new TokenEncrypt(currentToken);
            ApiClient.getApi().updateTokenLife(currentToken.getUid(), tokenEncrypt.getApp_id(), tokenEncrypt.getDevice_id(),
                    tokenEncrypt.getToken(), tokenEncrypt.getTs(), tokenEncrypt.getV(), tokenEncrypt.getSign(), new Callback<Result>() {
                        @Override
                        public void success(Result result, Response response) {
                            if (result.isSuccess()) {
                                // The user base record is fetched only after the server has
                                // accepted the lifetime extension.
                                ApiClient.getApi().usersGetUserBase(currentToken.getUid(), tokenEncrypt.getApp_id(), tokenEncrypt.getDevice_id(),
                                        tokenEncrypt.getToken(), tokenEncrypt.getTs(), tokenEncrypt.getV(), tokenEncrypt.getSign(),
                                        new Callback<Result<User>>() {
                                            @Override
                                            public void success(Result<User> resultUser, Response response) {
                                                if (resultUser.isSuccess()) {
                                                    // Token and user are set together only after both
                                                    // calls succeed; the event is posted before the
                                                    // callback runs, so subscribers see the new user
                                                    // first.
                                                    UserToken.setCurrentUserToken(currentToken);
                                                    User.setCurrentUser(resultUser.getBody());
                                                    EventBus.getDefault().post(new UserLoginEvent());
                                                    if (loginCallback != null)
                                                        loginCallback.onLoginSuccess(resultUser.getBody());
                                                } else {
                                                    if (loginCallback != null)
                                                        loginCallback.onLoginFailure(resultUser.getCode(), resultUser.getMsg());
                                                }
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                if (loginCallback != null)
                                                    loginCallback.onLoginError(error.getMessage());
                                            }
                                        });
                            } else {
                                if (loginCallback != null)
                                    loginCallback.onLoginFailure(result.getCode(), result.getMsg());
                                // A refused token clears the saved password but keeps the saved
                                // username; transport failures below leave both untouched.
                                AppConfig.setPassword(null);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (loginCallback != null)
                                loginCallback.onLoginError(error.getMessage());
                        }
                    });
        }
    }

    /**
     * Shared handler for every call that returns a fresh UserToken: password login,
     * verification-code login and social login. Null or empty mobile and password mean "do not
     * touch the saved value".
     */
    public static class UpdateTokenCallback implements Callback<Result<UserToken>> {
        private LoginCallback loginCallback;
        private String mobile;
        private String password;
        private String code;

        public UpdateTokenCallback(String mobile, String password, String code, LoginCallback loginCallback) {
            this.mobile = mobile;
            this.password = password;
            this.code = code;
            this.loginCallback = loginCallback;
        }

        @Override
        public void success(final Result<UserToken> resultUserToken, Response response) {
            if (resultUserToken.isSuccess()) {
                // Only non-empty values overwrite AppConfig, so verification-code login (null
                // password) keeps any previously saved password, and social login (both null)
                // changes neither.
                if (!TextUtils.isEmpty(mobile)) {
                    AppConfig.setUsername(mobile);
                }
                if (!TextUtils.isEmpty(password)) {
                    AppConfig.setPassword(password);
                }
                // Header names are compared case-sensitively with equals, so only a header named
                // exactly "Set-Cookie" is kept; entries with a null name are skipped and each
                // match is passed to ApiClient.setCookie in order.
                List<Header> headers = response.getHeaders();
                for (Header h : headers) {
                    if (h == null || h.getName() == null)
                        continue;
                    if (h.getName().equals("Set-Cookie")) {
                        ApiClient.setCookie(h.getValue());
                    }
                }

                // The new token signs the user fetch but becomes current only when that fetch
                // succeeds; if it fails, the earlier session stays, while credentials and cookie
                // have already been saved.
                UserToken userToken = resultUserToken.getBody();
                final TokenEncrypt tokenEncrypt = new TokenEncrypt(userToken);
                ApiClient.getApi().usersGetUserBase(userToken.getUid(), tokenEncrypt.getApp_id(), tokenEncrypt.getDevice_id(), tokenEncrypt.getToken(),
                        tokenEncrypt.getTs(), tokenEncrypt.getV(), tokenEncrypt.getSign(),
                        new Callback<Result<User>>() {
                            @Override
                            public void success(Result<User> resultUser, Response response) {
                                if (resultUser.isSuccess()) {
                                    UserToken.setCurrentUserToken(userToken);
                                    User.setCurrentUser(resultUser.getBody());
                                    EventBus.getDefault().post(
                                            new UserLoginEvent());

                                    if (loginCallback != null)
                                        loginCallback.onLoginSuccess(resultUser.getBody());


                                } else {
                                    if (loginCallback != null)
                                        loginCallback.onLoginFailure(resultUser.getCode(), resultUser.getMsg());
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (loginCallback != null)
                                    loginCallback.onLoginError(error.getMessage());
                            }
                        });
            } else {
                // A refused login reports the server's code and message, then clears the saved
                // password so a stale one is not kept.
                if (loginCallback != null)
                    loginCallback.onLoginFailure(resultUserToken.getCode(), resultUserToken.getMsg());
                AppConfig.setPassword(null);

            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (loginCallback != null)
                loginCallback.onLoginError(error.getMessage());
        }
    }

    /**
     * 登录
     *
     * @param mobile          手机号或用户名
     * @param plainPassword   密码
     * @param loginCallback   返回信息
     */
    public static void login(final String mobile, String plainPassword, final LoginCallback loginCallback) {
        // The password is hashed before it is sent and before UpdateTokenCallback stores it, so
        // AppConfig holds the MD5 hash rather than the typed text.
        final String password = TextUtils.md5(plainPassword);
        Log.e(TAG, "mobile>>" + mobile + "md5Password>>" + "appId>>>" + AppConfig.getAppId() + ">>" + "deviceId" + AppConfig.getDeviceId());
        // The code argument is null because this path authenticates by password.
        Callback<Result<UserToken>> callback = new UpdateTokenCallback(mobile, password, null, loginCallback);
        ApiClient.getApi().usersUpdateToken(mobile, password, AppConfig.getAppId(), AppConfig.getDeviceId(), callback);
    }

    /**
     * 注册：手机号即用户名，check = md5(strrev(用户名) + md5(密码))
     *
     * @param mobile        手机号
     * @param nickName      昵称
     * @param plainPassword 密码
     * @param callback      返回信息
     */
    public static void signUp(String mobile, String nickName, String plainPassword, final SignUpCallback callback) {
        // The MD5 of the password is reused inside the check value, so check is derived from the
        // hash, not the plain text.
        String password = TextUtils.md5(plainPassword);
        String check = TextUtils.md5(TextUtils.strrev(mobile) + password);
        // The mobile number is sent in two argument positions as both phone and username; sign-up
        // only reports the created User and does not set the current token or user, so a separate
        // login is still needed.
        ApiClient.getApi().usersUserReg(null, mobile, password, check, "1504081", mobile, null, null,
                AppConfig.getAppMetaData("UMENG_CHANNEL"), null, nickName, AppConfig.getAppId(), AppConfig.getDeviceId(),
                new Callback<Result<User>>() {
                    @Override
                    public void success(Result<User> result, Response response) {
                        if (result.isSuccess()) {
                            callback.onSignUpSuccess(result.getBody());
                        } else {
                            callback.onSignUpFailure(result.getCode(), result.getMsg());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onSignUpError(error);
                    }
                });
    }

    /**
     * 判断微信客户端是否安装
     * 
     * @param context 上下文
     * @return true：安装|false:未安装
     */
    public static boolean wxIsClientInstalled(Context context) {
        UMShareAPI mShareAPI = UMShareAPI.get(context);
        // The context is cast to Activity, so passing a non-Activity context throws
        // ClassCastException.
        return mShareAPI.isInstall((Activity)context, SHARE_MEDIA.WEIXIN);
    }
    
    /**
     * 登录
     *
     * @param context         上下文
     * @param platform        分享媒体
     * @param callback        返回信息
     */
    private static void loginBySocial(final Context context, final  SHARE_MEDIA platform, final LoginCallback callback) {
        //清除缓存
        SharedPreferences sp_token = context.getSharedPreferences("umeng_socialize_refresh_token", Context.MODE_PRIVATE);
        if (sp_token != null) {
            sp_token.edit().clear().apply();
        }
        SharedPreferences sp_token_expires = context.getSharedPreferences("umeng_socialize_refresh_token_expires", Context.MODE_PRIVATE);
        if (sp_token_expires != null) {
            sp_token_expires.edit().clear().apply();

        }
        // All-null fields mean a successful social login leaves the saved username and password
        // unchanged.
        final UpdateTokenCallback updateTokenCallback = new UpdateTokenCallback(null, null, null, callback);

        final UMShareAPI mShareAPI = UMShareAPI.get(context);
        //授权
        mShareAPI.doOauthVerify((Activity) context, platform, new UMAuthListener() {

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, final Map<String, String> authData) {
                // Among the login paths, only social login calls onLoginStart, and only after the
                // platform authorization succeeds.
                callback.onLoginStart();
                //获取信息
                mShareAPI.getPlatformInfo((Activity) context, platform, new UMAuthListener() {
                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> userInfo) {

                        UserProfile userProfile = UserProfile.parse(platform, authData, userInfo);
                        // Without a parsed profile or with an empty access token the flow stops
                        // here with failure code 0.
                        if (userProfile != null && !TextUtils.isEmpty(userProfile.getAccess_token())) {
                            // The key follows the same shape as the sign-up check: md5(strrev(nid)
                            // + md5(access_token)).
                            String key = TextUtils.strrev(userProfile.getNid()) + TextUtils.md5(userProfile.getAccess_token());
                            key = TextUtils.md5(key);
                            cn.blankapp.util.Log.json(userProfile);
                            //登录
                            ApiClient.getApi().tpLogin(userProfile.getNid(), userProfile.getNickname(), userProfile.getAvatar(), userProfile.getSex(),
                                    userProfile.getAccess_token(), userProfile.getExpire(), AppConfig.getAppId(), AppConfig.getDeviceId(),
                                    key, "1504081", AppConfig.getAppMetaData("UMENG_CHANNEL"), updateTokenCallback);
                        } else {
                            callback.onLoginFailure(0, "未知错误");
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                       // Errors while fetching platform info are reported as a failure with code
                       // -1, unlike authorization errors, which go to onLoginError.
                       callback.onLoginFailure(-1, "授权失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        callback.onLoginFailure(-1, "授权已取消");
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                callback.onLoginError(throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                // Cancelling either step gives the same code -1 and message.
                callback.onLoginFailure(-1, "授权已取消");
            }
        });

    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results to UMShareAPI, which handles results of the authorization
        // started in loginBySocial; it uses the static context set by the constructor.
        UMShareAPI mShareAPI = UMShareAPI.get(context);
        mShareAPI.onActivityResult(requestCode, resultCode, data);

    }
    
    /**
     * 微博登录
     *
     * @param context context
     * @param callback        返回信息
     */
    public static void loginByWeibo(final Context context, final LoginCallback callback) {
        // The context must be an Activity, because loginBySocial casts it for the Umeng calls.
        loginBySocial(context, SHARE_MEDIA.SINA, callback);
    }

    /**
     * 微信登录
     *
     * @param context         上下文
     * @param callback        返回信息
     */
    public static void loginByWeixin(final Context context, final LoginCallback callback) {
        loginBySocial(context, SHARE_MEDIA.WEIXIN, callback);
    }

    /**
     * QQ登录
     *
     * @param context       上下文
     * @param callback      返回信息
     */
    public static void loginByQQ(final Context context, final LoginCallback callback) {
        loginBySocial(context, SHARE_MEDIA.QQ, callback);
    }

    /**
     *  获取手机验证码
     * @param mobile
     * @param callback
     */
    public static void getVerifyCode(final String mobile,  final GetVerifyCallback callback) {
        // Requesting a login code goes through usersUserMobileLogin; the whole Result is passed to
        // the success callback rather than only its body.
        ApiClient.getApi().usersUserMobileLogin(mobile, AppConfig.getAppId(),
                AppConfig.getDeviceId(), AppConfig.getAppMetaData("UMENG_CHANNEL"), new Callback<Result>() {
                    @Override
                    public void success(Result result, Response response) {
                        if(result.isSuccess()){
                            callback.onGetVerifySuccess(result);
                        }else{
                            callback.onGetVerifyFailure(result.getCode(), result.getMsg());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        callback.onGetVerifyError(error);

                    }
                });

    }
    /**
     * 手机号验证码登录
     * @param mobile
     * @param verifyCode
     * @param callback
     */
    public static void loginByVerifyCode(final String mobile, final String verifyCode, final LoginCallback callback) {
        // On success the mobile number is saved as username while any saved password is kept,
        // because the password argument is null.
        final UpdateTokenCallback updateTokenCallback = new UpdateTokenCallback(mobile, null, verifyCode, callback);
        ApiClient.getApi().usersUserMobileCheck(mobile, verifyCode, AppConfig.getAppId(), AppConfig.getDeviceId(), updateTokenCallback);
    }

    /**
     * 退出登录
     *
     * @param callback 返回信息
     */
    public static void logout(final LogoutCallback callback) {
        // uid stays 0 when there is no stored token, and 0 is the marker for "not logged in"
        // below.
        int uid = 0;
        User currentUser = User.getCurrentUser();//user base
        UserToken currentToken = UserToken.getCurrentUserToken();//user token
        //本地缓存
        if (currentUser != null) {
            // Local state is cleared before any request, so the app is logged out locally whatever
            // the server answers; with a user but no token, the user is cleared yet
            // onLogoutFailure is still reported.
            User.setCurrentUser(null);
        }
        if (currentToken != null) {
            uid = currentToken.getUid();
            UserToken.setCurrentUserToken(null);
        }
        if(uid == 0){
            callback.onLogoutFailure(-1, "用户未登录");
        }else{
            // currentToken still refers to the old token after the holder was cleared, so the
            // logout request can be signed.
            TokenEncrypt tokenEncrypt = new TokenEncrypt(currentToken);
            // Both handlers are empty, so the server's answer is ignored.
            ApiClient.getApi().usersUserLogout(uid, tokenEncrypt.getApp_id(), tokenEncrypt.getDevice_id(),
                    tokenEncrypt.getToken(), tokenEncrypt.getTs(), tokenEncrypt.getV(), tokenEncrypt.getSign(), new Callback<Result>() {
                        @Override
                        public void success(Result result, Response response) {
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
            // Success is reported right away, before the server replies, followed by clearing
            // stored config and posting UserLogoutEvent.
            callback.onLogoutSuccess();
            AppConfig.clearUserConfig();
            EventBus.getDefault().post(new UserLogoutEvent());//发送退出事件
        }


    }

    /**
     * 修改个人信息
     *
     * @param nickName        昵称
     * @param mobile          手机号
     * @param verifyCode      新手机号收到的验证码，手机号不变时为null
     * @param email           邮箱
     * @param avatar          头像
     * @param birthday        生日
     * @param sex             性别
     * @param modifyCallback  返回信息
     */
    public static void modifyProfile(String nickName, String mobile, String verifyCode, String email, File avatar, String birthday, int sex, final ModifyProfileCallback modifyCallback) {
        UserToken currentToken = UserToken.getCurrentUserToken();
        if(currentToken == null){
            modifyCallback.onModifyProfileFailure(-1, "用户未登录");
        }else{
            final int uid = currentToken.getUid();
            TypedFile typeFile = null;
            // A file is attached only if the path is an existing regular file; otherwise null is
            // sent in the avatar slot.
            if (avatar != null && avatar.isFile() && avatar.exists()) {
                typeFile = new TypedFile("application/octet-stream", avatar);
            }
            final TokenEncrypt tokenEncrypt = new TokenEncrypt(currentToken);
            ApiClient.getApi().usersUserModifyBaseInfo(uid, nickName, mobile, verifyCode, email, typeFile, birthday, sex, tokenEncrypt.getApp_id(), tokenEncrypt.getDevice_id(),
                    tokenEncrypt.getToken(), tokenEncrypt.getTs(),
                    tokenEncrypt.getV(), tokenEncrypt.getSign(), new Callback<Result>() {
                        @Override
                        public void success(Result result, Response response) {
                            if (result.isSuccess()) {
                                // After the change is accepted, the user record is fetched again
                                // with the same signing values so the cached User reflects it; if
                                // this fetch fails the change stays on the server but failure or
                                // error is reported.
                                ApiClient.getApi().usersGetUserBase(uid, tokenEncrypt.getApp_id(), tokenEncrypt.getDevice_id(),
                                        tokenEncrypt.getToken(), tokenEncrypt.getTs(),
                                        tokenEncrypt.getV(), tokenEncrypt.getSign(), new Callback<Result<User>>(){

                                            @Override
                                            public void success(Result<User> userBaseResult, Response response) {
                                                if(userBaseResult.isSuccess()){
                                                    User.setCurrentUser(userBaseResult.getBody());
                                                    // The event is posted before the callback, matching
                                                    // the order used by the login paths.
                                                    EventBus.getDefault().post(new UserProfileChangedEvent());
                                                    modifyCallback.onModifyProfileSuccess();
                                                }else{
                                                    modifyCallback.onModifyProfileFailure(userBaseResult.getCode(), userBaseResult.getMsg());
                                                }
                                            }

                                            @Override
                                            public void failure(RetrofitError retrofitError) {
                                                modifyCallback.onModifyProfileError(retrofitError);
                                            }
                                        });

                            } else {
                                modifyCallback.onModifyProfileFailure(result.getCode(), result.getMsg());
                            }
                        }

                        @Override
                        public void failure(final RetrofitError error) {
                            modifyCallback.onModifyProfileError(error);
                        }
                    });
        }
    }

    /**
     * 修改密码
     *
     * @param oldPassword    旧密码
     * @param newPassword    新密码
     * @param callback       返回信息
     */
    public static void modifyPassword(String oldPassword, final String newPassword, final ModifyPasswordCallback callback) {
        UserToken currentToken = UserToken.getCurrentUserToken();
        if(currentToken == null){
            callback.onModifyPasswordFailure(-1, "用户未登录");
        }else{
            int uid = currentToken.getUid();
            // Both passwords are hashed with MD5, the same form in which login sends and stores
            // them.
            String oldPasswordMd5 = TextUtils.md5(oldPassword);
            final String newPasswordMd5 = TextUtils.md5(newPassword);
            final TokenEncrypt tokenEncrypt = new TokenEncrypt(currentToken);
            ApiClient.getApi().usersModifyPassword(uid, oldPasswordMd5, newPasswordMd5, tokenEncrypt.getApp_id(), tokenEncrypt.getDevice_id(),
                    tokenEncrypt.getToken(), tokenEncrypt.getTs(), tokenEncrypt.getV(), tokenEncrypt.getSign(), new Callback<Result>() {
                        @Override
                        public void success(Result result, Response response) {
                            if (result.isSuccess()) {
                                // The saved credential is updated to the new hash only after the
                                // server accepts the change.
                                AppConfig.setPassword(newPasswordMd5);
                                callback.onModifyPasswordSuccess();
                            } else {
                                callback.onModifyPasswordFailure(result.getCode(), result.getMsg());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            callback.onModifyPasswordError(error);
                        }
                    });
        }

    }

    /**
     * 获取重置密码验证码
     * @param mobile
     * @param getVerifyCallback
     */
    public static void getForgetPasswordVerifyCode(final String mobile, final GetVerifyCallback getVerifyCallback) {
        // No token is needed; only the mobile number is sent to request a reset code.
        ApiClient.getApi().UserPasswordForgettedCheckCode(mobile, new Callback<Result<String>>() {
            @Override
            public void success(Result<String> result, Response response) {

                if (result.isSuccess()) {
                    getVerifyCallback.onGetVerifySuccess(result);
                } else {
                    getVerifyCallback.onGetVerifyFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                getVerifyCallback.onGetVerifyError(error);
            }

        });
    }

    /**
     * 重置密码
     * @param mobile
     * @param verifyCode
     * @param password
     * @param repeatPassword
     * @param getForgetPasswordCallback
     */
    public static void getForgetPassword(final String mobile, final String verifyCode, final String password, final String repeatPassword, final GetForgetPasswordCallback getForgetPasswordCallback) {
        // Both entries are hashed separately and sent as-is; whether they match is not checked
        // here.
        final String passwordMd5 = TextUtils.md5(password);
        final String repeatPasswordMd5 = TextUtils.md5(repeatPassword);
        ApiClient.getApi().UserPasswordForgetted(mobile,verifyCode, passwordMd5, repeatPasswordMd5, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    getForgetPasswordCallback.onGetForgetPasswordSuccess(result);
                } else {
                    getForgetPasswordCallback.onGetForgetPasswordFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                getForgetPasswordCallback.onGetForgetPasswordError(error);
            }

        });
    }

    /**
     * 获取当前用户状态数
     * 
     * @return Observable<Result<CenterStates>> 用户状态
     */
    public static Observable<Result<CenterStates>> updateUserCenterStates() {
        // Returns null when no token is stored, so callers must check for null before subscribing.
        Observable<Result<CenterStates>> observable = null;
        UserToken currentToken = UserToken.getCurrentUserToken();
        if (currentToken != null) {
            final int uid = currentToken.getUid();
            final TokenEncrypt tokenEncrypt = new TokenEncrypt(currentToken);
            observable = ApiClient.getApi().UpdateUserCenterStates(uid, tokenEncrypt.getApp_id(), tokenEncrypt.getDevice_id(),
                    tokenEncrypt.getToken(), tokenEncrypt.getTs(), tokenEncrypt.getV(), tokenEncrypt.getSign());
        }

        return observable;
    }

    /**
     * onLoginFailure carries a server code and message (or -1 and 0 for the social-login cases
     * above); onLoginError carries only a transport or SDK message.
     */
    public interface LoginCallback {
        void onLoginStart();

        void onLoginSuccess(User user);

        void onLoginFailure(int errorCode, String errorDesc);
        
        void onLoginError(String error);
    }

    public interface LogoutCallback {
        void onLogoutSuccess();

        void onLogoutFailure(int errorCode, String errorDesc);
        
        void onLogoutError(Exception ex);
    }

    public interface SignUpCallback {
        void onSignUpSuccess(User user);

        void onSignUpFailure(int errorCode, String errorDesc);
        
        void onSignUpError(Exception ex);
    }

    public interface ModifyPasswordCallback {
        void onModifyPasswordSuccess();

        void onModifyPasswordFailure(int errorCode, String errorDesc);
        
        void onModifyPasswordError(Exception ex);
    }

    public interface ModifyProfileCallback {
        void onModifyProfileSuccess();

        void onModifyProfileFailure(int errorCode, String errorDesc);
        
        void onModifyProfileError(Exception ex);
    }

    /**
     * Success receives the whole Result, not just the code value.
     */
    public interface GetVerifyCallback {
        void onGetVerifySuccess(Result<String> verifyCode);

        void onGetVerifyFailure(int errorCode, String errorDesc);
        
        void onGetVerifyError(Exception ex);

    }
    public interface GetForgetPasswordCallback{
        void onGetForgetPasswordSuccess(Result getForgetPasswordCode);

        void onGetForgetPasswordFailure(int errorCode, String errorDesc);

        void onGetForgetPasswordError(Exception ex);
    }
    
    public interface CenterStatesCallback {
        void onCenterStatesSuccess(CenterStates states);

        void onCenterStatesFailure(int errorCode, String errorDesc);
        
        void onCenterStatesError(Exception ex);
    }
}
