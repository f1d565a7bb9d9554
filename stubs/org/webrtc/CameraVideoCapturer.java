// Plain stand-in for the old custom org.webrtc Android API, written for this project (no media is made).
package org.webrtc;

public interface CameraVideoCapturer {

    interface CameraEventsHandler {
    }

    interface CameraSwitchHandler {
    }

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void onOutputFormatRequest(int width, int height, int framerate);

    void switchCamera(CameraSwitchHandler switchHandler);

    void dispose();
}
