/*
 * Names the signaling commands exchanged with the server as string constants. Each command is
 * paired with an acknowledgement whose value is the command name followed by "-ack", for example
 * "invite" and "invite-ack". Extending StatusCodes makes the inherited codes reachable through
 * this class as well. SIGNALING_TAG names the signaling domain rather than a command, and the
 * constants are only usable as exact string matches.
 */
package cube.core;

public class SignalingCommands extends StatusCodes {

    // Signaling domain.
    public static final String SIGNALING_TAG = "CubeSignaling";

    // Signaling Commands


    public static final String WAKEUP = "wakeup";

    public static final String WAKEUP_ACK = "wakeup-ack";

    public static final String QUERY_DEVICE = "query-device";

    public static final String QUERY_DEVICE_ACK = "query-device-ack";

    public static final String LOGIN = "login";

    public static final String LOGIN_ACK = "login-ack";

    public static final String LOGOUT = "logout";

    public static final String LOGOUT_ACK = "logout-ack";

    public static final String INVITE = "invite";

    public static final String INVITE_ACK = "invite-ack";

    public static final String ANSWER = "answer";

    public static final String ANSWER_ACK = "answer-ack";

    public static final String CANCEL = "cancel";

    public static final String CANCEL_ACK = "cancel-ack";

    public static final String BYE = "bye";

    public static final String BYE_ACK = "bye-ack";

    public static final String CANDIDATE = "candidate";

    public static final String CANDIDATE_ACK = "candidate-ack";

    public static final String CONSULT = "consult";

    public static final String CONSULT_ACK = "consult-ack";

    public static final String REPLY = "reply";

    public static final String REPLY_ACK = "reply-ack";

    public static final String LOCATION = "location";

    public static final String LOCATION_ACK = "location-ack";

    public static final String TRY_REINVITE = "try-reinvite";

    public static final String TRY_REINVITE_ACK = "try-reinvite-ack";

    public static final String SLEEP = "sleep";

    public static final String SLEEP_ACK = "sleep-ack";
}
