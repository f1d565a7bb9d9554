/*
 * Runs call signaling and account login over the "CubeSignaling" talk service. Outgoing requests
 * (login, logout, invite, answer, candidate, consult, bye, cancel, reply) are built as
 * ActionDialect messages and sent with TalkService.talk. Incoming messages arrive through the
 * TalkListener callback dialogue, which hands each one by action name to a process method. Two
 * state machines share the instance: regState tracks login, while state, direction and peerNumber
 * track the one call in progress, and each change is reported to a single SignalingListener. Lost
 * or quitted links arm a 10-second timer that restarts the signaling module once the network is
 * back, and reply arms a 20-second timer that reports DROPPED unless a reply arrives.
 */
package cube.impl.signaling.ssp;

import android.content.Context;

import cube.core.EngineConstant;
import cube.core.EngineRoot;
import cube.core.ModuleManager;
import cube.impl.media.MediaServiceImpl.MEDIA_OPERATE;
import cube.impl.signaling.SignalingListener;
import cube.impl.signaling.SignalingState;
import cube.impl.signaling.SignalingWorker;
import cube.service.CubeEngine;
import cube.service.CubeErrorCode;
import cube.service.RegistrationState;
import cube.service.Version;
import cube.service.call.CallDirection;
import cube.utils.Log;
import cube.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import net.cellcloud.talk.Primitive;
import net.cellcloud.talk.TalkFailureCode;
import net.cellcloud.talk.TalkListener;
import net.cellcloud.talk.TalkService;
import net.cellcloud.talk.TalkServiceFailure;
import net.cellcloud.talk.dialect.ActionDialect;
import net.cellcloud.talk.dialect.Dialect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简易的信令工作类。
 */
public final class SimpleSignalingWorker implements SignalingWorker, TalkListener {

    /**
     * Set by register and cleared by unregister; while both name and password are non-null,
     * contacted and every onTimeTick send the login again.
     */
    private String name = null;
    private String password = null;

    /**
     * Login progress: Progress once a login is sent, Succeed or Failed from login-ack or a failed
     * call, Cleared after unregister or dispose.
     */
    private RegistrationState regState = RegistrationState.RegistrationNone;
    /**
     * Call state: None when idle, Invite after sending or accepting an invite, Ringing once our
     * invite is acked, Incall after the answer; End is set briefly while ending or after
     * sendTerminate until the bye or cancel ack.
     */
    private SignalingState state = SignalingState.None;
    /**
     * Acks and answers are only acted on when this matches the side that started the call.
     */
    private CallDirection direction = CallDirection.None;
    /**
     * The other party of the current call, passed to most listener callbacks; null when idle.
     */
    private String peerNumber = null;

    /**
     * Only one listener is kept: addListener replaces it and removeListener clears it whatever
     * argument is passed.
     */
    private SignalingListener listener;
    private Timer waitReconnectTimer;
    private Timer replyTimer;
    /**
     * Static, so every instance shares it; only onConnectionChange writes it and only onTimeTick
     * reads it.
     */
    private static boolean isNetworkAvailabl = true;

    public SimpleSignalingWorker() {
    }

    /**
     * One-shot countdown of 20000 ms; the null check means a second reply while one is pending
     * does not restart it.
     */
    private void createReplyTimer() {
        if (null == this.replyTimer) {
            this.replyTimer = new Timer();
            this.replyTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread; reporting DROPPED also ends the current call
                    // through reportError.
                    reportError(CubeErrorCode.DROPPED);
                    releaseReplyTimer();
                }
            }, 20000);
        }
    }

    /**
     * One-shot 10000 ms delay before WaitConnectServerTask runs; while one is pending, further
     * link failures do not add more timers.
     */
    private void createWaitTimer() {
        if (null == this.waitReconnectTimer) {
            this.waitReconnectTimer = new Timer();
            this.waitReconnectTimer.schedule(new WaitConnectServerTask(), 10000);
        }
    }

    /**
     * Ends login and call locally without sending anything; the two blocks are independent, so
     * either can fire alone.
     */
    final void dispose() {
        // Skipped after unregister, which nulls the credentials, and when already Cleared, so a
        // repeated dispose does not notify twice.
        if (null != this.name
                && null != this.password
                && this.regState != RegistrationState.RegistrationCleared) {
            this.regState = RegistrationState.RegistrationCleared;
            if (null != this.listener) {
                this.listener.onRegisterStateChanged(this, this.regState);
            }
        }

        if (this.state != SignalingState.None) {
            // While onEnd runs the state is End, so isCalling still returns true; the reset to
            // None comes only after the callback.
            this.state = SignalingState.End;

            if (null != this.listener) {
                this.listener.onEnd(this, this.peerNumber);
            }

            this.state = SignalingState.None;
            this.peerNumber = null;
            this.direction = CallDirection.None;
        }
    }

    /**
     * True only when the engine has a session whose cube id is set; the result is written to
     * EngineRoot.autosign just before each automatic login.
     */
    private boolean isAutoSign() {
        if (CubeEngine.getInstance().getSession() != null) {
            if (CubeEngine.getInstance().getSession().getCubeId() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs a connected talk service and a current peer, else returns false without sending; on
     * success sends reply to the peer from our name and arms the DROPPED countdown.
     */
    public boolean reply() {
        if (!TalkService.getInstance().isCalled("CubeSignaling") || this.peerNumber == null) {
            return false;
        }

        ActionDialect dialect = new ActionDialect();
        dialect.setAction("reply");
        dialect.appendParam("to", this.peerNumber);
        dialect.appendParam("from", this.name);

        TalkService.getInstance().talk("CubeSignaling", dialect);
        createReplyTimer();
        return true;

    }

    /**
     * The callee's answer to our invite; its sdp goes to the listener with onIncall, and the
     * message is ignored on an incoming call.
     */
    private void processAnswer(ActionDialect dialect) {
        if (this.direction == CallDirection.Outgoing) {
            String callee = dialect.getParamAsString("callee");
            String sdp = dialect.getParamAsString("sdp");

            this.state = SignalingState.Incall;

            if (null != this.listener) {
                this.listener.onIncall(this, this.direction, callee, sdp);
            }
        }
    }

    /**
     * Server's ack for our answer: any code other than 200 is converted and reported, which ends
     * the call; if the state object cannot be read, the exception is only printed and handling
     * goes on.
     */
    private void processAnswerAck(ActionDialect dialect) {
        try {
            int code = dialect.getParamAsJSON("state").getInt("code");
            if (code != 200) {
                this.reportError(CubeErrorCode.convertErrorCode(code));
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The sdp passed is null because the caller's sdp already came with the invite.
        if (this.direction == CallDirection.Incoming) {
            String caller = dialect.getParamAsString("caller");
            this.state = SignalingState.Incall;

            if (null != this.listener) {
                this.listener.onIncall(this, this.direction, caller,null);
            }
        }
    }

    /**
     * Remote hang-up; does nothing when idle, so a repeated bye notifies the listener only once.
     */
    private void processBye(ActionDialect dialect) {
        if (this.state != SignalingState.None) {
            if (null != this.listener) {
                this.listener.onEnd(this, this.peerNumber);
            }

            this.direction = CallDirection.None;
            this.peerNumber = null;
            this.state = SignalingState.None;
        }
    }

    /**
     * Completes sendTerminate, which left the state at End, by returning to None.
     */
    private void processByeAck(ActionDialect dialect) {
        this.state = SignalingState.None;
    }

    /**
     * Same handling as processBye, for a call withdrawn before it was answered.
     */
    private void processCancel(ActionDialect dialect) {
        if (this.state != SignalingState.None) {
            if (null != this.listener) {
                this.listener.onEnd(this, this.peerNumber);
            }

            this.direction = CallDirection.None;
            this.peerNumber = null;
            this.state = SignalingState.None;
        }
    }

    private void processCancelAck(ActionDialect dialect) {
        this.state = SignalingState.None;
    }

    /**
     * Forwarded whatever the call state; if the candidate cannot be read as JSON the listener
     * receives null.
     */
    private void processCandidate(ActionDialect dialect) {
        JSONObject candidate = null;
        try {
            candidate = dialect.getParamAsJSON("candidate");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null != this.listener) {
            this.listener.onCandidate(this, this.peerNumber, candidate);
        }
    }

    /**
     * Only taken while idle; an invite that arrives during another call is dropped and nothing is
     * sent back.
     */
    private void processInvite(ActionDialect dialect) {
        if (this.state == SignalingState.None) {
            this.direction = CallDirection.Incoming;
            this.state = SignalingState.Invite;

            String caller = dialect.getParamAsString("caller");
            String callerData = dialect.getParamAsString("callerData");

            // The optional callerData is a JSON string; a displayName in it is set on the
            // session's call peer, and malformed JSON is printed and the invite still proceeds.
            if (callerData != null) {
                try {
                    JSONObject callerDataJsonObj = new JSONObject(callerData);
                    if (callerDataJsonObj.has("displayName")) {
                        String displayName = callerDataJsonObj.getString("displayName");
                        if (displayName != null) {
                            CubeEngine.getInstance().getSession().getCallPeer().setDisplayName(displayName);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String sdp = dialect.getParamAsString("sdp");

            this.peerNumber = caller.toString();

            if (null != this.listener) {
                this.listener.onInvite(this, this.direction, caller, sdp);
            }
        }
    }

    /**
     * Server's ack for our invite: non-200 codes end the call through reportError, while 200 on an
     * outgoing call moves it to Ringing.
     */
    private void processInviteAck(ActionDialect dialect) {
        try {
            int code = dialect.getParamAsJSON("state").getInt("code");
            if (code != 200) {
                this.reportError(CubeErrorCode.convertErrorCode(code));
                return;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (this.direction == CallDirection.Outgoing) {
            String callee = dialect.getParamAsString("callee");
            String calleeData = dialect.getParamAsString("calleeData");

            // Same displayName handling as processInvite, using the callee's data.
            if (calleeData != null) {
                try {
                    JSONObject calleeDataJsonObj = new JSONObject(calleeData);
                    if (calleeDataJsonObj.has("displayName")) {
                        String displayName = calleeDataJsonObj.getString("displayName");
                        if (displayName != null) {
                            CubeEngine.getInstance().getSession().getCallPeer().setDisplayName(displayName);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            this.state = SignalingState.Ringing;

            if (null != this.listener) {
                this.listener.onRinging(this, callee);
            }
        }
    }

    /**
     * code stays 0 when the state object is missing or unreadable, so that case counts as a
     * failure, e.g. state {"code":403} gives Failed, a listener call and a warning.
     */
    private void processLoginAck(ActionDialect dialect) {
        int code = 0;

        try {
            JSONObject state = dialect.getParamAsJSON("state");
            code = (null != state) ? state.getInt("code") : 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (code != 200) {
            this.regState = RegistrationState.RegistrationFailed;

            if (null != this.listener) {
                this.listener.onRegisterStateChanged(this, this.regState);
            }

            Log.w(SimpleSignalingWorker.class, "Register failed, code: " + code);
        } else {
            // Only a change to Succeed is reported, so the acks produced by the repeated logins
            // from onTimeTick do not notify again.
            if (this.regState != RegistrationState.RegistrationSucceed) {
                this.regState = RegistrationState.RegistrationSucceed;
                if (null != this.listener) {
                    this.listener.onRegisterStateChanged(this, this.regState);
                }
            }
        }
    }

    /**
     * The server confirmed logout, so the registration and any call are ended locally.
     */
    private void processLogoutAck(ActionDialect dialect) {
        this.dispose();
    }

    /**
     * Both media and operation in the payload must match CLOSE_VIDEO or OPEN_VIDEO; any other
     * pair, or a missing field that throws, leaves action null and the listener is not called.
     */
    private void processMediaConsult(ActionDialect dialect) {
        MEDIA_OPERATE action = null;
        try {
            JSONObject payloadJson = dialect.getParamAsJSON("payload");

            String media = payloadJson.getString("media");
            String operation = payloadJson.getString("operation");

            if (    media.equals(MEDIA_OPERATE.CLOSE_VIDEO.media_type) &&
                    operation.equals(MEDIA_OPERATE.CLOSE_VIDEO.media_operate) 
                ) {
                action = MEDIA_OPERATE.CLOSE_VIDEO;
            } else if( media.equals(MEDIA_OPERATE.OPEN_VIDEO.media_type) &&
                       operation.equals(MEDIA_OPERATE.OPEN_VIDEO.media_operate) 
                    ) {
                action = MEDIA_OPERATE.OPEN_VIDEO;
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null != this.listener && null != action) {
            this.listener.onMediaConsult(this, this.peerNumber, action);
        }
    }

    /**
     * The peer answered our reply in time, so the countdown is stopped before it can report
     * DROPPED.
     */
    private void processReply(ActionDialect dialect) {
        releaseReplyTimer();
    }

    /**
     * Answers an incoming reply-ack by sending a reply-ack back to the sender named in from, only
     * while the talk service is connected.
     */
    private void processReplyAck(ActionDialect dialect) {
        if (TalkService.getInstance().isCalled("CubeSignaling")) {
            String from = dialect.getParamAsString("from");
            ActionDialect replyacklDialect = new ActionDialect();
            replyacklDialect.setAction("reply-ack");
            replyacklDialect.appendParam("to", from);
            replyacklDialect.appendParam("from", this.name);
            TalkService.getInstance().talk("CubeSignaling", replyacklDialect);
        }
    }

    /**
     * Nulling the field after cancel lets createReplyTimer arm a new countdown; it is also called
     * from inside the timer's own task.
     */
    private void releaseReplyTimer() {
        if (null != this.replyTimer) {
            this.replyTimer.cancel();
            this.replyTimer.purge();
            this.replyTimer = null;
        }
    }

    private void releaseWaitTimer() {
        if (null != this.waitReconnectTimer) {
            this.waitReconnectTimer.cancel();
            this.waitReconnectTimer.purge();
            this.waitReconnectTimer = null;
        }
    }

    /**
     * onFailed is always sent first; onEnd follows unless the state is already End, and it also
     * fires when idle, with a null peer.
     */
    private void reportError(CubeErrorCode errorCode) {
        // 发送错误
        if (null != this.listener) {
            this.listener.onFailed(this, this.peerNumber, errorCode);
        }

        if (this.state != SignalingState.End) {
            this.state = SignalingState.End;

            // 结束会话
            if (null != this.listener) {
                this.listener.onEnd(this, this.peerNumber);
            }

            this.direction = CallDirection.None;
            this.peerNumber = null;
            this.state = SignalingState.None;
        }
    }

    @Override
    public void addListener(SignalingListener listener) {
        this.listener = listener;
    }

    @Override
    public void contacted(String talkService, String tag) {
        if (talkService.equals("CubeSignaling")) {
            // Connected again, so any pending reconnect attempt is dropped. Stored credentials are
            // re-sent; a login left pending on the dropped link gets no ack, so it is sent again.
            releaseWaitTimer();
            if (this.regState == RegistrationState.RegistrationProgress) {
                this.regState = RegistrationState.RegistrationNone;
            }
            if (null != this.name
                    && null != this.password) {
                if (this.regState != RegistrationState.RegistrationProgress) {
                    // The autosign flag is refreshed before the login, as in onTimeTick.
                    EngineRoot.autosign = isAutoSign();
                    this.register(this.name,this.password);
                }
            }
        }
    }

    @Override
    public void dialogue(String talkService, Primitive primitive) {
        if (talkService.equals("CubeSignaling")) {
            if (primitive.isDialectal()) {
                Dialect dialect = primitive.getDialect();
                if (dialect instanceof ActionDialect) {
                    ActionDialect action = (ActionDialect) dialect;
                    String actionValue = action.getAction();

                    Log.i("fldyss", "Signaling:" + actionValue);
                    if (actionValue.equals("invite-ack")) {
                        processInviteAck(action);
                    } else if (actionValue.equals("invite")) {
                        processInvite(action);
                    } else if (actionValue.equals("answer-ack")) {
                        processAnswerAck(action);
                    } else if (actionValue.equals("answer")) {
                        processAnswer(action);
                    } else if (actionValue.equals("bye-ack")) {
                        processByeAck(action);
                    } else if (actionValue.equals("bye")) {
                        processBye(action);
                    } else if (actionValue.equals("cancel-ack")) {
                        processCancelAck(action);
                    } else if (actionValue.equals("cancel")) {
                        processCancel(action);
                    } else if (actionValue.equals("candidate")) {
                        processCandidate(action);
                    } else if (actionValue.equals("login-ack")) {
                        processLoginAck(action);
                    } else if (actionValue.equals("logout-ack")) {
                        processLogoutAck(action);
                    } else if (actionValue.equals("consult")) {
                        processMediaConsult(action);
                    } else if (actionValue.equals("consult-ack")) {
                        String state = action.getParamAsString("state");
                    } else if (actionValue.equals("reply")) {
                        processReply(action);
                    } else if (actionValue.equals("reply-ack")) {
                        processReplyAck(action);
                    }


                }
            }
        }
    }

    @Override
    public void failed(String talkService, TalkServiceFailure failure) {
        Log.d(getClass(), "ssp failed" + talkService);
        if (TalkFailureCode.CALL_FAILED == failure.getCode()) {
            if (this.regState == RegistrationState.RegistrationProgress) {
                this.regState = RegistrationState.RegistrationFailed;
                if (null != this.listener) {
                    this.listener.onRegisterStateChanged(this, this.regState);
                }
            }
        } else if (TalkFailureCode.TALK_LOST == failure.getCode()|| TalkFailureCode.NETWORK_NOT_AVAILABLE == failure.getCode()) {
            createWaitTimer();
        }
    }

    @Override
    public boolean isCalling() {
        // True for Invite, Ringing, Incall and End, as any state other than None counts.
        return (this.state != SignalingState.None);
    }

    @Override
    public boolean isWorking() {
        return TalkService.getInstance().isCalled("CubeSignaling");
    }

    @Override
    public void onConnectionChange(boolean networkAvailabl) {
        // Only stores the flag; nothing else reacts at once, and onTimeTick reads it on the next
        // tick.
        isNetworkAvailabl = networkAvailabl;
    }

    @Override
    public void onTimeTick(int tickCount) {
        // Sends the login again on each tick whenever the network is up and credentials are
        // stored, whatever regState is.
        if (isNetworkAvailabl && null != this.name && null != this.password) {
            Log.d(getClass(),"autosign");
            EngineRoot.autosign = isAutoSign();
            this.register(this.name, this.password);
        }
    }

    @Override
    public void quitted(String talkService, String cause) {
        if (talkService.equals("CubeSignaling")) {
            Log.d(getClass(), "ssp quitted" + cause);
            createWaitTimer();
        }
    }

    @Override
    public boolean register(String name, String password) {
        // Credentials are kept even when not connected, so contacted can log in once the link
        // comes up.
        this.name = name;
        this.password = password;

        if (TalkService.getInstance().isCalled("CubeSignaling")) {
            ActionDialect dialect = new ActionDialect();
            dialect.setAction("login");

            // Login data carries name, password, version and device; a JSONException is only
            // printed and the partly filled object is still sent.
            JSONObject data = new JSONObject();
            try {
                data.put("name", name);
                data.put("password", password);
                data.put("version", Version.getDescription());
                data.put("device", Utils.getDeviceInfo());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            dialect.appendParam("data", data);

            TalkService.getInstance().talk("CubeSignaling", dialect);

            // Progress is set after sending; login-ack or a CALL_FAILED failure later moves it to
            // Succeed or Failed.
            this.regState = RegistrationState.RegistrationProgress;

            if (null != this.listener) {
                this.listener.onRegisterStateChanged(this, this.regState);
            }

            return true;
        } else {
            // With no connection the attempt is reported as Failed at once and false is returned.
            this.regState = RegistrationState.RegistrationFailed;

            if (null != this.listener) {
                this.listener.onRegisterStateChanged(this, this.regState);
            }

            return false;
        }
    }

    @Override
    public void removeListener(SignalingListener listener) {
        this.listener = null;
    }

    @Override
    public boolean sendAnswer(String caller, String sdp) {
        // Only an invite we are holding can be answered; the state stays Invite until answer-ack
        // moves it to Incall.
        if (this.state != SignalingState.Invite) {
            return false;
        }

        if (TalkService.getInstance().isCalled("CubeSignaling")) {
            ActionDialect dialect = new ActionDialect();
            dialect.setAction("answer");
            dialect.appendParam("caller", caller);
            dialect.appendParam("sdp", sdp);
            TalkService.getInstance().talk("CubeSignaling", dialect);

            return true;
        }

        return false;
    }

    @Override
    public boolean sendCandidate(String peer, JSONObject candidate) {
        if (TalkService.getInstance().isCalled("CubeSignaling")) {
            ActionDialect dialect = new ActionDialect();
            dialect.setAction("candidate");
            dialect.appendParam("peer", peer);
            dialect.appendParam("candidate", candidate);
            TalkService.getInstance().talk("CubeSignaling", dialect);

            return true;
        }

        return false;
    }

    @Override
    public boolean sendInvite(String callee, String sdp) {
        // Only one call at a time: refused unless idle and connected, then records an outgoing
        // call at Invite and tells the listener with a null sdp.
        if (this.state != SignalingState.None) {
            return false;
        }

        if (TalkService.getInstance().isCalled("CubeSignaling")) {
            ActionDialect dialect = new ActionDialect();
            dialect.setAction("invite");
            dialect.appendParam("callee", callee);
            dialect.appendParam("sdp", sdp);
            TalkService.getInstance().talk("CubeSignaling", dialect);

            this.direction = CallDirection.Outgoing;
            this.state = SignalingState.Invite;
            this.peerNumber = callee.toString();

            if (null != this.listener) {
                this.listener.onInvite(this, this.direction, this.peerNumber, null);
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean sendMediaConsult(String peer, MEDIA_OPERATE operate) {
        if (TalkService.getInstance().isCalled("CubeSignaling")) {
            ActionDialect dialect = new ActionDialect();
            JSONObject data = new JSONObject();

            try {
                // The version is sent as a string, while media and operation come from the enum
                // constant's fields.
                data.put("ver", "" + operate.media_ver);
                data.put("media", operate.media_type);
                data.put("operation", operate.media_operate);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            dialect.setAction("consult");
            dialect.appendParam("peer", peer);
            dialect.appendParam("payload", data);

            TalkService.getInstance().talk("CubeSignaling", dialect);

            // The listener also gets our own request through onMediaConsult, the same callback
            // used for the peer's consults.
            if (null != this.listener) {
                this.listener.onMediaConsult(this, peer, operate);
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean sendTerminate(String number) {
        // Only the current peer's call can be ended; a null peer or a different number returns
        // false.
        if (this.peerNumber == null || !this.peerNumber.equals(number)) {
            return false;
        }

        Log.i("fldy", "======>sendTerminate:" + number + " state:" + state);

        // An answered call is ended with bye, and an invite still Invite or Ringing with cancel;
        // the state stays End until the matching ack returns it to None.
        if (SignalingState.Incall == this.state) {
            ActionDialect dialect = new ActionDialect();
            dialect.setAction("bye");
            dialect.appendParam("call", number);

            TalkService.getInstance().talk("CubeSignaling", dialect);

            this.direction = CallDirection.None;
            this.peerNumber = null;

            this.state = SignalingState.End;

            if (null != this.listener) {
                this.listener.onEnd(this, this.peerNumber);
            }

            return true;
        } else if ((SignalingState.Invite == this.state)
                || (SignalingState.Ringing == this.state)) {

            ActionDialect dialect = new ActionDialect();
            dialect.setAction("cancel");
            dialect.appendParam("call", number);
            TalkService.getInstance().talk("CubeSignaling", dialect);

            this.direction = CallDirection.None;
            this.peerNumber = null;

            this.state = SignalingState.End;

            if (null != this.listener) {
                this.listener.onEnd(this, this.peerNumber);
            }

            return true;
        }

        // Reached for None or End, where there is nothing to end.
        return false;
    }

    @Override
    public boolean start(Context context) {
        // The hasListener check stops repeated start calls from adding this worker to TalkService
        // more than once.
        if (!TalkService.getInstance().hasListener(this)) {
            TalkService.getInstance().addListener(this);
        }

        // A failed login is reset to None; start always returns true and does not connect by
        // itself.
        if (this.regState == RegistrationState.RegistrationFailed) {
            this.regState = RegistrationState.RegistrationNone;
        }

        if (null != this.listener) {
            this.listener.onStarted(this);
        }

        return true;
    }

    @Override
    public void stop() {
        // Stored credentials and peerNumber are kept; after onStopped the listener is dropped, so
        // a later start needs addListener again.
        TalkService.getInstance().removeListener(this);

        this.regState = RegistrationState.RegistrationNone;
        this.state = SignalingState.None;
        this.direction = CallDirection.None;

        if (null != this.listener) {
            this.listener.onStopped(this);
            this.listener = null;
        }
    }

    @Override
    public boolean unregister() {
        // Returns false only when already Cleared; otherwise credentials are wiped and Cleared is
        // reported even if no logout could be sent.
        if (this.regState == RegistrationState.RegistrationCleared) {
            return false;
        }

        if (TalkService.getInstance().isCalled("CubeSignaling")) {
            ActionDialect dialect = new ActionDialect();
            dialect.setAction("logout");

            JSONObject data = new JSONObject();
            try {
                data.put("name", this.name);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            dialect.appendParam("data", data);

            TalkService.getInstance().talk("CubeSignaling", dialect);
        }

        // With the credentials gone, contacted and onTimeTick stop logging in again.
        this.name = null;
        this.password = null;
        this.regState = RegistrationState.RegistrationCleared;

        if (null != this.listener) {
            this.listener.onRegisterStateChanged(this, this.regState);
        }

        return true;
    }

    /**
     * 等待服务器连接
     */
    private class WaitConnectServerTask extends TimerTask {

        @Override
        public void run() {
            // After the delay the worker is restarted only if the network is connected, releasing
            // the timer; if it is not, nothing happens.
            if (Utils.isNetworkConnected(EngineConstant.APP_CONTEXT)) {
                ModuleManager.getInstance().getSignaling().start(EngineConstant.APP_CONTEXT);
                releaseWaitTimer();
            }
        }
    }
}
