// Part of the small working SIP user agent of this project (see UserAgent).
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

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
