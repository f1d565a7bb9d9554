// Plain stand-in for the sipstack SIP library, written for this project (no SIP is made).
// Holds the local settings only: no socket is opened.
package sipstack;

public class SipStack {

    final String domain;
    final int port;

    public SipStack(String domain, int port, String password, String transport) {
        this.domain = domain;
        this.port = port;
    }

    public void shutdown() {
    }
}
