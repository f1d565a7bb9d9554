/*
 * Decodes preview frames on the decode thread. Each DECODE message carries NV21 bytes together
 * with the frame's width and height. For each frame, one reply is posted to the capture handler:
 * success with the Result, or failure. That single reply per frame is what keeps the capture
 * handler's request-next-frame loop going.
 */
package com.garsavan.app.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * 在解码线程上解一帧预览数据，结果发回CaptureHandler
 */
final class DecodeHandler extends Handler {

    private final Handler captureHandler;
    /**
     * Owned by this handler and used only on its thread; its hints are set once, in the
     * constructor.
     */
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();

    DecodeHandler(Looper looper, Handler captureHandler, Map<DecodeHintType, Object> hints) {
        super(looper);
        this.captureHandler = captureHandler;
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == CaptureHandler.DECODE) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        // The crop covers the whole frame (offset 0,0, full width and height) and is not mirrored.
        // Only the luminance plane at the start of the NV21 data is read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // 本帧没有条码
        } finally {
            // reset runs after both success and failure, so state kept by decodeWithState does not
            // carry over to the next frame.
            multiFormatReader.reset();
        }
        if (rawResult != null) {
            Message.obtain(captureHandler, CaptureHandler.DECODE_SUCCEEDED, rawResult).sendToTarget();
        } else {
            Message.obtain(captureHandler, CaptureHandler.DECODE_FAILED).sendToTarget();
        }
    }
}
