/*
 * Runs the call and login signaling for the engine over the TalkService cellet named
 * "CubeSignaling". Requests go out as ActionDialect messages that carry an action name and params,
 * and dialogue() routes each incoming dialect to a process* handler by its action name. Two sets
 * of fields are shared by all methods: registrationState, and the call fields callState,
 * callDirection, callPeer and callSerial. After a connection drop, quitted or failed schedules a
 * 15-second reset, and contacted cancels it and logs in again with the stored credentials. The
 * results go to a single SignalingListener, and device queries go to a callback on the main
 * thread.
 */
package cube.core;

import android.content.Context;

import cube.impl.signaling.SignalingWorker;
import cube.service.CubeCallback;
import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.CubeErrorCode;
import cube.service.DeviceInfo;
import cube.service.RegistrationState;
import cube.service.Version;
import cube.service.call.CallAction;
import cube.service.call.CallDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.cellcloud.talk.Primitive;
import net.cellcloud.talk.TalkFailureCode;
import net.cellcloud.talk.TalkListener;
import net.cellcloud.talk.TalkService;
import net.cellcloud.talk.TalkServiceFailure;
import net.cellcloud.talk.dialect.ActionDialect;
import net.cellcloud.talk.dialect.Dialect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信令实现类
 */
public final class CubeSignalingWorker implements SignalingWorker, TalkListener {

	/**
	 * Set by register and cleared by unregister. contacted and onResponseCode read them to log in
	 * again, and userName is also sent as the "name" or "from" of several requests.
	 */
	private String userName = null;
	private String password = null;

	/**
	 * Stored by start and later passed to DeviceHelper.buildDeviceJson when register builds the
	 * login request.
	 */
	private Context context = null;
	private boolean reserved = false;
	/**
	 * Volatile because startReconnectTimer reads it before it takes the lock. A null value means
	 * no reset is pending.
	 */
	private volatile Timer reconnectTimer;
	private static final String TAG = "fldyssp";

	/**
	 * Moves from None to Progress in register, then to Succeed or Failed from the ack or a call
	 * failure. unregister sets it to Cleared, and resetState, start and stop can set it back to
	 * None.
	 */
	private RegistrationState registrationState;

	/**
	 * Fires when the connection is not restored within the reconnect delay. It stops the timer
	 * first so the field becomes null, which lets a later connection loss schedule a new reset.
	 */
	class ResetTask extends TimerTask {
		@Override
		public void run() {
			stopReconnectTimer();
			resetState();
		}
	}

	/**
	 * The call moves from None to Invite, then to Ringing (outgoing) or Incall. End is held only
	 * while the listener handles a termination or an error.
	 */
	private CallPhase callState;
	private CallDirection callDirection;
	private SignalingListener listener;
	private String callPeer;
	private Timer callTimer;
	/**
	 * Incremented by each new invite in either direction. A delayed failure in processInviteAck
	 * compares its captured value with this one, so it can never fail a newer call.
	 */
	private volatile int callSerial = 0;

	/**
	 * Holds one callback at a time. Each queryOnlineDevices call replaces it, and
	 * processQueryDeviceAck reads it when the answer arrives.
	 */
	private CubeCallback<List<DeviceInfo>> deviceQueryCallback;

	/**
	 * 构造函数。
	 */
	public CubeSignalingWorker() {
		// A new worker starts with no registration and no call, and no credentials until register
		// is called.
		this.registrationState = RegistrationState.RegistrationNone;
		this.callState = CallPhase.None;
		this.callDirection = CallDirection.None;
		this.callPeer = null;
	}

	/**
	 * Sends "try-reinvite" only while the cellet is connected, and returns whether it was sent.
	 * processLoginAck calls it once, on the change to a successful login.
	 */
	private boolean tryReinvite() {
		boolean ret = false;
		if (this.isWorking()) {
			Logger.debug(TAG, "===>tryReinvite:");
			ActionDialect dialect = new ActionDialect();
			dialect.setAction("try-reinvite");
			TalkService.getInstance().talk("CubeSignaling", dialect);
			ret = true;
		}
		return ret;
	}

	/**
	 * Registration is reset only when credentials are stored and the state is not already None. So
	 * after unregister has cleared the credentials, a reset does not report again.
	 */
	private void resetState() {
		if (null != this.userName && null != this.password
		&& this.registrationState != RegistrationState.RegistrationNone) {
			this.registrationState = RegistrationState.RegistrationNone;
			if (null != listener) {
				listener.onRegistrationStateChanged(this, this.registrationState);
			}
		}

		// Example: a call in the Ringing phase is reported as CANCEL, and one in the Incall phase
		// as BYE. Any phase other than None counts, End included.
		if (this.callState != CallPhase.None) {
			// 在改变状态之前确定结束动作
			CallAction action = this.callState == CallPhase.Incall ? CallAction.BYE : CallAction.CANCEL;
			// The state is End while onCallTerminated runs, so isCalling() still returns true inside
			// the callback. It drops to None only after the listener returns.
			this.callState = CallPhase.End;
			if (null != listener) {
				listener.onCallTerminated(this, this.callPeer, action);
			}
			this.callState = CallPhase.None;
			this.callPeer = null;
			this.callDirection = CallDirection.None;
		}
	}

	/**
	 * The End guard stops a second failure report if the listener starts another failure from
	 * inside onCallError. The listener sees End during the callback, and the call fields are
	 * cleared only after it returns.
	 */
	private void failCall(CubeError error) {
		if (this.callState != CallPhase.End) {
			this.callState = CallPhase.End;
			if (null != listener) {
				listener.onCallError(this, this.callPeer, error);
			}
			this.callDirection = CallDirection.None;
			this.callPeer = null;
			this.callState = CallPhase.None;
		}
	}

	/**
	 * Both the session and its cube id must exist. contacted and onResponseCode use this as a
	 * precondition before they log in again.
	 */
	private boolean isSessionReady() {
		return CubeEngine.getInstance().getSession() != null &&
			CubeEngine.getInstance().getSession().getCubeId() != null;
	}

	/**
	 * Double-checked locking. quitted and failed can both fire for one drop, and only the first of
	 * them creates a timer. The reset runs 15000 ms later unless stopReconnectTimer runs first.
	 */
	private void startReconnectTimer() {
		if (null == this.reconnectTimer) {
			synchronized (this) {
				if (null == this.reconnectTimer) {
					this.reconnectTimer = new Timer();
					this.reconnectTimer.schedule(new ResetTask(), 15000L);
				}
			}
		}
	}

	/**
	 * A cancelled java.util.Timer cannot schedule more tasks, so the field is set to null and the
	 * next startReconnectTimer creates a fresh one.
	 */
	private void stopReconnectTimer() {
		if (null != this.reconnectTimer) {
			this.reconnectTimer.cancel();
			this.reconnectTimer.purge();
			this.reconnectTimer = null;
		}
	}

	@Override
	public boolean start(Context context) {
		// The hasListener check prevents a second registration, which would deliver each dialect
		// twice. Only a Failed state goes back to None. Progress, Succeed and Cleared are kept.
		this.context = context;
		if (null != TalkService.getInstance() &&
				!TalkService.getInstance().hasListener(this)) {
			TalkService.getInstance().addListener(this);
		}
		if (this.registrationState == RegistrationState.RegistrationFailed) {
			this.registrationState = RegistrationState.RegistrationNone;
		}
		if (null != this.listener) {
			listener.onWorkerStarted(this);
		}
		return true;
	}

	@Override
	public void stop() {
		if (null != TalkService.getInstance()) {
			TalkService.getInstance().removeListener(this);
		}

		this.registrationState = RegistrationState.RegistrationNone;
		this.callState = CallPhase.None;
		this.callDirection = CallDirection.None;

		if (null != this.listener) {
			this.listener.onWorkerStopped(this);
			this.listener = null;
		}
	}

	@Override
	public void addListener(SignalingListener listener) {
		this.listener = listener;
	}

	@Override
	public void removeListener(SignalingListener listener) {
		this.listener = null;
	}

	@Override
	public boolean isWorking() {
		return TalkService.getInstance().isCalled("CubeSignaling");
	}

	@Override
	public boolean isCalling() {
		return this.callState != CallPhase.None;
	}

	@Override
	public void dialogue(String celletIdentifier, Primitive primitive) {
		// Ignores primitives from other cellets and primitives without a dialect. Actions that
		// match none of the branches are dropped without a log entry, apart from the debug line
		// below.
		if (celletIdentifier.equals("CubeSignaling") && primitive.isDialectal()) {
			Dialect dialect = primitive.getDialect();
			if (dialect instanceof ActionDialect) {
				ActionDialect actionDialect = (ActionDialect) dialect;
				String action = actionDialect.getAction();
				Logger.debug(TAG, "Signaling:" + action);
				if (action.equals("sleep-ack")) {
					this.processSleepAck(actionDialect);
				}
				else if (action.equals("wakeup-ack")) {
					this.processWakeupAck(actionDialect);
				}
				else if (action.equals("invite")) {
					this.processInvite(actionDialect);
				}
				else if (action.equals("answer-ack")) {
					this.processAnswerAck(actionDialect);
				}
				else if (action.equals("answer")) {
					this.processAnswer(actionDialect);
				}
				else if (action.equals("bye-ack")) {
					this.processByeAck(actionDialect);
				}
				else if (action.equals("bye")) {
					this.processBye(actionDialect);
				}
				else if (action.equals("cancel-ack")) {
					this.processCancelAck(actionDialect);
				}
				else if (action.equals("cancel")) {
					this.processCancel(actionDialect);
				}
				else if (action.equals("candidate")) {
					this.processCandidate(actionDialect);
				}
				else if (action.equals("login")) {
					this.processLogin(actionDialect);
				}
				else if (action.equals("login-ack")) {
					this.processLoginAck(actionDialect);
				}
				else if (action.equals("logout")) {
					this.processLogout(actionDialect);
				}
				else if (action.equals("logout-ack")) {
					this.processLogoutAck(actionDialect);
				}
				else if (action.equals("consult")) {
					this.processMediaConsult(actionDialect);
				}
				else if (action.equals("consult-ack")) {
					// The state of a consult acknowledgement is read and then discarded, so
					// nothing is reported for it.
					actionDialect.getParamAsString("state");
				}
				else if (action.equals("reply")) {
					this.processReply(actionDialect);
				}
				else if (action.equals("reply-ack")) {
					this.processReplyAck(actionDialect);
				}
				else if (action.equals("location-ack")) {
					this.processLocationAck(actionDialect);
				}
				else if (action.equals("try-reinvite-ack")) {
					this.processTryReinviteAck(actionDialect);
				}
				else if (action.equals("invite-ack")) {
					this.processInviteAck(actionDialect);
				}
				else if (action.equals("query-device-ack")) {
					this.processQueryDeviceAck(actionDialect);
				}
			}
		}
	}

	@Override
	public void contacted(String celletIdentifier, String tag) {
		// Re-login on reconnect needs stored credentials and a session with a cube id. A login
		// left pending on the dropped link gets no ack, so it is sent again.
		if (celletIdentifier.equals("CubeSignaling")) {
			this.stopReconnectTimer();
			// register returns at once while the state is Progress. A login left pending on the
			// lost link would block the re-login below, so the state goes back to None first.
			if (this.registrationState == RegistrationState.RegistrationProgress) {
				this.registrationState = RegistrationState.RegistrationNone;
			}
			if (this.userName != null && this.password != null &&
				this.isSessionReady()) {
				((CubeEngineImpl) CubeEngineImpl.getInstance()).setRetryRegister(true);
				this.register(this.userName, this.password);
			}
		}
	}

	@Override
	public void quitted(String celletIdentifier, String tag) {
		if (celletIdentifier.equals("CubeSignaling")) {
			Logger.info(TAG, "ssp quitted" + tag);
			this.startReconnectTimer();
		}
	}

	@Override
	public void failed(String celletIdentifier, TalkServiceFailure failure) {
		// CALL_FAILED turns a login in progress into Failed. TALK_LOST and NETWORK_NOT_AVAILABLE
		// start the reset countdown. Any other failure code is only logged.
		if (failure.getSourceCelletIdentifierList().contains("CubeSignaling")) {
			Logger.error(TAG,
					"group failed:" + failure.getCode().getCode() + ": "
							+ failure.getDescription());
			if (TalkFailureCode.CALL_FAILED == failure.getCode()) {
				// 登录失败
				if (this.registrationState == RegistrationState.RegistrationProgress) {
					this.registrationState = RegistrationState.RegistrationFailed;
					if (null != this.listener) {
						this.listener.onRegistrationStateChanged(this, this.registrationState);
					}
				}
			}
			else if (TalkFailureCode.TALK_LOST == failure.getCode()
					|| TalkFailureCode.NETWORK_NOT_AVAILABLE == failure.getCode()) {
				this.startReconnectTimer();
			}
		}
	}

	/**
	 * Succeeds only when state.code is 200 and device.onlineDevices exists. The list is then built
	 * and onSucceed is posted to the main thread. A missing state or code reads as 0 and takes the
	 * failure post. A JSONException only logs, so no callback is called at all.
	 */
	private void processQueryDeviceAck(ActionDialect dialect) {
		try {
			JSONObject  state_json = dialect.getParamAsJSON("state");
			int code = (null != state_json && state_json.has("code")) ?
					state_json.getInt("code") : 0;
			if (code == 200) {
				JSONObject callee_json = dialect.getParamAsJSON("device");
				if (null != callee_json &&
						callee_json.has("onlineDevices")) {
					JSONArray devices = callee_json.getJSONArray("onlineDevices");
					if (null != devices) {
						final List<DeviceInfo> list = new ArrayList<>();

						for (int i = 0; i < devices.length(); ++i) {
							list.add(new DeviceInfo(devices.getJSONObject(i)));
						}
						if (deviceQueryCallback != null) {
							MainThreadHandler.getInstance().post(new Runnable() {
								public void run(){
									// Checked again inside the runnable because the field can be
									// replaced by another query before the main thread runs this.
									if (null != deviceQueryCallback) {
										deviceQueryCallback.onSucceed(list);
									}
								}
							});
						}
						// Returns so the failure post below is skipped, even when no callback was
						// set.
						return;
					}
				}
			}
			MainThreadHandler.getInstance().post(new Runnable() {
				public void run(){
					if (null != deviceQueryCallback) {
						deviceQueryCallback.onFailed(new CubeError(0, "QueryOnlineDevice error"));
					}
				}
			});
			Logger.debug(TAG,
					"processWakeupAck:" + state_json + " " + dialect.getParamNames().toString());
		} catch (JSONException e) {
			Logger.error(TAG, "processWakeupAck:" + e.getMessage());
		}
	}

	/**
	 * Only logs the state of the acknowledgement. It changes no state.
	 */
	private void processWakeupAck(ActionDialect dialect) {
		try {
			JSONObject state = dialect.getParamAsJSON("state");
			Logger.debug(TAG,
					"processWakeupAck:" + state.toString());
		} catch (JSONException e) {
			Logger.error(TAG, "processWakeupAck:" + e.getMessage());
		}
	}

	/**
	 * Only logs the state, like the wakeup acknowledgement.
	 */
	private void processSleepAck(ActionDialect dialect) {
		try {
			JSONObject state = dialect.getParamAsJSON("state");
			Logger.debug(TAG,
					"processSleepAck:" + state.toString());
		} catch (JSONException e) {
			Logger.error(TAG, "processSleepAck:" + e.getMessage());
		}
	}

	/**
	 * Only logs. The request is sent by tryReinvite after a successful login.
	 */
	private void processTryReinviteAck(ActionDialect dialect) {
		try {
			JSONObject state = dialect.getParamAsJSON("state");
			Logger.debug(TAG,
					"processTryReinviteAck:" + state.toString());
		} catch (JSONException e) {
			Logger.error(TAG, "processTryReinviteAck:" + e.getMessage());
		}
	}

	/**
	 * Only logs the answer to the "location" request sent by reportLocation.
	 */
	private void processLocationAck(ActionDialect dialect) {
		try {
			JSONObject state = dialect.getParamAsJSON("state");
			Logger.debug(TAG,
					"processLocationAck:" + state.toString());
		} catch (JSONException e) {
			Logger.error(TAG, "processLocationAck:" + e.getMessage());
		}
	}

	/**
	 * Needs both fromDevice and onlineDevices. The list is reported to onDeviceQuery only while
	 * the login has succeeded, and otherwise it is only logged.
	 */
	private void processLogin(ActionDialect dialect) {
		try {
			JSONObject param  = dialect.getParamAsJSON("device");
			if (null != param && param.has("fromDevice") &&
					param.has("onlineDevices")) {
				final DeviceInfo from = new DeviceInfo(param.getJSONObject("fromDevice"));
				final List<DeviceInfo> list = new ArrayList<>();
				JSONArray devices = param.getJSONArray("onlineDevices");
				for (int i = 0; i < devices.length(); ++i) {
					list.add(new DeviceInfo(devices.getJSONObject(i)));
				}
				if (this.registrationState == RegistrationState.RegistrationSucceed &&
						null != listener) {
					listener.onDeviceQuery(this, from, list);
				}
			}
			Logger.debug(TAG, "processLogin device:" + param);
		} catch (JSONException e) {
			Logger.error(TAG, "processLogin:" + e.getMessage());
		}
	}

	/**
	 * Parses the same way as processLogin but reports through onDeviceQueryResult, again only
	 * after a successful login.
	 */
	private void processLogout(ActionDialect dialect) {
		try {
			JSONObject param  = dialect.getParamAsJSON("device");
			if (null != param && param.has("fromDevice") &&
					param.has("onlineDevices")) {
				final DeviceInfo from = new DeviceInfo(param.getJSONObject("fromDevice"));
				final List<DeviceInfo> list = new ArrayList<>();
				JSONArray devices = param.getJSONArray("onlineDevices");
				for (int i = 0; i < devices.length(); ++i) {
					list.add(new DeviceInfo(devices.getJSONObject(i)));
				}
				if (this.registrationState == RegistrationState.RegistrationSucceed &&
						null != listener) {
					listener.onDeviceQueryResult(this, from, list);
				}
			}
			Logger.debug(TAG, "processLogout device:" + param);
		} catch (JSONException e) {
			Logger.error(TAG, "processLogout:" + e.getMessage());
		}
	}

	/**
	 * The code is parsed first, so a later JSONException keeps it. Example: state.code 200 with a
	 * bad device entry still counts as success, possibly with a partial list. A missing state
	 * gives code 0, which counts as failure.
	 */
	private void processLoginAck(ActionDialect dialect) {
		List<DeviceInfo> list = new ArrayList<>();
		int code = 0;
		DeviceInfo from = null;
		try {
			JSONObject state  = dialect.getParamAsJSON("state");
			code = (null != state) ? state.getInt("code") : 0;
			String version = dialect.getParamAsString("version");
			String token = dialect.getParamAsString("token");
			JSONObject param  = dialect.getParamAsJSON("device");
			if (null != param && param.has("fromDevice") &&
					param.has("onlineDevices")) {
				 from = new DeviceInfo(param.getJSONObject("fromDevice"));
				 list = new ArrayList<>();
				JSONArray devices = param.getJSONArray("onlineDevices");
				for (int i = 0; i < devices.length(); ++i) {
					list.add(new DeviceInfo(devices.getJSONObject(i)));
				}
			}
			// The token is stored before the code is checked, so a failed ack also overwrites it,
			// possibly with null. It is skipped only when parsing threw earlier.
			CubeSettings.setToken(token);
			Logger.debug(TAG,
					"stateCode:" + code + " = " + version + " device:" + param);
		} catch (JSONException e) {
			Logger.error(TAG, "processLoginAck:" + e.getMessage());
		}

		if (code != 200) {// 登录失败
			this.registrationState = RegistrationState.RegistrationFailed;
			if (null != this.listener) {
				this.listener.onRegistrationStateChanged(this, this.registrationState);
			}
			Logger.warn(TAG, "Register failed, code: " + code);
		}
		else {// 登录成功
			// The state-change callback, tryReinvite and reportLocation run only on the change to
			// Succeed. A repeated 200 ack sends only the device list again.
			if (this.registrationState != RegistrationState.RegistrationSucceed) {
				this.registrationState = RegistrationState.RegistrationSucceed;
				if (null != this.listener) {
					this.listener.onRegistrationStateChanged(this, this.registrationState);
				}
				// 登录成功
				this.tryReinvite();
				//上报自己地址信息
				reportLocation();
			}
			// Reported only when the ack carried fromDevice and at least one online device.
			if (this.registrationState == RegistrationState.RegistrationSucceed &&
					null != from &&
					list.size() > 0 &&
					null != listener) {
				listener.onDeviceQuery(this, from, list);
			}
		}
	}

	/**
	 * Only logs the logout acknowledgement. unregister has already set the state to Cleared.
	 */
	private void processLogoutAck(ActionDialect dialect) {
		try {
			JSONObject state  = dialect.getParamAsJSON("state");
			state.getInt("code");
			Logger.debug(TAG,
					"processLogoutAck:" + state.toString());
		} catch (JSONException e) {
			Logger.error(TAG, "processLogoutAck:" + e.getMessage());
		}
	}

	/**
	 * An invite is accepted only when idle. Direction and state are set before onCallInvited, and the
	 * display name is written into the session's call peer before the callback.
	 */
	private void processInvite(ActionDialect dialect) {
		if (this.callState == CallPhase.None) {
			// 来电
			this.callSerial++;
			this.callDirection = CallDirection.Incoming;
			this.callState = CallPhase.Invite;

			// 呼叫方
			String caller = dialect.getParamAsString("caller");

			// 呼叫端信息
			final String caller_data = dialect.getParamAsString("callerData");
			if(caller_data != null){
				try {
					JSONObject callerData = new JSONObject(caller_data);
					if(callerData.has("displayName")){
						final String display = callerData.getString("displayName");
						if(display != null){
							// Written before the listener runs, so onCallInvited can read the
							// caller's display name from the session's call peer.
							CubeEngine.getInstance().getSession().getCallPeer().setDisplayName(display);
						}
					}
				} catch (JSONException e) {
					Logger.error(TAG, "processInviteAck:" + e.getMessage());
				}
			}

			// SDP
			String sdp = dialect.getParamAsString("sdp");

			// 被叫方
			this.callPeer = caller.toString();

			// 事件回调
			if (null != this.listener) {
				this.listener.onCallInvited(this, this.callDirection, caller, sdp);
			}
		}
		else {
			// An invite that arrives while a call is active is ignored and gets no reply. It is
			// logged only when an incoming call from the same caller is already in progress.
			if (this.callDirection == CallDirection.Incoming) {
				// 正在来电过程中
				String caller = dialect.getParamAsString("caller");
				if (CubeEngine.getInstance().getSession().isCalling() &&
						null != caller &&
						caller.equals(this.callPeer)) {
					Logger.error(TAG, "New inviting event reviced in calling");
				}
			}
		}
	}

	/**
	 * A non-200 code that does not convert to InviteAccept fails the call after 2 s on a
	 * background thread. Example: serial 3 is captured, and if sendInvite raises it to 4 within
	 * the delay, failCall is skipped. Codes that convert to InviteAccept, and JSON errors, fall
	 * through to the ringing step.
	 */
	private void processInviteAck(ActionDialect dialect) {
		int code = 0;
		try {
			JSONObject status  = dialect.getParamAsJSON("state");
			code = status.getInt("code");
			if (code != 200) {
				int reason = 0;
				JSONObject r  = dialect.getParamAsJSON("reason");
				if (null != r && r.has("code")) {
					reason = r.getInt("code");
				}
				Logger.debug(TAG, "reason:" + reason + "code:" + code);
				if (CubeErrorCode.convert(code) != CubeErrorCode.InviteAccept) {
					final int f_code = code;
					final int f_reason = reason;
					final int f_serial = callSerial;
					new Thread() {
						public void run() {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								Logger.error(TAG, "processInviteAck:" + e.getMessage());
							}
							synchronized (CubeSignalingWorker.this) {
								if (f_serial == callSerial) {
									failCall(new CubeError(f_code, "" + f_reason));
								}
							}
						}
					}.start();
					return;
				}
			}
		} catch (JSONException e) {
			Logger.error(TAG, "processInviteAck:" + e.getMessage());
		}

		// Only outgoing calls go to Ringing. An invite-ack during an incoming call changes
		// nothing.
		if (this.callDirection == CallDirection.Outgoing) {
			// 呼出电话
			String callee = dialect.getParamAsString("callee");
			String calleeData =  dialect.getParamAsString("calleeData");

			if(calleeData != null){
				try {
					JSONObject caller = new JSONObject(calleeData);
					if(caller.has("displayName")){
						String display = caller.getString("displayName");
						if(display != null){
							// Like processInvite, the callee's display name is set on the
							// session's call peer before the listener is notified.
							CubeEngine.getInstance().getSession().getCallPeer().setDisplayName(display);
						}
					}
				} catch (JSONException e) {
					Logger.error(TAG, "processInviteAck:" + e.getMessage());
				}
			}
			this.callState = CallPhase.Ringing;

			// 事件回调
			if (null != this.listener) {
				this.listener.onCallRinging(this, callee);
			}
		}
	}
	/**
	 * Schedules a single 20000 ms task, and only when none is pending. sendReply starts it and
	 * processReply stops it.
	 */
	private void startCallTimer() {
		if (this.callTimer == null) {
			this.callTimer = new Timer();
			this.callTimer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 20000);
		}
	}
	/**
	 * Cancels and purges the timer and sets the field to null, so the next sendReply can create a
	 * new one.
	 */
	private void stopCallTimer() {
		if (null != this.callTimer) {
			this.callTimer.cancel();
			this.callTimer.purge();
			this.callTimer = null;
		}
	}

	/**
	 * The remote side accepted our outgoing call. The call goes to Incall and its answer SDP goes
	 * to the listener. For an incoming call this only logs.
	 */
	private void processAnswer(ActionDialect dialect) {
		if (this.callDirection == CallDirection.Outgoing) {
			String callee = dialect.getParamAsString("callee");
			String sdp = dialect.getParamAsString("sdp");
			this.callState = CallPhase.Incall;

			if (null != this.listener) {
				this.listener.onCallAnswered(this, this.callDirection, callee, sdp);
			}
		}
		else {
			Logger.error(TAG, "processAnswer: fail");
		}
	}

	/**
	 * Confirms our own sendAnswer, which leaves the phase at Invite until this ack arrives.
	 * Non-200 fails the call. A JSON error falls through and still moves an incoming call to
	 * Incall with a null SDP.
	 */
	private void processAnswerAck(ActionDialect dialect) {
		try {
			JSONObject status  = dialect.getParamAsJSON("state");
			int code = status.getInt("code");
			if (code != 200) {
				final int f_code = code;
				failCall(new CubeError(f_code, "answer error"));
				return;
			}
		} catch (JSONException e) {
			Logger.error(TAG, "processAnswerAck:" + e.getMessage());
		}

		if (this.callDirection == CallDirection.Incoming) {
			String caller = dialect.getParamAsString("caller");
			this.callState = CallPhase.Incall;

			if (null != this.listener) {
				this.listener.onCallAnswered(this, this.callDirection, caller, null);
			}
		}
		else {
			Logger.error(TAG, "processAnswerAck: fail");
		}
	}

	/**
	 * Code 200 reports BYE, and any other code, including 0 when state is missing, goes through
	 * failCall. The call fields are cleared afterwards on both paths, so after failCall clearing
	 * them again changes nothing.
	 */
	private void processBye(ActionDialect dialect) {
		if (this.callState != CallPhase.None) {
			try {
				JSONObject status  = dialect.getParamAsJSON("state");
				int code = (null != status) ? status.getInt("code") : 0;
				if (code == 200) {// 结束呼叫
					if (null != this.listener) {
						this.listener.onCallTerminated(this, this.callPeer, CallAction.BYE);
					}
				}
				else {// 错误
					this.failCall(new CubeError(code, "bye error"));
				}
			} catch (JSONException e) {
				Logger.error(TAG, "processBye:" + e.getMessage());
			}

			this.callDirection = CallDirection.None;
			this.callPeer = null;
			this.callState = CallPhase.None;
		}
	}

	private void processByeAck(ActionDialect dialect) {
		// Local termination has already cleared the call in sendTerminate, so the ack only makes
		// sure the phase is None.
		this.callState = CallPhase.None;
	}

	private void processCancel(ActionDialect dialect) {

		if (this.callState != CallPhase.None) {
			try {
				String call = dialect.getParamAsString("call");
				Logger.debug(TAG, "processCancel:" + call);
				// Fills in the peer from "call" only when none is stored, so the termination
				// callback can still name the call.
				if (null == this.callPeer && call != null) {
					this.callPeer = call;
				}
				int code = 0;
				int reason = 0;
				JSONObject status  = dialect.getParamAsJSON("state");
				JSONObject r  = dialect.getParamAsJSON("reason");
				if (null != status && status.has("code")) {
					code = status.getInt("code");
				}
				if (null != r && r.has("code")) {
					reason = r.getInt("code");
				}

				// With code 200, reason 900 maps to ANSWER_BY_OTHER, 901 to CANCEL_BY_OTHER, and
				// any other reason to CANCEL. A code other than 200 fails the call, with the
				// reason code as the error text.
				if (code == 200) {// 结束呼叫
					if (null != this.listener) {
						if (reason == 900) {
							this.listener.onCallTerminated(this, this.callPeer, CallAction.ANSWER_BY_OTHER);
						} else if (reason == 901) {
							this.listener.onCallTerminated(this, this.callPeer, CallAction.CANCEL_BY_OTHER);
						} else {
							this.listener.onCallTerminated(this, this.callPeer, CallAction.CANCEL);
						}
					}
				}
				else {// 错误
					this.failCall(new CubeError(code, "" + reason));
				}
			} catch (JSONException e) {
				Logger.error(TAG, "processCancel:" + e.getMessage());
			}

			this.callDirection = CallDirection.None;
			this.callPeer = null;
			this.callState = CallPhase.None;
		}
	}

	private void processCancelAck(ActionDialect dialect) {
		this.callState = CallPhase.None;
	}

	/**
	 * Forwards the candidate whatever the call phase is. If parsing threw, the listener gets a
	 * null candidate.
	 */
	private void processCandidate(ActionDialect dialect) {
		JSONObject candidate = null;

		try {
			candidate = dialect.getParamAsJSON("candidate");
		} catch (JSONException e) {
			Logger.error(TAG, "processCandidate:" + e.getMessage());
		}

		if (null != this.listener) {
			this.listener.onCandidateReceived(this, this.callPeer, candidate);
		}
	}

	/**
	 * Only the CLOSE_VIDEO and OPEN_VIDEO medium/action pairs are recognised. Other pairs, or a
	 * payload missing either key, leave type null and nothing is reported.
	 */
	private void processMediaConsult(ActionDialect dialect) {

		MediaController.ConsultType type = null;

		try {
			JSONObject payload = dialect.getParamAsJSON("payload");
			String media = payload.getString("media");
			String operation = payload.getString("operation");

			if (MediaController.ConsultType.CLOSE_VIDEO.medium.equals(media) &&
					MediaController.ConsultType.CLOSE_VIDEO.action.equals(operation)) {
				type = MediaController.ConsultType.CLOSE_VIDEO;
			}
			else if (MediaController.ConsultType.OPEN_VIDEO.medium.equals(media) &&
					MediaController.ConsultType.OPEN_VIDEO.action.equals(operation)) {
				type = MediaController.ConsultType.OPEN_VIDEO;
			}
		} catch (JSONException e) {
			Logger.error(TAG, "processMediaConsult:" + e.getMessage());
		}

		if (null != this.listener && null != type) {
			this.listener.onMediaConsult(this, this.callPeer, type);
		}
	}

	private void processReply(ActionDialect dialect) {
		// 收到回应后停止计时
		stopCallTimer();
	}

	/**
	 * Replies with its own "reply-ack" addressed to the incoming "from", with the stored userName
	 * as the sender. Nothing is sent while the cellet is not connected.
	 */
	private void processReplyAck(ActionDialect dialect) {
		if (this.isWorking()) {
			String from = dialect.getParamAsString("from");

			ActionDialect ack = new ActionDialect();
			ack.setAction("reply-ack");
			ack.appendParam("to", from);
			ack.appendParam("from", this.userName);
			TalkService.getInstance().talk("CubeSignaling", ack);
		}
	}

	/**
	 * Makes a blocking HTTP request to the configured server host. Returns the response body, or
	 * "" when the response is null or any exception is thrown.
	 */
	public static String getLocation(){
		try{
			HttpRequest httpRequest = new HttpRequest("http://" + CubeSettings.getServerHost() + "/service/getIpInfo2.php?ip=myip");
			HttpResponse httpResponse = HttpHelper.execute(httpRequest);
			if(httpResponse != null){
				return httpResponse.getBody();
			}
		}catch (Exception ex){
			Logger.debug(TAG,"location error："+ex.toString());
		}
		return "";
	}
	/**
	 * Runs on its own thread because getLocation blocks on HTTP. A complete fresh location is
	 * cached in CubeSettings. Otherwise the cached JSON is used, and nothing is sent when neither
	 * is available.
	 */
	private void reportLocation(){
		if (TalkService.getInstance().isCalled("CubeSignaling")) {
			new Thread(){
				public void run() {
					IpLocation location = new IpLocation(getLocation());
					JSONObject jo = null;
					if(location.isComplete()){
						jo = location.toJson();
						CubeSettings.setLocation(jo.toString());
					}else {
						String locationInfo = CubeSettings.getLocation();
						if(locationInfo != null && !"".equals(locationInfo)){
							try{
								jo = new JSONObject(locationInfo);
							}catch (JSONException e){
								e.printStackTrace();
							}
						}
					}
					Logger.debug(TAG,"location:" + (jo != null ? jo.toString() : null));
					if(jo != null){
						ActionDialect location_ = new ActionDialect();
						location_.setAction("location");
						JSONObject dataContent = new JSONObject();
						try {
							dataContent.put("name", userName);
							dataContent.put("location", jo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						location_.appendParam("data", dataContent);
						TalkService.getInstance().talk("CubeSignaling", location_);
					}
				};
			}.start();
		}
	}

	@Override
	public void onResponseCode(int clock) {
		if (null != this.userName && null != this.password &&
				this.isSessionReady() && this.autoRegister) {
			// 重新登录
			((CubeEngineImpl) CubeEngineImpl.getInstance()).setRetryRegister(true);
			this.register(this.userName, this.password);
		}
	}

	/**
	 * 在线设备查询
	 * @param caller
	 * @param callback
	 */
	public void queryOnlineDevices(String caller, CubeCallback<List<DeviceInfo>> callback) {
		if (TalkService.getInstance().isCalled("CubeSignaling") &&
				caller != null) {
			this.deviceQueryCallback = callback;
			ActionDialect invite = new ActionDialect();
			JSONObject dataContent = new JSONObject();
			try {
				dataContent.put("name", caller);
			} catch (JSONException e) {
				Logger.error(TAG, "queryOnlineDevice:" + e.getMessage());
			}
			invite.setAction("query-device");
			invite.appendParam("data", dataContent);
			if (!TalkService.getInstance().talk("CubeSignaling", invite)) {
				MainThreadHandler.getInstance().post(new Runnable() {
					public void run(){
						if (null != deviceQueryCallback) {
							deviceQueryCallback.onFailed(new CubeError(CubeErrorCode.NetworkNotReachable.getCode(), "NetworkNotReachable"));
						}
					}
				});
			}
		}
	}

	/**
	 * 执行登录。
	 *
	 * @param userName
	 * @param password
	 */
	@Override
	public boolean register(String userName, String password) {
		// 记录用户名和密码
		this.userName = userName;
		// The credentials are stored before any check, so a call that returns early still changes
		// what contacted will use later.
		this.password = password;

		// A login already waiting for its ack is not sent again, and the call returns true.
		if (this.registrationState == RegistrationState.RegistrationProgress) {
			return true;
		}

		// 发送登录请求报文
		if (TalkService.getInstance().isCalled("CubeSignaling")) {
			ActionDialect loginReq = new ActionDialect();
			loginReq.setAction("login");

			JSONObject dataContent = new JSONObject();
			try {
				dataContent.put("name", userName);
				dataContent.put("password", password);
				dataContent.put("version", Version.getDescription());
				dataContent.put("device", DeviceHelper.buildDeviceJson(context));
			} catch (JSONException e) {
				Logger.debug(TAG, "register:" + e.getMessage());
			}
			loginReq.appendParam("data", dataContent);

			// 通过信令通道发出请求
			Object result = TalkService.getInstance().talk("CubeSignaling", loginReq);
			Logger.debug(TAG, "register:" + result);

			// Progress is set whatever talk returned. Only the ack, a CALL_FAILED, contacted or a
			// reset moves it on.
			this.registrationState = RegistrationState.RegistrationProgress;
			if (null != this.listener) {
				this.listener.onRegistrationStateChanged(this, this.registrationState);
			}
			return true;
		}
		else {
			Logger.debug(TAG, "SignalingCelletIdentifier talk fail.");

			// When the cellet is not connected, the login fails at once and nothing is sent.
			this.registrationState = RegistrationState.RegistrationFailed;
			if (null != this.listener) {
				this.listener.onRegistrationStateChanged(this, this.registrationState);
			}
			return false;
		}
	}

	/**
	 * Static field, shared by every worker instance. onSuccess on one instance changes
	 * re-registration for all of them.
	 */
	private static boolean autoRegister = true;

	@Override
	public void onSuccess(boolean state) {
		// Stores the flag that onResponseCode checks before it logs in again.
		autoRegister = state;
	}

	/**
	 * Local state is always cleared, and logout is sent only while connected. Clearing the
	 * credentials stops re-login from contacted and onResponseCode. Returns false only when already
	 * cleared.
	 */
	@Override
	public boolean unregister() {
		if (this.registrationState == RegistrationState.RegistrationCleared) {
			return false;
		}

		if (TalkService.getInstance().isCalled("CubeSignaling")) {
			ActionDialect userRequest = new ActionDialect();
			userRequest.setAction("logout");
			JSONObject dataContent = new JSONObject();
			try {
				// The name is read here before the credentials are cleared below. This order is
				// what puts the user into the logout request.
				dataContent.put("name", this.userName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			userRequest.appendParam("data", dataContent);
			// 使用信令通道发出请求
			TalkService.getInstance().talk("CubeSignaling", userRequest);
		}

		this.userName = null;
		this.password = null;

		this.registrationState = RegistrationState.RegistrationCleared;
		if (null != this.listener) {
			this.listener.onRegistrationStateChanged(this, this.registrationState);
		}

		return true;
	}

	/**
	 * 呼出
	 * @param callee
	 * @param sdp offer sdp content
	 * @return
	 */
	@Override
	public boolean sendInvite(String callee, String sdp) {
		// Only one call at a time. An active call, including one in the End phase, refuses a new
		// invite.
		if (this.callState != CallPhase.None) {
			Logger.debug(TAG, "sendInvite:" + this.callState);
			return false;
		}
		if (TalkService.getInstance().isCalled("CubeSignaling")) {
			ActionDialect invite = new ActionDialect();
			invite.setAction("invite");
			invite.appendParam("callee", callee);
			invite.appendParam("sdp", sdp);

			// 使用信令通道发出请求呼叫请求
			TalkService.getInstance().talk("CubeSignaling", invite);
			// State changes after the send. The serial raise cancels any delayed failure still
			// pending from the previous call.
			this.callSerial++;
			this.callDirection = CallDirection.Outgoing;
			this.callState = CallPhase.Invite;
			this.callPeer = callee.toString();

			if (null != this.listener) {
				// Outgoing invites are reported with a null SDP, because the offer came from the
				// caller of this method.
				this.listener.onCallInvited(this, this.callDirection, this.callPeer, null);
			}

			return true;
		}
		else {
			// When the cellet is not connected, the engine is resumed and the call is refused. The
			// caller has to invite again after reconnecting.
			CubeEngine.getInstance().resume();
			Logger.debug(TAG, "sendInvite fail");
			return false;
		}
	}

	/**
	 * 向信令服务器发送候选者。
	 */
	@Override
	public boolean sendCandidate(String peer, JSONObject json) {
		// Sends the candidate only while connected. It checks no call phase and does not compare
		// peer with callPeer.
		if (TalkService.getInstance().isCalled("CubeSignaling")) {
			ActionDialect candidate = new ActionDialect();
			candidate.setAction("candidate");
			candidate.appendParam("peer", peer);
			candidate.appendParam("candidate", json);

			// 使用信令通道发送
			TalkService.getInstance().talk("CubeSignaling", candidate);
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * 回复信息。
	 *
	 * @return
	 */
	public boolean sendReply() {
		// Needs a known peer. A successful send starts the 20-second call timer.
		if (this.isWorking() && null != this.callPeer) {
			ActionDialect dialect = new ActionDialect();
			dialect.setAction("reply");
			dialect.appendParam("to", this.callPeer);
			dialect.appendParam("from", this.userName);

			TalkService.getInstance().talk("CubeSignaling", dialect);

			// 启动计时
			this.startCallTimer();

			return true;
		}

		return false;
	}

	/**
	 * 应答呼叫。
	 *
	 * @param caller
	 * @return
	 */
	@Override
	public boolean sendAnswer(String caller, String sdp) {
		// Allowed only in the Invite phase. The phase stays at Invite until processAnswerAck moves
		// it to Incall.
		if (this.callState != CallPhase.Invite) {
			Logger.debug(TAG, "sendAnswer:" + this.callState);
			return false;
		}

		if (TalkService.getInstance().isCalled("CubeSignaling")) {
			// 对呼叫尝试应答
			ActionDialect answer = new ActionDialect();
			answer.setAction("answer");
			answer.appendParam("caller", caller);
			answer.appendParam("sdp", sdp);

			Object result = TalkService.getInstance().talk("CubeSignaling", answer);
			Logger.debug(TAG, "sendAnswer:" + result);
			return true;
		}
		else {
			Logger.error(TAG, "sendAnswer fail");
			return false;
		}
	}

	@Override
	public boolean sendTerminate(String call) {
		// Acts only on the current peer. Incall sends "bye" and reports BYE_ACK, and Invite or
		// Ringing sends "cancel" and reports CANCEL_ACK. Both paths clear the call at once without
		// waiting for the server ack. End returns false.
		if (null != this.callPeer && this.callPeer.equals(call)) {
			// 正在通话中
			if (CallPhase.Incall == this.callState) {
				ActionDialect bye = new ActionDialect();
				bye.setAction("bye");
				bye.appendParam("call", call);

				// 发送 Bye
				TalkService.getInstance().talk("CubeSignaling", bye);

				if (null != this.listener) {
					this.listener.onCallTerminated(this, call, CallAction.BYE_ACK);
				}

				this.callDirection = CallDirection.None;
				this.callPeer = null;
				this.callState = CallPhase.None;

				return true;
			}
			else if (CallPhase.Invite == this.callState ||
					CallPhase.Ringing == this.callState) {
				// 呼叫过程中
				ActionDialect cancel = new ActionDialect();
				cancel.setAction("cancel");
				cancel.appendParam("call", call);

				TalkService.getInstance().talk("CubeSignaling", cancel);

				if (null != this.listener) {
					this.listener.onCallTerminated(this, call, CallAction.CANCEL_ACK);
				}

				this.callDirection = CallDirection.None;
				this.callPeer = null;
				this.callState = CallPhase.None;

				return true;
			}
			else {
				return false;
			}
		}
		else {
			Logger.debug(TAG, "sendTerminate:" + this.callState + " =>" + this.callPeer);
			return false;
		}
	}

	/**
	 *  使设备进入休眠状态
	 * @return
	 */
	@Override
	public boolean sleep() {
		// Uses the session's cube id, not the stored userName. Returns the result of talk, or
		// false when the cellet is not connected or the id is missing.
		String userName = CubeEngine.getInstance().getSession().getCubeId();
		if (TalkService.getInstance().isCalled("CubeSignaling") && userName != null) {
			ActionDialect wakeup = new ActionDialect();
			JSONObject dataContent = new JSONObject();
			try {
				dataContent.put("name", userName);
			} catch (JSONException e) {
				Logger.error(TAG, "sleep:" + e.getMessage());
			}
			wakeup.setAction("sleep");
			wakeup.appendParam("data", dataContent);
			return TalkService.getInstance().talk("CubeSignaling", wakeup);
		}
		return false;
	}

	/**
	 *  唤醒休眠设备
	 * @return
	 */
	@Override
	public boolean wakeup() {
		// Same as sleep, with the "wakeup" action.
		String userName = CubeEngine.getInstance().getSession().getCubeId();
		if (TalkService.getInstance().isCalled("CubeSignaling") && userName != null) {
			ActionDialect wakeup = new ActionDialect();
			JSONObject dataContent = new JSONObject();
			try {
				dataContent.put("name", userName);
			} catch (JSONException e) {
				Logger.error(TAG, "wakeup:" + e.getMessage());
			}
			wakeup.setAction("wakeup");
			wakeup.appendParam("data", dataContent);
			return TalkService.getInstance().talk("CubeSignaling", wakeup);
		}
		return false;
	}

	@Override
	public boolean sendMediaConsult(String peer, MediaController.ConsultType consultType) {
		// The version is sent as a string. After sending, the listener also gets the same consult
		// type for the local side, without waiting for a reply.
		if (TalkService.getInstance().isCalled("CubeSignaling")) {
			ActionDialect consult = new ActionDialect();
			JSONObject payload = new JSONObject();

			try {
				payload.put("ver", consultType.version + "");
				payload.put("media", consultType.medium);
				payload.put("operation", consultType.action);
			} catch (JSONException e) {
				Logger.error(TAG, "sendMediaConsult:" + e.getMessage());
			}

			consult.setAction("consult");
			consult.appendParam("peer", peer);
			consult.appendParam("payload", payload);

			// 发送请求
			TalkService.getInstance().talk("CubeSignaling", consult);

			if (null != this.listener) {
				this.listener.onMediaConsult(this, peer, consultType);
			}

			return true;
		}
		else {
			return false;
		}
	}
}
