/*
 * Inherits all behaviour from the library's WXCallbackActivity, adding nothing of its own.
 */
package com.caltavio.app.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
