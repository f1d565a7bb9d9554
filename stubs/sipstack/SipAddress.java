// Part of the small working SIP user agent of this project (see UserAgent).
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
