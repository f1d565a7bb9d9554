/*
 * Empty subclass of the Umeng Weibo share callback activity, inheriting all behavior.
 */
package com.garsavan.app.ui.platforms;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity{
}
