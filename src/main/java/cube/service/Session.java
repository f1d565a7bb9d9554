/*
 * Holds the session state that CubeEngine.getSession returns: cube ID, display name, registration
 * state, whether a call is active and in which direction, the peer, the video flag and any
 * conference. The fields are protected, so subclasses and classes in cube.service can set them
 * directly as well as through the setters. Latency is not read from its field but requested from
 * ResponderService for the current cube ID.
 */
package cube.service;

import cube.core.ResponderService;
import cube.service.call.CallDirection;
import cube.service.call.CallPeer;
import cube.service.conference.Conference;

public class Session {

    protected String name;

    protected String displayName;

    protected CallDirection callDirection;

    protected RegistrationState registrationState;

    protected boolean calling;

    protected boolean videoEnabled;

    protected boolean initiated;

    protected Conference conference = null;

    protected boolean isConference = false;

    protected long latency = -1;

    /**
     * Created with the session and never replaced, so getCallPeer always returns the same CallPeer
     * object.
     */
    private CallPeer callPeer = new CallPeer();

    public Session() {
    }

    /**
     * Get call direction.
     */
    public CallDirection getCallDirection() {
        return this.callDirection;
    }

    public CallPeer getCallPeer() {
        return this.callPeer;
    }

    public Conference getConference() {
        return this.conference;
    }

    /**
     * Get account.
     */
    public String getCubeId() {
        // The cube ID lives in name, the same field setCubeId writes.
        return this.name;
    }

    /**
     * Get display name.
     */
    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Asks ResponderService on every call, using the current cube ID, instead of returning the
     * latency field.
     */
    public long getLatency() {
        return ResponderService.getInstance().getDelayOf(this.getCubeId());
    }

    /**
     * Get register status.
     */
    public RegistrationState getRegistrationState() {
        return this.registrationState;
    }

    public boolean getVideoEnabled() {
        return this.videoEnabled;
    }

    public boolean isCalling() {
        return this.calling;
    }

    public boolean isConference() {
        return this.isConference;
    }

    public void setCallDirection(CallDirection direction) {
        this.callDirection = direction;
    }

    /**
     * The conference object and the isConference flag are set through separate overloads and are
     * not kept in step, so a caller must update both.
     */
    public void setConference(Conference conference) {
        this.conference = conference;
    }

    public void setConference(boolean isConference) {
        this.isConference = isConference;
    }

    public void setCubeId(String cubeId) {
        this.name = cubeId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setInitiated(boolean initiated) {
        this.initiated = initiated;
    }

    public void setRegistrationState(RegistrationState state) {
        this.registrationState = state;
    }

    public void setVideoEnabled(boolean enableVideo) {
        this.videoEnabled = enableVideo;
    }

    public void updateCalling(boolean enable) {
        this.calling = enable;
    }
}
