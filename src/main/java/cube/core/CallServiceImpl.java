/*
 * Manages one-to-one and conference calls by turning signaling callbacks (invite, ringing, answer,
 * terminate, error, candidate) and RTC worker callbacks into updates on the shared CubeEngine
 * session and into CallListener events, mostly posted to the main thread. Outgoing calls start in
 * makeCall: IDs starting with "c" or "g" (when SIP is supported) go through queryConference, an
 * optional SIP re-registration in registerSip, and then startCalleeCall; every other ID starts the
 * RTC task directly. Three timeout runnables guard placing, answering and ending a call. While one
 * is pending, a repeat of that operation returns at once, and cancelAllTimeouts clears all three.
 * attach must run before any callbacks arrive, and failure and hang-up paths end in
 * resetCallState, which returns the session to idle.
 */
package cube.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;

import cube.impl.rtc.RTCWorker;
import cube.impl.signaling.SignalingMessage;
import cube.impl.signaling.SignalingWorker;
import cube.impl.signaling.sip.SipRegistrationListener;
import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.CubeErrorCode;
import cube.service.RegistrationState;
import cube.service.call.CallAction;
import cube.service.call.CallDirection;
import cube.service.call.CallListener;
import cube.service.call.CallService;
import cube.service.conference.Conference;
import cube.service.conference.QueryConferenceListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CallServiceImpl extends BaseCallService implements CallService {

    /**
     * Log tag for this class's Logger calls; one info line in registerSip uses its own literal tag
     * instead.
     */
    private final static String TAG = "fldycallimpl";

    /**
     * 呼叫超时时长，单位：毫秒
     */
    private final long callTimeout = 45 * 1000;

    /**
     * 主动挂断超时时长，单位：毫秒
     */
    private final long terminateTimeout = 6 * 1000;

    /**
     * 接听呼叫超时时长，单位：毫秒
     */
    private final long answerTimeout = 8 * 1000;

    /**
     * 呼叫监听器列表。
     */
    private List<CallListener> listeners = new ArrayList<>();

    /**
     * Media engine supplied at construction. It receives forwarded signaling messages, starts and
     * stops call tasks, and reports back through the delegate methods below once attach has
     * registered this object.
     */
    private RTCWorker rtcWorker = null;

    /**
     * Dual-mode signaling channel. makeCall chooses a mode with switchMode before each outgoing
     * call, and getSipWorker exposes the SIP side that conference calls register and call through.
     */
    private DualSignalingWorker signalingWorker = null;

    /**
     * Set only in onCallAnswered and cleared in resetCallState. When signaling is not working,
     * terminateCall reads it to decide between a normal end through onCallTerminated and a failure
     * through onCallError.
     */
    private boolean connected = false;
    /**
     * 应用上下文
     */
    private Context context = null;

    /**
     * 配置
     */
    private CubeConfig2 config = null;

    /**
     * Pending 45 s call timeout. It is non-null from scheduling in makeCall until
     * cancelCallTimeout, and while non-null a further makeCall returns true without placing
     * another call.
     */
    private CallTimeoutTask callTimeoutTask = null;

    /**
     * Pending 8 s answer timeout. While it is set, answerCall returns true immediately, so a
     * second answer does nothing.
     */
    private AnswerTimeoutTask answerTimeoutTask = null;

    /**
     * Pending 6 s terminate timeout. While it is set, terminateCall returns true at once without
     * sending another terminate.
     */
    private TerminateTimeoutTask terminateTimeoutTask = null;

    /**
     * Only stores the collaborators. No listener is registered until attach is called, and config
     * stays null until setConfig.
     */
    public CallServiceImpl(Context context, DualSignalingWorker signalingWorker, RTCWorker rtcWorker) {
        this.context = context;
        this.signalingWorker = signalingWorker;
        this.rtcWorker = rtcWorker;
    }


    /**
     * 附加组件。
     */
    public void attach() {
        // Registers this object as the signaling listener and as the RTC delegate. A null worker
        // is skipped, and detach undoes only the signaling side.
        if (null != this.signalingWorker) {
            this.signalingWorker.addListener(this);
        }
        if (null != this.rtcWorker) {
            this.rtcWorker.addDelegate(this);
        }
    }

    /**
     * 设置新配置。
     *
     * @param config 配置。
     */
    public void setConfig(CubeConfig2 config) {
        // onCallInvited reads the first ICE server host from this config for non-conference calls,
        // so it must be set before such an invite arrives.
        this.config = config;
    }

    /**
     * Records a new call in the session, hands the offer to the RTC worker and fires onNewCall.
     * All of it runs on the main thread; an incoming invite without SDP is rejected before any of
     * that.
     */
    @Override
    public void onCallInvited(final SignalingWorker worker, final CallDirection direction, final String peerId, final String sdp) {
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // For an incoming invite the session is marked as calling, not locally initiated,
                // with the inviter stored as the call peer.
                if (direction == CallDirection.Incoming) {
                    CubeEngine.getInstance().getSession().updateCalling(true);
                    CubeEngine.getInstance().getSession().setCallDirection(direction);
                    CubeEngine.getInstance().getSession().setInitiated(false);
                    CubeEngine.getInstance().getSession().getCallPeer().setCubeId(peerId.toString());
                    // A peer ID of exactly four characters marks the session as a conference:
                    // "1234" sets the flag true, "user01" sets it false. The outgoing branch below
                    // applies the same rule.
                    if (peerId != null && peerId.length() == 4) {
                        CubeEngine.getInstance().getSession().setConference(true);
                    } else {
                        CubeEngine.getInstance().getSession().setConference(false);
                    }
                    // Check SDP
                    if (sdp == null) {
                        // Without an offer there is nothing to answer. Listeners get onCallFailed
                        // with WorkerStateException, a terminate is sent to the peer, and the
                        // session is reset before returning, so no onNewCall is fired.
                        if (listeners.size() > 0) {
                            for (int i = 0; i < listeners.size(); ++i) {
                                listeners.get(i).onCallFailed(CubeEngine.getInstance().getSession(), new CubeError(CubeErrorCode.WorkerStateException.getCode(), "No SDP"));
                            }
                        }
                        worker.sendTerminate(peerId);
                        resetCallState();
                        return;
                    }
                    // The peer's video flag comes from the offer text through hasVideo and is
                    // copied into the session's video flag further down.
                    CubeEngine.getInstance().getSession().getCallPeer().setVideoEnabled(hasVideo(sdp));
                } else if (direction == CallDirection.Outgoing) {
                    CubeEngine.getInstance().getSession().updateCalling(true);
                    CubeEngine.getInstance().getSession().setCallDirection(direction);
                    CubeEngine.getInstance().getSession().setInitiated(true);

                    if (peerId != null && peerId.length() == 4) {
                        CubeEngine.getInstance().getSession().setConference(true);
                    } else {
                        CubeEngine.getInstance().getSession().setConference(false);
                    }
                } else {
                    // An unknown direction is only logged; the responder start, RTC hand-off and
                    // onNewCall below still run.
                    Logger.error(TAG,"Call direction error!");
                }

                // This reads config, so setConfig must have been called and its ICE server list
                // must hold at least one entry. Conference calls skip this; startCalleeCall starts
                // the responder with the conference host instead.
                if (!CubeEngine.getInstance().getSession().isConference()) {
                    ResponderService.getInstance().startDefault(config.getIceServers().get(0).getHost());
                }

                rtcWorker.receiveSignalingMessage(new SignalingMessage("invite", peerId, sdp));


                // The session video flag follows the local choice for outgoing calls and the offer
                // for incoming ones. For example, an incoming SDP with an "m=audio" line but no
                // "m=video" line makes this an audio call.
                boolean videoEnable = false;
                if (direction == CallDirection.Outgoing) {
                    videoEnable = CubeEngine.getInstance().getSession().getVideoEnabled();
                } else {
                    videoEnable = CubeEngine.getInstance().getSession().getCallPeer().getVideoEnabled();
                }

                CubeEngine.getInstance().getSession().setVideoEnabled(videoEnable);
                // 触发事件
                if (listeners.size() > 0) {
                    for (int i = 0; i < listeners.size(); ++i) {
                        listeners.get(i).onNewCall(direction, CubeEngine.getInstance().getSession());
                    }
                }
            }
        });

    }

    /**
     * Forwards a "ringing" message to the RTC worker first, then notifies listeners with
     * onCallRinging, both on the main thread.
     */
    @Override
    public void onCallRinging(SignalingWorker worker, final String peerId) {
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                rtcWorker.receiveSignalingMessage(new SignalingMessage("ringing",peerId));

                // Got call ringing
                if (listeners.size() > 0) {
                    for (int i = 0; i < listeners.size(); ++i) {
                        listeners.get(i).onCallRinging(CubeEngine.getInstance().getSession());
                    }
                }
            }
        });

    }

    @Override
    public void onCallError(SignalingWorker worker, final String peerId, final CubeError error) {
        // Timeouts are cancelled on the callback's own thread, before the main-thread hop, so a
        // pending timeout cannot run failCall for a call already being torn down. The teardown
        // below runs whether or not listeners are registered.
        cancelAllTimeouts();
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Listeners are told first. Media is stopped and a terminate sent only while the
                // session still counts as calling. terminateCall clears calling before it reaches
                // here, so that path sends no second terminate.
                Logger.error(TAG,"error :" + error.code +" = " + peerId +" "+CubeEngine.getInstance().getSession().isCalling() + " desc:"+error.desc);

                for (int i = 0; i < listeners.size(); ++i) {
                    listeners.get(i).onCallFailed(CubeEngine.getInstance().getSession(), error);
                }

                if (CubeEngine.getInstance().getSession().isCalling()) {
                    rtcWorker.stopTask();
                    if (peerId != null) {
                        signalingWorker.sendTerminate(peerId);
                    }
                }
                resetCallState();
            }
        });
    }

    /**
     * Handles the end of a call. Timeouts are cancelled at once on the callback's thread. Then, on
     * the main thread, media stops, listeners get onCallEnded with the given action, conference
     * resources are released and the session is reset.
     */
    @Override
    public void onCallTerminated(SignalingWorker worker, String peerId, final CallAction state) {
        cancelAllTimeouts();
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                rtcWorker.stopTask();

                // onCallEnded fires only if the session has a local Cube ID or else a conference
                // group ID. With neither, listeners are not told, though the cleanup below still
                // runs.
                String cubeId = null;
                if (CubeEngine.getInstance().getSession().getCubeId() != null) {
                    cubeId = CubeEngine.getInstance().getSession().getCubeId();
                } else {
                    if (CubeEngine.getInstance().getSession().getConference() != null) {
                        cubeId = CubeEngine.getInstance().getSession().getConference().getGroupId();
                    }
                }

                if (cubeId != null) {
                    if (listeners.size() > 0) {
                        for (int i = 0; i < listeners.size(); ++i) {
                            listeners.get(i).onCallEnded(CubeEngine.getInstance().getSession(), state);
                        }
                    }
                }


                // For conferences the camera capture is switched off. When a group ID is known,
                // the conference is quit and the SIP worker is stopped, the same release steps
                // that failCall performs.
                if (CubeEngine.getInstance().getSession().isConference()) {
                    String conferenceId = null;
                    if (CubeEngine.getInstance().getSession().getConference() != null) {
                        conferenceId = CubeEngine.getInstance().getSession().getConference().getGroupId();
                    }

                    rtcWorker.enableCapturedCamera(false, 0);

                    if (conferenceId != null) {
                        ((ConferenceController)CubeEngine.getInstance().getConferenceService()).quit(conferenceId);
                        if (null != signalingWorker && null != signalingWorker.getSipWorker()) {
                            signalingWorker.getSipWorker().stop();
                        }
                    }
                }


                // The reset comes last because the steps above read the conference and the call
                // peer from the session that it clears.
                resetCallState();
            }
        });
    }

    /**
     * Unlike the other signaling callbacks, this forwards the candidate to the RTC worker on the
     * calling thread, without a main-thread hop.
     */
    @Override
    public void onCandidateReceived(SignalingWorker worker, String peerId, JSONObject candidate) {
        final SignalingMessage message = new SignalingMessage("candidate", peerId, candidate);
        rtcWorker.receiveSignalingMessage(message);
    }

    /**
     * Null and duplicate listeners are ignored, so each registered listener receives each event
     * once.
     */
    @Override
    public void addCallListener(CallListener listener) {
        if (listener == null) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Answers the current incoming call. It returns true if an answer is already pending or if
     * signaling is working, and false otherwise. The answer timeout is armed before anything else,
     * and if onCallAnswered or another teardown does not cancel it within 8 s, AnswerTimeoutTask
     * fails the call.
     */
    @Override
    public boolean answerCall() {
        if (null != answerTimeoutTask) {
            Logger.error(TAG,"already answerCall:");
            return true;
        }

        answerTimeoutTask = new AnswerTimeoutTask();
        MainThreadHandler.runDelayed(answerTimeoutTask, answerTimeout);

        // result stays true whenever the RTC task is scheduled. A startTask failure is reported
        // later through failCall and onCallFailed, not through this return value.
        boolean result = true;
        // 判断信令是否工作中
        if (signalingWorker.isWorking()) {

            // 已经接听
            CubeEngine.getInstance().getSession().updateCalling(true);

            // 启动任务
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Video answers pass the audio codec, video codec and video ID from
                    // CubeSettings; audio answers use the shorter startTask overload. The second
                    // argument is false here, while makeCall and startCalleeCall pass true.
                    boolean videoCall = CubeEngine.getInstance().getSession().getVideoEnabled();

                    // 开始接听呼叫
                    final String cubeId = CubeEngine.getInstance().getSession().getCallPeer().getCubeId();
                    if (videoCall) {
                        if (!rtcWorker.startTask(signalingWorker, false, cubeId, videoCall, CubeSettings.getAudioCodec(), CubeSettings.getVideoCodec(), CubeSettings.getVideoId())) {
                            failCall(CubeEngine.getInstance().getSession().getCallPeer().getCubeId(), new CubeError(CubeErrorCode.WorkerStateException.getCode(), "rtc error"));
                        }
                    } else {
                        if (!rtcWorker.startTask(signalingWorker, false, cubeId, videoCall)) {
                            failCall(CubeEngine.getInstance().getSession().getCallPeer().getCubeId(), new CubeError(CubeErrorCode.WorkerStateException.getCode(),"rtc error"));
                        }
                    }
                }
            });

        } else {
            // 取消超时检测
            cancelAnswerTimeout();
            // Signaling is down, so the timeout just armed is cancelled, which keeps it from
            // firing failCall later and clears the answer guard; the call is reported as not
            // answered.
            result = false;
        }

        // 返回结果
        return result;
    }

    /**
     * Undoes the signaling half of attach and drops all call listeners; the RTC delegate
     * registration is left in place.
     */
    public void detach() {
        if (null != this.signalingWorker) {
            this.signalingWorker.removeListener(this);
        }

        this.listeners.clear();
    }

    /**
     * Runs when the call connects. It sets connected, cancels every timeout, passes the answer SDP
     * to RTC as "incall" and records the peer. onCallConnected is posted after 1500 ms for
     * four-character peer IDs and with no delay otherwise.
     */
    @Override
    public void onCallAnswered(SignalingWorker worker, CallDirection direction, String peerId, String sdp) {
        this.connected = true;
        cancelAllTimeouts();

        rtcWorker.receiveSignalingMessage(new SignalingMessage("incall", peerId, sdp));

        CubeEngine.getInstance().getSession().getCallPeer().setCubeId(peerId);

        long delay = 0;
        if (peerId != null && peerId.length() == 4) {
            delay = 1500;
        }

        MainThreadHandler.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (listeners.size() > 0) {
                    for (int i = 0; i < listeners.size(); ++i) {
                        listeners.get(i).onCallConnected(CubeEngine.getInstance().getSession());
                    }
                }

            }
        },delay);

        // An audio-only conference joins here. didReceiveRemoteStream also calls joinConference
        // for any conference session when remote media arrives.
        if (!CubeEngine.getInstance().getSession().getVideoEnabled() && CubeEngine.getInstance().getSession().isConference()) {
            joinConference();
        }
    }

    /**
     * Reports remote ringback as onInProgress. If no listener is registered when the callback
     * arrives, nothing is posted.
     */
    @Override
    public void onCallRingingBack(SignalingWorker worker, String peerId) {
        if (listeners.size() > 0) {
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < listeners.size(); ++i) {
                        listeners.get(i).onInProgress(CubeEngine.getInstance().getSession());
                    }
                }
            });
        }
    }

    @Override
    public void didCameraSwitch(RTCWorker worker) {
    }

    /**
     * Uploads a captured frame tagged with the local Cube ID and the session conference's group
     * ID, so it relies on a conference being set in the session. An IOException is only logged.
     */
    @Override
    public void didCapturedCamera(Bitmap bitmap) {
        try {
            HttpFileTransfer.uploadCaptureImage(CubeEngine.getInstance().getSession().getCubeId(), CubeEngine.getInstance().getSession().getConference().getGroupId(), bitmap);
        } catch (IOException e) {
            Logger.error(TAG,"didCapturedCamera:"+e.getMessage());
        }
    }

    /**
     * Turns an RTC error into onCallFailed followed by terminateCall on the main thread. This
     * happens only when a listener exists and the call peer has a Cube ID; otherwise the error is
     * just logged.
     */
    @Override
    public void didErrorWithMessage(RTCWorker worker,final CubeErrorCode code) {
        Logger.error(TAG,"didErrorWithMessage:"+code);
        if (listeners.size() > 0 && CubeEngine.getInstance().getSession() != null
                && CubeEngine.getInstance().getSession().getCallPeer() != null && CubeEngine.getInstance().getSession().getCallPeer().getCubeId() != null) {
            if (CubeEngine.getInstance().getSession().isConference()) {
                // 部分机型在会议中忽略此错误
                String manufacurer = Build.MANUFACTURER;
                String model = Build.MODEL;
                // In a conference, if the lower-cased manufacturer string contains any of the
                // listed names (for one of them the model must contain it as well), the error is
                // only logged and the call keeps going.
                if (null != manufacurer && (
                        manufacurer.toLowerCase(new Locale("zh_CN")).contains("xiaomi")
                            || null != model && manufacurer.toLowerCase(new Locale("zh_CN")).contains("huawei") && model.toLowerCase(new Locale("zh_CN")).contains("huawei")
                            || manufacurer.toLowerCase(new Locale("zh_CN")).contains("philips") //飞利浦
                )) {
                    Logger.info(TAG,"===>:"+manufacurer);
                } else {
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < listeners.size(); ++i) {
                                listeners.get(i).onCallFailed(CubeEngine.getInstance().getSession(), new CubeError(code.getCode(),"rtc error didErrorWithMessage"));
                            }
                            // Terminate call
                            terminateCall();
                        }
                    });
                }
            } else {
                MainThreadHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < listeners.size(); ++i) {
                            listeners.get(i).onCallFailed(CubeEngine.getInstance().getSession(), new CubeError(code.getCode(),"rtc error didErrorWithMessage"));
                        }
                        // Terminate call
                        terminateCall();
                    }
                });
            }
        }
    }

    /**
     * Joins the conference when remote media arrives, only for sessions flagged as conferences.
     */
    @Override
    public void didReceiveRemoteStream(RTCWorker worker) {
        if (CubeEngine.getInstance().getSession().isConference()) {
            joinConference();
        }
    }

    @Override
    public void didReceiveSignaling(RTCWorker worker, String signaling) {
    }

    /**
     * Returns null when no RTC worker was supplied; getRemoteView below follows the same rule.
     */
    @Override
    public View getLocalView() {
        return rtcWorker != null ? rtcWorker.getLocalView() : null;
    }

    @Override
    public View getRemoteView() {
        return rtcWorker != null ? rtcWorker.getRemoteView() : null;
    }

    /**
     * Places an outgoing call. It returns false when already calling, when registration has not
     * succeeded or when cubeId is null. Otherwise it returns true once setup is scheduled, or the
     * result of queryConference for conference IDs.
     */
    @Override
    public boolean makeCall(final String cubeId, final boolean videoEnabled) {
        // 正在呼叫或未注册成功时，忽略。
        if (signalingWorker.isCalling()
            || CubeEngine.getInstance().getSession().getRegistrationState() != RegistrationState.RegistrationSucceed) {
            Logger.info(TAG,"working:" + signalingWorker.isWorking() +" calling:"+signalingWorker.isCalling()+" RegistrationState:" +CubeEngine.getInstance().getSession().getRegistrationState());

            return false;
        }

        // The null check comes after the calling and registration checks, so a null ID with a busy
        // worker is still refused by the first check.
        if (null == cubeId) {
            return false;
        }

        // 启动呼叫超时检测
        if (callTimeoutTask != null) {
            // A pending call timeout means a call is already being placed, so this returns true
            // without starting another call.
            Logger.info(TAG,"callTimeoutTask not null");
            return true;
        }

        // The 45 s timeout is armed before any session change. It is cancelled by an answer, an
        // error, a termination or failCall; otherwise CallTimeoutTask fails the call.
        callTimeoutTask = new CallTimeoutTask();
        MainThreadHandler.runDelayed(callTimeoutTask, this.callTimeout);

        // 更新当前的通话状态
        CubeEngine.getInstance().getSession().updateCalling(true);
        CubeEngine.getInstance().getSession().setInitiated(true);
        CubeEngine.getInstance().getSession().setCallDirection(CallDirection.Outgoing);
        CubeEngine.getInstance().getSession().setVideoEnabled(videoEnabled);

        // 记录对端 Cube ID
        CubeEngine.getInstance().getSession().getCallPeer().setCubeId(cubeId);

        // 以 "c" 或 "g" 开头的 ID 走会议呼叫
        if (cubeId.startsWith("c") && CubeSettings.isSupportSip()) {
            // 需要切换到 SIP 进行信令交互
            signalingWorker.switchMode(1);
            // 查询通话码
            return queryConference(cubeId, videoEnabled);
        } else if (cubeId.startsWith("g") && CubeSettings.isSupportSip()) {
            // 需要切换到 SIP 进行信令交互
            signalingWorker.switchMode(1);
            // 查询通话码
            return queryConference(cubeId, videoEnabled);
        } else {
            // 呼叫对端
            signalingWorker.switchMode(2);

            // A direct peer call starts the RTC task on the main thread. IDs starting with "c" or
            // "g" also come here when SIP is not supported.
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Logger.info(TAG,"rtcWorker.startTask");
                    // If terminateCall cleared calling before this runnable ran, the call is
                    // dropped with only a log line and no task is started.
                    if (!CubeEngine.getInstance().getSession().isCalling()){
                        Logger.info(TAG,"cancel call");
                        return;
                    }
                    if (videoEnabled) {
                        if (!rtcWorker.startTask(signalingWorker, true, cubeId, videoEnabled, CubeSettings.getAudioCodec(), CubeSettings.getVideoCodec(), CubeSettings.getVideoId())) {
                            failCall(cubeId, new CubeError(CubeErrorCode.WorkerStateException.getCode()," rtc error"));
                        }
                    } else {
                        if (!rtcWorker.startTask(signalingWorker, true, cubeId, videoEnabled)) {
                            failCall(cubeId, new CubeError(CubeErrorCode.WorkerStateException.getCode()," rtc error"));
                        }
                    }
                }
            });

            // true means the call was scheduled, not that it connected. A startTask failure
            // arrives as onCallFailed through failCall.
            return true;
        }
    }

    @Override
    public void removeCallListener(CallListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Ends the current call. With signaling working, it sends a terminate to the call peer and
     * returns true, and if a call was active it also clears calling and arms the 6 s terminate
     * timeout that onCallTerminated cancels. Without signaling, it ends the call locally and
     * returns false.
     */
    @Override
    public boolean terminateCall() {
        boolean result = true;

        // 如果操作进行中，则忽略
        if (null != terminateTimeoutTask) {
            // A terminate that is already pending makes this return true without stopping the
            // responder or resending.
            return result;
        }

        // 释放应答者服务
        ResponderService.getInstance().stop();

        if (signalingWorker.isWorking()) {
            if (CubeEngine.getInstance().getSession().isCalling()) {
                // 记录操作
                CubeEngine.getInstance().getSession().updateCalling(false);
                terminateTimeoutTask = new TerminateTimeoutTask();
                MainThreadHandler.runDelayed(terminateTimeoutTask, terminateTimeout);
            }

            // The terminate is sent whether or not the session was calling; only the timeout
            // depends on the calling state.
            signalingWorker.sendTerminate(CubeEngine.getInstance().getSession().getCallPeer().getCubeId());
        } else {
            // 记录操作
            CubeEngine.getInstance().getSession().updateCalling(false);

            // Without signaling, a connected call ends as BYE_ACK through onCallTerminated. A call
            // that never connected stops RTC and goes through onCallError with ConnectionFailed,
            // which sends no terminate because calling is already false.
            if (connected) {
                onCallTerminated(signalingWorker, CubeEngine.getInstance().getSession().getCallPeer().getCubeId(), CallAction.BYE_ACK);
            } else {
                MainThreadHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        rtcWorker.stopTask();
                    }
                });
                onCallError(signalingWorker, CubeEngine.getInstance().getSession().getCallPeer().getCubeId(), new CubeError(CubeErrorCode.ConnectionFailed.getCode(), "ConnectionFailed"));
            }
            result = false;
        }
        return result;
    }

    /**
     * Runs when no termination confirmation arrives within 6 s. It clears its own field so
     * terminateCall works again, then stops media and fails the call with TerminateTimeout.
     */
    class TerminateTimeoutTask implements Runnable {

        private TerminateTimeoutTask() {

        }

        @Override
        public void run() {
            Logger.error(TAG,"Terminate Call timeout");
            cancelTerminateTimeout();
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    rtcWorker.stopTask();
                    failCall(CubeEngine.getInstance().getSession().getCallPeer().getCubeId(), new CubeError(CubeErrorCode.TerminateTimeout.getCode(), "TerminateTimeout"));
                }
            });
        }
    }

    /**
     * Runs 8 s after answerCall if nothing connected or ended the call. It clears the answer guard
     * first, then fails the call with AnswerTimeout on the main thread.
     */
    class AnswerTimeoutTask implements Runnable {

        private AnswerTimeoutTask() {

        }

        @Override
        public void run() {
            Logger.error(TAG,"Answer Call timeout");
            cancelAnswerTimeout();
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    failCall(CubeEngine.getInstance().getSession().getCallPeer().getCubeId(), new CubeError(CubeErrorCode.AnswerTimeout.getCode(),"AnswerTimeout"));
                }
            });

        }
    }

    /**
     * 呼叫超时检测任务。
     */
    class CallTimeoutTask implements Runnable {

        private CallTimeoutTask() {
        }

        /**
         * Posts failCall with CallTimeout, then clears the field. Both this cancel and the one
         * inside failCall clear callTimeoutTask, and whichever runs second finds it null and does
         * nothing.
         */
        @Override
        public void run() {
            Logger.error(TAG,"Call timeout");

            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    failCall(CubeEngine.getInstance().getSession().getCallPeer().getCubeId(), new CubeError(CubeErrorCode.CallTimeout.getCode(),"CallTimeout"));

                }
            });
            cancelCallTimeout();
        }
    }

    /**
     * Points the SIP worker at the conference host, installs a one-shot registration listener,
     * then registers with this user's SIP number and password. Success continues with
     * startCalleeCall; failure fails the call with ConferenceInitFailed. Each outcome removes the
     * listener first so later registrations do not re-enter this call.
     */
    private void registerSip(final Conference conference , final boolean videoEnabled) {

        // A conference without a host passes null and -1, which keep the current SIP server.
        // Otherwise the conference host is used with the standard SIP port 5060.
        if (null == conference.getHost()) {
            signalingWorker.getSipWorker().reconnect(null,-1);
            Logger.info("fldy","==>:conference.getHost() == null");
        } else {
            signalingWorker.getSipWorker().reconnect(conference.getHost(), 5060);
        }

        signalingWorker.getSipWorker().setRegistrationListener(new SipRegistrationListener() {
            @Override
            public void onSipRegistrationProcess() {
            }

            @Override
            public void onSipRegistrationSucceed() {
                Logger.info(TAG,"registerOk===========================>");
                signalingWorker.getSipWorker().setRegistrationListener(null);
                startCalleeCall(conference, videoEnabled);

            }

            @Override
            public void onSipRegistrationFailed(CubeErrorCode error) {
                Logger.info(TAG,"registerFail:"+error);
                signalingWorker.getSipWorker().setRegistrationListener(null);
                MainThreadHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        failCall(conference.getGroupId(), new CubeError(CubeErrorCode.ConferenceInitFailed.getCode(),"sip register failed"));
                    }
                });
            }
        });

        // The credentials are looked up by the local Cube ID; queryConference has already checked
        // that both are non-null before reaching here.
        final String cubeId = CubeEngine.getInstance().getSession().getCubeId();
        signalingWorker.getSipWorker().register(conference.getSipNumber(cubeId), conference.getSipPassword(cubeId));
    }

    /**
     * Shared failure path. It cancels timeouts, notifies listeners only when the call peer has a
     * Cube ID, stops media and sends a terminate while calling, releases conference resources, and
     * finally resets the session.
     */
    private void failCall(String peerId, CubeError error) {
        cancelAllTimeouts();
        if (listeners.size() > 0) {
            Logger.error(TAG, "====>:fireCallFailed:");

            // resetCallState clears the call peer ID, so a second failCall after a reset notifies
            // no listener and sends no terminate.
            if (CubeEngine.getInstance().getSession().getCallPeer().getCubeId() != null) {
                for (int i = 0; i < listeners.size(); ++i) {
                    listeners.get(i).onCallFailed(CubeEngine.getInstance().getSession(), error);
                }
            }
        }
        if (CubeEngine.getInstance().getSession().isCalling()) {
            rtcWorker.stopTask();
            if (peerId != null) {
                signalingWorker.sendTerminate(peerId);
            }
        }

        if (CubeEngine.getInstance().getSession().isConference()) {
            String conferenceId = null;
            if (CubeEngine.getInstance().getSession().getConference() != null) {
                conferenceId = CubeEngine.getInstance().getSession().getConference().getGroupId();
            }

            rtcWorker.enableCapturedCamera(false, 0);

            if (conferenceId != null) {
                ((ConferenceController)CubeEngine.getInstance().getConferenceService()).quit(conferenceId);
                if (null != signalingWorker && null != signalingWorker.getSipWorker()) {
                    signalingWorker.getSipWorker().stop();
                }
            }
        }
        resetCallState();
    }


    /**
     * Returns true when the SDP text contains "m=video" anywhere. An offer with only an "m=audio"
     * line gives false, and a null sdp is never passed because onCallInvited checks it first.
     */
    private boolean hasVideo(String sdp) {
        if (sdp.indexOf("m=video") >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Asks the conference service for the conference and returns that call's result; everything
     * else happens in the callback. A null conference or a conference without an ID fails the call
     * with ConferenceNotExist.
     */
    private synchronized boolean queryConference(final String conferenceId
            , final boolean videoEnabled) {
        Logger.info(TAG,"call: conference:" + conferenceId);

        return ((ConferenceController)CubeEngine.getInstance().getConferenceService()).queryConference(conferenceId, new QueryConferenceListener() {

            @Override
            public void onQueryConference(Conference conference) {
                Logger.info(TAG,"onQueryConference _ ack");
                if (null != conference) {
                    CubeEngine.getInstance().getSession().setConference(conference);
                    final String conferenceNumber = conference.getId();

                    if (conferenceNumber != null) {
                        final String cubeId = CubeEngine.getInstance().getSession().getCubeId();

                        // The user may have hung up while the query ran. In that case listeners
                        // get onCallEnded with BYE_ACK instead of a failure, and no call is
                        // started.
                        if (!CubeEngine.getInstance().getSession().isCalling()) {
                            MainThreadHandler.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < listeners.size(); ++i) {
                                        listeners.get(i).onCallEnded(CubeEngine.getInstance().getSession(), CallAction.BYE_ACK);
                                    }
                                }
                            });
                            Logger.info(TAG,"cancel call");

                        } else {
                            // A member status marked kicked fails the call with ConferenceKick; a
                            // missing status lets the call continue.
                            Conference.Status status = conference.getMemberStatus(cubeId);

                            if (null != status && status.kicked) {
                                MainThreadHandler.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        failCall(conferenceId, new CubeError(CubeErrorCode.ConferenceKick.getCode(),"conference kick"));

                                    }
                                });
                            } else {

                                // Missing SIP number or password for this user fails the call with
                                // ConferenceConfigError before any SIP work starts.
                                if (conference.getSipNumber(cubeId) == null || conference.getSipPassword(cubeId) == null) {
                                    MainThreadHandler.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            failCall(conferenceId, new CubeError(CubeErrorCode.ConferenceConfigError.getCode(),"conference config error"));

                                        }
                                    });
                                } else {
                                    // The current SIP registration is reused when the host is
                                    // unchanged and still registered; otherwise registerSip
                                    // re-registers first and starts the call on success.
                                    if (!signalingWorker.getSipWorker().isDifferentHost(conference.getHost()) && signalingWorker.getSipWorker().isRegistered()) {
                                        startCalleeCall(conference, videoEnabled);
                                    } else {

                                        Logger.info(TAG,"host:" + conference.getHost() + "sip:" + conference.getSipNumber(cubeId) + " call:" + conferenceId + " =:conferenceNumber:" + conferenceNumber);
                                        registerSip(conference, videoEnabled);

                                    }
                                }
                            }
                        }


                    } else {
                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                failCall(conferenceId, new CubeError(CubeErrorCode.ConferenceNotExist.getCode(),"ConferenceNotExist"));
                            }
                        });
                    }
                } else {
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            failCall(conferenceId, new CubeError(CubeErrorCode.ConferenceNotExist.getCode(),"ConferenceNotExist"));

                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the session to idle: it stops the responder, clears connected, calling, the peer ID
     * and the conference, and restores the defaults initiated true and video false. onCallError,
     * onCallTerminated, failCall and the no-SDP invite case call it last.
     */
    private void resetCallState() {
        // 释放应答者服务
        ResponderService.getInstance().stop();

        this.connected = false;
        CubeEngine.getInstance().getSession().updateCalling(false);
        CubeEngine.getInstance().getSession().getCallPeer().setCubeId(null);

        // The conference object is cleared here and the separate conference flag at the end, so
        // both isConference and getConference read as empty afterwards.
        CubeEngine.getInstance().getSession().setConference(null);
        CubeEngine.getInstance().getSession().setInitiated(true);
        CubeEngine.getInstance().getSession().setVideoEnabled(false);

        CubeEngine.getInstance().getSession().setConference(false);
    }

    /**
     * Removes the pending callback from the main handler and clears the field, which lets
     * answerCall run again. The method is synchronized so the null check and the clear happen
     * together.
     */
    private synchronized void cancelAnswerTimeout() {
        if (null != answerTimeoutTask) {
            MainThreadHandler.cancelCallback(answerTimeoutTask);
            answerTimeoutTask = null;
        }
    }

    private synchronized void cancelTerminateTimeout() {
        if (null != terminateTimeoutTask) {
            MainThreadHandler.cancelCallback(terminateTimeoutTask);
            terminateTimeoutTask = null;
        }
    }

    private synchronized void cancelCallTimeout() {
        if (null != callTimeoutTask) {
            MainThreadHandler.cancelCallback(callTimeoutTask);
            callTimeoutTask = null;
        }
    }

    /**
     * Starts the outgoing conference media once SIP is ready. If the call was cancelled meanwhile,
     * it only reports onCallEnded. Otherwise it stores the conference, marks calling, uses the
     * conference ID as the call peer and starts the RTC task. Video calls always request "VP9"
     * rather than the CubeSettings video codec.
     */
    private void startCalleeCall(final Conference conference , final boolean videoEnabled) {
        Logger.info(TAG,"callee:" + conference.getGroupId());

        if (!CubeEngine.getInstance().getSession().isCalling()) {
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < listeners.size(); ++i) {
                        listeners.get(i).onCallEnded(CubeEngine.getInstance().getSession(), CallAction.BYE_ACK);
                    }
                }
            });
            Logger.info(TAG,"cancel call");

        } else {

            final String conferenceId = conference.getId();
            CubeEngine.getInstance().getSession().setConference(conference);
            CubeEngine.getInstance().getSession().updateCalling(true);
            CubeEngine.getInstance().getSession().setInitiated(true);
            CubeEngine.getInstance().getSession().setVideoEnabled(videoEnabled);
            CubeEngine.getInstance().getSession().getCallPeer().setCubeId(conferenceId);

            // The conference flag follows the same four-character rule as invites, applied here to
            // the conference ID: "1234" gives true.
            if (conferenceId != null && conferenceId.length() == 4) {
                CubeEngine.getInstance().getSession().setConference(true);
            } else {
                CubeEngine.getInstance().getSession().setConference(false);
            }

            // Conference calls start the responder with the conference host, not with the
            // configured ICE server host used in onCallInvited.
            ResponderService.getInstance().startDefault(conference.getHost());

            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (videoEnabled) {
                        if (!rtcWorker.startTask(signalingWorker, true, conferenceId, videoEnabled, CubeSettings.getAudioCodec(), "VP9", CubeSettings.getVideoId())) {
                            failCall(conferenceId, new CubeError(CubeErrorCode.ConferenceInitFailed.getCode(),"rtc init error"));
                        }
                    } else {
                        if (!rtcWorker.startTask(signalingWorker, true, conferenceId, videoEnabled)) {
                            failCall(conferenceId, new CubeError(CubeErrorCode.ConferenceInitFailed.getCode(),"rtc init error"));
                        }
                    }
                }
            });
        }

    }

    /**
     * The order has no dependency: each cancel only removes its own callback and clears its own
     * field.
     */
    private void cancelAllTimeouts() {
        cancelCallTimeout();
        cancelAnswerTimeout();
        cancelTerminateTimeout();
    }

    /**
     * Joins the conference named by the session conference's group ID, only when the conference
     * flag is set and that ID is known. It pauses the calling thread for 2 s before joining, then
     * for video calls enables captured camera frames with 8 * 1000 = 8000 as the second argument.
     */
    private void joinConference() {
        String conferenceId = null;
        if (CubeEngine.getInstance().getSession().getConference() != null) {
            conferenceId = CubeEngine.getInstance().getSession().getConference().getGroupId();
        }
        if (CubeEngine.getInstance().getSession() != null && CubeEngine.getInstance().getSession().isConference() && conferenceId != null) {
            Logger.info(TAG,"join ==>: " + conferenceId);

            SystemClock.sleep(2 * 1000);
            ((ConferenceController)CubeEngine.getInstance().getConferenceService()).join(conferenceId, CubeEngine.getInstance().getSession().getVideoEnabled());

            if (CubeEngine.getInstance().getSession().getVideoEnabled()) {
                rtcWorker.enableCapturedCamera(true, 8 * 1000);
            }
        }

    }
}
