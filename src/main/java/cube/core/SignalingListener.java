/*
 * Callbacks through which a SignalingWorker reports its own lifecycle, device queries,
 * registration changes and call signaling events. Each callback passes the reporting worker first,
 * so one listener can serve several workers. On the SIP path, SipCallbackHandler raises the call
 * events from core status changes, while SipSignalingWorker raises onWorkerStopped and
 * onCallError.
 */
package cube.core;

import cube.impl.signaling.SignalingWorker;
import cube.service.CubeError;
import cube.service.DeviceInfo;
import cube.service.RegistrationState;
import cube.service.call.CallAction;
import cube.service.call.CallDirection;

import java.util.List;

import org.json.JSONObject;

public interface SignalingListener {

    /**
     * The worker has been started.
     *
     * @param worker
     */
    public void onWorkerStarted(SignalingWorker worker);

    public void onDeviceQuery(SignalingWorker worker, DeviceInfo localDevice, List<DeviceInfo> deviceList);

    public void onDeviceQueryResult(SignalingWorker worker, DeviceInfo localDevice, List<DeviceInfo> deviceList);

    public void onRegistrationStateChanged(SignalingWorker worker, RegistrationState state);

    /**
     * direction says which side placed the call; sdp is the session description read from the SIP
     * core, already normalized by SipCallbackHandler on that path.
     */
    public void onCallInvited(SignalingWorker worker, CallDirection direction,
                              String deviceName, String sdp);

    public void onCallAnswered(SignalingWorker worker, CallDirection direction,
                               String deviceName, String sdp);

    public void onCallRinging(SignalingWorker worker, String deviceName);

    public void onCallRingingBack(SignalingWorker worker, String deviceName);

    public void onCandidateReceived(SignalingWorker worker, String deviceName, JSONObject candidate);

    public void onMediaConsult(SignalingWorker worker, String deviceName, MediaController.ConsultType type);

    public void onCallError(SignalingWorker worker, String deviceName, CubeError error);

    /**
     * terminator is a CallAction chosen from whether the call had been answered and from its
     * direction, for example BYE for an answered incoming call.
     */
    public void onCallTerminated(SignalingWorker worker, String deviceName, CallAction terminator);

    public void onWorkerStopped(SignalingWorker worker);
}
