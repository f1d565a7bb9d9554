/*
 * Receives the signaling mode each time the dual signaling proxy sets it.
 */
package cube.core;

/**
 * 信令模式切换监听器。
 */
public interface ModeListener {
    public void onModeSwitched(int mode);
}
