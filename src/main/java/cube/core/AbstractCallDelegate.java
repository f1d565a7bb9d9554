/*
 * Base class for call handling that receives both signaling-worker events and RTC-worker events
 * through one object. Callbacks for RTC errors, RTC task start and stop, camera switch, camera
 * capture and media consult are abstract, so every concrete subclass must implement them. Every
 * other callback has an empty body and does nothing unless a subclass overrides it.
 */
package cube.core;

import android.graphics.Bitmap;

import cube.impl.rtc.RTCWorker;
import cube.impl.rtc.RTCWorkerDelegate;
import cube.impl.signaling.SignalingWorker;
import cube.service.CubeError;
import cube.service.CubeErrorCode;
import cube.service.DeviceInfo;
import cube.service.RegistrationState;
import cube.service.call.CallAction;
import cube.service.call.CallDirection;

import java.util.List;

import org.json.JSONObject;

/**
 * Because it implements both listener interfaces, one subclass instance can be passed wherever a
 * SignalingListener or an RTCWorkerDelegate is expected.
 */
public abstract class AbstractCallDelegate implements SignalingListener, RTCWorkerDelegate {

    @Override
    public abstract void didErrorWithMessage(RTCWorker rtcWorker, CubeErrorCode code);

    @Override
    public abstract void didStartRTCTask(RTCWorker rtcWorker);

    @Override
    public abstract void didStopRTCTask(RTCWorker rtcWorker);

    /**
     * Raw signaling JSON from the RTC worker is discarded here unless a subclass overrides this.
     */
    @Override
    public void didReceiveSignaling(RTCWorker rtcWorker, String json) {

    }

    @Override
    public void didReceiveRemoteStream(RTCWorker rtcWorker) {

    }

    @Override
    public abstract void didCameraSwitch(RTCWorker rtcWorker);

    @Override
    public abstract void didCapturedCamera(Bitmap bitmap);

    @Override
    public void onWorkerStarted(SignalingWorker worker) {

    }

    @Override
    public void onWorkerStopped(SignalingWorker worker) {

    }

    /**
     * Abstract, so every subclass has to decide how to react to a media consult of the given
     * ConsultType for the call with this id.
     */
    @Override
    public abstract void onMediaConsult(SignalingWorker signalingWorker, String id, MediaController.ConsultType consultType);

    /**
     * A received candidate JSON object is dropped unless a subclass overrides this to pass it on.
     */
    @Override
    public void onCandidateReceived(SignalingWorker signalingWorker, String id, JSONObject candidate) {

    }

    @Override
    public void onCallRinging(SignalingWorker worker, String id) {

    }

    @Override
    public void onCallError(SignalingWorker worker, String id, CubeError error) {

    }

    @Override
    public void onCallTerminated(SignalingWorker worker, String id, CallAction action) {

    }

    @Override
    public void onCallInvited(SignalingWorker worker, CallDirection direction, String id, String license) {

    }

    @Override
    public void onCallRingingBack(SignalingWorker worker, String id) {

    }

    @Override
    public void onCallAnswered(SignalingWorker worker, CallDirection direction, String id, String license) {

    }

    @Override
    public void onDeviceQueryResult(SignalingWorker worker, DeviceInfo device, List<DeviceInfo> list) {

    }

    @Override
    public void onDeviceQuery(SignalingWorker worker, DeviceInfo device, List<DeviceInfo> list) {

    }

    @Override
    public void onRegistrationStateChanged(SignalingWorker worker, RegistrationState state) {

    }
}
