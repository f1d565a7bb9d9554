/*
 * Declares the operations of a call media engine: start with a Context brings up the main link,
 * startTask hands it a SignalingWorker and peer to begin a session, and stopTask and stop end
 * them. Incoming signaling is passed in through receiveSignalingMessage, while delegates and media
 * probes are registered as observers.
 */
package cube.impl.call;

import android.content.Context;
import android.view.View;

import cube.impl.signaling.SignalingMessage;
import cube.impl.signaling.SignalingWorker;
import cube.service.media.MediaProbe;

import java.util.List;

/**
 * RTC 执行者。
 */
public interface RTCWorker {

    /**
     * 关闭本地视频。
     */
    @Deprecated
    void closeLocalVideo();

    /**
     * 开启摄像头或关闭。
     *
     * @param enabled  是否开启摄像头。
     * @param duration 持续时长。
     * @return 是否操作成功。
     */
    boolean enableCapturedCamera(boolean enabled, long duration);

    View getLocalView();

    View getRemoteView();

    /**
     * Is local video closed.
     *
     * @return Returns {@code true} if local video is closed.
     */
    boolean isLocalVideoClosed();

    /**
     * 设置状态通知回调。
     *
     * @param delegate 指定回调句柄实例。
     */
    void addDelegate(RTCWorkerDelegate delegate);

    /**
     * Adds one ICE server entry by host, port and protocol, together with its priority and
     * credentials.
     */
    void addICEServer(String host, int port, String protocol, int priority, String username, String password);

    /**
     * 指定是否启用异步处理交互信息。
     */
    void setAsyncCandidateEnabled(boolean enabled);

    void setIceDisabled(boolean disabled);

    /**
     * 指定是否开启本地音频。
     *
     * @param enabled 设置是否开启本地音频。
     */
    void setAudioEnabled(boolean enabled);

    void setVideoEnabled(boolean enabled);

    /**
     * 判断本地音频是否开启。
     *
     * @return 返回音频是否开启。
     */
    boolean isAudioEnabled();

    boolean isVideoEnabled();

    /**
     * 开启通话主链路。
     */
    void start(Context context, boolean preferredHardwareCodec);

    /**
     * 停止所有链路工作。
     */
    void stop();

    /**
     * 收到信令消息。
     */
    void receiveSignalingMessage(SignalingMessage message);

    /**
     * The three overloads extend each other in order, first adding token and presenterId, then
     * powerMagnifier.
     */
    boolean startTask(SignalingWorker aPresentation, boolean create, String peerName, boolean videoEnabled);

    boolean startTask(SignalingWorker aPresentation, boolean create, String peerName, boolean videoEnabled, String token, String presenterId);

    boolean startTask(SignalingWorker aPresentation, boolean create, String peerName, boolean videoEnabled, String token, String presenterId, int powerMagnifier);

    /**
     * 停止联席工作。
     */
    void stopTask();

    /**
     * 音频管理模块状态变化。
     */
    void onAudioManagerChangedState();

    /**
     * Deprecated like closeLocalVideo; enableCapturedCamera also takes a duration and returns a
     * boolean result.
     */
    @Deprecated
    void openLocalVideo();

    void switchCamera();

    /**
     * Probes registered here receive the MediaProbe frame-rate and video callbacks; getMediaProbe
     * returns them as a List.
     */
    boolean addMediaProbe(MediaProbe probe);

    boolean removeMediaProbe(MediaProbe probe);

    List<MediaProbe> getMediaProbe();
}
