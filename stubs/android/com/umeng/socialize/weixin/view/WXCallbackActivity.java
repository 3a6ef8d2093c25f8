// Stand-in for Umeng social share/login (not served by any registry): the WeChat callback screen,
// a plain Activity since no WeChat client calls back here.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
