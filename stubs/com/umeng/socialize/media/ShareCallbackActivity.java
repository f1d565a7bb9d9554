// Plain stand-in for the Umeng sign-in/share SDK (not served by a registry): the share callback
// screen. Sign-in and sharing are not rebuilt, so there is never a callback to take: it closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class ShareCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
