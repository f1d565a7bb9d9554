/*
 * Presents a single signaling worker built on an SSP worker and, when CubePreferences reports SIP
 * support, a SIP worker as well. Commands such as invite, answer, candidate and terminate go to
 * the worker for the current mode. The agent listens to its workers and relays their events to its
 * own listeners, naming itself as the worker. Call-phase events are relayed, and that worker's
 * call state updated, only when they come from the current mode's worker. An incoming invite may
 * switch the mode; setMode changes it only while calls are idle, and the delegate is told of the
 * new mode.
 */
package cube.impl.signaling;

import android.content.Context;

import cube.impl.media.MediaServiceImpl.MEDIA_OPERATE;
import cube.impl.signaling.sip.SIPWorker;
import cube.impl.signaling.ssp.SimpleSignalingWorker;
import cube.service.CubeErrorCode;
import cube.service.RegistrationState;
import cube.service.call.CallDirection;
import cube.utils.CubePreferences;
import cube.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 信令代理。
 * 信令代理通过代理多个信令工作者，自动切换模式。
 */
public class SignalingAgent implements SignalingListener, SignalingWorker {

	/// SIP 信令模式。
	public static final int MODE_SIP = 1;

	/// SSP 信令模式。
	public static final int MODE_SSP = 2;

	/// 当前模式。
	private int mode = MODE_SSP;

	/// 信令监听者。
	private List<SignalingListener> listeners;

	/// 信令通讯是否只使用 SSP 。
	private boolean only_ssp = true;

	/**
	 * Call phase of the SSP worker, None when idle. onInvite checks it to reject a competing SIP
	 * invite, and setMode will not switch unless it is None.
	 */
	private SimpleSignalingWorker sspWorker;
	private SignalingState sspCallState;

	/**
	 * Created only when SIP is supported; like sipCallState, it stays null in SSP-only operation.
	 */
	private SIPWorker sipWorker;
	private SignalingState sipCallState;

	private AgentListener delegate;

	/**
	 * 构造函数。
	 */
	public SignalingAgent(String address, int port, AgentListener delegate) {
		this.listeners = new ArrayList<SignalingListener>();
		// SIP support is read once here. only_ssp then decides which workers exist and which ones
		// are started, registered, notified and stopped.
		this.only_ssp = !CubePreferences.isSupportSip();

		this.delegate = delegate;

		if (this.only_ssp) {
			// 创建 SSP 信令处理器
			this.sspCallState = SignalingState.None;
			this.sspWorker = new SimpleSignalingWorker();
			// The agent registers itself with the worker, so worker events arrive at the
			// SignalingListener methods of this class.
			this.sspWorker.addListener(this);
		}
		else {
			// 创建 SSP 信令处理器
			this.sspCallState = SignalingState.None;
			this.sspWorker = new SimpleSignalingWorker();
			this.sspWorker.addListener(this);

			// 创建 SIP 信令
			this.sipCallState = SignalingState.None;
			this.sipWorker = new SIPWorker(address, port);
			this.sipWorker.addListener(this);
		}
	}

	/**
	 * 触发模式更改事件。
	 */
	private void fireModeChanged(int mode) {
		this.delegate.onModeChanged(mode);
	}

	@Override
	public void addListener(SignalingListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * 返回 SIP 信令处理器。
	 */
	public SIPWorker getSipWorker() {
		return this.sipWorker;
	}

	/**
	 * 返回 SSP 信令处理器。
	 */
	public SimpleSignalingWorker getSspWorker() {
		return this.sspWorker;
	}

	@Override
	public boolean isCalling() {
		boolean status = false;

		// A mode other than MODE_SIP or MODE_SSP matches no case and yields false; the send
		// methods behave the same way.
		switch (this.mode) {
		case MODE_SIP:
			status = this.sipWorker.isCalling();
			break;
		case MODE_SSP:
			status = this.sspWorker.isCalling();
			break;
		}

		return status;
	}

	@Override
	public boolean isWorking() {
		boolean status = false;

		switch (this.mode) {
		case MODE_SIP:
			status = this.sipWorker.isWorking();
			break;
		case MODE_SSP:
			status = this.sspWorker.isWorking();
			break;
		}

		return status;
	}

	@Override
	public void onCandidate(SignalingWorker worker, String callId, JSONObject candidate) {
		if (null != this.listeners) {
			for (SignalingListener l : this.listeners) {
				// Candidates are relayed whichever worker or mode they come from, with the agent
				// given as the worker.
				l.onCandidate(this, callId, candidate);
			}
		}
	}

	@Override
	public void onConnectionChange(boolean connected) {
		// 通知信令处理器
		if (this.only_ssp) {
			if (null != this.sspWorker) {
				this.sspWorker.onConnectionChange(connected);
			}
		}
		else {
			if (null != this.sspWorker) {
				this.sspWorker.onConnectionChange(connected);
			}
			if (null != this.sipWorker) {
				this.sipWorker.onConnectionChange(connected);
			}
		}
	}

	@Override
	public void onEnd(SignalingWorker worker, String callId) {
		// Ends reported by the worker of the inactive mode are dropped.
		if (worker instanceof SimpleSignalingWorker) {
			if (MODE_SSP == this.mode) {
				// State is End while listeners run and None afterwards, so a setMode call made
				// from inside onEnd is still refused.
				this.sspCallState = SignalingState.End;

				if (null != this.listeners) {
					for (SignalingListener l : this.listeners) {
						l.onEnd(this, callId);
					}
				}

				this.sspCallState = SignalingState.None;
			}
		}
		else if (worker instanceof SIPWorker) {
			if (MODE_SIP == this.mode) {
				this.sipCallState = SignalingState.End;

				if (null != this.listeners) {
					for (SignalingListener l : this.listeners) {
						l.onEnd(this, callId);
					}
				}

				this.sipCallState = SignalingState.None;
			}
		}
	}

	@Override
	public void onFailed(SignalingWorker worker, String callId, CubeErrorCode errCode) {
		if (worker instanceof SimpleSignalingWorker) {
			if (MODE_SSP == this.mode) {
				// Only the active worker's state is reset, but listeners are told of failures from
				// either worker.
				this.sspCallState = SignalingState.None;
			}
		}
		else if (worker instanceof SIPWorker) {
			if (MODE_SIP == this.mode) {
				this.sipCallState = SignalingState.None;
			}
		}

		if (null != this.listeners) {
			for (SignalingListener l : this.listeners) {
				l.onFailed(this, callId, errCode);
			}
		}
	}

	@Override
	public void onIncall(SignalingWorker worker, CallDirection direction, String callId, String sdp) {
		if (worker instanceof SimpleSignalingWorker) {
			if (MODE_SSP == this.mode) {
				this.sspCallState = SignalingState.Incall;

				if (null != this.listeners) {
					for (SignalingListener l : this.listeners) {
						l.onIncall(this, direction, callId, sdp);
					}
				}
			}
		}
		else if (worker instanceof SIPWorker) {
			if (MODE_SIP == this.mode) {
				this.sipCallState = SignalingState.Incall;

				if (null != this.listeners) {
					for (SignalingListener l : this.listeners) {
						l.onIncall(this, direction, callId, sdp);
					}
				}
			}
		}
	}

	@Override
	public void onInvite(SignalingWorker worker, CallDirection direction, String callId, String sdp) {
		if (direction == CallDirection.Incoming) {
			// 判断是否是新的邀请，如果是，则检查是否处于忙碌状态
			if (MODE_SSP == this.mode && this.sspCallState != SignalingState.None) {
				// SSP 处于忙碌状态

				if (worker instanceof SIPWorker) {
					this.sipWorker.sendTerminate(callId);
					return;
				}
			}
			else if (MODE_SIP == this.mode && this.sipCallState != SignalingState.None) {
				// SIP 处于忙碌状态

				if (worker instanceof SimpleSignalingWorker) {
					this.sspWorker.sendTerminate(callId);
					return;
				}
			}

			// 切换模式
			int targetMode = (worker instanceof SimpleSignalingWorker) ? MODE_SSP : MODE_SIP;
			if (targetMode != this.mode) {
				Log.i(SignalingAgent.class, "Signaling agent switch mode");
				this.mode = targetMode;
				this.fireModeChanged(targetMode);
			}
		}

		// Outgoing invites never switch mode; they are relayed only when they come from the
		// current mode's worker.
		if (worker instanceof SimpleSignalingWorker) {
			if (MODE_SSP == this.mode) {
				this.sspCallState = SignalingState.Invite;

				if (null != this.listeners) {
					for (SignalingListener l : this.listeners) {
						l.onInvite(this, direction, callId, sdp);
					}
				}
			}
		}
		else if (worker instanceof SIPWorker) {
			if (MODE_SIP == this.mode) {
				this.sipCallState = SignalingState.Invite;

				if (null != this.listeners) {
					for (SignalingListener l : this.listeners) {
						l.onInvite(this, direction, callId, sdp);
					}
				}
			}
		}
	}

	@Override
	public void onMediaConsult(SignalingWorker worker, String callId, MEDIA_OPERATE operate) {
		if (null != this.listeners) {
			for (SignalingListener l : this.listeners) {
				l.onMediaConsult(this, callId, operate);
			}
		}
	}

	@Override
	public void onProgress(SignalingWorker worker, String callId) {
		if (null != this.listeners) {
			for (SignalingListener l : this.listeners) {
				l.onProgress(this, callId);
			}
		}
	}

	@Override
	public void onRegisterStateChanged(SignalingWorker worker, RegistrationState state) {
		if (null != this.listeners) {
			for (SignalingListener l : this.listeners) {
				l.onRegisterStateChanged(this, state);
			}
		}
	}

	@Override
	public void onRinging(SignalingWorker worker, String callId) {
		if (worker instanceof SimpleSignalingWorker) {
			if (MODE_SSP == this.mode) {
				this.sspCallState = SignalingState.Ringing;

				if (null != this.listeners) {
					for (SignalingListener l : this.listeners) {
						l.onRinging(this, callId);
					}
				}
			}
		}
		else if (worker instanceof SIPWorker) {
			if (MODE_SIP == this.mode) {
				this.sipCallState = SignalingState.Ringing;

				if (null != this.listeners) {
					for (SignalingListener l : this.listeners) {
						l.onRinging(this, callId);
					}
				}
			}
		}
	}

	@Override
	public void onStarted(SignalingWorker worker) {
		// Start and stop events are relayed only in SSP mode, from either worker.
		if (this.mode == MODE_SSP) {
			for (SignalingListener l : this.listeners) {
				l.onStarted(this);
			}
		}
	}

	@Override
	public void onStopped(SignalingWorker worker) {
		if (this.mode == MODE_SSP) {
			for (SignalingListener l : this.listeners) {
				l.onStopped(this);
			}
		}
	}

	@Override
	public void onTimeTick(int tick) {
		// Ticks go to the SSP worker alone.
		this.sspWorker.onTimeTick(tick);
	}

	@Override
	public boolean register(String user, String token) {
		if (this.only_ssp) {
			return this.sspWorker.register(user, token);
		}
		else {
			// Both workers are asked to register, and the result is true if either succeeds.
			boolean s0 = this.sspWorker.register(user, token);
			boolean s1 = this.sipWorker.register(user, token);
			return s0 || s1;
		}
	}

	@Override
	public void removeListener(SignalingListener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public boolean sendAnswer(String callId, String sdp) {
		boolean status = false;

		switch (this.mode) {
		case MODE_SIP:
			status = this.sipWorker.sendAnswer(callId, sdp);
			break;
		case MODE_SSP:
			status = this.sspWorker.sendAnswer(callId, sdp);
			break;
		}

		return status;
	}

	@Override
	public boolean sendCandidate(String callId, JSONObject candidate) {
		boolean status = false;

		switch (this.mode) {
		case MODE_SIP:
			status = this.sipWorker.sendCandidate(callId, candidate);
			break;
		case MODE_SSP:
			status = this.sspWorker.sendCandidate(callId, candidate);
			break;
		}

		return status;
	}

	@Override
	public boolean sendInvite(String callId, String sdp) {
		boolean status = false;

		switch (this.mode) {
		case MODE_SIP:
			status = this.sipWorker.sendInvite(callId, sdp);
			break;
		case MODE_SSP:
			status = this.sspWorker.sendInvite(callId, sdp);
			break;
		}

		return status;
	}

	@Override
	public boolean sendMediaConsult(String sn, MEDIA_OPERATE operate) {
		// 仅支持 SSP
		return this.sspWorker.sendMediaConsult(sn, operate);
	}

	@Override
	public boolean sendTerminate(String callId) {
		boolean status = false;

		switch (this.mode) {
		case MODE_SIP:
			status = this.sipWorker.sendTerminate(callId);
			break;
		case MODE_SSP:
			status = this.sspWorker.sendTerminate(callId);
			break;
		}

		return status;
	}

	/**
	 * 设置当前模式。
	 */
	public boolean setMode(int mode) {
		boolean r = false;

		// With SSP only, the requested mode is ignored and MODE_SSP is set whenever the SSP call
		// is idle; false is returned while a call is in progress.
		if (this.only_ssp) {
			if (this.sspCallState == SignalingState.None) {
				this.mode = MODE_SSP;
				this.fireModeChanged(this.mode);
				r = true;
			}
		}
		else {
			// Both call states must be None. Any mode value is accepted, and the delegate is told
			// even when it equals the current mode.
			if (this.sipCallState == SignalingState.None && this.sspCallState == SignalingState.None) {
				this.mode = mode;
				this.fireModeChanged(this.mode);
				r = true;
			}
		}

		return r;
	}

	@Override
	public boolean start(Context context) {
		if (this.only_ssp) {
			// 启动 SSP 模块
			return this.sspWorker.start(context);
		}
		else {
			// 启动 SIP 和 SSP 模块
			boolean s0 = this.sipWorker.start(context);
			boolean s1 = this.sspWorker.start(context);
			// SIP was started before SSP; both are always attempted, and success of either counts
			// as success.
			return s0 || s1;
		}
	}

	@Override
	public void stop() {
		// 停止 SSP
		if (this.only_ssp) {
			if (null != this.sspWorker) {
				// The agent removes itself as the worker's listener before stopping it, so events
				// the worker raises while stopping are not relayed through the agent.
				this.sspWorker.removeListener(this);
				this.sspWorker.stop();
			}
		}
		else {
			if (null != this.sspWorker) {
				this.sspWorker.removeListener(this);
				this.sspWorker.stop();
			}
			// 停止 SIP
			if (null != this.sipWorker) {
				this.sipWorker.removeListener(this);
				this.sipWorker.stop();
			}

		}
	}

	@Override
	public boolean unregister() {

		if (this.only_ssp) {
			return this.sspWorker.unregister();
		}
		else {
			// In dual mode both workers are unregistered, their results are not checked, and true
			// is returned.
			this.sspWorker.unregister();
			this.sipWorker.unregister();
			return true;
		}
	}

}
