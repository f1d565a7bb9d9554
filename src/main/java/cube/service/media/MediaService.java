/*
 * Contract for call media: listener registration, audio, video and speaker toggles, camera
 * switching and quality queries, plus recording of short video and voice clips. Clip recording
 * follows start, then stop or discard; stop returns the finished clip as a message.
 */
package cube.service.media;

import android.view.View;

import cube.service.message.VideoClipMessage;
import cube.service.message.VoiceClipMessage;

public interface MediaService {

    public boolean addMediaListener(MediaListener listener);

    public boolean removeMediaListener(MediaListener listener);

    public void setAudioEnabled(boolean enabled);

    public boolean isAudioEnabled();

    public void setVideoEnabled(boolean enabled);

    public boolean isVideoEnabled();

    /**
     * 开启本地视频。
     */
    @Deprecated
    public void openLocalVideo();

    /**
     * 关闭本地视频。
     */
    @Deprecated
    public void closeLocalVideo();

    /**
     * 是否已经关闭了本地视频。
     *
     * @return
     */
    @Deprecated
    public boolean isLocalVideoClosed();

    /**
     * Switches the camera between front and back cameras.
     */
    public void switchCamera();

    public void setSpeakerEnabled(boolean enabled);

    public boolean isSpeakerEnabled();

    public MediaQuality getMediaQuality();

    /**
     * The meaning of the direction int is defined by the implementation.
     */
    public boolean switchVideoClipCamera(int direction);

    /**
     * The boolean result reports whether recording started; the listener is passed in with this
     * call.
     */
    public boolean startVideoClipRecording(VideoRecordListener videoRecordListener);

    /**
     * Returns the recorded clip as a VideoClipMessage.
     */
    public VideoClipMessage stopVideoClipRecording();

    public void discardVideoClipRecording();

    public View getVideoClipView();

    public View getVideoClipView(int scaleType);


    /**
     * Voice clips follow the same start, stop or discard sequence as video clips.
     */
    public boolean startVoiceClipRecording(VoiceRecordListener VoiceRecordListener);

    public VoiceClipMessage stopVoiceClipRecording();

    public void discardVoiceClipRecording();

}
