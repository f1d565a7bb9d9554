package cube.impl.signaling.sip;

/**
 * Events of a SIP core. The listener reads the details from the core passed in.
 */
public interface CubeSipCoreListener {

    public void registrationStateCallback(CubeSipCore core, String sipUserName);

    public void sipSignalingCallback(CubeSipCore core);

    public void messageReceivedCallback(CubeSipCore core, String message, String instantID);

    public void monitorStartCallback(CubeSipCore core);
}
