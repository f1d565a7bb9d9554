package cube.service.media;

import cube.service.CubeError;

import java.io.File;

/**
 * 语音片段录制监听器。
 */
public interface VoiceRecordListener {

    public void onVoiceRecordStart();

    /**
     * @param file     录制的文件。
     * @param duration 时长，单位秒。
     */
    public void onVoiceRecordStop(File file, int duration);

    public void onVoiceRecordFailed(CubeError error);

    /**
     * @param volume 音量，0 到 100。
     */
    public void onVoiceVolumeChange(int volume);

    public void onDiscardVoiceRecord();
}
