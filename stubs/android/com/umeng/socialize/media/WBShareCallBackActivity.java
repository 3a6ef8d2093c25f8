// Stand-in for Umeng social share/login (not served by any registry): the Weibo callback screen,
// a plain Activity since no Weibo client calls back here.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
