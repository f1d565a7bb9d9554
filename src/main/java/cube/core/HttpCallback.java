package cube.core;

/**
 * Lifecycle callbacks for one HTTP task. Every method takes the task id rid, and only onFailure also
 * gets the request.
 */
public interface HttpCallback {
    /**
     * Request started interface.
     *
     * @param rid http task id.
     */
    void onStart(final long rid);



    /**
     * Request finished interface.
     *
     * @param rid http task id.
     */
    void onFinish(final long rid);

    /**
     * Response error interface.
     *
     * @param request   http request structure.
     * @param exception throwable exception.
     */
    void onFailure(final long rid, final HttpRequest request, final Exception exception);

    /**
     * Response success interface.
     *
     * @param rid  http task id.
     * @param resp http response structure.
     */
    void onSuccess(final long rid, final HttpResponse resp);

    /**
     * Cancel request interface.
     */
    void onCancel(final long rid);
}
