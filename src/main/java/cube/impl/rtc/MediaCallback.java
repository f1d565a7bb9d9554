/*
 * Receives the remote video's frame rate, size and bitrate, plus frame-rate warnings and recovery,
 * each reported against a target.
 */
package cube.impl.rtc;

/**
 * Frame-rate reports from the RTC worker.
 */
public interface MediaCallback {

    public void onRemoteVideoFPS(int fps, int width, int height, int bitrate);

    public void onFrameRateWarning(int worstFPS, int targetFPS, int currentFPS);

    public void onFrameRateRecovering(int recoveringFPS, int targetFPS, int currentFPS);
}
