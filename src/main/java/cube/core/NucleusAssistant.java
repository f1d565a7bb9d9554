/*
 * Process-wide singleton that starts the cellcloud Nucleus and keeps Talk connections to three
 * cellets alive. start creates the Nucleus once and registers for Talk events. Connection changes
 * and time ticks check whether all three cellets are called and, if not, arm a one-shot timer
 * whose task hangs up and redials them together at the stored host and port. Losing the network
 * hangs up, cancels the pending timer and makes wakeup and sleep do nothing until connectivity
 * returns.
 */
package cube.core;

import android.content.Context;

import cube.utils.Log;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.cellcloud.core.Nucleus;
import net.cellcloud.core.NucleusConfig;
import net.cellcloud.exception.SingletonException;
import net.cellcloud.talk.Primitive;
import net.cellcloud.talk.TalkCapacity;
import net.cellcloud.talk.TalkFailureCode;
import net.cellcloud.talk.TalkListener;
import net.cellcloud.talk.TalkService;
import net.cellcloud.talk.TalkServiceFailure;
import net.cellcloud.util.Utils;

public final class NucleusAssistant implements ConnectionChangeListener, TalkListener {

	public final static String MessagingCelletIdentifier = "CubeMessaging";
	public final static String SignalingCelletIdentifier = "CubeSignaling";
	public final static String GroupMasterCelletIdentifier = "CubeMaster";

	/**
	 * The cellets are always hung up and called together as one group, so one dropped cellet
	 * redials all three.
	 */
	String[] identifiers = new String[] { MessagingCelletIdentifier, SignalingCelletIdentifier, GroupMasterCelletIdentifier };

	String host = null;
	int port = 0;

	private Timer reconnectTimer = null;
	Context mContext = null;

	private final static NucleusAssistant instance = new NucleusAssistant();

	/**
	 * Static and starts true, so wakeup and sleep work before any connection change is reported.
	 */
	private static boolean isNetworkAvailabl = true; // 网络连接状态

	private NucleusAssistant() {
	}

	public static NucleusAssistant getInstance() {
		return NucleusAssistant.instance;
	}

	public void start(Context context, String host, int port) {
		mContext = context;
		this.host = host;
		this.port = port;

		// The Nucleus is created only once; later start calls reuse it and only replace context,
		// host and port for future dials.
		if (null == Nucleus.getInstance()) {
			try {
				// 构造 Nucleus 配置
				NucleusConfig nucleusConfig = new NucleusConfig();
				nucleusConfig.role = 8;
				nucleusConfig.device = 1;

				Nucleus.createInstance(nucleusConfig, context);
				if (Nucleus.getInstance().startup()) {
					// 添加连接监听
                    TalkService.getInstance().addListener(this);
				} else {
					Log.e("Startup nucleus failed.");
				}

			} catch (SingletonException e) {
				Log.e(e.getMessage());
			}
		}

		// The first dial is scheduled only when the device is online; otherwise a connection
		// change or time tick arms it later.
		if (Utils.isNetworkConnected(mContext)) {
			createConnectTimer();
		}
	}

	public void wakeup() {
		if (null != TalkService.getInstance() && isNetworkAvailabl) {
			TalkService.getInstance().wakeup();
		}
	}

	public void sleep() {
		if (null != TalkService.getInstance() && isNetworkAvailabl) {
			TalkService.getInstance().sleep();
		}
	}

	public void stop() {
		releaseConnectTimer();
		Nucleus.getInstance().shutdown();
	}

	@Override
	public void onConnectionChange(boolean connected) {
		if (connected) {
			isNetworkAvailabl = true;
			if (isNetworkAvailabl) {// 有网状态，如果出现通道断开，需要重建通道，呼醒状态判断通道状态
				// Reconnect only if some cellet is not currently called; a fully connected group
				// leaves the timer alone.
				if (!TalkService.getInstance().isCalled(SignalingCelletIdentifier)
						|| !TalkService.getInstance().isCalled(MessagingCelletIdentifier)
						|| !TalkService.getInstance().isCalled(GroupMasterCelletIdentifier)) {
					createConnectTimer();
				}
			}
		} else {
			// Going offline stops everything at once: the flag blocks wakeup and sleep, the
			// cellets are hung up and any pending reconnect is cancelled.
			isNetworkAvailabl = false;
			handUpCall();
			releaseConnectTimer();
		}
	}


	/***
	 * 开启重连定时器
	 */
	private void createConnectTimer() {
		// There is at most one timer, and it runs its task once after 500 ms. The timer is cleared
		// when its task finishes or by connection loss, so until then later requests schedule
		// nothing.
		synchronized (this) {
		if (reconnectTimer == null) {
			reconnectTimer = new Timer();
			reconnectTimer.schedule(new ConnectServerCallTask(), 500);
		}
		}
	}

	/**
	 * 挂断所有 Cellet 的连接
	 */
	final void handUpCall() {
		// hangUp takes a list, so the identifier array is copied into one.
		List<String> identifierList = new ArrayList<String>();
		for (String identifier : identifiers) {
			identifierList.add(identifier);
		}

		TalkService.getInstance().hangUp(identifierList);
	}

	/***
	 * 释放重连定时器
	 */
	final synchronized void releaseConnectTimer() {
		// cancel stops the pending task, purge drops it from the queue, and clearing the field
		// lets createConnectTimer arm a new timer; this shares the instance lock with
		// createConnectTimer.
		if (reconnectTimer != null) {
			reconnectTimer.cancel();
			reconnectTimer.purge();
			reconnectTimer = null;
		}
	}

	@Override
	public void contacted(String cellet, String tag) {


	}

	@Override
	public void quitted(String cellet, String tag) {
	}

	@Override
	public void failed(String cellet, TalkServiceFailure failure) {
		TalkFailureCode code = failure.getCode();
		Log.i("fldy","ssp failed:"+failure.getCode().getCode()+": "+failure.getDescription());
		// Failures are only logged here; reconnecting is left to the time-tick and
		// connection-change checks.
		if (TalkFailureCode.CALL_FAILED == code) {
			Log.e("Talk service: call faield");
		} else if (TalkFailureCode.NO_NETWORK == code) {
			Log.e("Talk service: no network");
		} else if (TalkFailureCode.TALK_LOST == code) {
			Log.e("Talk service: talk lost");
		} else {
			Log.e(failure.getCode().getCode() + ": " + failure.getDescription());
		}
	}

	@Override
	public void dialogue(String cellet, Primitive primitive) {

	}

	@Override
	public void onTimeTick(int value) {
		if (isNetworkAvailabl) {// 有网状态，如果出现通道断开，需要重建通道，呼醒状态判断通道状态
			if (!TalkService.getInstance().isCalled(SignalingCelletIdentifier)
					|| !TalkService.getInstance().isCalled(MessagingCelletIdentifier)
					|| !TalkService.getInstance().isCalled(GroupMasterCelletIdentifier)) {
				createConnectTimer();
			}
		}
	}

	private class ConnectServerCallTask extends TimerTask {

		@Override
		public void run() {
			// Checked again when the task runs 500 ms later, since the cellets may have connected
			// in the meantime.
			if (!TalkService.getInstance().isCalled(NucleusAssistant.SignalingCelletIdentifier)
					|| !TalkService.getInstance().isCalled(NucleusAssistant.MessagingCelletIdentifier)
					|| !TalkService.getInstance().isCalled(NucleusAssistant.GroupMasterCelletIdentifier)) {
				InetSocketAddress address = new InetSocketAddress(host, port);

				handUpCall();
				TalkCapacity capacity = new TalkCapacity(10, 5000L);
				capacity.setBlocking(true);
				// Finishing the task releases the timer, so later checks can schedule a new attempt.
				TalkService.getInstance().call(identifiers, address, capacity);
			}
			// Runs on the timer's own thread; cancelling there lets the current run finish and
			// stops the timer thread.
			releaseConnectTimer();
		}
	}
}
