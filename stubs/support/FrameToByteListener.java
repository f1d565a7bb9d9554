// Plain stand-in for the support library's FrameToByteListener, written for this project (no media is made).
package support;

import android.graphics.Bitmap;

public interface FrameToByteListener {
    void onFrameToBytes(Bitmap frame);
}
