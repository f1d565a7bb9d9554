// Plain stand-in for the old custom org.webrtc Android API, written for this project (no media is made).
package org.webrtc;

import android.content.Context;

public class Camera2Enumerator implements CameraEnumerator {

    public Camera2Enumerator(Context context) {
    }
}
