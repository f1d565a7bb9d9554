// Part of the small working SIP user agent of this project (see UserAgent).
package sipstack;

public interface SipCoreEvents {
    void onUaRegistrationSucceeded(UserAgent ua, String reason);
    void onUaRegistrationFailed(UserAgent ua, String reason);
    void onUaIncomingCall(UserAgent ua, SipAddress remoteParty, SipAddress callee, String remoteSdp);
    void onUaCallProgress(UserAgent ua);
    void onUaCallRinging(UserAgent ua);
    void onUaCallAccepted(UserAgent ua, String remoteSdp);
    void onUaCallConfirmed(UserAgent ua);
    void onUaCallTransferred(UserAgent ua);
    void onUaCallCancelled(UserAgent ua);
    void onUaCallFailed(UserAgent ua, String reason);
    void onUaCallClosed(UserAgent ua);
}
