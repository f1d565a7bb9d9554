/*
 * Holds one process-wide camera for scanning. init creates it once, and getInstance returns null
 * until init has run. The camera is opened onto a SurfaceHolder and then preview is started. Frame
 * and focus requests act only while the camera is open and preview is running, and otherwise do
 * nothing. The previewing flag mirrors the camera's preview state, so repeated start or stop calls
 * are harmless. closeDriver also clears the flag, because releasing the camera ends its preview.
 */
package com.garsavan.app.zxing.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 扫码用的相机：打开/关闭相机、预览、单帧取图和自动对焦。init后用getInstance取单例。
 */
public final class CameraManager {

    /**
     * Set by the first init call only; later calls keep the first instance and its context.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private final AutoFocusCallbackHandler autoFocusCallback = new AutoFocusCallbackHandler();
    private Camera camera;
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager getInstance() {
        return cameraManager;
    }

    /**
     * 打开相机并把预览画面交给holder
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // A call while the camera is already open does nothing, so the holder passed first stays
        // attached.
        if (camera == null) {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none, hence the check below.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back-facing camera");
            }
            camera.setPreviewDisplay(holder);
            // In portrait the preview is turned 90 degrees clockwise for display; in landscape the
            // camera's default orientation is kept.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                camera.setDisplayOrientation(90);
            }
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            // Clears the handler and message id that requestAutoFocus gave to the focus callback.
            autoFocusCallback.setHandlerAndMessageId(null, 0);
            previewing = false;
        }
    }

    /**
     * 取下一帧预览数据，以message发给handler：obj为NV21数据，arg1/arg2为宽高
     */
    public void requestPreviewFrame(final Handler handler, final int message) {
        if (camera != null && previewing) {
            // One-shot: each call delivers at most one frame, so the caller must ask again for the
            // next one.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // Width and height are read from the current parameters when the frame arrives
                    // and sent with it as arg1 and arg2.
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusCallback.setHandlerAndMessageId(handler, message);
            camera.autoFocus(autoFocusCallback);
        }
    }
}
