// Part of the small working SIP user agent of this project (see UserAgent).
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
