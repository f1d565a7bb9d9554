/*
 * Draws WebRTC video on an OpenGL surface through VideoRendererGui, with one renderer for remote
 * video and one for local video. Positions and sizes are percentages of the surface.
 * createRenderer must run before update, setLocalVideoViewPosition or updateLocalView, because
 * those pass the renderer fields, which stay null until then.
 */
package cube.rtc;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;
import org.webrtc.WebrtcFramerateListener;

public class RTCVideoView extends GLSurfaceView {

    protected VideoRenderer.Callbacks localRender;
    protected VideoRenderer.Callbacks remoteRender;

    protected boolean ready = false;
    protected boolean remoteview = false;

    /**
     * The default local inset spans x 70 to 100 and y -4 to 26 percent.
     */
    protected int LocalVideoViewX = 70, LocalVideoViewY = -4;
    protected int LocalVideoViewW = 30, LocalVideoViewH = 30;

    public RTCVideoView(Context context) {
        super(context);
    }

    public RTCVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void createRenderer() {
        // Both renderers start full-surface with aspect-fill; the last argument mirrors only the
        // local one.
        remoteRender = VideoRendererGui.createGuiRenderer(0, 0, 100, 100, RendererCommon.ScalingType.SCALE_ASPECT_FILL, false);
        localRender = VideoRendererGui.createGuiRenderer(0, 0, 100, 100, RendererCommon.ScalingType.SCALE_ASPECT_FILL, true);
    }

    public void setFramerateListener(WebrtcFramerateListener listener) {
        VideoRendererGui.setFramerateListener(listener);
    }

    public void setLocalVideoViewPosition(int x, int y, int w, int h) {
        LocalVideoViewX = x;
        LocalVideoViewY = y;
        LocalVideoViewW = w;
        LocalVideoViewH = h;

        // The new rectangle is applied at once, so the renderers must already exist.
        update();
    }

    protected void update() {
        VideoRendererGui.update(remoteRender, 0, 0, 100, 100, RendererCommon.ScalingType.SCALE_ASPECT_FILL, false);

        // When remoteview is set, local video shrinks to the inset with aspect-fit; otherwise it
        // fills the whole surface like the remote video.
        if (remoteview) {
            VideoRendererGui.update(localRender, LocalVideoViewX, LocalVideoViewY, LocalVideoViewW, LocalVideoViewH, RendererCommon.ScalingType.SCALE_ASPECT_FIT, true);
        }
        else {
            VideoRendererGui.update(localRender, 0, 0, 100, 100, RendererCommon.ScalingType.SCALE_ASPECT_FILL, true);
        }
    }

    protected void updateLocalView(boolean show) {
        if (show) {
            VideoRendererGui.update(localRender, LocalVideoViewX, LocalVideoViewY, LocalVideoViewW, LocalVideoViewH, RendererCommon.ScalingType.SCALE_ASPECT_FIT, true);
        }
        else {
            // A 0-by-0 rectangle hides the local video without releasing its renderer.
            VideoRendererGui.update(localRender, 0, 0, 0, 0, RendererCommon.ScalingType.SCALE_ASPECT_FIT, true);
        }
    }
}
