/*
 * Declares a SIP stack wrapper. init binds a CubeSipCoreListener with proxy address, domain,
 * transport and audio codec. startCore, register, sendInvite, sendAnswer, sendTerminate and
 * sendMessage drive the protocol, and stopCore and destroy tear it down. Those calls other than
 * destroy return an int result. State is read back as plain ints that match the nested constant
 * holders, such as getRegistrationState against RegistrationState and getCallStatus against
 * CallStatus. getSdp and getCalleeNumber expose the current call's data.
 */
package cube.impl.signaling.sip;

public interface CubeSipCore {

    /**
     * Codes 0 to 4 follow the order of the cube.service.RegistrationState enum constants, so
     * REGISTRATION_OK at 2 lines up with RegistrationSucceed at ordinal 2.
     */
    class RegistrationState {

        public final static int REGISTRATION_NONE = 0x0;

        public final static int REGISTRATION_PROGRESS = 0x1;

        public final static int REGISTRATION_OK = 0x2;

        public final static int REGISTRATION_CLEARED = 0x3;

        public final static int REGISTRATION_FAILED = 0x4;
    }

    /**
     * Transport names are held as lower-case strings.
     */
    class TransportType {

        /** 使用 TCP 协议传输 SIP */
        public final static String TRANSPORT_TCP = "tcp";

        /** 使用 UDP 协议传输 SIP */
        public final static String TRANSPORT_UDP = "udp";

        /** 使用 TLS 协议传输 SIP */
        public final static String TRANSPORT_TLS = "tls";
    }

    /**
     * Codes for getCallDirection, where NONE is 0.
     */
    class CallDirection {

        public final static int NONE = 0x0;

        public final static int INCOMING = 0x1;

        public final static int OUTGOING = 0x2;
    }

    /**
     * Codes for getCallStatus, from 0 for an invite through 4 for the end of a call and 5 for
     * failure.
     */
    class CallStatus {

        public final static int CALLSTATE_INVITE = 0x0;

        public final static int CALLSTATE_RING = 0x1;

        public final static int CALLSTATE_INPROGRESS = 0x2;

        public final static int CALLSTATE_INCALL = 0x3;

        public final static int CALLSTATE_END = 0x4;

        public final static int CALLSTATE_FAILED = 0x5;
    }

    public int getRegistrationState();

    public int getStateCode();

    public int getCallDirection();

    public int getCallStatus();

    public String getSdp();

    public String getCalleeNumber();

    /**
     * 初始化 SIP 核心。
     */
    public void init(CubeSipCoreListener listener, String proxyIP, int proxyPort,
                     String domain, int transport, String audioCodec);

    /**
     * 初始化 SIP 核心。
     */
    public void init(CubeSipCoreListener listener, String proxyIP, int proxyPort,
                     String domain, int transport, String audioCodecType, String profilePath, String userAgent);

    public int startCore();

    public int stopCore();

    public void destroy();

    public int refreshRegister();

    public int register(String username, String password);

    public int unregister();

    public int sendInvite(String sdp, String caller);

    public int sendAnswer(String sdp);

    public int sendTerminate();

    public int sendMessage(String msg);
}
