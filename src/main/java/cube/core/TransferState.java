/*
 * Five named states for a transfer: normal, start, ready, pulling and stop.
 */
package cube.core;

public enum TransferState {

    NORMAL,

    START,

    READY,

    PULLING,

    STOP
}
