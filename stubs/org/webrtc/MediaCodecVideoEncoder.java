// Plain stand-in for the old custom org.webrtc Android API, written for this project (no media is made).
package org.webrtc;

/** There is no encoder here, hardware or otherwise. */
public class MediaCodecVideoEncoder {

    public static boolean isVp8HwSupported() {
        return false;
    }

    public static boolean isVp9HwSupported() {
        return false;
    }

    public static boolean isH264HwSupported() {
        return false;
    }
}
