/*
 * Receives publishing events from the preview through start and stop, bitrate updates, and
 * failures as a CubeError.
 */
package cube.service.live;

import cube.service.CubeError;

/**
 * 直播推流监听器。
 */
public interface LiveListener {

    public void onPreviewStarted();

    public void onStarted();

    public void onStopped();

    public void onBitrateUpdate(long bitrate);

    public void onLiveFailed(CubeError error);
}
