/*
 * Builds the settings screen, where each row opens a contact dialog, a web page, a cache clean, an
 * upgrade check, the store listing, the share sheet, feedback or logout. onCreate registers the
 * activity as the click listener of every row and fills in the cache size and version labels, and
 * onClick chooses the action by view id. The confirm dialogs are shown through DialogUtils with
 * anonymous callbacks, and only their confirm branch does any work. Logout runs through UserLogic,
 * and its outcome arrives at the three logout callback methods at the end of the class.
 */
package com.caltavio.app.ui;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.caltavio.app.AppConfig;
import com.caltavio.app.R;
import com.caltavio.app.logic.BuglyUpgradeAndCarshOperation;
import com.caltavio.app.logic.HandleErrorsLogic;
import com.caltavio.app.logic.UserLogic;
import com.caltavio.app.ui.base.BaseActivity;
import com.caltavio.app.util.ActivityUtils;
import com.caltavio.app.util.DataCleanManager;
import com.caltavio.app.util.DialogUtils;
import com.caltavio.app.util.SuperToastUtils;
import com.caltavio.app.util.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class SettingsActivity extends BaseActivity implements UserLogic.LogoutCallback, View.OnClickListener {

    /**
     * Each view is bound by the resource id in its annotation, and onClick switches on those same
     * ids, so an id changed here must also change in the switch.
     */
    @ViewById(R.id.phone)
    private LinearLayout mPhone;
    @ViewById(R.id.weixin)
    private LinearLayout mWeixin;
    @ViewById(R.id.delivery_explain)
    private LinearLayout mDeliveryExplain;
    @ViewById(R.id.clean_cache)
    private LinearLayout mCleanCache;
    @ViewById(R.id.version_update)
    private LinearLayout mVersionUpdate;
    @ViewById(R.id.evaluate_application)
    private LinearLayout mEvaluateApp;
    @ViewById(R.id.about_us)
    private LinearLayout mAboutUs;
    @ViewById(R.id.share_application)
    private LinearLayout mShareApp;
    @ViewById(R.id.logout)
    private Button mLogout;
    @ViewById(R.id.feedback)
    private LinearLayout mFeedback;

    /**
     * Both labels are written in onCreate, and the cache label is written again after a successful
     * clean.
     */
    @ViewById(R.id.cache_size)
    private TextView mCacheSize;
    @ViewById(R.id.current_version)
    private TextView mCurrentVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The activity is the one listener for every row, so each new row also needs a case in
        // onClick.
        mWeixin.setOnClickListener(this);
        mPhone.setOnClickListener(this);
        mDeliveryExplain.setOnClickListener(this);
        mCleanCache.setOnClickListener(this);
        mVersionUpdate.setOnClickListener(this);
        mEvaluateApp.setOnClickListener(this);
        mAboutUs.setOnClickListener(this);
        mShareApp.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        mFeedback.setOnClickListener(this);

        // Shows the size summed by getCurrentCacheSize, formatted by DataCleanManager.
        mCacheSize.setText(DataCleanManager.getFormatSize(getCurrentCacheSize()));
        // If the package lookup fails, the trace is printed and the version label keeps whatever
        // text the layout gave it.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mCurrentVersion.setText("当前版本号: " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The logout button is hidden whenever UserLogic reports no logged-in user.
        ViewUtils.setGone(mLogout, !UserLogic.checkIsLogged(this, false));
    }

    /**
     * Sums four directories: external cache, internal cache, the files directory and the image
     * loader's disk cache. The sum is assigned only after all four calls return, so any exception
     * gives 0 rather than a partial total. For example, 2 MB + 1 MB + 0 + 5 MB gives 8 MB, but an
     * exception on the last folder gives 0.
     */
    private long getCurrentCacheSize() {
        long cacheSize = 0;
        try {
            cacheSize = DataCleanManager.getFolderSize(getExternalCacheDir()) + DataCleanManager.getFolderSize(getCacheDir())
                    + DataCleanManager.getFolderSize(getFilesDir())
                    + DataCleanManager.getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    /**
     * Ids with no case fall through and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weixin:
                weixinService();
                break;
            case R.id.phone:
                connectService();
                break;
            case R.id.delivery_explain:
                // The double-brace initializer creates an anonymous HashMap subclass holding the
                // single URL entry passed to BrowserActivity.
                ActivityUtils.startActivity(SettingsActivity.this, BrowserActivity.class, new HashMap<String, Object>() {
                    {
                        put("extra_url", AppConfig.getShippingPolicyUrl());
                    }
                });
                break;
            case R.id.clean_cache:
                cleanCache();
                break;
            case R.id.version_update:
                BuglyUpgradeAndCarshOperation.getInstance().checkUpgrade(this, true, false);
                break;
            case R.id.evaluate_application:
                try {
                    // A market URI built from this package's own name; without an app that handles
                    // it, startActivity throws and a toast is shown instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    SuperToastUtils.showError("你的设备暂不支持评价App!");
                }
                break;
            case R.id.feedback:
                ActivityUtils.startActivity(SettingsActivity.this, FeedbackActivity.class);
                break;
            case R.id.share_application:
                HashMap<String, Object> params = new HashMap<String, Object>();
                // SHARE_TYPE_APP makes ShareToMyFriendActivity fill in the app share text,
                // download link and base image URL, so no product extra is needed.
                params.put("extra_share_type", ShareToMyFriendActivity.SHARE_TYPE_APP);
                // The -1 and the flag are passed through to the helper unchanged; no animation
                // matches the zero-duration transitions the share screen uses.
                ActivityUtils.startActivity(SettingsActivity.this, ShareToMyFriendActivity.class, false, params, -1, Intent.FLAG_ACTIVITY_NO_ANIMATION);
                break;
            case R.id.about_us:
                ActivityUtils.startActivity(SettingsActivity.this, BrowserActivity.class, new HashMap<String, Object>() {
                    {
                        put("extra_url", AppConfig.getAboutUsUrl());
                    }
                });
                break;
            case R.id.logout:
                logoutDialog();
                break;
        }
    }

    /**
     * On confirm, the service ID goes to the clipboard before the messaging app is launched, so
     * the ID is copied even when the launch fails. Any exception during either step ends in the
     * same toast.
     */
    private void weixinService() {
        DialogUtils.showdialog(SettingsActivity.this, DialogUtils.CUSTOM_IMAGE_TYPE,
                "客服微信:demo_service", "点击下方按钮,复制微信号并跳转到微信",
                "复制并打开微信", "取消", true, R.drawable.icn_pay_weixin, new DialogUtils.dialogCallBack() {

                    @Override
                    public Void ConfirmClick() {
                        try {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText("demo_service");
                            Intent intent = new Intent();
                            // An explicit component names the target app's launcher screen, and
                            // NEW_TASK starts it in its own task.
                            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                            intent.setComponent(cmp);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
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

    /**
     * Confirm only starts the logout; the result comes back through onLogoutSuccess,
     * onLogoutFailure or onLogoutError.
     */
    private void logoutDialog() {
        DialogUtils.showdialog(SettingsActivity.this, DialogUtils.WARNING_TYPE, "退出登录",
                "你确定要退出登录?", "确定", "取消", true, new DialogUtils.dialogCallBack() {

                    @Override
                    public Void ConfirmClick() {
                        UserLogic.logout(SettingsActivity.this);
                        return null;
                    }

                    @Override
                    public Void CancelClick() {
                        return null;
                    }
                });
    }

    /**
     * Confirm opens the dialer with a fixed number, and cancel does nothing.
     */
    private void connectService() {
        DialogUtils.showdialog(SettingsActivity.this, DialogUtils.CUSTOM_IMAGE_TYPE, "联系客服",
                "客服工作时间：9:00 -- 21:00 \n是否联系客服？", "是", "否", true, R.drawable.icn_setting_call,
                new DialogUtils.dialogCallBack() {

                    @Override
                    public Void ConfirmClick() {
                        // ACTION_DIAL only fills in the dialer and needs no call permission; the
                        // user still presses call. A device without a dialer gets a toast.
                        Uri uri = Uri.parse("tel:4000000000");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            SuperToastUtils.showError("你的设备暂不支持拨打电话!");
                        }
                        return null;
                    }

                    @Override
                    public Void CancelClick() {
                        return null;
                    }
                });
    }

    /**
     * On confirm, the app's directories are cleaned, then the image loader's disk and memory
     * caches are cleared. The size label is then recomputed, so it shows what remains rather than
     * an assumed zero.
     */
    private void cleanCache() {
        DialogUtils.showdialog(SettingsActivity.this, DialogUtils.CUSTOM_IMAGE_TYPE, "清除缓存",
                "确定要清除缓存?", "是", "否", true, R.drawable.icn_nav_clear,
                new DialogUtils.dialogCallBack() {

                    @Override
                    public Void ConfirmClick() {
                        DataCleanManager.cleanInternalCache(SettingsActivity.this);
                        DataCleanManager.cleanExternalCache(SettingsActivity.this);
                        DataCleanManager.cleanFiles(SettingsActivity.this);
                        ImageLoader.getInstance().clearDiskCache();
                        // The memory cache is not part of the size total, but it is cleared so
                        // that images already in memory are reloaded after the clean.
                        ImageLoader.getInstance().clearMemoryCache();
                        SuperToastUtils.showSuccess("清除成功！");
                        mCacheSize.setText(DataCleanManager.getFormatSize(getCurrentCacheSize()));
                        return null;
                    }

                    @Override
                    public Void CancelClick() {
                        return null;
                    }
                });
    }

    /**
     * Goes back to the home activity with its TAB_ME tab selected.
     */
    @Override
    public void onLogoutSuccess() {
        ActivityUtils.backHomeActivity(HomeActivity.TAB_ME);
    }

    /**
     * Shows the message from the failed logout.
     */
    @Override
    public void onLogoutFailure(int errorCode, String errorMessage) {
        SuperToastUtils.showFailure(errorMessage);
    }

    /**
     * Exceptions go to the shared error handler with this activity as its context.
     */
    @Override
    public void onLogoutError(Exception error) {
        HandleErrorsLogic.def(SettingsActivity.this, error);
    }
}
