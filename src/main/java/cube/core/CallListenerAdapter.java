/*
 * Each of the six callbacks here has an empty body, so a subclass can override only the call
 * events it reacts to and the others have no effect. Nothing is stored, so an instance holds no
 * call state of its own.
 */
package cube.core;

import cube.service.CubeError;
import cube.service.Session;
import cube.service.call.CallAction;
import cube.service.call.CallDirection;
import cube.service.call.CallListener;

/**
 * A CallListener that does nothing; subclasses override what they need.
 */
public class CallListenerAdapter implements CallListener {

    @Override
    public void onNewCall(CallDirection direction, Session session) {
    }

    @Override
    public void onCallConnected(Session session) {
    }

    @Override
    public void onCallEnded(Session session, CallAction action) {
    }

    /**
     * The error is dropped here; a subclass that must report failures overrides this.
     */
    @Override
    public void onCallFailed(Session session, CubeError error) {
    }

    @Override
    public void onCallRinging(Session session) {
    }

    @Override
    public void onInProgress(Session session) {
    }
}
