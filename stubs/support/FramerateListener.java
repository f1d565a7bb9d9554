// Plain stand-in for the support library's FramerateListener, written for this project (no media is made).
package support;

public interface FramerateListener {
    void onFramerate(float fps);
}
