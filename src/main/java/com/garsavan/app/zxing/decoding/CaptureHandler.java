/*
 * Runs the scan loop on the main thread. It starts a decode HandlerThread and starts preview, then
 * sends one preview frame to DecodeHandler, which answers with DECODE_SUCCEEDED or DECODE_FAILED.
 * A failure asks for the next frame, so frames are decoded one at a time, and a success stops the
 * loop and hands the result to the activity. Auto-focus is requested again each time a focus
 * result comes back. The previewing flag gates both repeats, and quit clears it, stops preview and
 * ends the decode thread.
 */
package com.garsavan.app.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.garsavan.app.ui.scan.scan.ScanActivity;
import com.garsavan.app.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 扫码界面的主线程Handler：开启预览，循环取帧交给解码线程，解码成功后交给ScanActivity.handleDecode
 */
public final class CaptureHandler extends Handler {
    /**
     * Message codes shared with DecodeHandler: DECODE goes to the decode thread, and the other
     * three come back to this handler.
     */
    static final int AUTO_FOCUS = 1;
    static final int DECODE = 2;
    static final int DECODE_SUCCEEDED = 3;
    static final int DECODE_FAILED = 4;

    private final ScanActivity activity;
    private final HandlerThread decodeThread;
    private final DecodeHandler decodeHandler;
    private boolean previewing;

    /**
     * @param decodeFormats 为空时识别所有格式
     * @param characterSet  为空时由解码器判断
     */
    public CaptureHandler(ScanActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        // The hints are built once here and handed to the reader for the whole session.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // The decode handler runs on the new thread's looper, which keeps decoding off the main
        // thread; it reports back through this handler.
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, hints);

        // Set before the first frame request, so the first DECODE_FAILED reply already continues
        // the loop.
        previewing = true;
        CameraManager.getInstance().startPreview();
        CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
        CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
        activity.drawViewfinder();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                //对焦结果回来后继续对焦
                if (previewing) {
                    CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DECODE_SUCCEEDED:
                // Clearing the flag ends both loops: no more frame or focus requests are made,
                // even if a focus result arrives later.
                previewing = false;
                activity.handleDecode((Result) message.obj, null);
                break;
            case DECODE_FAILED:
                //没有识别到，取下一帧
                if (previewing) {
                    CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
                }
                break;
        }
    }

    public void quit() {
        previewing = false;
        // With preview stopped, the camera manager ignores any further frame or focus requests.
        CameraManager.getInstance().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most half a second for the decode thread to end; an interrupt only cuts the
            // wait short.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Drops replies the decode thread may already have posted, so none reaches handleMessage
        // after quit.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
