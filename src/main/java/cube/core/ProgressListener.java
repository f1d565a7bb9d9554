package cube.core;

/**
 * onProgressRate receives the same current and total as onProgress, plus the loaded percentage.
 */
public interface ProgressListener {

    /**
     * To show progress of requests.
     *
     * @param current the loaded length.
     * @param total   the total request length.
     */
    void onProgress(final long current, final long total);

    /**
     * To show progress of requests with specified format.
     *
     * @param current the loaded length.
     * @param total   the total request length.
     * @param rate    the loaded percentage.
     */
    void onProgressRate(final long current, final long total, final float rate);
}
