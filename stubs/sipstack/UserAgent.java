// Plain stand-in for the sipstack SIP library, written for this project (no SIP is made).
// With no SIP transport here, registration and outgoing calls fail; nothing can come in.
package sipstack;

public class UserAgent {

    private static final String NO_SIP = "no SIP stack in this build";

    private final SipStack stack;
    private final UserAgentProfile profile;
    private final SipCoreEvents events;

    public UserAgent(SipStack stack, UserAgentProfile profile, SipCoreEvents events) {
        this.stack = stack;
        this.profile = profile;
        this.events = events;
    }

    public void register(int expires, int renewTime, long keepAlive) {
        events.onUaRegistrationFailed(this, NO_SIP);
    }

    /** The failure is reported as a later task, after the caller's own work for the invite. */
    public void invite(SipAddress callee, String sdp) {
        SipExecutor.execute(() -> events.onUaCallFailed(this, NO_SIP));
    }

    public void answer(String sdp) {
    }

    public void hangup() {
    }

    public void stop() {
    }
}
