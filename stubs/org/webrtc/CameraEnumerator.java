// Plain stand-in for the old custom org.webrtc Android API, written for this project (no media is made).
// Camera access is not part of this stand-in: every enumerator reports no devices.
package org.webrtc;

public interface CameraEnumerator {

    default String[] getDeviceNames() {
        return new String[0];
    }

    default boolean isFrontFacing(String deviceName) {
        return false;
    }

    /** Returns null: there is no device of that name. */
    default CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return null;
    }
}
