// A small working SIP user agent, written for this project from the engine's calls to it
// (cube.sip.CubeSipCoreImpl). It speaks plain SIP text messages (RFC 3261, the least the engine
// needs) over one TCP connection to the server the profile names, at the stack's port: REGISTER,
// answering a digest challenge; INVITE with an SDP offer, then ACK; an incoming INVITE rung and
// answered with 200; BYE and CANCEL. Every event reaches SipCoreEvents as a later SipExecutor task.
package sipstack;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class UserAgent {

    private final SipStack stack;
    private final UserAgentProfile profile;
    private final SipCoreEvents events;
    private final String tag = SipMessage.token();
    private final String registration = SipMessage.token();

    private Socket socket;
    private int cseq;
    private int expires;
    private boolean challenged;

    /** The INVITE of the current call, sent or received; null when there is none. */
    private SipMessage call;
    private boolean outgoing;
    private boolean established;
    private String remoteTag;

    public UserAgent(SipStack stack, UserAgentProfile profile, SipCoreEvents events) {
        this.stack = stack;
        this.profile = profile;
        this.events = events;
    }

    /** Registers for expires seconds and renews every renewTime seconds; keepAlive is not used over TCP. */
    public void register(int expires, int renewTime, long keepAlive) {
        this.expires = expires;
        this.challenged = false;
        try {
            sendRegister(null);
        } catch (IOException e) {
            later(() -> events.onUaRegistrationFailed(this, e.getMessage()));
            return;
        }
        if (expires > 0 && renewTime > 0) {
            SipExecutor.execute(() -> {
                if (socket != null && this.expires > 0) {
                    register(expires, renewTime, keepAlive);
                }
            }, renewTime * 1000L);
        }
    }

    public void invite(SipAddress callee, String sdp) {
        SipUri uri = callee.getUri();
        SipMessage invite = request("INVITE", "sip:" + uri.getUserName() + "@" + uri.getHost() + ":" + uri.getPort(),
                "<sip:" + uri.getUserName() + "@" + uri.getHost() + ">", SipMessage.token(), ++cseq);
        invite.add("Content-Type", "application/sdp").body = sdp;
        call = invite;
        outgoing = true;
        established = false;
        try {
            send(invite);
        } catch (IOException e) {
            call = null;
            later(() -> events.onUaCallFailed(this, e.getMessage()));
        }
    }

    /** Answers the incoming call with 200 and the SDP; the ACK that follows confirms it. */
    public void answer(String sdp) {
        if (call != null && !outgoing && !established) {
            established = true;
            SipMessage ok = SipMessage.response(call, 200, "OK", tag);
            ok.add("Contact", contact()).add("Content-Type", "application/sdp").body = sdp;
            trySend(ok);
        }
    }

    /** Ends the current call: BYE once established, else CANCEL (outgoing) or a refusal (incoming). */
    public void hangup() {
        SipMessage current = call;
        if (current == null) {
            return;
        }
        call = null;
        if (established) {
            SipMessage bye = outgoing
                    ? request("BYE", current.startLine.split(" ")[1], current.header("To") + ";tag=" + remoteTag, current.header("Call-ID"), ++cseq)
                    : request("BYE", "sip:" + SipMessage.user(current.header("From")) + "@" + profile.host, stripTag(current.header("From")) + ";tag=" + remoteTag, current.header("Call-ID"), ++cseq);
            trySend(bye);
        } else if (outgoing) {
            SipMessage cancel = new SipMessage("CANCEL " + current.startLine.split(" ")[1] + " SIP/2.0");
            for (String name : new String[]{"Via", "Max-Forwards", "From", "To", "Call-ID"}) {
                cancel.add(name, current.header(name));
            }
            trySend(cancel.add("CSeq", current.header("CSeq").split(" ")[0] + " CANCEL"));
        } else {
            trySend(SipMessage.response(current, 603, "Decline", tag));
        }
    }

    /** Unregisters and closes the connection. */
    public void stop() {
        if (socket == null) {
            return;
        }
        if (expires > 0) {
            expires = 0;
            try {
                sendRegister(null);
            } catch (IOException e) {
                // The connection is closed below anyway.
            }
        }
        close();
    }

    private void sendRegister(String authorization) throws IOException {
        SipMessage register = request("REGISTER", "sip:" + profile.host, "<" + aor() + ">", registration, ++cseq);
        register.add("Contact", contact()).add("Expires", String.valueOf(expires));
        if (authorization != null) {
            register.add("Authorization", authorization);
        }
        send(register);
    }

    private void onMessage(SipMessage message) throws IOException {
        if (message.isResponse()) {
            onResponse(message);
        } else {
            onRequest(message);
        }
    }

    private void onResponse(SipMessage response) throws IOException {
        int status = response.status();
        String method = response.method();
        if (method.equals("REGISTER")) {
            if (expires == 0) {
                return;
            }
            if (status == 401 && !challenged) {
                challenged = true;
                sendRegister(digest(response.header("WWW-Authenticate")));
            } else if (status >= 200 && status < 300) {
                later(() -> events.onUaRegistrationSucceeded(this, response.reason()));
            } else if (status >= 300) {
                later(() -> events.onUaRegistrationFailed(this, status + " " + response.reason()));
            }
        } else if (method.equals("INVITE") && call != null && outgoing
                && call.header("Call-ID").equals(response.header("Call-ID"))) {
            if (status == 100) {
                later(() -> events.onUaCallProgress(this));
            } else if (status == 180 || status == 183) {
                later(() -> events.onUaCallRinging(this));
            } else if (status >= 200 && status < 300) {
                established = true;
                remoteTag = SipMessage.param(response.header("To"), "tag");
                send(request("ACK", call.startLine.split(" ")[1], response.header("To"), call.header("Call-ID"),
                        Integer.parseInt(call.header("CSeq").split(" ")[0])));
                later(() -> events.onUaCallAccepted(this, response.body));
            } else if (status >= 300) {
                call = null;
                later(() -> events.onUaCallFailed(this, status + " " + response.reason()));
            }
        }
    }

    private void onRequest(SipMessage request) throws IOException {
        String method = request.method();
        boolean current = call != null && call.header("Call-ID").equals(request.header("Call-ID"));
        switch (method) {
            case "INVITE":
                if (call != null) {
                    send(SipMessage.response(request, 486, "Busy Here", tag));
                    return;
                }
                call = request;
                outgoing = false;
                established = false;
                remoteTag = SipMessage.param(request.header("From"), "tag");
                send(SipMessage.response(request, 180, "Ringing", tag));
                SipAddress from = address(request.header("From"));
                SipAddress to = address(request.header("To"));
                later(() -> events.onUaIncomingCall(this, from, to, request.body));
                break;
            case "ACK":
                if (current && !outgoing && established) {
                    later(() -> events.onUaCallConfirmed(this));
                }
                break;
            case "BYE":
                send(SipMessage.response(request, current ? 200 : 481, current ? "OK" : "Call Does Not Exist", null));
                if (current) {
                    call = null;
                    later(() -> events.onUaCallClosed(this));
                }
                break;
            case "CANCEL":
                send(SipMessage.response(request, current ? 200 : 481, current ? "OK" : "Call Does Not Exist", null));
                if (current && !outgoing && !established) {
                    send(SipMessage.response(call, 487, "Request Terminated", tag));
                    call = null;
                    later(() -> events.onUaCallCancelled(this));
                }
                break;
            default:
                send(SipMessage.response(request, 501, "Not Implemented", null));
        }
    }

    private SipMessage request(String method, String uri, String to, String callId, int number) {
        SipMessage request = new SipMessage(method + " " + uri + " SIP/2.0")
                .add("Via", "SIP/2.0/TCP " + localHost() + ";branch=z9hG4bK" + SipMessage.token())
                .add("Max-Forwards", "70")
                .add("From", "<" + aor() + ">;tag=" + tag)
                .add("To", to)
                .add("Call-ID", callId);
        return request.add("CSeq", number + " " + method);
    }

    /** The Authorization answering a digest challenge with the profile's credentials. */
    private String digest(String challenge) {
        String realm = SipMessage.quoted(challenge, "realm"), nonce = SipMessage.quoted(challenge, "nonce");
        String uri = "sip:" + profile.host;
        String ha1 = SipMessage.md5(profile.authName + ":" + realm + ":" + profile.password);
        String ha2 = SipMessage.md5("REGISTER:" + uri);
        return "Digest username=\"" + profile.authName + "\", realm=\"" + realm + "\", nonce=\"" + nonce
                + "\", uri=\"" + uri + "\", response=\"" + SipMessage.md5(ha1 + ":" + nonce + ":" + ha2) + "\", algorithm=MD5";
    }

    private static String stripTag(String value) {
        int semicolon = value.indexOf(";tag=");
        return semicolon < 0 ? value : value.substring(0, semicolon);
    }

    private SipAddress address(String header) {
        String user = SipMessage.user(header);
        return new SipAddress(user, new SipUri(user, profile.host, stack.port));
    }

    private String aor() {
        return "sip:" + profile.userName + "@" + profile.host;
    }

    private String contact() {
        return "<sip:" + profile.userName + "@" + localHost() + ";transport=tcp>";
    }

    private String localHost() {
        return stack.domain != null ? stack.domain : socket.getLocalAddress().getHostAddress();
    }

    private void trySend(SipMessage message) {
        try {
            send(message);
        } catch (IOException e) {
            close();
        }
    }

    /** Sends on the connection, opening it (and its reader) first when there is none. */
    private synchronized void send(SipMessage message) throws IOException {
        if (socket == null || socket.isClosed()) {
            Socket opened = stack.connect(profile.outboundProxy);
            socket = opened;
            Thread reader = new Thread(() -> read(opened), "UserAgent-" + profile.userName);
            reader.setDaemon(true);
            reader.start();
        }
        socket.getOutputStream().write(message.bytes());
        socket.getOutputStream().flush();
    }

    /** Reads what the server sends; a connection lost (not closed here) ends the current call. */
    private void read(Socket opened) {
        try {
            InputStream in = opened.getInputStream();
            for (SipMessage message; (message = SipMessage.read(in)) != null; ) {
                SipMessage received = message;
                SipExecutor.execute(() -> {
                    try {
                        onMessage(received);
                    } catch (IOException e) {
                        close();
                    }
                });
            }
        } catch (IOException e) {
            // The connection ended.
        }
        SipExecutor.execute(() -> {
            if (opened == socket && call != null) {
                call = null;
                events.onUaCallClosed(this);
            }
        });
    }

    private synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // Already closed.
            }
            socket = null;
        }
    }

    private static void later(Runnable event) {
        SipExecutor.execute(event);
    }
}
