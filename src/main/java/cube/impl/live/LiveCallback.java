/*
 * Receives a live publishing session's events from preview through stop, errors tagged with a
 * stream type, and bitrate updates.
 */
package cube.impl.live;

/**
 * Events of a live publishing session.
 */
public interface LiveCallback {

    public void onPreviewStarted();

    public void onSessionConfigured();

    public void onSessionError(int error, int streamType, Exception e);

    public void onSessionStarted();

    public void onSessionStopped();

    public void onBitrateUpdate(long bitrate);
}
