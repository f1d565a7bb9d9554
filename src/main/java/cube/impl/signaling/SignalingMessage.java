package cube.impl.signaling;

/**
 * A signaling event handed to the RTC worker: its type ("invite", "ringing", "incall",
 * "candidate", "end"), the peer's number and an optional payload (SDP string or candidate JSON).
 */
public class SignalingMessage {

    private String type;

    private String calleeNumber;

    private Object payload;

    public SignalingMessage(String type, String calleeNumber) {
        this(type, calleeNumber, null);
    }

    public SignalingMessage(String type, String calleeNumber, Object payload) {
        this.type = type;
        this.calleeNumber = calleeNumber;
        this.payload = payload;
    }

    public String getType() {
        return this.type;
    }

    public String getCalleeNumber() {
        return this.calleeNumber;
    }

    public Object getPayload() {
        return this.payload;
    }
}
