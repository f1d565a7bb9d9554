// Plain stand-in for the sipstack SIP library, written for this project (no SIP is made).
package sipstack;

public class SipUri {

    private final String userName;
    private final String host;
    private final int port;

    public SipUri(String userName, String host, int port) {
        this.userName = userName;
        this.host = host;
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }
}
