/*
 * Follows one video clip recording from its start through a stop that delivers the file, a
 * failure, or a discard.
 */
package cube.service.media;

import cube.service.CubeError;

import java.io.File;

/**
 * 视频片段录制监听器。
 */
public interface VideoRecordListener {

    public void onVideoRecordStart();

    /**
     * @param file     录制的文件。
     * @param duration 时长，单位秒。
     */
    public void onVideoRecordStop(File file, int duration);

    public void onVideoRecordFailed(CubeError error);

    public void onDiscardVideoRecord();
}
