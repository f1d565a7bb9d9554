/*
 * Connects the app-facing media API to the RTC worker, the signaling worker and the responder
 * service, and also fronts the static voice and camera clip recorders. The constructor registers
 * the controller with signaling and, when present, with the RTC worker, which then call back into
 * it. Those callbacks are re-posted to the main thread before listeners hear of them. Starting an
 * RTC task creates the audio router and stopping it tears the router down, so speaker and route
 * queries only reflect a live router in between. Video toggles are applied locally and sent to the
 * peer as consult messages, and incoming consults apply the same change here.
 */
package cube.core;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import cube.impl.rtc.MediaCallback;
import cube.impl.rtc.RTCWorker;
import cube.impl.signaling.SignalingWorker;
import cube.service.CubeEngine;
import cube.service.CubeErrorCode;
import cube.service.media.MediaListener;
import cube.service.media.MediaQuality;
import cube.service.media.MediaService;
import cube.service.media.VideoRecordListener;
import cube.service.media.VoiceRecordListener;
import cube.service.message.VideoClipMessage;
import cube.service.message.VoiceClipMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体控制器。
 */
public class MediaController extends AbstractCallDelegate
        implements ResponderListener, MediaCallback, MediaService {

    private final static String TAG = "fldymedia";

    private Context context;

    /**
     * May be null; when it is, audio and video queries report disabled or closed and most commands
     * do nothing.
     */
    private RTCWorker rtcWorker;

    /**
     * Read from main-thread runnables; entries are unique because addMediaListener rejects a
     * listener already present.
     */
    private List<MediaListener> listeners;

    private CubeConfig2 callListener;

    private DualSignalingWorker signaling;

    /**
     * Created by startAudioManager and cleared by stopAudioManager, so it is null outside an RTC
     * task, which getAudioRoute treats as the earpiece.
     */
    private AudioRouter audioManager;

    /**
     * Used to tell television devices apart so that turning the speaker off leaves their route
     * alone.
     */
    private UiModeManager uiModeManager;

    /**
     * Kinds of media consult exchanged with the call peer; onMediaConsult matches them by medium
     * and action only, so version and code play no part in that match.
     */
    public enum ConsultType {
        OPEN_VIDEO(1, "video", "open", 1001),
        CLOSE_VIDEO(1, "video", "close", 1000),
        OPEN_VOICE(1, "voice", "open", 2001),
        CLOSE_VOICE(1, "voice", "close", 2000);

        public int version;

        public String medium;

        public String action;

        public int code;

        ConsultType(int version, String medium, String action, int code) {
            this.version = version;
            this.medium = medium;
            this.action = action;
            this.code = code;
        }
    }

    /**
     * The context must be non-null because the UI mode service is fetched from it, and signaling
     * must be non-null since the controller registers on it at once; only rtcWorker may be null.
     */
    public MediaController(Context context, RTCWorker rtcWorker,
                           DualSignalingWorker signaling) {
        this.listeners = new ArrayList<>();
        this.callListener = null;
        this.context = null;

        this.context = context;
        this.rtcWorker = rtcWorker;
        this.signaling = signaling;
        // This registration is what lets signaling deliver onMediaConsult to this controller.
        this.signaling.addListener(this);

        if (null != this.rtcWorker) {
            // Registering as delegate and media callback brings in the RTC task start and stop
            // events and the statistics callbacks.
            this.rtcWorker.addDelegate(this);
            this.rtcWorker.addMediaCallback(this);
        }

        uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
    }

    public void reset() {

    }

    public void clearState() {

    }

    /**
     * Returns false for a listener already present. Each new listener also re-registers this
     * controller with the responder service and the RTC worker, so adding one after
     * stopAudioManager removed the responder registration restores it.
     */
    @Override
    public boolean addMediaListener(MediaListener listener) {
        boolean result = false;
        if (!this.listeners.contains(listener)) {
            ResponderService.getInstance().addListener(this);

            if (null != rtcWorker) {
                this.rtcWorker.addMediaCallback(this);
            }

            result = this.listeners.add(listener);
        }

        return result;
    }

    @Override
    public boolean removeMediaListener(MediaListener listener) {
        // The list is created in the constructor and never reset, so this normally returns the
        // result of remove.
        if (null != this.listeners) {
            return this.listeners.remove(listener);
        } else {
            return false;
        }
    }

    @Override
    public View getVideoClipView() {
        return getVideoClipView(0);
    }

    /**
     * Builds a camera preview for clip recording; the no-argument overload passes camera id 0.
     */
    @Override
    public View getVideoClipView(int defaultCameraId) {
        return CameraPreviewRecorder.createPreview(this.context, defaultCameraId);
    }

    @Override
    public boolean startVoiceClipRecording(VoiceRecordListener callback) {
        // Voice clips need mounted external storage; otherwise recording is refused with false
        // before the recorder is touched.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }

        return VoiceRecorder.startRecording(callback);
    }

    @Override
    public void discardVoiceClipRecording() {
        VoiceRecorder.discardRecording();
    }

    @Override
    public VoiceClipMessage stopVoiceClipRecording() {
        return VoiceRecorder.stopRecording();
    }

    /**
     * Stops the voice recorder and writes the clip to filePath, returning the resulting message.
     */
    public VoiceClipMessage parseVoiceClip(String filePath) {
        return VoiceRecorder.stopRecordingTo(filePath);
    }

    @Override
    public boolean startVideoClipRecording(VideoRecordListener callback) {
        return CameraPreviewRecorder.startRecording(callback);
    }

    @Override
    public void discardVideoClipRecording() {
        CameraPreviewRecorder.discardRecording();
    }

    @Override
    public VideoClipMessage stopVideoClipRecording() {
        return CameraPreviewRecorder.stopRecording();
    }

    /**
     * Stops the camera recorder and writes the clip to filePath, returning the resulting message.
     */
    public VideoClipMessage parseVideoClip(String filePath) {
        return CameraPreviewRecorder.stopRecordingTo(filePath);
    }

    @Override
    public boolean switchVideoClipCamera(int direction) {
        return CameraPreviewRecorder.switchCamera(direction);
    }

    /**
     * Runs on the main thread when an RTC task starts. The responder registration happens on every
     * call, but the router is created and started only once until stopAudioManager clears it.
     */
    public void startAudioManager() {
        ResponderService.getInstance().addListener(this);

        if (null == this.audioManager) {
            // 初始化 Audio 管理器
            this.audioManager = AudioRouter.create(this.context, new Runnable() {
                @Override
                public void run() {
                    rtcWorker.onAudioManagerChangedState();
                }
            });

            this.audioManager.start();
        }


    }

    /**
     * Reverse of startAudioManager; nulling the field lets the next start build a fresh router.
     */
    public void stopAudioManager() {
        ResponderService.getInstance().removeListener(this);

        if (audioManager != null) {
            this.audioManager.stop();
            this.audioManager = null;
        }
    }

    @Override
    public boolean isSpeakerEnabled() {
        // Before a router exists the route reads as earpiece, so this returns false.
        return AudioRouter.AudioRoute.SPEAKER_PHONE == this.getAudioRoute();
    }

    @Override
    public void setSpeakerEnabled(boolean enabled) {
        if (enabled) {
            // 设置到主扬声器（免提）
            this.setAudioRoute(AudioRouter.AudioRoute.SPEAKER_PHONE);
        } else {
            // 切回听筒（电视设备除外）
            if (uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {
                this.setAudioRoute(AudioRouter.AudioRoute.EARPIECE);
            }
        }
    }

    public AudioRouter.AudioRoute getAudioRoute() {
        return (null == this.getAudioManager()) ? AudioRouter.AudioRoute.EARPIECE : this.getAudioManager().getRoute();
    }

    /**
     * The route is applied on the main thread. Nothing is posted without an RTC worker, and the
     * router is looked up only when the runnable runs, so a router stopped in between is skipped.
     */
    public void setAudioRoute(final AudioRouter.AudioRoute route) {
        if (null != this.rtcWorker) {
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    AudioRouter audioManager = getAudioManager();
                    if (null != audioManager) {
                        Logger.info("fldyw", "===>audioManager:"+route);
                        audioManager.setRoute(route);
                    }
                }
            });
        }
    }

    public AudioRouter getAudioManager() {
        return this.audioManager;
    }

    public void setCallListener(CubeConfig2 listener) {
        this.callListener = listener;
    }

    @Override
    public boolean isAudioEnabled() {
        return (null != this.rtcWorker) ? this.rtcWorker.isAudioEnabled() : false;
    }

    @Override
    public void setAudioEnabled(boolean enabled) {
        if (null != this.rtcWorker) {
            this.rtcWorker.setAudioEnabled(enabled);
        }
    }

    @Override
    public boolean isVideoEnabled() {
        return (null != this.rtcWorker) ? this.rtcWorker.isVideoEnabled() : false;
    }

    /**
     * Does nothing when the session lacks video capability or the call peer has no Cube ID.
     * Otherwise the local RTC state changes first, then OPEN_VIDEO or CLOSE_VIDEO goes to the
     * peer, whose onMediaConsult applies the same state and notifies its listeners.
     */
    @Override
    public void setVideoEnabled(boolean enabled) {
        // 查看是否拥有视频能力
        if (CubeEngine.getInstance().getSession().getVideoEnabled()) {
            // 找到通话对端的 Cube ID
            String peerCubeID = CubeEngine.getInstance().getSession().getCallPeer().getCubeId();
            if (peerCubeID == null) {
                return;
            }

            if (null != this.signaling && null != this.rtcWorker) {
                this.rtcWorker.setVideoEnabled(enabled);
                this.signaling.sendMediaConsult(peerCubeID, enabled ? ConsultType.OPEN_VIDEO : ConsultType.CLOSE_VIDEO);
            }
        }
    }

    @Override
    public MediaQuality getMediaQuality() {
        // Feeds the responder service's delays and packet loss rate to computeQuality.
        return this.computeQuality(ResponderService.getInstance().getMinDelay(),
                ResponderService.getInstance().getMaxDelay(),
                ResponderService.getInstance().getPacketLossRate());
    }

    @Override
    public void openLocalVideo() {
        if (null != rtcWorker) {
            this.rtcWorker.openLocalVideo();
        }
    }

    @Override
    public void closeLocalVideo() {
        if (null != rtcWorker) {
            this.rtcWorker.closeLocalVideo();
        }
    }

    @Override
    public boolean isLocalVideoClosed() {
        // No RTC worker counts as closed, which also makes switchCamera a no-op then.
        return rtcWorker != null ? this.rtcWorker.isLocalVideoClosed() : true;
    }

    @Override
    public void switchCamera() {
        if (isLocalVideoClosed()) {
            return;
        }

        // Camera switching is posted to the main thread rather than run on the caller's thread.
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                rtcWorker.switchCamera();
            }
        });
    }

    @Override
    public void didCapturedCamera(Bitmap view) {
    }

    /**
     * 前后摄像头切换回调。
     */
    @Override
    public void didCameraSwitch(RTCWorker worker) {

    }

    @Override
    public void didErrorWithMessage(RTCWorker worker, CubeErrorCode errorCode) {

    }

    /**
     * The RTC task lifecycle drives the audio router: it starts when the task starts and stops
     * when it stops, both on the main thread.
     */
    @Override
    public void didStartRTCTask(RTCWorker worker) {
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                startAudioManager();
            }
        });
    }

    @Override
    public void didStopRTCTask(RTCWorker worker) {
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                stopAudioManager();
            }
        });
    }

    @Override
    public void onStatisticsUpdated(long tx, long rx, float audioVolume) {
        // Each statistics update is turned into a quality level and pushed to every listener on
        // the main thread.
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                MediaQuality quality = computeQuality(tx, rx, audioVolume);

                // 通知到监听器
                for (int i = 0; i < listeners.size(); ++i) {
                    listeners.get(i).onMediaQuality(quality);
                }
            }
        });
    }

    @Override
    public void onDelayUpdated(long audioTx, long audioRx) {
        Logger.info(TAG, "self:" + audioTx + " peer:" + audioRx);
    }

    /**
     * Recovery is reported through the same onFrameRateWarning listener method as warnings, with
     * recoveringFPS in the worst-rate slot. The empty check avoids posting a runnable when nobody
     * is listening.
     */
    @Override
    public void onFrameRateRecovering(final int recoveringFPS, final int targetFPS, final int currentFPS) {
        if (this.listeners.size() > 0) {
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < listeners.size(); ++i) {
                        listeners.get(i).onFrameRateWarning(MediaController.this,
                                recoveringFPS, targetFPS, currentFPS);
                    }
                }
            });
        }
    }

    @Override
    public void onFrameRateWarning(final int worstFPS, final int targetFPS, final int currentFPS) {
        if (this.listeners.size() > 0) {
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < listeners.size(); ++i) {
                        listeners.get(i).onFrameRateWarning(MediaController.this,
                                worstFPS, targetFPS, currentFPS);
                    }
                }
            });
        }
    }

    /**
     * Only video consults act here; voice consults match neither branch and are only logged. For a
     * video consult the RTC flag is set first on the main thread, then every listener gets
     * onVideoClose or onVideoOpen.
     */
    @Override
    public void onMediaConsult(SignalingWorker worker, String incoming, final ConsultType consult) {
        Logger.info("fldy", "onMediaConsult:"+consult);
        if (ConsultType.CLOSE_VIDEO.medium.equals(consult.medium)
                && ConsultType.CLOSE_VIDEO.action.equals(consult.action)) {
            if (rtcWorker != null && listeners != null) {
                MainThreadHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        rtcWorker.setVideoEnabled(false);
                        if (listeners == null) {
                            return;
                        }

                        if (listeners.size() > 0) {
                            for (MediaListener listener : listeners) {
                                listener.onVideoClose();
                            }
                        }
                    }
                });
            }

        } else if (ConsultType.OPEN_VIDEO.medium.equals(consult.medium)
                && ConsultType.OPEN_VIDEO.action.equals(consult.action)) {
            if (rtcWorker != null && listeners != null) {
                MainThreadHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        rtcWorker.setVideoEnabled(true);
                        if (listeners == null) {
                            return;
                        }

                        if (listeners.size() > 0) {
                            for (MediaListener listener : listeners) {
                                listener.onVideoOpen();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onRemoteVideoFPS(final int fps, final int width,
                                 final int height, final int bitrate) {
        // Remote video stats are relayed to listeners on the main thread; no runnable is posted
        // when the list is empty.
        if (this.listeners.size() > 0) {
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < listeners.size(); ++i) {
                        listeners.get(i).onRemoteVideoFPS(MediaController.this,
                                fps, width, height, bitrate);
                    }
                }
            });
        }
    }

    /**
     * 计算当前的媒体质量。
     */
    private MediaQuality computeQuality(long minDelay, long maxDelay, float packetLossRate) {
        // Unknown is only the starting value; the branches below assign the level.
        MediaQuality quality = MediaQuality.Unknown;

        // A positive loss rate decides by loss alone; a zero or negative rate falls back to delay.
        // For example, a rate equal to MIN_LOSS_RATE gives Good, one between MIN_LOSS_RATE and
        // MAX_LOSS_RATE gives Normal, and one above MAX_LOSS_RATE gives Poor.
        if (packetLossRate > 0) {
            // Checks run in order and the first threshold the rate satisfies decides the
            // result.
            if (packetLossRate <= ResponderService.MIN_LOSS_RATE) {
                quality = MediaQuality.Good;
            } else if (packetLossRate <= ResponderService.MAX_LOSS_RATE) {
                quality = MediaQuality.Normal;
            }

            // Runs after the chain and covers exactly the rates it left untouched, those above
            // MAX_LOSS_RATE.
            if (packetLossRate > ResponderService.MAX_LOSS_RATE) {
                quality = MediaQuality.Poor;
            }
        } else {
            // With no loss, the responder service's current max delay is read again: below
            // FAST_INTERVAL_MS is Good, below SLOW_INTERVAL_MS is Normal, and anything else is
            // Poor.
            quality = (ResponderService.getInstance().getMaxDelay() < ResponderService.FAST_INTERVAL_MS) ? MediaQuality.Good :
                    (ResponderService.getInstance().getMaxDelay() < ResponderService.SLOW_INTERVAL_MS) ? MediaQuality.Normal : MediaQuality.Poor;
        }

        return quality;
    }
}
