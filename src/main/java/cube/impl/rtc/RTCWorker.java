/*
 * Declares the contract for the real-time audio and video engine. Callers add RTCWorkerDelegate
 * objects for lifecycle callbacks, set ICE servers and media flags, then start a call task that is
 * handed the SignalingWorker it exchanges signaling through. Incoming signaling is pushed in with
 * receiveSignalingMessage, and local and remote video are exposed as Android views. start and stop
 * take an Android Context and a STUN flag and are separate from the per-call startTask and
 * stopTask.
 */
package cube.impl.rtc;

import android.content.Context;
import android.view.View;

import cube.impl.signaling.SignalingMessage;
import cube.impl.signaling.SignalingWorker;

/**
 * RTC 工作引擎。
 */
public interface RTCWorker {

    public void addDelegate(RTCWorkerDelegate delegate);

    /**
     * STUN and TURN settings are interleaved: STUN URI and port first, then username, TURN port,
     * TURN URI and password, so positional arguments are easy to swap.
     */
    public void addICEServer(String stunUri, int stunPort, String username, int turnPort, String turnUri, String password);

    public void clearICEServer();

    public void setIceDisabled(boolean disabled);

    public void setAsyncCandidateEnabled(boolean measure);

    public boolean isAudioEnabled();

    public void setAudioEnabled(boolean audioEnabled);

    public boolean isVideoEnabled();

    public void setVideoEnabled(boolean videoEnabled);

    /**
     * Each longer overload extends this one, first with display name and avatar URL, then with an
     * int profile. The boolean result reports whether the task started.
     */
    public boolean startTask(SignalingWorker signalingWorker,
                             boolean mediaConsult,
                             String cubeId,
                             boolean isCaller);

    public boolean startTask(SignalingWorker signalingWorker,
                             boolean mediaConsult,
                             String cubeId,
                             boolean isCaller,
                             String displayName,
                             String avatarURL);

    public boolean startTask(SignalingWorker signalingWorker,
                             boolean mediaConsult,
                             String cubeId,
                             boolean isCaller,
                             String displayName,
                             String avatarURL,
                             int profile);

    public void stopTask();

    public void receiveSignalingMessage(SignalingMessage message);

    public View getLocalView();

    public View getRemoteView();

    public boolean isLocalVideoClosed();

    public void switchCamera();

    /**
     * This method has been deprecated.
     */
    @Deprecated
    public void openLocalVideo();

    /**
     * This method has been deprecated
     */
    @Deprecated
    public void closeLocalVideo();

    /**
     * duration is a long with no unit stated. The delegate's didCapturedCamera callback takes a
     * captured Bitmap.
     */
    public boolean enableCapturedCamera(boolean enable, long duration);

    public boolean addMediaCallback(MediaCallback callback);

    public boolean removeMediaCallback(MediaCallback callback);

    public void start(Context context, boolean stun);

    public void stop();

    public void onAudioManagerChangedState();
}
