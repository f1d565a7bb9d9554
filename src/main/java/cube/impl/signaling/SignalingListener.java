package cube.impl.signaling;

import cube.impl.media.MediaServiceImpl.MEDIA_OPERATE;
import cube.service.CubeErrorCode;
import cube.service.RegistrationState;
import cube.service.call.CallDirection;

import org.json.JSONObject;

/**
 * 信令监听者。
 */
public interface SignalingListener {

	/**
	 * 有效 ICE 候选。
	 */
	public void onCandidate(SignalingWorker worker, String callId, JSONObject candidate);

	/**
	 * 呼叫结束。
	 */
	public void onEnd(SignalingWorker worker, String callId);

	/**
	 * 呼叫发生错误。
	 */
	public void onFailed(SignalingWorker worker, String callId, CubeErrorCode errCode);

	/**
	 * 接受通话。
	 */
	public void onIncall(SignalingWorker worker, CallDirection direction, String callId, String sdp);

	/**
	 * 呼叫邀请。
	 */
	public void onInvite(SignalingWorker worker, CallDirection direction, String callId, String sdp);

	/**
	 * 媒体协商。
	 */
	public void onMediaConsult(SignalingWorker worker, String callId, MEDIA_OPERATE operate);

	/**
	 * 协商进展中。
	 */
	public void onProgress(SignalingWorker worker, String callId);

	/**
	 * 注册状态发生变化。
	 */
	public void onRegisterStateChanged(SignalingWorker worker, RegistrationState state);

	/**
	 * 回铃。
	 */
	public void onRinging(SignalingWorker worker, String callId);

	/**
	 * 工作者启动。
	 */
	public void onStarted(SignalingWorker worker);

	/**
	 * 工作者停止。
	 */
	public void onStopped(SignalingWorker worker);

}
