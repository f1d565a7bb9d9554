// Plain stand-in for the old custom org.webrtc Android API, written for this project (no media is made).
package org.webrtc;

public class RendererCommon {

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL }

    public interface RendererEvents {
    }
}
