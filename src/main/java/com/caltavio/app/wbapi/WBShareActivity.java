/*
 * Inherits all behaviour from the library's WBShareCallBackActivity, adding nothing of its own.
 */
package com.caltavio.app.wbapi;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
