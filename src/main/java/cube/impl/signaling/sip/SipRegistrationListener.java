/*
 * Reports SIP registration as in progress, succeeded, or failed with the CubeErrorCode that caused
 * the failure.
 */
package cube.impl.signaling.sip;

import cube.service.CubeErrorCode;

/**
 * SIP registration progress.
 */
public interface SipRegistrationListener {

    public void onSipRegistrationProcess();

    public void onSipRegistrationSucceed();

    public void onSipRegistrationFailed(CubeErrorCode error);
}
