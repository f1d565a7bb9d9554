/*
 * Callbacks a media service raises: local video opened or closed, quality updates, the remote
 * video frame size, and frame-rate drop and recovery, each tied to a pipeline and a device type.
 */
package cube.service.media;

public interface MediaListener {

    public void onVideoOpen();

    public void onVideoClose();

    public void onMediaQuality(MediaQuality quality);

    public void onRemoteVideoFPS(MediaService mediaService, int pipeline, int deviceType, int frameWidth, int frameHeight);

    public void onFrameRateWarning(MediaService mediaService, int pipeline, int deviceType, int fps);

    public void onFrameRateRecovering(MediaService mediaService, int pipeline, int deviceType, int fps);
}
