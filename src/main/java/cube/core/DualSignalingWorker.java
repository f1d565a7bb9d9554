/*
 * Presents one signaling worker to callers while routing work between a local SIP worker and a
 * cloud worker, chosen by the current mode. The constructor registers this object as the listener
 * of each sub-worker it builds, so every sub-worker event enters through the callbacks here and is
 * passed on to the outside listeners with this proxy as the worker. A call phase per side records
 * whether that side is idle. An incoming invite can switch the mode, and switchMode changes it
 * only while the relevant phases are None. Invites, answers, candidates and terminations go to the
 * worker of the current mode, while registration, sleep, wakeup and media consult always use the
 * cloud worker.
 */
package cube.core;

import android.content.Context;

import cube.impl.signaling.SignalingWorker;
import cube.service.CubeError;
import cube.service.DeviceInfo;
import cube.service.RegistrationState;
import cube.service.call.CallAction;
import cube.service.call.CallDirection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 双信令代理，在本地信令与云端信令之间切换。
 */
public class DualSignalingWorker implements SignalingListener, SignalingWorker {
    /**
     * Mode values kept in signalingMode; the dispatching methods below use the cloud worker for
     * MODE_CLOUD, the SIP worker for MODE_LOCAL, and neither for any other value.
     */
    public static final int MODE_LOCAL = 1;
    public static final int MODE_CLOUD = 2;

    /**
     * SIP Local 状态机。
     */
    private CallPhase localState;

    /**
     * Cube Cloud 状态机。
     */
    private CallPhase cloudState;

    /**
     * 信令代理工作模式。
     */
    private int signalingMode = MODE_CLOUD;

    /**
     * 本地信令工作器。
     */
    private SipSignalingWorker localSignaling;

    /**
     * 云端信令工作器。
     */
    private CubeSignalingWorker cloudSignaling;

    /**
     * 模式改变监听者。
     */
    private ModeListener modeListener;

    /**
     * 监听者列表。
     */
    private List<SignalingListener> listeners = new ArrayList<SignalingListener>();

    /**
     * 是否单一信令模式。
     */
    private boolean singleMode = true;

    /**
     * 构造函数。
     */
    public DualSignalingWorker(ModeListener modeListener) {
        // Without SIP support only the cloud worker is built, so localSignaling and localState
        // stay null. In that mode switchMode always sets MODE_CLOUD and the one registered worker
        // is a cloud worker, so neither can set MODE_LOCAL.
        this.singleMode = !CubeSettings.isSupportSip();
        this.modeListener = modeListener;
        if (this.singleMode) {
            cloudState = CallPhase.None;
            cloudSignaling = new CubeSignalingWorker();
            // Registering this proxy as the sub-worker's listener is what routes all of its events
            // into the callbacks below.
            cloudSignaling.addListener(this);
        }else {
            cloudState = CallPhase.None;
            cloudSignaling = new CubeSignalingWorker();
            cloudSignaling.addListener(this);

            localState = CallPhase.None;
            localSignaling = new SipSignalingWorker((String)null, 0);
            // Both workers feed the same callbacks, which tell them apart with instanceof.
            localSignaling.addListener(this);
        }
    }

    private void notifyModeChanged(int mode) {
        // Called synchronously on every mode assignment, including switchMode calls that set the
        // mode it already had; modeListener is used without a null check, so the constructor
        // argument must not be null.
        this.modeListener.onModeSwitched(mode);
    }

    public SipSignalingWorker getSipWorker() {
        // Returns null in single mode, where no SIP worker is built.
        return this.localSignaling;
    }

    @Override
    public void onResponseCode(int workType) {

    }

    @Override
    public void onWorkerStarted(SignalingWorker worker) {
        // Start events are passed on only in cloud mode, whichever worker started; in local mode
        // they are dropped.
        if (MODE_CLOUD == this.signalingMode) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                SignalingListener listener = this.listeners.get(i);
                listener.onWorkerStarted(this);
            }
        }
    }

    @Override
    public void onDeviceQuery(SignalingWorker worker, DeviceInfo caller, List<DeviceInfo> callees) {
        // Forwarded in any mode and from either worker, with this proxy in place of the source
        // worker.
        if (null != this.listeners) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                SignalingListener listener = this.listeners.get(i);
                listener.onDeviceQuery(this, caller, callees);
            }
        }
    }

    @Override
    public void onRegistrationStateChanged(SignalingWorker worker, RegistrationState state) {
        if (null != this.listeners) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                SignalingListener listener = this.listeners.get(i);
                listener.onRegistrationStateChanged(this, state);
            }
        }
    }

    @Override
    public void onCallInvited(SignalingWorker worker, CallDirection direction, String from, String to) {
        // Only incoming invites can be refused or switch the mode; an outgoing invite goes
        // straight to the phase update below and is dropped unless its worker matches the current
        // mode.
        if (direction == CallDirection.Incoming) {
            // A busy current side makes an invite from the other worker be refused through that
            // other worker and not forwarded. For example, in cloud mode with cloudState Ringing,
            // a SIP invite from x calls localSignaling.sendTerminate(x) and returns. An invite
            // from the worker of the current mode goes on to the steps below.
            if (MODE_CLOUD == this.signalingMode && this.cloudState != CallPhase.None) {
                // 拒绝
                if (worker instanceof SipSignalingWorker) {
                    this.localSignaling.sendTerminate(from);
                    return;
                }
            } else if (MODE_LOCAL == this.signalingMode && this.localState != CallPhase.None) {
                // 拒绝
                if (worker instanceof CubeSignalingWorker) {
                    this.cloudSignaling.sendTerminate(from);
                    return;
                }
            }

            // 设置 Signaling 模式
            int mode = (worker instanceof CubeSignalingWorker) ? MODE_CLOUD : MODE_LOCAL;
            // Otherwise the source worker decides the mode: an incoming SIP invite while the cloud
            // side is idle switches to MODE_LOCAL and tells modeListener before the invite is
            // forwarded, so listeners learn the new mode first.
            if (mode != this.signalingMode) {
                Logger.info(DualSignalingWorker.class, "Signaling agent switch mode");
                this.signalingMode = mode;
                // 通知模式改变
                this.notifyModeChanged(this.signalingMode);
            }
        }

        // Each call event updates the phase of its source side only when that side is the current
        // mode; otherwise it is ignored and not forwarded.
        if (worker instanceof CubeSignalingWorker) {
            if (MODE_CLOUD == this.signalingMode) {
                this.cloudState = CallPhase.Invite;
                if (null != this.listeners) {
                    for (int i = 0; i < this.listeners.size(); ++i) {
                        SignalingListener listener = this.listeners.get(i);
                        listener.onCallInvited(this, direction, from, to);
                    }
                }
            }
        } else if (worker instanceof SipSignalingWorker) {
            if (MODE_LOCAL == this.signalingMode) {
                this.localState = CallPhase.Invite;
                if (null != this.listeners) {
                    for (int i = 0; i < this.listeners.size(); ++i) {
                        SignalingListener listener = this.listeners.get(i);
                        listener.onCallInvited(this, direction, from, to);
                    }
                }
            }
        }
    }

    @Override
    public void onCallRinging(SignalingWorker worker, String from) {
        if (worker instanceof CubeSignalingWorker) {
            if (MODE_CLOUD == this.signalingMode) {
                // Ringing marks the side busy, so while it lasts switchMode returns false and an
                // incoming invite from the other worker is refused.
                this.cloudState = CallPhase.Ringing;

                if (null != this.listeners) {
                    for (int i = 0; i < this.listeners.size(); ++i) {
                        SignalingListener listener = this.listeners.get(i);
                        listener.onCallRinging(this, from);
                    }
                }
            }
        } else if (worker instanceof SipSignalingWorker) {
            if (MODE_LOCAL == this.signalingMode) {
                this.localState = CallPhase.Ringing;

                if (null != this.listeners) {
                    for (int i = 0; i < this.listeners.size(); ++i) {
                        SignalingListener listener = this.listeners.get(i);
                        listener.onCallRinging(this, from);
                    }
                }
            }
        }
    }

    @Override
    public void onMediaConsult(SignalingWorker worker, String to, MediaController.ConsultType type) {
        // Media consult notices are forwarded in any mode, although sendMediaConsult only ever
        // uses the cloud worker.
        if (null != this.listeners) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                SignalingListener listener = this.listeners.get(i);
                listener.onMediaConsult(this, to, type);
            }
        }
    }

    @Override
    public void onCallError(SignalingWorker worker, String peer, CubeError error) {
        // The phase is reset to None only for the worker of the current mode, but the error is
        // forwarded in every case, including errors from the inactive worker.
        if (worker instanceof CubeSignalingWorker) {
            if (MODE_CLOUD == this.signalingMode) {
                this.cloudState = CallPhase.None;
            }
        } else if (worker instanceof SipSignalingWorker) {
            if (MODE_LOCAL == this.signalingMode) {
                this.localState = CallPhase.None;
            }
        }

        if (null != this.listeners) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                SignalingListener listener = this.listeners.get(i);
                listener.onCallError(this, peer, error);
            }
        }
    }

    @Override
    public void onCallTerminated(SignalingWorker worker, String peer, CallAction by) {
        if (worker instanceof CubeSignalingWorker) {
            if (MODE_CLOUD == this.signalingMode) {
                // During the listener callbacks the phase reads End, not None, so a listener that
                // calls switchMode from onCallTerminated gets false; the phase becomes None only
                // after all listeners return.
                this.cloudState = CallPhase.End;

                if (null != this.listeners) {
                    for (int i = 0; i < this.listeners.size(); ++i) {
                        SignalingListener listener = this.listeners.get(i);
                        listener.onCallTerminated(this, peer, by);
                    }
                }

                this.cloudState = CallPhase.None;
            }
        } else if (worker instanceof SipSignalingWorker) {
            if (MODE_LOCAL == this.signalingMode) {
                this.localState = CallPhase.End;

                if (null != this.listeners) {
                    for (int i = 0; i < this.listeners.size(); ++i) {
                        SignalingListener listener = this.listeners.get(i);
                        listener.onCallTerminated(this, peer, by);
                    }
                }

                this.localState = CallPhase.None;
            }
        }
    }

    @Override
    public void onCandidateReceived(SignalingWorker worker, String from, JSONObject candidateObj) {
        // Candidates are forwarded whichever worker or mode produced them.
        if (null != this.listeners) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                SignalingListener listener = this.listeners.get(i);
                listener.onCandidateReceived(this, from, candidateObj);
            }
        }
    }

    @Override
    public void onSuccess(boolean force) {
        // Passes the success notice to each worker that exists; in single mode that is only the
        // cloud worker.
        if (this.singleMode) {
            if (null != this.cloudSignaling) {
                this.cloudSignaling.onSuccess(force);
            }
        }else {
            if (null != this.cloudSignaling) {
                this.cloudSignaling.onSuccess(force);
            }

            if (null != this.localSignaling) {
                this.localSignaling.onSuccess(force);
            }
        }
    }

    @Override
    public void addListener(SignalingListener listener) {
        // Null and already registered listeners are ignored, so each listener receives each event
        // once.
        if (null == listener) {
            return;
        }

        if (this.listeners.contains(listener)) {
            return;
        }

        this.listeners.add(listener);
    }

    public CubeSignalingWorker getCloudSignaling() {
        return cloudSignaling;
    }

    @Override
    public void onWorkerStopped(SignalingWorker worker) {
        // As with onWorkerStarted, stop events reach listeners only in cloud mode.
        if (MODE_CLOUD == this.signalingMode) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                SignalingListener listener = this.listeners.get(i);
                listener.onWorkerStopped(this);
            }
        }
    }

    @Override
    public void onDeviceQueryResult(SignalingWorker worker, DeviceInfo caller, List<DeviceInfo> callees) {
        if (null != this.listeners) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                SignalingListener listener = this.listeners.get(i);
                listener.onDeviceQueryResult(this, caller, callees);
            }
        }
    }

    @Override
    public void onCallAnswered(SignalingWorker worker, CallDirection direction, String from, String to) {
        if (worker instanceof CubeSignalingWorker) {
            if (MODE_CLOUD == this.signalingMode) {
                // Incall keeps the side busy until a termination or an error sets None again.
                this.cloudState = CallPhase.Incall;

                if (null != this.listeners) {
                    for (int i = 0; i < this.listeners.size(); ++i) {
                        SignalingListener listener = this.listeners.get(i);
                        listener.onCallAnswered(this, direction, from, to);
                    }
                }
            }
        } else if (worker instanceof SipSignalingWorker) {
            if (MODE_LOCAL == this.signalingMode) {
                this.localState = CallPhase.Incall;

                if (null != this.listeners) {
                    for (int i = 0; i < this.listeners.size(); ++i) {
                        SignalingListener listener = this.listeners.get(i);
                        listener.onCallAnswered(this, direction, from, to);
                    }
                }
            }
        }
    }

    @Override
    public void onCallRingingBack(SignalingWorker worker, String to) {
        // Ringback events pass through from either worker in any mode.
        if (null != this.listeners) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                SignalingListener listener = this.listeners.get(i);
                listener.onCallRingingBack(this, to);
            }
        }
    }

    /**
     * In single mode the argument is ignored and the mode becomes MODE_CLOUD if the cloud phase is
     * None; in dual mode any int is accepted once both phases are None. The listener is notified
     * even when the mode does not change. The result says whether the mode was applied: in dual
     * mode with localState Ringing it returns false and nothing changes.
     */
    public boolean switchMode(int mode) {
        boolean ret = false;

        if (this.singleMode) {
            if (this.cloudState == CallPhase.None) {
                this.signalingMode = MODE_CLOUD;
                // 通知模式改变
                this.notifyModeChanged(this.signalingMode);

                ret = true;
            }
        }else {
            if (this.localState == CallPhase.None && this.cloudState == CallPhase.None) {
                this.signalingMode = mode;
                // 通知模式改变
                this.notifyModeChanged(this.signalingMode);

                ret = true;
            }
        }

        return ret;
    }

    @Override
    public boolean isCalling() {
        boolean ret = false;
        // Dispatches on the mode; a mode value other than the two constants, which switchMode
        // accepts in dual mode, leaves the result false.
        switch (this.signalingMode) {
            case MODE_CLOUD:
                ret = this.cloudSignaling.isCalling();
                break;
            case MODE_LOCAL:
                ret = this.localSignaling.isCalling();
                break;
        }
        return ret;
    }

    @Override
    public boolean isWorking() {
        // Reports only the cloud worker's state, in either mode.
        return this.cloudSignaling.isWorking();
    }

    @Override
    public boolean register(String host, String accessToken) {
        // Both branches register only the cloud worker; the SIP worker is not registered here.
        if (this.singleMode) {
            return this.cloudSignaling.register(host, accessToken);
        }else {
            return this.cloudSignaling.register(host, accessToken);
        }
    }

    @Override
    public void removeListener(SignalingListener listener) {
        // Null is ignored; removing a listener that is not in the list leaves it unchanged.
        if (null != listener) {
            this.listeners.remove(listener);
        }
    }

    @Override
    public boolean sendAnswer(String to, String sdp) {
        boolean ret = false;
        // Routed by mode in the same way as isCalling, returning false for any other mode value;
        // candidates, invites and terminations follow the same rule.
        switch (this.signalingMode) {
            case MODE_CLOUD:
                ret = this.cloudSignaling.sendAnswer(to, sdp);
                break;
            case MODE_LOCAL:
                ret = this.localSignaling.sendAnswer(to, sdp);
                break;
        }
        return ret;
    }

    @Override
    public boolean sendCandidate(String to, JSONObject candidateObj) {
        boolean ret = false;
        switch (this.signalingMode) {
            case MODE_CLOUD:
                ret = this.cloudSignaling.sendCandidate(to, candidateObj);
                break;
            case MODE_LOCAL:
                ret = this.localSignaling.sendCandidate(to, candidateObj);
                break;
        }
        return ret;
    }

    @Override
    public boolean sendInvite(String to, String sdp) {
        boolean ret = false;
        switch (this.signalingMode) {
            case MODE_CLOUD:
                ret = this.cloudSignaling.sendInvite(to, sdp);
                break;
            case MODE_LOCAL:
                ret = this.localSignaling.sendInvite(to, sdp);
                break;
        }
        return ret;
    }

    @Override
    public boolean sendMediaConsult(String to, MediaController.ConsultType type) {
        // Always uses the cloud worker, whatever the mode.
        return this.cloudSignaling.sendMediaConsult(to, type);
    }

    @Override
    public boolean sendTerminate(String peer) {
        boolean ret = false;
        switch (this.signalingMode) {
            case MODE_CLOUD:
                ret = this.cloudSignaling.sendTerminate(peer);
                break;
            case MODE_LOCAL:
                ret = this.localSignaling.sendTerminate(peer);
                break;
        }
        return ret;
    }

    @Override
    public boolean sleep() {
        // Sleep and wakeup only affect the cloud worker and return false when it is missing.
        return null != this.cloudSignaling ? this.cloudSignaling.sleep() : false;
    }

    @Override
    public boolean start(Context context) {
        if (this.singleMode) {
            return this.cloudSignaling.start(context);
        }else {
            // The SIP worker is started first and its result is ignored; the return value reflects
            // only the cloud worker.
            this.localSignaling.start(context);
            return this.cloudSignaling.start(context);
        }
    }

    @Override
    public void stop() {
        if (this.singleMode) {
            if (null != this.cloudSignaling) {
                // The listener is removed before stop, so callbacks the worker makes while
                // stopping no longer reach this proxy or its listeners.
                this.cloudSignaling.removeListener(this);
                this.cloudSignaling.stop();
            }
        }else {
            if (null != this.cloudSignaling) {
                this.cloudSignaling.removeListener(this);
                this.cloudSignaling.stop();
            }

            if (null != this.localSignaling) {
                this.localSignaling.removeListener(this);
                this.localSignaling.stop();
            }
        }
    }

    @Override
    public boolean unregister() {
        if (this.singleMode) {
            return this.cloudSignaling.unregister();
        }else {
            // Only the cloud worker is unregistered and its result is discarded, so dual mode
            // always returns true.
            this.cloudSignaling.unregister();
            return true;
        }
    }

    @Override
    public boolean wakeup() {
        return null != this.cloudSignaling ? this.cloudSignaling.wakeup() : false;
    }
}
