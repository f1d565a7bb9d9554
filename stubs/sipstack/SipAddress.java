// Plain stand-in for the sipstack SIP library, written for this project (no SIP is made).
package sipstack;

public class SipAddress {

    private final String displayName;
    private final SipUri uri;

    public SipAddress(String displayName, SipUri uri) {
        this.displayName = displayName;
        this.uri = uri;
    }

    public SipUri getUri() {
        return uri;
    }
}
