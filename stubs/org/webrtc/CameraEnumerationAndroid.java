// Plain stand-in for the old custom org.webrtc Android API, written for this project (no media is made).
package org.webrtc;

public class CameraEnumerationAndroid {

    /** The cameras the device reports; none of them is opened through this stand-in. */
    public static int getDeviceCount() {
        return android.hardware.Camera.getNumberOfCameras();
    }
}
