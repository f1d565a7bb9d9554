/*
 * Adapts a SIP stack to the CubeSipCore interface. init sets the static SipConfig values and
 * builds a profile and a stack. register creates the UserAgent once and queues registration on
 * SipExecutor. The call operations queue user agent actions and return 1 when queued, or 0 when no
 * UserAgent exists yet. The user agent reports back through the SipCoreEvents methods, which
 * update registration state, call state and direction, the callee name and the remote SDP, then
 * hand this object to the listener, which reads those values through the getters. init must run
 * before register, and register before any call operation.
 */
package cube.sip;

import sipstack.SipAddress;
import sipstack.SipConfig;
import sipstack.SipCoreEvents;
import sipstack.SipExecutor;
import sipstack.SipStack;
import sipstack.SipUri;
import sipstack.Priority;
import sipstack.UserAgent;
import sipstack.UserAgentProfile;

import cube.impl.signaling.sip.CubeSipCore;
import cube.impl.signaling.sip.CubeSipCoreListener;

/**
 * Implementation of SIP core.
 */
public class CubeSipCoreImpl implements SipCoreEvents, CubeSipCore {

    private static final String TAG = "fldysipcore";

    private String serverIp;

    private int serverPort;

    /**
     * Registration state.
     * 0 - none
     * 1 - progress
     * 2 - ok
     * 4 - failed
     */
    private int regist_state = 0;

    /**
     * Call state.
     * -1 - none
     * 0 - started
     * 1 - ringing
     * 3 - established
     * 4 - terminated
     */
    private int call_state = -1;

    /**
     * Call direction.
     * 0 - none
     * 1 - inbound
     * 2 - outbound
     */
    private int call_direction = 0;

    UserAgent userAgent;

    UserAgentProfile userAgentProfile;

    SipStack sipStack;

    private String calleeName;

    private String remoteSDP;

    private CubeSipCoreListener listener;

    @Override
    public void destroy() {
        // The work is queued on SipExecutor rather than done inline, so the fields stay set until
        // the task runs, and a call made right after destroy can still see them.
        SipExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (null != sipStack) {
                    sipStack.shutdown();
                }

                userAgent = null;
                userAgentProfile = null;
                sipStack = null;
            }
        });
    }

    @Override
    public int getCallDirection() {
        return this.call_direction;
    }

    @Override
    public int getCallStatus() {
        return this.call_state;
    }

    @Override
    public String getCalleeNumber() {
        return this.calleeName;
    }

    @Override
    public int getRegistrationState() {
        return this.regist_state;
    }

    @Override
    public String getSdp() {
        return this.remoteSDP;
    }

    @Override
    public int getStateCode() {
        // Returns 1 whatever the registration or call state is.
        return 1;
    }

    @Override
    public void init(CubeSipCoreListener l, String wsServer, int port, String domain, int sipPort, String realm) {
        // The short form passes null for both password and transport.
        this.init(l, wsServer, port, domain, sipPort, realm, null, null);
    }

    @Override
    public void init(CubeSipCoreListener l, String wsServer, int port,
                     String domain, int sipPort, String realm,
                     String password, String transport) {
        this.serverIp = wsServer;
        this.serverPort = port;
        this.listener = l;

        // SipConfig values are accessed through the class, so each init overwrites settings shared
        // by every instance.
        SipConfig.init();
        SipConfig.priority = Priority.High;
        SipConfig.localAddresses = new String[1];
        SipConfig.localAddresses[0] = realm;

        userAgentProfile = new UserAgentProfile();
        // The server address serves as both outbound proxy and host, while domain is used as the
        // local host and as the stack's domain with sipPort.
        userAgentProfile.outboundProxy = wsServer;
        userAgentProfile.host = wsServer;
        userAgentProfile.localHost = domain;
        sipStack = new SipStack(domain, sipPort, password, transport);
    }

    public void invitingCall(String numberTo) {
        if (null != this.listener) {
            this.calleeName = numberTo;
            this.call_state = 0;
            this.call_direction = 2; // Outbound
            // The listener reads the new state through the getters of the object it receives.
            // Every callback here changes state only when a listener is set, so without one the
            // states keep their initial values.
            this.listener.sipSignalingCallback(this);
        }
    }

    @Override
    public void onUaCallAccepted(UserAgent ua, final String remoteSdp) {
        if (null != this.listener) {
            // The SDP is stored before the state becomes 3, so the listener sees both together.
            this.remoteSDP = remoteSdp;
            this.call_state = 3; // Established
            this.listener.sipSignalingCallback(this);
        }
    }

    @Override
    public void onUaCallCancelled(UserAgent ua) {
        if (null != this.listener) {
            // Cancel, close and failure all end in state 4; the failure reason is not passed to
            // the listener.
            this.call_state = 4; // Terminated
            this.listener.sipSignalingCallback(this);
        }
    }

    @Override
    public void onUaCallClosed(UserAgent ua) {
        if (null != this.listener) {
            this.call_state = 4; // Terminated
            this.listener.sipSignalingCallback(this);
        }
    }

    @Override
    public void onUaCallConfirmed(UserAgent ua) {
        if (null != this.listener) {
            this.call_state = 3; // Established
            this.listener.sipSignalingCallback(this);
        }
    }

    @Override
    public void onUaCallFailed(UserAgent ua, String reason) {
        if (null != this.listener) {
            this.call_state = 4; // Terminated
            this.listener.sipSignalingCallback(this);
        }
    }

    @Override
    public void onUaCallProgress(UserAgent ua) {
    }

    @Override
    public void onUaCallRinging(UserAgent ua) {
        if (null != this.listener) {
            this.call_state = 1; // Ringing
            this.listener.sipSignalingCallback(this);
        }
    }

    @Override
    public void onUaCallTransferred(UserAgent ua) {
    }

    @Override
    public void onUaIncomingCall(UserAgent ua, SipAddress remoteParty, SipAddress calleeNumber, String remoteSdp) {
        if (null != this.listener) {
            // For inbound calls calleeName holds the caller's user name from remoteParty, not the
            // calleeNumber argument.
            this.calleeName = remoteParty.getUri().getUserName();
            this.remoteSDP = remoteSdp;

            this.call_state = 0;
            this.call_direction = 1; // Incoming
            this.listener.sipSignalingCallback(this);
        }
    }

    public void onUaMediaSessionStarted(UserAgent ua, String from, String mediaType) {

    }

    public void onUaMediaSessionStopped(UserAgent ua, String from) {

    }

    @Override
    public void onUaRegistrationFailed(UserAgent ua, String reason) {
        if (null != this.listener) {
            // State 4 means failed, and the stack's reason string is passed to the listener.
            this.regist_state = 4;
            this.listener.registrationStateCallback(this, reason);
        }
    }

    @Override
    public void onUaRegistrationSucceeded(UserAgent ua, String reason) {
        if (null != this.listener) {
            this.regist_state = 2;
            this.listener.registrationStateCallback(this, reason);
        }
    }

    @Override
    public int refreshRegister() {
        // Ignore
        return 0;
    }

    @Override
    public int register(String userName, String password) {
        // init must have run first, since userAgentProfile is created there. The listener hears
        // state 1 with an empty reason before any credentials are applied.
        this.registering();

        userAgentProfile.password = password;
        userAgentProfile.userName = userName;
        userAgentProfile.authName = userName;
        userAgentProfile.displayName = userName;

        // The UserAgent is built once and reused. Later register calls only change fields on the
        // same profile object it was given.
        if (null == userAgent) {
            userAgent = new UserAgent(sipStack, userAgentProfile, this);
        }

        // Registration is queued with a delay argument of 100, and 1 is returned at once. The real
        // outcome arrives through onUaRegistrationSucceeded or onUaRegistrationFailed. The inner
        // null check covers destroy clearing userAgent before the task runs.
        SipExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (null != userAgent) {
                    userAgent.register(3600, 1600, 0L);
                }
            }
        }, 100L);

        return 1;
    }

    public void registering() {
        if (null != this.listener) {
            this.regist_state = 1; // In progress
            this.listener.registrationStateCallback(this, "");
        }
    }

    @Override
    public int sendAnswer(String sdp) {
        // 1 means the answer was queued; 0 means register has not created a UserAgent or destroy
        // has cleared it.
        if (null != userAgent) {
            SipExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (null != userAgent) {
                        userAgent.answer(sdp);
                    }
                }
            });

            return 1;
        }
        else {
            return 0;
        }
    }

    @Override
    public int sendInvite(final String sipUserNumber, final String sdp) {
        if (null != userAgent) {
            SipExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (null != userAgent) {
                        // The target is built from the number and the configured server. For
                        // example, number 1001 becomes user 1001 at serverIp and serverPort.
                        userAgent.invite(new SipAddress(sipUserNumber, new SipUri(sipUserNumber, serverIp, serverPort)), sdp);
                        // Runs after the invite is issued, on the executor thread, so the listener
                        // learns of outbound state 0 from there.
                        invitingCall(sipUserNumber);
                    }
                }
            });

            return 1;
        }
        else {
            return 0;
        }
    }

    @Override
    public int sendMessage(final String message) {
        // Always returns 0 and sends nothing.
        return 0;
    }

    @Override
    public int sendTerminate() {
        if (null != userAgent) {
            SipExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (null != userAgent) {
                        userAgent.hangup();
                    }
                    // Called even when userAgent has become null, so the listener gets state 4
                    // locally without waiting for the remote side.
                    onUaCallClosed(userAgent);
                }
            });

            return 1;
        }
        else {
            return 0;
        }
    }

    @Override
    public int startCore() {
        // Does nothing and reports 0.
        return 0;
    }

    @Override
    public int stopCore() {
        // Queues the same stop as unregister, but returns 0. Neither method changes regist_state.
        SipExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (null != userAgent) {
                    userAgent.stop();
                }
            }
        });
        return 0;
    }

    @Override
    public int unregister() {
        if (null != userAgent) {
            SipExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (null != userAgent) {
                        userAgent.stop();
                    }
                }
            });
        }

        // Returns 1 even when no UserAgent exists and nothing was queued.
        return 1;
    }
}
