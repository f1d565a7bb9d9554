// Plain stand-in for the old custom org.webrtc Android API, written for this project (no media is made).
package org.webrtc;

public class Camera1Enumerator implements CameraEnumerator {

    public Camera1Enumerator(boolean captureToTexture) {
    }
}
