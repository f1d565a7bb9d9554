/*
 * Abstract adapter that lets one subclass receive both media-worker callbacks and signaling
 * callbacks for calls. Camera, task-lifecycle, signaling start/stop, registration, candidate and
 * media-consult hooks have empty default bodies, so a subclass overrides only the ones it needs.
 * Remote-stream, error, signaling-action and call-state events (invite, in-call, failure,
 * progress, end, ringing) are abstract and must be implemented.
 */
package cube.impl.call;

import android.graphics.Bitmap;

import cube.impl.media.MediaServiceImpl$MEDIA_OPERATE;
import cube.impl.signaling.SignalingListener;
import cube.impl.signaling.SignalingWorker;
import cube.service.CubeErrorCode;
import cube.service.RegistrationState;
import cube.service.call.CallDirection;

import org.json.JSONObject;

/**
 * 通话服务的回调适配器。
 */
public abstract class CallServiceAdapter implements RTCWorkerDelegate, SignalingListener {

	public CallServiceAdapter() {
	}

	/**
	 * Abstract with no default, so every concrete subclass must supply its own handling of a
	 * remote stream.
	 */
	public abstract void didReceiveRemoteStream(RTCWorker worker);

	@Override
	public void didCapturedCamera(Bitmap bitmap) {
	}

	@Override
	public void didCameraSwitch(RTCWorker worker) {
	}

	@Override
	public void didStartRTCTask(RTCWorker worker) {
	}

	@Override
	public void didStopRTCTask(RTCWorker worker) {
	}

	public abstract void didErrorWithMessage(RTCWorker worker, CubeErrorCode errorCode);

	public abstract void didReceiveSignaling(RTCWorker worker, String action);

	@Override
	public void onStarted(SignalingWorker worker) {
	}

	@Override
	public void onStopped(SignalingWorker worker) {
	}

	@Override
	public void onRegisterStateChanged(SignalingWorker worker, RegistrationState state) {
	}

	/**
	 * Both invite and in-call carry the call direction, the session id and the peer's contact URI.
	 */
	public abstract void onInvite(SignalingWorker worker, CallDirection direction, String sessionId, String contactURI);

	public abstract void onIncall(SignalingWorker worker, CallDirection direction, String sessionId, String contactURI);

	public abstract void onFailed(SignalingWorker worker, String sessionId, CubeErrorCode errorCode);

	public abstract void onProgress(SignalingWorker worker, String sessionId);

	public abstract void onEnd(SignalingWorker worker, String sessionId);

	public abstract void onRinging(SignalingWorker worker, String sessionId);

	/**
	 * Empty by default, so ICE candidates are dropped unless a subclass overrides this.
	 */
	public void onCandidate(SignalingWorker worker, String sessionId, JSONObject candidate) {
	}

	public void onMediaConsult(SignalingWorker worker, String sessionId, MediaServiceImpl$MEDIA_OPERATE operate) {
	}
}
