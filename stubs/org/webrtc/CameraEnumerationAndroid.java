// Plain stand-in for the old custom org.webrtc Android API, written for this project (no media is made).
package org.webrtc;

public class CameraEnumerationAndroid {

    /** No camera is reachable through this stand-in. */
    public static int getDeviceCount() {
        return 0;
    }
}
