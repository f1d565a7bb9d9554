package cube.core;

/**
 * Receives the delay and packet loss measured by ResponderService.
 */
public interface ResponderListener {

    /**
     * Delays are in milliseconds and -1 until one has been measured.
     */
    public void onStatisticsUpdated(long minDelay, long maxDelay, float packetLossRate);

    /**
     * to is the local delay, from the peer's, or -1 when unknown.
     */
    public void onDelayUpdated(long to, long from);
}
