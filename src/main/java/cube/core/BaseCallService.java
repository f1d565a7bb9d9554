package cube.core;

import cube.impl.rtc.RTCWorker;
import cube.impl.signaling.SignalingWorker;

/**
 * Base of the call service. RTC task start and stop and media consults are not acted on here
 * (MediaController handles consults), so they default to doing nothing.
 */
public abstract class BaseCallService extends AbstractCallDelegate {

    @Override
    public void didStartRTCTask(RTCWorker rtcWorker) {
    }

    @Override
    public void didStopRTCTask(RTCWorker rtcWorker) {
    }

    @Override
    public void onMediaConsult(SignalingWorker signalingWorker, String id, MediaController.ConsultType consultType) {
    }
}
