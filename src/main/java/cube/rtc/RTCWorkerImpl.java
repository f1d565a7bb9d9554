/*
 * Runs one WebRTC call at a time over a SignalingWorker. start() initializes the WebRTC globals
 * and a PeerConnectionFactory. startTask() then builds the peer connection and the local audio
 * track, plus a camera track with local and remote renderers when video is on and a camera exists.
 * It then either creates an offer (caller) or replays queued signaling and answers (callee).
 * Locally created offers are rewritten to prefer the configured codecs and to carry bandwidth
 * lines, and incoming offers and answers have their transport profile rewritten before being
 * applied. Most callback and signaling work is posted to one shared executor, the flags initiator,
 * answerAllowed, sdpCreated and rtcICEGatheringCompleted decide when the invite or answer goes
 * out, and stopTask() then stop() release the connection, the media and the factory.
 */
package cube.rtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import support.FramerateListener;
import support.FrameToByteListener;
import support.SerialExecutor;

import cube.impl.rtc.MediaCallback;
import cube.impl.rtc.RTCWorker;
import cube.impl.rtc.RTCWorkerDelegate;
import cube.impl.signaling.SignalingMessage;
import cube.impl.signaling.SignalingWorker;
import cube.service.CubeConfig;
import cube.service.CubeEngine;
import cube.service.CubeErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Holds at most one peer connection: startTask() does nothing while pc is set, so stopTask() must
 * run before a new call can start on the same instance.
 */
public final class RTCWorkerImpl implements RTCWorker {

    /**
     * Video track id for local media.
     */
    public static final String VIDEO_TRACK_ID = "ARDAMSv0";

    /**
     * Audio track id for local media.
     */
    public static final String AUDIO_TRACK_ID = "ARDAMSa0";

    private static final String TAG = "fldyrtcimpl";

    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    private static final String AUDIO_CODEC_ISAC = "ISAC";
    private static final String AUDIO_CODEC_OPUS = "opus";
    private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
    private static final String DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT = "DtlsSrtpKeyAgreement";
    /**
     * The HD size is the fallback capture size when the configured size is zero and VP8 hardware
     * encoding is reported, and it is also the floor of the max width and height constraints.
     */
    private static final int HD_VIDEO_HEIGHT = 800;
    private static final int HD_VIDEO_WIDTH = 1280;
    /**
     * Caps DEF_FPS in createMediaConstraints and is always sent as the maxFrameRate constraint, so
     * a configured rate of 30 becomes 22.
     */
    private static final int MAX_VIDEO_FPS = 22;
    private static final String MAX_VIDEO_FPS_CONSTRAINT = "maxFrameRate";
    private static final int MAX_VIDEO_HEIGHT = 1440;
    private static final String MAX_VIDEO_HEIGHT_CONSTRAINT = "maxHeight";
    private static final int MAX_VIDEO_WIDTH = 1920;
    private static final String MAX_VIDEO_WIDTH_CONSTRAINT = "maxWidth";
    private static final String MIN_VIDEO_FPS_CONSTRAINT = "minFrameRate";
    private static final int MIN_VIDEO_HEIGHT = 480;
    private static final String MIN_VIDEO_HEIGHT_CONSTRAINT = "minHeight";
    private static final int MIN_VIDEO_WIDTH = 640;
    private static final String MIN_VIDEO_WIDTH_CONSTRAINT = "minWidth";
    private static final String VIDEO_CODEC_H264 = "H264";
    private static final String VIDEO_CODEC_VP8 = "VP8";
    private static final String VIDEO_CODEC_VP9 = "VP9";

    private Context mContext;

    private String target;

    private SignalingWorker signalingWorker;

    private PeerConnectionFactory factory;
    private PeerConnection pc;
    private final PeerConnectionObserver pcObserver;
    private final SdpObserverImpl sdpObserver;
    private SessionDescription localSdp = null;
    private MediaStream mediaStream = null;

    private AudioSource audioSource;
    private AudioTrack localAudioTrack;

    private VideoSource videoSource;
    private VideoTrack localVideoTrack;
    private VideoTrack remoteVideoTrack;

    private boolean videoEnabled;
    private CameraVideoCapturer videoCapturer;

    private boolean enableDTLS = true;
    private boolean enableAudioProcess = true;

    private MediaConstraints pcConstraints;
    private MediaConstraints videoConstraints;
    private MediaConstraints audioConstraints;
    private MediaConstraints sdpMediaConstraints;

    private SurfaceViewRenderer localRender;
    private SurfaceViewRenderer remoteRender;
    private EglBase eglBase;

    private List<RTCWorkerDelegate> delegates = new ArrayList<>();
    private Timer iceConnectErrorTimer = null;

    private List<MediaCallback> callbacks = new ArrayList<>();

    /**
     * Frame rates from the last parseStatsReport call; s_fps is the sent local video rate, r_fps
     * the received rate. Both stay at their previous value when a report lacks the field.
     */
    int s_fps = 0;
    int r_fps = 0;

    /**
     * Most work that touches pc, the tracks or the renderers is posted here instead of running
     * inline on the caller's or a WebRTC callback thread; prepare() is called in start() and
     * shutdown() in stop().
     */
    private final SerialExecutor executor = new SerialExecutor();
    private boolean initiator;
    /**
     * Set only by performAnswer(); until then a callee that already has its answer SDP holds it
     * back in onCreateSuccess and onIceGatheringChange.
     */
    private boolean answerAllowed;
    /**
     * True once onCreateSuccess has stored localSdp; together with rtcICEGatheringCompleted it
     * decides which callback sends the SDP when candidates are not trickled.
     */
    private boolean sdpCreated;
    private boolean rtcICEGatheringCompleted;
    /**
     * True by default: each gathered candidate goes out at once through sendCandidate and the SDP
     * is sent as soon as it is created. When false, no candidates are sent on their own, and the
     * SDP is read back from pc and sent only after both creation and gathering have completed.
     */
    private boolean asyncCandidate;
    /**
     * When set, startTask() passes an empty ICE server list, and performAnswer() in non-trickle
     * mode sends the answer without waiting for gathering.
     */
    private boolean rtcIceDisabled;
    private ArrayList<PeerConnection.IceServer> stunServerList; // user defined.
    private ArrayList<PeerConnection.IceServer> turnServerList; // user defined.
    /**
     * Null until the first "incall" or "candidate" message; holds remote candidates that arrive
     * before both descriptions are set, and drainCandidates() adds them to pc after onSetSuccess.
     * stopTask() sets it back to null.
     */
    private LinkedList<IceCandidate> queuedRemoteCandidates;
    /**
     * Messages that reach a callee before its peer connection exists; the list also serves as the
     * lock for every access to it.
     */
    private LinkedList<SignalingMessage> queuedSignalingMessages;

    /**
     * Only the observers and the flags are set here; the factory, the executor and the peer
     * connection come later from start() and startTask().
     */
    public RTCWorkerImpl() {
        this.pcObserver = new PeerConnectionObserver();
        this.sdpObserver = new SdpObserverImpl();

        this.initiator = false;
        this.answerAllowed = false;
        this.sdpCreated = false;
        this.rtcICEGatheringCompleted = false;
        this.asyncCandidate = true;
        this.rtcIceDisabled = false;
        this.stunServerList = new ArrayList<>(2);
        this.turnServerList = new ArrayList<>(2);
        this.queuedSignalingMessages = new LinkedList<>();
    }

    /**
     * Stores the context for renderers and Camera2, then posts the one-time global initialization.
     * If initializeAndroidGlobals reports failure, every delegate gets RTCInitializeFailed and
     * inited stays false, so the next start() retries. The factory is created only on success and
     * only if none exists, so a second start() after success does nothing.
     */
    @Override
    public void start(Context context, boolean useHardwareAcceleration) {
        mContext = context;

        // prepare() runs before anything is posted, so the executor is ready for the init task and
        // for every later call such as startTask().
        this.executor.prepare();
        if(!inited) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean initialized = PeerConnectionFactory.initializeAndroidGlobals(context, true, true, useHardwareAcceleration);
                    if (initialized == false) {
                        Log.i(TAG, "WEBRTC_START-fail" + MediaCodecVideoEncoder.isH264HwSupported());

                        if (delegates.size() > 0) {
                            for (RTCWorkerDelegate delegate : delegates) {
                                delegate.didErrorWithMessage(RTCWorkerImpl.this, CubeErrorCode.RTCInitializeFailed);
                            }
                        }
                    } else {
                        Log.i(TAG, "VP8:" + MediaCodecVideoEncoder.isVp8HwSupported());
                        Log.i(TAG, "VP9:" + MediaCodecVideoEncoder.isVp9HwSupported());
                        Log.i(TAG, "H264:" + MediaCodecVideoEncoder.isH264HwSupported());
                        inited = true;
                        if (factory == null) {
                            PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
                            // A mask of zero ignores no network adapter types when gathering
                            // candidates.
                            options.networkIgnoreMask = 0;
                            factory = new PeerConnectionFactory(options);
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears queued signaling at once, posts disposal of the factory and the tracer, then drops
     * every delegate and marks the worker uninitialized. Call stopTask() first: this task disposes
     * only the factory, not pc or the media sources.
     */
    @Override
    public void stop() {

        if(queuedSignalingMessages != null) {
            synchronized (queuedSignalingMessages) {
                queuedSignalingMessages.clear();
            }
        }

        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (factory != null) {
                    factory.dispose();
                    factory = null;
                }
                PeerConnectionFactory.stopInternalTracingCapture();
                PeerConnectionFactory.shutdownInternalTracer();
            }
        });

        // Delegates are cleared on the calling thread right after posting, so a delegate callback
        // still pending in the executor may find the list empty.
        this.delegates.clear();
        this.inited = false;
        this.executor.shutdown();
    }

    /**
     * Flips to true inside the start() task, so a start() issued before that task has run would
     * post a second init.
     */
    private boolean inited = false;
    private int DEF_VIDEO_ID = 0;
    /**
     * Codec names fed to preferCodec() when an offer is created; the longer startTask overloads
     * overwrite them for every later call.
     */
    private String DEF_VIDEO_CODEC = VIDEO_CODEC_VP8; //vp8
    private String DEF_AUDIO_CODEC = AUDIO_CODEC_OPUS; //opus
    /**
     * Capture size in pixels, starting at 640x480; initDefVideSize() may replace it from
     * CubeConfig and createMediaConstraints() clamps it in place, and startVideoSource() restarts
     * capture with these values.
     */
    private int DEF_VIDEO_WIDTH = MIN_VIDEO_WIDTH;
    private int DEF_VIDEO_HEIGHT = MIN_VIDEO_HEIGHT;
    private int DEF_FPS = 20;

    /**
     * The EGL context is made on the calling thread and shared by both renderers and the hardware
     * codec options; it is not released in stopTask(), so it is reused by later calls. Everything
     * else runs in a posted task that returns early when start() has not yet produced a factory or
     * a call is already running. Returns true even when that task later bails out.
     */
    @Override
    public boolean startTask(SignalingWorker worker, boolean initiator, String target, boolean videoEnabled) {
        if (eglBase == null) {
            eglBase = EglBase.create();
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (factory == null || pc != null) {
                    return;
                }

                Log.i(TAG, "startTask");

                // Fields are captured inside the task, so overlapping startTask calls cannot
                // half-overwrite a running call; the second one hits the pc != null guard.
                signalingWorker = worker;
                RTCWorkerImpl.this.initiator = initiator;
                RTCWorkerImpl.this.target = target;
                RTCWorkerImpl.this.videoEnabled = videoEnabled;

                // Must run before the video checks below: it may clear videoEnabled when the
                // device reports no camera, which turns the call into audio only.
                createMediaConstraints();
                if(RTCWorkerImpl.this.videoEnabled) {
                    factory.setVideoHwAccelerationOptions(eglBase.getEglBaseContext(),eglBase.getEglBaseContext());
                }

                // With ICE disabled the configuration gets an empty server list; otherwise all
                // STUN entries come first, then all TURN entries, in the order addICEServer()
                // added them.
                PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(rtcIceDisabled?new ArrayList<PeerConnection.IceServer>() : getLastICEServers());
                // TCP candidates are not gathered, so only UDP paths are tried.
                rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;

                pc = factory.createPeerConnection(rtcConfig, pcConstraints, pcObserver);
                mediaStream = factory.createLocalMediaStream("ARDAMS");

                // Renderers must exist before createVideoTrack(), which attaches the local
                // renderer to the new track.
                if (RTCWorkerImpl.this.videoEnabled) {
                    initVideoView();

                    // Camera2 is used from API 21 on; older devices use Camera1, and for models
                    // whose name contains GT-I9300 the Camera1 enumerator is built with false
                    // instead of true.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Create video capturer using Camera2 API.
                        createCapturer(new Camera2Enumerator(mContext));
                    } else {
                        String model = Build.MODEL;
                        if(model != null && model.contains("GT-I9300")) {
                            createCapturer(new Camera1Enumerator(false));
                        } else {
                            // Create video capturer using Camera1 API.
                            createCapturer(new Camera1Enumerator(true));
                        }
                    }

                    // createCapturer() leaves videoCapturer unchanged when no device yields a
                    // capturer, and that value is passed on as is.
                    mediaStream.addTrack(createVideoTrack(videoCapturer));
                }

                mediaStream.addTrack(createAudioTrack());

                // The stream and tracks are built before this check, so when createPeerConnection
                // returns null they are dropped without any delegate being told.
                if(pc == null) {
                    mediaStream = null;
                    return;
                }

                pc.addStream(mediaStream);

                // The caller creates an offer; the callee first replays signaling queued by
                // receiveSignalingMessage(), then allows the answer to be sent.
                if(initiator) {
                    startCaller(RTCWorkerImpl.this.videoEnabled);
                } else {
                    startCallee(RTCWorkerImpl.this.videoEnabled);
                }

                if (delegates.size() > 0) {
                    for (RTCWorkerDelegate delegate : delegates) {
                        delegate.didStartRTCTask(RTCWorkerImpl.this);
                    }
                }
            }
        };

        this.executor.execute(task);

        return true;
    }

    /**
     * Sets the audio and video codec names that preferCodec() will move to the front of the offer,
     * then delegates; the names apply to this and every later call until changed again.
     */
    @Override
    public boolean startTask(SignalingWorker worker, boolean initiator, String target, boolean videoEnabled, String audio_codec, String video_codec) {

            DEF_AUDIO_CODEC = audio_codec;
            DEF_VIDEO_CODEC = video_codec;
            return  startTask(worker,initiator,target,videoEnabled);
    }

    /**
     * Same as the codec overload, but also stores videosize in DEF_VIDEO_ID before delegating.
     */
    @Override
    public boolean startTask(SignalingWorker worker, boolean initiator, String target, boolean videoEnabled, String audio_codec, String video_codec, int videosize) {

        DEF_AUDIO_CODEC = audio_codec;
        DEF_VIDEO_CODEC = video_codec;

        DEF_VIDEO_ID = videosize;

        return  startTask(worker,initiator,target,videoEnabled);
    }

    /**
     * Runs as a posted task, so it takes effect after any earlier startTask or signaling task.
     * Queued messages and candidates are cleared even without a peer connection, but disposal and
     * the didStopRTCTask notice only happen when pc exists.
     */
    @Override
    public void stopTask() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Cancels any pending 20-second ICE failure report, so a finished call does not
                // raise ICEConnectionFailed later.
                releaseConnectErrorTimer();
                if(queuedSignalingMessages != null) {
                    synchronized (queuedSignalingMessages) {
                        queuedSignalingMessages.clear();
                    }
                }
                queuedRemoteCandidates = null;

                if(pc  == null) {
                    return;
                }

                // The peer connection is disposed before the renderers and sources it used.
                if (pc != null) {
                    pc.dispose();
                    pc = null;
                }

                if (localRender != null) {
                    localRender.release();
                    localRender = null;
                }

                if (remoteRender != null) {
                    remoteRender.release();
                    remoteRender = null;
                }

                if (audioSource != null) {
                    audioSource.dispose();
                    audioSource = null;
                }

                // Capture is stopped before dispose; an InterruptedException is only logged and
                // disposal continues.
                if (videoCapturer != null) {
                    try {
                        videoCapturer.stopCapture();
                    } catch (InterruptedException e) {
                        Log.e(TAG, "error:" + e.getMessage());
                    }
                    videoCapturer.dispose();
                    videoCapturer = null;
                    // Reset so a stopVideoSource() from a finished call cannot make
                    // startVideoSource() restart capture in the next one.
                    videoCapturerStopped = false;
                }

                if (videoSource != null) {
                    videoSource.dispose();
                    videoSource = null;
                }

                // Reset so the next call starts the offer/answer rendezvous fresh; answerAllowed
                // is not reset here.
                rtcICEGatheringCompleted = false;
                initiator = false;
                sdpCreated = false;

                if (delegates.size() > 0) {
                    for (RTCWorkerDelegate delegate : delegates) {
                        delegate.didStopRTCTask(RTCWorkerImpl.this);
                    }
                }

                Log.i("fldyrtc", "stopTask()");
            }
        };

        this.executor.execute(task);
    }

    /**
     * A callee that has not yet built its peer connection queues the message and tells each
     * delegate with the callee number instead of processing it. Every other message is processed
     * on the executor. Once pc exists, messages skip the queue, so queuing depends on startTask()
     * not having run yet.
     */
    @Override
    public void receiveSignalingMessage(SignalingMessage message) {

        synchronized (queuedSignalingMessages) {
            if(this.initiator == false && pc == null) {
                if(message.getType().equals("invite")) {
                    // An "invite" is put at the head so startCallee() sets the remote offer before
                    // replaying candidates or other queued messages. Example: candidate,
                    // candidate, invite arriving in that order are replayed as invite, candidate,
                    // candidate.
                    queuedSignalingMessages.addFirst(message);
                } else {
                    queuedSignalingMessages.add(message);
                }
                if (delegates.size() > 0) {
                    for (RTCWorkerDelegate delegate : delegates) {
                        delegate.didReceiveSignaling(this, message.getCalleeNumber());
                    }
                }

                return;
            }
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                processSignalingMessage(message);
            }
        };

        this.executor.execute(task);
    }

    @Override
    public void addDelegate(RTCWorkerDelegate delegate) {
        this.delegates.add(delegate);
    }

    @Override
    public void clearICEServer() {
        this.stunServerList.clear();
        this.turnServerList.clear();
    }

    /**
     * Each call adds one STUN URL of the form stun:address:port and one TURN URL with the
     * credentials; the lists apply only to peer connections created after the call, and
     * clearICEServer() empties both.
     */
    @Override
    public void addICEServer(String stunAddress, int stunPort, String turnAddress, int turnPort, String username, String password) {
        String stunUrl = "stun:" + stunAddress + ":" + stunPort;
        String turnUrl = "turn:" + turnAddress + ":" + turnPort;
        this.stunServerList.add(new PeerConnection.IceServer(stunUrl));
        this.turnServerList.add(new PeerConnection.IceServer(turnUrl, username, password));
    }

    public void removeDelegate(RTCWorkerDelegate delegate) {
        this.delegates.remove(delegate);
    }

    /**
     * Reports the local track's enabled state, not the videoEnabled flag, so it is false for
     * audio-only calls and after the track has been disabled.
     */
    @Override
    public boolean isVideoEnabled() {
        if(this.localVideoTrack != null) {
            return this.localVideoTrack.enabled();
        }
        else
            return false;

    }

   @Override
    public boolean isAudioEnabled() {
       if(this.localAudioTrack != null) {
           return this.localAudioTrack.enabled();
       }
       else
           return false;
    }

    /**
     * Ignored unless a call with video is running; switchCameraInternal() posts a second task, so
     * the switch happens after any work already queued.
     */
    @Override
    public void switchCamera() {
        if (videoEnabled && pc != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    switchCameraInternal();
                }
            });
        }
    }

    /**
     * Detaches the renderer from its current parent so the caller can add it elsewhere, since an
     * Android view may have only one parent. Returns null before startTask() has built the
     * renderers, for audio-only calls and after stopTask().
     */
    @Override
    public View getLocalView() {
        if(localRender != null) {
            ViewGroup localParent = (ViewGroup)localRender.getParent();
            if(localParent != null) {
                localParent.removeView(localRender);
            }
        }

        return localRender;
    }

    @Override
    public View getRemoteView() {
        if (remoteRender != null) {
            ViewGroup remoteView = (ViewGroup)remoteRender.getParent();
            if (remoteView != null) {
                remoteView.removeView(remoteRender);
            }
        }

        return remoteRender;
    }

    @Override
    public void onAudioManagerChangedState() {

    }

    private boolean videoCapturerStopped = false;
    private int cameraNumber = 0;
    /**
     * Scaling for the remote renderer always, and for the local one until ICE gathering has
     * completed.
     */
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;

    /**
     * WebRTC delivers these callbacks on its own threads; handlers that touch shared state hand
     * the work to the executor.
     */
    class PeerConnectionObserver implements PeerConnection.Observer {
        private PeerConnectionObserver() { }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) { }

        /**
         * CONNECTED cancels the pending failure timer and FAILED reports ICEConnectionFailed at
         * once. DISCONNECTED starts a 20-second timer that reports the same error unless
         * CONNECTED, FAILED or stopTask() cancels it first.
         */
        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            Log.i(TAG,"onIceConnectionChange:"+newState);
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    switch (newState) {
                        case CONNECTED:
                            releaseConnectErrorTimer();
                            break;
                        case FAILED:
                            releaseConnectErrorTimer();
                            if (delegates.size() > 0) {
                                Log.e(TAG,"releaseConnectErrorTimer==>:");
                                for (RTCWorkerDelegate delegate : delegates) {
                                    delegate.didErrorWithMessage(RTCWorkerImpl.this, CubeErrorCode.ICEConnectionFailed);
                                }
                            }
                            break;
                        case DISCONNECTED:
                            createConnectErrorTimer();
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) { }

        /**
         * Runs inline on the WebRTC thread. In non-trickle mode this and onCreateSuccess form a
         * rendezvous: whichever of SDP creation and gathering completion comes second sends the
         * invite, or the answer if performAnswer() has allowed it. The SDP is read back from pc,
         * so it includes the gathered candidates.
         */
        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            if (newState == PeerConnection.IceGatheringState.COMPLETE) {
                rtcICEGatheringCompleted = true;

                if(asyncCandidate) {
                    // incall only.
                } else {
                    if(initiator) {
                        if(sdpCreated) {
                            signalingWorker.sendInvite(target, pc.getLocalDescription().description);
                        }
                    } else {
                        if(answerAllowed && sdpCreated) {
                            signalingWorker.sendAnswer(target, pc.getLocalDescription().description);
                        }
                    }
                }
            }
        }

        /**
         * The candidate is sent as JSON with sdpMid, sdpMLineIndex and sdp only in trickle mode;
         * otherwise it is dropped here and reaches the peer inside the full SDP.
         */
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    if(asyncCandidate) {
                        signalingWorker.sendCandidate(target, parseIceCandidate(candidate));
                    }
                }
            });
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {

        }

        /**
         * Streams with more than one audio or video track are reported as TransportError and not
         * rendered. If the remote renderer is not ready yet, the task sleeps one second, blocking
         * the executor, and then renders the single video track only if the renderer exists by
         * then.
         */
        @Override
        public void onAddStream(final MediaStream mediaStream) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (pc == null) {
                        return;
                    }

                    if (mediaStream.audioTracks.size() > 1 || mediaStream.videoTracks.size() > 1) {
                        reportError(CubeErrorCode.TransportError, "Weird-looking stream: ");
                        return;
                    }

                    if (remoteRender == null) {
                        SystemClock.sleep(1000);
                    }

                    if (mediaStream.videoTracks.size() == 1 && remoteRender != null) {
                        remoteVideoTrack = mediaStream.videoTracks.get(0);
                        remoteVideoTrack.setEnabled(true);
                        remoteVideoTrack.addRenderer(new VideoRenderer(remoteRender));

                        // Applies the scaling rules again, which may now switch the local view to
                        // fit if gathering has completed meanwhile.
                        updateVideoView();

                        if (delegates.size() > 0) {
                            for (RTCWorkerDelegate delegate : delegates) {
                                delegate.didReceiveRemoteStream(RTCWorkerImpl.this);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onRemoveStream(final MediaStream mediaStream) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    remoteVideoTrack = null;
                }
            });
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) { }

        @Override
        public void onRenegotiationNeeded() {

        }
    }

    /**
     * One instance serves both the create and the set calls, so onSetSuccess fires after setting
     * the local description and after setting the remote one, and uses which descriptions exist to
     * tell the cases apart.
     */
    class SdpObserverImpl implements SdpObserver {
        private SdpObserverImpl() { }

        /**
         * Only offers are rewritten by configLocalSDP(); answers are used as created. Setting the
         * local description is posted as its own task, while the send decision below runs in this
         * task, so in trickle mode the invite can go out before the local description is applied.
         */
        @Override
        public void onCreateSuccess(final SessionDescription sessionDescription) {

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (pc == null) {
                        return;
                    }

                    if (sessionDescription.type == SessionDescription.Type.OFFER) {
                        String sdpDescription = sessionDescription.description;
                        localSdp = new SessionDescription(sessionDescription.type, configLocalSDP(sdpDescription));
                    } else {
                        localSdp = sessionDescription;
                    }

                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (pc != null) {
                                Log.d(TAG, "Set local SDP from " + localSdp.type);
                                pc.setLocalDescription(sdpObserver, localSdp);
                            }
                        }
                    });

                    sdpCreated = true;
                    if(asyncCandidate) {
                        if(initiator) {
                            signalingWorker.sendInvite(target, localSdp.description);
                        } else {
                            if(answerAllowed) {
                                signalingWorker.sendAnswer(target, localSdp.description);
                            }
                        }
                    } else {
                        // Non-trickle mode: sends only if gathering already completed; otherwise
                        // onIceGatheringChange sends when it does.
                        if(initiator) {
                            if(rtcICEGatheringCompleted) {
                                signalingWorker.sendInvite(target, pc.getLocalDescription().description);
                            }
                        } else {
                            if(answerAllowed) {
                                if(rtcICEGatheringCompleted) {
                                    signalingWorker.sendAnswer(target, pc.getLocalDescription().description);
                                }
                            }
                        }
                    }
                }
            });
        }

        /**
         * Caller: after its offer is set the remote description is still null, so nothing happens;
         * after the remote answer is set, queued candidates are drained. Callee: after the remote
         * offer is set there is no local description yet, so an answer is created; after that
         * answer is set, queued candidates are drained.
         */
        @Override
        public void onSetSuccess() {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (pc == null) {
                        return;
                    }

                    if (initiator) {
                        if (pc.getRemoteDescription() != null) {
                            drainCandidates();
                        }
                    } else {
                        if (pc.getLocalDescription() != null) {
                            drainCandidates();
                        } else {
                            pc.createAnswer(sdpObserver, sdpMediaConstraints);
                        }
                    }
                }
            });
        }

        /**
         * Both failures go to delegates through reportError(), which posts the notice; the error
         * text itself is only logged.
         */
        @Override
        public void onCreateFailure(final String error) {
            Log.e(TAG, "onCreateFailure==>:"+error);
            reportError(CubeErrorCode.CreateSessionDescriptionFailed, "Create SDP error: " + error);
        }

        @Override
        public void onSetFailure(final String error) {
            Log.e(TAG, "onSetFailure==>:"+error);
            reportError(CubeErrorCode.SetSessionDescriptionFailed, "Set SDP error: " + error);
        }
    }

    /**
     * Only acts when the call was started with video and a local track exists. Toggles the remote
     * track together with the local one, and restarts or removes the frame-rate listener, so media
     * callbacks get no FPS while video is off.
     */
    @Override
    public void setVideoEnabled(final boolean enabled) {
        if(localVideoTrack != null) {
            if(videoEnabled) {
                localVideoTrack.setEnabled(enabled);
                if (remoteVideoTrack != null) {
                    remoteVideoTrack.setEnabled(enabled);
                }
                if (enabled) {
                    startFramerateListener();
                } else {
                    setFramerateListener(null);
                }
            }
        }
    }

    @Override
    public void setAudioEnabled(final boolean enabled) {
        if(localAudioTrack != null) {
            localAudioTrack.setEnabled(enabled);
        }
    }

    /**
     * Does the same as setVideoEnabled(false) but checks only the track's state, not the
     * videoEnabled flag, and does nothing if the track is already disabled.
     */
    @Override
    @Deprecated
    public void closeLocalVideo() {
        if (localVideoTrack != null && localVideoTrack.enabled()) {
            localVideoTrack.setEnabled(false);
            if (remoteVideoTrack != null) {
                remoteVideoTrack.setEnabled(false);
            }
            setFramerateListener(null);
        }
    }

    @Override
    @Deprecated
    public void openLocalVideo() {
        if (localVideoTrack != null && !localVideoTrack.enabled()) {
            localVideoTrack.setEnabled(true);
            if (remoteVideoTrack != null) {
                remoteVideoTrack.setEnabled(true);
            }
            startFramerateListener();
        }
    }

    /**
     * True both when no local video track exists and when it is disabled, so an audio-only call
     * counts as closed.
     */
    @Override
    public boolean isLocalVideoClosed(){
        if (localVideoTrack == null || !localVideoTrack.enabled()) {
            return true;
        }
        return false;
    }

    /**
     * Restarts capture only after stopVideoSource() has stopped it, using the clamped size and
     * rate that createMediaConstraints() left in the fields.
     */
    public void startVideoSource() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (videoCapturer == null) {
                    return;
                }

                if (videoCapturerStopped) {
                    Log.d(TAG, "Restart video source.");
                    videoCapturer.startCapture(DEF_VIDEO_WIDTH, DEF_VIDEO_HEIGHT, DEF_FPS);
                    videoCapturerStopped = false;
                }
            }
        });
    }

    /**
     * The interruption of stopCapture is ignored and the capturer is still marked stopped.
     */
    public void stopVideoSource() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (videoCapturer != null && !videoCapturerStopped) {
                    try {
                        videoCapturer.stopCapture();
                    } catch (InterruptedException e) {
                    }
                    videoCapturerStopped = true;
                }
            }
        });
    }

    /**
     * No-op without a remote renderer, so listeners set during an audio-only call or after
     * stopTask() are dropped.
     */
    public void setFramerateListener(FramerateListener listener) {
        if(remoteRender != null) {
            remoteRender.setFramerateListener(listener);
        }
    }

    /**
     * Rejects null, duplicates and audio-only calls. Adding the first callback starts the
     * frame-rate listener, and later ones share it.
     */
    @Override
    public boolean addMediaCallback(MediaCallback callback) {
        if(!videoEnabled || callback == null) {
            return false;
        }

        if(this.callbacks.contains(callback)) {
            return false;
        }

        this.callbacks.add(callback);
        if(this.callbacks.size() == 1) {
            startFramerateListener();
        }

        return true;
    }

    /**
     * Returns true even when the callback was not registered. Removing the last one detaches the
     * frame-rate listener.
     */
    @Override
    public boolean removeMediaCallback(MediaCallback callback) {
        if(!videoEnabled || callback == null) {
            return false;
        }

        this.callbacks.remove(callback);
        if(this.callbacks.size() == 0) {
            setFramerateListener(null);
        }

        return true;
    }

    /**
     * Read each time a candidate, a created SDP or a gathering change arrives, so changing it
     * during a call alters how the rest of that call is signaled.
     */
    @Override
    public void setAsyncCandidateEnabled(boolean enabled) {
        this.asyncCandidate = enabled;
    }

    /**
     * Read when startTask() builds the configuration and in performAnswer().
     */
    @Override
    public void setIceDisabled(boolean disable) {
        this.rtcIceDisabled = disable;
    }

    private static final String FIELD_TRIAL_AUTOMATIC_RESIZE = "WebRTC-MediaCodecVideoEncoder-AutomaticResize/Enabled/";

    /**
     * Builds all four constraint sets for the next peer connection. It may turn video off when the
     * device count is zero, and it stores the clamped size and rate back into the DEF_ fields.
     */
    private void createMediaConstraints() {
        pcConstraints = new MediaConstraints();
        if (enableDTLS) {
            pcConstraints.optional.add(new MediaConstraints.KeyValuePair(DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT,
                    "true"));
        } else {
            pcConstraints.optional.add(new MediaConstraints.KeyValuePair(DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT,
                    "false"));
        }

        // The camera count is also kept for switchCameraInternal(), which needs at least two
        // cameras.
        cameraNumber = CameraEnumerationAndroid.getDeviceCount();
        if (cameraNumber == 0) {
            Log.w(TAG, "No camera on device. Switch to audio only call.");
            videoEnabled = false;
        }

        if (videoEnabled) {
            initDefVideSize();

            videoConstraints = new MediaConstraints();

            // A zero width or height from the config is replaced by 1280x800 only when VP8
            // hardware encoding is reported; otherwise no size constraints are added at all.
            if ((DEF_VIDEO_WIDTH == 0 || DEF_VIDEO_HEIGHT == 0) && MediaCodecVideoEncoder.isVp8HwSupported()) {
                DEF_VIDEO_WIDTH = HD_VIDEO_WIDTH;
                DEF_VIDEO_HEIGHT = HD_VIDEO_HEIGHT;
            }
            // Size is clamped to 640–1920 wide and 480–1440 high. For example, a config of 320x240
            // becomes 640x480. A config of 1280x720 gives min 1280x720 against a max of
            // 1280x800; a larger size raises the max to match. The clamped values stay in the
            // fields for later calls.
            if (DEF_VIDEO_WIDTH > 0 && DEF_VIDEO_HEIGHT > 0) {
                DEF_VIDEO_WIDTH = Math.max(DEF_VIDEO_WIDTH, MIN_VIDEO_WIDTH);
                DEF_VIDEO_HEIGHT = Math.max(DEF_VIDEO_HEIGHT, MIN_VIDEO_HEIGHT);
                DEF_VIDEO_WIDTH = Math.min(DEF_VIDEO_WIDTH, MAX_VIDEO_WIDTH);
                DEF_VIDEO_HEIGHT = Math.min(DEF_VIDEO_HEIGHT, MAX_VIDEO_HEIGHT);

                videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair(MIN_VIDEO_WIDTH_CONSTRAINT,
                        Integer.toString(DEF_VIDEO_WIDTH)));
                videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair(MAX_VIDEO_WIDTH_CONSTRAINT,
                        Integer.toString(Math.max(HD_VIDEO_WIDTH, DEF_VIDEO_WIDTH))));
                videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair(MIN_VIDEO_HEIGHT_CONSTRAINT,
                        Integer.toString(DEF_VIDEO_HEIGHT)));
                videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair(MAX_VIDEO_HEIGHT_CONSTRAINT,
                        Integer.toString(Math.max(HD_VIDEO_HEIGHT, DEF_VIDEO_HEIGHT))));
            }
            // Example: the default 20 fps gives minFrameRate 20 and maxFrameRate 22; a rate of 30
            // is clamped to 22 for both.
            if (DEF_FPS > 0) {
                DEF_FPS = Math.min(DEF_FPS, MAX_VIDEO_FPS);
                videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair(MIN_VIDEO_FPS_CONSTRAINT,
                        Integer.toString(DEF_FPS)));
                videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair(MAX_VIDEO_FPS_CONSTRAINT,
                        Integer.toString(MAX_VIDEO_FPS)));
            }
        }

        // All four processing constraints are set together, to true when enableAudioProcess is set
        // and to false otherwise.
        audioConstraints = new MediaConstraints();
        if (enableAudioProcess) {
            Log.d(TAG, "Disabling audio processing");
            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "true"));
            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "true"));
            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(AUDIO_HIGH_PASS_FILTER_CONSTRAINT, "true"));
            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "true"));
        } else {
            Log.d(TAG, "Disabling audio processing");
            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "false"));
            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "false"));
            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(AUDIO_HIGH_PASS_FILTER_CONSTRAINT, "false"));
            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "false"));
        }

        // Audio is always requested from the peer; video only when this call still has video after
        // the camera check.
        sdpMediaConstraints = new MediaConstraints();
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio",
                "true"));
        if (videoEnabled) {
            sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                    "true"));
        } else {
            sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                    "false"));
        }
    }

    /**
     * Both dimensions must be positive to take effect; otherwise the fields keep their previous
     * values, which may already have been clamped by an earlier call.
     */
    private void initDefVideSize() {
        CubeConfig config = CubeEngine.getInstance().getCubeConfig();

        if(config.getVideoSize().getWidth() > 0 && config.getVideoSize().getHeight() > 0) {
            DEF_VIDEO_WIDTH = config.getVideoSize().getWidth();
            DEF_VIDEO_HEIGHT = config.getVideoSize().getHeight();
        }
    }

    /**
     * Needs eglBase from startTask(). The local renderer is set as a media overlay so it is drawn
     * on top of the remote one when both are shown in one layout.
     */
    private void initVideoView() {
        localRender = new SurfaceViewRenderer(mContext);
        localRender.init(eglBase.getEglBaseContext(), null);
        remoteRender = new SurfaceViewRenderer(mContext);
        remoteRender.init(eglBase.getEglBaseContext(), null);

        localRender.setZOrderMediaOverlay(true);
        updateVideoView();
    }

    /**
     * Counts frame-rate reports in windows of five; counter, sum and the averages are static, so
     * all instances share them. Each value is capped at 30. Example: reports 10, 12, 14, 16, 18
     * give sum 70 and avgFPS 14; maxFPS is 16, because the fifth value is not compared. After each
     * window every callback gets the rates, a warning when the average is below 5, or a recovery
     * notice once it climbs back after a warning.
     */
    private void startFramerateListener() {
        reSetCounter();
        this.setFramerateListener(new FramerateListener() {
            @Override
            public void onFramerate(float fps) {
                curFPS = (int) fps;
                curFPS = curFPS < 30 ? curFPS : 30;

                if (counter == 5) {
                    sum += curFPS;

                    avgFPS = sum / 5;

                    counter = 1;
                    sum = 0;

                    for (int i = 0; i < callbacks.size(); i++) {
                        MediaCallback mc = callbacks.get(i);
                        mc.onRemoteVideoFPS(0, 0, curFPS, avgFPS);

                        if(avgFPS < warningFPS) {
                            mc.onFrameRateWarning(curFPS, avgFPS, maxFPS);
                            isWarning = true;
                        }
                        else if(avgFPS >= warningFPS && isWarning) {
                            mc.onFrameRateRecovering(curFPS, avgFPS, maxFPS);
                            isWarning = false;
                        }
                    }

                    // The peak is reset after each window so the next warning reports only that
                    // window's maximum.
                    maxFPS = 0;
                } else {
                    counter++;
                    sum += curFPS;
                    if (curFPS > maxFPS)
                        maxFPS = curFPS;
                }
            }
        });
    }

    /**
     * Needs both renderers, so it is called only after initVideoView(). Once gathering has
     * completed, the local view switches to fit while the remote keeps scalingType; neither view
     * is mirrored.
     */
    private void updateVideoView() {
        remoteRender.setScalingType(scalingType);
        remoteRender.setMirror(false);
        if (this.rtcICEGatheringCompleted) {
            localRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        } else {
            localRender.setScalingType(scalingType);
        }
        localRender.setMirror(false);
    }

    /**
     * Posted so the request reaches the capturer after any pending start or stop; ignored with a
     * log when there is no video or no capturer.
     */
    public void changeCaptureFormat(int width, int height, int framerate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                changeCaptureFormatInternal(width, height, framerate);
            }
        });
    }

    private void changeCaptureFormatInternal(int width, int height, int framerate) {
        if (!videoEnabled || videoCapturer == null) {
            Log.e(TAG, "Failed to change capture format. Video: " + videoEnabled + ". Error : ");
            return;
        }

        Log.d(TAG, "changeCaptureFormat: " + width + "x" + height + "@" + framerate);
        videoCapturer.onOutputFormatRequest(width, height, framerate);
    }

    /**
     * Checked on the executor, so a capturer released by a stopTask() queued in between is seen as
     * null. The null handler means the result of the switch is not reported.
     */
    private void switchCameraInternal() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!videoEnabled || cameraNumber < 2 || videoCapturer == null) {
                    Log.e(TAG, "Failed to switch camera. Video: " + videoEnabled + ". Number of cameras: " + cameraNumber);
                    return;
                }

                Log.i(TAG, "Switch camera");
                videoCapturer.switchCamera(null);
            }
        });
    }

    /**
     * Moves the payload type of the given codec to the front of the audio or video media line.
     *
     * @param sdp  SDP
     * @param codec Codec name
     * @param isAudio Is audio or not
     * @return SDP
     */
    private static String preferCodec(String sdp, String codec, boolean isAudio) {
        // Finds the first media line of the given kind, moves the codec's payload type to the
        // front of its format list, and rejoins the lines with CRLF. The rtpmap is looked for
        // anywhere in the SDP, not only inside that media section. The original SDP is returned
        // unchanged when either the media line or the rtpmap is missing.
        String[] lines = sdp.split("\r\n");
        int mLineIndex = -1;
        String codecRtpMap = null;
        // a=rtpmap:<payload type> <encoding name>/<clock rate> [/<encoding parameters>]
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        // Example: with codec opus, the line "a=rtpmap:111 opus/48000/2" matches and payload type
        // 111 is captured; the codec name must match the rtpmap's case exactly.
        Pattern codecPattern = Pattern.compile(regex);
        String mediaDescription = "m=video ";
        if (isAudio) {
            mediaDescription = "m=audio ";
        }
        // Stops as soon as both are found, so the first matching media line and the first matching
        // rtpmap before that point are used.
        for (int i = 0; (i < lines.length) && (mLineIndex == -1 || codecRtpMap == null); i++) {
            if (lines[i].startsWith(mediaDescription)) {
                mLineIndex = i;
                continue;
            }
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
            }
        }
        if (mLineIndex == -1) {
            Log.w(TAG, "No " + mediaDescription + " line, so can't prefer " + codec);
            return sdp;
        }
        if (codecRtpMap == null) {
            Log.w(TAG, "No rtpmap for " + codec);
            return sdp;
        }
        Log.d(TAG, "Found " + codec + " rtpmap " + codecRtpMap + ", prefer at " + lines[mLineIndex]);
        String vp8String = null;
        String[] origLineParts = lines[mLineIndex].split(" ");
        // Example: "m=audio 9 UDP/TLS/RTP/SAVPF 103 111 9" with payload 111 becomes "m=audio 9
        // UDP/TLS/RTP/SAVPF 111 103 9"; the first three fields are kept and the chosen payload is
        // removed from its old place. A line with three fields or fewer is left as is.
        if (origLineParts.length > 3) {
            StringBuilder newMLine = new StringBuilder();
            int origPartIndex = 0;
            if(codecRtpMap == null && VIDEO_CODEC_H264.equals(codec)) {
                vp8String = origLineParts[3];
                codecRtpMap = "120";
            }
            // Format is: m=<media> <port> <proto> <fmt> ...
            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            newMLine.append(codecRtpMap);
            for (; origPartIndex < origLineParts.length; origPartIndex++) {
                if (!origLineParts[origPartIndex].equals(codecRtpMap)) {
                    newMLine.append(" ").append(origLineParts[origPartIndex]);
                }
            }
            lines[mLineIndex] = newMLine.toString();
            Log.d(TAG, "Change media description: " + lines[mLineIndex]);
        } else {
            Log.e(TAG, "Wrong SDP media description format: " + lines[mLineIndex]);
        }
        // Every line, including the last, gets a trailing CRLF.
        StringBuilder newSdpDescription = new StringBuilder();
        for (String line : lines) {
            if (vp8String != null && line.startsWith("a=rtpmap:" + vp8String)) {
                newSdpDescription.append("a=rtpmap:"+codecRtpMap+" H264/90000").append("\r\n");
                newSdpDescription.append("a=fmtp:"+codecRtpMap+" profile-level-id=42e00c;packetization-mode=1").append("\r\n");
            }
            newSdpDescription.append(line).append("\r\n");
        }
        return newSdpDescription.toString();
    }

    /**
     * Replaces every "UDP/TLS/RTP/SAVPF" with "RTP/SAVPF" in the remote SDP, for example "m=video
     * 9 UDP/TLS/RTP/SAVPF 100" becomes "m=video 9 RTP/SAVPF 100"; null stays null.
     */
    private static String deleteRemoteSdpLimite(String sdpDescription) {
        if(sdpDescription == null)
            return null;

        String _data = sdpDescription;
        boolean bel=_data.contains("UDP/TLS/RTP/SAVPF");
        if(bel)
        {
            _data=_data.replace("UDP/TLS/RTP/SAVPF","RTP/SAVPF");
        }
        return _data;
    }

    private static final String VIDEO_CODEC_PARAM_START_BITRATE = "x-google-start-bitrate";
    private static final String AUDIO_CODEC_PARAM_BITRATE = "maxaveragebitrate";

    /**
     * Bandwidth in kbps for the b=AS lines written by setSdpLimite(): 768 for video and 56 for
     * audio.
     */
    private static int DEF_VIDEO_BAND = 768;

    private static int DEF_AUDIO_BAND = 56;


    /**
     * Inserts a b=AS line after every "a=mid:video" and "a=mid:audio" line. Example: "a=mid:audio"
     * becomes "a=mid:audio", "b=AS:56". A zero argument falls back to the defaults, and an SDP
     * without those mid lines is returned unchanged.
     */
    private static String setSdpLimite(String Sdp, int audio, int video) {
        if(Sdp == null)
            return null;

        int vid = video==0?DEF_VIDEO_BAND:video;
        int aud = audio==0?DEF_AUDIO_BAND:audio;
        String tmp=Sdp.replace("a=mid:video", "a=mid:video\r\nb=AS:"+vid);

        return tmp.replace("a=mid:audio", "a=mid:audio\r\nb=AS:"+aud);
    }

    private static String setStartBitrate(String codec, boolean isVideoCodec, String sdp, int bitrateKbps) {
        // Finds the codec's first rtpmap, then either appends the bitrate to that payload's
        // existing fmtp line or inserts a new fmtp line right after the rtpmap. Video gets
        // x-google-start-bitrate in kbps; audio gets maxaveragebitrate in bits per second.
        // Example: audio at 32 kbps for payload 111 adds "a=fmtp:111 maxaveragebitrate=32000".
        String[] lines = sdp.split("\r\n");
        int rtpmapLineIndex = -1;
        boolean sdpFormatUpdated = false;
        String codecRtpMap = null;
        // Search for codec rtpmap in format
        // a=rtpmap:<payload type> <encoding name>/<clock rate> [/<encoding parameters>]
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);
        for (int i = 0; i < lines.length; i++) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
                rtpmapLineIndex = i;
                break;
            }
        }
        if (codecRtpMap == null) {
            Log.w(TAG, "No rtpmap for " + codec + " codec");
            return sdp;
        }
        Log.d(TAG, "Found " + codec + " rtpmap " + codecRtpMap + " at " + lines[rtpmapLineIndex]);

        // Check if a=fmtp string already exist in remote SDP for this codec and
        // update it with new bitrate parameter.
        regex = "^a=fmtp:" + codecRtpMap + " \\w+=\\d+.*[\r]?$";
        // An existing fmtp line counts only if its first parameter has the form key=digits, such
        // as "a=fmtp:111 minptime=10"; one starting otherwise is not extended, and a new fmtp line
        // is added instead.
        codecPattern = Pattern.compile(regex);
        for (int i = 0; i < lines.length; i++) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                Log.d(TAG, "Found " + codec + " " + lines[i]);
                if (isVideoCodec) {
                    lines[i] += "; " + VIDEO_CODEC_PARAM_START_BITRATE + "=" + bitrateKbps;
                } else {
                    lines[i] += "; " + AUDIO_CODEC_PARAM_BITRATE + "=" + bitrateKbps * 1000;
                }
                Log.d(TAG, "Update remote SDP line: " + lines[i]);
                sdpFormatUpdated = true;
                break;
            }
        }
        StringBuilder newSdpDescription = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            newSdpDescription.append(lines[i]).append("\r\n");
            // Append new a=fmtp line if no such line exist for a codec.
            if (!sdpFormatUpdated && i == rtpmapLineIndex) {
                String bitrateSet;
                if (isVideoCodec) {
                    bitrateSet = "a=fmtp:" + codecRtpMap + " "
                            + VIDEO_CODEC_PARAM_START_BITRATE + "=" + bitrateKbps;
                } else {
                    bitrateSet = "a=fmtp:" + codecRtpMap + " "
                            + AUDIO_CODEC_PARAM_BITRATE + "=" + bitrateKbps * 1000;
                }
                Log.d(TAG, "Add remote SDP line: " + bitrateSet);
                newSdpDescription.append(bitrateSet).append("\r\n");
            }

        }
        return newSdpDescription.toString();
    }

    /**
     * Uses the audio constraints from createMediaConstraints(), so it must run after that; the
     * track starts enabled and is kept for setAudioEnabled() and isAudioEnabled().
     */
    private AudioTrack createAudioTrack() {
        audioSource = factory.createAudioSource(audioConstraints);
        localAudioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
        localAudioTrack.setEnabled(true);

        return localAudioTrack;
    }

    /**
     * Needs videoConstraints and localRender, so it runs after createMediaConstraints() and
     * initVideoView(); the local preview renders straight from this track.
     */
    private VideoTrack createVideoTrack(CameraVideoCapturer capturer) {
        videoSource = factory.createVideoSource(capturer, videoConstraints);
        localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
        localVideoTrack.setEnabled(true);
        localVideoTrack.addRenderer(new VideoRenderer(this.localRender));

        return localVideoTrack;
    }

    /**
     * Tries front-facing cameras first and keeps the first capturer created; only when none
     * succeeds are the other cameras tried. If no device gives a capturer, videoCapturer keeps its
     * previous value.
     */
    private void createCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        Logging.d(TAG, "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating front facing camera capturer.");
                videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return;
                }
            }
        }

        // Front facing camera not found, try something else
        Logging.d(TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating other camera capturer.");
                videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    break;
                }
            }
        }
    }

    /**
     * Cancels any earlier timer first, so at most one failure report is pending and repeated
     * DISCONNECTED states restart the 20-second wait. The task runs on the Timer's own thread, not
     * on the executor.
     */
    private void createConnectErrorTimer() {
        this.releaseConnectErrorTimer();
        if(this.iceConnectErrorTimer == null) {
            this.iceConnectErrorTimer = new Timer();
            this.iceConnectErrorTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (delegates.size() > 0) {
                        Log.e(TAG,"createConnectErrorTimer==>:");
                        for (RTCWorkerDelegate delegate : delegates) {
                            delegate.didErrorWithMessage(RTCWorkerImpl.this, CubeErrorCode.ICEConnectionFailed);
                        }
                    }
                }
            }, 20000);
        }
    }

    /**
     * cancel() drops the scheduled task and ends the Timer thread; clearing the field lets
     * createConnectErrorTimer() build a new one.
     */
    private void releaseConnectErrorTimer() {
        if(this.iceConnectErrorTimer != null) {
            this.iceConnectErrorTimer.cancel();
            this.iceConnectErrorTimer.purge();
            this.iceConnectErrorTimer = null;
        }
    }

    /**
     * Runs inside the startTask task after pc exists, replaying the queued messages in queue order
     * with the invite first, under the queue lock. The invite sets the remote offer, and
     * onSetSuccess later creates the answer. performAnswer() then allows sending; if the answer
     * does not exist yet, onCreateSuccess or onIceGatheringChange sends it.
     */
    private void startCallee(boolean videoEnabled) {
        synchronized (queuedSignalingMessages) {
            for(int i = 0; i < queuedSignalingMessages.size(); i++) {
                SignalingMessage message = queuedSignalingMessages.get(i);
                processSignalingMessage(message);
            }

            queuedSignalingMessages.clear();
        }
        performAnswer();
    }

    /**
     * The created offer goes to onCreateSuccess, which rewrites it with configLocalSDP() before it
     * is set and sent.
     */
    private void startCaller(boolean videoEnabled) {
        pc.createOffer(sdpObserver, sdpMediaConstraints);
    }

    /**
     * Posts the notice so delegates are called from the executor, not from the WebRTC callback
     * thread.
     */
    private void reportError(final CubeErrorCode error, final String errorDescription) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(delegates.size() > 0) {
                    for (RTCWorkerDelegate delegate : delegates) {
                        delegate.didErrorWithMessage(RTCWorkerImpl.this, error);
                    }
                }
            }
        });
    }

    /**
     * Builds a new list on each call, so later changes to the server lists do not reach an
     * existing peer connection.
     */
    private List<PeerConnection.IceServer> getLastICEServers() {
        List<PeerConnection.IceServer> iceServerList = new LinkedList<>();
        iceServerList.addAll(this.stunServerList);
        iceServerList.addAll(this.turnServerList);

        return iceServerList;
    }

    /**
     * Adds the queued remote candidates in arrival order and empties the queue, which stays
     * allocated; does nothing before the first "incall" or "candidate" message.
     */
    private void drainCandidates() {
        if (queuedRemoteCandidates != null) {
            for (IceCandidate candidate : queuedRemoteCandidates) {
                pc.addIceCandidate(candidate);
            }
            queuedRemoteCandidates.clear();
        }
    }

    /**
     * Marks the callee as allowed to answer and sends at once if the conditions of the current
     * mode already hold. Trickle mode needs only the created SDP; non-trickle mode also needs
     * gathering to be complete unless ICE is disabled. Otherwise the later callback sends it.
     */
    private void performAnswer() {
        answerAllowed = true;

        if(asyncCandidate) {
            if(sdpCreated) {
                signalingWorker.sendAnswer(target, pc.getLocalDescription().description);
            }
        } else {
            if(rtcIceDisabled) {
                if(sdpCreated) {
                    signalingWorker.sendAnswer(target, pc.getLocalDescription().description);
                }
            } else {
                if(rtcICEGatheringCompleted && sdpCreated) {
                    signalingWorker.sendAnswer(target, pc.getLocalDescription().description);
                    // Clearing the flag after sending means a repeated performAnswer() does not
                    // send again until gathering completes anew.
                    rtcICEGatheringCompleted = false;
                }
            }
        }
    }

    /**
     * Messages are ignored without a peer connection. "invite" sets the remote offer only on the
     * callee and "incall" sets the remote answer only on the caller. A candidate is added at once
     * only when both descriptions exist, and is queued otherwise. "end" clears the queued
     * messages; other types are ignored.
     */
    private void processSignalingMessage(SignalingMessage message) {
        if(pc == null) {
            Log.e("fldy","Worker has NOT created peer connection...");
            return;
        }

        String type = message.getType();
        if(type.equals("invite")) {
            if(!initiator) {
                SessionDescription sdp = new SessionDescription(SessionDescription.Type.OFFER, configRemoteSDP((String) message.getPayload()));

                pc.setRemoteDescription(sdpObserver, sdp);
            }
        }
        else if(type.equals("incall")) {
            // The queue is created on "incall" so drainCandidates() finds a list even when no
            // candidate has arrived early.
            if (queuedRemoteCandidates == null) {
                queuedRemoteCandidates = new LinkedList<>();
            }
            if(initiator) {
                SessionDescription sdp = new SessionDescription(SessionDescription.Type.ANSWER,configRemoteSDP((String) message.getPayload()));
                pc.setRemoteDescription(sdpObserver, sdp);
            }
        }
        else if(type.equals("candidate")) {
            // Payload keys must match those written by parseIceCandidate(): sdpMid, sdpMLineIndex
            // and sdp.
            IceCandidate candidate = parseJSONObject((JSONObject)message.getPayload());
            if(pc.getRemoteDescription() != null && pc.getLocalDescription() != null) {
                pc.addIceCandidate(candidate);
            } else {
                if (queuedRemoteCandidates == null) {
                    queuedRemoteCandidates = new LinkedList<>();
                }
                queuedRemoteCandidates.offer(candidate);
            }
        } else if(type.equals("end")) {
            synchronized (queuedSignalingMessages) {
                queuedSignalingMessages.clear();
            }
        }
    }

    /**
     * Order matters: the audio codec is preferred first, then the video codec if the call has
     * video, and finally the b=AS lines with the default 56 and 768 kbps are inserted.
     */
    private String configLocalSDP(String sdp) {

        sdp = preferCodec(sdp, DEF_AUDIO_CODEC, true);
        if(videoEnabled) {
            sdp = preferCodec(sdp, DEF_VIDEO_CODEC, false);
        }
        sdp = setSdpLimite(sdp, DEF_AUDIO_BAND, DEF_VIDEO_BAND);

        Log.i(TAG,"DEF_VIDEO_CODEC:local:"+DEF_VIDEO_CODEC);
        return sdp;
    }

    private String configRemoteSDP(String sdp) {

        sdp = deleteRemoteSdpLimite(sdp);
        Log.i(TAG,"DEF_VIDEO_CODEC:remote:"+DEF_VIDEO_CODEC);
        return sdp;
    }

    /**
     * Returns false when there is no local renderer, as before startTask(), in audio-only calls or
     * after stopTask(). When enabled, each frame bitmap the renderer hands over goes to every
     * delegate; the time value is passed through to the renderer unchanged.
     */
    @Override
    public boolean enableCapturedCamera(boolean enabled, long time) {
        if(this.localRender != null) {
            if(enabled) {
                this.localRender.setFrameToByteListener(new FrameToByteListener() {
                    @Override
                    public void onFrameToBytes(Bitmap frame) {
                        if(delegates.size() > 0) {
                            for(RTCWorkerDelegate delegate : delegates) {
                                delegate.didCapturedCamera(frame);
                            }
                        }
                    }
                }, time);
            } else {
                this.localRender.setFrameToByteListener(null, 0);
            }
            return true;
        }

        return false;
    }

    /**
     * Shared by every instance and every call, starting at 8 fps for the averages; reSetCounter()
     * clears only the counter, sum and warning flag.
     */
    private static int counter = 1;
    private static int avgFPS = 8;
    private static int curFPS = 8;
    private static int maxFPS = 8;
    private static int sum = 0;

    private static boolean isWarning = false;

    //5fps
    private static int warningFPS = 5;

    private static String lastStr = null;
     /**
      * A send-side ssrc report sets s_fps only when its track id contains the local video track
      * id. A receive-side ssrc report sets r_fps when it carries a received frame rate.
      */
     public void parseStatsReport(StatsReport[] reports) {
        // Each report is logged, then only "ssrc" reports whose id also contains "ssrc" plus
        // "send" or "recv" are read; other report types leave the rates unchanged.
        for (StatsReport report : reports) {
            Log.i(TAG,"==:>"+report.toString());

            Map<String, String> reportMap;

            if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("send")) {
                reportMap = getReportMap(report);
                String trackId = reportMap.get("googTrackId");
                if (trackId != null && trackId.contains("ARDAMSv0")) {
                    s_fps = Integer.valueOf(reportMap.get("googFrameRateSent"));
                }
            } else if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("recv")) {
                reportMap = this.getReportMap(report);
                String frameRateReceived = reportMap.get("googFrameRateReceived");
                if (frameRateReceived != null) {
                    r_fps = Integer.valueOf(frameRateReceived);
                }
            }
        }
    }

    /**
     * Flattens the report's values into a name-to-value map; if a name repeats, the later value
     * wins.
     */
    private Map<String, String> getReportMap(StatsReport report) {
        Map<String, String> reportMap = new HashMap<>();

        for (StatsReport.Value value : report.values) {
            reportMap.put(value.name, value.value);
        }

        return reportMap;
    }

    /**
     * Builds the candidate payload sent by onIceCandidate; a JSONException is only logged, and the
     * object built so far is returned.
     */
    private static JSONObject parseIceCandidate(IceCandidate candidate) {
        JSONObject json = new JSONObject();
        try {
            json.put("sdpMid", candidate.sdpMid);
            json.put("sdpMLineIndex", candidate.sdpMLineIndex);
            json.put("sdp", candidate.sdp);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage() );
        }

        return json;
    }

    /**
     * Returns null if any of the three keys is missing or has the wrong type, logging the
     * JSONException.
     */
    private static IceCandidate parseJSONObject(JSONObject payload) {
        IceCandidate iceCandidate = null;
        try {
            String sdpMid  = payload.getString("sdpMid");
            int sdpMLineIndex = payload.getInt("sdpMLineIndex");
            String sdp = payload.getString("sdp");
            iceCandidate = new IceCandidate(sdpMid, sdpMLineIndex, sdp);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage() );
        }

        return iceCandidate;
    }

    /**
     * Called each time the frame-rate listener is started, so a new listener begins a fresh
     * five-report window with no warning pending; maxFPS and avgFPS keep their last values.
     */
    private void reSetCounter(){
        counter =1;
        sum=0;
        isWarning = false;
    }
}
