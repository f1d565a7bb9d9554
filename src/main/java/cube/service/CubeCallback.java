package cube.service;

/**
 * Result of a single asynchronous request.
 */
public interface CubeCallback<T> {

    public void onSucceed(T result);

    public void onFailed(CubeError error);
}
