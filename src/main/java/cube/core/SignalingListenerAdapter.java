/*
 * Base for listeners that care about only some signaling events. Each callback body here does
 * nothing, so an event that a subclass does not override is simply dropped.
 */
package cube.core;

import cube.impl.signaling.SignalingWorker;
import cube.service.CubeError;
import cube.service.RegistrationState;
import cube.service.call.CallAction;
import cube.service.call.CallDirection;

import org.json.JSONObject;

/**
 * Empty bodies for every callback except onDeviceQuery and onDeviceQueryResult, which a subclass
 * must still implement because this class is abstract.
 */
public abstract class SignalingListenerAdapter implements SignalingListener {

    /**
     * The worker has been started.
     *
     * @param worker
     */
    @Override
    public void onWorkerStarted(SignalingWorker worker) {

    }

    /**
     * SipSignalingWorker reports registration to its SipRegistrationListener, not through this
     * callback, so overriding it does not observe SIP registration.
     */
    @Override
    public void onRegistrationStateChanged(SignalingWorker worker, RegistrationState state) {

    }

    @Override
    public void onCallInvited(SignalingWorker worker, CallDirection direction, String deviceName, String sdp) {

    }

    @Override
    public void onCallRinging(SignalingWorker worker, String deviceName) {

    }

    @Override
    public void onMediaConsult(SignalingWorker worker, String deviceName, MediaController.ConsultType type) {

    }

    @Override
    public void onCallError(SignalingWorker worker, String deviceName, CubeError error) {

    }

    /**
     * On the SIP path this fires just before the worker is stopped, so a subclass still sees the
     * callee while the worker is running.
     */
    @Override
    public void onCallTerminated(SignalingWorker worker, String deviceName, CallAction terminator) {

    }

    @Override
    public void onCandidateReceived(SignalingWorker worker, String deviceName, JSONObject candidate) {

    }

    /**
     * Raised at the end of SipSignalingWorker.stop, after the core is destroyed and the
     * credentials are cleared.
     */
    @Override
    public void onWorkerStopped(SignalingWorker worker) {

    }

    @Override
    public void onCallAnswered(SignalingWorker worker, CallDirection direction, String deviceName, String sdp) {

    }

    @Override
    public void onCallRingingBack(SignalingWorker worker, String deviceName) {

    }
}
