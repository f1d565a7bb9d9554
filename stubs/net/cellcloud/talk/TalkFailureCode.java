/* Small replacement of the cellcloud talk library, written for this project: kinds of talk failure. */
package net.cellcloud.talk;

public enum TalkFailureCode {

    CALL_FAILED(100),
    NO_NETWORK(101),
    TALK_LOST(102),
    NETWORK_NOT_AVAILABLE(103);

    private final int code;

    TalkFailureCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
