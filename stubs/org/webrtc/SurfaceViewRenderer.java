// Plain stand-in for the old custom org.webrtc Android API, written for this project (no media is made).
// A plain SurfaceView: nothing is drawn on it, so its listeners are kept but never called.
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

import support.FrameToByteListener;
import support.FramerateListener;

public class SurfaceViewRenderer extends SurfaceView {

    private RendererCommon.ScalingType scalingType;
    private boolean mirror;
    private FramerateListener framerateListener;
    private FrameToByteListener frameToByteListener;
    private long frameToByteInterval;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events) {
    }

    public void release() {
        framerateListener = null;
        frameToByteListener = null;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setFramerateListener(FramerateListener listener) {
        this.framerateListener = listener;
    }

    public void setFrameToByteListener(FrameToByteListener listener, long interval) {
        this.frameToByteListener = listener;
        this.frameToByteInterval = interval;
    }
}
