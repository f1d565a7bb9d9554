// Plain stand-in for the Umeng sign-in/share SDK (not served by a registry): the WeChat callback
// screen. Sign-in and sharing are not rebuilt, so there is never a callback to take: it closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
