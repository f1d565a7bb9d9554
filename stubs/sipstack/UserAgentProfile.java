// Plain stand-in for the sipstack SIP library, written for this project (no SIP is made).
package sipstack;

public class UserAgentProfile {
    public String outboundProxy;
    public String host;
    public String localHost;
    public String userName;
    public String authName;
    public String displayName;
    public String password;
}
