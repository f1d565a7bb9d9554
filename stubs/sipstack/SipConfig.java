// Plain stand-in for the sipstack SIP library, written for this project (no SIP is made).
package sipstack;

/** Settings shared by every stack. */
public final class SipConfig {

    public static Priority priority;
    public static String[] localAddresses;

    private SipConfig() {
    }

    /** Clears the shared settings. */
    public static void init() {
        priority = null;
        localAddresses = null;
    }
}
