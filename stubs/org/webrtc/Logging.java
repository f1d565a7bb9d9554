// Plain stand-in for the old custom org.webrtc Android API, written for this project (no media is made).
package org.webrtc;

import android.util.Log;

public class Logging {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
