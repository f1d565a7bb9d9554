// Part of the small working SIP user agent of this project (see UserAgent).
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
