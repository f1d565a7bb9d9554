/*
 * Translates callbacks from the SIP core into worker and listener events. Registration callbacks
 * map the core's numeric state onto a RegistrationState and pass it to
 * worker.notifyRegistrationState. Call-status callbacks read callee, SDP and direction from the
 * core, update worker.calling and this handler's fields, and notify worker.listener. The
 * remembered status and direction let the termination case choose between BYE and CANCEL actions.
 * Both ending statuses, terminated and error, reset those fields and stop the worker.
 */
package cube.core;

import cube.impl.signaling.sip.CubeSipCore;
import cube.impl.signaling.sip.CubeSipCoreListener;
import cube.service.RegistrationState;
import cube.service.call.CallAction;
import cube.service.call.CallDirection;

public final class SipCallbackHandler implements CubeSipCoreListener {

    private final static String LOG_TAG = "fldysip";
    /**
     * Becomes true only in the succeeded case of registrationStateCallback and false in every
     * other mapped case.
     */
    protected boolean isRegistered = false;
    /**
     * Last call status seen; kept across callbacks so termination can tell whether the call was
     * ever answered, and reset to 0 when the call ends.
     */
    int mSipCallStatus = 0;
    String mSipCalleeNumber = null;
    String mSdp = null;
    CallDirection callDirection = CallDirection.None;

    private SipSignalingWorker worker;

    public SipCallbackHandler(SipSignalingWorker worker) {
        this.worker = worker;
    }

    /**
     * Rewrites every media profile token to the plain form and passes null through; for example
     * "m=audio 9 UDP/TLS/RTP/SAVPF 111" becomes "m=audio 9 RTP/SAVPF 111".
     */
    public static String normalizeSdpProfile(String sdp) {
        if (sdp == null) return null;
        return sdp.replace("UDP/TLS/RTP/SAVPF", "RTP/SAVPF");
    }

    @Override
    public void messageReceivedCallback(CubeSipCore core, String message, String instantID) {

    }

    @Override
    public void monitorStartCallback(CubeSipCore core) {
        this.worker.onMonitorStarted();
    }

    @Override
    public void registrationStateCallback(CubeSipCore core, String sipUserName) {
        // Codes not listed in the switch are only logged and leave both isRegistered and the
        // worker's state unchanged.
        int sipRegState = core.getRegistrationState();

        Logger.info(LOG_TAG, "SIPCoreListener:" + sipRegState);

        switch (sipRegState) {

            case 2:
                isRegistered = true;
                worker.notifyRegistrationState(RegistrationState.RegistrationSucceed, sipUserName);
                break;
            case 4:
                isRegistered = false;
                worker.notifyRegistrationState(RegistrationState.RegistrationFailed, sipUserName);
                break;
            case 1:
                isRegistered = false;
                worker.notifyRegistrationState(RegistrationState.RegistrationProgress, sipUserName);
                break;
            case 3:
                isRegistered = false;
                worker.notifyRegistrationState(RegistrationState.RegistrationCleared, sipUserName);
                break;
            default:
                break;

        }
    }

    @Override
    public void sipSignalingCallback(CubeSipCore core) {
        int sipCallStatus = core.getCallStatus();
        switch (sipCallStatus) {

            // invited
            case 0:

                mSipCallStatus = sipCallStatus;
                worker.calling = true;

                mSipCalleeNumber = core.getCalleeNumber();

                mSdp = core.getSdp();

                mSdp = normalizeSdpProfile(mSdp);

                // Only a core direction value of 2 counts as outgoing; any other value is treated
                // as incoming.
                callDirection = core.getCallDirection() == 2 ? CallDirection.Outgoing : CallDirection.Incoming;

                worker.listener.onCallInvited(worker, callDirection, mSipCalleeNumber, mSdp);

                break;

            // ringing
            case 1:
                mSipCallStatus = sipCallStatus;
                mSipCalleeNumber = core.getCalleeNumber();

                worker.listener.onCallRinging(worker, mSipCalleeNumber);
                break;

            // ringing back
            case 2:
                mSipCallStatus = sipCallStatus;
                mSipCalleeNumber = core.getCalleeNumber();

                worker.listener.onCallRingingBack(worker, mSipCalleeNumber);
                break;

            // answered
            case 3:
                mSipCallStatus = sipCallStatus;
                worker.calling = true;
                mSipCalleeNumber = core.getCalleeNumber();

                mSdp = core.getSdp();

                mSdp = normalizeSdpProfile(mSdp);

                callDirection = core.getCallDirection() == 2 ? CallDirection.Outgoing : CallDirection.Incoming;

                worker.listener.onCallAnswered(worker, callDirection, mSipCalleeNumber, mSdp);
                break;

            // terminated
            case 4:
                mSipCalleeNumber = core.getCalleeNumber();

                CallAction terminator;
                // Example: an outgoing call that reached the answered status ends with BYE_ACK,
                // while an incoming call that never did ends with CANCEL.
                if (mSipCallStatus == 3) {
                    terminator = callDirection == CallDirection.Outgoing ? CallAction.BYE_ACK : CallAction.BYE;
                } else {
                    terminator = callDirection == CallDirection.Outgoing ? CallAction.CANCEL_ACK : CallAction.CANCEL;
                }

                // The listener is told before the fields are cleared, so the callee it receives is
                // still the one read just above.
                worker.listener.onCallTerminated(worker, mSipCalleeNumber, terminator);

                worker.calling = false;
                callDirection = CallDirection.None;
                mSipCalleeNumber = null;
                mSipCallStatus = 0;

                // Every normal call end tears the worker down, so a new call needs the core
                // created again first.
                worker.stop();
                break;

            // error
            case 5:
                // calling is cleared before notifyCallError, which also clears working when the
                // code converts to TransportError.
                worker.calling = false;
                mSipCalleeNumber = core.getCalleeNumber();
                int err = core.getStateCode();

                worker.notifyCallError(mSipCalleeNumber, err);

                callDirection = CallDirection.None;
                mSipCalleeNumber = null;
                mSipCallStatus = 0;

                worker.stop();
                break;

            default:
                break;
        }

    }
}
