/*
 * Receives the engine's start and stop, each CubeState change, and failures as a CubeError.
 */
package cube.service;

/**
 * 引擎状态监听器。
 */
public interface CubeEngineListener {

    public void onStarted();

    public void onStateChange(CubeState state);

    public void onStopped();

    public void onFailed(CubeError error);
}
