/*
 * Observer for video rendering: frame-rate warnings and recovery with rendered and unrendered
 * counts, video open and close, and remote size and FPS.
 */
package cube.service.media;

public interface MediaProbe {

    void onFrameRateWarning(MediaService service, int rendered, int unrendered, int fps);

    void onFrameRateRecovering(MediaService worker, int rendered, int unrendered, int fps);

    void onVideoOpen();

    void onVideoClose();

    void onRemoteVideoFPS(MediaService worker, int socketId, int videoWidth, int videoHeight, int fps);
}
